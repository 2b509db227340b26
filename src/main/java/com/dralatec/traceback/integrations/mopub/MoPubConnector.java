package com.dralatec.traceback.integrations.mopub;
import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;

class MoPubConnector extends DralatecConnector {
    private static char[] encodedChars;
    private static long decodeKey;
    private static int flowState;
    private static int flowCounter;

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
                bb.asCharBuffer().get(chars, 0, 12470);
                encodedChars = chars;
            }

            MoPubConnector.CONNECTOR_VERSION = decode(5, 12450, '\0').intern();
            MoPubConnector.MIN_AGENT_VERSION = decode(5, 12455, '\0').intern();
            MoPubConnector.SDK_MIN_SUPPORTED_VERSION = decode(5, 12460, '\u8c25').intern();
            MoPubConnector.SDK_MAX_SUPPORTED_VERSION = decode(5, 12465, '\0').intern();

            int next = flowCounter + 125;
            flowState = next % 128;
            int tmp = next % 2 != 0 ? 51 : 53;
            switch (tmp) {
                case 53:
                    break;
                default:
                    Object[] objArr = null;
                    int i = objArr.length;
                    break;
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

}
