/* Stand-in for the host ad SDK's interface of this name (outside code, handed in by the SDK that loads the containers): only the members the containers call. */
package com.baidu.mobads.interfaces.utils;

/** The host's logger: each call logs its arguments. */
public interface IXAdLogger {
    void d(Object... args);

    void i(Object... args);

    void e(Object... args);
}
