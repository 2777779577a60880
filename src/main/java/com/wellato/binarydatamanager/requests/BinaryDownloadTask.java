/*
 * Downloads one record's file into the app's private downloads directory and hands its local path
 * and name on through the output context. execute first reads the single record and the request
 * details from the input context. It then either reuses a file already on disk or issues a
 * streamed GET whose response arrives in onNetworkResponseReceived. That callback copies the body
 * to disk through saveStream and ends the task, while failures end it through raiseError.
 * getDownloadFilePath is shared by the path check, the cache test and the save, so all three use
 * one location, and each needs context and fileName set first by readInputContext.
 */
package com.wellato.binarydatamanager.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.internal.util.MapUtils;
import com.wellato.binarydatamanager.internal.util.NetworkUtils;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.BaseException;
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

/**
* request to download the File described in the download template of the record <br>
* when this task ends , the output context holds the local file path and the file name
*/
public final class BinaryDownloadTask extends Task implements INetworkCallback {
	/**
	 * Name of the parent task, passed into most BinaryDataException instances this task raises.
	 */
	private String parentName;
	/**
	 * The record's file_name is appended unchanged to the download directory, so it can carry path
	 * segments that checkDownloadFilePath has to reject.
	 */
	private String fileName = null;
	/**
	 * Query params for the GET; stays null unless the template domain is the middleware domain.
	 */
	private HashMap<String, String> queryParams = null;
	private HashMap<String, String> headers = null;
	/**
	 * Only forceDownload is read from these options here.
	 */
	private HashMap<String, Object> options = null;
	/**
	 * Resolved download URL built from the input url and the template's domain and relativepath.
	 */
	private String url = null;
	/**
	 * Application context from the input context; getDownloadFilePath dereferences it, so it must
	 * be set before any path is computed.
	 */
	private Context context = null;

	/**
	 * @return path of the downloaded file (download directory + fileName)
	 */
	private String getDownloadFilePath() {
		// The directory comes from the package name, e.g. com.example.app gives
		// /data/data/com.example.app/downloads/, and the trailing slash lets fileName be appended
		// directly.
		String directoryPath = String.format("/data/data/%s/downloads/", context.getPackageName());
		File filePath = new File(directoryPath);
		if (!filePath.exists()) {
			BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
			// Creates the directory as a side effect, so the path check and the cache test also
			// leave it in place; the mkdirs result is not checked.
			filePath.mkdirs();
		}
		return String.format("%s%s", directoryPath, fileName);

	}

	/**
	 * ensures that the download file path stays inside the download directory
	 * @throws BinaryDataException if the file name points outside the download directory
	 */
	private void checkDownloadFilePath() throws BinaryDataException {
		File downloadDirectory = new File(String.format("/data/data/%s/downloads/", context.getPackageName()));
		try {
			// The separator is appended so the prefix test cannot match a sibling:
			// /data/data/pkg/downloads2/x starts with /data/data/pkg/downloads but not with
			// /data/data/pkg/downloads/.
			String directoryPath = downloadDirectory.getCanonicalPath() + File.separator;
			// The canonical form resolves ".." and symbolic links, so a fileName of "../f" lands
			// one level above the directory and fails the prefix test.
			String targetPath = new File(getDownloadFilePath()).getCanonicalPath();
			if (!targetPath.startsWith(directoryPath)) {
				throw new BinaryDataException(5001,
						"Binary record is in invalid state to perform the operation ", parentName);
			}
		} catch (IOException e) {
			// An IOException while resolving canonical paths is reported with the same code 5001
			// as an escaping path.
			throw new BinaryDataException(5001,
					"Binary record is in invalid state to perform the operation ", e, parentName);
		}
	}

	/**
	 * Overwrites any existing file. Streams stay open if a read or write throws. The body goes to a
	 * temporary file that is moved onto the path only once complete.
	 */
	private String saveStream(InputStream stream) throws IOException {
		// Copies in 1 MiB (1048576 byte) reads, so a 2.5 MiB body takes three writes.
		byte[] buffer = new byte[1 * 1024 * 1024];
		String downloadFilePath = getDownloadFilePath();
		File partFile = new File(downloadFilePath + ".part");
		// false truncates, so leftovers of an earlier interrupted .part file are overwritten
		// rather than appended to.
		OutputStream outStream = new FileOutputStream(partFile, false);
		for (int readbyte = stream.read(buffer); readbyte != -1; readbyte = stream.read(buffer)) {
			outStream.write(buffer, 0, readbyte);
			outStream.flush();
		}
		stream.close();
		outStream.close();
		// A failed rename surfaces as an IOException, which onNetworkResponseReceived turns into
		// error 11001.
		if (!partFile.renameTo(new File(downloadFilePath))) {
			throw new IOException("Downloaded file could not be moved into place");
		}
		return downloadFilePath;
	}

