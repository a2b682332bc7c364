// Stand-in for Google Mobile Ads' AdRequest (no ad service can run here): a request that asks for
// nothing, whatever test devices it names.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
