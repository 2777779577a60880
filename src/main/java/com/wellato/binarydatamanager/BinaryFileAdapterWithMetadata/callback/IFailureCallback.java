package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

/**
 * Receives the error of a file operation.
 */
public interface IFailureCallback {
    void onFailure(Object errorResponse);
}
