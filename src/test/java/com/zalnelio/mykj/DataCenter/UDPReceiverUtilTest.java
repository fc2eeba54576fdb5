package com.zalnelio.mykj.DataCenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The QR set-up's UDP listener (D3): a stopped search frees its port for the next QR screen. */
@RunWith(RobolectricTestRunner.class)
public class UDPReceiverUtilTest {
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Sends the camera's answer until the listener has it (it binds on its own thread). */
    private boolean answer(String text, int port) throws Exception {
        byte[] data = (text + "\0").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            for (int i = 0; i < 20 && !received.contains(text); i++) {
                s.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        return received.contains(text);
    }

    @Test
    public void stoppedSearchFreesItsPortForTheNextScreen() throws Exception {
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        Handler handler = new Handler(Looper.getMainLooper(), msg -> !"".equals(msg.obj) && received.add((String) msg.obj));
        UDPReceiverUtil udp = UDPReceiverUtil.getInstance();

        try {
            udp.searching(handler, port);
            assertTrue(answer("K=AAAAA&DID=ZWYZ-000009-HHHHH", port));
            udp.stopSearching();

            udp.searching(handler, port);
            assertTrue(answer("K=BBBBB&DID=ZWYZ-000009-HHHHH", port));
        } finally {
            udp.stopSearching();
        }
    }
}
