/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces.error;

/** The host's error codes that the containers report. */
public enum XAdErrorCode {
    NETWORK_UNCONNECT
}
