/*
 * Runs the live view screen against the simulated battery camera and doorbell. The first test
 * waits for a frame in the display tile and presses siren and quality. It then takes a snapshot,
 * holds and releases the speak button, and records for about 1.5 s. Each effect is checked in the
 * simulated camera's private state fields or in the local file database. The two calling-mode
 * tests open the doorbell with isCallingMode set, which makes open skip waiting for a session.
 * They then accept the call to get a session, or reject it to finish the screen without one.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.BELL;
import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Live view shows the camera's frames and sends its commands (siren, quality, talk), takes snapshots and recordings; a doorbell call is accepted or rejected. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosLiveviewActivityTest {
    private ActivityController<LuLiteosLiveviewActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    /**
     * mSiren is read by reflection because no command reports it; checked exceptions are rethrown
     * unchecked so the helper fits inside the lambdas passed to settle.
     */
    private static int siren() {
        try {
            return LiteosScreens.state(CAM, "mSiren");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * mTalking is read the same way; it is 1 while the talk channel is open and 0 after it closes.
     */
    private static int talking() {
        try {
            return LiteosScreens.state(CAM, "mTalking");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This counts the camera's video rows in the local file database; the tests compare counts
     * before and after, not absolute numbers.
     */
    private static int videos() {
        return LuLocalFileSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication())
                .queryAll(CAM, LuLocalFileModel.LuLocalFileType_video).size();
    }

    private static int photos() {
        return LuLocalFileSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication())
                .queryAll(CAM, LuLocalFileModel.LuLocalFileType_photo).size();
    }

    @Test
    public void showsFramesAndSendsSirenQualityAndSnapshot() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosLiveviewActivity.class, CAM);
        LuLiteosLiveviewActivity a = mScreen.get();
        LuDisplayManager display = a.findViewById(R.id.display_layout);
        // identifyForDevid(CAM, 0) names the display tile the stream draws into; getBitmap stays
        // null until a frame arrives.
        String tile = LuCameraModel.identifyForDevid(CAM, 0);
        assertTrue("a frame shown", LiteosScreens.settle(5000, () -> display.getBitmap(tile) != null));

        a.findViewById(R.id.iv_audibute).performClick();
        LiteosScreens.settle(100, () -> false);
        a.findViewById(R.id.iv_resolution).performClick();
        // The wait ends once both commands have taken effect; the asserts after it then show which
        // one did not.
        LiteosScreens.settle(3000, () -> siren() == 1 && LiteosSim.camera(CAM).streamType() == 1);
        assertEquals(1, siren());
        assertEquals(1, LiteosSim.camera(CAM).streamType());

        int before = photos();
        a.findViewById(R.id.iv_snap).performClick();
        // The photo count is checked with no wait, so the snapshot's row must be in the database
        // by the time performClick returns.
        assertEquals(before + 1, photos());

        // holding the speak button opens the camera's talk channel (cmdId 256), letting go closes it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View speak = a.findViewById(R.id.iv_speak);
        // ACTION_DOWN and ACTION_UP are dispatched straight to the view with zero times and
        // coordinates, imitating a press held until the later up event.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(LiteosScreens.settle(3000, () -> talking() == 1));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(LiteosScreens.settle(3000, () -> talking() == 0));

        // a recording of the live picture lands in the album
        int videos = videos();
        a.findViewById(R.id.iv_record).performClick();
        // About 1500 ms of main-looper time passes between the two taps; the file may arrive
        // later, so up to 10000 ms are allowed for it.
        LiteosScreens.settle(1500, () -> false);
        a.findViewById(R.id.iv_record).performClick();
        assertTrue("recording in the album", LiteosScreens.settle(10000, () -> videos() == videos + 1));
    }

    @Test
    public void doorbellCallIsAcceptedIntoLiveView() throws Exception {
        LiteosScreens.known(BELL, "123456");
        mScreen = LiteosScreens.open(LuLiteosLiveviewActivity.class, BELL, "isCallingMode", "true");
        LuLiteosLiveviewActivity a = mScreen.get();
        // In calling mode the calling layout is visible and no session exists yet; loginHandleFor
        // returns -1 when there is none.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_calling).getVisibility());
        assertEquals("no session before the call is taken", -1, EasyCamApi.getInstance().loginHandleFor(BELL));

        a.findViewById(R.id.btn_accept).performClick();
        // Accepting logs in, which gives a handle of 0 or more, and hides the calling layout.
        assertTrue(LiteosScreens.settle(5000, () -> EasyCamApi.getInstance().loginHandleFor(BELL) >= 0));
        assertEquals(View.GONE, a.findViewById(R.id.layout_calling).getVisibility());
    }

    @Test
    public void rejectedCallClosesWithoutASession() throws Exception {
        LiteosScreens.known(BELL, "123456");
        mScreen = LiteosScreens.open(LuLiteosLiveviewActivity.class, BELL, "isCallingMode", "true");
        mScreen.get().findViewById(R.id.btn_reject).performClick();
        // 500 ms of main-looper time let the reject finish the activity; the handle staying -1
        // shows no session was opened.
        LiteosScreens.settle(500, () -> false);
        assertTrue(mScreen.get().isFinishing());
        assertEquals(-1, EasyCamApi.getInstance().loginHandleFor(BELL));
    }
}
