// Stand-in for the Audience Network SDK: the ad handed to the listener's callbacks.
package com.facebook.ads;

public interface Ad {
}
