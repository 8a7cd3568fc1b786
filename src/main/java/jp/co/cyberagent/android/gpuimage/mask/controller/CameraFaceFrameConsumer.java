/*
 * Holds one shared face-tracking state: camera frames go to a native landmark detector, and the
 * results are turned into screen coordinates for a mask. setPreviewSize must be called before
 * detectFaces or computeMaskCoords, because both read the stored preview size. detectFaces keeps
 * the latest feature vector, made of 68 x,y landmarks followed by a 16-float matrix.
 * computeMaskCoords copies that matrix into the static mvpMatrix, which TextureRenderProgram
 * uploads when drawing, and rewrites the landmarks in the static featureBuffer as normalized
 * device coordinates.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.concurrent.ArrayBlockingQueue;

import com.ralsadex.framework.log.LogUtils;
import jp.co.cyberagent.android.gpuimage.mask.MaskBundle;

/**
 * 人脸数据消费者。实现单例，计算坐标，拿到MVP矩阵
 */
public class CameraFaceFrameConsumer {

    public static final int LANDMARK_COUNT = 68;

    public static final int MATRIX_SIZE = 16;

    public static final int MVP_SIZE = 16;

    /**
     * 68 * 2 + 16 = 152 floats: landmark pairs at indices 0..135, then the matrix at 136..151.
     */
    public static final int FEATURE_VECTOR_LENGTH = LANDMARK_COUNT * 2 + MVP_SIZE;

    private static final int QUEUE_CAPACITY = 1;

    private static CameraFaceFrameConsumer instance;

    private ArrayBlockingQueue<byte[]> frameQueue = null;

    private Camera.Size lastPreviewSize = null;

    /**
     * Shared by all callers; computeMaskCoords writes into it and returns it, so each call
     * overwrites the previous result.
     */
    public static float[] featureBuffer = new float[FEATURE_VECTOR_LENGTH];

    /**
     * Filled from features[136..151] by extractMvpMatrix and read by TextureRenderProgram when it
     * sets the mvp uniform.
     */
    public static float[] mvpMatrix = new float[MVP_SIZE];

    /**
     * volatile, so a value set on one thread is seen by the thread that runs detection.
     */
    private volatile int orientation = 0;

    public Bitmap maskBitmap = null;

    public float[] faceFeatures = null;

    public float[] baseShape;

    private float offsetX;

    private float offsetY;

    /**
     * Starts true and is cleared by warmUp.
     */
    public static boolean initialized = true;

    private Camera.Size previewSize = null;
    private int mirrorFlag = -1;

    private CameraFaceFrameConsumer() {

        frameQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    }

    /**
     * Creates the single instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized CameraFaceFrameConsumer getInstance() {

        if (instance == null) {

            instance = new CameraFaceFrameConsumer();
        }

        return instance;
    }

    /**
     * 预热.
     */
    public void warmUp(String modelPath) {

        // Runs the native call once on a dummy 1-byte, 4 x 4 frame and discards the result; this
        // is the only call that passes the model path, while real frames pass null.
        retrieveFeatures(new byte[1], 4, 4, 270, true, modelPath);

        initialized = false;
    }

    /**
     * 设置方向
     */
    public void setOrientation(int orientation) {

        this.orientation = orientation;
    }

    /**
     * 检测人脸
     *
     * @param data 人脸数据
     */
    public void detectFaces(byte[] data) {

        // A null frame leaves the last result untouched; otherwise faceFeatures becomes the new
        // vector, or null when no face was found.
        if (null != data) {
            float[] features = detectFeatures(data);
            if (features != null) {
                faceFeatures = features;
            } else {
                faceFeatures = null;
            }
        }
    }

    public void setBaseShape(float[] baseShape) {

        // Only the first non-null shape is kept; later calls are ignored.
        if (this.baseShape == null) {
            this.baseShape = baseShape;
        }
    }

