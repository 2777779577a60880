/*
 * Downloads the single binary record named by the parent task into the app's downloads directory,
 * or reuses the file already there. Unpacking checks that there is exactly one record, resolves
 * the download URL from the record's download template, and rejects file names that resolve
 * outside that directory. execute then either returns the existing path or issues a streaming GET.
 * The response stream is written to a .part file and renamed into place, and filePath and
 * file_name go to the output context in both the cached and the downloaded case.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ChunkedFileDownloaderTask extends Task implements INetworkCallback {

    private String fileId, fileName = null;
    private HashMap<String, String> queryParams = null, headers = null;
    private HashMap<String, Object> options = null;
    private String url = null;
    private Context context = null;

    private void unpackInputContext() throws BinaryDataException {
        // The file id is the parent task's name, used in error reports and when filling the
        // download template.
        this.fileId = this.getParentTask().getName();
        ArrayList<Object> records = (ArrayList<Object>) this.inputContext.get("records");
        // Zero records fail with 5004 and more than one with 5001.
        if (records.size() == 0) {
            throw new BinaryDataException(5004,
                    "Binary record doesn't exist for the given primary keys ", this.fileId);
        } else if (records.size() > 1) {
            throw new BinaryDataException(5001,
                    "Binary record is in invalid state to perform the operation ", this.fileId);
        }
        Map<String, Object> firstRecord = (Map<String, Object>) records.get(0);
        this.fileName = firstRecord.get("file_name").toString();
        String currentUrl = this.inputContext.get("url").toString();
        String downloadTemplate = firstRecord.get("download_template").toString();
        this.url = ResponseParser.extractFileOperationUrl(downloadTemplate, currentUrl, this.fileId);

        // The application context must be set before getFilePath, which needs the package name.
        this.context = (Context) this.inputContext.get("applicationContext");
        // Checked before any request: a file_name such as "../x" canonicalizes outside the
        // downloads directory and fails with 6002.
        if (!this.isInsideDownloadDirectory(this.getFilePath())) {
            throw new BinaryDataException(6002,
                    "Download operation of binary failed ", this.fileId);
        }
        if (this.inputContext.containsKey("queryParamsForDownload")) {
            this.queryParams = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) this.inputContext.get("queryParamsForDownload"));
        }
        // Ensures a map exists even without download parameters, so type=bytes can always be
        // added.
        if (this.queryParams == null) {
            this.queryParams = new HashMap<String, String>();
        }
        this.queryParams.put("type", "bytes");

        // Headers and options are optional and stay null when absent.
        if (this.inputContext.containsKey("headers")) {
            this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) this.inputContext.get("headers"));
        }
        if (this.inputContext.containsKey("options")) {
            this.options = ConversionUtils.getHashMapFromMap((Map<String, Object>) this.inputContext.get("options"));
        }
    }

    /**
     * A BinaryDataException from unpacking is raised as is; any other exception becomes 6002 with
     * the file id.
     */
    @Override public void execute() {
        try {
            unpackInputContext();
            if (this.shouldDownloadFile()) {
                Map<String, Object> options = CommonUtils.getNetworkOptions(this.inputContext);
                // Asks for a streamed response so saveFile can read the body from an input stream.
                options.put("streamResponse", true);
                KNYNetworkUtility.GET(this.url, this.queryParams, this.headers, this, options);
            } else {
                this.outputContext.put("filePath", getFilePath());
                this.outputContext.put("file_name", this.fileName);
                this.setState(TaskState.Ended);
            }
        } catch (BinaryDataException exp) {
            this.raiseError(exp);
        } catch (Exception exp) {
            BinaryDataException binaryDataException = new BinaryDataException(6002,
                    "Download operation of binary failed ", exp, this.fileId);
            this.raiseError(binaryDataException);
        }
    }

    /**
     * Only an HTTP success is saved. An IOException while writing or renaming becomes 11001, and
     * any other status becomes 6003.
     */
    @Override public void onNetworkResponseReceived(HashMap responseDictionary, NetworkException networkException) {
        if (null != networkException) {
            this.raiseError(networkException);
        } else {
            KNYHttpResponse response = (KNYHttpResponse) responseDictionary.get("httpResponse");
            if (ResponseParser.isHttpSuccess(response)) {
                try {
                    String filePath = this.saveFile(response.getResponseStream());
                    this.outputContext.put("filePath", filePath);
                    this.outputContext.put("file_name", this.fileName);
                    this.setState(TaskState.Ended);
                    // Returns so the error path below is reached only when saving failed.
                    return;
                } catch (IOException exp) {
                    BinaryDataException binaryDataException = new BinaryDataException(11001,
                            "Chunk could not be saved", exp, this.fileId);
                    this.raiseError(binaryDataException);
                }
            } else {
                this.raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }

    /**
     * Copies the stream in 1 MiB reads, truncating any earlier .part file; a failed rename
     * surfaces as an IOException to the caller.
     */
    private String saveFile(InputStream responseStream) throws IOException {
        byte[] buffer = new byte[1048576];
        String filePath = this.getFilePath();
        // The body goes to a temporary file that is moved onto the path only once complete.
        File partFile = new File(filePath + ".part");
        OutputStream writer = new FileOutputStream(partFile, false);
        int count = -1;
        while ((count = responseStream.read(buffer)) != -1) {
            writer.write(buffer, 0, count);
            writer.flush();
        }
        responseStream.close();
        writer.close();
        if (!partFile.renameTo(new File(filePath))) {
            throw new IOException("Downloaded file could not be moved into place");
        }
        return filePath;
    }

    /**
     * Builds /data/data/<package>/downloads/<file_name> and creates the directory on any call
     * where it is missing, so even the path check during unpacking may create it.
     */
    private String getFilePath() {
        String packageName = this.context.getPackageName();
        String directoryPath = String.format("/data/data/%s/downloads/", packageName);
        File f = new File(directoryPath);
        if (!f.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            f.mkdirs();
        }
        return String.format("%s%s", directoryPath, this.fileName);
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
     * downloads2 from matching by prefix, and a path that cannot be resolved counts as outside.
     */
    private boolean isInsideDownloadDirectory(String filePath) {
        try {
            String packageName = this.context.getPackageName();
            String directory = new File(String.format("/data/data/%s/downloads/", packageName)).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            return file.startsWith(directory + File.separator);
        } catch (IOException exp) {
            return false;
        }
    }

    /**
     * Downloads when forceDownload parses as true, or when the target file does not exist yet.
     * Boolean.parseBoolean gives true only for "true" in any case, and a null value throws inside
     * the try and leaves the flag false.
     */
    private boolean shouldDownloadFile() {
        boolean result = false;
        if (this.options != null && this.options.containsKey("forceDownload")) {
            try {
                result = Boolean.parseBoolean(this.options.get("forceDownload").toString());
            } catch (Exception exp) {
            }
        }
        //check to avoid downloading the file again as it exists
        if (!result) {
            String filePath = getFilePath();
            File file = new File(filePath);
            if (!file.exists()) {
                BinaryLogger.logDebug("forceDownload = false but File not found - hence need to download");
                result = true;
            }
        }
        return result;
    }
}
