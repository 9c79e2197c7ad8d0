package com.ixrerex.netswipe.sdk.core;

/**
 * How the host app learns the outcome of a scan opened through NetswipeScanSDK.
 */
public interface INetswipeScannerCallback {
    void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInformation);

    void netswipeScannerDidCancel();

    /**
     * The device cannot scan cards (no camera, or the OCR engine cannot be loaded).
     */
    void platformNotSupported();
}
