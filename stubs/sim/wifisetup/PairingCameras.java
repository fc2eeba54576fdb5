// Stand-in for the air between the phone and the P2P cameras in pairing mode (Bluetooth LE adverts,
// the QR code on the phone screen, the hotspot "ZWAP_<DID>" each opens, and the Wi-Fi the phone
// is on, as told by whoever switches the phone's Wi-Fi: the start command, tests). The simulated
// P2P cameras register here while they wait for
// Wi-Fi settings; the Wi-Fi set-up stand-ins com.velleno.blelibrary.BLEManager and
// sim.wifisetup.QRConfigCamera find them here and hand them what they were told. A camera that has
// been handed a Wi-Fi leaves pairing mode (it is removed); registering it again puts it back.
// (The LiteOS cameras hear the sound set-up through com.linkwil.sim.LiteosSim.)
//
// Hook for the P2P camera simulation (device core), at its start and after a reset:
//   PairingCameras.registerP2P(did, (ssid, pwd, tz) -> ...the camera joins ssid and comes online...)
package sim.wifisetup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PairingCameras {

    /** A P2P camera in pairing mode (BLE and QR set-up). */
    public interface P2PCamera {
        /** Wi-Fi name and password in plain text, time zone as minutes east of UTC. */
        void joinWifi(String ssid, String pwd, int timeZoneMinutes);
    }

    private static final Map<String, P2PCamera> sP2P = new LinkedHashMap<>();
    private static String sPhoneWifi = null;

    private PairingCameras() {
    }

    public static synchronized void registerP2P(String did, P2PCamera camera) {
        sP2P.put(did, camera);
    }

    public static synchronized void unregister(String did) {
        sP2P.remove(did);
    }

    /** DIDs of the P2P cameras now in pairing mode, in the order they were registered. */
    public static synchronized List<String> p2pDids() {
        return new ArrayList<>(sP2P.keySet());
    }

    /** Hotspot names of the P2P cameras now in pairing mode. */
    public static synchronized List<String> hotspots() {
        List<String> names = new ArrayList<>();
        for (String did : sP2P.keySet()) {
            names.add("ZWAP_" + did);
        }
        return names;
    }

    /**
     * The phone is now on this Wi-Fi (null: on none). False, and nothing changes, for a camera
     * hotspot that no camera in pairing mode opens.
     */
    public static synchronized boolean phoneJoinsWifi(String ssid) {
        if (ssid != null && ssid.startsWith("ZWAP_") && !hotspots().contains(ssid)) {
            return false;
        }
        sPhoneWifi = ssid;
        return true;
    }

    public static synchronized String phoneWifi() {
        return sPhoneWifi;
    }

    /**
     * Hands the Wi-Fi settings to the P2P camera did. False when no such camera is in pairing
     * mode. The camera leaves pairing mode before it is told to join.
     */
    public static boolean joinWifiP2P(String did, String ssid, String pwd, int timeZoneMinutes) {
        P2PCamera camera;
        synchronized (PairingCameras.class) {
            camera = sP2P.remove(did);
        }
        if (camera == null) {
            return false;
        }
        camera.joinWifi(ssid, pwd, timeZoneMinutes);
        return true;
    }
}
