// Stand-in for the Audience Network SDK: test devices matter only to the real ad server.
package com.facebook.ads;

import java.util.List;

public class AdSettings {
    public static void addTestDevices(List<String> deviceIds) {
    }
}
