/*
 * Runs the beauty-effect edit step: it takes the editor activity's bitmap, draws it through a
 * BeautyEffect renderer on a GLSurfaceView, and binds an EditBeautyLayout control bar to that
 * renderer so parameter changes reach it. Saving hands messageHandler to the renderer and requests
 * a capture, and message 1 on that handler then collects the result and returns it to the editor.
 * A zero face count from the renderer posts a toast through the same handler. Resume and pause
 * start and stop the accelerometer together with the renderer, and both exits end in
 * closeFragment, which shows the editor's fragment again.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.EditBeautyLayout;
import com.zalvilor.android.sense.display.BeautyEffect;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.zalvilor.android.sense.utils.Accelerometer;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

/**
 * 美颜特效模式
 */

public class BeautyFragment extends BaseFragment{
    public static final int MODE_BEAUTY = 2;        // 美颜特效模式

    private int mStatus = 0;
    private EditImageActivity editActivity = null;              // 编辑页引用
    private Bitmap sourceBitmap = null;                         // 待编辑图片
    private Accelerometer accelerometer = null;                 // 加速度传感器

    // 美颜特效渲染参数
    private static final int MSG_FACE_UNRECOGNIZED = 101;       // 未检测到人脸消息标志
    private GLSurfaceView glSurfaceView;                        // 图片绘制视图容器
    private BeautyEffect displayRenderer;                       // 美颜特效OpenGL渲染器
    private BeautyFilter effectRenderer;

    // 美颜特效
    private EditBeautyLayout beautyLayout;                      // 美颜参数调整界面
    private Bitmap resultBitmap = null;                         // 生成美颜特效结果图片
    private FrameLayout saveButton;                             // 保存并退出编辑
    private FrameLayout unsaveButton;                           // 退出编辑不保存

   /**
    * Built with no Looper argument, so it is bound to the thread that constructs the fragment, and
    * the toast and fragment transaction it triggers run on that thread.
    */
   private Handler messageHandler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch (msg.what) {
               case 1:
                   // 美颜结果图片已生成
                   Bitmap resultImage = displayRenderer.getResultBitmap();
                   // If the renderer returns no image, resultBitmap keeps its current value (null
                   // unless set earlier), and returnResultToEditor then falls back to the source
                   // bitmap.
                   if (resultImage != null) {
                       resultBitmap = resultImage;
                   }
                   returnResultToEditor();
                   break;
               case MSG_FACE_UNRECOGNIZED:
                   // getResources throws when the fragment is no longer attached, for example when
                   // a face message arrives after closing; the exception is only logged, and only
                   // when logging is enabled.
                   try {
                       Toast.makeText(activity, getResources().getString(R.string.camera_face_unrecognize), Toast.LENGTH_SHORT).show();
                   } catch (Exception e) {
                       if (LogUtils.isLoggable())
                           LogUtils.logException(e);
                   }
                   break;
           }
       }
   };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflateView(inflater,R.layout.fragment_fun_beaty);
    }

    @Override
    protected void initView() {
        super.initView();
        glSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.surfaceView);

        editActivity = (EditImageActivity) activity;
        sourceBitmap = editActivity.getBitmap();

        accelerometer = new Accelerometer(activity);
        displayRenderer = new BeautyEffect(activity, glSurfaceView);
        displayRenderer.setEditMode(true);
        EditBeautyLayout.applyEffectValues(displayRenderer);
        // A null or recycled source is never handed to the renderer, but the control bar and
        // buttons are still set up.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            displayRenderer.setBitmap(sourceBitmap);
        }
        // Must run after displayRenderer is created, because the control bar binds to it and the
        // face listener is registered on it.
        setupBeautyLayout();

        unsaveButton = (FrameLayout) rootView.findViewById(R.id.unsave);
        saveButton = (FrameLayout) rootView.findViewById(R.id.save);

        unsaveButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();

    }

    private void returnResultToEditor() {
        if (resultBitmap != null) {
            editActivity.updateBitmap(resultBitmap);
        } else {
            editActivity.updateBitmap(sourceBitmap);
        }
        // Drops this fragment's reference once the editor holds the bitmap.
        sourceBitmap = null;

        closeFragment();
    }

    /**
     * 初始化美颜效果控制栏，注册监听器
     */
    private void setupBeautyLayout() {
        // A ViewStub can be inflated only once, so the null check keeps a second call from
        // inflating it again.
        if (beautyLayout == null) {
            beautyLayout = (EditBeautyLayout) ((ViewStub) rootView.findViewById(R.id.vs_beauty)).inflate();
            beautyLayout.bindEffect(displayRenderer, true);
            if (displayRenderer != null) {
                displayRenderer.setFaceDetectListener(new BeautyEffect.OnFaceDetectListener() {
                    @Override
                    public void onFaceDetect(int faceCount) {
                        if (faceCount == 0) {
                            messageHandler.sendEmptyMessage(MSG_FACE_UNRECOGNIZED);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unsave:
                closeFragment();
                break;
            case R.id.save:
                // The handler is given to the renderer only on save, so this path is what leads to
                // message 1 and returnResultToEditor.
                displayRenderer.setHandler(messageHandler);
                displayRenderer.requestCapture(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 绑定加速度传感器，监听重力加速度数据
        accelerometer.start();
        displayRenderer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 释放加速度传感器
        accelerometer.stop();
        displayRenderer.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        displayRenderer.onDestroy();
        if (messageHandler != null) {
            // Drops pending face and result messages so none are handled after the renderer is
            // destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    private void closeFragment() {
        // editActivity is set to null further down, so any call after the first returns here
        // without repeating the transaction.
        if (editActivity == null) {
            return;
        }
        // 退出美颜编辑模式
        displayRenderer.setBitmap((Bitmap) null);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(this);
            // A null name with the inclusive flag pops every back-stack entry before the removal
            // and show are committed.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction.show(editActivity.getEditFragment());
            editActivity = null;
            // Allowing state loss lets the commit go through after the activity has saved its
            // state, where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }
        System.gc();
        resultBitmap = null;
    }

}
