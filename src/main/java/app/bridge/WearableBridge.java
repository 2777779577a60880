/*
 * Exposes Wearable API operations to script code: sending data items and messages to paired nodes,
 * listing connected nodes, querying and watching capabilities, and opening a store listing on a
 * remote device. Data items, messages and capability watchers are inner tasks built on
 * WearableApiTask; the public method calls connect(), and each task's onConnected starts the real
 * request. Data and message items report a status and disconnect from their result callbacks,
 * while a watcher stays registered until removeCapabilityListener disconnects it. The singleton
 * keeps pending items in vectors and watchers in a table. Results reach script callbacks as
 * Messages posted to the handler from getLuaHandler, with the value under "key0" and two display
 * flags.
 */
package app.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class WearableBridge {

	public static String TAG = "KonyWearable";
	/**
	 * 100 * 1024 = 102400 bytes; larger in-memory data-item payloads are sent as Assets, and
	 * larger message payloads are refused with status 11.
	 */
	private static int MAX_PAYLOAD_SIZE = 100 * 1024;

	private Vector<DataItem> dataItems;
	/**
	 * Keyed by capability name, and entries are removed only by removeCapabilityListener.
	 */
	private Hashtable<String, CapabilityWatcher> capabilityWatchers;
	private Vector<MessageItem> messageItems;

	/**
	 * Created lazily by getInstance, and holds the item vectors and watcher table that all calls
	 * share.
	 */
	private static WearableBridge instance;

	public static WearableBridge getInstance() {
		if (instance == null) {
			instance = new WearableBridge();
		}
		return instance;
	}

	/**
	 * The put request starts later from DataItem.onConnected; the vector holds the item until its
	 * disconnect override removes it.
	 */
	public void sendDataItem2(String path, LuaTable payloadTable,
			Function statusCallback, LuaTable options) {
		DataItem dataItem = new DataItem(path, payloadTable, statusCallback,
				options);
		dataItem.connect();

		if (dataItems == null) {
			dataItems = new Vector<DataItem>();
		}
		dataItems.add(dataItem);
	}

	/**
	 * The payload may be a String or RawBytes; any other value, or null, is sent with a null byte
	 * array.
	 */
	public void sendMessage2(String path, final Object payload,
			Function statusCallback, LuaTable options) {
		MessageItem messageItem = new MessageItem(path, payload, statusCallback,
				options);
		messageItem.connect();
		if (messageItems == null) {
			messageItems = new Vector<MessageItem>();
		}
		messageItems.add(messageItem);

	}

	/**
	 * Raw byte content is returned as stored, bitmaps are PNG-encoded, and any other content is
	 * drained from its input stream in 5 KB chunks. Returns null for null input, a null stream, or
	 * an IOException.
	 */
	private byte[] parseBytes2(RawBytes value) {
		KonyApplication.getInstance().log(0, TAG, "KonyDataItem:parseBytes() is called ");
		if (value == null) {
			return null;
		}
		byte[] payload = null;

		int contentType = value.getContentType();
		if (contentType == 1005) {
			// raw byte array content
			payload = (byte[]) value.getData();
		} else if (contentType == 1004) {
			// bitmap content, encoded as PNG
			Bitmap bitmap = (Bitmap) value.getData();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			payload = baos.toByteArray();
			CommonUtil.safeCloseStream(baos);
		} else {
			InputStream is = null;
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;

			try {
				is = value.getInputStream();
				if (is != null) {
					bis = new BufferedInputStream(is);
					baos = new ByteArrayOutputStream();
					int read;
					byte[] buffer = new byte[5 * 1024];
					while ((read = is.read(buffer, 0, buffer.length)) != -1) {
						baos.write(buffer, 0, read);
					}
					baos.flush();
					payload = baos.toByteArray();

				}
			} catch (IOException e) {
				KonyApplication.getInstance().log(0, TAG, "" + e.getMessage());
				return null;
			} finally {
				CommonUtil.safeCloseStream((Closeable) bis);
				CommonUtil.safeCloseStream((Closeable) is);
				CommonUtil.safeCloseStream(baos);
			}
		}
		return payload;
	}

	/**
	 * Connects a throwaway client with a 500 ms limit and then blocks on the node query, so the
	 * calling thread waits for both. Always returns a one-element array holding either a LuaTable
	 * of {displayName, nodeId, isNearby} tables or an empty Vector when the connection fails or no
	 * node is connected.
	 */
	public Object[] getConnectedNodes() {

		KonyApplication.getInstance().log(0, TAG, "getConnectedNodes is called ");

		// A fresh client per call, disconnected before returning.
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(
				KonyApplication.getAppContext()).addApi(Wearable.API).build();
		ConnectionResult connectionResult = googleApiClient.blockingConnect(
				500, TimeUnit.MILLISECONDS);
		if (!connectionResult.isSuccess()) {
			googleApiClient.disconnect();
			return new Object[] { new Vector() };
		}

		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi
				.getConnectedNodes(googleApiClient).await();
		// The node list has already been received by await(), so disconnecting before reading it
		// loses nothing.
		googleApiClient.disconnect();
		List<Node> result = nodes.getNodes();

		LuaTable connectedNodes = null;
		if (result.size() > 0) {
			int sz = result.size();
			connectedNodes = new LuaTable(sz, 0);
			for (Node node : result) {
				LuaTable aNode = new LuaTable(0, 3);
				aNode.setTable("displayName",
						node.getDisplayName());
				aNode.setTable("nodeId", node.getId());
				aNode.setTable("isNearby", node.isNearby());
				connectedNodes.add(aNode);
			}
		}

		if (connectedNodes != null) {
			return new Object[] { connectedNodes };
		}
		return new Object[] { new Vector() };
	}

	/**
	 * The watcher registers its listener only once connected; a later add for the same name
	 * replaces the stored table entry.
	 */
	public void addCapabilityListener(String capability,
			Function onCapabilityChangedCallback, Function errorCallback) {
		CapabilityWatcher capabilityListener = new CapabilityWatcher(
				capability, onCapabilityChangedCallback, errorCallback);
		capabilityListener.connect();
		if (capabilityWatchers == null) {
			capabilityWatchers = new Hashtable<String, CapabilityWatcher>();
		}
		capabilityWatchers.put(capability, capabilityListener);
	}

	/**
	 * An unknown name, or a call before any add, does nothing.
	 */
	public void removeCapabilityListener(String capability) {
		if (capabilityWatchers != null) {
			CapabilityWatcher capabilityListener = capabilityWatchers
					.remove(capability);
			if (capabilityListener != null) {
				capabilityListener.disconnect();
			}
		}
	}

	/**
	 * The blocking connect and capability query run on a new thread, and the result is posted back
	 * to the callback. FILTER_ALL asks for every node advertising the capability, not only the
	 * reachable ones.
	 */
	public void getCapabilityAsync(final String capability,
			final Function callback) {

		KonyApplication.getInstance().log(0, TAG, "getCapabilityAsync is called ");

		Thread thread = new Thread(new Runnable() {
			public void run() {
				Object capabilities = null;
				GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(
						KonyApplication.getAppContext()).addApi(Wearable.API)
						.build();
				ConnectionResult connectionResult = mGoogleApiClient
						.blockingConnect(500, TimeUnit.MILLISECONDS);

				// A failed connection, a failed query and a capability with no nodes all give the
				// callback an empty Vector, not an error.
				if (!connectionResult.isSuccess()) {
					capabilities = new Vector();
				} else {
					PendingResult<CapabilityApi.GetCapabilityResult> capabilityResult = Wearable.CapabilityApi
							.getCapability(mGoogleApiClient, capability,
									CapabilityApi.FILTER_ALL);

					CapabilityApi.GetCapabilityResult mResult = capabilityResult.await();

					if (mResult.getStatus().isSuccess()) {
						CapabilityInfo capabilityInfo = mResult.getCapability();
						Set<Node> connectedNodes = capabilityInfo.getNodes();

						if (connectedNodes.size() > 0) {
							int sz = connectedNodes.size();
							LuaTable connectedNodeInfos = new LuaTable(sz, 0);
							for (Node node : connectedNodes) {
								LuaTable aNode = new LuaTable(0, 3);
								aNode.setTable("displayName",
										node.getDisplayName());
								aNode.setTable("nodeId",
										node.getId());
								aNode.setTable("isNearby",
										node.isNearby());
								connectedNodeInfos.add(aNode);
							}
							capabilities = connectedNodeInfos;
						} else {
							capabilities = new Vector();
						}
					} else {
						KonyApplication
								.getInstance()
								.log(2, TAG,
										" CapabilityAPI on result  Failed. ");
						capabilities = new Vector();
					}
				}
				mGoogleApiClient.disconnect();
				// With a null callback the query still runs, but nothing is posted.
				if (callback != null) {

					Message messageObj = Message.obtain();
					messageObj.what = 1;
					messageObj.obj = callback;
					Bundle bundle = new Bundle(3);
					if (capabilities instanceof LuaTable) {
						bundle.putSerializable("key0", (LuaTable) capabilities);
					} else {
						bundle.putSerializable("key0", (Vector) capabilities);
					}
					bundle.putSerializable("hideProgress", true);
					bundle.putSerializable("keepVKBOpen", true);
					messageObj.setData(bundle);
					KonyMain.getLuaHandler().sendMessage(messageObj);
				}
			}
		});
		thread.start();
	}

	public void openAppInPlayStore(final String packageName,
			final String nodeId, final Function statusCallbck) {
		
		final Function statusCallback = statusCallbck;

		KonyApplication.getInstance().log(0, TAG, "openAppInPlayStoreOnRemoteDevice is called");
		Uri play_store_app_uri = Uri
				.parse("market://details?id=" + packageName);

		final Intent intent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_BROWSABLE)
				.setData(play_store_app_uri);

		final ResultReceiver resultReceiver = new ResultReceiver(new Handler(
				Looper.myLooper())) {
			protected void onReceiveResult(int resultCode, Bundle data) {
				KonyApplication.getInstance().log(0, TAG,
						"openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");
				// RESULT_OK maps to 0, RESULT_FAILED to 14, and any other code to 15; for example,
				// a RESULT_FAILED reply reaches the callback as 14.
				int statusCode;
				if (resultCode == RemoteIntent.RESULT_OK) {
					statusCode = 0;
				} else if (resultCode == RemoteIntent.RESULT_FAILED) {
					statusCode = 14;
				} else {
					statusCode = 15;
				}
				if (statusCallback != null) {
					notifyStatus(statusCallback, statusCode);
				}
			}
		};

		RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(),
				intent, resultReceiver, nodeId);

	}

	/**
	 * The int is boxed to a Serializable Integer under "key0" with the two display flags; a null
	 * callback posts nothing.
	 */
	private void notifyStatus(Function statusCallback, int statusCode) {
		if (statusCallback != null) {
			Message messageObj = Message.obtain();
			messageObj.what = 1;
			messageObj.obj = statusCallback;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", statusCode);
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			messageObj.setData(bundle);
			KonyMain.getLuaHandler().sendMessage(messageObj);
		}
	}

	public interface StatusCallback {
		public void onStatus(int status);
	}

	/**
	 * While connected it listens for changes to one capability: onConnected registers it with
	 * CapabilityApi, and each change posts the capability name and node list to the change
	 * callback. The error callback goes to the base task.
	 */
	private class CapabilityWatcher extends WearableApiTask implements
			CapabilityApi.CapabilityListener {

		private String capability;
		private Function callback;

		CapabilityWatcher(String capability,
				Function onCapabilityChangedCallback, Function errorCallback) {
			super(errorCallback);
			this.capability = capability;
			this.callback = onCapabilityChangedCallback;
		}

		/**
		 * Builds the same node-table shape as getCapabilityAsync, and an empty node set is sent as
		 * an empty Vector.
		 */
		@Override
		public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
			Set<Node> connectedNodes = capabilityInfo.getNodes();
			Object connectedNodeInfos = null;
			if (connectedNodes.size() > 0) {
				int sz = connectedNodes.size();
				LuaTable connectedNodesLuaTable = new LuaTable(sz, 0);
				for (Node node : connectedNodes) {
					LuaTable aNode = new LuaTable(0, 3);
					aNode.setTable("displayName",
							node.getDisplayName());
					aNode.setTable("nodeId", node.getId());
					aNode.setTable("isNearby", node.isNearby());
					connectedNodesLuaTable.add(aNode);
				}
				connectedNodeInfos = connectedNodesLuaTable;
			} else {
				connectedNodeInfos = new Vector();
			}
			dispatchCallback(capabilityInfo.getName(), connectedNodeInfos);
		}

		public void onConnected(Bundle arg0) {
			Wearable.CapabilityApi.addCapabilityListener(googleApiClient, this, capability);
		}

		public void onConnectionSuspended(int arg0) {
		}

		/**
		 * Unlike the single-value posts elsewhere, this carries two values: the capability name
		 * under "key0" and the node list under "key1".
		 */
		private void dispatchCallback(String capability, Object connTable) {
			if (callback != null) {
				Message messageObj = Message.obtain();
				messageObj.what = 1;
				messageObj.obj = callback;
				Bundle bundle = new Bundle(4);
				bundle.putSerializable("key0", capability);
				bundle.putSerializable("key1", (Serializable) connTable);
				bundle.putSerializable("hideProgress", true);
				bundle.putSerializable("keepVKBOpen", true);
				messageObj.setData(bundle);
				KonyMain.getLuaHandler().sendMessage(messageObj);
			}
		}
	}

	/**
	 * One putDataItem request per instance: onConnected builds and sends it, and onResult reports
	 * 0 or a mapped status code, then disconnects, which drops the item from dataItems.
	 */
	private class DataItem extends WearableApiTask implements ResultCallback<DataApi.DataItemResult> {

		private String path;
		private LuaTable payloadTable;
		private LuaTable options;

		DataItem(String path, LuaTable payloadTable, Function statusCallback,
				LuaTable options) {
			super(statusCallback);
			this.path = path;
			this.payloadTable = payloadTable;
			this.options = options;
		}

		@Override
		public void onConnected(Bundle arg0) {
			sendDataItem3();

		}

		public void onResult(DataApi.DataItemResult arg0) {
			if (arg0.getStatus().isSuccess()) {
				reportStatus(0);
			} else {
				KonyApplication
						.getInstance()
						.log(2, TAG,
								"KonyDataItem : failed to putDataItem, status code: "
										+ arg0.getStatus().getStatusCode());
				reportStatus(WearableApiTask.mapStatusCode(arg0.getStatus().getStatusCode()));
			}
			disconnect();
		}

		public void sendDataItem3() {
			KonyApplication.getInstance().log(0, TAG, "KonyDataItem: sendDataItem() is called ");
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(path);
			DataMap dataMap = putDataMapRequest.getDataMap();

			if (payloadTable != null) {
				Hashtable<String, Object> dataTable = payloadTable.map;
				Iterator<String> keys = dataTable.keySet().iterator();
				while (keys.hasNext()) {
					String k = keys.next();
					Object v = dataTable.get(k);
					// Type checks run in order: Double, then anything CommonUtil.getStrictBooleanValue accepts as a
					// boolean, then String, then RawBytes. Other value types are silently left out
					// of the map.
					if (v instanceof Double) {
						dataMap.putDouble(k, (Double) v);
					} else {
						Object bol;
						if ((bol = CommonUtil.getStrictBooleanValue(v)) != null) {
							dataMap.putBoolean(k, (Boolean) bol);
						} else {
							if (v instanceof String) {
								dataMap.putString(k, (String) v);
							} else {
								if (v instanceof RawBytes) {
									// A RawBytes value whose conversion yields null, such as a
									// file that cannot be opened, is also left out of the map.
									Object payload = convertPayload((RawBytes) v);
									if (payload instanceof Asset) {
										dataMap.putAsset(k, (Asset) payload);
									} else if (payload instanceof byte[]) {
										dataMap.putByteArray(k,
												(byte[]) payload);
									}
								}
							}
						}
					}
				}
			}

			PutDataRequest request = putDataMapRequest.asPutDataRequest();

			// Only a value that reads as a strict boolean true marks the request urgent; a missing
			// or non-boolean isUrgent leaves normal priority.
			if (options != null) {
				Object isUrgent;
				if ((isUrgent = CommonUtil.getStrictBooleanValue(options
						.getTable("isUrgent"))) != null) {
					if ((Boolean) isUrgent) {
						request.setUrgent();
					}
				}
			}
			PendingResult<DataApi.DataItemResult> dataItemResult = Wearable.DataApi
					.putDataItem(googleApiClient, request);
			dataItemResult.setResultCallback(this);
		}

		/**
		 * Returns an Asset for file and URI content and for in-memory content over
		 * MAX_PAYLOAD_SIZE, and a byte[] for smaller in-memory content. For example, a 150 KB
		 * decoded image becomes an Asset and a 40 KB one a byte array. Returns null when the file
		 * cannot be opened or the bytes cannot be read.
		 */
		Object convertPayload(RawBytes value) {
			Object payload = null;
			byte[] payloadTemp;
			int contentType = value.getContentType();
			if (contentType == 1002
					|| contentType == 1000) {
				// file content, sent as an asset backed by a read-only descriptor
				File file = (File) value.getLocation();
				ParcelFileDescriptor pfd = null;
				try {
					pfd = ParcelFileDescriptor.open(file,
							ParcelFileDescriptor.MODE_READ_ONLY);
				} catch (FileNotFoundException e) {
					KonyApplication.getInstance().log(0, TAG, e.getMessage());
					return null;
				}
				payload = Asset.createFromFd(pfd);

			} else if (contentType == 1003) {
				// content given as a URI string
				Uri imageUri = Uri.parse((String) value.getLocation());
				payload = Asset.createFromUri(imageUri);

			} else {
				payloadTemp = parseBytes2(value);
				// A payload of exactly 102400 bytes stays a byte array; only strictly larger ones
				// become Assets.
				if (payloadTemp != null && payloadTemp.length > MAX_PAYLOAD_SIZE) {
					payload = Asset.createFromBytes(payloadTemp);
				} else {
					payload = payloadTemp;
				}
			}
			return payload;
		}

		/**
		 * Also removes this item from the shared vector, so the bridge no longer references it.
		 */
		@Override
		public void disconnect() {
			super.disconnect();
			dataItems.remove(this);

		}
	}

	/**
	 * Sends one message to a chosen node or to every connected node, and reports a single status
	 * once every send result is in.
	 */
	private class MessageItem extends WearableApiTask {
		private String targetNodeId;
		private String path;
		private Object payload;
		private LuaTable options;
		/**
		 * Counts the send results still outstanding; 1 covers the single-target case, and it is
		 * reset to the node count when broadcasting.
		 */
		private int pendingSends = 1;
		/**
		 * Stays 0 until the first failed send; that send's mapped code is kept and reported at the
		 * end.
		 */
		private int sendStatus = 0;

		MessageItem(String path, Object payload, Function statusCallback,
				LuaTable options) {
			super(statusCallback);
			this.path = path;
			this.payload = payload;
			this.options = options;
		}

		public void onConnected(Bundle arg0) {
			this.sendMessageItem2();
		}

		public void sendMessageItem2() {
			KonyApplication.getInstance().log(0, TAG,"KonyMessageItem:sendMessageItem() called");
			byte[] msgBytes = null;
			if (payload != null) {
				if (payload instanceof String) {
					// The no-argument getBytes encodes with the platform default charset.
					msgBytes = ((String) payload).getBytes();
				} else if (payload instanceof RawBytes) {
					msgBytes = parseBytes2((RawBytes) payload);
					// Message payloads over 102400 bytes are refused with status 11 before any
					// send, since messages have no Asset fallback.
					if ((msgBytes != null && msgBytes.length > MAX_PAYLOAD_SIZE)) {
						reportStatus(11);
						disconnect();
						return;
					}
				}
			}

			final byte[] payLoadByteArray = msgBytes;

			// A nodeId option that converts to a non-null value sends to that node only; otherwise
			// the message goes to every connected node.
			if (options != null) {
				Object nodeId = CommonUtil.getConvertedParamValue(
						options.getTable("nodeId"),
						2);
				if (nodeId != null) {
					targetNodeId = (String) nodeId;
				}
			}

			if (targetNodeId != null) {
				Wearable.MessageApi
						.sendMessage(googleApiClient, targetNodeId, path, payLoadByteArray)
						.setResultCallback(createSendResultCallback());
			} else {
				// With several nodes, the status is reported and the item disconnected once every
				// send result has arrived. With no nodes, a not-connected status is reported at once.
				Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
						new ResultCallback<NodeApi.GetConnectedNodesResult>() {

							public void onResult(
									NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
								List<Node> connectedNodes = getConnectedNodesResult
										.getNodes();
								if (connectedNodes.isEmpty()) {
									reportStatus(mapStatusCode(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED));
									disconnect();
									return;
								}
								pendingSends = connectedNodes.size();

								for (Node node : connectedNodes) {
									Wearable.MessageApi
											.sendMessage(googleApiClient, node.getId(), path,
													payLoadByteArray)
											.setResultCallback(
													createSendResultCallback());
								}

							}
						});
			}

		}

		/**
		 * Each send gets its own callback, and they all share pendingSends and sendStatus. With
		 * three nodes where only one send fails with code c, sendStatus becomes mapStatusCode(c);
		 * the first two results to arrive return early, and the last one reports that status and
		 * disconnects.
		 */
		private ResultCallback<MessageApi.SendMessageResult> createSendResultCallback() {
			return new ResultCallback<MessageApi.SendMessageResult>() {
				public void onResult(MessageApi.SendMessageResult sendMessageResult) {
					if (!sendMessageResult.getStatus().isSuccess()) {

						KonyApplication
								.getInstance()
								.log(2,
										TAG,
										"ERROR: failed to sendMessage, status code: "
												+ sendMessageResult.getStatus()
														.getStatusCode());
						if (sendStatus == 0) {
							sendStatus = mapStatusCode(sendMessageResult.getStatus().getStatusCode());
						}
					}
					if (--pendingSends > 0) {
						return;
					}
					reportStatus(sendStatus);
					disconnect();
				}
			};
		}

		/**
		 * Removes the item from messageItems after the base disconnect.
		 */
		@Override
		public void disconnect() {
			super.disconnect();
			messageItems.remove(this);
		}
	}

}
