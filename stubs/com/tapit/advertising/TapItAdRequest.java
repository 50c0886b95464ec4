package com.tapit.advertising;

/**
 * Stand-in for the TapIt ad request and its builder: no ad service reads it.
 */
public final class TapItAdRequest {
    private TapItAdRequest() {
    }

    public static final class Builder {
        Builder(String zoneId) {
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public TapItAdRequest getPwAdRequest() {
            return new TapItAdRequest();
        }
    }
}
