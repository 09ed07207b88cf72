/*
 * Drives LoginActivity, the screen for adding a camera, under Robolectric: each test fills the
 * form, clicks buttons and then checks the rows in DeviceDB, the entries in CloudEyeAPP.mLoginMap,
 * the toasts and the next started screen. The helpers start the screen with an optional caller
 * flag ("FromMain" or "FromDevManager"), type into fields and read back what was started.
 * CloudEyeAPP's maps and preview flags are static and outlive one test, so clearState resets them
 * before each.
 */
package com.ml.saxxon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ml.saxxon.activity.DevWifiConfigActivity;
import com.ml.saxxon.activity.DeviceManageActivity;
import com.ml.saxxon.activity2.MainActivity2;
import com.ml.saxxon.application.CloudEyeAPP;
import com.ml.saxxon.model.DeviceRecord;
import com.ml.saxxon.utils.Popup4PortraitUtil;
import com.p2p.cloudclientsdk.CloudEyeAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs before each test; the login map, the preview flags and CloudEyeAPI.mSearchInfo are
     * static, so without this one test's saved or found cameras would leak into the next.
     */
    @Before
    public void clearState() {
        CloudEyeAPP.mLoginMap.clear();
        CloudEyeAPP.mLogin2Preview = false;
        CloudEyeAPP.mUid4Preview = null;
        CloudEyeAPI.mSearchInfo.clear();
    }

    /** Starts the screen as the app does; the permission request it makes at start is left out of the started activities. */
    static ActivityController<LoginActivity> launch(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // With a null flag no extra is set, the case these tests call the guide; otherwise the
        // flag is put as a true boolean extra.
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        // setup() takes the activity through create, start and resume, so its views exist and its
        // click handlers are live when the test gets it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    public static LoginActivity start(String flag) {
        return launch(flag).get();
    }

    static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills every field a P2P save needs and ticks the privacy box, so a test can change one thing
     * to get a refusal; the name follows the uid, so CAM001 gives "Door CAM001".
     */
    static void fill(LoginActivity activity, String uid) {
        type(activity, R.id.devuid, uid);
        type(activity, R.id.devname, "Door " + uid);
        type(activity, R.id.username, "admin");
        type(activity, R.id.password, "secret");
        ((CheckBox) activity.findViewById(R.id.mail_rgs_checkbox)).setChecked(true);
    }

    public static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Pops the next started intent, so each call consumes one, and it throws when nothing was
     * started because getNextStartedActivity then returns null.
     */
    static String started(LoginActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Writes a row straight into DeviceDB with only uid and name set, to stage duplicates or fill
     * the table without going through the screen.
     */
    static void addRecord(String uid, String name) {
        DeviceRecord record = new DeviceRecord();
        record.setUid(uid);
        record.setDevName(name);
        CloudEyeAPP.getDeviceDB().addDeviceRecord(record);
    }

    @Test
    public void saveInP2PModeStoresTheCameraAndOpensTheNextScreen() {
        // With no flag, saving marks the new camera for preview in mLogin2Preview and
        // mUid4Preview, opens MainActivity2 and finishes the screen.
        LoginActivity guide = start(null);
        fill(guide, "CAM001");
        click(guide, R.id.search_save);
        assertTrue(CloudEyeAPP.getDeviceDB().checkValidDeviceByKey("CAM001"));
        assertTrue(CloudEyeAPP.getDeviceDB().checkDevReocrdByName("Door CAM001"));
        assertNotNull(CloudEyeAPP.mLoginMap.get("CAM001"));
        assertTrue(CloudEyeAPP.mLogin2Preview);
        assertEquals("CAM001", CloudEyeAPP.mUid4Preview);
        assertEquals(MainActivity2.class.getName(), started(guide));
        assertTrue(guide.isFinishing());

        // Reset by hand so the next checks show that a save opened from the main screen leaves the
        // flag false and mUid4Preview still naming CAM001.
        CloudEyeAPP.mLogin2Preview = false;
        LoginActivity fromMain = start("FromMain");
        fill(fromMain, "CAM002");
        click(fromMain, R.id.search_save);
        assertNotNull(CloudEyeAPP.mLoginMap.get("CAM002"));
        assertFalse(CloudEyeAPP.mLogin2Preview);
        assertEquals("CAM001", CloudEyeAPP.mUid4Preview);
        assertEquals(MainActivity2.class.getName(), started(fromMain));

        LoginActivity fromManager = start("FromDevManager");
        fill(fromManager, "CAM003");
        click(fromManager, R.id.search_save);
        // Three saves in this test give three rows, and a save opened from the device manager
        // returns to DeviceManageActivity.
        assertEquals(3, CloudEyeAPP.getDeviceDB().getDeviceRecordCount());
        assertEquals(DeviceManageActivity.class.getName(), started(fromManager));
    }

    /**
     * Switches to direct mode before filling, so the IP and port fields take part in the save.
     */
    static void saveDirect(String uid, String ip, String port) {
        LoginActivity activity = start("FromMain");
        click(activity, R.id.login_direct);
        fill(activity, uid);
        type(activity, R.id.login_ip, ip);
        type(activity, R.id.login_port, port);
        click(activity, R.id.search_save);
    }

    @Test
    public void saveInDirectModeKeysTheCameraByUidIpAndPort() {
        saveDirect("CAM009", "192.168.1.20", "8000");
        // In direct mode the key in both the database and the login map is the uid, IP and port
        // joined by colons.
        assertTrue(CloudEyeAPP.getDeviceDB().checkValidDeviceByKey("CAM009:192.168.1.20:8000"));
        assertNotNull(CloudEyeAPP.mLoginMap.get("CAM009:192.168.1.20:8000"));

        saveDirect("", "192.168.1.21", "8001");
        assertTrue(CloudEyeAPP.getDeviceDB().checkValidDeviceByKey("null:192.168.1.21:8001"));
    }

    /** Each refusal shows its message, stores nothing and keeps the screen open. */
    @Test
    public void saveRefusesWhatCannotBeStored() {
        // Shared setup for direct-mode refusals: a valid IP and port, which each case then
        // overrides.
        Consumer<LoginActivity> direct = a -> {
            click(a, R.id.login_direct);
            type(a, R.id.login_ip, "192.168.1.20");
            type(a, R.id.login_port, "8000");
        };
        // Each line empties or alters one field of an otherwise valid form and names the toast the
        // save must show.
        refuses(a -> type(a, R.id.username, ""), R.string.dev_username_cannot_null);
        refuses(a -> type(a, R.id.devname, ""), R.string.dev_name_cannot_null);
        refuses(a -> type(a, R.id.devuid, ""), R.string.dev_uid_cannot_null);
        // A UID holding '.' or ':' is refused with the same message as an empty one.
        refuses(a -> type(a, R.id.devuid, "CAM.1"), R.string.dev_uid_cannot_null);
        refuses(a -> type(a, R.id.devuid, "CAM:1"), R.string.dev_uid_cannot_null);
        refuses(direct.andThen(a -> type(a, R.id.login_ip, "")), R.string.login_ip_can_not_null);
        refuses(direct.andThen(a -> type(a, R.id.login_port, "")), R.string.login_port_can_not_null);
        // An address with three octets and one with an octet above 255 both fail as invalid IPs.
        refuses(direct.andThen(a -> type(a, R.id.login_ip, "192.168.1")), R.string.login_ip_is_invialble);
        refuses(direct.andThen(a -> type(a, R.id.login_ip, "192.168.1.256")), R.string.login_ip_is_invialble);
        refuses(direct.andThen(a -> type(a, R.id.login_port, "80a")), R.string.login_port_is_invialble);
        // 1024 and 65535 are refused as ports, as is text with a letter in it.
        refuses(direct.andThen(a -> type(a, R.id.login_port, "1024")), R.string.login_port_is_invialble);
        refuses(direct.andThen(a -> type(a, R.id.login_port, "65535")), R.string.login_port_is_invialble);
        refuses(a -> ((CheckBox) a.findViewById(R.id.mail_rgs_checkbox)).setChecked(false),
                R.string.mail_login_please_agree_privacy);

        // CAM100 is stored first so saving it again hits dev_is_already_exist in both modes, even
        // though the direct-mode key would add an IP and port.
        addRecord("CAM100", "Stored");
        refuses(a -> type(a, R.id.devuid, "CAM100"), R.string.dev_is_already_exist);
        refuses(direct.andThen(a -> type(a, R.id.devuid, "CAM100")), R.string.dev_is_already_exist);
        // With CAM100 and these 50 rows the table holds 51, and an otherwise valid save is then
        // refused with over_dev_count.
        for (int i = 0; i < 50; i++) {
            addRecord("FILL" + i, "Fill " + i);
        }
        refuses(a -> { }, R.string.over_dev_count);
    }

    /**
     * Every case uses CAM200, which is never stored, so only the change passed in decides the
     * outcome.
     */
    private void refuses(Consumer<LoginActivity> change, int message) {
        LoginActivity activity = start("FromMain");
        fill(activity, "CAM200");
        change.accept(activity);
        // Counted just before the click so the check covers only the rows this one save might add.
        int count = CloudEyeAPP.getDeviceDB().getDeviceRecordCount();
        click(activity, R.id.search_save);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(count, CloudEyeAPP.getDeviceDB().getDeviceRecordCount());
        // clearState emptied the map, so any entry here would mean the refused save still logged a
        // device in.
        assertTrue(CloudEyeAPP.mLoginMap.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void modeSwitchShowsTheIpRowAndEyeShowsThePassword() {
        // The IP row starts hidden in P2P mode; direct mode shows it and its icon, and going back
        // to P2P hides it again.
        LoginActivity activity = start(null);
        View ipRow = activity.findViewById(R.id.login_ly_ip);
        assertEquals(View.GONE, ipRow.getVisibility());
        click(activity, R.id.login_direct);
        assertEquals(View.VISIBLE, ipRow.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_iv_ip).getVisibility());
        click(activity, R.id.login_p2p);
        assertEquals(View.GONE, ipRow.getVisibility());

        EditText password = activity.findViewById(R.id.password);
        // Each click on the eye toggles the password between shown and masked.
        click(activity, R.id.eye);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(activity, R.id.eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void wifiSetupOpensOnWifiAndOffersTheWifiPickerOtherwise() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a connected Wi-Fi network the Wi-Fi setup button opens DevWifiConfigActivity
        // directly.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LoginActivity activity = start(null);
        click(activity, R.id.search_devwificonfig);
        assertEquals(DevWifiConfigActivity.class.getName(), started(activity));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile network nothing starts; instead a dialog appears whose positive button opens
        // the system Wi-Fi picker.
        click(activity, R.id.search_devwificonfig);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that anything the button posted to the main looper has run before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backReopensTheCallerAndLeavingTheGuideClosesEverything() {
        // Back from a screen opened by the device manager or the main screen, by button or by key,
        // reopens the caller and finishes.
        LoginActivity fromManager = start("FromDevManager");
        click(fromManager, R.id.search_back);
        assertEquals(DeviceManageActivity.class.getName(), started(fromManager));
        assertTrue(fromManager.isFinishing());

        LoginActivity fromMain = start("FromMain");
        fromMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity2.class.getName(), started(fromMain));
        assertTrue(fromMain.isFinishing());

        // A second registered screen, there only to watch what leaving the guide does to other
        // screens.
        MainActivity2 other = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ActivityController<LoginActivity> guide = launch(null);
        // In the guide, back starts nothing and closes nothing at once; only destroying the guide
        // finishes the other screens registered through BaseActivity.
        guide.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(null, shadowOf(guide.get()).getNextStartedActivity());
        assertFalse(other.isFinishing());
        guide.pause().stop().destroy();
        assertTrue(other.isFinishing());
    }

    @Test
    public void permissionsAreAskedForAndLoginFailuresAreToasted() {
        LoginActivity activity = start(null);
        // Starting the screen requests permissions that include CAMERA, and the latest toast asks
        // the user to grant them.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertEquals(activity.getString(R.string.please_open_permission_for_use), ShadowToast.getTextOfLatestToast());

        // Each handler message maps to one failure toast: 836 to dev_login_failed, 837 to the
        // name-or-password message and 838 to the server message.
        int[] messages = {836, 837, 838};
        int[] toasts = {R.string.dev_login_failed, R.string.dev_login_failed_nameorpassword, R.string.dev_login_failed_server};
        for (int i = 0; i < messages.length; i++) {
            ((android.os.Handler) activity.mLoginHandler).sendEmptyMessage(messages[i]);
            // The message is delivered only when the main looper runs, so it is idled before the
            // toast is read.
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    public static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Lets the stand-in's search thread report, then runs what it posted to the screen. */
    static void waitForSearch() throws InterruptedException {
        // 400 ms is the time the background search gets to report before what it posted is run on
        // the main looper.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lanSearchListsTheCamerasAndFillsTheFormWithThePickedOne() throws Exception {
        // Three found cameras, one of them with a UID that holds a space and '!'.
        CloudEyeAPI.mSearchInfo.put("CAM001", "{\"RemoteIP\":\"192.168.1.31\",\"DirectPort\":8001}");
        CloudEyeAPI.mSearchInfo.put("CAM002", "{\"RemoteIP\":\"192.168.1.32\",\"DirectPort\":8002}");
        CloudEyeAPI.mSearchInfo.put("BAD UID!", "{\"RemoteIP\":\"192.168.1.33\",\"DirectPort\":8003}");
        // One stored row, so the name the screen offers for a picked camera can be checked.
        addRecord("OLD", "DeviceName2");
        LoginActivity activity = start(null);
        click(activity, R.id.search_push);
        waitForSearch();
        ListView list = (ListView) Popup4PortraitUtil.mSerarchWindow.getContentView();
        assertTrue(Popup4PortraitUtil.mSerarchWindow.isShowing());
        // Only the two well-formed UIDs are listed; the malformed one is dropped.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(activity.mDevLists.containsAll(Arrays.asList("CAM001", "CAM002")));

        // After five seconds of main-looper time, a camera found later no longer reaches
        // mDevLists, which stays at two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        CloudEyeAPI.mSearchInfo.put("CAM003", "{\"RemoteIP\":\"192.168.1.34\",\"DirectPort\":8004}");
        waitForSearch();
        assertEquals(2, activity.mDevLists.size());

        // The test does not fix which UID sits in row 1, so the expected IP and port are chosen
        // from the UID that was picked.
        String picked = (String) list.getAdapter().getItem(1);
        // The tap sends message 806 with the UID to the handler given to initSearchWindow, and the
        // form is filled once the looper runs.
        list.performItemClick(list, 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(Popup4PortraitUtil.mSerarchWindow.isShowing());
        assertEquals(picked, text(activity, R.id.devuid));
        assertEquals(picked.equals("CAM001") ? "192.168.1.31" : "192.168.1.32", text(activity, R.id.login_ip));
        assertEquals(picked.equals("CAM001") ? "8001" : "8002", text(activity, R.id.login_port));
        // With one stored row named DeviceName2, the picked camera is offered DeviceName3, and the
        // user name defaults to admin.
        assertEquals("DeviceName3", text(activity, R.id.devname));
        assertEquals("admin", text(activity, R.id.username));

        // A camera whose search info does not parse is listed, and picking it fills the rest of the form.
        CloudEyeAPI.mSearchInfo.clear();
        CloudEyeAPI.mSearchInfo.put("CAM004", "");
        click(activity, R.id.search_push);
        waitForSearch();
        list = (ListView) Popup4PortraitUtil.mSerarchWindow.getContentView();
        list.performItemClick(list, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("CAM004", text(activity, R.id.devuid));
    }
}
