/*
 * When a banner is displayed and its ad data has loaded, this merges impression data built from
 * the ad response into the ad info. It then sets the ad's click state back to false, refreshes the
 * cached destination URLs through the tracker, and sends the displayed event with enriched
 * metadata.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class BannerImpressionListener implements JsonResultListener {
    private MoPubAdTracker owner;
    private AdResponse response;
    private JSONObject event;
    private WebView view;

    BannerImpressionListener(MoPubAdTracker tracker, AdResponse adResponse, JSONObject event, WebView view) {
        this.owner = tracker;
        this.response = adResponse;
        this.event = event;
        this.view = view;
    }

    @Override
    public final void onResult(JSONObject adInfo) {
        this.owner.getAgent().copyJSONEntries(adInfo, MoPubAdTracker.buildImpressionJson(this.response));
        // The same fallback hash is used as in the click listener, so both listeners address the
        // same clickStates entry.
        String hash = this.event.optString(this.owner.EVENT_KEY_AD_HASH, Integer.toHexString(this.view.hashCode()));
        // Setting false here means the next click on this ad is sent as a primary click, not an
        // extra one.
        this.owner.clickStates.put(hash, false);
        this.owner.cacheDestinationUrls(this.event, this.response, adInfo);

        // cacheDestinationUrls has just refreshed this entry, so the event picks up the newly
        // resolved URLs before it is enriched.
        if (this.owner.eventCache.get(this.event.optString(this.owner.EVENT_KEY_AD_HASH)) != null) {
            this.owner.getAgent().copyJSONEntries(this.event, this.owner.eventCache.get(this.event.optString(this.owner.EVENT_KEY_AD_HASH)));
        }

        this.owner.sendEvent(this.owner.EVENT_AD_DISPLAYED,
                this.owner.enrichEvent(this.event, Advertising.AdType.BANNER, this.response.getAdUnitId(), adInfo));
    }
}
