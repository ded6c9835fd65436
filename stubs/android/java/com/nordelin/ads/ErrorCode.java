// Stand-in for the NordeLin ad SDK (com.nordelin.ads.ErrorCode): why an ad could not be loaded or played.
package com.nordelin.ads;

public enum ErrorCode {
    UNSPECIFIED,
    NO_AD,
    NETWORK_ERROR,
    HARDWARE_ACCELERATION_DISABLED
}
