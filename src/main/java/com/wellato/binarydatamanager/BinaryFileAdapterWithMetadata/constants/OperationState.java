package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Stages of an upload, sent with its progress reports.
 */
public enum OperationState {
    UploadStarted,
    UploadInProgress,
    UploadEnded
}
