package com.zalnelio.mykj.DataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** E5: download a recording from the camera's SD card; it is converted to mp4 and kept in the album. */
@RunWith(RobolectricTestRunner.class)
public class zalnelio_RemoteFileCenterTest {

    @Test
    public void downloadsARecordingAsMp4() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        DevicesOperate.getInstance().setCallBack(new IReceiveSettingListener() {
            public void onReceiveSetting(String did, int cmd, String requestPath, String text) { replies.add(text); }
            public void onDeviceEvent(String did, Intent data) { }
            public void onConnectState(String did, int state) { replies.add(state); }
        });
        DevicesManage.getInstance().initAll();
        DevicesManage.getInstance().connect("ZWYZ-000001-AAAAA", "admin", "admin");
        assertEquals(1, replies.poll(10, TimeUnit.SECONDS));

        LuCameraModel cam = new LuCameraModel();
        cam.devId = "ZWYZ-000001-AAAAA";
        cam.camAlias = "Door";
        zalnelio_RemoteFileCenter center = new zalnelio_RemoteFileCenter(ctx);
        center.initWithCamera(cam);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String ymd = String.format(Locale.ENGLISH, "%04d%02d%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        Map<String, String> range = new HashMap<>();
        range.put("begin_time", ymd + " 000000");
        range.put("end_time", ymd + " 235959");
        center.setSearchAttribute(range, "video");
        assertTrue(replies.poll(10, TimeUnit.SECONDS).toString().contains("<statusCode>0</statusCode>"));
        center.searchFirstPageWithFileType("video");
        String page = replies.poll(20, TimeUnit.SECONDS).toString();
        Matcher m = Pattern.compile("<RecordFile><FileName>(.*?)</FileName><FileSize>(\\d+)</FileSize><PathName>(.*?)</PathName>"
                + "<StartTime>(.*?)</StartTime><StopTime>(.*?)</StopTime>").matcher(page);
        assertTrue(page, m.find());
        JSONObject file = new JSONObject().put("FileName", m.group(1)).put("FileSize", m.group(2))
                .put("PathName", m.group(3)).put("StartTime", m.group(4)).put("StopTime", m.group(5));
        center.handleRemoteFileArr(new JSONArray().put(file), "video");
        zalnelio_RemoteFileModel rfm = center.videoArrM.get(0);

        assertEquals(0, center.downloadFile(rfm));
        for (int i = 0; i < 400 && rfm.downloadState != zalnelio_RemoteFileCenter.LuDownloadState_succeed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(zalnelio_RemoteFileCenter.LuDownloadState_succeed, rfm.downloadState);
        assertEquals(100, rfm.downloadProgress);
        File mp4 = new File(rfm.localPath.substring(0, rfm.localPath.lastIndexOf('.')) + ".mp4");
        byte[] head = Files.readAllBytes(mp4.toPath());
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        assertNotNull(LuLocalFileSQLiteOpenHelper.getInstance(ctx).queryFileByFileID(rfm.fileID));
        center.deInit();
    }
}
