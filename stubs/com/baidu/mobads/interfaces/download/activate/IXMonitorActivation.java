/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces.download.activate;

/** What the activation monitor offers the host. */
public interface IXMonitorActivation {
    void addAppInfoForMonitor(IXAppInfo appInfo);

    void setIXActivateListener(IXActivateListener listener);

    void startMonitor();
}
