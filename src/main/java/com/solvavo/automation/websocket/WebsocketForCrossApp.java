/*
 * Connects one static WebSocket client to a cross-app server and relays request and reply messages
 * between Lua test code and that server. connectToHost builds the server address from a host and
 * an id returned by loadSavedHost. That id comes from a JSON file in the app data directory, then
 * an app property, then DEFAULT_PORT. sendMessage turns a LuaTable into a JSON signal and sends
 * it. waitForMessage records the reply id it expects and blocks on crossappWaitObject until the
 * socket's onMessage callback stores a result in returnObject and notifies. It then returns that
 * result or raises it as a LuaError, and clears returnObject for the next call. connectToHost must
 * run before sendMessage; waitForMessage returns at once if no client exists.
 */
package com.solvavo.automation.websocket;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.hybrid.HybridJSONUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Websocket client interface for cross app commication
 */
public class WebsocketForCrossApp {

    public static int timingStepA = 1, timingStepB = 28, timingModulus = 2;

    public static int timingIndex;

    static {
        try { Class.forName(""); } catch(NoClassDefFoundError e) {} catch(ClassNotFoundException e) {}
    }

    private static final String sessionKeyName = StringDecoder.decodeThree("", (char)(0xb718d4f5 ^ XorKeyProviderD.getKey()), (char)(0xa086888d ^ XorKeyProviderB.getKey()), (char)(0x3fb232b6 ^ XorKeyProviderC.getKey()));
    private static final String tokenKeyName = StringDecoder.decodeTwo("", (char)(0xa086885c ^ XorKeyProviderB.getKey()), (char)(0xaad33b2b ^ XorKeyProviderA.getKey()));
    /**
     * Replaced on every connectToHost call that gets past URI parsing. It stays null until then,
     * and both sendMessage and waitForCrossAppTestToComplete depend on it being set.
     */
    private static WebSocketClient crossAppClient = null;
    /**
     * Set true only in onOpen, after the handshake send returns without error. It is set false in
     * onError and onClose, so it reflects the socket state rather than whether connect was called.
     */
    public static boolean isCrosssAppWebsocketConnected = false;
    /**
     * Address prefix used in device farm mode. connectToHost appends the trimmed id directly to
     * it, with no separator in between.
     */
    public static String deviceFarmCrossAppWebsocketIP = StringDecoder.decodeTwo("", (char)(0x3fb23299 ^ XorKeyProviderC.getKey()), (char)(0xa0868839 ^ XorKeyProviderB.getKey()));

    /**
     * Last fallback of loadSavedHost. It is assigned in the static block below, which runs during
     * class initialisation, so it is ready before any method here can run.
     */
    public static String DEFAULT_PORT;

    static {
        int portKey = XorKeyProviderD.getKey();
        if ((getConstFiftySix() + timingStepA) * getConstFiftySix() % timingModulus != getConstZero()) {
            timingStepB = 19;
            timingIndex = getConstFiftySix();
        }
        DEFAULT_PORT = StringDecoder.decodeThree("", (char)(0xb718d403 ^ portKey), (char)(0xaad33b65 ^ XorKeyProviderA.getKey()), (char)(0xb718d4ab ^ XorKeyProviderD.getKey()));
    }

    /**
     * Written by waitForMessage from its params and read by onMessage on the socket thread. Only a
     * reply whose id equals it fills returnObject. When a later call passes no id, the previous
     * value stays in place.
     */
    private static String expectedMessageId;

    /**
     * Monitor shared by onMessage, which notifies, and waitForCrossAppTestToComplete, which waits.
     * messageReceived is read and written only while holding this lock, so a reply that arrives
     * before the wait starts is not lost.
     */
    public static final Object crossappWaitObject = new Object();

    // True while a message has come that no wait has taken yet. Guarded by crossappWaitObject.
    private static boolean messageReceived = false;

    /**
     * Result slot filled by onMessage and consumed by waitForMessage, which sets it back to null
     * on every path except when the wait ends with it already null.
     */
    public static LuaTable returnObject = null;

    /**
     * Read once when the class initialises. It is sent as the sender name in the handshake and in
     * every signal sent by sendMessage.
     */
    private static String nodeName = KonyMain.getAppName();

    public static int getConstTwo() {
        return 2;
    }

    public static int getConstFiftySix() {
        return 56;
    }

    public static int getConstOne() {
        return 1;
    }

    public static int getConstZero() {
        return 0;
    }

    /**
     * Connects to crossApp webserver
     * 
     * @param host the passed host
     * @param isDeviceFarm isDeviceFarm flag
     */
    public static void connectToHost(String host, boolean isDeviceFarm) {
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0xa0868878 ^ XorKeyProviderB.getKey()), (char)(0xb718d4aa ^ XorKeyProviderD.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d402 ^ XorKeyProviderD.getKey()), (char)(0x3fb232ba ^ XorKeyProviderC.getKey())));
        // The id returned by loadSavedHost becomes the last part of the server address in both
        // modes.
        String procId = loadSavedHost();
        // With no usable id, nothing is connected and any client from an earlier call stays in
        // crossAppClient.
        if(procId == null || procId.equals("")) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeThree("", (char)(0xaad33b34 ^ XorKeyProviderA.getKey()), (char)(0xb718d4c5 ^ XorKeyProviderD.getKey()), (char)(0x3fb232b3 ^ XorKeyProviderC.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d474 ^ XorKeyProviderD.getKey()), (char)(0xb718d4ad ^ XorKeyProviderD.getKey())));
            return;
        }
        // Surrounding whitespace from the file or property is removed, so an id read as " 9000 "
        // becomes "9000" before it is appended.
        procId = procId.trim();
        String crossAppServer = null;
        if(isDeviceFarm) {
            if ((timingStepA + timingStepB) * timingStepB % timingModulus != getConstZero()) {
                timingStepB = getConstFiftySix();
                timingStepA = 80;
            }
            // In device farm mode the host argument is ignored, even when it is null.
            crossAppServer =  deviceFarmCrossAppWebsocketIP+ procId;
        }else {
            // Outside device farm mode a host is required. A null host logs and returns without
            // touching the existing client.
            if(null == host) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeThree("", (char)(0xb718d478 ^ XorKeyProviderD.getKey()), (char)(0xa086889f ^ XorKeyProviderB.getKey()), (char)(0xaad33b2f ^ XorKeyProviderA.getKey())), StringDecoder.decodeThree("", (char)(0x3fb232c8 ^ XorKeyProviderC.getKey()), (char)(0xa08688e5 ^ XorKeyProviderB.getKey()), (char)(0xb718d4ac ^ XorKeyProviderD.getKey())));
                return;
            }
            // Address is built as a fixed prefix, then the host, then a fixed separator, then the
            // trimmed id.
            crossAppServer =  StringDecoder.decodeTwo("", (char)(0xb718d48a ^ XorKeyProviderD.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey()))+ host+ StringDecoder.decodeThree("", (char)(0x3fb232a7 ^ XorKeyProviderC.getKey()), (char)(0x3fb2321a ^ XorKeyProviderC.getKey()), (char)(0xaad33b2e ^ XorKeyProviderA.getKey())) + procId;
        }
        try {
            // The whole address is trimmed again. An invalid address throws URISyntaxException
            // before the assignment below, so the earlier client, if any, is kept.
            URI uri = new URI(crossAppServer.trim());
            // Callbacks of this anonymous client run on the WebSocket library's connection thread,
            // not on the thread that called connectToHost. They talk to the caller only through
            // the static fields.
            crossAppClient = new WebSocketClient(uri) {

                public static int guardStepA = 1, guardStepB = 14, guardModulus = 2, guardIndex;

                public static int getGuardTwo() {
                    return 2;
                }

                public static int getGuardLimit() {
                    return 36*getGuardTwo();
                }

                // Sends a handshake JSON with three fields, one of them nodeName, as soon as the
                // socket opens. The connected flag is raised only after send returns, so a JSON or
                // send failure leaves it false and is only logged.
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0x3fb2320b ^ XorKeyProviderC.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey())), StringDecoder.decodeThree("", (char)(0xaad33b62 ^ XorKeyProviderA.getKey()), (char)(0xb718d408 ^ XorKeyProviderD.getKey()), (char)(0xaad33b29 ^ XorKeyProviderA.getKey())));
                    // sending handShake message
                    JSONObject messageObj = new JSONObject();
                    try {
                        messageObj.put(StringDecoder.decodeTwo("", (char)(0x3fb23289 ^ XorKeyProviderC.getKey()), (char)(0xb718d4ab ^ XorKeyProviderD.getKey())), StringDecoder.decodeThree("", (char)(0x3fb23230 ^ XorKeyProviderC.getKey()), (char)(0xa08688d7 ^ XorKeyProviderB.getKey()), (char)(0xb718d4af ^ XorKeyProviderD.getKey())));
                        messageObj.put(StringDecoder.decodeTwo("", (char)(0x3fb232a9 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b6 ^ XorKeyProviderC.getKey())), WebsocketForCrossApp.nodeName);
                        messageObj.put(StringDecoder.decodeTwo("", (char)(0x3fb2320b ^ XorKeyProviderC.getKey()), (char)(0x3fb232b2 ^ XorKeyProviderC.getKey())), StringDecoder.decodeThree("", (char)(0xa086884e ^ XorKeyProviderB.getKey()), (char)(0xa08688e9 ^ XorKeyProviderB.getKey()), (char)(0xb718d4ac ^ XorKeyProviderD.getKey())));
                        crossAppClient.send(messageObj.toString());
                        WebsocketForCrossApp.isCrosssAppWebsocketConnected = true;
                    } catch (Exception e) {
                        if ((guardStepA + guardStepB) * guardStepB % guardModulus != guardIndex) {
                            guardStepB = 12;
                            guardIndex = 60;
                        }
                        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwo("", (char)(0xa086880f ^ XorKeyProviderB.getKey()), (char)(0xb718d4a9 ^ XorKeyProviderD.getKey())), StringDecoder.decodeThree("", (char)(0x3fb23252 ^ XorKeyProviderC.getKey()), (char)(0x3fb23201 ^ XorKeyProviderC.getKey()), (char)(0xb718d4ad ^ XorKeyProviderD.getKey())));
                        e.printStackTrace();
                    }
                }

                // Handles each reply. The JSON must carry an id field; when that id equals
                // expectedMessageId, a new LuaTable with a true flag and any optional fields
                // becomes returnObject. Any exception replaces returnObject with a failure table
                // instead. Every message that reaches the try block wakes the waiter.
                @Override
                public void onMessage(String msg) {
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0xa0868871 ^ XorKeyProviderB.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeThree("", (char)(0xa0868879 ^ XorKeyProviderB.getKey()), (char)(0xb718d4b2 ^ XorKeyProviderD.getKey()), (char)(0xb718d4ae ^ XorKeyProviderD.getKey())));
                    // Message from CrossApp websocket
                    if (msg == null || msg.isEmpty()) {
                        // A null or empty message returns before the try block, so its finally
                        // never runs and a waiting thread is not woken by it.
                        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwo("", (char)(0xb718d4d6 ^ XorKeyProviderD.getKey()), (char)(0xb718d4aa ^ XorKeyProviderD.getKey())), StringDecoder.decodeTwo("", (char)(0xaad33b97 ^ XorKeyProviderA.getKey()), (char)(0xaad33b2b ^ XorKeyProviderA.getKey())) + msg);
                        return;
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(0xaad33bb3 ^ XorKeyProviderA.getKey()), (char)(0xb718d490 ^ XorKeyProviderD.getKey()), (char)(0xa0868838 ^ XorKeyProviderB.getKey())), StringDecoder.decodeTwo("", (char)(0xaad33bed ^ XorKeyProviderA.getKey()), (char)(0xa086883d ^ XorKeyProviderB.getKey())) + msg);
                    }
                    try {
                        // Malformed JSON throws here and goes to the catch block, which records
                        // the failure for the waiter.
                        JSONObject messageObj = new JSONObject(msg);
                        // A reply without the required field raises LuaError 203. Even if that
                        // error is not caught below, the finally block still sets messageReceived
                        // and notifies.
                        if (!messageObj.has(StringDecoder.decodeTwo("", (char)(0xaad33b72 ^ XorKeyProviderA.getKey()), (char)(0xaad33b21 ^ XorKeyProviderA.getKey())))) {
                            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeThree("", (char)(0x3fb23266 ^ XorKeyProviderC.getKey()), (char)(0x3fb23292 ^ XorKeyProviderC.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", (char)(0x3fb2329d ^ XorKeyProviderC.getKey()), (char)(0xaad33ba6 ^ XorKeyProviderA.getKey()), (char)(0xa086883b ^ XorKeyProviderB.getKey())));
                            throw new LuaError(203, StringDecoder.decodeThree("", (char)(0xa0868837 ^ XorKeyProviderB.getKey()), (char)(0xa08688b5 ^ XorKeyProviderB.getKey()), (char)(0xa086883c ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", (char)(0x3fb23208 ^ XorKeyProviderC.getKey()), (char)(0xa08688b1 ^ XorKeyProviderB.getKey()), (char)(0xa086883c ^ XorKeyProviderB.getKey())));
                        }
                        // getString throws when the key is missing, which sends this message to
                        // the catch block.
                        String messageId = messageObj.getString(StringDecoder.decodeThree("", (char)(0xaad33b23 ^ XorKeyProviderA.getKey()), (char)(0xb718d41d ^ XorKeyProviderD.getKey()), (char)(0xb718d4ab ^ XorKeyProviderD.getKey())));
                        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThree("", (char)(0xaad33bb7 ^ XorKeyProviderA.getKey()), (char)(0x3fb232f5 ^ XorKeyProviderC.getKey()), (char)(0xb718d4a9 ^ XorKeyProviderD.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d448 ^ XorKeyProviderD.getKey()), (char)(0xa086883f ^ XorKeyProviderB.getKey())) + messageId + StringDecoder.decodeTwo("", (char)(0xb718d471 ^ XorKeyProviderD.getKey()), (char)(0xa086883d ^ XorKeyProviderB.getKey())) + WebsocketForCrossApp.expectedMessageId);
                        // A reply with a different id leaves returnObject unchanged but still
                        // wakes the waiter. waitForMessage then sees whatever returnObject held,
                        // and reports a failure table if that was null.
                        if (messageId.equals(WebsocketForCrossApp.expectedMessageId)) {
                            // processing received message
                            WebsocketForCrossApp.returnObject = new LuaTable();
                            // A fresh table is built on each matching reply, so fields from an
                            // earlier reply never carry over. Each optional field below is copied
                            // only when present.
                            WebsocketForCrossApp.returnObject.setTable(StringDecoder.decodeTwo("", (char)(0x3fb232b8 ^ XorKeyProviderC.getKey()), (char)(0x3fb232ba ^ XorKeyProviderC.getKey())), true);
                            if (messageObj.has(StringDecoder.decodeTwo("", (char)(0xaad33b7f ^ XorKeyProviderA.getKey()), (char)(0xb718d4ac ^ XorKeyProviderD.getKey())))) {
                                // getBoolean throws if the value is not a boolean. The catch block
                                // then replaces the whole table with a failure table.
                                WebsocketForCrossApp.returnObject.setTable(StringDecoder.decodeTwo("", (char)(0xb718d41a ^ XorKeyProviderD.getKey()), (char)(0x3fb232b2 ^ XorKeyProviderC.getKey())), messageObj.getBoolean(StringDecoder.decodeTwo("", (char)(0x3fb232eb ^ XorKeyProviderC.getKey()), (char)(0xaad33b21 ^ XorKeyProviderA.getKey()))));
                            }
                            if (messageObj.has(StringDecoder.decodeTwo("", (char)(0xa08688ae ^ XorKeyProviderB.getKey()), (char)(0xb718d4a9 ^ XorKeyProviderD.getKey())))) {
                                WebsocketForCrossApp.returnObject.setTable(StringDecoder.decodeTwo("", (char)(0xb718d4c2 ^ XorKeyProviderD.getKey()), (char)(0xb718d4a9 ^ XorKeyProviderD.getKey())), messageObj.getString(StringDecoder.decodeTwo("", (char)(0xaad33bdc ^ XorKeyProviderA.getKey()), (char)(0xaad33b2f ^ XorKeyProviderA.getKey()))));
                            }
                            if (messageObj.has(StringDecoder.decodeThree("", (char)(0x3fb232e1 ^ XorKeyProviderC.getKey()), (char)(0xa08688ee ^ XorKeyProviderB.getKey()), (char)(0xb718d4ae ^ XorKeyProviderD.getKey())))) {
                                // Any JSON value is stored as its string form. For example, the
                                // number 42 becomes "42" and a nested object becomes its JSON
                                // text.
                                WebsocketForCrossApp.returnObject.setTable(StringDecoder.decodeThree("", (char)(0x3fb232e7 ^ XorKeyProviderC.getKey()), (char)(0xb718d495 ^ XorKeyProviderD.getKey()), (char)(0xb718d4ab ^ XorKeyProviderD.getKey())), messageObj.get(StringDecoder.decodeThree("", (char)(0xaad33b93 ^ XorKeyProviderA.getKey()), (char)(0xa0868892 ^ XorKeyProviderB.getKey()), (char)(0xaad33b2e ^ XorKeyProviderA.getKey()))).toString());
                            }
                        }
                    } catch (Exception e) {
                        // A failure table holds a false flag and the exception message, so the
                        // waiter gets an error at once instead of running until its timeout.
                        WebsocketForCrossApp.returnObject = new LuaTable();
                        WebsocketForCrossApp.returnObject.setTable(StringDecoder.decodeTwo("", (char)(0xa086881d ^ XorKeyProviderB.getKey()), (char)(0xaad33b2f ^ XorKeyProviderA.getKey())), false);
                        WebsocketForCrossApp.returnObject.setTable(StringDecoder.decodeTwo("", (char)(0x3fb23273 ^ XorKeyProviderC.getKey()), (char)(0xb718d4a3 ^ XorKeyProviderD.getKey())), e.getMessage());

                        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwo("", (char)(0xa0868873 ^ XorKeyProviderB.getKey()), (char)(0xb718d4ad ^ XorKeyProviderD.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d4a4 ^ XorKeyProviderD.getKey()), (char)(0xaad33b2b ^ XorKeyProviderA.getKey())));
                        e.printStackTrace();
                    } finally {
                        // The flag is set before notify, so a thread that only starts waiting
                        // later still sees that a reply came and does not block.
                        synchronized (crossappWaitObject) {
                            // wake the thread waiting for the cross app result
                            messageReceived = true;
                            crossappWaitObject.notify();
                        }
                    }
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(0x3fb2327d ^ XorKeyProviderC.getKey()), (char)(0x3fb23216 ^ XorKeyProviderC.getKey()), (char)(0xaad33b29 ^ XorKeyProviderA.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d41d ^ XorKeyProviderD.getKey()), (char)(0xaad33b28 ^ XorKeyProviderA.getKey())));
                }

                // Any socket error clears the connected flag and is only logged. crossAppClient is
                // not cleared, so later sends still use this client.
                @Override
                public void onError(Exception e) {
                    WebsocketForCrossApp.isCrosssAppWebsocketConnected = false;
                    if ((guardStepA + guardStepB) * guardStepB % guardModulus != guardIndex) {
                        guardStepB = getGuardLimit();
                        guardIndex = 36;
                    }
                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwo("", (char)(0x3fb23228 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeThree("", 
                            (char)(0xb718d492 ^ XorKeyProviderD.getKey()), (char)(0xb718d4e5 ^ XorKeyProviderD.getKey()),
                            (char)(0xa086883f ^ XorKeyProviderB.getKey())));
                    e.printStackTrace();
                }

                // Runs on both local and remote close. It logs the close reason and clears the
                // connected flag.
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    if ((guardStepA + guardStepB) * guardStepB % getGuardTwo() != guardIndex) {
                        guardStepB = getGuardLimit();
                        guardIndex = 46;
                    }
                    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(0xa0868892 ^ XorKeyProviderB.getKey()), (char)(0xa086886e ^ XorKeyProviderB.getKey()), (char)(0xb718d4a8 ^ XorKeyProviderD.getKey())), StringDecoder.decodeThree("", 
                            (char)(0xaad33b45 ^ XorKeyProviderA.getKey()), (char)(0xb718d46c ^ XorKeyProviderD.getKey()),
                            (char)(0x3fb232b6 ^ XorKeyProviderC.getKey())) + reason);
                    WebsocketForCrossApp.isCrosssAppWebsocketConnected = false;
                }

            };
            // connect starts the handshake on the library's thread and returns without waiting for
            // it. isCrosssAppWebsocketConnected therefore turns true only later, in onOpen.
            crossAppClient.connect();
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0xb718d416 ^ XorKeyProviderD.getKey()), (char)(0xb718d4ac ^ XorKeyProviderD.getKey())), StringDecoder.decodeTwo("", (char)(0xaad33bb0 ^ XorKeyProviderA.getKey()), (char)(0xa0868832 ^ XorKeyProviderB.getKey())));
        } catch (URISyntaxException e) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwo("", (char)(0xa0868886 ^ XorKeyProviderB.getKey()), (char)(0xaad33b2a ^ XorKeyProviderA.getKey())), StringDecoder.decodeThree("", (char)(0xb718d4f5 ^ XorKeyProviderD.getKey()), (char)(0xaad33bf4 ^ XorKeyProviderA.getKey()), (char)(0x3fb232b0 ^ XorKeyProviderC.getKey())));
            e.printStackTrace();
        }
    }

    /**
     * Returns crossApp websocket client object
     * 
     * @return WebSocketClient
     */
    public static WebSocketClient getCrossAppWebSocketClient() {
        if ((timingStepA + timingStepB) * timingStepB % timingModulus != timingIndex) {
            timingStepB = 17;
            timingIndex = getConstFiftySix();
        }
        // Returns whichever client the latest successful connectToHost call created, or null if
        // none was created.
        return crossAppClient;
    }   

    /**
     * Sends message to crossApp server
     */
    public static void sendMessage(LuaTable message) {
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0xb718d477 ^ XorKeyProviderD.getKey()), (char)(0xa0868839 ^ XorKeyProviderB.getKey())), StringDecoder.decodeTwo("", (char)(0xa086889e ^ XorKeyProviderB.getKey()), (char)(0xa0868838 ^ XorKeyProviderB.getKey())));
        // A null message raises LuaError 203 before anything is built or sent.
        if (message == null) {
            if (timingStepB * (timingStepA + timingStepB) % getConstTwo() != 0) {
                timingStepB = 26;
                timingStepA = 55;
            }
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwo("", (char)(0xa08688b2 ^ XorKeyProviderB.getKey()), (char)(0xa0868839 ^ XorKeyProviderB.getKey())), StringDecoder.decodeTwo("", (char)(0xa086883c ^ XorKeyProviderB.getKey()), (char)(0xb718d4ac ^ XorKeyProviderD.getKey())));
            throw new LuaError(203, StringDecoder.decodeTwo("", (char)(0xaad33b8d ^ XorKeyProviderA.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey())), StringDecoder.decodeTwo("", (char)(0xa0868841 ^ XorKeyProviderB.getKey()), (char)(0xa0868832 ^ XorKeyProviderB.getKey())));

        }
        // The table's backing Hashtable is read directly. Keys below are tested with containsKey,
        // so a key that is present always wins over the defaults.
        Hashtable messageTbl = message.map;
        // One key is required in every message. Without it, LuaError 203 is raised and nothing is
        // sent.
        if (!messageTbl.containsKey(StringDecoder.decodeThree("", 
                (char)(0xa08688d5 ^ XorKeyProviderB.getKey()), 
                (char)(0xa086880a ^ XorKeyProviderB.getKey()),
                (char)(0x3fb232b1 ^ XorKeyProviderC.getKey())))) {
            if (timingStepB * (getConstOne() + timingStepB) % timingModulus != 0) {
                timingStepB = getConstFiftySix();
                timingStepA = getConstFiftySix();
            }
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeThree("", 
                    (char)(0xb718d47f ^ XorKeyProviderD.getKey()), (char)(0xb718d464 ^ XorKeyProviderD.getKey()),
                    (char)(0xa0868838 ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", 
                            (char)(0xa086882e ^ XorKeyProviderB.getKey()),
                            (char)(0xb718d410 ^ XorKeyProviderD.getKey()),
                            (char)(0xa086883f ^ XorKeyProviderB.getKey())));
            throw new LuaError(203, StringDecoder.decodeThree("", 
                    (char)(0xaad33b69 ^ XorKeyProviderA.getKey()),
                    (char)(0xaad33bec ^ XorKeyProviderA.getKey()),
                    (char)(0xaad33b2e ^ XorKeyProviderA.getKey())), StringDecoder.decodeThree("", 
                            (char)(0xb718d4d5 ^ XorKeyProviderD.getKey()),
                            (char)(0x3fb232ae ^ XorKeyProviderC.getKey()),
                            (char)(0xb718d4aa ^ XorKeyProviderD.getKey())));
        }

        // The signal holds an optional body, one field taken from the table or a default string,
        // one more field copied from the table, and nodeName.
        JSONObject signalJSONObject = new JSONObject();
        try {
            if(messageTbl.containsKey(StringDecoder.decodeThree("", 
                    (char)(0xa086883f ^ XorKeyProviderB.getKey()),
                    (char)(0x3fb23220 ^ XorKeyProviderC.getKey()),
                    (char)(0xaad33b2a ^ XorKeyProviderA.getKey())))) {
                Object messageBodyObj = message.getTable(StringDecoder.decodeTwo("", (char)(0x3fb23210 ^ XorKeyProviderC.getKey()), (char)(0x3fb232ba ^ XorKeyProviderC.getKey())));
                // A LuaTable body is turned into JSON text and parsed back, so it nests in the
                // signal as an object rather than as a string. Other body values are put in
                // unchanged.
                if (messageBodyObj instanceof LuaTable) {
                    String msgBody = HybridJSONUtils.convertLuaTableToJSON((LuaTable)messageBodyObj, 0);
                    // When the conversion returns null, the original LuaTable object is stored as
                    // the body.
                    if (msgBody != null) {
                        JSONObject jsonBodyObj = new JSONObject(msgBody);
                        messageBodyObj = jsonBodyObj;
                    }
                }
                signalJSONObject.put(StringDecoder.decodeThree("", 
                        (char)(0x3fb2321a ^ XorKeyProviderC.getKey()),
                        (char)(0xaad33b43 ^ XorKeyProviderA.getKey()),
                        (char)(0xb718d4a8 ^ XorKeyProviderD.getKey())), messageBodyObj);
            }
            // This field is copied from the table when present. Otherwise a fixed default string
            // is sent in its place.
            if(messageTbl.containsKey(StringDecoder.decodeThree("", 
                    (char)(0x3fb2323d ^ XorKeyProviderC.getKey()),
                    (char)(0x3fb2325b ^ XorKeyProviderC.getKey()),
                    (char)(0xb718d4a8 ^ XorKeyProviderD.getKey())))) {    
                signalJSONObject.put(StringDecoder.decodeTwo("", (char)(0x3fb232a2 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey())), messageTbl.get(StringDecoder.decodeThree("", (char)(0xb718d48f ^ XorKeyProviderD.getKey()), (char)(0x3fb232e7 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey()))));
            } else {
                signalJSONObject.put(StringDecoder.decodeTwo("", (char)(0x3fb232b3 ^ XorKeyProviderC.getKey()), (char)(0x3fb232ba ^ XorKeyProviderC.getKey())), StringDecoder.decodeTwo("", (char)(0xaad33be9 ^ XorKeyProviderA.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey())));
            }
            // The value is copied with get. In org.json, putting a null value removes the key, so
            // if the table lacks this entry the signal simply omits the field.
            signalJSONObject.put(StringDecoder.decodeThree("", 
                    (char)(0xa0868890 ^ XorKeyProviderB.getKey()),
                    (char)(0x3fb23293 ^ XorKeyProviderC.getKey()),
                    (char)(0xb718d4ae ^ XorKeyProviderD.getKey())), messageTbl.get(StringDecoder.decodeTwo("", (char)(0xaad33b16 ^ XorKeyProviderA.getKey()), (char)(0xb718d4a3 ^ XorKeyProviderD.getKey()))));
            signalJSONObject.put(StringDecoder.decodeTwo("", (char)(0xa08688fc ^ XorKeyProviderB.getKey()), (char)(0x3fb232b1 ^ XorKeyProviderC.getKey())), nodeName);
            // Fails with an exception if no client exists or the socket is not open. The catch
            // block below turns that into a LuaError for the Lua caller.
            crossAppClient.send(signalJSONObject.toString());
        } catch (Exception e) {
            // Every failure while building or sending the signal is logged, then raised again as
            // LuaError 203 with the original exception message appended.
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTwo("", (char)(0xaad33ba2 ^ XorKeyProviderA.getKey()), (char)(0xaad33b2e ^ XorKeyProviderA.getKey())), StringDecoder.decodeThree("", (char)(0xa08688f4 ^ XorKeyProviderB.getKey()), (char)(0xb718d4f3 ^ XorKeyProviderD.getKey()), (char)(0xaad33b29 ^ XorKeyProviderA.getKey())));
            e.printStackTrace();
            throw new LuaError(203, StringDecoder.decodeThree("", (char)(0xa0868824 ^ XorKeyProviderB.getKey()), (char)(0xa0868820 ^ XorKeyProviderB.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d441 ^ XorKeyProviderD.getKey()), (char)(0x3fb232b6 ^ XorKeyProviderC.getKey())) + e.getMessage());
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0x3fb23217 ^ XorKeyProviderC.getKey()), (char)(0xa086883f ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", (char)(0xa086889f ^ XorKeyProviderB.getKey()), (char)(0xa08688bb ^ XorKeyProviderB.getKey()), (char)(0xb718d4ad ^ XorKeyProviderD.getKey())));

    }

    /***
     * wait till it receive the result from the crossApp Tests or Timeout happen.
     * 
     * @param timeout
     */
    public static void waitForCrossAppTestToComplete(long timeout) {
        // With no client ever created there is nothing to wait for, so the call returns at once
        // and the caller sees no result.
        if(crossAppClient != null) {
            try {
                synchronized(crossappWaitObject) {
                    // Blocks only when no unconsumed reply is pending. A reply that arrived before
                    // this call makes it skip the wait entirely.
                    if(!messageReceived && timeout != -1) {
                        // The timeout is in milliseconds. Object.wait treats 0 as waiting with no
                        // limit, so a timeout of 0 blocks until notified.
                        crossappWaitObject.wait(timeout);
                    }else if(!messageReceived) {
                        // A timeout of -1 means no timeout parameter was given, so this waits
                        // until onMessage notifies.
                        crossappWaitObject.wait();
                    }
                    // Reset after every wake, timeout or skip, so the next call waits for a new
                    // reply instead of reusing this one.
                    messageReceived = false;
                }

            } catch(InterruptedException e) {

                // An interrupt ends the wait early. The caller then proceeds exactly as after a
                // timeout.
                e.printStackTrace();
            } catch(Exception e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * Waits till it receives the result message for the WaitFor
     */
    public static Object[] waitForMessage(LuaTable params) {
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(0xaad33bc9 ^ XorKeyProviderA.getKey()), (char)(0xa0868851 ^ XorKeyProviderB.getKey()), (char)(0xa086883d ^ XorKeyProviderB.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d409 ^ XorKeyProviderD.getKey()), (char)(0xa086883d ^ XorKeyProviderB.getKey())));
        // Null params raise LuaError 203 before any wait starts.
        if (params == null) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThree("", (char)(0xa08688ac ^ XorKeyProviderB.getKey()), (char)(0x3fb232bc ^ XorKeyProviderC.getKey()), (char)(0xa086883b ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", (char)(0xaad33b92 ^ XorKeyProviderA.getKey()), (char)(0xa0868880 ^ XorKeyProviderB.getKey()), (char)(0xa0868839 ^ XorKeyProviderB.getKey())));
            throw new LuaError(203, StringDecoder.decodeTwo("", (char)(0x3fb23254 ^ XorKeyProviderC.getKey()), (char)(0xa086883d ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", (char)(0xaad33bdc ^ XorKeyProviderA.getKey()), (char)(0x3fb232b6 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())));

        }
        Hashtable paramsTbl = params.map;
        // The id is stored only when its key is present. Its value must be a String, or the cast
        // throws before any wait starts.
        if(paramsTbl.containsKey(StringDecoder.decodeThree("", (char)(0xb718d426 ^ XorKeyProviderD.getKey()), (char)(0xa08688cb ^ XorKeyProviderB.getKey()), (char)(0xa086883b ^ XorKeyProviderB.getKey())))) {
            String id = (String)paramsTbl.get(StringDecoder.decodeTwo("", (char)(0x3fb232dd ^ XorKeyProviderC.getKey()), (char)(0xa086883c ^ XorKeyProviderB.getKey())));
            expectedMessageId = id;
        }
        // When the timeout key is present, its value is converted, read as a Double, and cut to an
        // int; for example 5000.0 gives a 5000 ms wait and 2.7 gives 2 ms. When the key is absent,
        // -1 selects an unbounded wait.
        long timeOut = paramsTbl.containsKey(StringDecoder.decodeTwo("", (char)(0xa0868882 ^ XorKeyProviderB.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey()))) ? ((Double)CommonUtil.getConvertedParamValueOrDefaultValue(paramsTbl.get(StringDecoder.decodeTwo("", (char)(0x3fb232af ^ XorKeyProviderC.getKey()), (char)(0xa0868832 ^ XorKeyProviderB.getKey()))), 1, Integer.valueOf(0))).intValue() : -1L;
        waitForCrossAppTestToComplete(timeOut);
        // A null result means the wait timed out or ended without a matching reply being stored.
        if (returnObject != null) {
            if ((timingStepA + timingStepB) * timingStepB % timingModulus != timingIndex) {
                timingStepB = getConstFiftySix();
                timingIndex = 47;
            }
            // When the result's flag is false, the table is cleared first so the next call starts
            // empty. Its message entry is then raised as LuaError 203.
            if (! (Boolean)returnObject.getTable(StringDecoder.decodeTwo("", (char)(0xa08688ff ^ XorKeyProviderB.getKey()), (char)(0xa086883d ^ XorKeyProviderB.getKey())))) {
                LuaTable failed = WebsocketForCrossApp.returnObject;
                WebsocketForCrossApp.returnObject = null;
                throw new LuaError(203, StringDecoder.decodeTwo("", (char)(0xa0868844 ^ XorKeyProviderB.getKey()), (char)(0xb718d4ab ^ XorKeyProviderD.getKey())), (String)failed.getTable(StringDecoder.decodeTwo("", (char)(0x3fb232b0 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b2 ^ XorKeyProviderC.getKey()))));
            } else {
                // On success, the result table is handed to Lua as the only element of the
                // returned array, and the slot is cleared.
                Object[] objArray = new Object[1];
                objArray[0] = WebsocketForCrossApp.returnObject;
                WebsocketForCrossApp.returnObject = null;
                return objArray;
            }
        } else {
            // On timeout, Lua gets a table whose only entry is a false flag. No error is raised in
            // this case.
            WebsocketForCrossApp.returnObject = null;
            Object[] objArray = new Object[1];
            LuaTable errorTbl = new LuaTable();
            errorTbl.setTable(StringDecoder.decodeThree("", (char)(0xaad33b2c ^ XorKeyProviderA.getKey()), (char)(0xb718d4cd ^ XorKeyProviderD.getKey()), (char)(0xaad33b28 ^ XorKeyProviderA.getKey())), false);
            objArray[0] = errorTbl;
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(0xaad33b3d ^ XorKeyProviderA.getKey()), (char)(0x3fb232ee ^ XorKeyProviderC.getKey()), (char)(0xb718d4aa ^ XorKeyProviderD.getKey())), StringDecoder.decodeThree("", (char)(0xaad33b9f ^ XorKeyProviderA.getKey()), (char)(0xaad33b93 ^ XorKeyProviderA.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey())));
            return objArray;
        }
    }

    /**
     * Loads the saved host information from the app data directory,
     * falling back to an app property or DEFAULT_PORT
     */
    private static String loadSavedHost() {
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0xb718d425 ^ XorKeyProviderD.getKey()), (char)(0xaad33b21 ^ XorKeyProviderA.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d49d ^ XorKeyProviderD.getKey()), (char)(0xaad33b2b ^ XorKeyProviderA.getKey())));
        String procId = null;
        // The id file is looked up at a fixed name inside the app data directory.
        String appDataFilePath = KonyFileSystem.APP_DATA_DIR_PATH + StringDecoder.decodeTwo("", (char)(0xaad33bba ^ XorKeyProviderA.getKey()), (char)(0xb718d4aa ^ XorKeyProviderD.getKey()));
        File appDataFileObj = new File(appDataFilePath);
        // A missing or unreadable file is logged and leaves procId null, so the fallbacks below
        // apply.
        if(appDataFileObj.exists() && appDataFileObj.canRead()) {
            try {
                FileReader file = new FileReader(appDataFileObj);
                BufferedReader bufferReader = new BufferedReader(file);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                // Lines are joined with a fixed separator, giving one string for the JSON parser.
                while((line = bufferReader.readLine()) != null) {
                    stringBuilder.append(line).append(StringDecoder.decodeTwo("", (char)(0xa086886b ^ XorKeyProviderB.getKey()), (char)(0xaad33b21 ^ XorKeyProviderA.getKey())));
                }
                bufferReader.close();
                String json = stringBuilder.toString();
                // Invalid JSON, a read error, or a value that is not a String all throw into the
                // catch block. That block logs the error and leaves procId null.
                JSONObject jsonObj = new JSONObject(json);
                if(jsonObj.has(StringDecoder.decodeThree("", (char)(0xaad33b99 ^ XorKeyProviderA.getKey()), (char)(0x3fb23288 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b3 ^ XorKeyProviderC.getKey())))) {
                    procId = (String)jsonObj.get(StringDecoder.decodeTwo("", (char)(0xb718d4af ^ XorKeyProviderD.getKey()), (char)(0xaad33b2f ^ XorKeyProviderA.getKey())));
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeThree("", (char)(0xb718d40d ^ XorKeyProviderD.getKey()), (char)(0xa086886d ^ XorKeyProviderB.getKey()), (char)(0xa086883a ^ XorKeyProviderB.getKey())), StringDecoder.decodeThree("", (char)(0xaad33b2a ^ XorKeyProviderA.getKey()), (char)(0xb718d4cb ^ XorKeyProviderD.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey())) + e.getMessage());
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThree("", (char)(0xa08688ca ^ XorKeyProviderB.getKey()), (char)(0xa0868842 ^ XorKeyProviderB.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey())), StringDecoder.decodeTwo("", (char)(0xb718d4a5 ^ XorKeyProviderD.getKey()), (char)(0x3fb232bb ^ XorKeyProviderC.getKey())));
        }

        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char)(0xa08688ab ^ XorKeyProviderB.getKey()), (char)(0xa086883a ^ XorKeyProviderB.getKey())), StringDecoder.decodeTwo("", (char)(0x3fb232c0 ^ XorKeyProviderC.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey())));
        // Fallbacks apply only when procId is null. An empty string read from the file is returned
        // as it is, and connectToHost then refuses to connect.
        if(procId == null) {

            // The app property is used only when its lookup returns a non-null value.
            if(KonyMain.getAppPropertyValue(StringDecoder.decodeTwo("", (char)(0xaad33bb8 ^ XorKeyProviderA.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey()))) != null) {
                procId = KonyMain.getAppPropertyValue(StringDecoder.decodeThree("", (char)(0xa086886e ^ XorKeyProviderB.getKey()), (char)(0xb718d41f ^ XorKeyProviderD.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())));
            }else {
                // When neither the file nor the property provides an id, DEFAULT_PORT is used, so
                // this method returns null only if DEFAULT_PORT is null.
                procId = DEFAULT_PORT;
            }
        }
        return procId;
    }

}
