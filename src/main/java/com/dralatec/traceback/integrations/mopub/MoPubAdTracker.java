/*
 * Hooks MoPub banner WebViews through the agent's view listeners and reacts to their display and
 * click events. For each event it reaches the AdResponse through reflection, going from the
 * WebView to the MRAID bridge or gesture listener, then to the AdReport, then to the AdResponse.
 * It loads ad data and passes the result to BannerImpressionListener or BannerClickListener. Those
 * listeners call back into enrichEvent, cacheDestinationUrls and sendEvent, and share clickStates
 * and the inherited eventCache, both keyed by ad hash. setupListeners installs, and destroy
 * removes, the parameters built by buildViewListenerParams.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.AdAlertGestureListener;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.ViewGestureDetector;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks display and click events of MoPub banner ads.
 */
final class MoPubAdTracker extends MoPubAdEventBuilder {
    /** keeps track of clicks for each ad displayed */
    Map<String, Boolean> clickStates = new HashMap<String, Boolean>();

    MoPubAdTracker(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // The parameters are rebuilt on each call, and destroy builds identical ones, so removal
        // matches exactly what was installed.
        getAgent().setupViewListeners(buildViewListenerParams());
    }

    @Override
    public final void register() {
        // The tracker is captured here because inside the anonymous LocalEvent classes, this
        // refers to the event handler, and the listeners need the tracker.
        final MoPubAdTracker tracker = this;
        // when the ad is displayed
        registerForEvent(
                EVENT_INTG_AD_DISPLAYED + decryptString(1, 0, '\uda66').intern() + decryptString(11, 1, '\0').intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject object, Object... args) {
                // The first argument is the ad's WebView. If no response can be found, the event
                // is dropped, since findAdResponse has already reported the error.
                final WebView view = (WebView) getParam(0, args);
                final AdResponse response = findAdResponse(view);

                if (response != null) {
                    loadAdResponseData(response, new BannerImpressionListener(tracker, response, object, view));
                }
            }
        });

        // when the ad is clicked
        registerForEvent(
                EVENT_INTG_AD_CLICKED + decryptString(1, 0, '\uda66').intern() + decryptString(11, 1, '\0').intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject object, Object... args) {
                final WebView view = (WebView) getParam(0, args);

                // For view types that are neither MRAID nor HTML banners, an error is reported and
                // wasClicked stays false, so no click event is sent.
                boolean wasClicked = false;
                if (view instanceof MraidBridge.MraidWebView) {
                    final MraidBridge bridge = findMraidBridge(view);
                    wasClicked = TBMraidBridge.isClicked(bridge);
                } else if (view instanceof HtmlBannerWebView) {
                    wasClicked = ((HtmlBannerWebView) view).wasClicked();
                } else {
                    getAgent().sendErrorForIntegration(decryptString(26, 98, '\0').intern(),
                            decryptString(56, 164, '\u61f0').intern() + view.getClass(),
                            decryptString(5, 220, '\0').intern(), null);
                }


                // The response is looked up only after MoPub's own view confirms the click, so
                // reflection is skipped for events that are not real clicks.
                if (wasClicked) {
                    final AdResponse response = findAdResponse(view);
                    if (response != null) {
                        loadAdResponseData(response, new BannerClickListener(tracker, object, response, view));
                    }
                }
            }
        });
    }

    @Override
    public final void destroy() {
        getAgent().removeViewListeners(buildViewListenerParams());
    }

    /**
     * If any put fails, the error is logged and the partly filled object is still returned, so
     * setup and removal go ahead with whatever keys were set.
     */
    private JSONObject buildViewListenerParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decryptString(15, 12, '\u7b1a').intern(), MoPubView.class.getName());
            params.put(decryptString(13, 27, '\ub57c').intern(), decryptString(9, 40, '\uaefa').intern());
            params.put(decryptString(14, 49, '\0').intern(), decryptString(11, 1, '\0').intern());
            params.put(decryptString(16, 63, '\0').intern(), true);
            params.put(decryptString(9, 79, '\u53b8').intern(), "");
            params.put(decryptString(10, 88, '\u8030').intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decryptString(26, 98, '\0').intern(), decryptString(29, 124, '\0').intern() + e + decryptString(3, 153, '\0').intern() + e.getLocalizedMessage());
        }

        return params;
    }

    /**
     * Copies the event's URL and advertiser fields into the ad info and caches
     * the resolved destination urls under the ad's hash.
     */
    void cacheDestinationUrls(JSONObject object, AdResponse response, JSONObject adInfo) {
        // The stale entry is removed first, so if resolution fails, no URLs from an earlier ad
        // stay cached under the same hash.
        eventCache.remove(object.optString(EVENT_KEY_AD_HASH));

        // Each put has its own try so one failure does not skip the rest. With a null value,
        // org.json's put removes the key, so fields missing from the event are cleared from the ad
        // info.
        try {
            // copy the event's URL fields into the ad info
            adInfo.put(EVENT_KEY_DESTINATION_URL, object.optString(EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
        }
        try {
            adInfo.put(EVENT_KEY_FINAL_URL, object.optString(EVENT_KEY_FINAL_URL, null));
        } catch (JSONException e) {
        }
        try {
            adInfo.put(EVENT_KEY_SOURCE_URL, object.optString(EVENT_KEY_SOURCE_URL, null));
        } catch (JSONException e) {
        }
        try {
            adInfo.put(EVENT_KEY_ADVERTISER_ID, object.optString(EVENT_KEY_ADVERTISER_ID, null));
        } catch (JSONException e) {
        }
        try {
            adInfo.put(EVENT_KEY_ADVERTISER_ID_TYPE, object.optString(EVENT_KEY_ADVERTISER_ID_TYPE, null));
        } catch (JSONException e) {
        }
        try {
            adInfo.put(EVENT_KEY_ADVERTISER_ID_SOURCE, object.optString(EVENT_KEY_ADVERTISER_ID_SOURCE, null));
        } catch (JSONException e) {
        }

        // The resolved URLs are cached and copied into the event only if at least one of the four
        // URL or advertiser keys is present.
        JSONObject destinationUrls = resolveDestinationUrl(
                response,
                adInfo);
        if (destinationUrls != null) {
            boolean allowed = destinationUrls.has(EVENT_KEY_SOURCE_URL)
                    || destinationUrls.has(EVENT_KEY_FINAL_URL)
                    || destinationUrls.has(EVENT_KEY_DESTINATION_URL)
                    || destinationUrls.has(EVENT_KEY_ADVERTISER_ID);
            if (allowed) {
                eventCache.put(object.optString(EVENT_KEY_AD_HASH), destinationUrls);
                getAgent().copyJSONEntries(object, destinationUrls);
            }
        }
    }

    /**
     * This method tries to obtain destination urls from information
     * that's built from 2 sources:
     * 1. Given ad impression information (clickTrackingUrl)
     * 2. Given event's information (clickUrl, destinationUrl...)
     *
     * @param adResponse     is the ad impression information, used to extract mopub's clickTrackingUrl
     * @param adJson       is the event's result, holding the URL fields of the event
     * @return a json object with URL fields, or null if none could be resolved
     */
    private JSONObject resolveDestinationUrl(AdResponse adResponse, JSONObject adJson) {
        // Explicit URL fields take precedence and are extracted directly. A lone advertiser id
        // also goes to extractUrlFields at the end. Only when both are absent is a URL derived
        // from encoded data.
        if (adJson.has(EVENT_KEY_DESTINATION_URL)
                || adJson.has(EVENT_KEY_FINAL_URL)
                || adJson.has(EVENT_KEY_SOURCE_URL)) {
            return extractUrlFields(adJson);
        }

        if (!adJson.has(EVENT_KEY_ADVERTISER_ID)) {
            // The ad data field is tried first. The click-tracking URL from the response is the
            // fallback, and the same URL is also passed when building the domain advertiser.
            String adData = adJson.optString(decryptString(8, 156, '\u66da').intern());
            String destUrl = extractEncodedUrl(adData);

            if (destUrl == null) {
                destUrl = extractEncodedUrl(adResponse.getClickTrackingUrl());
            }

            if (destUrl != null) {
                return buildDomainAdvertiser(destUrl, adResponse.getClickTrackingUrl());
            } else if (adJson.has(EVENT_KEY_SOURCE_URL)) {
                try {
                    JSONObject destinationUrls = new JSONObject();
                    destinationUrls.put(EVENT_KEY_SOURCE_URL, adJson.optString(EVENT_KEY_SOURCE_URL));
                    return destinationUrls;
                } catch (Exception e) {
                }
            }

            return null;
        }

        return extractUrlFields(adJson);
    }


    /**
     * Any reflection failure, such as a field not found, a null hop or a bad cast, is caught and
     * reported, and null is returned. Callers treat null as a reason to skip the event.
     */
    private AdResponse findAdResponse(WebView view) {
        AdResponse adResp = null;
        try {
            Object responseContainer = null;

            if (view instanceof MraidBridge.MraidWebView) {
                responseContainer = findMraidBridge(view);
            } else if (view instanceof HtmlBannerWebView) {
                // HTML banners keep their AdReport holder behind the gesture detector, so it takes
                // two hops: the WebView's detector field, then the detector's
                // AdAlertGestureListener.
                Field field = getAgent().getFirstFieldWithPrefix(BaseHtmlWebView.class, ViewGestureDetector.class.getName());
                field.setAccessible(true);
                ViewGestureDetector viewGestureDetector = (ViewGestureDetector) field.get(view);
                field = getAgent().getFirstFieldOfType(viewGestureDetector, AdAlertGestureListener.class);
                field.setAccessible(true);
                responseContainer = field.get(viewGestureDetector);
            } else {
                getAgent().sendErrorForIntegration(decryptString(26, 98, '\0').intern(),
                        decryptString(37, 225, '\u704f').intern() + view.getClass(),
                        decryptString(5, 220, '\0').intern(), null);
            }

            // Both paths end on an object that holds an AdReport, and the AdResponse is read from
            // that report by type.
            if (responseContainer != null) {
                Field field = getAgent().getFirstFieldOfType(responseContainer, AdReport.class);
                field.setAccessible(true);
                AdReport adReport = (AdReport) field.get(responseContainer);
                field = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
                field.setAccessible(true);
                adResp = (AdResponse) field.get(adReport);
            }

        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString(26, 98, '\0').intern(),
                    decryptString(37, 262, '\u2201').intern() + e.getLocalizedMessage(),
                    decryptString(5, 220, '\0').intern(), e);
        }

        return adResp;
    }

    /**
     * Two hops are needed: a field on the MRAID WebView found by name prefix, then the MraidBridge
     * held inside it. The method returns null on any failure after reporting the error.
     */
    private MraidBridge findMraidBridge(WebView view) {
        MraidBridge bridge = null;
        try {
            Field field = getAgent().getFirstFieldWithPrefix(MraidBridge.MraidWebView.class, MraidBridge.class.getName());
            field.setAccessible(true);
            Object bridgeHolder = field.get(view);
            field = getAgent().getFirstFieldOfType(bridgeHolder, MraidBridge.class);
            field.setAccessible(true);
            bridge = (MraidBridge) field.get(bridgeHolder);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString(26, 98, '\0').intern(),
                    decryptString(40, 299, '\0').intern() + e.getLocalizedMessage(),
                    decryptString(5, 220, '\0').intern(), e);
        }
        return bridge;
    }


    /**
     * Each char is encodedChars[offset+i] XOR (i*xorKey) XOR mask, cast to char so only the low 16
     * bits remain. At i=0 the product is zero, so the first char is just
     * encodedChars[offset]^mask. The call (26, 98, ...) reads indexes 98 through 123.
     */
    private static String decryptString(int length, int offset, char mask) {
        char [] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ mask);
        }
        return new String(chars);
    } 

    /**
     * Because of the char cast, only the low 16 bits of each product i*xorKey affect the result.
     */
    private static long xorKey = -1897295161552225431L;

    private static char encodedChars[] = new char[] {};
}
