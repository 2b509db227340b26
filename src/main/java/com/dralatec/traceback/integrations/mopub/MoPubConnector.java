/*
 * Registers ad listeners for the MoPub ad formats the host app can load and reports this
 * connector's name and version metadata. The static initializer fills the shared character table
 * and derives four version strings from it with decodeString. The name getters and the two script
 * loads in initialize decode their strings from that same table. getSdkVersion reads a String
 * field of MoPub by reflection, with a fallback. Most methods also advance the shared counters
 * counterA and counterB modulo 128.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.mopub.common.MoPub;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;

/**
 * MoPub integration.
 */
class MoPubConnector extends DralatecConnector {

    /**
     * Each update adds a constant to one counter and takes the result modulo 128, so both stay in
     * 0..127 from their default of 0. For example, with counterA at 0, getConnectorVersion sets
     * counterB to 5.
     */
    private static int counterA;
    private static int counterB;
    /**
     * decodeString multiplies this by the character index, and the result is narrowed to char, so
     * only its low 16 bits affect each step.
     */
    private static long decodeKey;
    /**
     * This must be filled before any decodeString call, which is why the static initializer builds
     * it before deriving the version strings.
     */
    private static char[] encodedChars;

    private static int flowState;
    private static int flowCounter;
    /**
     * These four strings are assigned once in the static initializer and interned, so equal
     * strings share one instance.
     */
    public static String CONNECTOR_VERSION;
    public static String MIN_AGENT_VERSION;
    public static String SDK_MIN_SUPPORTED_VERSION;
    public static String SDK_MAX_SUPPORTED_VERSION;
    static {
        try {
            flowState = 0;
            flowCounter = 1;
            decodeKey = -1355547061770654404L;
            byte[] bytes = "".getBytes("ISO-8859-1");
            // The character table that the version strings are read from
            {
                char[] chars = new char[12470];
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                // The char view reads two bytes per char in ByteBuffer's default big-endian order.
                bb.asCharBuffer().get(chars, 0, chars.length);
                encodedChars = chars;
            }

            // The four calls read consecutive 5-char slices at 12450, 12455, 12460 and 12465, and
            // the last ends at 12470, the table length.
            MoPubConnector.CONNECTOR_VERSION = decodeString(5, 12450, '\0').intern();
            MoPubConnector.MIN_AGENT_VERSION = decodeString(5, 12455, '\0').intern();
            MoPubConnector.SDK_MIN_SUPPORTED_VERSION = decodeString(5, 12460, '\u8c25').intern();
            MoPubConnector.SDK_MAX_SUPPORTED_VERSION = decodeString(5, 12465, '\0').intern();

            // With flowCounter at 1, next is 126, so flowState becomes 126 and the even value
            // selects case 53.
            int next = flowCounter + 125;
            flowState = next % 128;
            switch (next % 2 != 0 ? 51 : 53) {
                case 53:
                    break;
                default:
                    Object[] objArr = null;
                    int i = objArr.length;
                    break;
            }
        } catch (Throwable th) {
            // rethrow's unchecked generic cast lets the caught Throwable be thrown without
            // declaring or wrapping it here; this throw statement exists only because rethrow
            // never returns normally.
            throw rethrow(th);
        }
    }

    MoPubConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Both script loads pass the same last two slices (14 chars at 3691 and 3 at 3705), and
        // the 3691-char first slice at offset 0 ends where the shared 14-char slice begins.
        loadUtilsJs(decodeString(3691, 0, '\u7c64').intern(), decodeString(14, 3691, '\0').intern(), decodeString(3, 3705, '\0').intern());
        loadWebViewJs(decodeString(8721, 3708, '\u245e').intern(), decodeString(14, 3691, '\0').intern(), decodeString(3, 3705, '\0').intern());

        AdClassProvider adClassProvider = AdClassProvider.create(getAgent().isProde());

        // The browser listener is added every time; each other listener is added only when its
        // AdClassProvider check returns true.
        addAdListener(new MoPubBrowserIntegration(this));

        if (adClassProvider.canLoadInterstitial()) {
            addAdListener(new MoPubIntegration(this));
        }

        if (adClassProvider.canLoadRewardedVideo()) {
            addAdListener(new MopubRewardedIntegration(this));
        }

        if (adClassProvider.canLoadBannerWebView()) {
            addAdListener(new MoPubAdTracker(this));
        }

