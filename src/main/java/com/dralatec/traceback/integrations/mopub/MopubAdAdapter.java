/*
 * Base class for MoPub ad-type adapters. It gathers per-ad data from MoPub objects, either an
 * AdResponse reached by reflection through an MraidActivity or a VastVideoConfig taken from an
 * activity's intent. It then sends displayed, extra-impression, clicked, video-completed and
 * closed events, each enriched with the ad type, adUnitId and adData. The shared fields carry one
 * ad's state: onAdShown resets them, the loaders and callbacks fill adData, responseExtras,
 * trackingData and clickData, and onAdClosed clears the id, URL and event data and unregisters the
 * click receiver. Constant strings are rebuilt at run time from decode tables.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.common.AdReport;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.MraidController;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MopubAdAdapter extends MoPubAdEventBuilder {

    private BroadcastReceiver receiver;
    private Context context;
    /**
     * Ad details passed to every enrichEvent call. They are filled by AdResponseListener,
     * handleVastVideo and JsCallbackHandler.
     */
    JSONObject adData;
    /**
     * Display extras saved by onAdShown and used as the base for callback clicks and video
     * completion.
     */
    JSONObject eventData;
    JSONObject trackingData;
    JSONObject responseExtras;
    /**
     * Set from VastVideoConfig; CallbackRunnable adds it to click events.
     */
    String clickThroughUrl;
    String adUnitId;
    /**
     * Becomes true once the displayed event has been sent, which lets tryRecordImpression send the
     * extra impression right away.
     */
    private boolean displayed;
    /**
     * Limits EVENT_IMP_EXTRA to one send per display; onAdShown resets it.
     */
    private boolean extraImpressionSent;
    /**
     * Advertiser and URL fields that are merged into clicked, closed and video-completed events.
     */
    JSONObject clickData;

    // State and table of the decoder used for the script URL parts
    private static int scriptCounterA = 0;

    private static int scriptCounterB = 1;

    private static char[] scriptDecodeTable = {};

    MopubAdAdapter(DralatecConnector connector) {
        super(connector);
    }

    abstract Advertising.AdType getAdType();

    abstract boolean canShowAd(Activity activity);

    abstract void startAd(final Activity activity, final Runnable runnable);

    /**
     * Clears per-display state before calling startAd, so data from an earlier ad cannot reach
     * this one. The displayed event goes out only when the subclass runs the runnable it is given.
     */
    final void onAdShown(final JSONObject extras, final Activity activity) {
        clickData = null;
        extraImpressionSent = false;
        displayed = false;

        trackingData = null;
        adData = null;

        final MopubAdAdapter adapter = this;

        startAd(activity, new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (adapter.clickData != null) {
                    // Click fields are merged into extras before eventData is built from extras,
                    // so later callback and video events start from display extras that already
                    // carry the click fields.
                    adapter.getAgent().copyJSONEntries(adapter.clickData, extras, true);
                }
                adapter.eventData = adapter.getAgent().copyJSONObject(extras, true);
                adapter.getAgent().copyJSONEntries(extras, adapter.responseExtras);

                adapter.sendEvent(adapter.EVENT_AD_DISPLAYED, enrichEvent(extras, adapter.getAdType(), adapter.adUnitId, adapter.adData));
                adapter.displayed = true;

                // Covers click data that arrived before display; if it arrives after display,
                // tryRecordImpression sends the extra impression instead.
                if (adapter.clickData != null && !adapter.extraImpressionSent) {
                    adapter.extraImpressionSent = true;
                    sendEvent(adapter.EVENT_IMP_EXTRA, enrichEvent(adapter.getAgent().copyJSONObject(adapter.clickData), adapter.getAdType(), adapter.adUnitId, adapter.adData));
                }
            }
        });

        int step = MopubAdAdapter.cursor + 109;
        MopubAdAdapter.slot = step % 128;
    }

    final void loadAdUrl(final JSONObject data, final WebView view) {
        int step = MopubAdAdapter.slot + 95;
        MopubAdAdapter.cursor = step % 128;
        // The tracker script is loaded only when data has none of the click keys and tracking data
        // exists.
        if (!tryRecordImpression(data) && trackingData != null) {
            step = MopubAdAdapter.slot + 81;
            MopubAdAdapter.cursor = step % 128;
            final String tracker = trackingData.optString(decodeString('\ude4a', 9, 0).intern());

            if (!TextUtils.isEmpty(tracker)) {
                // WebView must be driven from the UI thread, so loadUrl is posted to the main
                // thread with the final tracker value captured.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() throws UnsupportedEncodingException {
                        view.loadUrl(decodeScriptString("", new int[]{}, false).intern() + tracker + decodeScriptString("", new int[]{}, true).intern());
                        int scriptStep = MopubAdAdapter.scriptCounterA + 77;
                        MopubAdAdapter.scriptCounterB = scriptStep % 128;
                    }
                });
            }
        }
        step = MopubAdAdapter.cursor + 55;
        MopubAdAdapter.slot = step % 128;
    }

    // Decodes a string from the script table: masked doubling, rotation, optional reversal and shift
    private static String decodeScriptString(String mask, int[] layout, boolean reverse) throws UnsupportedEncodingException {
        byte[] maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
        int start = layout[0];
        int length = layout[1];
        int shift = layout[2];
        int rotation = layout[3];
        char[] source = new char[length];
        System.arraycopy(scriptDecodeTable, start, source, 0, length);
        char[] decoded;
        if (maskBytes == null) {
            decoded = source;
        } else {
            int step = MopubAdAdapter.scriptCounterB + 103;
            MopubAdAdapter.scriptCounterA = step % 128;
            decoded = new char[length];
            char previous = (char) (step % 2 != 0 ? 1 : 0);
            for (int i = 0; i < length; i++) {
                if (maskBytes[i] == 1) {
                    decoded[i] = (char) ((source[i] << 1) + 1 - previous);
                    step = MopubAdAdapter.scriptCounterA + 121;
                    MopubAdAdapter.scriptCounterB = step % 128;
                } else {
                    decoded[i] = (char) ((source[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            int step = MopubAdAdapter.scriptCounterA + 37;
            MopubAdAdapter.scriptCounterB = step % 128;
            for (int i = 0; i < length; i++) {
                step = MopubAdAdapter.scriptCounterA + 121;
                MopubAdAdapter.scriptCounterB = step % 128;
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= layout[2];
            }
        }
        return new String(result);
    }

    /**
     * Returns true when data has any of the five click or advertiser keys, and stores it as
     * clickData, replacing any earlier value. It sends the extra impression only if the ad is
     * already displayed and none was sent yet. When it returns false, clickData is untouched.
     */
    final boolean tryRecordImpression(JSONObject data) {
        if (!data.has(EVENT_KEY_SOURCE_URL) && !data.has(EVENT_KEY_FINAL_URL) && !data.has(EVENT_KEY_DESTINATION_URL) && !data.has(EVENT_KEY_ADVERTISER_ID) && !data.has(EVENT_KEY_EMPTY)) {
            return false;
        }
        clickData = getAgent().copyJSONObject(data, true);
        if (!extraImpressionSent) {
            int step = MopubAdAdapter.slot + 41;
            MopubAdAdapter.cursor = step % 128;
            if (displayed) {
                extraImpressionSent = true;
                sendEvent(EVENT_IMP_EXTRA, enrichEvent(data, getAdType(), adUnitId, adData));

                step = MopubAdAdapter.slot + 41;
                MopubAdAdapter.cursor = step % 128;
            }
        }
        return true;
    }

    /**
     * The context is kept so that onAdClosed can unregister through the same
     * LocalBroadcastManager. A second call before onAdClosed overwrites receiver and context, so
     * only the latest receiver is unregistered there.
     */
    final void registerClickReceiver(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decodeString('\ufcce', 35, 9).intern());
        receiver = new CallbackReceiver(this);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, intentFilter);

        int step = MopubAdAdapter.slot + 45;
        MopubAdAdapter.cursor = step % 128;
    }

    final void handleClickUrl(JSONObject data, WebView view, WebViewClientWrapper clientWrapper) {
        String clickUrl;
        int step = MopubAdAdapter.cursor + 45;
        MopubAdAdapter.slot = step % 128;
        // Clicks not reported by the view itself are ignored.
        if (!wasWebViewClicked(view, clientWrapper)) {
            return;
        }

        clickUrl = data.optString(EVENT_KEY_CLICK_URL);
        // A URL starting with any of these five prefixes is not counted as a click, while an empty
        // click URL passes this filter and is sent.
        if (
                !TextUtils.isEmpty(clickUrl)
                        && (clickUrl.startsWith(decodeString('\0', 13, 44).intern())
                        || clickUrl.startsWith(decodeString('\0', 22, 57).intern())
                        || clickUrl.startsWith(decodeString('\ufa68', 32, 79).intern())
                        || clickUrl.startsWith(decodeString('\0', 18, 111).intern())
                        || clickUrl.startsWith(decodeString('\u28e5', 16, 129).intern()))
                ) {
            return;
        }

        sendClickEvent(data);
    }

    /**
     * Merges data and clickData through copyJSONEntries, then sends the clicked event enriched
     * with the current ad fields.
     */
    void sendClickEvent(JSONObject data) {
        int step = MopubAdAdapter.cursor + 25;
        MopubAdAdapter.slot = step % 128;
        if (clickData != null) {
            getAgent().copyJSONEntries(data, clickData);
        }
        sendEvent(EVENT_AD_CLICKED, enrichEvent(data, getAdType(), adUnitId, adData));

        step = MopubAdAdapter.cursor + 55;
        MopubAdAdapter.slot = step % 128;
    }

    /**
     * Handles two view kinds. For a view whose class name contains a marker, it reads the
     * MraidBridge held by the wrapped WebViewClient, as the first field of that type, and asks
     * TBMraidBridge about it. For a BaseHtmlWebView it uses wasClicked. Any other view, or any
     * exception such as a failed reflective read, yields false, and an exception is also reported.
     */
    private boolean wasWebViewClicked(WebView webView, WebViewClientWrapper clientWrapper) {
        int step;
        try {
            if (webView.getClass().getName().contains(decodeString('\0', 5, 145).intern())) {
                step = MopubAdAdapter.cursor + 111;
                MopubAdAdapter.slot = step % 128;

                WebViewClient wrappedWebViewClient = clientWrapper.getWrappedWebViewClient();
                return TBMraidBridge.isClicked((MraidBridge) getAgent().getFirstFieldOfType(wrappedWebViewClient, MraidBridge.class).get(wrappedWebViewClient));
            } else if (webView instanceof BaseHtmlWebView) {
                step = MopubAdAdapter.cursor + 121;
                MopubAdAdapter.slot = step % 128;

                return ((BaseHtmlWebView) webView).wasClicked();
            }
            step = MopubAdAdapter.cursor + 91;
            MopubAdAdapter.slot = step % 128;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 36, 150).intern(), decodeString('\0', 40, 186).intern() + e.getLocalizedMessage(), decodeString('\0', 5, 226).intern(), e);
        }
        return false;
    }

    /**
     * An exception is reported and no video-completed event is sent.
     */
    final void onVideoCompleted() {
        try {
            JSONObject adCopy = getAgent().copyJSONObject(eventData);
            if (clickData != null) {
                int step = MopubAdAdapter.slot + 9;
                MopubAdAdapter.cursor = step % 128;
                getAgent().copyJSONEntries(adCopy, clickData);
            }
            sendEvent(EVENT_VIDEO_COMPLETED, enrichEvent(adCopy, getAdType(), adUnitId, adData));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 36, 150).intern(), decodeString('\0', 35, 231).intern(), decodeString('\0', 5, 226).intern(), e);
            return;
        }
        int step = MopubAdAdapter.cursor + 21;
        MopubAdAdapter.slot = step % 128;
    }

    /**
     * Does nothing while canShowAd is true for the activity. Otherwise it sends the closed event
     * and clears adUnitId, clickThroughUrl and eventData; adData, trackingData and clickData stay
     * until the next onAdShown.
     */
    void onAdClosed(JSONObject data, Activity activity) {
        int step = MopubAdAdapter.slot + 35;
        MopubAdAdapter.cursor = step % 128;
        if (canShowAd(activity)) {
            return;
        }
        if (clickData != null) {
            getAgent().copyJSONEntries(data, clickData);
        }
        sendEvent(EVENT_AD_CLOSED, enrichEvent(data, getAdType(), adUnitId, adData));

        adUnitId = null;
        clickThroughUrl = null;
        eventData = null;

        if (receiver != null) {
            step = MopubAdAdapter.cursor + 35;
            MopubAdAdapter.slot = step % 128;

            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            context = null;
            receiver = null;
        }
    }

    /**
     * Follows the chain activity → MraidController → AdReport → AdResponse, taking at each step
     * the first field of the needed type. On success AdResponseListener runs the completion
     * callback once the data is loaded; on any failure the error is reported and the callback runs
     * here.
     */
    final void loadMraidResponse(MraidActivity activity, Runnable completionCallback) {
        try {
            Field field = getAgent().getFirstFieldOfType(activity.getClass(), MraidController.class, false);
            field.setAccessible(true);
            MraidController mraidController = (MraidController) field.get(activity);
            Field field1 = getAgent().getFirstFieldOfType(MraidController.class, AdReport.class);
            field1.setAccessible(true);

            AdReport adReport = (AdReport) field1.get(mraidController);
            Field field2 = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
            field2.setAccessible(true);

            AdResponse adResponse = (AdResponse) field2.get(adReport);
            loadAdResponseData(adResponse, new AdResponseListener(this, adResponse, completionCallback));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 36, 150).intern(), decodeString('\0', 43, 266).intern() + e.getLocalizedMessage(), decodeString('\0', 5, 226).intern(), e);

            completionCallback.run();
            return;
        }
        int step = MopubAdAdapter.cursor + 123;
        MopubAdAdapter.slot = step % 128;
    }

    /**
     * Without a config, two intent extras are copied into adData. With a config, each impression
     * tracker URL is read by reflection, and trackers that cannot be read are skipped. A missing
     * intent extras bundle throws, and the outer catch reports it and still completes.
     */
    final void handleVastVideo(MraidVideoPlayerActivity activity, VastVideoConfig config, Runnable completionCallback) {
        try {
            adData = new JSONObject();

            adData.put(decodeString('\uee5f', 8, 309).intern(), activity.getIntent().getExtras().getString(decodeString('\u81a7', 21, 317).intern()));

            if (config == null) {
                adData.put(decodeString('\0', 10, 451).intern(), activity.getIntent().getExtras().getString(decodeString('\ucf3d', 9, 470).intern()));

            } else {
                responseExtras = new JSONObject();
                JSONArray trackingUrls = new JSONArray();
                int step;

                for (VastTracker tracker : config.getImpressionTrackers()) {
                    step = MopubAdAdapter.slot + 109;
                    MopubAdAdapter.cursor = step % 128;

                    String trackerUrl = null;
                    try {
                        trackerUrl = (String) getAgent().getFirstFieldOfType(VastTracker.class, String.class).get(tracker);
                    } catch (Exception e) {
                        getAgent().sendErrorForIntegration(decodeString('\0', 36, 150).intern(), decodeString('\0', 36, 338).intern() + e.getLocalizedMessage(), decodeString('\0', 5, 226).intern(), e);

                    }
                    if (trackerUrl == null) {
                        continue;
                    }

                    step = MopubAdAdapter.slot + 75;
                    MopubAdAdapter.cursor = step % 128;

                    // While adUnitId is still null, every tracker is checked for the id and
                    // overwrites the tracker entry; org.json's put with a null value removes the
                    // key, so a tracker lacking that parameter leaves the entry absent.
                    if (adUnitId == null) {

                        Uri trackerUri = Uri.parse(trackerUrl);
                        String adUnitParam = trackerUri.getQueryParameter(decodeString('\u6c50', 9, 374).intern());
                        if (adUnitParam != null) {
                            adUnitId = adUnitParam;

                            step = MopubAdAdapter.cursor + 27;
                            MopubAdAdapter.slot = step % 128;
                        }
                        adData.put(decodeString('\ude4a', 9, 0).intern(), trackerUri.getQueryParameter(decodeString('\ubaf0', 12, 383).intern()));
                    }

                    trackingUrls.put(trackerUrl);

                    if (trackerUrl.startsWith(decodeString('\u0b6e', 20, 395).intern()) || trackerUrl.startsWith(decodeString('\uaa74', 21, 415).intern())) {
                        String clickUrl = config.getClickThroughUrl();
                        // The first tracker matching either prefix sets clickData, and later
                        // matches keep it.
                        if (clickData == null) {
                            clickData = buildDomainAdvertiser(trackerUrl, clickUrl);

                            step = MopubAdAdapter.cursor + 83;
                            MopubAdAdapter.slot = step % 128;
                        }
                    }
                }
                adData.put(decodeString('\u2d4b', 15, 436).intern(), config.getDspCreativeId());
                adData.put(decodeString('\0', 10, 451).intern(), config.getNetworkMediaFileUrl());

                responseExtras.put(decodeString('\0', 9, 461).intern(), trackingUrls);
                clickThroughUrl = config.getClickThroughUrl();

                // When no tracker value was found, the click-through URL becomes destination click
                // data, replacing any set from trackers, and all URLs go to a script utility.
                // JsCallbackHandler runs the completion callback, so the return stops it from
                // running a second time.
                if (!adData.has(decodeString('\ude4a', 9, 0).intern())) {
                    String clickUrl = config.getClickThroughUrl();
                    if (!TextUtils.isEmpty(clickUrl)) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put(EVENT_KEY_DESTINATION_URL, clickUrl);
                        } catch (JSONException ignored) {
                        }
                        clickData = object;
                    }
                    trackingUrls.put(config.getClickThroughUrl());
                    // The JS callback runs the completion callback itself
                    callUtilsJsFunction(new JsCallbackHandler(this, completionCallback), decodeString('\ua40b', 20, 533).intern(), trackingUrls.toString());
                    return;
                }
            }
        } catch (Exception e2) {
            getAgent().sendErrorForIntegration(decodeString('\0', 36, 150).intern(), decodeString('\u2158', 54, 479).intern() + e2.getLocalizedMessage(), decodeString('\0', 5, 226).intern(), e2);
        }
        // Reached when there is no config, when the tracker entry was found, or after an
        // exception.
        completionCallback.run();
    }

    /**
     * Tries two extras keys in order and returns the value only if it is a VastVideoConfig;
     * otherwise it returns null.
     */
    static VastVideoConfig getVastConfig(Activity activity) {
        int step = MopubAdAdapter.cursor + 87;
        MopubAdAdapter.slot = step % 128;

        Serializable extra = activity.getIntent().getExtras().getSerializable(decodeString('\0', 17, 553).intern());
        if (extra == null) {
            extra = activity.getIntent().getExtras().getSerializable(decodeString('\u6e82', 24, 570).intern());
        }
        if (extra != null) {
            step = MopubAdAdapter.cursor + 19;
            MopubAdAdapter.slot = step % 128;

            if (extra instanceof VastVideoConfig) {
                step = MopubAdAdapter.slot + 51;
                MopubAdAdapter.cursor = step % 128;
                return (VastVideoConfig) extra;
            }
        }
        return null;
    }

    // Finds the marker in the ad body and returns the first group of the pattern matched around it
    static String extractUrlFromBody(String body) {
        int step = MopubAdAdapter.cursor + 5;
        MopubAdAdapter.slot = step % 128;
        String marker = decodeString('\0', 13, 594).intern();
        if (body.contains(marker)) {
            step = MopubAdAdapter.slot + 29;
            MopubAdAdapter.cursor = step % 128;

            int index = body.indexOf(marker);
            // The window runs from 10 chars before the marker to 1000 after it, clamped to the
            // body; for example, a marker at index 4 in a 500-char body gives substring(0, 500).
            // matches() needs the whole window to fit the pattern.
            String snippet = body.substring(Math.max(0, index - 10), Math.min(body.length(), index + 1000));
            Matcher matcher = Pattern.compile(decodeString('\0', 36, 607).intern()).matcher(snippet);
            if (!matcher.matches()) {
                return null;
            }
            String url = matcher.group(1);

            step = MopubAdAdapter.cursor + 67;
            MopubAdAdapter.slot = step % 128;
            return url;
        }
        return null;
    }

    /**
     * Keeps any existing clickData, so data set earlier by tryRecordImpression or by trackers
     * wins.
     */
    void setClickDataIfAbsent(String impressionUrl, String clickTrackingUrl) {
        if (clickData == null) {
            int step = MopubAdAdapter.cursor + 91;
            MopubAdAdapter.slot = step % 128;

            clickData = buildDomainAdvertiser(impressionUrl, clickTrackingUrl);

            step = MopubAdAdapter.cursor + 67;
            MopubAdAdapter.slot = step % 128;
        }
    }

    /**
     * Multiplied by the char index as a long; only the low 16 bits reach each decoded char.
     */
    private static long xorSeed;

    private static char[] decodeTable;

    static {
        // Each table char comes from two ISO-8859-1 bytes, high byte first, because ByteBuffer is
        // big-endian by default. Any Throwable passes through rethrow unwrapped and fails class
        // initialisation.
        xorSeed = -7058004266851602501L;
        try {
            String encodedTable = "";
            char[] converted = new char[643];
            ByteBuffer.wrap(encodedTable.getBytes("ISO-8859-1")).asCharBuffer().get(converted, 0, converted.length);
            decodeTable = converted;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    static int cursor = 0;

    static int slot = 1;

    // Decodes a string from the shared table by xor with the seed and the key
    static String decodeString(char key, int length, int offset) {
        char[] decoded = new char[length];

        int step = MopubAdAdapter.slot + 93;
        MopubAdAdapter.cursor = step % 128;
        for (int index = 0; index < length; index++) {
            step = MopubAdAdapter.cursor + 61;
            MopubAdAdapter.slot = step % 128;
            decoded[index] = (char) (decodeTable[offset + index] ^ index * xorSeed ^ key);
        }
        return new String(decoded);
    }

    /**
     * The cast to T is erased at run time, so a checked Throwable is thrown without being declared
     * or wrapped; the RuntimeException return type lets callers write "throw rethrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
