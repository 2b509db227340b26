// Stand-in for the MoPub SDK: MraidVideoPlayerActivity, the activity that plays a VAST video.
package com.mopub.mobileads;

import android.app.Activity;

public class MraidVideoPlayerActivity extends Activity {
}
