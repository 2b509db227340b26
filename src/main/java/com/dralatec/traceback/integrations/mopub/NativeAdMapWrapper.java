/*
 * WeakHashMap subclass that reports every put, a view key with its native ad value, to the
 * integration as a NativeAdCallbackTask and then stores the pair.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.View;

import com.mopub.nativeads.NativeAd;

import java.util.Map;
import java.util.WeakHashMap;

final class NativeAdMapWrapper extends WeakHashMap {
    final NativeAdMapInstaller installer;

    NativeAdMapWrapper(NativeAdMapInstaller nativeAdMapInstaller, Map map) {
        super();
        this.installer = nativeAdMapInstaller;
        // Copied after the installer is set, so put() can report the existing entries.
        putAll(map);
    }

    @Override
    public final Object put(Object key, Object value) {
        // Keys and values are cast unchecked, so a put of any other type throws ClassCastException
        // before anything is reported or stored.
        View view = (View) key;
        NativeAd nativeAd = (NativeAd) value;
        this.installer.integration.onCallbackReceived(new NativeAdCallbackTask(this, nativeAd));
        return super.put(view, nativeAd);
    }
}
