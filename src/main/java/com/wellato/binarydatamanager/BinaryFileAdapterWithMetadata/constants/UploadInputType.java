package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Where the bytes of an upload come from: "filePath" or "rawBytes" of the "file" map.
 */
public enum UploadInputType {
    UploadInputTypeLocalFilePath,
    UploadInputTypeRawBytes
}
