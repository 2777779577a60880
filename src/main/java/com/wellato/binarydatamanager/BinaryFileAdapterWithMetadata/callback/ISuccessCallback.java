package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

/**
 * Receives the result of a file operation, and its progress reports.
 */
public interface ISuccessCallback {
    void onSuccess(Object response);
}
