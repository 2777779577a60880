/*
 * Five sync modes: Default, initial and incremental gets, upload, upload response.
 */
package sync.kony.com.syncv2library.constants;

public enum SyncMode {
    Default,

    InitialGet,

    IncrementalGet,

    Upload,

    UploadResponse;
}
