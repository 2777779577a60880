/*
 * Receives Wearable Data Layer messages and data-item changes and turns their payloads into
 * script-side values: a text string, a RawBytes object, or a LuaTable of typed fields. Both
 * framework callbacks funnel into deliverMessagePayload or deliverDataItemPayload, which post a
 * handler Message carrying the registered script Function. With no listener and appState not 1,
 * the payload is kept in static pending fields, and the matching setter delivers and clears it
 * once a listener arrives. All state is static and shared, and each kind holds a single pending
 * slot, so a newer payload overwrites an older one.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class KonyWearableListenerService extends WearableListenerService {

    public static String logTag = "KonyWearableListener..";

    /**
     * Script callbacks posted as msg.obj on delivery; while null, deliveries are held as pending,
     * or dropped when appState is 1.
     */
    public static Function dataItemListener = null;
    public static Function messageItemListener = null;

    /**
     * Single pending data-item slot; the flag, not the table, marks it filled, because an item
     * with an empty DataMap is stored with a null table.
     */
    public static String pendingDataPath = null;
    public static LuaTable pendingDataTable = null;
    public static String pendingDataNodeId = null;
    public static boolean hasPendingDataItem = false;

    /**
     * Single pending message slot; the payload may legitimately be null when the message carried
     * no bytes.
     */
    public static String pendingMessagePath = null;
    public static Object pendingMessagePayload = null;
    public static String pendingMessageNodeId = null;
    public static boolean hasPendingMessage = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A held item is delivered only when fn is non-null, but the slot is cleared either way, so
     * registering null discards it.
     */
    public static void setDataItemListener(Function fn) {
        KonyApplication.getLogger().log(0, logTag, "setDataItemListener is called");
        dataItemListener = fn;
        if (hasPendingDataItem) {
            if (fn != null) { // Now Listener is set, send pending data item data
                deliverDataItemPayload(pendingDataPath, pendingDataTable, pendingDataNodeId);
            }
            hasPendingDataItem = false;
            pendingDataPath = null;
            pendingDataTable = null;
            pendingDataNodeId = null;
        }
    }

    /**
     * Mirrors setDataItemListener for messages; registering null likewise throws away a held
     * message.
     */
    public static void setMessageItemListener(Function fn) {
        KonyApplication.getLogger().log(0, logTag, "setMessageItemListener is called");
        messageItemListener = fn;
        if (hasPendingMessage) {
            if (fn != null) { // Now Listener is set, send pending message
                deliverMessagePayload(pendingMessagePath, pendingMessagePayload, pendingMessageNodeId);
            }
            hasPendingMessage = false;
            pendingMessagePath = null;
            pendingMessagePayload = null;
            pendingMessageNodeId = null;
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        KonyApplication.getLogger().log(0, logTag, "onMessageReceived is called, path = " + messageEvent.getPath());
        Object payloadObj = null;
        byte[] data = messageEvent.getData();
        // Any non-empty data is first tried as text; null or zero-length data leaves the payload
        // null, so only path and node id reach the listener.
        boolean isString = data != null && data.length > 0;
        // newDecoder() reports malformed input instead of replacing it, so under a UTF-8 default
        // the bytes 0x68 0x69 become "hi", while a lone 0xFF throws and falls through to RawBytes.
        if (isString) {
            try {
                /* try decoding the payload as text, if it works
                then pass it as string object */
                payloadObj = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString();
            } catch (CharacterCodingException excep) {
                // if it throws exception, then pass it as RawBytes object
                payloadObj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {data});
            }
        } //else:  If the payload is not found make it as null, and pass only the nodeid.

        deliverMessagePayload(messageEvent.getPath(), payloadObj, messageEvent.getSourceNodeId());
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        KonyApplication.getLogger().log(0, logTag, "onDataChanged is called ");
        // Only TYPE_CHANGED events produce a delivery; deletions are ignored.
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                KonyJSObject rawBytesObj = null;
                DataItem item = event.getDataItem();
                LuaTable payloadTable = null;
                DataMap dm = DataMapItem.fromDataItem(item).getDataMap();
                // The client is built lazily at the first Asset, and result remembers whether it
                // connected, so a failed connect is not retried for later assets in the same item
                // and those keys are left out of the table.
                GoogleApiClient googleClient = null;
                boolean result = false;
                Bundle _bundle = dm.toBundle();
                // An empty DataMap leaves payloadTable null, and null is what the listener
                // receives.
                if (_bundle.keySet().size() > 0) {
                    Iterator<String> _iterator = _bundle.keySet().iterator();
                    payloadTable = new LuaTable(0, _bundle.keySet().size());
                    while (_iterator.hasNext()) {
                        String key = _iterator.next();
                        Object val = _bundle.get(key);
                        // Only String, Double, Boolean, byte[] and Asset values are copied; other
                        // types such as Integer or Long are skipped without notice.
                        if (val instanceof String) {
                            payloadTable.setTable(key, (String) val);
                        } else if (val instanceof Double) {
                            payloadTable.setTable(key, (Double) val);
                        } else if (val instanceof Boolean) {
                            payloadTable.setTable(key, (Boolean) val);
                        } else if (val instanceof byte[]) {
                            rawBytesObj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {val});
                            payloadTable.setTable(key, rawBytesObj);
                        } else if (val instanceof Asset) {
                            if (null == googleClient) {
                                googleClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                                                                  .addApi(Wearable.API)
                                                                  .build();
                                // Waits at most 500 ms; onDataChanged runs off the main thread, so
                                // blocking here does not stall the UI.
                                ConnectionResult cr = googleClient.blockingConnect(500, TimeUnit.MILLISECONDS);
                                result = cr.isSuccess();
                            }
                            if (result) {
                                // If the read yields null, the key receives rawBytesObj as it
                                // stands, which is null unless an earlier byte[] or asset key in
                                // this item set it.
                                byte[] fileData = readAssetBytes((Asset) val, googleClient);
                                if (fileData != null) {
                                    rawBytesObj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {fileData});
                                }
                                payloadTable.setTable(key, rawBytesObj);
                            }
                        }
                    }

                    // Disconnects once, after every key of this item has been read, since all of
                    // its assets share the one client.
                    if (null != googleClient) {
                        googleClient.disconnect();
                    }
                }

                // In a Data Layer item URI the host is the source node id and the path is the item
                // path.
                deliverDataItemPayload(item.getUri().getPath(), payloadTable, item.getUri().getHost());
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // DataItem deleted
            }
        }
    }

    /**
     * Bundle slots key0, key1 and key2 carry path, payload and node id; the cast requires a
     * non-null payload to be Serializable.
     */
    public static void deliverMessagePayload(String path, Object byteArr, String sourceId) {
        KonyApplication.getLogger().log(0, logTag, " deliverMessagePayload is called");
        if (messageItemListener != null) {
            Bundle messageBundle = new Bundle(3);
            messageBundle.putSerializable("key0", path);
            if (null != byteArr)
                messageBundle.putSerializable("key1", (Serializable) byteArr);
            else
                messageBundle.putSerializable("key1", null);
            messageBundle.putSerializable("key2", sourceId);

            // what = 1 and the listener in obj let KonyMain's handler call the script function on
            // its own thread.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = messageItemListener;
            messageBundle.putSerializable("hideProgress",true);
            messageBundle.putSerializable("keepVKBOpen",true);
            msg.setData(messageBundle);
            KonyMain.getHandler().sendMessage(msg);

        } else {
            // When appState equals 1 the message is dropped; otherwise it replaces any earlier
            // pending message.
            if (KonyMain.appState != 1) { // mark pending delivery
                KonyApplication.getLogger().log(0, logTag, " isPendingMessageDelivery = true");
                pendingMessagePath = path;
                pendingMessagePayload = byteArr;
                pendingMessageNodeId = sourceId;
                hasPendingMessage = true;
            }
        }
    }

    /**
     * Same delivery and pending rules as deliverMessagePayload, but the payload is the converted
     * LuaTable.
     */
    public static void deliverDataItemPayload(String path, LuaTable data, String sourceId) {
        KonyApplication.getLogger().log(0, logTag, " deliverDataItemPayload is called");
        if (dataItemListener != null) {
            Bundle dataBundle = new Bundle(3);
            dataBundle.putSerializable("key0", path);
            dataBundle.putSerializable("key1", data);
            dataBundle.putSerializable("key2", sourceId);

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = dataItemListener;
            dataBundle.putSerializable("hideProgress",true);
            dataBundle.putSerializable("keepVKBOpen",true);
            msg.setData(dataBundle);
            KonyMain.getHandler().sendMessage(msg);
        } else {
            // As with messages, appState 1 drops the item, and any other state overwrites the held
            // one.
            if (KonyMain.appState != 1) { // mark pending delivery
                KonyApplication.getLogger().log(0, logTag, " isPendingDataItemDelivery = true");
                pendingDataPath = path;
                pendingDataTable = data;
                pendingDataNodeId = sourceId;
                hasPendingDataItem = true;
            }
        }
    }

    /**
     * Returns null for a null asset, a null stream or a read failure; otherwise returns the
     * asset's full contents.
     */
    public static byte[] readAssetBytes(Asset asset, GoogleApiClient googleApiClient) {
        if (asset == null) {
            return null;
        }
        // await() blocks until the descriptor lookup completes, so the caller must already hold a
        // connected client.
        DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(googleApiClient, asset).await();

        InputStream assetInputStream = result.getInputStream();

        if (null == assetInputStream) {
            return null;
        }

        byte[] outputStream = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            bis = new BufferedInputStream(assetInputStream);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[5120];
            int len = 0;
            // Reads up to 5120 bytes per call until end of stream; a 12,000-byte asset needs at
            // least three reads, for example 5120, 5120 and 1760.
            while (-1 != (len = assetInputStream.read(buf, 0, buf.length))) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            outputStream = baos.toByteArray();
        } catch (IOException e) {
            // On IOException the error is logged and outputStream stays null, so partial data is
            // never returned.
            KonyApplication.getLogger().log(0, logTag, e.getMessage() + "");
        } finally {
            // Both the wrapper and the underlying stream are closed, along with the byte buffer.
            CommonUtil.closeQuietly((Closeable) bis);
            CommonUtil.closeQuietly((Closeable) assetInputStream);
            CommonUtil.closeQuietly(baos);
        }
        return outputStream;
    }
}
