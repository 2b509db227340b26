/*
 * Connects the Amazon ads SDK to the agent: initialize() loads JavaScript into web views and
 * registers an AmazonAdsListener, while the getters report the connector's name, versions and
 * supported SDK range. Its fixed strings come from decodeString, which reads slices of one static
 * char table filled by the static initializer before any method can run. getSdkVersion reads the
 * version reported by AdRegistration and extracts part of it.
 */
package com.dralatec.traceback.integrations.amazonads;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AmazonAdsConnector extends DralatecConnector {
    AmazonAdsConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Load the SDK-specific JavaScript into web views.
        loadWebViewJs(decodeString((char) 0,0,889).intern(), decodeString((char) 0,889,18).intern(), decodeString('\u34c6',907,3).intern());

        // Subscribe to SDK-specific ad events.
        addAdListener(new AmazonAdsListener(this));
}

    @Override
    public String getConnectorName() {
        return decodeString((char) 0, 910, 9).intern();
    }

    @Override
    public String getConnectorDisplayName() {
        return decodeString('\u52a8', 919, 9).intern();
    }

    @Override
    public String getConnectorVersion() {
        return decodeString('\u26fb', 928, 5).intern();
    }

    @Override
    public String getSdkVersion() {
        String sdkVersionString = AdRegistration.getVersion();
        // matches() requires the whole version string to fit the pattern, not just a substring.
        Matcher sdkVersionMatcher = Pattern.compile(decodeString((char) 0,933,13).intern()).matcher(sdkVersionString);

        // No match: fall back to the last part of the split version string.
        if (!sdkVersionMatcher.matches()) {
            String[] parts = sdkVersionString.split(decodeString((char) 0,946,1).intern());
            // The split argument is a regex; a string without the separator yields one element, so
            // the whole string is returned.
            return parts[parts.length - 1];
        }

        return sdkVersionMatcher.group(1);
    }

    @Override
    public String getMinAgentVersion() {
        return decodeString('\ue07c', 947, 5).intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decodeString((char) 0, 952, 7).intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decodeString('\u38a1', 959, 5).intern();
    }

    // Decodes a string from the table by XOR-ing each entry with an index-based key and the given char.
    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // The long product is XOR-ed with the table char and the key, and the cast keeps the
            // low 16 bits; at index 0 the product is 0, so the result is just key ^ table entry.
            chars[index] = (char) (key ^ (index * decodeKey ^ decodeTable[offset + index]));
        }
        return new String(chars);
    }

    private static long decodeKey = 5651071311994349917L;
    private static char[] decodeTable;

    static {
        try {
            final String encodedTable = "";
            // 964 matches the largest slice used, offset 959 plus length 5.
            final char[] charArray = new char[964];
            // ISO-8859-1 maps each char to one byte, and asCharBuffer joins byte pairs big-endian
            // into chars.
            final ByteBuffer wrap = ByteBuffer.wrap(encodedTable.getBytes("ISO-8859-1"));
            wrap.asCharBuffer().get(charArray, 0, charArray.length);
            decodeTable = charArray;
        } catch (Throwable t) {
            // Lets the checked encoding exception escape the static block, surfacing as an
            // initializer error.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is erased, so t is thrown unchanged; the return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
