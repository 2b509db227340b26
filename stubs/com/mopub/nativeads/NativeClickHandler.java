// Stand-in for the MoPub SDK: NativeClickHandler, whose click listeners open a native ad's link.
package com.mopub.nativeads;

public class NativeClickHandler {
}
