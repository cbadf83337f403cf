/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces.utils;

import android.content.Context;

/** The host's size helpers. */
public interface IXAdUtils4Common {
    /** dp to px. */
    int getPixel(Context context, int dp);

    /** px to dp. */
    int getLogicalPixel(Context context, int px);
}
