// Stand-in for the ad SDK's com.google.ads.Ad (the ad network is outside and not rebuilt): just
// the type that the app's listener receives.
package com.google.ads;

public interface Ad {
}
