// Stand-in for the camera side of the QR-code Wi-Fi set-up: a simulated P2P camera in pairing mode
// (sim.wifisetup.PairingCameras) that is shown the QR code the phone displays
// (LuQRCodeConfigWiFiActivity). It reads "S=<b64 ssid>&P=<b64 pwd>&T=<utc offset min>&K=<key>
// &A=<ip hex>+<port hex, low byte first>", joins that Wi-Fi and answers the phone with one UDP
// datagram "K=<key>&DID=<did>\0". The datagram always goes to 127.0.0.1 (this machine) at the
// port written in the code; the address in the code is only logged.
// The start command and tests call showQRText(text) or showQRCode(bitmap of the screen's QR view).
package sim.wifisetup;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QRConfigCamera {
    private static final String TAG = "QRConfigCamera";

    private QRConfigCamera() {
    }

    /**
     * Decodes the QR code in the picture and goes on as showQRText. Returns the DID of the camera
     * that answered, or null when the picture holds no QR code or no camera is in pairing mode.
     */
    public static String showQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return showQRText(decode(width, height, pixels));
    }

    /**
     * The text of the QR code in the pixels, or null. A picture of the code alone (the screen's
     * QR view) is read as such first, then searched for a code as a whole.
     */
    public static String decode(int width, int height, int[] pixels) {
        Map<DecodeHintType, Object> pure = new EnumMap<>(DecodeHintType.class);
        pure.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        for (Map<DecodeHintType, Object> hints : Arrays.asList(pure, null)) {
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels))), hints).getText();
            } catch (NotFoundException e) {
                // next way of reading it
            }
        }
        Log.d(TAG, "no QR code in the picture");
        return null;
    }

    /**
     * The first camera in pairing mode reads the text, joins the Wi-Fi and answers over UDP.
     * Returns its DID, or null when no camera is in pairing mode or the text is not a Wi-Fi code.
     */
    public static String showQRText(String text) {
        if (text == null) {
            return null;
        }
        List<String> dids = PairingCameras.p2pDids();
        if (dids.isEmpty()) {
            Log.d(TAG, "no camera in pairing mode");
            return null;
        }
        Map<String, String> fields = parse(text);
        String ssidB64 = fields.get("S");
        String pwdB64 = fields.get("P");
        String key = fields.get("K");
        String address = fields.get("A");
        if (ssidB64 == null || pwdB64 == null || key == null || address == null || address.indexOf('+') < 0) {
            Log.d(TAG, "not a Wi-Fi code: " + text);
            return null;
        }
        String did = dids.get(0);
        String ssid = new String(Base64.decode(ssidB64, Base64.DEFAULT), StandardCharsets.UTF_8);
        String pwd = new String(Base64.decode(pwdB64, Base64.DEFAULT), StandardCharsets.UTF_8);
        int tz = fields.get("T") != null ? Integer.parseInt(fields.get("T")) : 0;
        String portHex = address.substring(address.indexOf('+') + 1);
        // Low byte first: "401F" is 0x1F40 = 8000.
        int port = Integer.parseInt(portHex.substring(0, 2), 16) | (Integer.parseInt(portHex.substring(2, 4), 16) << 8);
        Log.d(TAG, did + " joins Wi-Fi " + ssid + ", answers " + address + " (sent to 127.0.0.1:" + port + ")");

        PairingCameras.joinWifiP2P(did, ssid, pwd, tz);
        send("K=" + key + "&DID=" + did + "\0", port);
        return did;
    }

    /** "S=..&P=..": each field split at its first '=' (Base64 values may end in '='). */
    private static Map<String, String> parse(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return fields;
    }

    /** Sends on a thread of its own (no network on the UI thread) and waits for it. */
    private static void send(final String message, final int port) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = message.getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e);
                }
            }
        });
        sender.start();
        try {
            sender.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
