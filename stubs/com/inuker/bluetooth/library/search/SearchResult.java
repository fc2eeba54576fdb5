// Stand-in for the BLE search result type of the Bluetooth library com.inuker.bluetooth.library
// (not served by any registry). Only what the app reads: the advertised name and the device address.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String mName;
    private final String mAddress;

    public SearchResult(String name, String address) {
        mName = name;
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }
}
