/*
 * Stand-in for the ad SDK's ad request (the SDK is not served); it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
