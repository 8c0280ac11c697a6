// Stand-in for the ad SDK's com.google.ads.AdSize (the ad network is outside and not rebuilt):
// a banner's height in dp; the placeholder banner takes the width its layout gives it.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
