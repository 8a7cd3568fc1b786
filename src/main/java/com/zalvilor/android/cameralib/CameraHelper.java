/*
 * Wraps the platform Camera API to count cameras, open one by id or by facing, look up a camera's
 * facing and sensor orientation, and combine that orientation with a rotation.
 * findCameraIdByFacing feeds the open and has methods. readCameraInfo feeds both orientation
 * calculations through a CameraInfoHolder, whose fields stay at zero if the lookup throws.
 */
package com.zalvilor.android.cameralib;

import android.hardware.Camera;

import com.ralsadex.framework.log.LogUtils;

public class CameraHelper {

    /**
     * Plain copy of the facing and orientation values from Camera.CameraInfo, filled by
     * readCameraInfo.
     */
    public static class CameraInfoHolder {
        public int facing;

        public int orientation;

    }

    /**
     * 获取camera的数量
     */
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * open指定的camera
     */
    public static Camera openCamera(int id) {
        return Camera.open(id);
    }

    /**
     * 打开编号为0的摄像头
     */
    public static Camera openDefaultCamera() {
        return Camera.open(0);
    }

    /**
     * 打开前置摄像头
     */
    public static Camera openFrontCamera() {
        // When no front camera matches, findCameraIdByFacing returns -1, and that -1 is passed
        // straight to openCamera.
        int cameraId = findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return openCamera(cameraId);
    }

    /**
     * 打开后置摄像头
     */
    public static Camera openBackCamera() {
        int cameraId = findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        return openCamera(cameraId);
    }

    /**
     * 是否有前置摄像头
     */
    public static boolean hasFrontCamera() {
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    /**
     * 是否有后置摄像头
     */
    public static boolean hasBackCamera() {
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    /**
     * Returns the first camera id whose facing equals cameraFacing, or -1. One CameraInfo is
     * reused and refilled for each id. If that lookup throws, the scan stops, so later ids are
     * never checked and -1 comes back unless an earlier id matched.
     */
    public static int findCameraIdByFacing(int cameraFacing) {
        int cameraId = -1;
        int numberOfCameras = getCameraCount();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.getCameraInfo(i, info);
            }
            catch (Exception e) {
                if (LogUtils.isDebugEnabled()) {
                    LogUtils.logException(e);
                }
                break;
            }
            if (info.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Copies facing and orientation into outInfo. When getCameraInfo throws, the exception is
     * logged only when debug logging is on, and outInfo keeps whatever values it had.
     */
    public static void readCameraInfo(int cameraId, CameraInfoHolder outInfo) {
        Camera.CameraInfo camInfo = null;
        try {
            camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            outInfo.facing = camInfo.facing;
            outInfo.orientation = camInfo.orientation;
        }
        catch (Exception e) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Maps deviceRotation 0-3 to 0, 90, 180 or 270 degrees, and any other value counts as 0. It
     * then combines this with the sensor orientation: front cameras add, back cameras subtract.
     * Example: a back camera at 90 with rotation 1 gives (90 - 90 + 360) % 360 = 0, and a front
     * camera at 270 with rotation 1 gives (270 + 90) % 360 = 0.
     */
    public static int getPreviewOrientation(int cameraId, int deviceRotation) {
        int degrees = 0;
        switch (deviceRotation) {
            case 0: {
                degrees = 0;
            }
            break;
            case 1: {
                degrees = 90;
            }
            break;
            case 2: {
                degrees = 180;
            }
            break;
            case 3: {
                degrees = 270;
            }
            break;
        }
        // A fresh holder starts with facing 0, which is CAMERA_FACING_BACK, and orientation 0, so
        // a failed lookup is treated as a back camera with no orientation.
        CameraInfoHolder killerCamInfo = new CameraInfoHolder();
        CameraHelper.readCameraInfo(cameraId, killerCamInfo);
        int result;
        if (killerCamInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (killerCamInfo.orientation + degrees) % 360;
        }
        else {
            // Adding 360 keeps the value non-negative before the modulo, since orientation minus
            // degrees can reach -270.
            result = (killerCamInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Same combination as getPreviewOrientation, but degrees is given directly and 90 and 270 are
     * swapped first. Example: a back camera at 90 with degrees 90 uses 270, giving (90 - 270 +
     * 360) % 360 = 180. Any degrees value outside the four cases counts as 0.
     */
    public static int getInverseOrientation(int cameraId, int degrees) {
        int flipDegrees = 0;
        switch (degrees) {
            case 0: {
                flipDegrees = 0;
            }
            break;
            case 90: {
                flipDegrees = 270;
            }
            break;
            case 180: {
                flipDegrees = 180;
            }
            break;
            case 270: {
                flipDegrees = 90;
            }
            break;
        }
        CameraInfoHolder killerCamInfo = new CameraInfoHolder();
        CameraHelper.readCameraInfo(cameraId, killerCamInfo);
        int result;
        if (killerCamInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (killerCamInfo.orientation + flipDegrees) % 360;
        }
        else {
            result = (killerCamInfo.orientation - flipDegrees + 360) % 360;
        }
        return result;
    }


}