        if (adClassProvider.canLoadNativeAd()) {
            addAdListener(new MopubNativeIntegration(this));
            // Native ads add two listeners, and the tracker is told whether the media layout class
            // can load.
            addAdListener(new MoPubNativeAdTracker(this, adClassProvider.canLoadMediaLayout()));
            int step = counterB + 15;
            counterA = step % 128;
        }
        int step = counterA + 11;
        counterB = step % 128;
    }

    @Override
    public String getConnectorName() {
        int step = counterA + 107;
        counterB = step % 128;
        // The name slice (5 chars at 12429), the display name (5 at 12434) and the SDK field name
        // (11 at 12439) run back to back up to 12450, where the version slices start.
        final String connectorName = decodeString(5, 12429, '\uefb1').intern();
        int nextStep = counterB + 105;
        counterA = nextStep % 128;
        switch (nextStep % 2 == 0 ? 51 : 5) {
            case 5:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return connectorName;
    }

    @Override
    public String getConnectorDisplayName() {
        int step = counterB + 71;
        counterA = step % 128;
        final String displayName = decodeString(5, 12434, '\0').intern();
        int nextStep = counterB + 83;
        counterA = nextStep % 128;
        switch (nextStep % 2 == 0 ? 1 : 0) {
            case 1:
                break;
            default:
                {
                    int quotient = 74 / 0;
                    break;
                }
        }
        return displayName;
    }

    @Override
    public String getConnectorVersion() {
        int step = counterA + 5;
        counterB = step % 128;
        // This returns the field of TracebackMoPub rather than this class's own CONNECTOR_VERSION,
        // and the min agent, min SDK and max SDK getters do the same.
        final String connectorVersion = TracebackMoPub.CONNECTOR_VERSION;
        int nextStep = counterB + 59;
        counterA = nextStep % 128;
        return connectorVersion;
    }

    @Override
    public String getSdkVersion() {
        int step = counterB + 39;
        counterA = step % 128;
        String result;
        try {
            // get(null) reads a static field. Any Exception, including a ClassCastException when
            // the field is not a String, sends control to the fallback.
            result = (String) MoPub.class.getDeclaredField(decodeString(11, 12439, '\u13db').intern()).get(null);
        } catch (Exception e) {
            // fall back to the first String field of MoPub
            try {
                // The fallback returns directly, skipping the counter update below. It returns
                // null only on IllegalAccessException, and other exceptions propagate.
                return (String) getAgent().getFirstFieldOfType(MoPub.class, String.class, 25, 0).get(null);
            } catch (IllegalAccessException e1) {
                return null;
            }
        }
        int nextStep = counterA + 45;
        counterB = nextStep % 128;
        switch (nextStep % 2 == 0 ? 50 : 9) {
            case 9:
                break;
            default:
                {
                    ((MoPubConnector) null).superHashCode();
                    break;
                }
        }
        return result;
    }

    @Override
    public String getMinAgentVersion() {
        int step = counterA + 109;
        counterB = step % 128;
        String result;
        switch (step % 2 == 0 ? 1 : 0) {
            case 0:
                result = TracebackMoPub.MIN_AGENT_VERSION;
                break;
            default:
                {
                    result = TracebackMoPub.MIN_AGENT_VERSION;
                    int quotient = 41 / 0;
                    break;
                }
        }
        int nextStep = counterA + 75;
        counterB = nextStep % 128;
        switch (nextStep % 2 != 0 ? 44 : 1) {
            case 44:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return result;
    }

    @Override
    public String getMinSdkVersion() {
        int step = counterB + 77;
        counterA = step % 128;
        final String minSdkVersion = TracebackMoPub.SDK_MIN_SUPPORTED_VERSION;
        int nextStep = counterB + 107;
        counterA = nextStep % 128;
        return minSdkVersion;
    }

    @Override
    public String getMaxSdkVersion() {
        int step = counterA + 71;
        counterB = step % 128;
        final String maxSdkVersion = TracebackMoPub.SDK_MAX_SUPPORTED_VERSION;
        int nextStep = counterA + 75;
        counterB = nextStep % 128;
        return maxSdkVersion;
    }

    // Decodes a string of the given length from the encoded character table, starting at offset.
    private static String decodeString(int length, int offset, char key) {
        int step = counterA + 85;
        counterB = step % 128;
        char[] decoded = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? 24 : 3) {
                case 3:
                    return new String(decoded);
                default:
                    {
                        decoded[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                        index++;
                        int nextStep = counterA + 115;
                        counterB = nextStep % 128;
                        // Every path continues the loop, so this switch only advances counterB.
                        switch (nextStep % 2 == 0 ? 78 : 13) {
                            default:
                                continue;
                        }
                    }
            }
        }
    }

    /**
     * The cast to T is erased and has no runtime check, so the argument itself is thrown whatever
     * its type.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
