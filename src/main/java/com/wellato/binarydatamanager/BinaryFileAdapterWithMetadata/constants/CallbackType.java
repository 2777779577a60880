package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

public enum CallbackType {
    Success,
    Failure,
    Progress
}
