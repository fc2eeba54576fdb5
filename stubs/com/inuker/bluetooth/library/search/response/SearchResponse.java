// Stand-in for the BLE search callback of the Bluetooth library com.inuker.bluetooth.library
// (not served by any registry). Implemented by the app; called by com.velleno.blelibrary.BLEManager.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
