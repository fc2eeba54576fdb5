/*
 * Checks that PrivacyActivity loads a page chosen by its intent type and the default Locale.
 * pageFor builds the screen, reads the last URL its WebView was asked to load through the
 * Robolectric shadow, and destroys the screen. The test checks the service, delete and no-type
 * pages in English, then the privacy page in the Taiwan locale.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The agreement, privacy and deletion pages open in the language of the phone. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * The default Locale is captured when the test object is created and restored afterwards,
     * because Locale.setDefault changes it for the whole JVM and later tests would inherit it.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    private static String pageFor(Integer type) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class);
        // With a null type no extra is put at all, so the activity's own fallback decides the
        // page.
        if (type != null) {
            start.putExtra("type", type);
        }
        org.robolectric.android.controller.ActivityController<PrivacyActivity> c = Robolectric.buildActivity(PrivacyActivity.class, start).setup();
        String url = shadowOf((WebView) c.get().findViewById(R.id.privacy_webview)).getLastLoadedUrl();
        // Each screen is destroyed before the next is built so their WebViews do not pile up.
        c.pause().stop().destroy();
        return url;
    }

    @Test
    public void opensThePageForItsTypeAndLanguage() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("http://docs.example/privacy/zalnelio_userAgreement_en.html", pageFor(PrivacyActivity.LuPrivacyActivityType_service));
        assertEquals("http://docs.example/privacy/zalnelio_delete_en.html", pageFor(PrivacyActivity.LuPrivacyActivityType_delete_service));
        // no type: the privacy page
        assertEquals("http://docs.example/privacy/zalnelio_privacy_en.html", pageFor(null));
        // Locale.TAIWAN is Chinese as used in Taiwan; the expected URL for it ends in "_cn".
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("http://docs.example/privacy/zalnelio_privacy_cn.html", pageFor(PrivacyActivity.LuPrivacyActivityType_privacy));
    }
}
