/*
 * Handles the loaded ad data for a banner click: it builds enriched event metadata through the
 * owning tracker, decides whether the click is a primary or an extra click for that ad, and sends
 * the matching event. It shares the tracker's clickStates and eventCache maps with the impression
 * listener. Both maps are keyed by ad hash, and the impression listener sets the state back to
 * false each time the banner is displayed.
 */
package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class BannerClickListener implements JsonResultListener {
    private JSONObject event;
    private MoPubAdTracker owner;
    private WebView view;
    private AdResponse response;

    BannerClickListener(MoPubAdTracker tracker, JSONObject event, AdResponse adResponse, WebView view) {
        this.owner = tracker;
        this.event = event;
        this.response = adResponse;
        this.view = view;
    }

    @Override
    public void onResult(JSONObject adInfo) {
        // The enriched metadata is built once, up front, because every branch below sends it.
        JSONObject meta = this.owner.enrichEvent(this.event, Advertising.AdType.BANNER, this.response.getAdUnitId(), adInfo);
        String clickUrl = this.event.optString(this.owner.EVENT_KEY_CLICK_URL);
        // When the event has no hash, the view's identity hash in hex is used, so clicks and
        // impressions on the same WebView still share map entries.
        String hash = this.event.optString(this.owner.EVENT_KEY_AD_HASH, Integer.toHexString(this.view.hashCode()));
        if (!TextUtils.isEmpty(clickUrl)) {
            // A click URL with this prefix is always sent as a primary click and marks the ad as
            // clicked, even if it was clicked before. A later click without the prefix then goes
            // to EVENT_CLICK_EXTRA.
            if (clickUrl.startsWith(decodeChunks(new int[] {}, 14).intern())) {
                this.owner.clickStates.put(hash, true);
                if (this.owner.eventCache.get(hash) != null) {
                    this.owner.getAgent().copyJSONEntries(meta, owner.eventCache.get(hash));
                }
                this.owner.sendEvent(this.owner.EVENT_AD_CLICKED, meta);
                return;
            }
        }
        // A missing or false state counts as a first click. This branch leaves the state
        // unchanged, so repeated clicks without the prefix each send EVENT_AD_CLICKED.
        if (owner.clickStates.get(hash) != null && owner.clickStates.get(hash).booleanValue()) {
            this.owner.sendEvent(owner.EVENT_CLICK_EXTRA, meta);
        } else {
            // The destination URLs cached at impression time are merged into the metadata before
            // sending.
            if (owner.eventCache.get(hash) != null) {
                owner.getAgent().copyJSONEntries(meta, owner.eventCache.get(hash));
            }
            this.owner.sendEvent(owner.EVENT_AD_CLICKED, meta);
        }
    }

    /** Decrypts the packed string two ints (four chars) at a time. */
    private static String decodeChunks(int[] in, int length) {
        // Each int holds two chars, high 16 bits first, so 0x00410042 gives 'A' then 'B'. Two ints
        // form one block, which processBlock transforms in place. The input length must be even,
        // and length must not exceed twice the input length.
        char[] chars = new char[4];
        char[] packed = new char[in.length << 1];
        // The key table is cloned so the cipher never changes the shared static table between
        // calls.
        int[] bfkey = keyTable.clone();
        int i = 0;
        while (i < in.length) {
            chars[0] = (char) (in[i] >> 16);
            chars[1] = (char) in[i];
            chars[2] = (char) (in[i + 1] >> 16);
            chars[3] = (char) in[i + 1];
            BlowfishKeyedCipher.processBlock(chars, bfkey, false);
            packed[i << 1] = chars[0];
            packed[(i << 1) + 1] = chars[1];
            packed[(i << 1) + 2] = chars[2];
            packed[(i << 1) + 3] = chars[3];
            i += 2;
        }
        return new String(packed, 0, length);
    }

    private static int keyTable[] = new int[] {};
}
