/*
 * Loads an ad in two stages: an AdRequest fetches and decodes the ad data, then an
 * AdCreativeViewLoader builds the creative view from it. The loader is the callback for both
 * stages and forwards the outcome to a single AdLoaderCallback. A failure at either stage ends in
 * onAdLoadFailed, and onAdLoaded comes only after the view has loaded.
 */
package com.alviro.sdk;

import android.content.Context;

class AdLoader implements AdCreativeViewLoader$Callback, AdRequestCallback {

	private AdRequest adRequest;	
	private AdCreativeViewLoader adCreativeViewLoader;
	
	private AdLoaderCallback callback;
	
	public AdLoader(Context context, String serverUrl, int requestTimeout, AdType adType, AdRequestDataSource dataSource) {
		// AdDataDecoder is the response decoder, which is what lets onAdRequestCompleted cast its
		// result to AdData.
		adRequest = new AdRequest(serverUrl, requestTimeout, dataSource, new AdDataDecoder());		
		adRequest.setCallback(this);
		adCreativeViewLoader = new AdCreativeViewLoader(context, adType);
		adCreativeViewLoader.setCallback(this);
	}
	
	public void load() {
		// Counts as busy while either stage runs, so a call during a load is ignored instead of
		// starting a second one.
		if( !isLoading() ) {
			adRequest.start();
		}
	}
	
	public boolean isLoading() {
		return adRequest.isRunning() || adCreativeViewLoader.isLoading();
	}
	
	/**
	 * Stops both stages. A cancelled AdRequest does not call onAdRequestFailed, so stopping does
	 * not report a failure from that stage.
	 */
	public void stopLoading() {
		adRequest.stop();
		adCreativeViewLoader.stopLoading();
	}
	
	@Override
	public void onAdRequestCompleted(AdRequest adRequest, Object result) {
		// The cast relies on the decoder given to AdRequest in the constructor.
		adCreativeViewLoader.load((AdData)result);
	}
	
	@Override
	public void onAdRequestFailed(AdRequest adRequest) {
		if( callback != null ) {
			callback.onAdLoadFailed();
		}
	}
	
	@Override
	public void onAdCreativeViewLoaded(AdCreativeView adCreativeView) {
		if( callback != null ) {
			callback.onAdLoaded(adCreativeView);
		}
	}
	
	@Override
	public void onAdCreativeViewLoadFailed() {
		if( callback != null ) {
			callback.onAdLoadFailed();
		}
	}
	
	public AdLoaderCallback getCallback() {
		return callback;
	}

	public void setCallback(AdLoaderCallback callback) {
		this.callback = callback;
	}

	public boolean isDebug() {
		return adCreativeViewLoader.isDebug();
	}

	public void setDebug(boolean debug) {
		adCreativeViewLoader.setDebug(debug);
	}

	public AdCreativeViewContentBuilder$HDSetting getHDSetting() {
		return adCreativeViewLoader.getHDSetting();
	}

	public void setHDSetting(AdCreativeViewContentBuilder$HDSetting hdSetting) {
		adCreativeViewLoader.setHDSetting(hdSetting);
	}
		
}
