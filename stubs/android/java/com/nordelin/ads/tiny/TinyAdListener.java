// Stand-in for the NordeLin ad SDK (com.nordelin.ads.tiny.TinyAdListener): events of a TinyAdManager.
package com.nordelin.ads.tiny;

import com.nordelin.ads.ErrorCode;

public interface TinyAdListener {
    void onReadyToPlayAd();

    void onFailedToPlayAd(ErrorCode errorCode);
}
