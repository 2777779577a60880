package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Keys of the contexts that the file storage manager hands to its tasks and reads back.
 */
public class Constants {
    public static final String URL = "url";
    public static final String CALLBACK = "Callback";
    public static final String METADATA = "metadata";
    public static final String FILE_ID = "file_id";
    public static final String FILTER = "filter";
    public static final String RECORDS = "records";
    public static final String UPLOAD_PARAMS = "uploadParams";
    public static final String REQUEST_CONTEXT = "requestContext";
    public static final String QUERY_PARAMS_FOR_DOWNLOAD = "queryParamsForDownload";
}
