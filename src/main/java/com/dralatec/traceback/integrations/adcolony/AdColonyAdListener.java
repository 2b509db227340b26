/*
 * Reports the life cycle of AdColony interstitial and rewarded-video ads by turning local
 * integration events and intercepted SDK callbacks into outgoing connector events. register()
 * subscribes to displayed, displayed-extra, webview-attached, clicked and closed events. The
 * displayed handler records the zone, ad type and a copy of the display data, then wraps the
 * interstitial listener, the global reward listener and the media players' completion and seek
 * listeners. Each wrapper forwards to the listener it replaced and also sends click, reward and
 * video events built from the stored display data. Instance fields carry state between these
 * callbacks, so a display event must arrive before the others can produce complete events.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.integrations.mopub.BlowfishKeyedCipher;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers (getAgent, sendEvent, registerForEvent, postOnMainThread,
 * onCallbackReceived) and the inherited EVENT_ constants; the wrapper classes are inner classes so
 * they can read and update this listener's state.
 */
public final class AdColonyAdListener extends ConnectorAdListener {

    /**
     * Mixed into every decoded char in decodeString as i * STRING_KEY; only the low 16 bits of the
     * product matter after the char cast.
     */
    private static final long STRING_KEY = -1244718768765366870L;
    /**
     * Holds 623 chars, and every offset plus length passed to decodeString must stay within it;
     * the largest use, 568 + 55, ends exactly at 623.
     */
    private static char[] STRING_TABLE;
    /**
     * decodeSegments clones this per call, so any change processBlock makes to the keys never
     * reaches the next call.
     */
    private static int[] SEGMENT_KEYS = {};

