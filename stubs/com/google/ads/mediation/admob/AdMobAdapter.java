// Stand-in for the AdMob mediation adapter: only its class name is used, to key network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
