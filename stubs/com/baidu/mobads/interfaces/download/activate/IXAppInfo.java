/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces.download.activate;

/** An app that an ad led the user to download. */
public interface IXAppInfo {
    String getPackageName();

    boolean isExpired();
}
