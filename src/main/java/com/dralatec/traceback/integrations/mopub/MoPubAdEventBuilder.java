/*
 * Builds JSON event objects that describe MoPub ad activity for the connector that
 * ConnectorAdListener wraps. buildEventObject makes a base event, and buildFlaggedEvent adds one
 * true flag to it. enrichEvent then merges metadata into an event, derives a package name from the
 * click URL, and stamps the ad id, type, integration name and versions. loadAdResponseData gathers
 * fields from an AdResponse and may pass the response body to a JavaScript utility, handing the
 * merged result to a listener later. Static and instance helpers pull out an impression URL, a
 * URL-decoded value or advertiser fields, and extractUrlFields splits URL fields into a separate
 * object.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for MoPub ad listeners; subclasses get the event-building helpers below.
 */
abstract class MoPubAdEventBuilder extends ConnectorAdListener {

    // XOR key and encoded character table used by decodeString(char, int, int)
    private static long STRING_KEY = -6480743494921686175L;
    /**
     * decodeString reads STRING_TABLE[offset + i] for each i below length, so every (offset,
     * length) pair used in this class has to fall inside this array.
     */
    private static char[] STRING_TABLE = {};

    // Block cipher keys used by decodeCallbackString(String)
    private static char cipherKey1 = '\u3575';
    private static char cipherKey2 = '\uf752';
    private static char cipherKey3 = '\ued88';
    private static char cipherKey4 = '\u07ca';

    Map<String,JSONObject> eventCache = new HashMap<String, JSONObject>();

    MoPubAdEventBuilder(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Puts five fields: the class name, the placement name, a true flag, an empty string and the
     * result of getWebViewJs(). A JSONException stops the remaining puts but is only logged, so
     * the caller still gets the fields added before the failure.
     */
    final JSONObject buildEventObject(String className, String placementName) {
        JSONObject event = new JSONObject();
        try {
            event.put(decodeString('\0', 14, 0).intern(), className);
            event.put(decodeString('\ued3a', 14, 14).intern(), placementName);
            event.put(decodeString('\0', 16, 28).intern(), true);
            event.put(decodeString('\u888b', 9, 44).intern(), "");
            event.put(decodeString('\0', 10, 53).intern(), getWebViewJs());
        } catch (JSONException e) {
            // Every logged failure in this class uses this same decoded tag, with the exception
            // details appended to the message.
            LogUtils.LogError(decodeString('\0', 22, 63).intern(), decodeString('\0', 29, 85).intern() + e + decodeString('\u7528', 3, 114).intern() + e.getLocalizedMessage());
        }

        return event;
    }

    /**
     * If the extra put fails, the error is only logged and the caller receives the unflagged base
     * event.
     */
    final JSONObject buildFlaggedEvent(String className, String placementName) {
        JSONObject event = buildEventObject(className, placementName);
        try {
            event.put(decodeString('\0', 17, 117).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 22, 63).intern(), decodeString('\0', 29, 85).intern() + e + decodeString('\u7528', 3, 114).intern() + e.getLocalizedMessage());
        }

        return event;
    }

    /**
     * Changes source in place and returns that same object. Metadata is merged through
     * copyJSONEntries before any of the fixed fields are written.
     */
    final JSONObject enrichEvent(JSONObject source, Advertising.AdType type, String adId, JSONObject metaData) {
        if (metaData != null) {
            getAgent().copyJSONEntries(source, metaData);
        }

        // The package name is derived only when a click URL is present. A failure here is logged
        // and does not stop the fields written below.
        if (source.has(EVENT_KEY_CLICK_URL)) {
            try {
                String clickUrl = source.optString(EVENT_KEY_CLICK_URL);
                String packageName = getAgent().extractPackageNameFromString(clickUrl);
                source.put(EVENT_KEY_AD_PACKAGE, packageName);
            } catch (JSONException e) {
                LogUtils.LogError(decodeString('\0', 22, 63).intern(), decodeString('\0', 35, 134).intern() + e.getLocalizedMessage());
            }
        }

        try {
            source.put(decodeString('\0', 6, 169).intern(), adId);
            // A null type is stored as null, and org.json's put removes the key in that case.
            source.put(EVENT_KEY_AD_TYPE, type == null ? null : type.getValue());
            source.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            source.put(EVENT_KEY_IV, TracebackMoPub.CONNECTOR_VERSION);
            source.put(EVENT_KEY_SIV, getConnector().getSdkVersion());

            // optString gives an empty string when the key is absent. Unless spec equals one of
            // two decoded values, it replaces the integration field, and the connector name moves
            // to EVENT_KEY_PLGN.
            String spec = source.optString(decodeString('\0', 9, 175).intern());
            if (!spec.equals(decodeString('\0', 11, 184).intern()) && !spec.equals(decodeString('\u1b6b', 4, 195).intern())) {
                // Cuts the text at the last occurrence of the four-character suffix. For example,
                // a 12-character spec ending in it is stored as its first 8 characters.
                if (spec.endsWith(decodeString('\0', 4, 199).intern())) {
                    spec = spec.substring(0, spec.lastIndexOf(decodeString('\0', 4, 199).intern()));
                }
                source.put(EVENT_KEY_INTEGRATION, spec);
                source.put(EVENT_KEY_PLGN, getConnector().getConnectorName());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 22, 63).intern(), decodeString('\u3c73', 27, 203).intern() + e.getLocalizedMessage());
        }

