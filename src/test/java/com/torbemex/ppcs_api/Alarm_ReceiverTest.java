/*
 * Checks that Alarm_Receiver, given an intent whose msg extra is "timer", asks for ZWDPSService to
 * be started.
 */
package com.torbemex.ppcs_api;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive alarm brings the DPS service back when it is not running. */
@RunWith(RobolectricTestRunner.class)
public class Alarm_ReceiverTest {

    @Test
    public void keepAliveAlarmRestartsPushService() {
        Application app = RuntimeEnvironment.getApplication();
        // Empties Robolectric's queue of started services first, so the next started service read
        // afterwards can only come from onReceive.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the start-up requests
        }
        new Alarm_Receiver().onReceive(app, new Intent(app, Alarm_Receiver.class).putExtra("msg", "timer"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZWDPSService.class.getName(), started.getComponent().getClassName());
    }
}
