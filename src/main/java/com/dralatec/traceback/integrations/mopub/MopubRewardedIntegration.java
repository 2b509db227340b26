package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.RewardedMraidActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;

import org.json.JSONObject;

final class MopubRewardedIntegration extends MopubAdAdapter {
    // Branch state for the parity checks below; some parities throw on purpose.
    private static int counter = 0;
    private static int toggle = 1;
    private static char[] charTable = {};

    private BroadcastReceiver _rewardedReceiver;
    private BroadcastReceiver _videoCloseReceiver;

    MopubRewardedIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        toggle = (counter + 67) % 128;
        try {
            getAgent().setupActivityListener(buildFlaggedEvent(RewardedMraidActivity.class.getName(), decode(new int[0], false, "").intern()));
        } catch (Throwable e) {
            getAgent().setupActivityListener(buildEventObject(MraidVideoPlayerActivity.class.getName(), decode(new int[0], false, "").intern()));
            return;
        }
        counter = (toggle + 13) % 128;
        getAgent().setupActivityListener(buildEventObject(MraidVideoPlayerActivity.class.getName(), decode(new int[0], false, "").intern()));
    }

    @Override
    public final void register() {
        final MopubRewardedIntegration mopubRewardedIntegration = this;
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode(new int[0], false, "").intern() + decode(new int[0], false, "").intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... eventParams) {
                mopubRewardedIntegration.onAdShown(eventData, (Activity) getParam(1, eventParams));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + decode(new int[0], false, "").intern() + decode(new int[0], false, "").intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... eventParams) {
                mopubRewardedIntegration.handleClickUrl(eventData, (WebView) getParam(0, eventParams), (WebViewClientWrapper) getParam(1, eventParams));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + decode(new int[0], false, "").intern() + decode(new int[0], false, "").intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... eventParams) {
                mopubRewardedIntegration.onAdClosed(eventData, (Activity) getParam(1, eventParams));
            }
        });
        toggle = (counter + 3) % 128;
        if (toggle % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    @Override
    public final void destroy() {
        counter = (toggle + 65) % 128;
        try {
            getAgent().removeActivityListener(buildFlaggedEvent(RewardedMraidActivity.class.getName(), decode(new int[0], false, "").intern()));
        } catch (Throwable e) {
        }
        getAgent().removeActivityListener(buildEventObject(MraidVideoPlayerActivity.class.getName(), decode(new int[0], false, "").intern()));
        counter = (toggle + 49) % 128;
        if (counter % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    @Override
    final Advertising.AdType getAdType() {
        Advertising.AdType adType;
        toggle = (counter + 89) % 128;
        if (toggle % 2 != 0) {
            adType = Advertising.AdType.REWARDED_VIDEO;
        } else {
            adType = Advertising.AdType.REWARDED_VIDEO;
            ((Object) null).hashCode();
        }
        return adType;
    }

    @Override
    final void startAd(Activity activity, Runnable adStartedCallback) {
        boolean isRewardedVideo = true;
        boolean shouldPlayVast;
        if (!registerRewardedReceiver(activity, adStartedCallback)) {
            toggle = (counter + 121) % 128;
            if (toggle % 2 == 0) {
                shouldPlayVast = activity instanceof MraidVideoPlayerActivity;
                Object[] obj = null;
                int length = obj.length;
            } else {
                shouldPlayVast = activity instanceof MraidVideoPlayerActivity;
            }
            if (shouldPlayVast) {
                VastVideoConfig vastVideoConfig = getVastConfig(activity);
                if (vastVideoConfig != null) {
                    toggle = (counter + 107) % 128;
                    if (!vastVideoConfig.isRewardedVideo()) {
                        isRewardedVideo = false;
                    }
                } else {
                    isRewardedVideo = false;
                }
                if (isRewardedVideo) {
                    handleVastVideo((MraidVideoPlayerActivity) activity, vastVideoConfig, adStartedCallback);
                    registerClickReceiver(activity);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(decode(new int[0], false, "").intern());
                    this._videoCloseReceiver = new VideoPlayerCloseReceiver(this);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(this._videoCloseReceiver, intentFilter);
                    return;
                }
                return;
            }
            adStartedCallback.run();
        }
    }

    private boolean registerRewardedReceiver(Activity activity, Runnable adStartedCallback) {
        toggle = (counter + 9) % 128;
        try {
            if (activity instanceof RewardedMraidActivity) {
                loadMraidResponse((RewardedMraidActivity) activity, adStartedCallback);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(decode(new int[0], true, "").intern());
                this._rewardedReceiver = new RewardedMraidCloseReceiver(this);
                LocalBroadcastManager.getInstance(activity).registerReceiver(this._rewardedReceiver, intentFilter);
                return true;
            }
        } catch (NoClassDefFoundError e) {
        }
        counter = (toggle + 91) % 128;
        if (counter % 2 != 0) {
            int i = 45 / 0;
        }
        return false;
    }

    @Override
    final boolean canShowAd(Activity currentActivity) {
        if (currentActivity instanceof MraidVideoPlayerActivity) {
            boolean rewardedVideo;
            VastVideoConfig vastVideoConfig = getVastConfig(currentActivity);
            if (vastVideoConfig != null) {
                counter = (toggle + 5) % 128;
                if (counter % 2 != 0) {
                    rewardedVideo = vastVideoConfig.isRewardedVideo();
                    int i = 36 / 0;
                } else {
                    rewardedVideo = vastVideoConfig.isRewardedVideo();
                }
            } else {
                rewardedVideo = false;
            }
            if (!rewardedVideo) {
                counter = (toggle + 47) % 128;
                return counter % 2 == 0;
            }
            return false;
        }
        return false;
    }

    @Override
    final void onAdClosed(final JSONObject impressionExtras, Activity appActivity) {
        toggle = (counter + 65) % 128;
        super.onAdClosed(impressionExtras, appActivity);
        if (this._videoCloseReceiver != null) {
            toggle = (counter + 97) % 128;
            if (toggle % 2 != 0) {
                LocalBroadcastManager.getInstance(appActivity).unregisterReceiver(this._videoCloseReceiver);
                this._videoCloseReceiver = null;
            } else {
                LocalBroadcastManager.getInstance(appActivity).unregisterReceiver(this._videoCloseReceiver);
                this._videoCloseReceiver = null;
                ((Object) null).hashCode();
            }
        }
        if (this._rewardedReceiver != null) {
            counter = (toggle + 17) % 128;
            LocalBroadcastManager.getInstance(appActivity).unregisterReceiver(this._rewardedReceiver);
            this._rewardedReceiver = null;
        }
    }

    private static String decode(int[] params, boolean reverse, String flags) {
        try {
            char[] buffer;
            toggle = (counter + 47) % 128;
            byte[] flagBytes = flags != null ? flags.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int delta = params[2];
            int rotation = params[3];
            char[] table = charTable;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            int j;
            char[] result;
            if (flagBytes != null) {
                char[] decoded = new char[length];
                j = 0;
                char previous = '\u0000';
                while (true) {
                    if (j >= length) {
                        buffer = decoded;
                        break;
                    }
                    if (flagBytes[j] == 1) {
                        counter = (toggle + 83) % 128;
                        decoded[j] = (char) (((chars[j] << 1) + 1) - previous);
                    } else {
                        decoded[j] = (char) ((chars[j] << 1) - previous);
                    }
                    char current = decoded[j];
                    j++;
                    previous = current;
                }
            } else {
                buffer = chars;
            }
            int k;
            if (rotation > 0) {
                result = new char[length];
                System.arraycopy(buffer, 0, result, 0, length);
                System.arraycopy(result, 0, buffer, length - rotation, rotation);
                System.arraycopy(result, rotation, buffer, 0, length - rotation);
            }
            if (reverse) {
                table = new char[length];
                k = 0;
                while (k < length) {
                    table[k] = buffer[(length - k) - 1];
                    k++;
                    toggle = (counter + 35) % 128;
                }
                result = table;
            } else {
                result = buffer;
            }
            if (delta > 0) {
                for (k = 0; k < length; k++) {
                    result[k] = (char) (result[k] - params[2]);
                }
            }
            String decodedString = new String(result);
            counter = (toggle + 43) % 128;
            if (counter % 2 == 0) {
                return decodedString;
            }
            Object[] obj2 = null;
            int unused = obj2.length;
            return decodedString;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
