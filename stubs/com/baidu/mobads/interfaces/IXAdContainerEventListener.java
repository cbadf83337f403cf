/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces;

import java.util.HashMap;

/** How a container tells the host what happened. */
public interface IXAdContainerEventListener {
    void onAdLoaded(IXAdContainer container, IXAdInstanceInfo info, boolean success, HashMap<String, Object> extras);

    void onAdStarted(IXAdContainer container, IXAdInstanceInfo info, boolean success, HashMap<String, Object> extras);

    void onAdStoped(IXAdContainer container, IXAdInstanceInfo info, boolean success, boolean byUser, HashMap<String, Object> extras);
}
