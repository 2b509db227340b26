// Stand-in for the MoPub SDK: ClickInterface, for ads that handle their own clicks.
package com.mopub.nativeads;

public interface ClickInterface {
}
