// Stand-in for the MoPub SDK: MoPubBrowser, the activity that opens an ad's link.
package com.mopub.common;

import android.app.Activity;

public class MoPubBrowser extends Activity {
}
