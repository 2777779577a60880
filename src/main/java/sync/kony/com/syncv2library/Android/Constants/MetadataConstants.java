package sync.kony.com.syncv2library.Android.Constants;

/**
 * Holds the JSON attribute names read from the server metadata schema and the download and upload
 * responses, along with batch-size and sequence defaults and error message prefixes. Many names
 * share a value, for example five fields equal "name" and three equal "action", so a lookup by
 * value cannot tell which field was meant. The class holds only static final fields.
 */
public class MetadataConstants {

    public static final String SYNC_EMPTY_OBJECT_SERVICE_NAME = "";
    public static final String UNNAMED_NAMESPACE = "kony_unnamed";
    /**
     * Built as "kony_unnamed" + ".", giving "kony_unnamed.", the prefix form of the unnamed
     * namespace.
     */
    public static final String UNNAMED_NAMESPACE_WITH_DOT = UNNAMED_NAMESPACE + ".";
    public static final String SYNC_EMPTY_NAMESPACE_NAME = "";
    //Server metadata schema
    public static final String SYNC_SERVER_METADATA_URL = "metadata_url";
    public static final String NAMESPACES = "namespaces";
    public static final String SUPPORTED_OBJECTS = "supportedObjects";
    /**
     * Same value as ATTRIBUTES_NAME, OBJECTS_NAME and RELATIONSHIP_NAME below.
     */
    public static final String NAMESPACE_NAME = "name";

    public static final String OBJECTS_CACHE_TIMEOUT = "cache_timeout";
    public static final String OBJECTS_ACTION = "action";
    public static final String TIMESTAMP = "timestamp";
    public static final String DELTA_CONTENT = "delta_context";
    /**
     * The short key "bc", the same value as Constants.BATCH_CONTEXT_KEY_IN_SERVER_RESPONSE;
     * BATCH_CONTEXT further down is the longer "batch_context".
     */
    public static final String BATCHCONTEXT = "bc";
    public static final String OPERATIONS = "operations";
    public static final String ATTRIBUTES_NAME = "name";
    public static final String OBJECTS_SOFT_DELETE_FIELD = "softdelete_field";
    /**
     * Starts with '$' like the $filter and $expand options in Constants.
     */
    public static final String BATCH_SIZE_FILTER = "$batchsize";
    public static final String BATCH_DELTA = "bdelta";
    public static final String BATCH_ID = "batchid";
    public static final String OBJECTS_FIELDS = "fields";
    public static final String RELATIONSHIP_TYPE = "type";                                                      //attribute which specifies the relationship type
    public static final String OBJECTS_NAME = "name";                                                         //attribute which specifies the name of the object
    public static final String OBJECTS_KEYS = "key";   //attribute which specifies the keys of the object
    public static final String OBJECTS_RELATIONSHIPS = "relationships";
    public static final String RELATIONSHIP_NAME = "name";      //attribute which specifies the name of the relationship
    public static final String RELATIONSHIP_TARGET_ATTRIBUTES = "target_fields";
    public static final String RELATIONSHIP_SOURCE_ATTRIBUTES = "source_fields";
    public static final String RELATIONSHIP_CASCADE = "cascade";              //attribute which specifies the cascade information
    public static final String RELATIONSHIP_BACKEND_CASCADE_SUPPORT = "backend_cascade_support"; //attribute which specifies whether the cascade delete is supported or not
    public static final String RELATIONSHIP_ACTION = "action";
    public static final String RELATIONSHIP_TARGET_OBJECT = "target_object";
    public static final String ATTRIBUTES_AUTO_GENERATED = "auto_generated";
    public static final String ATTRIBUTES_CREATABLE = "creatable";
    public static final String ATTRIBUTES_UPDATABLE = "updatable";
    public static final String ATTRIBUTES_NULLABLE = "nullable";
    public static final String ATTRIBUTES_DATATYPE = "datatype";
    public static final String ATTRIBUTES_SOURCE_DATATYPE = "source_datatype";
    public static final String ATTRIBUTES_LENGTH = "length";
    //Operation Types
    public static final String OPERATION_TYPE = "type";
    public static final String ATTRIBUTES_ACTION = "action";
    public static final String BATCH_CONTEXT = "batch_context";
    public static final String RECORD_COUNT_KEY = "recordCount";
    public static final String CREATED_RECORDS_KEY = "createdRecords";
    public static final String UPDATED_RECORDS_KEY = "updatedRecords";
    public static final String DELETED_RECORDS_KEY = "deletedRecords";
    public static final String PARTIAL_UPDATED_RECORDS_KEY = "partialUpdatedRecords";
    /**
     * Capitalised "Objects", unlike the lowercase "objects" in Constants.OBJECTS; matching JSON
     * keys is case-sensitive.
     */
    public static final String DOWNLOAD_RESPONSE_OBJECTS_KEY = "Objects";
    public static final String SUPPORTED_OBJECTS_ACTIONS = "actions";
    public static final String DOWNLOAD_RESPONSE_METADATA = "downloadResponseMetadata";
    /**
     * Same value as Constants.CURRENT_OBJECT.
     */
    public static final String CURRENT_DOWNLOAD_OBJECT = "curobj";
    public static final String UPLOAD_RESPONSE_METADATA = "uploadResponseMetadata";
    public static final String ROOT_METADATA_OBJECT = "rootMetadataObject";
    public static final String UPLOAD_FAILED_OBJECTS = "uploadFailedObjects";
    public static final String INTERMEDIATE_ERR_MSG = "intermediateErrors";
    public static final String ERR_CODE = "errcode";
    public static final String METADATA_OBJECT = "metadataObject";
    public static final String META_TABLE_QUERIES = "MetaTableQueries";
    /**
     * Contains spaces, so it reads as a label rather than a JSON attribute name.
     */
    public static final String METADATA_REFRESH_STATUS = "Metadata Refresh Status";
    /**
     * Same value as Constants.ERR_MSG.
     */
    public static final String ERR_MSG = "errmsg";
    /**
     * Plain int defaults: 500 for downloads and 50 for uploads.
     */
    public static final int DEFAULT_BATCH_SIZE = 500;
    public static final int DEFAULT_UPLOAD_BATCH_SIZE = 50;
    /**
     * Same value 1 as Constants.DEFAULT_BATCH_NUMBER, but held as an int rather than an Integer.
     */
    public static final int DEFAULT_BATCH_NUMBER = 1;
    /**
     * Same -1 as Constants.DEFAULT_RSN_OF_PREVIOUS_BATCH.
     */
    public static final int DEFAULT_REPLAY_SEQUENCE_NUMBER = -1;
    /**
     * Ends with ": " so the service name is appended, for example this + "Orders" gives "...for
     * Object Service: Orders".
     */
    public static final String EM_GENERIC_DATA_FETCHER = "Failed to retrieve network response for Object Service: ";
    /**
     * Ends with ':' and no space, unlike the message above, so an appended version follows the
     * colon directly.
     */
    public static final String EM_FIRST_TIME_OFFLINE_SETUP = "Could not refresh metadata due to network error, object service metadata is not available offline for app version:";
    public static final String METADATA_JSON_STRING = "metadataJSONString";
}
