// Stand-in for the MoPub SDK: MoPubAdRenderer, which draws native ads into views.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
