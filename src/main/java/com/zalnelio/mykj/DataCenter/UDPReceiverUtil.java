/*
 * Listens for UDP datagrams on one port in a background thread, turns each datagram's text up to
 * its first NUL into a string, and posts it to the caller's Handler as a UDP_SEARCH_END message. A
 * single shared instance holds at most one listening thread at a time. stopSearching closes the
 * socket to unblock the thread and frees the slot for the next searching call.
 */
package com.zalnelio.mykj.DataCenter;

import android.os.Handler;
import android.os.Message;

import com.zalnelio.mykj.Tools.LuLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class UDPReceiverUtil {
    /**
     * Value of Message.what for each received datagram, 0x14 or 20.
     */
    public static final int UDP_SEARCH_END = 0x14;
    public Handler handler;
    private static UDPReceiverUtil manager;
    private UDPThread udpThread;

    private UDPReceiverUtil() {
    }

    /**
     * The lock on the method makes the lazy creation happen only once across threads.
     */
    public static synchronized UDPReceiverUtil getInstance() {
        if (manager == null) {
            synchronized (UDPThread.class) {
                manager = new UDPReceiverUtil();
            }
        }
        return manager;
    }

    /**
     * The handler is replaced even when a thread is already running, so later datagrams go to the
     * new handler; the port is then ignored and false is returned.
     */
    public boolean searching(Handler handler, int port) {
        this.handler = handler;
        if(this.udpThread == null) {
            this.udpThread = new UDPThread(port);
            this.udpThread.start();
            return true;
        } else {
            return false;
        }
    }

    public void stopSearching() {
        if(this.udpThread != null) {
            this.udpThread.stopRun();
            this.udpThread = null;
        }
    }

    /**
     * The buffer is zeroed before each receive, so the text ends at the first NUL; with no NUL (a
     * full 2048-byte datagram) or a NUL at index 0, an empty string is posted.
     */
    private void handerMsg(byte[] dataBuffer) {
        String receiver = new String(dataBuffer);
        int position = receiver.contains("\0")?receiver.indexOf(0):-1;
        String result = "";
        if(position > 0) {
            result = receiver.substring(0, position);
        }

        if(this.handler != null) {
            // Posted even when the text is empty; the caller tells messages apart only by what.
            Message message = new Message();
            message.what = UDP_SEARCH_END;
            message.obj = result;
            this.handler.sendMessage(message);
        }

    }

    class UDPThread extends Thread {
        private int port;
        /**
         * volatile so that stopRun, called from another thread, is seen by the receive loop.
         */
        private volatile boolean canRun = true;
        private volatile DatagramSocket socket;

        public UDPThread(int port) {
            this.port = port;
        }

        public void run() {
            // Datagrams longer than 2048 bytes are cut to the buffer size by DatagramSocket.
            byte[] buf = new byte[2048];
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);

            try {
                // If binding fails, for example because the port is in use, the thread ends, but
                // udpThread stays set, so searching returns false until stopSearching is called.
                socket = new DatagramSocket(this.port);
                LuLog.e("udp_", "udp start:" + this.port);
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }

            while(canRun) {
                try {
                    if(socket != null) {
                        LuLog.e("udp_", "udp receive");
                        // Zeroing ensures that bytes from a longer earlier datagram never trail a
                        // shorter one.
                        Arrays.fill(buf, (byte) 0);
                        // Blocks until a datagram arrives or stopRun closes the socket, which
                        // throws a SocketException that is caught below.
                        socket.receive(datagramPacket);
                    }

                    // After stopRun the loop neither handles stale buffer data nor runs again.
                    if(canRun) {
                        UDPReceiverUtil.this.handerMsg(datagramPacket.getData());
                        LuLog.e("udp_", "udp handerMsg");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket.close();

        }

        public void stopRun() {
            this.canRun = false;
            DatagramSocket s = this.socket;
            if (s != null) {
                // Closing the socket wakes the blocked receive so that the thread can end.
                s.close();
            }
        }
    }
}
