// Stand-in for the Google consent SDK: the player's answer on personalized ads.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
