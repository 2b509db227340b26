/*
 * Connects the Amazon ad SDK to the agent and turns its display, click and close callbacks into
 * outgoing events. setupListeners hands the agent parameter objects naming AdActivity and AdLayout
 * plus a script from getWebViewJs, and destroy removes them using identically built objects.
 * register subscribes six handlers, each keyed by an event constant joined to a separator and a
 * suffix; an intent extra tells interstitial activities apart from browser activities.
 * mCopiedEvent carries fields from an interstitial's extra impression into its later click and
 * close events, and buildEventData stamps every sent payload with app key, ad type, connector name
 * and versions.
 */
package com.dralatec.traceback.integrations.amazonads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.amazon.device.ads.AdActivity;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.TracebackAmazonAds;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as a connector for AmazonAds.
 * It is responsible for recording and sending events that occur
 * as a result of interactions with the AmazonAds network.
 */
final class AmazonAdsListener extends ConnectorAdListener {

    /**
     * Filled lazily from TracebackAmazonAds.getAppKey on the first buildEventData call; if that
     * returns null, the lookup is retried on the next call.
     */
    private String mTracebackId;

    private final static String sWebViewPackage = WebView.class.getPackage().getName();

    /**
     * Snapshot of the last extra impression that had a destination URL, minus its timestamp;
     * interstitial click and close handlers merge it in, and a new interstitial display clears it
     * so fields from an earlier ad are not reused.
     */
    private JSONObject mCopiedEvent;

    AmazonAdsListener(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        getAgent().setupActivityListener(buildActivityParams());
        getAgent().setupViewListeners(buildViewParams());
    }

