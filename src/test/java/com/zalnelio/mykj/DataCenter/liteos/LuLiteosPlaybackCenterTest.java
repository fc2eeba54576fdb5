/*
 * Drives LuLiteosPlaybackCenter against a camera logged in through EasyCamApi: a month search for
 * today must succeed and mark today as valid, then a day search must fill videoInfoDictM for today
 * with files in newest-first order and report thumbnails through previewInterface. setUp waits up
 * to 5 seconds for the login callback before giving the handle to the center. tearDown destroys
 * the center before logging out. Each asynchronous step is awaited with its own one-count latch.
 */
package com.zalnelio.mykj.DataCenter.liteos;

import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SD playback screen finds the days with recordings, then the files of a day. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosPlaybackCenterTest {
    private int mHandle = -1;
    private LuLiteosPlaybackCenter mCenter;

    @Before
    public void setUp() throws Exception {
        LiteosSim.resetAll();
        final CountDownLatch done = new CountDownLatch(1);
        EasyCamApi.getInstance().addLogInResultCallback(new EasyCamApi.LoginResultCallback() {
            @Override
            public void onLoginResult(int handle, int errCode, int token, int isCharging, int batPercent) {
                synchronized (LuLiteosPlaybackCenterTest.this) {
                    // the app may be logging in to another camera meanwhile: only this login counts
                    if (handle != mHandle) {
                        return;
                    }
                }
                EasyCamApi.getInstance().removeLogInResultCallback(this);
                assertEquals(0, errCode);
                done.countDown();
            }
        }, 0);
        // The handle is stored under the same lock the callback takes, so a callback that runs
        // before logIn returns waits for mHandle instead of comparing against -1.
        synchronized (this) {
            mHandle = EasyCamApi.getInstance().logIn("LWYZ-000007-GGGGG", "123456", "255.255.255.255", 0, 0, 0, 0, 7, 15);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        mCenter = new LuLiteosPlaybackCenter(RuntimeEnvironment.getApplication());
        // The center gets the handle only after the login callback has reported errCode 0.
        mCenter.loginHandler = mHandle;
    }

    @After
    public void tearDown() {
        // The center is destroyed while the login is still open, then the handle is logged out.
        mCenter.destroy();
        EasyCamApi.getInstance().logOut(mHandle);
    }

    @Test
    public void monthMarksTodayAndTheDayListsItsFilesWithThumbnails() throws Exception {
        // The date is formatted in the default time zone, and the same string is used as the month
        // query, the validity check and the key into videoInfoDictM.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // Slot 0 holds the month result and slot 1 the day result; Integer.MIN_VALUE marks one not
        // yet reported.
        final int[] result = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        final CountDownLatch month = new CountDownLatch(1);
        mCenter.searchRecordInfoForMonth(today, iRet -> {
            result[0] = iRet;
            month.countDown();
        });
        assertTrue(month.await(5, TimeUnit.SECONDS));
        assertEquals(0, result[0]);
        // Once the month search has reported 0, today must be marked as valid.
        assertTrue(mCenter.isValidForDate(today));

        final long[] previewId = {-1};
        final CountDownLatch preview = new CountDownLatch(1);
        // Only the first reported record id is kept; later reports still count the latch down,
        // which one call already opens.
        mCenter.previewInterface = recordId -> {
            if (previewId[0] == -1) {
                previewId[0] = recordId;
            }
            preview.countDown();
        };
        final CountDownLatch day = new CountDownLatch(1);
        mCenter.searchRecordInfoForDay(today, 1, iRet -> {
            result[1] = iRet;
            day.countDown();
        });
        assertTrue(day.await(5, TimeUnit.SECONDS));
        assertEquals(0, result[1]);
        // The day's files are looked up by the same date string, and each must carry today as its
        // createDate.
        List<zalnelio_RemoteFileModel> files = mCenter.videoInfoDictM.get(today);
        assertFalse(files.isEmpty());
        for (zalnelio_RemoteFileModel f : files) {
            assertEquals(today, f.createDate);
        }
        // Newest first: the device lists a day oldest first and the center puts each at the top.
        assertTrue(files.get(0).timeInterval >= files.get(files.size() - 1).timeInterval);

        // The thumbnails come after the list, newest first, each saved under its record id.
        assertTrue(preview.await(10, TimeUnit.SECONDS));
        // The first reported id must be that of element 0 of the list, and the file at its
        // previewPath must hold some bytes.
        assertEquals(files.get(0).liteosRecordID, previewId[0]);
        assertTrue(new File(files.get(0).previewPath).length() > 0);
    }
}
