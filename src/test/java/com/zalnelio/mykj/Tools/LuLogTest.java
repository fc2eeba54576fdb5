package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Debug log (job C12): lines reach the export file only while the debug log is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuLogTest {

    @After
    public void tearDown() {
        LuLog.initLog(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void linesGoToTheFileOnlyWhenOn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LuLog.initLog(ctx, false);
        LuLog.d("LuLogTest", "not kept");
        assertFalse(new File(LuLog.logpath).exists());

        LuLog.initLog(ctx, true);
        LuLog.d("LuLogTest", "first line");
        LuLog.e("LuLogTest", "second line");
        String text = new String(Files.readAllBytes(new File(LuLog.logpath).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("D/LuLogTest: first line\n"));
        assertTrue(text, text.contains("E/LuLogTest: second line\n"));
        assertFalse(text.contains("not kept"));
    }
}
