/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces;

import org.json.JSONObject;

/** One ad as the host received it. */
public interface IXAdInstanceInfo {
    String getTitle();

    String getDescription();

    String getVideoUrl();

    String getLocalCreativeURL();

    int getActionType();

    JSONObject getOriginJsonObject();
}
