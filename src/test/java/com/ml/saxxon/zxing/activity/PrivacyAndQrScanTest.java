/*
 * Runs LoginActivity through its privacy popup and its QR scan flow, using the start, click and
 * text helpers from LoginActivityTest. The privacy tests depend on the privacy_show preference
 * lasting across launches within one test, with "1" meaning already agreed. The scan test grants
 * the camera permission and follows the for-result intent into CaptureActivity. It feeds built
 * NV21 frames through the shadow camera, then hands the capture result back to LoginActivity and
 * checks the filled fields. Without the permission, the scan button is expected to request it
 * first and to start the scan only after a granted result.
 */
package com.ml.saxxon.zxing.activity;

import static com.ml.saxxon.LoginActivityTest.click;
import static com.ml.saxxon.LoginActivityTest.start;
import static com.ml.saxxon.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ml.saxxon.LoginActivity;
import com.ml.saxxon.R;
import com.ml.saxxon.application.CloudEyeAPP;
import com.ml.saxxon.utils.Popup4PortraitUtil;
import com.ml.saxxon.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndQrScanTest {

    static LoginActivity startAndWait() {
        LoginActivity activity = start(null);
        // Idling 50 ms runs anything posted with a delay up to that long, which the popup checks
        // below rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    @Test
    public void privacyWindowShowsUntilAgreedAndTheLinkOpensItAgain() {
        LoginActivity first = startAndWait();
        // mShowPrivacy is a static field, so every check reads the popup stored there most
        // recently, not one tied to a given activity.
        assertTrue(Popup4PortraitUtil.mShowPrivacy.isShowing());
        Popup4PortraitUtil.mShowPrivacy.getContentView().findViewById(R.id.privacy_agree).performClick();
        assertFalse(Popup4PortraitUtil.mShowPrivacy.isShowing());
        // Agreeing stores "1" under privacy_show, which is why the second launch below shows no
        // popup.
        assertEquals("1", SharedPreferencesUtil.get(CloudEyeAPP.getInstance(), "privacy_show", ""));

        LoginActivity second = startAndWait();
        assertFalse(Popup4PortraitUtil.mShowPrivacy.isShowing());
        TextView link = second.findViewById(R.id.mail_rgs_privacy);
        Spanned spanned = (Spanned) link.getText();
        // The first clickable span in the link text is invoked directly with the link view, and it
        // is expected to show the popup again.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
        assertTrue(Popup4PortraitUtil.mShowPrivacy.isShowing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void privacyCheckBoxSurvivesARelaunch() {
        // Marking the privacy notice as agreed keeps the popup away; the box starts unchecked, and
        // a later launch is expected to restore its checked state.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "privacy_show", "1");
        CheckBox box = start(null).findViewById(R.id.mail_rgs_checkbox);
        assertFalse(box.isChecked());
        box.setChecked(true);
        assertTrue(((CheckBox) start(null).findViewById(R.id.mail_rgs_checkbox)).isChecked());
    }

    @Test
    public void scannedQrCodeFillsTheForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = start(null);
        click(login, R.id.search_qrcode);
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(11002, scan.requestCode);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity capture = controller.get();
        Camera camera = capture.mCamera;
        // The fake holder never calls its callbacks by itself, so surfaceCreated is called by hand
        // on each one, and the preview is expected to start.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(capture.mSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame of NV21 size, width times height times 3 / 2 bytes, holds no code, so
        // the capture stays open; at 640 by 480 that is 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame("CAM777", size.width, size.height));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        controller.pause();
        // Pausing the capture activity is expected to release the camera.
        assertTrue(shadowOf(camera).isReleased());

        // The capture activity's result intent is delivered to the login activity as the reply to
        // the scan request.
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("CAM777", text(login, R.id.devuid));
        // Besides the uid, a scan is expected to fill in a default device name and user name.
        assertEquals("DeviceName1", text(login, R.id.devname));
        assertEquals("admin", text(login, R.id.username));

        // A result that is not a valid uid only shows a toast and leaves the earlier uid in place.
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QRScanResult", "not a uid!"));
        assertEquals(login.getString(R.string.qrcode_is_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("CAM777", text(login, R.id.devuid));
    }

    /** An NV21 preview frame showing a QR code of the text. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is rendered at the frame's full size, so each matrix cell maps to one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 in the chroma half means no colour; in the luma half it is overwritten by the loop
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark cells become luma 0 and light cells 255; matrix.get takes x then y, while
                // the frame is stored row by row.
                frame[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void scanWithoutCameraPermissionAsksForItFirst() {
        LoginActivity login = start(null);
        click(login, R.id.search_qrcode);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(11003, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // No scan starts while the permission is still being requested.
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());

        // The result is delivered by calling the callback directly, and a denial only shows a
        // toast.
        login.onRequestPermissionsResult(11003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.please_open_camerapermission), ShadowToast.getTextOfLatestToast());
        // The application is granted the permission before the granted result arrives, so the
        // permission state matches what that result reports.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(11003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(11002, shadowOf(login).getNextStartedActivityForResult().requestCode);
    }
}
