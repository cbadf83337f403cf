/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces;

import android.graphics.Bitmap;

/** Pictures the host ships. */
public interface IXAdResource {
    Bitmap getInterstitialVideoClose();
}
