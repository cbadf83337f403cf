/*
 * Declares nothing of its own beyond passing the factory and context up, so its subclasses get the
 * web-client AdContainer's fields and lifecycle unchanged.
 */
package com.baidu.mobads.container.interstitial;

import com.baidu.mobads.container.webclient.AdContainer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;

/** The HTML interstitial's base: the HTML container. */
public abstract class BaseHtmlAdContainer extends AdContainer {
    public BaseHtmlAdContainer(IXAdContainerFactory factory, IXAdContainerContext context) {
        super(factory, context);
    }
}