	/**
	 * checks whether file has already been downloaded and exists at required location<br>
	 * then it returns a boolean based on that and options data
	 * @return - true if download needs to happen
	 */
	private boolean isDownloadNeeded() {
		// Starts false so that, without a forceDownload of true, only a missing file triggers a
		// download.
		boolean shouldDownload = false;
		if (options != null && options.containsKey("forceDownload")) {
			try {
				// parseBoolean ignores case and yields false for any other text, so "TRUE" forces
				// a download and "yes" does not; the catch covers a null value, whose toString
				// throws.
				shouldDownload = Boolean.parseBoolean(options.get("forceDownload").toString());
			} catch (Exception ex) {
				/*nothing to handle - continue ahead*/
			}
		}

		// When not forced, an existing file at the computed path is reused as is: with
		// forceDownload absent and the file present this returns false, and execute ends the task
		// with the cached path.
		if (!shouldDownload) {
			String downloadFilePath = getDownloadFilePath();
			File downloadedFile = new File(downloadFilePath);
			if (!downloadedFile.exists()) {
				BinaryLogger.logDebug("forceDownload = false but File not found - hence need to download");
				shouldDownload = true;
			}
		}
		return shouldDownload;
	}

	/**
	 * reads the record, download template and request details from the input context
	 * @throws BinaryDataException if there is not exactly one record
	 */
	@SuppressWarnings("unchecked")
	private void readInputContext() throws BinaryDataException {
		// The parent task name is read first so the exceptions below can carry it.
		parentName = this.getParentTask().getName();

		// "records" must hold exactly one record: none gives 5004, more than one gives 5001.
		ArrayList<Object> objArray = (ArrayList<Object>) this.inputContext.get("records");
		if (objArray.size() == 0) {
				throw new BinaryDataException(5004,
						"Binary record doesn't exist for the given primary keys ",parentName);
		} else if (objArray.size() > 1) {
			throw new BinaryDataException(5001,
					"Binary record is in invalid state to perform the operation ",parentName);
		}

		// file_name and download_template must both be present; a missing one throws
		// NullPointerException, which execute wraps as 6002.
		Map<Object, Object> jsonObject = (Map<Object, Object>) objArray.get(0);
		this.fileName = jsonObject.get("file_name").toString();
		String urlPath = inputContext.get("url").toString();
		String downloadTemplate = jsonObject.get("download_template").toString();
		Gson gson = new Gson();
		// The download template is itself a JSON string inside the record, parsed with Gson into a
		// map holding domain and relativepath.
		HashMap<String, Object> downloadTemplateMap = gson.fromJson(downloadTemplate, HashMap.class);

		String relativePath = downloadTemplateMap.get("relativepath").toString();
		String domainName = downloadTemplateMap.get("domain").toString();
		url = new StringBuilder(NetworkUtils.resolveUrl(urlPath, domainName, relativePath, parentName)).toString();
		context = (Context) inputContext.get("applicationContext");
		// Needs both fileName and context from above, and runs before any network call or cache
		// test uses the path.
		checkDownloadFilePath();

		if (inputContext.containsKey("headers")) {
			// headers stays null when the input context has none.
			this.headers = MapUtils.toStringMap((Map) inputContext.get("headers"));
		}

		// Middleware-domain downloads get a type=bytes query parameter on top of any
		// queryParamsForDownload; other domains get no query params and lose the
		// X-Kony-Authorization header.
		if (domainName.equalsIgnoreCase("#middlewaredomain")) {
			if (inputContext.containsKey("queryParamsForDownload"))
				queryParams = MapUtils.toStringMap((Map) inputContext.get("queryParamsForDownload"));
			else
				queryParams = new HashMap<>();

			queryParams.put("type", "bytes");
		} else if (headers != null)
			headers.remove("X-Kony-Authorization");

		if (inputContext.containsKey("options"))
			options = MapUtils.toHashMap((Map) inputContext.get("options"));
	}

	/**
	 * Any exception other than BinaryDataException, such as a failed cast or a missing input key,
	 * is wrapped as 6002 and raised.
	 */
	@Override
	public void execute() {
		try {
            readInputContext();
            if (isDownloadNeeded()) {
                Map<String, Object> networkOptions = CommonUtils.getNetworkOptions(inputContext);
                // streamResponse asks the network layer for the body as a stream, which
                // onNetworkResponseReceived reads through getResponseStream.
                networkOptions.put("streamResponse", true);
                KNYNetworkUtility.GET(url, queryParams, headers, this, networkOptions);
            } else {
                // Cached file: the same output keys as a completed download are written and the
                // task ends without any request.
                outputContext.put("filePath", getDownloadFilePath());
                outputContext.put("file_name", fileName);
                this.setState(TaskState.Ended);
            }
        } catch (BinaryDataException bde) {
            raiseError(bde);
        } catch (Exception ex) {
			raiseError(new BinaryDataException(6002,
					"Download operation of binary failed ", ex, parentName));
		}
	}

	@Override
	public void onNetworkResponseReceived(HashMap response, NetworkException err) {
		// error starts as the network exception and is replaced only when saving fails, so the
		// single raiseError at the end serves both cases.
		BaseException error = err;
		if (err == null) {
			KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
			// A non-success status raises 6003 directly and returns, skipping the shared
			// raiseError below.
			if(NetworkUtils.isSuccessResponse(httpResponse)) {
				try {
					String outputFilePath = saveStream(httpResponse.getResponseStream());
					outputContext.put("filePath", outputFilePath);
					outputContext.put("file_name", fileName);
					this.setState(TaskState.Ended);
					// Returning keeps the shared raiseError below from running after a successful
					// save.
					return;
				} catch (IOException e) {
					error = new BinaryDataException(11001,
							"Chunk could not be saved",e,parentName);
				}
			} else {
				this.raiseError(new BinaryDataException(6003,
						"Network operation failed Unexpected opstatus", null));
				return;
			}
		}
		this.raiseError(error);
	}
}
