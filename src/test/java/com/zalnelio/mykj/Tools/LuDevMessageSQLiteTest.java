/*
 * Builds one alarm message from a push payload, stores it in LuDevMessageSQLite and reads it back,
 * checking each decoded field, the image file name and path, and the unread and total counts
 * before and after it is marked read. The store's static g_localFileDB instance is closed and
 * cleared by reflection before and after every test, so getInstance opens a new database for the
 * current application.
 */
package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** The alarm-message store: a push payload is stored and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuDevMessageSQLiteTest {
    private static final String DEVID = "ZWYZ-000001-AAAAA";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        tearDown();     // a store left open by an earlier test class points at that test's files
        ctx = RuntimeEnvironment.getApplication();
        // Runs before the store is opened; the expected file path below is built from
        // LuFileManager.ALARM_FILE_PATH.
        LuFileManager.initFilePath(ctx);
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers the first setUp, when no store has been opened yet.
        Field f = LuDevMessageSQLite.class.getDeclaredField("g_localFileDB");
        f.setAccessible(true);
        LuDevMessageSQLite db = (LuDevMessageSQLite) f.get(null);
        if (db != null) {
            db.close();
        }
        f.set(null, null);
    }

    @Test
    public void pushMessageIsStoredAndReadBack() {
        zalnelio_DevMessageModel msg = new zalnelio_DevMessageModel(ctx);
        // The expected values below come from this payload: TM 20240509094518+0000 becomes
        // "2024-05-09 09:45:18", MT 102 the main event type, ET 100 the event type, CH 1 the
        // channel, RN 65873 the resource id, and the JSON FileName alarm01 becomes alarm01.jpg.
        msg.initWithPayload("DID=" + DEVID + ",MT=102#CH=1#TM=20240509094518+0000#RN=65873#RT=0#ET=100",
                null, "{\"FileName\":\"alarm01\"}", "msg-1");
        LuDevMessageSQLite.getInstance(ctx).insertModel(msg);

        List<zalnelio_DevMessageModel> list = LuDevMessageSQLite.getInstance(ctx).queryMessageForDevid(DEVID, 0);
        assertEquals(1, list.size());
        zalnelio_DevMessageModel read = list.get(0);
        assertEquals("msg-1", read.identify);
        assertEquals("2024-05-09 09:45:18", read.datetimeStr);
        assertEquals(100, read.eventtype);
        assertEquals(102, read.mainEventtype);
        assertEquals(1, read.channel);
        assertEquals(65873, read.resourceid);
        assertEquals("alarm01.jpg", read.spsFilename);
        assertEquals(LuFileManager.ALARM_FILE_PATH + "alarm01.jpg", read.spsFilePath());
        assertFalse(read.readed);
        assertEquals(1, LuDevMessageSQLite.getInstance(ctx).newMsgCountForDevid(DEVID));

        // After the listed message is marked read, the unread count drops to 0 while the stored
        // count stays at 1.
        LuDevMessageSQLite.getInstance(ctx).readMessages(list);
        assertEquals(0, LuDevMessageSQLite.getInstance(ctx).newMsgCountForDevid(DEVID));
        assertEquals(1, LuDevMessageSQLite.getInstance(ctx).msgCountForDevid(DEVID));
    }
}
