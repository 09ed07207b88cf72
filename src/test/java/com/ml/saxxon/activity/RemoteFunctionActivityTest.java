/*
 * Drives RemoteFunctionActivity against canned camera answers. Before each test the shared static
 * login, face-library and answer maps are cleared. open then registers a DeviceLoginInfo for one
 * uid and opens the activity with the function values as an intent list. Answers are placed in
 * CloudEyeAPI.mCmdAnswers by command number and in mUrlAnswers by request path before the tap that
 * needs them. Replies are posted from another thread, so waitFor alternates idling the main looper
 * with short sleeps. Each test must call open, because the After step pauses the controller that
 * open stores.
 */
package com.ml.saxxon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ml.saxxon.R;
import com.ml.saxxon.application.CloudEyeAPP;
import com.ml.saxxon.model.DeviceLoginInfo;
import com.ml.saxxon.smartconfig.CounterWireActivity;
import com.ml.saxxon.smartconfig.DetectAbsentActivity;
import com.ml.saxxon.smartconfig.DetectRegionActivity;
import com.ml.saxxon.smartconfig.RetrogradeActivity;
import com.p2p.cloudclientsdk.CloudEyeAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteFunctionActivityTest {

    /**
     * The uid keys both the login map and the face-library cache, and it is sent to the activity
     * as the DevUid extra.
     */
    static final String UID = "CAM001";
    /**
     * A face-library answer with one engine item, so the cache built from it holds a list of size
     * 1.
     */
    static final String FACES = "{\"Body\":{\"EngineItems\":[{\"Name\":\"staff\"}]}}";
    ActivityController<RemoteFunctionActivity> controller;

    @Before
    public void clearState() {
        // The maps are static, so without clearing, entries from an earlier test would log in or
        // answer requests in this one.
        CloudEyeAPP.mLoginMap.clear();
        CloudEyeAPP.mFaceLibListMap.clear();
        CloudEyeAPI.mCmdAnswers.clear();
        CloudEyeAPI.mUrlAnswers.clear();
    }

    @After
    public void stopResponseThreads() {
        // Only the controller from the latest open is paused here, so a test that opens a second
        // activity pauses the first itself before reopening.
        controller.pause();
    }

    /** Opens the menu as the device screens do, for a camera logged in with this handle and type. */
    RemoteFunctionActivity open(long handle, int devType, Integer... funcValues) {
        DeviceLoginInfo info = new DeviceLoginInfo();
        info.setHandle(handle);
        info.setDevType(devType);
        CloudEyeAPP.mLoginMap.put(UID, info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteFunctionActivity.class)
                .putExtra("DevUid", UID).putExtra("ChanNum", 4);
        // With no values the FuncValue extra is left out entirely, and the second half of
        // listShowsARowPerFunctionValue expects that to give an empty list.
        if (funcValues.length > 0) {
            intent.putIntegerArrayListExtra("FuncValue", new ArrayList<Integer>(Arrays.asList(funcValues)));
        }
        controller = Robolectric.buildActivity(RemoteFunctionActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs what the response thread posts until the condition holds, for up to 2 s. */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // 100 rounds with a 20 ms sleep give the 2 s bound; idling before each check runs whatever
        // the response thread has posted so far.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T result = condition.get();
            // Any non-null result counts except Boolean.FALSE, so a boolean condition and a value
            // lookup both work; on timeout the method returns null, which callers check with
            // assertNull.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        return null;
    }

    static Intent tap(RemoteFunctionActivity activity, int position) throws InterruptedException {
        ListView list = activity.findViewById(R.id.function_lv);
        list.performItemClick(null, position, position);
        // The result is null when no activity started within 2 s, and the tests use that to check
        // that a tap was refused.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    static void assertToast(RemoteFunctionActivity activity, int message) throws InterruptedException {
        // The wait result is ignored, so if the toast never appears the assert below reports the
        // mismatch.
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsARowPerFunctionValue() {
        // Handle 7 and device type 1, with function values 1, 8 and 36, give three rows in that
        // order.
        RemoteFunctionActivity activity = open(7, 1, 1, 8, 36);
        ListView list = activity.findViewById(R.id.function_lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("General config", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Push config", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals("Object left behind", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        controller.pause();

        // Reopening with no values; open replaces controller, which is why the previous controller
        // was paused just above.
        ListView empty = open(7, 1).findViewById(R.id.function_lv);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void configItemsOpenTheirScreenWithTheCamerasAnswer() throws Exception {
        CloudEyeAPI.mCmdAnswers.put(2, "{\"DevName\":\"door\"}");
        CloudEyeAPI.mCmdAnswers.put(3, "{\"TimeZone\":8}");
        CloudEyeAPI.mCmdAnswers.put(7, "{\"Resolution\":\"1080P\"}");
        CloudEyeAPI.mCmdAnswers.put(6, "{\"RecordMode\":1}");
        RemoteFunctionActivity activity = open(7, 1, 1, 2, 3, 4);
        Class<?>[] screens = {GeneralConfigActivity.class, TimeConfigActivity.class, ChannelEncodeActivity.class, RecordConfigActivity.class};
        String[] keys = {"GeneralConfig", "SystemTime", "Capability", "RecordConfig"};
        int[] cmds = {2, 3, 7, 6};
        for (int i = 0; i < 4; i++) {
            Intent intent = tap(activity, i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(UID, intent.getStringExtra("DevUid"));
            assertEquals(CloudEyeAPI.mCmdAnswers.get(cmds[i]), intent.getStringExtra(keys[i]));
            // The first two screens get no channel count, so the default 0 comes back, while the
            // encode and record screens get the 4 that open passes.
            assertEquals(i < 2 ? 0 : 4, intent.getIntExtra("ChanNum", 0));
        }
    }

    @Test
    public void faceItemsAskForTheFaceLibraryAndCacheIt() throws Exception {
        CloudEyeAPI.mCmdAnswers.put(0x110B, FACES);
        RemoteFunctionActivity activity = open(7, 1, 6, 7);
        assertEquals(FaceConfigActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
        // The first tap fetched the library and cached it under the uid with the single entry from
        // FACES.
        assertEquals(1, CloudEyeAPP.mFaceLibListMap.get(UID).getLists().size());

        // With the answer removed, the second item still opens at once, with no wait, so it is
        // expected to use the cached library.
        CloudEyeAPI.mCmdAnswers.remove(0x110B);
        ((ListView) activity.findViewById(R.id.function_lv)).performItemClick(null, 1, 1);
        assertEquals(FaceInfoQueryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting the last operation time 181 s in the past makes the test expect a new request,
        // and its empty engine list leads to the not-exist toast.
        CloudEyeAPP.mFaceLibListMap.get(UID).setCurOptTime(System.currentTimeMillis() - 181000);
        CloudEyeAPI.mCmdAnswers.put(0x110B, "{\"Body\":{\"EngineItems\":[]}}");
        assertNull(tap(activity, 1));
        assertToast(activity, R.string.face_lib_not_exist_please_add_first);

        // A time of 0 again makes the test expect a request, and this time an empty answer string
        // is expected to count as a failed fetch.
        CloudEyeAPP.mFaceLibListMap.get(UID).setCurOptTime(0);
        CloudEyeAPI.mCmdAnswers.put(0x110B, "");
        assertNull(tap(activity, 1));
        assertToast(activity, R.string.face_lib_get_failed);
    }

    @Test
    public void pushItemOpensPushConfigWithTheAnswer() throws Exception {
        CloudEyeAPI.mCmdAnswers.put(0x1201, "{\"PushEnable\":1}");
        RemoteFunctionActivity activity = open(7, 1, 8);
        Intent intent = tap(activity, 0);
        assertEquals(SetPushActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"PushEnable\":1}", intent.getStringExtra("Getpush"));

        // An empty push answer makes the tap start nothing and show the config-failed toast
        // instead.
        CloudEyeAPI.mCmdAnswers.put(0x1201, "");
        assertNull(tap(activity, 0));
        assertToast(activity, R.string.notice_config_failed);
    }

    @Test
    public void smartAbilitiesOfATypeThreeCameraAddTheirItems() throws Exception {
        // The ElectronicFence ability is expected to appear as the DetectRegion item, whose
        // attribute answer is registered under that name below.
        CloudEyeAPI.mUrlAnswers.put("/SmartServer/Ability",
                "{\"AbilityList\":[\"CounterWire\",\"ElectronicFence\",\"Retrograde\",\"DetectAbsent\"],\"AbilityVersionList\":[1,2,1,1]}");
        String[] names = {"CounterWire", "DetectRegion", "Retrograde", "DetectAbsent"};
        Class<?>[] screens = {CounterWireActivity.class, DetectRegionActivity.class, RetrogradeActivity.class, DetectAbsentActivity.class};
        for (String name : names) {
            CloudEyeAPI.mUrlAnswers.put("/SmartServer/Attribute/" + name, "{\"" + name + "\":{\"Enable\":1}}");
        }
        // First a type-1 camera: after the same idling and waiting, its list must still hold only
        // 1, so the ability request is expected only for type 3.
        RemoteFunctionActivity other = open(7, 1, 1);
        // Advancing the main looper clock by 500 ms runs anything posted with a delay of up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1), other.mFuncValueList);
        controller.pause();

        RemoteFunctionActivity activity = open(7, 3, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitFor(() -> activity.mFuncValueList.size() == 5));
        // Each ability adds its value after the one from the intent, giving 33 to 36 for the four
        // abilities in list order.
        assertEquals(Arrays.asList(1, 33, 34, 35, 36), activity.mFuncValueList);
        assertEquals(5, ((ListView) activity.findViewById(R.id.function_lv)).getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Row 0 is the intent's item, so row i + 1 opens screens[i]; these intents carry the
            // uid as Uid, not DevUid.
            Intent intent = tap(activity, i + 1);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(UID, intent.getStringExtra("Uid"));
            assertEquals(CloudEyeAPI.mUrlAnswers.get("/SmartServer/Attribute/" + names[i]), intent.getStringExtra(names[i]));
        }
    }

    @Test
    public void offlineCameraUnansweredRequestAndBack() throws Exception {
        // A handle of 0 is expected to mean offline, so the tap only shows a toast.
        RemoteFunctionActivity offline = open(0, 1, 1);
        assertNull(tap(offline, 0));
        assertToast(offline, R.string.dev_offline_try_again_later);
        controller.pause();

        RemoteFunctionActivity activity = open(7, 1, 1);
        // No answer is registered for this command, so nothing starts within 2 s, and the
        // activity's request map is expected to be empty afterwards.
        assertNull(tap(activity, 0));
        assertTrue(activity.mRequestMap.isEmpty());
        activity.findViewById(R.id.function_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
