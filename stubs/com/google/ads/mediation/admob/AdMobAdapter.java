// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): only a key for network extras bundles.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
