/*
 * Shows the camera preview on a full-screen SurfaceView and tries to decode a QR code from each
 * preview frame, finishing with the text on the first success. The camera is held from onResume to
 * onPause, while the surface comes and goes through the SurfaceHolder callbacks. The preview
 * starts from whichever of onResume and surfaceCreated happens second, and mSurfaceReady tracks
 * which one that is.
 */
package com.ml.saxxon.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.apkfuns.logutils.LogUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ml.saxxon.BaseActivity;

import java.io.IOException;

/**
 * Scans a QR code with the camera and finishes with RESULT_OK and its text as "QRScanResult".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    SurfaceView mSurfaceView;
    Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to know whether a
     * surface can take the preview yet.
     */
    boolean mSurfaceReady = false;
    QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() with no argument opens the first back-facing camera.
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady) {
            startPreview(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is shared with other apps, so it is given back whenever this screen leaves.
        if (mCamera != null) {
            // The callback is cleared before release so no further frame reaches onPreviewFrame
            // for a camera that is being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtils.e("CaptureActivity preview failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // Covers the order where onResume ran before the surface existed and so could not start
        // the preview itself.
        if (mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames come as NV21, whose first width * height bytes are the luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop rectangle is the whole frame from 0,0, and false means the image is not
        // mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("QRScanResult", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // The reader is reset after every frame, whether a code was found or not, so no state
            // from one frame carries into the next decode.
            mReader.reset();
        }
    }
}
