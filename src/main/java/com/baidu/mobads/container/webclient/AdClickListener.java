/*
 * Handles ad events for an AdContainer, but acts only on clicks; every other callback is empty. On
 * a click, it sends two extra logs if the container's product type is splash. It then passes the
 * click to a new AdClickHandler and finally calls the container's afterAdClick.
 */
package com.baidu.mobads.container.webclient;

import com.baidu.mobads.container.components.click.AdClickHandler;
import com.baidu.mobads.container.config.AdEventListener;
import com.baidu.mobads.container.util.DeepLinkRegistry;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;

class AdClickListener implements AdEventListener {

	/**
	 * Set once in the constructor; every click reads its context, logging helpers and post-click
	 * step from here.
	 */
	final AdContainer adContainer;
	
	AdClickListener(AdContainer adContainer) {
		this.adContainer = adContainer;
	}

	@Override
    public void onAdClicked(IXAdInstanceInfo params){

        // The product type is compared with the splash constant. Both branches handle the click
        // the same way; the splash branch first sends an expand-click log and a splash log before
        // handling.
        if(adContainer.mAdContainerCxt.getAdConstants().getProductionTypeSplash().equals(adContainer.mAdContainerCxt.getAdProdInfo().getProdType())){
            adContainer.sendRsplashExpClickLog(2);
			DeepLinkRegistry.sendLog(adContainer.mApplicationContext, adContainer.mAdContainerCxt, DeepLinkRegistry.SPLASH_LOG_TYPE, 7);

            AdClickHandler clickHandler=new AdClickHandler();
            clickHandler.handle(adContainer,params,true,adContainer.getShouBaiLpFlag(adContainer.mAdContainerCxt,params));
        }else{
			AdClickHandler clickHandler=new AdClickHandler();
			clickHandler.handle(adContainer,params,true,adContainer.getShouBaiLpFlag(adContainer.mAdContainerCxt,params));
		}
		// Runs after the click handler in either branch, so the container's post-click step always
		// follows handling.
		adContainer.afterAdClick();
    }

	@Override
	public void onAdFailed(String message) {

	}

	@Override
	public void onAdShow() {

	}

	@Override
	public void onAdSwitch() {

	}

	@Override
	public void onExpand(boolean expanded) {

	}

	@Override
	public void onInited() {

	}

	@Override
	public void onPlayVideo(String url) {

	}

	@Override
	public void onPreloadEnd(boolean success) {

	}

	@Override
    public void onUseCustomClose(boolean useCustomClose){

    }

	@Override
    public void setVisibility(int visibility) {

    }
}
