/*
 * Tracks MoPub native ads by reading, through reflection on the click listener MoPub sets on an ad
 * container, the BaseNativeAd behind that container. setupListeners has the agent watch view
 * groups that carry such a listener. register reacts to an ad-displayed event by swapping the
 * renderer's view map, so each view the renderer later stores gets a frame listener that installs
 * the event listener. The reflected fields used by findNativeAd are cached in static fields shared
 * by all instances. destroy removes the view listeners using the same parameters that
 * setupListeners passed.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ClickInterface;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubCustomEventVideoNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

// internal implementation of a native ad tracker for MoPub
final class MoPubNativeAdTracker extends AbstractNativeAdTracker {

    /**
     * The flag decides whether the view filter in setupListeners rejects MediaLayout views.
     */
    MoPubNativeAdTracker(MoPubConnector connector, boolean excludeMediaLayouts) {
        super(connector);

        this.excludeMediaLayouts = excludeMediaLayouts;
    }

    @Override
    public void setupListeners() {
        // The filter keeps only ViewGroups whose click listener class is declared inside
        // NativeClickHandler or MoPubVideoNativeAd, which are the two cases findNativeAd can read
        // an ad from.
        getAgent().setupViewListeners(buildAdParams(), new ViewFilter() {
            @Override
            public boolean shouldKeep(View viewToCheck) {
                if (!(viewToCheck instanceof ViewGroup)) {
                    return false;
                }

                // With excludeMediaLayouts true the switch value is 13, so a MediaLayout is
                // rejected and any other view falls through to the click listener check in
                // default; with false the value 'S' goes straight to default.
                switch (excludeMediaLayouts ? 13 : 'S') {
                    case 13:
                        if(viewToCheck instanceof MediaLayout) {
                            return false;
                        }

                    default:

                        ViewGroup parent = (ViewGroup)viewToCheck;
                        View.OnClickListener onClickListener = getAgent().getOnClickListener(parent);

                        if(!isNativeClickHandler(onClickListener) && !isVideoNativeAdListener(onClickListener)) {
                            return false;
                        }
                }

                return true;
            }
        });
    }

    @Override
    public void register() {
        // The event name is EVENT_INTG_AD_DISPLAYED with two decoded strings appended, and the
        // event's first argument is taken as the ad container.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, 0, '\0').intern() + decodeString(11, 1, '\ub8cc').intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {

                final ViewGroup adContainer = (ViewGroup) getParam(0, args);
                // The ad lookup and the renderer hooking are posted to the main thread.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        final BaseNativeAd baseNativeAd = findNativeAd(adContainer);
                        if (baseNativeAd != null) {

                            // Resolves the NativeAd that wraps the found ad, which is needed to
                            // reach its renderer.
                            NativeAd nativeAd = findNativeAd(baseNativeAd);

                            try {
                                MoPubAdRenderer renderer = nativeAd.getMoPubAdRenderer();
                                // Only static and video renderers set the field; for any other
                                // renderer it stays null, so the get below throws and the catch
                                // reports it.
                                Field field = null;

                                if (renderer instanceof MoPubStaticNativeAdRenderer) {
                                    field = getAgent().getFirstFieldOfType(MoPubStaticNativeAdRenderer.class, WeakHashMap.class);
                                } else if (renderer instanceof MoPubVideoNativeAdRenderer) {
                                    field = getAgent().getFirstFieldOfType(MoPubVideoNativeAdRenderer.class, WeakHashMap.class);
                                }

                                // replace the renderer's view map so every rendered ad view gets a frame listener
                                @SuppressWarnings("unchecked") WeakHashMap<View, Object> weakHashMap = (WeakHashMap<View, Object>) field.get(renderer);
                                // The new map is built from the old one, so views already stored
                                // are kept, but only views put from now on get a frame listener.
                                field.set(renderer, new WeakHashMap<View, Object>(weakHashMap) {
                                    @Override
                                    public Object put(View key, Object value) {
                                        final ViewGroup adView = (ViewGroup) key;


                                        // The view is held weakly so the frame listener does not
                                        // keep it alive; once the view is collected, the listener
                                        // removes itself on its next frame.
                                        final WeakReference<ViewGroup> reference = new WeakReference<>(adView);
                                        final FrameListener listener = new FrameListener() {
                                            @Override
                                            public void onFrameChanged() {
                                                ViewGroup adContainer = reference.get();
                                                if (adContainer != null) {
                                                    BaseNativeAd baseNativeAd = findNativeAd(adContainer);
                                                    if (baseNativeAd != null) {
                                                        installEventListener(baseNativeAd);
                                                    }
                                                } else {
                                                    getAgent().removeFrameListener(this);
                                                }
                                            }
                                        };
                                        getAgent().setupFrameListener(listener);

                                        // Attaching re-adds and detaching removes the frame
                                        // listener, so it runs only while the view is in a window.
                                        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                            @Override
                                            public void onViewAttachedToWindow(View v) {
                                                getAgent().setupFrameListener(listener);
                                            }

                                            @Override
                                            public void onViewDetachedFromWindow(View v) {
                                                getAgent().removeFrameListener(listener);
                                            }
                                        });
                                        // The view and its value are still stored, so the map goes
                                        // on serving as the renderer's own map.
                                        return super.put(adView, value);
                                    }
                                });
                            } catch (Exception e) {
                                // The failure is reported, and the installEventListener call
                                // posted below still runs.
                                getAgent().sendErrorForIntegration(decodeString(26, 84, '\0').intern(), decodeString(36, 180, '\u8c21').intern(), decodeString(5, 175, '\u47ce').intern(), e);
                            }
                            // Installs the listener for the ad found now, whether or not the
                            // hooking worked, instead of waiting for a frame callback.
                            postOnMainThread(new SafeRunnable() {
                                @Override
                                public void safeRun() {installEventListener(baseNativeAd);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        // buildAdParams returns the same content on every call, so these parameters match the ones
        // setupListeners registered.
        getAgent().removeViewListeners(buildAdParams());
    }

    /**
     * Builds the parameters passed to the agent when adding and removing view listeners: the
     * ViewGroup class name, TracebackMoPub's class name, two true flags and decoded strings. If a
     * put throws, the error is logged and the partly filled object is returned.
     */
    private static JSONObject buildAdParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString(15, 12, '\u8d8f').intern(), ViewGroup.class.getName());
            params.put(decodeString(14, 27, '\0').intern(), decodeString(11, 1, '\ub8cc').intern());
            params.put(decodeString(10, 41, '\ua62d').intern(), true);
            params.put(decodeString(9, 51, '\0').intern(), true);
            params.put(decodeString(11, 60, '\0').intern(), TracebackMoPub.class.getName());
            params.put(decodeString(12, 71, '\0').intern(), decodeString(1, 83, '\0').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(26, 84, '\0').intern(), decodeString(29, 110, '\uc8cb').intern() + e + decodeString(3, 139, '\0').intern() + e.getLocalizedMessage());
        }

        return params;
    }

    private static boolean isNativeClickHandler(View.OnClickListener onClickListener) {
        if(onClickListener != null) {
            // A top-level listener class has no enclosing class, which selects 0 and returns
            // false; only classes declared inside NativeClickHandler, such as its inner or
            // anonymous classes, match.
            switch (onClickListener.getClass().getEnclosingClass() != null ? 1 : 0) {
                case 1:
                    return onClickListener.getClass().getEnclosingClass().equals(NativeClickHandler.class);
            }
        }

        return false;
    }

    private static boolean isVideoNativeAdListener(View.OnClickListener onClickListener) {
        if (onClickListener == null) {
            return false;
        }

        if (onClickListener.getClass().getEnclosingClass() == null) {
            return false;
        }

        // Same enclosing-class test as isNativeClickHandler, here against the video native ad
        // class.
        return onClickListener.getClass().getEnclosingClass().equals(MoPubCustomEventVideoNative.MoPubVideoNativeAd.class);
    }

    /**
     * Each cached field is found by the first successful lookup and then reused by all instances;
     * if a lookup finds nothing the field stays null and is searched again on the next call.
     */
    private static Field videoAdField;
    private static Field clickInterfaceField;
    private boolean excludeMediaLayouts;

    private BaseNativeAd findNativeAd(final ViewGroup adContainer) {
        try {
            final View.OnClickListener onClickListener = getAgent().getOnClickListener(adContainer);

            // The click handler case is checked first; a listener that matches neither case yields
            // null.
            if (isNativeClickHandler(onClickListener)) {
                // the click handler keeps the ad in its ClickInterface field
                if (clickInterfaceField == null) {
                    clickInterfaceField = getAgent().getFirstFieldOfType(onClickListener, ClickInterface.class);
                    if (clickInterfaceField == null) {
                        return null;
                    }
                    clickInterfaceField.setAccessible(true);
                }
                // The ad is read from the listener's ClickInterface field and cast to
                // BaseNativeAd.
                return (BaseNativeAd) clickInterfaceField.get(onClickListener);
            }

            if (!isVideoNativeAdListener(onClickListener)) {
                return null;
            }

            if (videoAdField == null) {
                videoAdField = getAgent().getFirstFieldOfType(onClickListener, MoPubCustomEventVideoNative.MoPubVideoNativeAd.class);
                if (videoAdField == null) {
                    return null;
                }
                videoAdField.setAccessible(true);
            }
            return (BaseNativeAd) videoAdField.get(onClickListener);
        } catch (Exception e) {
            // Any reflection failure is reported and treated as no ad found.
            getAgent().sendErrorForIntegration(decodeString(26, 84, '\0').intern(), decodeString(33, 142, '\0').intern(), decodeString(5, 175, '\u47ce').intern(), e);
            return null;
        }
    }

    /**
     * Reads len chars starting at index; char i is encodedData[index + i] XORed with i times
     * decodeKey, narrowed to char, and with mask.
     */
    static String decodeString(int len, int index, char mask) {
        char[] arr = new char[len];

        for (int i = 0; i < len; i++) {
            arr[i] = (char) (encodedData[index + i] ^ i * decodeKey ^ mask);
        }

        return new String(arr);
    }
	private static long decodeKey = -6266780630351850044L;
private static char[] encodedData = { };

}
