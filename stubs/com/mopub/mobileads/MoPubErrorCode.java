// Stand-in for the MoPub ads SDK, which is not part of this project: only what AdsMopub calls.
package com.mopub.mobileads;

/**
 * Why a load failed.
 */
public enum MoPubErrorCode {
    /**
     * This stub has only one of the SDK's error codes.
     */
    NO_AD_UNIT_ID
}