        return source;
    }

    /**
     * adData reaches resultListener by one of two routes. It is passed directly at the end, or
     * from the JsCallback when the JavaScript path is taken.
     */
    final void loadAdResponseData(final AdResponse adResponse, final JsonResultListener resultListener) {
        final JSONObject adData = new JSONObject();
        try {
            String adNetworkType = adResponse.getNetworkType();
            adData.put(decodeString('\0', 9, 175).intern(), adNetworkType);
            adData.put(decodeString('\u5014', 15, 286).intern(), adResponse.getDspCreativeId());
            adData.put(decodeString('\0', 8, 301).intern(), adResponse.getAdType());
            // When the network type equals this decoded value, no JavaScript call is made and the
            // three fields go straight to the listener. A null network type takes the JavaScript
            // path and sends an empty string instead.
            if (!decodeString('\0', 11, 184).intern().equals(adNetworkType)) {
                final String tag = decodeString('\0', 20, 309).intern();
                String networkType;

                if (adNetworkType != null) {
                    networkType = adNetworkType;
                } else {
                    networkType = "";
                }
                String stringBody = adResponse.getStringBody();
                callUtilsJsFunction(new JsCallback() {
                    @Override
                    public void onResult(String resultStr) {

                        try {
                            final JSONObject result = new JSONObject(resultStr);

                            // Without the decoded error key, EVENT_KEY_EMPTY is dropped and the
                            // rest of the result is merged into adData. With it, the error text is
                            // removed and reported along with the remaining result.
                            if (!result.has(decodeCallbackString("").intern())) {
                                result.remove(EVENT_KEY_EMPTY);
                                getAgent().copyJSONEntries(adData, result);
                            } else {
                                String error = (String) result.remove(decodeCallbackString("").intern());
                                getAgent().sendErrorForIntegration(decodeCallbackString("").intern(), error, decodeCallbackString("").intern(), null, result);
                            }
                        } catch (Exception e) {
                            // A parse or merge exception is reported with the tag appended. The
                            // listener still receives adData with whatever fields it already had.
                            getAgent().sendErrorForIntegration(decodeCallbackString("").intern(), decodeCallbackString("").intern() + tag, decodeCallbackString("").intern(), e);
                        }
                        resultListener.onResult(adData);
                    }

                    @Override
                    public void onError(String error) {
                        // On a JavaScript error the listener gets adData holding only the fields
                        // put before the call.
                        getAgent().sendErrorForIntegration(decodeCallbackString("").intern(), error, decodeCallbackString("").intern(), null);
                        resultListener.onResult(adData);
                    }
                }, tag, networkType, stringBody);
                // Returning here keeps the call below from delivering adData a second time;
                // delivery is left to the callback.
                return;
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 22, 63).intern(), decodeString('\uede9', 45, 329).intern() + e.getLocalizedMessage());
        }
        resultListener.onResult(adData);
    }

    /**
     * On a JSONException the error is logged and an empty object is returned.
     */
    static JSONObject buildImpressionJson(AdResponse adResponse) {
        JSONObject impressionJson = new JSONObject();
        try {
            impressionJson.put(decodeString('\0', 8, 230).intern(), adResponse.getImpressionTrackingUrl());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 22, 63).intern(), decodeString('\0', 48, 238).intern() + e.getLocalizedMessage());
        }
        return impressionJson;

    }

    /**
     * Finds the first occurrence of a seven-character decoded marker and skips it plus one more
     * character. It then keeps text up to the first one-character separator, or to the end, and
     * URL-decodes it. For example, a marker at index 10 makes the value start at index 18. The
     * method returns null when the marker is absent or any exception occurs, including a null url.
     */
    static String extractEncodedUrl(String url) {
        try {
            String marker = decodeString('\u3642', 7, 374);
            if (url.contains(marker.intern())) {
                String start = url.substring(url.indexOf(marker.intern()) + marker.length() + 1);
                final String separator = decodeString('\0', 1, 381);
                if (start.contains(separator.intern())) {
                    start = start.substring(0, start.indexOf(separator.intern()));
                }

                String enc = decodeString('\0', 5, 382);
                return URLDecoder.decode(start, enc.intern());
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Returns null unless the URL carries the decoded query parameter. Otherwise it returns a
     * domain-type advertiser with that value as id and source as the destination URL, and a failed
     * put is ignored.
     */
    final JSONObject buildDomainAdvertiser(String url, String source) {
        JSONObject adv = null;
        String domainId = getAgent().getQueryParameter(url, decodeString('\0', 9, 387).intern());
        if (domainId != null) {
            adv = new JSONObject();
            try {
                adv.put(EVENT_KEY_ADVERTISER_ID, domainId);
                adv.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                adv.put(EVENT_KEY_DESTINATION_URL, source);
            } catch (JSONException e) { }
        }
        return adv;
    }

    /**
     * Moves six URL and advertiser keys out of source into a new object. A key absent from source
     * gives a null fallback, so it is left out of result. Each put has its own try, so one failure
     * does not skip the others.
     */
    final JSONObject extractUrlFields(JSONObject source) {
        JSONObject result = new JSONObject();
        try { result.put(EVENT_KEY_DESTINATION_URL, source.optString(EVENT_KEY_DESTINATION_URL, null)); } catch (JSONException e) { }
        try { result.put(EVENT_KEY_FINAL_URL, source.optString(EVENT_KEY_FINAL_URL, null)); } catch (JSONException e) { }
        try { result.put(EVENT_KEY_SOURCE_URL, source.optString(EVENT_KEY_SOURCE_URL, null)); } catch (JSONException e) { }
        try { result.put(EVENT_KEY_ADVERTISER_ID, source.optString(EVENT_KEY_ADVERTISER_ID, null)); } catch (JSONException e) { }
        try { result.put(EVENT_KEY_ADVERTISER_ID_TYPE, source.optString(EVENT_KEY_ADVERTISER_ID_TYPE, null)); } catch (JSONException e) { }
        try { result.put(EVENT_KEY_ADVERTISER_ID_SOURCE, source.optString(EVENT_KEY_ADVERTISER_ID_SOURCE, null)); } catch (JSONException e) { }
        source.remove(EVENT_KEY_DESTINATION_URL);
        source.remove(EVENT_KEY_FINAL_URL);
        source.remove(EVENT_KEY_SOURCE_URL);
        source.remove(EVENT_KEY_ADVERTISER_ID);
        source.remove(EVENT_KEY_ADVERTISER_ID_TYPE);
        source.remove(EVENT_KEY_ADVERTISER_ID_SOURCE);
        return result;
    }

    // Decodes a string of the given length from the character table, XOR-ing with the index-scaled key and the mask
    private static String decodeString(char mask, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // At i = 0 the key term is zero, so the first character depends only on the table
            // entry and the mask. Later characters also XOR in the low 16 bits of i * STRING_KEY.
            chars[i] = (char) (STRING_TABLE[offset + i] ^ i * STRING_KEY ^ mask);
        }
        return new String(chars);
    }

    // Decrypts the input two characters at a time; the first decrypted character holds the result length
    private static String decodeCallbackString(String encoded) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] output = new char[input.length];
        char[] block = new char[2];
        // Input is consumed in pairs, so its length must be even or input[i + 1] goes out of
        // bounds.
        for (int i = 0; i < input.length; i += 2) {
            block[0] = input[i];
            block[1] = input[i + 1];
            TeaCharDecipher.decipher(block, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
            output[i] = block[0];
            output[i + 1] = block[1];
        }
        // The first decrypted character gives the number of characters to keep, read starting at
        // index 1.
        return new String(output, 1, output[0]);
    }

}
