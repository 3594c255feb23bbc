/*
 * Mutable holder pairing an advertising id string with a limit-ad-tracking flag.
 * GooglePlayServices.getInfo builds one through the two-argument constructor, but only when both
 * values it reads back are non-null.
 */
package com.renrilin.technologies.util.ads;

public class AdInfo {

        private String advertisingId;
        /**
         * A holder built with the no-argument constructor starts with this false and the id null.
         */
        private boolean isLimitAdTrackingEnabled;

        public AdInfo() {
        }

        public AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
        }


        public String getAdvertisingId() {
            return advertisingId;
        }

        public void setAdvertisingId(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        public void setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled) {
            isLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }
