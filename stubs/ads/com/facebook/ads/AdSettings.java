// Stand-in for Audience Network's AdSettings (not served): there are no test ads to ask for.
package com.facebook.ads;

public class AdSettings {
    /**
     * Empty here; Audience Network's version registers the device to get test ads.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
