/*
 * Callback interface for binary data downloads, with separate notifications for chunk, stream and
 * file completion, file start, and failure.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * Binary data download callback
 */
public interface BinaryDownloadCallback {

    void onChunkDownloadCompleted(Object result);

    void onStreamDownloadCompleted(Object result);

    void onFileDownloadCompleted(Object result);

    void onDownloadFailure(Object result);

    void onFileDownloadStarted(Object result);

}
