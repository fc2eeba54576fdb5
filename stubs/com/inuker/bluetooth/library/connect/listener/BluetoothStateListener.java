// Stand-in for the Bluetooth on/off callback of the Bluetooth library com.inuker.bluetooth.library
// (not served by any registry). Implemented by the app; called by com.velleno.blelibrary.BLEManager.
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