    // Encoded string table
    static {
        try {
            // ISO-8859-1 turns each char of the literal into one byte, and the char view pairs
            // those bytes high byte first, because ByteBuffer defaults to big-endian.
            char[] table = new char[623];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, table.length);
            STRING_TABLE = table;
        } catch (Throwable t) {
            // rethrow lets the checked encoding exception leave the static block unwrapped; the
            // JVM then reports it as an ExceptionInInitializerError and the class cannot load.
            throw rethrow(t);
        }
    }

    /**
     * Must be declared after the static block, because static initializers run in source order and
     * decodeString needs STRING_TABLE already filled.
     */
    private static final String LOGTAG = decodeString(59, 25, '\0').intern();

    /**
     * Set after onClicked has sent the click event and cleared by each display; while true, a
     * later clicked integration event sends EVENT_CLICK_EXTRA, so the details reach the server
     * whichever callback comes first.
     */
    private boolean clickPending;
    /**
     * Display event data without its timestamp and without common fields; every video, click and
     * reward event starts from a copy of it.
     */
    private JSONObject displayData;
    /**
     * Copy of the latest clicked integration event including the action and click URL; onClicked
     * merges it last, so its keys override the display data.
     */
    private JSONObject clickData;
    /**
     * Advertiser data found in the ad's web view; while non-null, onWebViewAttached does no
     * further extraction, and the next display clears it.
     */
    private JSONObject customData;
    /**
     * Derived from the zone on display; if that lookup throws, the value from the previous ad
     * stays in place.
     */
    private Advertising.AdType adType;
    private String zoneId;
    /**
     * Set by the seek wrapper when playback jumps near the end and read by the completion wrapper
     * to suppress the completion event.
     */
    private boolean videoSkipped;

    AdColonyAdListener(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // destroy removes the listener with a newly built parameter object carrying the same
        // values.
        getAgent().setupActivityListener(getActivityListenerParams());
    }

    @Override
    public final void register() {
        // Register for displayed/displayed extra events from activity
        final String separator = decodeString(0, 1, '\u00b5').intern();
        // Each event name is the generic event plus the separator and this name, and
        // getActivityListenerParams registers the same name, so only events for this integration
        // reach these handlers.
        final String name = decodeString(1, 20, '\u0ef4').intern();
        registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + name, new LocalEvent() {
            @Override
            public void onEvent(JSONObject evData, Object... args) {
                // Argument 1 is the activity showing the ad; onWebViewAttached handlers take the
                // web view from argument 0 instead.
                Activity activity = (Activity) getParam(1, args);

                // Wrap the interstitial's listener to track clicks
                final AdColonyInterstitial interstitial = findInterstitial(activity);
                // A null result means findInterstitial failed and already reported it; only click
                // tracking through the listener is lost.
                if (interstitial != null) {
                    postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The current listener is read when the runnable runs on the main
                            // thread, so the wrapper forwards to whatever the app has set by then.
                            interstitial.setListener(new InterstitialListenerWrapper(interstitial.getListener()));
                        }
                    });
                }

                // A new ad starts with no click recorded, so neither a pending click nor old click
                // details carry over.
                clickPending = false;
                clickData = null;
                // The copy is taken before addCommonFields mutates evData below; dropping the
                // timestamp keeps later events from inheriting the display time.
                displayData = getAgent().copyJSONObject(evData);
                displayData.remove(EVENT_KEY_TIMESTAMP);

                try {
                    // Reads the interstitial from the activity instance itself; a missing field or
                    // zone makes the call throw, and the catch reports it and leaves zoneId and
                    // adType unchanged.
                    Field interstitialField = getAgent().getFirstFieldOfType(activity, AdColonyInterstitial.class);
                    interstitialField.setAccessible(true);
                    AdColonyInterstitial theInterstitial = (AdColonyInterstitial) interstitialField.get(activity);
                    zoneId = theInterstitial.getZoneID();
                    adType = AdColony.getZone(zoneId).isRewarded() ? Advertising.AdType.REWARDED_VIDEO
                            : Advertising.AdType.INTERSTITIAL;
                } catch (Exception e) {
                    getAgent().sendErrorForIntegration(LOGTAG, decodeString(568, 55, '\u9880').intern(),
                            decodeString(166, 8, '\0').intern(), e);
                }

                // Cleared before the displayed event is sent, so web-view events for this ad can
                // fill it again.
                customData = null;
                sendEvent(EVENT_AD_DISPLAYED, addCommonFields(evData));

                // Only rewarded zones get the reward wrapper; interstitials never receive a
                // rewarded event.
                if(adType == Advertising.AdType.REWARDED_VIDEO) {
                    postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the global reward listener with a wrapper around the one
                            // currently set.
                            AdColony.setRewardListener(new RewardListenerWrapper(AdColony.getRewardListener()));
                        }
                    });
                }

                // Hook the media players of the ad's content views
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                // Only direct children of the content view whose class name starts with the
                // decoded prefix are scanned, each on the main thread.
                if (contentView != null) {
                    for (int i = 0; i < contentView.getChildCount(); i++) {
                        final View v = contentView.getChildAt(i);
                        if (v.getClass().getName().startsWith(decodeString(116, 16, '\0').intern())) {
                            postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    hookMediaPlayers(v);
                                }
                            });
                        }
                    }
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + separator + name, new LocalEvent() {
            @Override
            public void onEvent(JSONObject evData, Object... args) {
                WebView wv = (WebView) getParam(0, args);
                onWebViewAttached(evData, wv);
            }
        });

        registerForEvent(EVENT_INTG_WEBVIEW_ATTACHED + separator + name, new LocalEvent() {
            @Override
            public void onEvent(JSONObject evData, Object... args) {
                WebView wv = (WebView) getParam(0, args);
                onWebViewAttached(evData, wv);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + separator + name, new LocalEvent() {
            @Override
            public void onEvent(JSONObject evData, Object... args) {
                JSONObject data = null;
                String action = null;
                String clickUrl = null;

                try {
                    // remove takes the nested object out of evData so it is not sent as is; if the
                    // key is absent, data is null, the next call throws and the catch leaves
                    // clickUrl null.
                    data = (JSONObject) evData.remove(decodeString(388, 5, '\u9887').intern());
                    action = data.optString(decodeString(393, 6, '\u2cd1').intern());
                    // The first two actions take the URL from one key if present, else from a
                    // fallback key; the third action reads another key, and the last reads a third
                    // key and swaps either of two prefixes for one replacement.
                    if (action.equals(decodeString(408, 17, '\u20fd').intern())
                            || action.equals(decodeString(425, 17, '\0').intern())) {
                        clickUrl = data.has(decodeString(213, 10, '\0').intern())
                                ? data.getString(decodeString(213, 10, '\0').intern())
                                : data.optString(decodeString(442, 6, '\0').intern());
                    } else if (action.equals(decodeString(448, 16, '\0').intern())) {
                        clickUrl = data.optString(decodeString(464, 12, '\0').intern());
                    } else if (action.equals(decodeString(476, 19, '\uc481').intern())) {
                        clickUrl = data.optString(decodeString(495, 3, '\0').intern());
                        if (clickUrl.startsWith(decodeString(498, 7, '\0').intern())) {
                            clickUrl = clickUrl.replaceFirst(decodeString(498, 7, '\0').intern(),
                                    decodeString(505, 4, '\u8e0b').intern());
                        }
                        if (clickUrl.startsWith(decodeString(509, 6, '\u62bd').intern())) {
                            clickUrl = clickUrl.replaceFirst(decodeString(509, 6, '\u62bd').intern(),
                                    decodeString(505, 4, '\u8e0b').intern());
                        }
                    }
                } catch (Exception e) {
                    clickUrl = null;
                }
                try {
                    // JSONObject.put with a null value removes the key, so a failed lookup leaves
                    // no action or click URL entry rather than a null.
                    evData.put(decodeString(399, 9, '\0').intern(), action);
                    evData.put(EVENT_KEY_CLICK_URL, clickUrl);
                } catch (Exception e) {
                }
                clickData = getAgent().copyJSONObject(evData, true);
                // Only when onClicked already fired for this ad; if this event comes first,
                // onClicked merges clickData into its own event instead.
                if(clickPending) {
                    sendEvent(EVENT_CLICK_EXTRA, addCommonFields(evData));
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + separator + name, new LocalEvent() {
            @Override
            public void onEvent(JSONObject evData, Object... args) {
                // Merges the advertiser data from the web view into the close event when any was
                // found.
                if (customData != null) {
                    getAgent().copyJSONEntries(evData, customData);
                }
                sendEvent(EVENT_AD_CLOSED, addCommonFields(evData));
            }
        });
    }

    @Override
    public final void destroy() {
        getAgent().removeActivityListener(getActivityListenerParams());
    }

    /**
     * Describes the activity to watch by class name, the integration name used in event names, and
     * the web-view script from getWebViewJs; a JSONException is only logged, and the partly filled
     * object is still returned.
     */
    private JSONObject getActivityListenerParams() {
        JSONObject res = new JSONObject();
        try {
            res.put(decodeString(21, 14, '\u18c4').intern(), AdColonyInterstitialActivity.class.getName());
            res.put(decodeString(35, 14, '\0').intern(), decodeString(1, 20, '\u0ef4').intern());
            res.put(decodeString(49, 10, '\u6911').intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(LOGTAG, decodeString(84, 29, '\0').intern() + e +
                    decodeString(113, 3, '\0').intern() + e.getLocalizedMessage());
        }
        return res;
    }

    private AdColonyInterstitial findInterstitial (Activity activity) {
        AdColonyInterstitial interstitial = null;
        try {
            // Looks up the field on the activity class and then reads it from the given instance;
            // any failure is reported and null is returned.
            Field field = getAgent().getFirstFieldOfType(AdColonyInterstitialActivity.class, AdColonyInterstitial.class);
            interstitial = (AdColonyInterstitial)field.get(activity);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(LOGTAG, decodeString(132, 34, '\0').intern(),
                    decodeString(166, 8, '\0').intern(), e);
        }
        return interstitial;
    }

    private void onWebViewAttached(JSONObject evData, WebView wv) {
        // Once advertiser data has been found for this ad, later web views are ignored until the
        // next display resets customData.
        if(customData != null) {
            return;
        }
        getAgent().copyJSONEntries(evData, extractWebViewData(wv));
        // Data is kept and an impression-extra event sent only if the web view yielded a final
        // URL, destination URL, advertiser id or extras entry.
        if (evData.has(EVENT_KEY_FINAL_URL) || evData.has(EVENT_KEY_DESTINATION_URL)
                || evData.has(EVENT_KEY_ADVERTISER_ID) || evData.has(decodeString(174, 5, '\ub894').intern())) {
            customData = getAgent().copyJSONObject(evData, true);
            sendEvent(EVENT_IMP_EXTRA, addCommonFields(evData));
        }
    }

    private JSONObject extractWebViewData(WebView wv) {
        try {
            // Get advertiser data
            JSONObject adDataRoot = null;
            // Searches the web view for a named value using a filter that accepts every
            // WebViewClient; the callback sends EVENT_WEBVIEW_LOADED.
            ObjectField field = getAgent().getObjectField(wv,
                    new CallbackSafeRunnable() {
                        @Override
                        public void safeRun() {
                            sendEvent(EVENT_WEBVIEW_LOADED);
                        }
                    }, new Filter<WebViewClient>() {
                        @Override
                        public boolean isValid(WebViewClient client) {
                            return true;
                        }
                    }, Arrays.asList(decodeString(300, 13, '\u8af9').intern()), 2);
            if (field != null) {
                adDataRoot = (JSONObject) field.getValue();
            }
            JSONObject adData = adDataRoot != null ? adDataRoot.optJSONObject(decodeString(179, 4, '\0').intern()) : null;
            JSONObject res = buildAdvertiserData(adData);
            // Missing ad data fails here and is reported below
            if (adData.has(decodeString(183, 8, '\u9a82').intern())) {
                // Fields from the nested sub-object are merged into those read from the outer ad
                // object.
                getAgent().copyJSONEntries(res, buildAdvertiserData(adData.optJSONObject(decodeString(183, 8, '\u9a82').intern())));
            }
            // An empty result gives null, which leaves evData unchanged in onWebViewAttached.
            if (res.length() > 0) {
                return res;
            }
            return null; // Ad data is insufficient
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(LOGTAG, decodeString(191, 22, '\uf8f2').intern(),
                    decodeString(166, 8, '\0').intern(), e);
        }
        return null;
    }

    /**
     * Returns an empty object for null input; otherwise each lookup uses optString with a null
     * default.
     */
    private JSONObject buildAdvertiserData(JSONObject adData) throws JSONException {
        JSONObject res = new JSONObject();
        if (adData != null) {
            String advId = adData.optString(decodeString(213, 10, '\0').intern());
            // The advertiser id and its package-name type are added together, and only for a
            // non-empty id.
            if (!TextUtils.isEmpty(advId)) {
                res.put(EVENT_KEY_ADVERTISER_ID, advId);
                res.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            }
            // optString returns null for missing keys, and put with null adds nothing, so absent
            // source fields are simply missing from the result.
            res.put(decodeString(223, 6, '\u7749').intern(), adData.optString(decodeString(229, 16, '\uefa3').intern(), null));
            res.put(decodeString(245, 6, '\0').intern(), adData.optString(decodeString(251, 16, '\0').intern(), null));
            res.put(decodeString(267, 5, '\0').intern(), adData.optString(decodeString(272, 13, '\u5da3').intern(), null));
            JSONObject extras = new JSONObject();
            extras.put(decodeString(285, 3, '\0').intern(), adData.optString(decodeString(285, 3, '\0').intern(), null));
            extras.put(decodeString(288, 4, '\ue7fb').intern(), adData.optString(decodeString(292, 8, '\ud0bb').intern(), null));
            // Example: if neither extras source key exists, both puts are no-ops, length is 0 and
            // no extras entry is added.
            if (extras.length() > 0) {
                res.put(decodeString(174, 5, '\ub894').intern(), extras);
            }
        }
        return res;
    }

    private boolean hookMediaPlayers(View view) {
        boolean res = false;
        try {
            Field[] fields = getAgent().getFields(view);
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // Only fields declared exactly as HashMap match; a subclass type fails the equals
                // test.
                if (field.getType().equals(HashMap.class)) {
                    field.setAccessible(true);
                    HashMap map = (HashMap)field.get(view);
                    if (map.size() > 0) {
                        for (Object video : map.values()) {
                            if (video instanceof TextureView) {
                                // Takes the first MediaPlayer field of each TextureView; a view
                                // with none is skipped.
                                Field player = getAgent().getFirstFieldOfType(video, MediaPlayer.class);
                                if (player != null) {
                                    player.setAccessible(true);
                                    MediaPlayer mediaPlayer = (MediaPlayer)player.get(video);
                                    Field completionListenerField = MediaPlayer.class.getDeclaredField(decodeString(313, 21, '\ub023').intern());
                                    completionListenerField.setAccessible(true);
                                    MediaPlayer.OnCompletionListener completionListener =
                                            (MediaPlayer.OnCompletionListener) completionListenerField.get(mediaPlayer);
                                    // A completion wrapper is only installed over an existing
                                    // listener, and the instanceof check stops repeated hooking
                                    // from stacking wrappers.
                                    if (completionListener != null && !(completionListener instanceof CompletionListenerWrapper)) {
                                        mediaPlayer.setOnCompletionListener(new CompletionListenerWrapper(completionListener));
                                    }

                                    Field seekCompleteListenerField = MediaPlayer.class.getDeclaredField(decodeString(334, 23, '\u6b18').intern());
                                    seekCompleteListenerField.setAccessible(true);
                                    MediaPlayer.OnSeekCompleteListener seekCompleteListener =
                                            (MediaPlayer.OnSeekCompleteListener) seekCompleteListenerField.get(mediaPlayer);
                                    // Unlike completion, the seek wrapper is installed even when
                                    // no listener exists, because start and skip detection depend
                                    // on it.
                                    if (!(seekCompleteListener instanceof SeekCompleteListenerWrapper)) {
                                        mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListenerWrapper(seekCompleteListener));
                                    }
                                    // Becomes true once any player is hooked; a later exception
                                    // still reports the error but keeps this result.
                                    res = true;
                                }
                            } else {
                                // Only the leading video views of a map are hooked
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(LOGTAG, decodeString(357, 31, '\u7303').intern(),
                    decodeString(166, 8, '\0').intern(), e);
        }
        return res;
    }

    /**
     * Mutates and returns the same object; on a JSONException the error is logged and the
     * remaining fields are skipped.
     */
    private JSONObject addCommonFields(JSONObject evData) {
        try {
            evData.put(decodeString(515, 7, '\0').intern(),
                    AdColony.getAppOptions().getOption(decodeString(522, 6, '\0').intern()));
            evData.put(decodeString(528, 8, '\ud495').intern(), zoneId);
            Integer adTypeValue = null;
            if (adType != null) {
                adTypeValue = adType.getValue();
            }
            // A null ad type value removes the key instead of storing null.
            evData.put(EVENT_KEY_AD_TYPE, adTypeValue);
            evData.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            evData.put(EVENT_KEY_IV, decodeString(536, 5, '\ue4a6').intern());
            evData.put(EVENT_KEY_SIV, AdColony.getSDKVersion());
        } catch (JSONException e) {
            LogUtils.LogError(LOGTAG, decodeString(541, 27, '\0').intern() + e.getLocalizedMessage());
        }
        return evData;
    }

    // Decodes a string from the encoded string table
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Multiplication binds before XOR, so each char is table char ^ (i * STRING_KEY) ^
            // key; for i = 0 the product is 0 and the char is just table[offset] ^ key.
            chars[i] = (char) (STRING_TABLE[offset + i] ^ i * STRING_KEY ^ key);
        }
        return new String(chars);
    }

    // Decodes a string packed as pairs of ints into blocks of four chars
    private static String decodeSegments(int[] data, int length) {
        char[] block = new char[4];
        // Each int gives two chars, its high and low 16 bits, so the buffer holds twice as many
        // chars as ints.
        char[] result = new char[data.length << 1];
        int[] keys = SEGMENT_KEYS.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            // Each four-char block is processed in place with the cloned keys before being copied
            // out.
            BlowfishKeyedCipher.processBlock(block, keys, false);
            result[i << 1] = block[0];
            result[(i << 1) + 1] = block[1];
            result[(i << 1) + 2] = block[2];
            result[(i << 1) + 3] = block[3];
        }
        // Example: two ints decode to four chars, and a length of 2 keeps only the first two.
        return new String(result, 0, length);
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler sees no checked
     * exception; the erased cast throws the original throwable unchanged, and the return type lets
     * callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Sends the video-completed event, merged with any advertiser data, unless the last seek
     * marked the video as skipped, then forwards the callback.
     */
    final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {
        private MediaPlayer.OnCompletionListener wrappedListener;

        CompletionListenerWrapper(MediaPlayer.OnCompletionListener listener) {
            this.wrappedListener = listener;
        }

        @Override
        public final void onCompletion(MediaPlayer mp) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    if (!videoSkipped) {
                        JSONObject data = getAgent().copyJSONObject(displayData);
                        if (customData != null) {
                            getAgent().copyJSONEntries(data, customData);
                        }
                        sendEvent(EVENT_VIDEO_COMPLETED, addCommonFields(data));
                    }
                }
            });
            if (this.wrappedListener != null) {
                this.wrappedListener.onCompletion(mp);
            }
        }
    }

    final class SeekCompleteListenerWrapper implements MediaPlayer.OnSeekCompleteListener {
        private MediaPlayer.OnSeekCompleteListener wrappedListener;

        SeekCompleteListenerWrapper(MediaPlayer.OnSeekCompleteListener listener) {
            this.wrappedListener = listener;
        }

        @Override
        public final void onSeekComplete(final MediaPlayer mp) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // A seek landing under 1000 ms counts as a start and clears the skip flag; one
                    // landing under 150 ms before the end counts as a skip.
                    if (mp.getCurrentPosition() < 1000) {
                        videoSkipped = false;
                        sendEvent(EVENT_VIDEO_STARTED, addCommonFields(getAgent().copyJSONObject(displayData)));
                    } else if (mp.getDuration() - mp.getCurrentPosition() < 150) {
                        videoSkipped = true;
                        sendEvent(EVENT_VIDEO_SKIPPED, addCommonFields(getAgent().copyJSONObject(displayData)));
                    }
                }
            });
            if (this.wrappedListener != null) {
                this.wrappedListener.onSeekComplete(mp);
            }
        }
    }

    /**
     * Forwards every callback to the wrapped listener when one exists; only onClicked adds an
     * event of its own.
     */
    final class InterstitialListenerWrapper extends AdColonyInterstitialListener {
        private AdColonyInterstitialListener wrappedListener;

        InterstitialListenerWrapper(AdColonyInterstitialListener listener) {
            this.wrappedListener = listener;
        }

        @Override
        public final void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onRequestFilled(adColonyInterstitial);
            }
        }

        @Override
        public final void onRequestNotFilled(AdColonyZone adColonyZone) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onRequestNotFilled(adColonyZone);
            }
        }

        @Override
        public final void onOpened(AdColonyInterstitial adColonyInterstitial) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onOpened(adColonyInterstitial);
            }
        }

        @Override
        public final void onClosed(AdColonyInterstitial adColonyInterstitial) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onClosed(adColonyInterstitial);
            }
        }

        @Override
        public final void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onIAPEvent(ad, productId, engagementType);
            }
        }

        @Override
        public final void onExpiring(AdColonyInterstitial ad) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onExpiring(ad);
            }
        }

        @Override
        public final void onLeftApplication(AdColonyInterstitial ad) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onLeftApplication(ad);
            }
        }

        @Override
        public final void onClicked(AdColonyInterstitial ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // Builds the click event in order: display data, advertiser data, click
                    // source, then click details, which override earlier keys with the same name.
                    JSONObject data = getAgent().copyJSONObject(displayData);
                    if (customData != null) {
                        getAgent().copyJSONEntries(data, customData);
                    }
                    try { data.put(EVENT_KEY_CLICK_SOURCE, decodeSegments(new int[]{2053404380, -160377767}, 2).intern()); } catch (JSONException ignored) {}
                    getAgent().copyJSONEntries(data, clickData);
                    sendEvent(EVENT_AD_CLICKED, addCommonFields(data));
                    // Set after sending, so a clicked integration event arriving later sends
                    // EVENT_CLICK_EXTRA.
                    clickPending = true;
                }
            });
            if (this.wrappedListener != null) {
                this.wrappedListener.onClicked(ad);
            }
        }

        @Override
        public final void onAudioStopped(AdColonyInterstitial ad) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onAudioStopped(ad);
            }
        }

        @Override
        public final void onAudioStarted(AdColonyInterstitial ad) {
            if (this.wrappedListener != null) {
                this.wrappedListener.onAudioStarted(ad);
            }
        }
    }

    /**
     * Sends the rewarded event with the reward amount and name, then forwards the callback to the
     * wrapped listener.
     */
    final class RewardListenerWrapper implements AdColonyRewardListener {
        private AdColonyRewardListener wrappedListener;

        RewardListenerWrapper(AdColonyRewardListener listener) {
            this.wrappedListener = listener;
        }

        @Override
        public final void onReward(final AdColonyReward adColonyReward) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // Common fields are added before the reward entries; unlike clicks and
                    // completion, advertiser data is not merged here.
                    JSONObject data = addCommonFields(getAgent().copyJSONObject(displayData));
                    try {
                        data.put(EVENT_KEY_REWARD, adColonyReward.getRewardAmount());
                        data.put(EVENT_KEY_REWARD_TYPE, adColonyReward.getRewardName());
                    } catch (JSONException e) {
                    }
                    sendEvent(EVENT_AD_REWARDED, data);
                }
            });
            if (this.wrappedListener != null) {
                this.wrappedListener.onReward(adColonyReward);
            }
        }
    }
}
