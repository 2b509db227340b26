/*
 * Reports whether five ad SDK classes (interstitial, rewarded video, banner web view, native ad,
 * media layout) can be loaded, through a provider picked once by create. One provider returns
 * class literals directly; the other looks each class up by name at runtime with Class.forName.
 * Each canLoad method calls its matching getter, writes a debug log line and turns any Throwable
 * into false. Log texts and class names are both built from char tables by the same XOR scheme.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.LogUtils;

abstract class AdClassProvider {

    /**
     * With true, a missing class shows up when its literal is resolved. With false, it shows up as
     * ClassNotFoundException from Class.forName.
     */
    static AdClassProvider create(boolean useRealClass) {
        if (useRealClass) {
            return new MoPubClassProvider();
        } else {
            return new DecodedClassProvider();
        }
    }

    /**
     * Returns true only if the getter returns without throwing. Catching Throwable rather than
     * Exception also covers linkage errors from the class-literal provider. The other four canLoad
     * methods repeat this pattern with their own getter and log slices.
     */
    final boolean canLoadInterstitial() {
        try {
            getInterstitialClass();
            // Every log call passes the same first string (seed, length 30, offset 0). The message
            // comes from a separate slice of logTable.
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\0', 28, 30).intern());

            return true;
        } catch (Throwable ignored) {
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\0', 33, 58).intern());

            return false;
        }
    }

    final boolean canLoadRewardedVideo() {
        try {
            getRewardedVideoClass();
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\u60ad', 30, 91).intern());

            return true;
        } catch (Throwable ignored) {
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\udb6c', 35, 121).intern());

            return false;
        }
    }

    final boolean canLoadBannerWebView() {
        try {
            getBannerWebViewClass();
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\u7e2f', 22, 156).intern());

            return true;
        } catch (Throwable ignored) {
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\0', 27, 178).intern());

            return false;
        }
    }

    final boolean canLoadNativeAd() {
        try {
            getNativeAdClass();
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\u97b0', 22, 205).intern());

            return true;
        } catch (Throwable ignored) {
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\u7a01', 27, 227).intern());

            return false;
        }
    }

    final boolean canLoadMediaLayout() {
        try {
            getMediaLayoutClass();
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\0', 30, 254).intern());

            return true;
        } catch (Throwable ignored) {
            LogUtils.LogDebug(decodeLogString('\ub999', 30, 0).intern(), decodeLogString('\0', 34, 284).intern());

            return false;
        }
    }

    // Decodes the obfuscated log strings of this class.
    private static String decodeLogString(char seed, int len, int pos) {
        // Note the parameter order here is (len, pos), the reverse of decode in the nested
        // provider. Message slices sit end to end in logTable: 30+28=58, 58+33=91, and so on up to
        // 284+34=318. So the table must hold at least 318 chars.
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // Each char is seed XOR (logKey*i) XOR logTable[pos+i], cut to 16 bits by the cast.
            // The long product may overflow, but only its low 16 bits matter. For example, at i=0
            // the key term is 0, so the first char is just seed ^ logTable[pos].
            chars[i] = (char) (seed ^ logKey * i ^ logTable[pos + i]);
        }
        return new String(chars);
    }

    private static final long logKey = 3300834306496422629L;

    private static char[] logTable = {};

    /**
     * The getters declare ClassNotFoundException so the name-based provider can pass forName
     * failures up to canLoad. The class-literal overrides drop the throws clause.
     */
    abstract Class getInterstitialClass() throws ClassNotFoundException;

    abstract Class getRewardedVideoClass() throws ClassNotFoundException;

    abstract Class getBannerWebViewClass() throws ClassNotFoundException;

    abstract Class getNativeAdClass() throws ClassNotFoundException;

    abstract Class getMediaLayoutClass() throws ClassNotFoundException;

    // region [Real class provider]
    static final class MoPubClassProvider extends AdClassProvider {

        /**
         * Returns class literals, so the SDK classes are linked directly. If one is absent,
         * resolving the literal throws an Error, which canLoad catches.
         */
        @Override
        protected final Class getInterstitialClass() {
            return MoPubInterstitial.class;
        }

        @Override
        protected final Class getRewardedVideoClass() {
            return MoPubRewardedVideos.class;
        }

        @Override
        protected final Class getBannerWebViewClass() {
            return HtmlBannerWebView.class;
        }

        @Override
        protected final Class getNativeAdClass() {
            return NativeAd.class;
        }

        @Override
        protected final Class getMediaLayoutClass() {
            return MediaLayout.class;
        }
    }
    // endregion

    // region [Decoded class provider]
    static final class DecodedClassProvider extends AdClassProvider {

        /**
         * Each getter builds a fully qualified name from its slice of table and loads it with
         * Class.forName.
         */
        @Override
        protected final Class getInterstitialClass() throws ClassNotFoundException {
            return Class.forName(decode(
                '\ue648',
                0,
                37).intern());
        }

        @Override
        protected final Class getRewardedVideoClass() throws ClassNotFoundException {
            return Class.forName(decode(
                '\uadc0',
                37,
                39).intern());
        }

        @Override
        protected final Class getBannerWebViewClass() throws ClassNotFoundException {
            return Class.forName(decode(
                '\ucd2f',
                76,
                37).intern());
        }

        @Override
        protected final Class getNativeAdClass() throws ClassNotFoundException {
            return Class.forName(decode(
                '\u1583',
                113,
                28).intern());
        }

        @Override
        protected final Class getMediaLayoutClass() throws ClassNotFoundException {
            return Class.forName(decode(
                '\0',
                141,
                31).intern());
        }

        // region [Decoding]
        private static String decode(char seed, int pos, int len) {
            char[] chars = new char[len];
            for (int i = 0; i < len; i++) {
                // Uses the same XOR formula as decodeLogString, but with its own key and table.
                chars[i] = (char) (seed ^ key * i ^ table[pos + i]);
            }
            return new String(chars);
        }

        // Key
        private static final long key = 8525839067176201257L;

        private static char[] table = {};
        // endregion
    }
    // endregion

}
