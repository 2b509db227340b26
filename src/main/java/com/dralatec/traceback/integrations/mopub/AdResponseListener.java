/*
 * Runs when tracking data for a MoPub AdResponse arrives and copies the ad unit id, the tracking
 * data and an impression JSON built from the response into fields of the owning MopubAdAdapter. If
 * the tracking data has the destination-url key, the adapter's click fields are read from it.
 * Otherwise a URL is taken from the response body, or else from the impression tracking URL, and
 * is paired with the click tracking URL, but only when no click data exists yet. The done callback
 * runs last, so code waiting on it sees every field already set.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class AdResponseListener implements JsonResultListener {
    private AdResponse adResponse;
    private MopubAdAdapter adapter;
    private Runnable doneCallback;

    AdResponseListener(MopubAdAdapter adapter, AdResponse adResponse, Runnable doneCallback) {
        this.adapter = adapter;
        this.adResponse = adResponse;
        this.doneCallback = doneCallback;
    }

    @Override
    public final void onResult(JSONObject trackingData) {
        adapter.adUnitId = adResponse.getAdUnitId();
        adapter.adData = trackingData;

        adapter.responseExtras = MopubAdAdapter.buildImpressionJson(adResponse);
        adapter.trackingData = trackingData;

        String clickUrl = MopubAdAdapter.extractUrlFromBody(adResponse.getStringBody());
        // A URL found in the ad body takes precedence; the impression tracking URL is only a
        // fallback.
        if (clickUrl == null) {
            clickUrl = MopubAdAdapter.extractEncodedUrl(adResponse.getImpressionTrackingUrl());
        }

        if (trackingData.has(adapter.EVENT_KEY_DESTINATION_URL)) {
            adapter.clickData = adapter.extractUrlFields(trackingData);
        } else {
            adapter.setClickDataIfAbsent(clickUrl, adResponse.getClickTrackingUrl());
        }
        doneCallback.run();
    }
}
