// Stand-in for the ad SDK's com.google.ads.AdListener (the ad network is outside and not rebuilt):
// the callbacks that ContentFragment implements.
package com.google.ads;

public interface AdListener {
	public void onReceiveAd(Ad ad);
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	public void onPresentScreen(Ad ad);
	public void onDismissScreen(Ad ad);
	public void onLeaveApplication(Ad ad);
}
