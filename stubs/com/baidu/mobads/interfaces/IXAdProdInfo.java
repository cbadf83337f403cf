/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces;

import org.json.JSONObject;

/** The ad request: product type, requested size and its attributes. */
public interface IXAdProdInfo {
    String getProdType();

    int getRequestAdWidth();

    int getRequestAdHeight();

    JSONObject getAttribute();
}