    /**
     * 检测人脸
     * @param data 人脸数据
     * @return 人脸特征数据，无效时为null
     */
    private float[] detectFeatures(byte[] data) {

        float[] features = null;

        try {
            // Throws NullPointerException if setPreviewSize was never called; only a missing
            // native library is caught, and it is reported as no face.
            features = RetriveFaceFeatures(data, previewSize.width, previewSize.height, orientation, mirrorFlag == 1, null);
            if (!hasFeatures(features)) {
                features = null;
            }
        } catch (UnsatisfiedLinkError e) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logThrowable(e);
            }
            features = null;
        }

        return features;
    }

    public void setPreviewSize(Camera.Size previewSize, int mirrorFlag) {

        this.previewSize = previewSize;
        this.mirrorFlag = mirrorFlag;
    }

    /**
     * 提取mvp投影矩阵
     */
    private static void extractMvpMatrix(float[] features) {

        System.arraycopy(features, LANDMARK_COUNT * 2, mvpMatrix, 0, MVP_SIZE);
    }

    /**
     * 坐标整合.
     */
    public float[] computeMaskCoords(MaskBundle maskBundle, float[] features) {

        float[] ret = null;

        // null, or any length other than 152, returns null and leaves the shared buffers
        // unchanged; otherwise the 136 landmark floats are copied into featureBuffer and
        // normalized there.
        if (null != features && features.length == FEATURE_VECTOR_LENGTH) {

            MaskEntry entry = maskBundle.maskEntry;

            //更新mvp
            if (MaskType.Flat.equals(entry.maskType)) {

                extractMvpMatrix(features);

                // For flat masks, the entry's four 4-float vertex groups fill slots 136..151, the
                // tail after the landmarks.
                System.arraycopy(entry.firstVertices.getValues(false), 0, featureBuffer, LANDMARK_COUNT * 2, 4);

                System.arraycopy(entry.secondVertices.getValues(false), 0, featureBuffer, LANDMARK_COUNT * 2 + 4, 4);

                System.arraycopy(entry.thirdVertices.getValues(false), 0, featureBuffer, LANDMARK_COUNT * 2 + 8, 4);

                System.arraycopy(entry.fourthVertices.getValues(false), 0, featureBuffer, LANDMARK_COUNT * 2 + 12, 4);
            }

            //更新68个坐标点
            System.arraycopy(features, 0, featureBuffer, 0, LANDMARK_COUNT * 2);

            //数据归一化
            ret = normalizePoints(featureBuffer, previewSize.height, previewSize.width, 0, featureBuffer.length - MVP_SIZE - 1);
        }

        // Returns the shared featureBuffer itself, with only its first 136 floats normalized.
        // Preview height is passed as w and width as h, which matches the 90-degree turn in
        // normalizePoints.
        return ret;
    }

    /**
     * 数据归一化
     */
    public static float[] normalizePoints(float[] points, int w, int h, int start, int end) {

        // The loop's i++ plus the one in the body step by 2, so start must be even; with start 0
        // and end 135, i runs 0, 2, …, 134, covering all 68 pairs. Each pair is rotated: the new y
        // comes from x, and the new x comes from w - y.
        for (int i = start; i < end; i++) {
            float y = points[i + 1];
            // Worked example with w = 480, h = 640 and the point (320, 120): new y = -(320 - 320)
            // / 320 = 0, and new x = ((480 - 120) - 240) / 240 = 0.5.
            points[i + 1] = normalizeCoord(points[i], (i + 1) % 2, h, h);
            points[i] = normalizeCoord(w - y, i % 2, w, h);
            i++;
        }

        return points;
    }

    /**
     * 归一化坐标
     */
    private static float normalizeCoord(float n, int flag, int w, int h) {

        // Flag 0 maps 0..w onto -1..1 and flag 1 maps 0..h onto 1..-1, so y points up; any other
        // flag returns n unchanged. The halves use integer division, so an odd size such as 481 is
        // halved to 240.
        if (flag == 0) {
            n = (n - w / 2) / (w / 2);
        } else if (flag == 1) {
            n = -(n - h / 2) / (h / 2);
        }

        return n;
    }

    /**
     * 是否有特征向量.
     */
    private boolean hasFeatures(float[] result
    ) {

        boolean flag = false;

        // A vector of the right length that is all zeros counts as no face.
        if (result.length == FEATURE_VECTOR_LENGTH) {

            for (int i = 0; i < result.length; i++) {

                if (result[i] != 0) {

                    flag = true;

                    break;
                }
            }
        }

        return flag;
    }

    /**
     * 获得人脸数据
     * @param nv21Data 人脸数据
     * @param mWidth 宽
     * @param mHeight 高
     * @param orientation 相机旋转角度
     * @param isFrontCamera 是否前置摄像头,
     * @param modelPath 模型文件路径
     */
    private void retrieveFeatures(byte[] nv21Data, int mWidth, int mHeight, int orientation, boolean isFrontCamera, String modelPath) {
        RetriveFaceFeatures(nv21Data, mWidth, mHeight, orientation, true, modelPath);
    }

    /**
     * 获得人脸数据 native
     */
    private native float[] RetriveFaceFeatures(byte[] nv21Data,
                                               int mWidth, int mHeight,
                                               int orientation,
                                               boolean isFrontCamera,
                                               String modelPath);
}
