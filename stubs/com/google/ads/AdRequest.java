// Stand-in for the ad SDK's com.google.ads.AdRequest (the ad network is outside and not rebuilt):
// a request with nothing in it, and the type of the error a failed request reports.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
