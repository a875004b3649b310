/*
 * Checks that the base server address held by the manifest's application instance feeds the API
 * and web URL constants, and how WebUrls.resolveJumpUrl maps jump targets.
 */
package com.quaberio.yujian.reader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaberio.yujian.reader.app.QReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    @Test
    public void addressesComeFromTheServerSetting() {
        // The application from the manifest is what sets instance; both URL holders read it.
        assertEquals("http://127.0.0.1:18080", QReaderApplication.instance.getBaseUrl());
        // Both constant holders are built on the same base, so they share its prefix, while webUrl
        // keeps only the host.
        assertEquals("http://127.0.0.1:18080/v1/book/search", ApiUrls.searchBookUrl);
        assertEquals("http://127.0.0.1:18080/account/vip/order", WebUrls.vipOrderUrl);
        assertEquals("127.0.0.1", WebUrls.webUrl);
    }

    @Test
    public void jumpUrlsResolveAgainstTheServer() {
        // A bare key resolves to its welfare URL. A full URL, an empty string and null pass
        // through unchanged.
        assertEquals(WebUrls.welfareUrl, WebUrls.resolveJumpUrl("welfare"));
        assertEquals("https://other.example/a", WebUrls.resolveJumpUrl("https://other.example/a"));
        assertEquals("", WebUrls.resolveJumpUrl(""));
        assertNull(WebUrls.resolveJumpUrl(null));
    }
}
