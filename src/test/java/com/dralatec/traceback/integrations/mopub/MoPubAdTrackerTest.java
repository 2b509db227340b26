/*
 * Runs MoPubAdTracker.cacheDestinationUrls on a hand-built event and checks the tracker's
 * eventCache, which the test reads directly from the same package. The event carries an ad hash
 * and two URL fields. The expected outcome is a cache entry keyed by that hash that holds only the
 * two URLs, an event that still holds them, and ad info that keeps its own entry and gains neither
 * URL.
 */
package com.dralatec.traceback.integrations.mopub;

import static com.dralatec.traceback.ConnectorAdListener.EVENT_KEY_AD_HASH;
import static com.dralatec.traceback.ConnectorAdListener.EVENT_KEY_DESTINATION_URL;
import static com.dralatec.traceback.ConnectorAdListener.EVENT_KEY_SOURCE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralatec.traceback.PlainAgent;
import com.dralatec.traceback.integrations.inmobi.TracebackInMobi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoPubAdTrackerTest {

    // MoPub's own connector stops at its empty string table, so the tracker runs under another one.
    private final MoPubAdTracker tracker =
            new MoPubAdTracker(new TracebackInMobi(RuntimeEnvironment.getApplication(), new PlainAgent()));

    @Test
    public void cacheDestinationUrlsCachesTheUrlFieldsUnderTheAdsHashAndKeepsThemOnTheEvent() throws Exception {
        JSONObject event = new JSONObject()
                .put(EVENT_KEY_AD_HASH, "5e1f")
                .put(EVENT_KEY_DESTINATION_URL, "https://shop.example/item")
                .put(EVENT_KEY_SOURCE_URL, "https://ads.example/creative");
        JSONObject adInfo = new JSONObject().put("creative", "42");

        // The second argument is null, so this also shows that the method accepts null there.
        tracker.cacheDestinationUrls(event, null, adInfo);

        // The cache is keyed by the event's ad hash, here "5e1f".
        JSONObject cached = tracker.eventCache.get("5e1f");
        assertEquals("https://shop.example/item", cached.getString(EVENT_KEY_DESTINATION_URL));
        assertEquals("https://ads.example/creative", cached.getString(EVENT_KEY_SOURCE_URL));
        // A length of 2 shows that the ad hash and any other event keys are not copied into the
        // cached entry.
        assertEquals(2, cached.length());
        assertEquals("https://shop.example/item", event.getString(EVENT_KEY_DESTINATION_URL));
        assertEquals("https://ads.example/creative", event.getString(EVENT_KEY_SOURCE_URL));
        // the URL fields move out of the ad info
        assertFalse(adInfo.has(EVENT_KEY_DESTINATION_URL));
        // Comparing the whole string shows that "creative" is still there and that nothing was
        // added.
        assertEquals("{\"creative\":\"42\"}", adInfo.toString());
    }
}
