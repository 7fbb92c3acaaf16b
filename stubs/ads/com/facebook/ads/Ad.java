// Stand-in for Audience Network's Ad (not served): only what the app calls.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
