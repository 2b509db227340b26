package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Integration for the MoPub ad activities.
 */
@SuppressWarnings("unused")
final class MoPubIntegration extends MopubAdAdapter {

    // State of the branch counters used throughout this class.
    private static int flowCounter = 0;
    private static int flowToggle = 1;
    // Lookup grid and its width used by decode().
    private static char[] table = {};
    private static char gridWidth = '\u0006';

    MoPubIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        int state = flowToggle + 115;
        flowCounter = state % 128;
        getAgent().setupActivityListener(buildEventObject(
                MoPubActivity.class.getName(),
                decode(17, (byte) 5, "").intern()
        ));
        getAgent().setupActivityListener(buildFlaggedEvent(
                MraidActivity.class.getName(),
                decode(17, (byte) 5, "").intern()
        ));
        getAgent().setupActivityListener(buildEventObject(
                MraidVideoPlayerActivity.class.getName(),
                decode(17, (byte) 5, "").intern()
        ));
        int next = flowCounter + 31;
        flowToggle = next % 128;
    }

    @Override
    public final void register() {
        final String separator = decode(1, (byte) 115, "").intern();
        final String name = decode(17, (byte) 5, "").intern();
        final MoPubIntegration adapter = this;

        registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + name, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... opts) {
                adapter.onAdShown(data, (Activity) getParam(1, opts));
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + separator + name, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... opts) {
                adapter.loadAdUrl(data, (WebView) getParam(0, opts));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + separator + name, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... opts) {
                adapter.handleClickUrl(data, (WebView) getParam(0, opts),
                        (WebViewClientWrapper) getParam(1, opts));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + separator + name, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... opts) {
                adapter.onAdClosed(data, (Activity) getParam(1, opts));
            }
        });

        registerForEvent(EVENT_CUSTOM + separator + name, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... opts) {
                adapter.tryRecordImpression(data);
            }
        });

        int state = flowToggle + 101;
        flowCounter = state % 128;
        if (state % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final void destroy() {
        int state = flowToggle + 69;
        flowCounter = state % 128;
        getAgent().removeActivityListener(buildEventObject(
                MoPubActivity.class.getName(),
                decode(17, (byte) 5, "").intern()
        ));
        getAgent().removeActivityListener(buildFlaggedEvent(
                MraidActivity.class.getName(),
                decode(17, (byte) 5, "").intern()
        ));
        getAgent().removeActivityListener(buildEventObject(
                MraidVideoPlayerActivity.class.getName(),
                decode(17, (byte) 5, "").intern()
        ));
        int next = flowToggle + 99;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    final Advertising.AdType getAdType() {
        int state = flowCounter + 53;
        flowToggle = state % 128;
        Advertising.AdType type = Advertising.AdType.INTERSTITIAL;
        if (state % 2 == 0) {
            ((MoPubIntegration) null).superHashCode();
        }
        int next = flowToggle + 77;
        flowCounter = next % 128;
        return type;
    }

    @Override
    final void startAd(Activity activity, final Runnable preShowCallback) {
        // if the activity is of type MoPubActivity that means we can use it to figure out the ad
        if (activity instanceof MoPubActivity) {
            MoPubActivity moPubActivity = (MoPubActivity) activity;

            try {
                Field adReportField = getAgent().getFirstFieldWithPrefix(
                        moPubActivity.getClass().getSuperclass(), AdReport.class.getName());
                adReportField.setAccessible(true);
                AdReport adReport = (AdReport) adReportField.get(moPubActivity);

                Field adRespField = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
                adRespField.setAccessible(true);
                final AdResponse adResponse = (AdResponse) adRespField.get(adReport);

                loadAdResponseData(adResponse, new AdResponseListener(this, adResponse, preShowCallback));
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(
                        decode(32, (byte) 1, "").intern(),
                        decode(43, (byte) 122, "").intern() + e.getLocalizedMessage(),
                        decode(5, (byte) 88, "").intern(),
                        e
                );
                preShowCallback.run();
            }
        } else if (activity instanceof MraidActivity) {
            loadMraidResponse((MraidActivity) activity, preShowCallback);
        } else if (activity instanceof MraidVideoPlayerActivity) {
            VastVideoConfig vastVideoConfig = getVastConfig(activity);
            boolean isRewardableVideo = false;
            if (vastVideoConfig != null) {
                int state = flowToggle + 33;
                flowCounter = state % 128;
                isRewardableVideo = vastVideoConfig.isRewardedVideo();
                if (state % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
            }
            if (!isRewardableVideo) {
                handleVastVideo((MraidVideoPlayerActivity) activity, vastVideoConfig, preShowCallback);
                registerClickReceiver(activity);
                int next = flowCounter + 119;
                flowToggle = next % 128;
                if (next % 2 == 0) {
                    int quotient = 69 / 0;
                }
            }
        } else {
            preShowCallback.run();
            int state = flowCounter + 77;
            flowToggle = state % 128;
            if (state % 2 == 0) {
                int quotient = 36 / 0;
            }
        }
    }

    @Override
    final boolean canShowAd(Activity activity) {
        int state = flowToggle + 19;
        flowCounter = state % 128;
        if (!(activity instanceof MraidVideoPlayerActivity)) {
            return false;
        }
        int next = flowCounter + 53;
        flowToggle = next % 128;
        VastVideoConfig vastVideoConfig = getVastConfig(activity);
        if (next % 2 == 0) {
            int quotient = 30 / 0;
        }
        if (vastVideoConfig == null || !vastVideoConfig.isRewardedVideo()) {
            return false;
        }
        int last = flowToggle + 57;
        flowCounter = last % 128;
        return true;
    }

    // Decodes a string by substituting character pairs through the lookup grid.
    private static String decode(int length, byte offset, String encoded) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] grid = table;
        char width = gridWidth;
        char[] output = new char[length];
        if (length % 2 != 0) {
            int state = flowCounter + 69;
            flowToggle = state % 128;
            if (state % 2 == 0) {
                length += 117;
                output[length] = (char) (input[length] * offset);
            } else {
                length--;
                output[length] = (char) (input[length] - offset);
            }
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                int state = flowToggle + 15;
                flowCounter = state % 128;
                char first = input[i];
                char second = input[i + 1];
                if (first == second) {
                    output[i] = (char) (first - offset);
                    output[i + 1] = (char) (second - offset);
                    continue;
                }
                int row1 = ModMath.divide(first, width);
                int col1 = ModMath.remainder(first, width);
                int row2 = ModMath.divide(second, width);
                int col2 = ModMath.remainder(second, width);
                if (col1 == col2) {
                    int prevRow1 = ModMath.previousIndex(row1, width);
                    int prevRow2 = ModMath.previousIndex(row2, width);
                    output[i] = grid[ModMath.multiplyAdd(prevRow1, col1, width)];
                    output[i + 1] = grid[ModMath.multiplyAdd(prevRow2, col2, width)];
                } else if (row1 == row2) {
                    int next = flowCounter + 109;
                    flowToggle = next % 128;
                    int prevCol1 = ModMath.previousIndex(col1, width);
                    int prevCol2 = ModMath.previousIndex(col2, width);
                    output[i] = grid[ModMath.multiplyAdd(row1, prevCol1, width)];
                    output[i + 1] = grid[ModMath.multiplyAdd(row2, prevCol2, width)];
                } else {
                    output[i] = grid[ModMath.multiplyAdd(row1, col2, width)];
                    output[i + 1] = grid[ModMath.multiplyAdd(row2, col1, width)];
                }
            }
        }
        return new String(output);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
