/*
 * Hooks MoPub native ads so that impression and click callbacks also produce tracking events.
 * installEventListener uses reflection to reach the NativeAd behind a BaseNativeAd: it reads the
 * base ad's listener field, then the NativeAd field held by that listener. It then swaps in an
 * EventForwardingListener that wraps the old listener. On each impression or click, the wrapper
 * hands a runnable to onCallbackReceived that builds JSON from the ad's class, hash and tracking
 * URL sets and sends it, then forwards the callback to the original listener. Reflected Field
 * handles are cached in static fields shared by every tracker instance.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ImpressionInterface;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractNativeAdTracker extends MoPubAdEventBuilder {

    /**
     * Each cached Field is resolved lazily on first use and then reused. If a lookup throws, the
     * field stays null and the lookup is tried again on the next call.
     */
    static private Field adSetField;
    static private Field trackingSetField;
    static private Field primarySetField;
    static private Field eventListenerField;
    static private Field adField;

    /**
     * Used by decode to build every string literal in this class, mixed with each character index
     * and a per-call key.
     */
    private static long decodeKey = 2586935833172455601L;
    private static char[] encodedChars = {};

    AbstractNativeAdTracker(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Wraps the ad's listener at most once: if it is already an EventForwardingListener, the
     * method returns early, so repeated installs don't stack wrappers. The new listener is set on
     * the NativeAd's own base ad, which is found through baseAd.
     */
    final void installEventListener(BaseNativeAd baseAd) {
        NativeAd ad;
        BaseNativeAd.NativeEventListener listener;

        try {
            // findNativeAd returns null on failure. The next line then throws a
            // NullPointerException, which lands in the catch below and is reported.
            ad = findNativeAd(baseAd);
            listener = findEventListener(ad.getBaseNativeAd());
            if (listener instanceof EventForwardingListener) {
                return;
            }

            // The previous listener becomes the delegate, so the host's callbacks still fire after
            // tracking is scheduled.
            ad.getBaseNativeAd().setNativeEventListener(new EventForwardingListener(listener, ad));
        } catch (Exception e) {
            // Every catch in this class reports with the same first and third labels; only the
            // middle label differs per method.
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\u58fc', 58, 34)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
        }
    }

    /**
     * Unwraps an EventForwardingListener first, so the lookup works both before and after
     * installEventListener. It then reads the first NativeAd-typed field of the original listener.
     * Returns null on any failure.
     */
    final NativeAd findNativeAd(BaseNativeAd baseNativeAd) {
        BaseNativeAd.NativeEventListener listener;
        try {
            listener = findEventListener(baseNativeAd);
            if (listener instanceof EventForwardingListener) {
                listener = ((EventForwardingListener) listener).getDelegate();
            }
            if (adField == null) {
                // The Field is resolved from the first listener seen. Later calls apply it to
                // other listeners, and Field.get throws for an object of an unrelated class, which
                // ends in the catch and a null result.
                adField = getAgent().getFirstFieldOfType(listener, NativeAd.class);
                adField.setAccessible(true);
            }

            return (NativeAd) adField.get(listener);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\0', 30, 23)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
            return null;
        }
    }

    /**
     * Reads the first NativeEventListener-typed field declared on BaseNativeAd from the given ad.
     * Returns null if the lookup or the read fails.
     */
    private BaseNativeAd.NativeEventListener findEventListener(BaseNativeAd nativeAd) {
        try {
            if (eventListenerField == null) {
                eventListenerField = getAgent().getFirstFieldOfType(
                        BaseNativeAd.class, BaseNativeAd.NativeEventListener.class
                );
                eventListenerField.setAccessible(true);
            }

            return (BaseNativeAd.NativeEventListener) eventListenerField.get(nativeAd);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\0', 92, 51)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
            return null;
        }
    }

    /**
     * Impression and click events are dropped unless the first Set-typed field of the ad's base ad
     * is non-empty. Returns false on any failure as well, for example when that set is null.
     */
    private boolean hasImpressionData(NativeAd ad) {
        try {
            if (adSetField == null) {
                adSetField = getAgent().getFirstFieldOfType(BaseNativeAd.class, Set.class);
                adSetField.setAccessible(true);
            }

            Set adSet = (Set)adSetField.get(ad.getBaseNativeAd());
            return adSet.size() > 0;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\uc880', 177, 23)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
        }

        return false;
    }

    /**
     * Fills the three output objects in place. Every URL in the chosen tracking set goes into a
     * JSONArray under one key of adInfo. URLs that start with either of two prefixes also merge
     * buildDomainAdvertiser output into domainInfo and copy two query parameters into adData. When
     * several URLs match, later ones overwrite the adData keys. On failure, partial results remain
     * and adInfo may lack the array.
     */
    private void fillAdData(NativeAd ad, JSONObject adInfo, JSONObject adData,
                            JSONObject domainInfo) {
        JSONArray trackers;

        try {
            // false asks for the set whose URLs do not carry the key parameter; see
            // getTrackingSet.
            Set<String> trackingSet = getTrackingSet(ad, false);
            trackers = new JSONArray();

            if (trackingSet != null) {
                for (String s : trackingSet) {
                    trackers.put(s);
                    if (s.startsWith(decode('\0', 200, 20).intern()) ||
                            s.startsWith(decode('\uba50', 220, 21).intern())) {
                        getAgent().copyJSONEntries(
                                domainInfo, buildDomainAdvertiser(s, findTrackingKey(ad))
                        );
                        adData.put(
                                decode('\0', 241, 9).intern(),
                                getAgent().getQueryParameter(s, decode('\0', 250, 12).intern())
                        );
                        adData.put(
                                decode('\u92a6', 262, 15).intern(),
                                getAgent().getQueryParameter(s, decode('\0', 277, 11).intern())
                        );
                    }
                }
            }
            adInfo.put(decode('\ud92f', 288, 9).intern(), trackers);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\0', 297, 33)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
        }
    }

    /**
     * Returns the first URL, from the set chosen with searchSeparateForKey true, in which
     * containsParamNamed finds the three-character name. Returns null when there is no set or no
     * match.
     */
    private String findTrackingKey(NativeAd ad) {
        Set<String> trackingSet = getTrackingSet(ad, true);
        if (trackingSet == null) {
            return null;
        }

        for (String domain : trackingSet) {
            if (containsParamNamed(domain, decode('\0', 385, 3).intern())) {
                return domain;
            }
        }

        return null;
    }

    /**
     * Chooses between the ad's first and second Set-typed fields. For example, if the first set
     * has a URL with the key parameter, a request with true gets the first set and a request with
     * false gets the second. If the first set has no such URL, true gets the second and false gets
     * the first.
     */
    private Set<String> getTrackingSet(NativeAd ad, boolean searchSeparateForKey) {
        try {
            if (primarySetField == null) {
                primarySetField = getAgent().getFirstFieldOfType(NativeAd.class, Set.class, 0);
                primarySetField.setAccessible(true);
            }

            // A null first set makes the loop throw, so the result is null through the catch.
            Set<String> trackingSet = (Set<String>) primarySetField.get(ad);
            boolean trackingSetContainsKey = false;
            for (String domain : trackingSet) {
                if (containsParamNamed(domain, decode('\u1852', 382, 3).intern())) {
                    trackingSetContainsKey = true;
                    break;
                }
            }

            // The first set is returned when its holding the key matches the request,
            // otherwise the second set of the ad.
            if (trackingSetContainsKey == searchSeparateForKey) {
                return trackingSet;
            }

            if (trackingSetField == null) {
                // The second set's Field is resolved only when the first set is not the answer, so
                // it can stay uncached for a long time.
                trackingSetField = getAgent().getFirstFieldOfType(NativeAd.class, Set.class, 1);
                trackingSetField.setAccessible(true);
            }

            return (Set<String>) trackingSetField.get(ad);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\0', 330, 52)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
            return null;
        }
    }

    /**
     * Looks only at the first occurrence of a one-character marker and at the three characters
     * before it, so only a three-character name followed directly by the marker can match. If the
     * marker sits within the first three characters, the start index is negative and substring
     * throws an exception that is not caught here, so it reaches the caller's catch.
     */
    private static boolean containsParamNamed(String domainTrackingUrl, String paramName) {
        if (domainTrackingUrl.contains(decode('\u4a30', 388, 1).intern())) {
            String trimmedURL = domainTrackingUrl.substring(
                    domainTrackingUrl.indexOf(decode('\u4a30', 388, 1).intern()) - 3);
            if (trimmedURL.startsWith(paramName + decode('\u4a30', 388, 1).intern())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the base event from the base ad's hash code in hex and its class name. On failure, it
     * returns whatever entries were already put.
     */
    private JSONObject createAdInfo(BaseNativeAd baseAd) {
        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_KEY_AD_HASH, Integer.toHexString(baseAd.hashCode()));
            json.put(decode('\u16fa', 389, 9).intern(), baseAd.getClass().getName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decode('\ue807', 0, 30)
                            .intern(),
                    decode('\0', 398, 40)
                            .intern(),
                    decode('\u0b02', 53, 5)
                            .intern(),
                    e);
        }

        return json;
    }

    /**
     * Each output char is the table char XORed with i * decodeKey and with key, computed as a long
     * and cut to its low 16 bits by the cast. offset + length must stay inside encodedChars, or
     * the array read throws.
     */
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Holds the original listener strongly and the NativeAd only weakly, so the wrapper does not
     * keep the ad alive. Once the ad is collected, events stop but the delegate is still called.
     */
    final class EventForwardingListener implements BaseNativeAd.NativeEventListener {
        private BaseNativeAd.NativeEventListener delegate;
        private WeakReference<NativeAd> adRef;

        EventForwardingListener(BaseNativeAd.NativeEventListener listener, NativeAd ad) {
            delegate = listener;
            adRef = new WeakReference<NativeAd>(ad);
        }

        @Override
        public final void onAdImpressed() {
            final EventForwardingListener self = this;

            // The tracking work goes to onCallbackReceived. The delegate below is called after
            // this handoff, whether or not the runnable sends anything.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    AbstractNativeAdTracker outer = self.getOuterTracker();
                    NativeAd ad = self.adRef.get();
                    if (ad == null) {
                        return;
                    }

                    if (!outer.hasImpressionData(ad)) {
                        return;
                    }

                    JSONObject adJSON = outer.createAdInfo(ad.getBaseNativeAd());

                    BaseNativeAd baseAd = ad.getBaseNativeAd();
                    // Only ads implementing ImpressionInterface get a timestamp. For example, a
                    // current time of 10000 ms and a minimum view time of 1000 ms give 9000.
                    if (baseAd instanceof ImpressionInterface) {
                        try {
                            // Send impression timestamp at minimum on-screen time.
                            long impressionTimestamp = outer.getAgent().currentTimeInMilis() -
                                    ((ImpressionInterface) baseAd).getImpressionMinTimeViewed();
                            adJSON.put(EVENT_KEY_TIMESTAMP, impressionTimestamp);
                        } catch (JSONException e) {
                            // A failed put is only logged, and the event is still sent without the
                            // timestamp.
                            LogUtils.LogError(decode('\ue807', 0, 30).intern(),
                                    decode('\0', 143, 34).intern(), e);
                        }
                    }

                    JSONObject adInfo = new JSONObject();
                    JSONObject adData = new JSONObject();
                    JSONObject domainInfo = new JSONObject();

                    outer.fillAdData(ad, adInfo, adData, domainInfo);
                    // Impressions carry both the tracker array from adInfo and domainInfo. Clicks
                    // copy only domainInfo.
                    outer.getAgent().copyJSONEntries(adJSON, adInfo);
                    outer.getAgent().copyJSONEntries(adJSON, domainInfo);

                    outer.sendEvent(
                            EVENT_AD_DISPLAYED,
                            outer.enrichEvent(adJSON, Advertising.AdType.NATIVE, ad.getAdUnitId(), adData)
                    );
                }
            });

            // The delegate is null when the base ad had no listener before wrapping.
            if (delegate != null) {
                delegate.onAdImpressed();
            }
        }

        @Override
        public final void onAdClicked() {
            final EventForwardingListener self = this;

            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    AbstractNativeAdTracker outer = self.getOuterTracker();
                    NativeAd ad = self.adRef.get();
                    if (ad == null) {
                        return;
                    }

                    if (!outer.hasImpressionData(ad)) {
                        return;
                    }

                    JSONObject adJSON = outer.createAdInfo(ad.getBaseNativeAd());
                    JSONObject adInfo = new JSONObject();
                    JSONObject adData = new JSONObject();
                    JSONObject domainInfo = new JSONObject();

                    outer.fillAdData(ad, adInfo, adData, domainInfo);
                    // adInfo is filled but not copied here, so click events have no tracker array
                    // and no timestamp.
                    outer.getAgent().copyJSONEntries(adJSON, domainInfo);
                    outer.sendEvent(
                            EVENT_AD_CLICKED,
                            outer.enrichEvent(adJSON, Advertising.AdType.NATIVE, ad.getAdUnitId(), adData)
                    );
                }
            });

            if (delegate != null) {
                delegate.onAdClicked();
            }
        }

        /**
         * findNativeAd uses this to reach the original listener, which holds the NativeAd field.
         */
        final BaseNativeAd.NativeEventListener getDelegate() {
            return delegate;
        }

        final AbstractNativeAdTracker getOuterTracker() {
            // Qualified this returns the enclosing tracker that created this wrapper, the one
            // whose helpers and agent the runnables use.
            return AbstractNativeAdTracker.this;
        }
    }
}