    @Override
    public final void register() {
        String separator = decode('\uadd0', 0, 1).intern();

        registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + decode('\ud946', 1, 21).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, Object... args) {
                // Display and close handlers find the Activity at argument index 1, while the
                // click handler reads index 2; an activity that is neither interstitial nor
                // browser sends nothing.
                if (isInterstitialActivity((Activity) getParam(1, args))) {
                    // A fresh interstitial starts without carried-over fields until its extra
                    // impression arrives.
                    mCopiedEvent = null;
                    sendEvent(EVENT_AD_DISPLAYED, buildEventData(eventData, Advertising.AdType.INTERSTITIAL));
                } else if (isBrowserActivity((Activity) getParam(1, args))) {
                    // The click URL is read from the activity's intent extras into a copy of the
                    // data; any failure, such as missing extras, is swallowed so the browser
                    // display is still sent without the URL.
                    JSONObject copy = getAgent().copyJSONObject(eventData);
                    try {
                        copy.put(EVENT_KEY_CLICK_URL, ((Activity) getParam(1, args)).getIntent().getExtras().
                                getString(decode('\u1aa5', 186, 9).intern()));
                    } catch (Exception e) {
                        // Ignore
                    }
                    sendEvent(EVENT_BROWSER_DISPLAYED, buildEventData(copy, null));
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + separator + decode('\ud946', 1, 21).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, Object... args) {
                // Extra data without a destination URL is dropped entirely and leaves mCopiedEvent
                // unchanged.
                if (eventData.has(EVENT_KEY_DESTINATION_URL)) {
                    mCopiedEvent = getAgent().copyJSONObject(eventData);
                    // The timestamp is removed so that the merged entries do not carry the
                    // impression's own time into later events.
                    mCopiedEvent.remove(EVENT_KEY_TIMESTAMP);
                    sendEvent(EVENT_IMP_EXTRA, buildEventData(eventData, Advertising.AdType.INTERSTITIAL));
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + separator + decode('\ud946', 1, 21).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, Object... args) {
                if (isInterstitialActivity((Activity) getParam(2, args))) {
                    if (shouldSendClick(eventData)) {
                        if (mCopiedEvent != null) {
                            // Only clicks that pass shouldSendClick get the stored impression
                            // fields merged in.
                            getAgent().copyJSONEntries(eventData, mCopiedEvent);
                        }
                        sendEvent(EVENT_AD_CLICKED, buildEventData(eventData, Advertising.AdType.INTERSTITIAL));
                    }
                } else if (isBrowserActivity((Activity) getParam(2, args))) {
                    sendEvent(EVENT_BROWSER_CLICKED, buildEventData(eventData, null));
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + separator + decode('\ud946', 1, 21).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, Object... args) {
                if (isInterstitialActivity((Activity) getParam(1, args))) {
                    if (mCopiedEvent != null) {
                        getAgent().copyJSONEntries(eventData, mCopiedEvent);
                    }
                    sendEvent(EVENT_AD_CLOSED, buildEventData(eventData, Advertising.AdType.INTERSTITIAL));
                } else if (isBrowserActivity((Activity) getParam(1, args))) {
                    sendEvent(EVENT_BROWSER_CLOSED, buildEventData(eventData, null));
                }
            }
        });

        // Banner handlers use the view-listener suffix and never touch mCopiedEvent.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + decode('\0', 22, 15).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, Object... args) {
                getParam(0, args);
                sendEvent(EVENT_AD_DISPLAYED, buildEventData(eventData, Advertising.AdType.BANNER));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + separator + decode('\0', 22, 15).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, Object... args) {
                getParam(0, args);
                // Banner clicks pass through the same URL filter as interstitial clicks.
                if (shouldSendClick(eventData)) {
                    sendEvent(EVENT_AD_CLICKED, buildEventData(eventData, Advertising.AdType.BANNER));
                }
            }
        });
    }

    @Override
    public final void destroy() {
        // Rebuilds the same parameter objects that setupListeners passed, so removal describes
        // exactly what was set up.
        getAgent().removeActivityListener(buildActivityParams());
        getAgent().removeViewListeners(buildViewParams());
    }

    /**
     * On JSONException the error is logged and the partly filled object is still returned.
     */
    private JSONObject buildActivityParams() {
        JSONObject params = new JSONObject();

        try {
            params.put(decode('\0', 37, 14).intern(), AdActivity.class.getName());
            params.put(decode('\0', 51, 16).intern(), true);
            params.put(decode('\0', 67, 9).intern(), "");
            params.put(decode('\u6f98', 76, 10).intern(), getWebViewJs());
            params.put(decode('\ue868', 86, 14).intern(), decode('\ud946', 1, 21).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u7434', 100, 26).intern(), decode('\0', 126, 29).intern() + e
                    + decode('\0', 155, 3).intern() + e.getLocalizedMessage());
        }

        return params;
    }

    /**
     * Same shape as the activity params, but names AdLayout and the WebView package instead of
     * AdActivity.
     */
    private JSONObject buildViewParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decode('\0', 158, 15).intern(), AdLayout.class.getName());
            params.put(decode('\0', 173, 13).intern(), sWebViewPackage);
            params.put(decode('\u6f98', 76, 10).intern(), getWebViewJs());
            params.put(decode('\0', 51, 16).intern(), true);
            params.put(decode('\0', 67, 9).intern(), "");
            params.put(decode('\ue868', 86, 14).intern(), decode('\0', 22, 15).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u7434', 100, 26).intern(), decode('\0', 126, 29).intern() + e
                    + decode('\0', 155, 3).intern() + e.getLocalizedMessage());
        }

        return params;
    }

    /**
     * Missing extras give false; a missing key falls back to an empty string before the
     * comparison.
     */
    private static boolean isBrowserActivity(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            if (extras.getString(decode('\ucb38', 195, 7).intern(), "")
                    .equals(decode('\u34f0', 202, 34).intern())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the same extra as isBrowserActivity but compares it with a value of different length
     * (51 versus 34 characters), so no activity can satisfy both checks.
     */
    private static boolean isInterstitialActivity(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            if (extras.getString(decode('\ucb38', 195, 7).intern(), "")
                    .equals(decode('\u96fa', 236, 51).intern())) {
                return true;
            }
        }

        return false;
    }

    // A click is reported unless its click URL matches the filter pattern.
    private boolean shouldSendClick(JSONObject eventData) {
        // optString yields an empty string for a missing key; the pattern is compiled anew on
        // every call.
        String clickUrl = eventData.optString(EVENT_KEY_CLICK_URL);
        Pattern pattern = Pattern.compile(decode('\0', 287, 45).intern());
        // matches() needs the whole URL to fit the pattern, so a URL that only contains a matching
        // part is still reported.
        if (clickUrl == null || !pattern.matcher(clickUrl).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mutates and returns the same object it was given.
     */
    private JSONObject buildEventData(JSONObject eventData, Advertising.AdType adType) {
        try {
            if (mTracebackId == null) {
                mTracebackId = TracebackAmazonAds.getAppKey();
            }
            eventData.put(decode('\0', 332, 8).intern(), mTracebackId);
            // Browser events pass a null adType, and putting null into a JSONObject removes any
            // existing ad-type mapping instead of storing a value.
            eventData.put(EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
            eventData.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            eventData.put(EVENT_KEY_IV, decode('\ub282', 340, 5).intern());
            // The ad SDK's own version is reported alongside the integration version.
            String version = AdRegistration.getVersion();
            eventData.put(EVENT_KEY_SIV, version);

        } catch (JSONException e) {
            // On failure the partly stamped data is still returned and sent.
            LogUtils.LogError(decode('\u7434', 100, 26).intern(), decode('\ua643', 345, 27).intern()
                    + e.getLocalizedMessage());
        }

        return eventData;
    }

    private static final long seed = 7795178001603307857L;
    private static char[] chars = {};

    // Decodes a string stored in the character table.
    private static String decode(final char key, final int start, final int length) {
        final char[] result = new char[length];
        int i = 0;
        while (i < length) {
            result[i] = (char)(chars[start + i] ^ i * seed ^ key);
            ++i;
        }
        return new String(result);
    }

}
