package com.rensario.Q5.activity;

import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.rensario.Q5.R;
import com.rensario.Q5.base.BaseActivity;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfRect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 人脸采集:相机预览,点"拍照"取当前画面,OpenCV 找到人脸后保存到 rensario/q?Head.jpg,
 * 返回对应的结果码(a1:1, a2:2, a3:6, a22:22);没有画面或没有人脸返回 3
 */
public class FaceOpenCVActivity2 extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    static final int RESULT_FAIL = 3;
    private static final String CASCADE = "haarcascade_frontalface_default.xml";

    private SurfaceHolder mHolder;
    private boolean mSurfaceReady;
    private Camera mCamera;
    //画面需顺时针旋转的角度
    private int mRotation;
    private int mWidth;
    private int mHeight;
    //最近一帧预览画面(NV21)
    private byte[] mFrame;
    private CascadeClassifier mClassifier;

    @Override
    public int bindLayout() {
        return R.layout.activity_face_opencv2;
    }

    @Override
    public void startAction() {
        SurfaceView surfaceView = findViewById(R.id.sv_camera);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.btn_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!openCamera()) {
            setResult(RESULT_FAIL);
            finish();
            return;
        }
        if (mSurfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * 打开前置摄像头,没有则打开 0 号摄像头
     */
    private boolean openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return false;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            return false;
        }
        //按屏幕方向算出画面的旋转角度
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRotation = (info.orientation + degrees) % 360;
            mCamera.setDisplayOrientation((360 - mRotation) % 360);
        } else {
            mRotation = (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(mRotation);
        }
        return true;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mWidth = size.width;
        mHeight = size.height;
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mFrame = data;
    }

    /**
     * 取当前画面:有人脸则保存并返回该位置的结果码,否则返回 3
     */
    private void takePhoto() {
        int code = RESULT_FAIL;
        String slot = getIntent().getStringExtra("a1");
        int slotCode = getSlotCode(slot);
        if (mFrame != null && slotCode != RESULT_FAIL && OpenCVLoader.initDebug()) {
            Mat yuv = new Mat(mHeight * 3 / 2, mWidth, CvType.CV_8UC1);
            yuv.put(0, 0, mFrame);
            Mat gray = rotate(yuv.submat(0, mHeight, 0, mWidth));
            if (hasFace(gray)) {
                Mat bgr = new Mat();
                Imgproc.cvtColor(yuv, bgr, Imgproc.COLOR_YUV2BGR_NV21);
                MatOfByte jpg = new MatOfByte();
                Imgcodecs.imencode(".jpg", rotate(bgr), jpg);
                if (save(jpg.toArray(), "q" + slot.substring(1) + "Head.jpg")) {
                    code = slotCode;
                }
            }
        }
        setResult(code);
        finish();
    }

    /**
     * 位置 "a1" -> 1, "a2" -> 2, "a3" -> 6, "a22" -> 22;照片存为 q1Head.jpg, q2Head.jpg, q3Head.jpg, q22Head.jpg
     */
    private int getSlotCode(String slot) {
        if ("a1".equals(slot)) {
            return 1;
        } else if ("a2".equals(slot)) {
            return 2;
        } else if ("a3".equals(slot)) {
            return 6;
        } else if ("a22".equals(slot)) {
            return 22;
        }
        return RESULT_FAIL;
    }

    private Mat rotate(Mat src) {
        if (mRotation == 0) {
            return src;
        }
        Mat dst = new Mat();
        if (mRotation == 90) {
            Core.rotate(src, dst, Core.ROTATE_90_CLOCKWISE);
        } else if (mRotation == 180) {
            Core.rotate(src, dst, Core.ROTATE_180);
        } else {
            Core.rotate(src, dst, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        return dst;
    }

    private boolean hasFace(Mat gray) {
        if (mClassifier == null) {
            File file = new File(getCacheDir(), CASCADE);
            if (!file.exists() && !copyAsset(CASCADE, file)) {
                return false;
            }
            mClassifier = new CascadeClassifier(file.getAbsolutePath());
        }
        if (mClassifier.empty()) {
            return false;
        }
        MatOfRect faces = new MatOfRect();
        mClassifier.detectMultiScale(gray, faces);
        return !faces.empty();
    }

    private boolean copyAsset(String name, File file) {
        try {
            InputStream in = getAssets().open(name);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    private boolean save(byte[] data, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "rensario");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(data);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
