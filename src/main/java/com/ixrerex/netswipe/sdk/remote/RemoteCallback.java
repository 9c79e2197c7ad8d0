package com.ixrerex.netswipe.sdk.remote;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;

/**
 * Results of the backoffice reading of a captured card. Called on the tasks' background threads.
 */
public interface RemoteCallback {
    void onCardInformation(NetswipeCardInformation cardInformation);

    void onPollResult(int nrOfProgressEvents, HttpOcrRequestStatus status,
                      NetswipeCardInformation cardInformation);

    void onError(Exception e);
}
