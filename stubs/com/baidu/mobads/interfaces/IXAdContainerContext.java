/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobads.interfaces.utils.IXAdLogger;
import com.baidu.mobads.interfaces.utils.IXAdUtils4Common;

/** Everything the host hands a container. */
public interface IXAdContainerContext {
    Activity getActivity();

    Context getApplicationContext();

    RelativeLayout getAdProdBase();

    IXAdInstanceInfo getAdInstanceInfo();

    IXAdProdInfo getAdProdInfo();

    IXAdConstants getAdConstants();

    IXAdUtils4Common getAdUtils4Common();

    IXAdContainerEventListener getAdContainerListener();

    IXAdResource getAdResource();

    IXAdLogger getAdLogger();
}
