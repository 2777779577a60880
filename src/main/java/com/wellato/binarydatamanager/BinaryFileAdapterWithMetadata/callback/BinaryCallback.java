package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;

import java.util.Map;

/**
 * The pair of callbacks an operation of the file storage manager reports to. Progress reports go
 * to the success callback, with the operation state under "state".
 */
public class BinaryCallback {

    private ISuccessCallback successCallback;
    private IFailureCallback failureCallback;

    public void setSuccessCallback(ISuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(IFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public void execute(CallbackType type, Map<String, Object> data) {
        if (type == CallbackType.Failure) {
            if (failureCallback != null) {
                failureCallback.onFailure(data);
            }
        } else if (successCallback != null) {
            successCallback.onSuccess(data);
        }
    }
}
