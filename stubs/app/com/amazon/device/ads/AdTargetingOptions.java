// Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions (com.amazon.device.ads): no targeting, no location.
package com.amazon.device.ads;

public class AdTargetingOptions {
    public boolean isGeoLocationEnabled() {
        return false;
    }
}
