/*
 * Callbacks for an SDK's outcome and for its visibility and focus changes.
 */
package com.zalmelin.library.zelle.mobile.sdk.callback;

public interface CallBackInterface {
    void onSuccess();
    void onFailure(int code);
    void onCancel();
    void onSDKVisible();
    void onSDKInvisible();
    void onSDKLostFocus();
}
