/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces.download.activate;

/** The host hears here when a monitored app is installed and when it first runs. */
public interface IXActivateListener {
    void onAppInstalled(IXAppInfo appInfo);

    void onAppActivation(IXAppInfo appInfo);
}
