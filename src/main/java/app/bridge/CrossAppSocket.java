/*
 * Connects the app to a WebSocket server for cross-app test events, sends JSON event messages, and
 * lets a caller block until a matching event arrives. connectToHost2 works out the port and host,
 * builds the client, and registers this app's id once the socket opens. sendMessage turns a
 * LuaTable into a JSON message with eventName, from and to. waitForMessage records which event to
 * wait for and blocks in awaitResponse on lock. onMessage runs on the socket's thread: for a
 * matching event or a parse failure it builds the response table and marks it ready. All of this
 * state is static and shared, and connectToHost2 must run first, because without a client
 * awaitResponse returns at once and sendMessage fails.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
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

/**
 * All state lives in static fields, so every caller in the process shares one connection, one
 * awaited event name and one pending response.
 */
public class CrossAppSocket
{

    /**
     * Only waitForMessage sets this, and only when its table has eventName, so it stays set for
     * later calls that omit it. While it is still null, eventName.equals(null) is false, so no
     * message matches and only parse failures produce a response.
     */
    private static String waitingEventName;
    /**
     * Null until connectToHost2 reaches the client construction. Each later call that gets that
     * far replaces it.
     */
    private static WebSocketClient client = null;

    /**
     * Becomes true only after onOpen's registration send succeeds, and false again on close or
     * error.
     */
    public static boolean connected = false;
    public static String localUrlPrefix = "http://" + "127.0.0.1" + ":";
    /**
     * Same value as the final fallback in getPortNumber.
     */
    public static String defaultPort = "4455";

    /**
     * Monitor for the handoff between threads: onMessage sets response and responseReady and then
     * notifies, while awaitResponse and waitForMessage read them under this lock.
     */
    public static final Object lock = new Object();
    /**
     * Built by onMessage on the socket thread, then taken and cleared by waitForMessage.
     */
    public static LuaTable response = null;
    // True while response holds a message that waitForMessage has not yet taken. Guarded by lock.
    private static boolean responseReady = false;
    /**
     * Read once when the class initialises. It is sent as clientID when registering and as from in
     * sendMessage.
     */
    private static String clientId = KonyMain.getAppName();


    /**
     * Returns without connecting when the port is empty, or when a non-farm device has no
     * ipAddress. connect() in this library starts the handshake in the background, so this method
     * returns before onOpen runs.
     */
    public static void connectToHost2(String ipAddress, boolean farmDevice)
    {

        KonyApplication.getInstance().log(1,
                "WebsocketForCrossApp", "ENTRY of connectToHost()");

        String launcherPort = getPortNumber();

        // getPortNumber falls back to a non-null value, but an empty wsport string read from the
        // file still reaches this check and ends the call.
        if (launcherPort == null || launcherPort.equals(""))
        {
            KonyApplication.getInstance().log(2,
                    "WebsocketForCrossApp",
                    "Cross App Testing websocket Port Number is unavailable");
            return;
        } else
        {
            launcherPort = launcherPort.trim();
        }

        String launcherUrl = null;

        if (farmDevice)
        {
            launcherUrl = "http://127.0.0.1:" + launcherPort;
        } else
        {
            if (ipAddress == null)
            {
                KonyApplication.getInstance().log(2,
                        "WebsocketForCrossApp",
                        "ipAddress is null , so exiting from method ");
                return;
            }
            launcherUrl = "http://" + ipAddress + ":" + launcherPort;
        }

        try
        {
            // A host with characters that are not legal in a URI throws URISyntaxException here,
            // which the catch below handles. The client field then keeps its previous value.
            URI uri = new URI(launcherUrl.trim());

            client = new WebSocketClient(uri)
            {

                // Registration is the first message on every new connection. connected is set only
                // after the send succeeds, so a failed send leaves it unchanged.
                @Override
                public void onOpen(ServerHandshake handshakedata)
                {
                    //register this client's id with the server
                    KonyApplication.getInstance().log(1,
                            "WebsocketForCrossApp",
                            "websocket connection for cross app is connected");
                    JSONObject json = new JSONObject();
                    try
                    {
                        json.put("eventName", "registerClientID");
                        json.put("clientID", clientId);
                        json.put("to", "Server");
                        client.send(json.toString());
                        connected = true;
                    } catch (Exception e)
                    {
                        KonyApplication.getInstance().log(2,
                                "WebsocketForCrossApp",
                                "Exception occurred while registering");
                        e.printStackTrace();
                    }
                }

                // An empty or null message returns before the inner try, so its finally block does
                // not run and no waiting thread is woken.
                @Override
                public void onMessage(String message)
                {
                    KonyApplication.getInstance().log(1,
                            "WebsocketForCrossApp",
                            "Entry of onMessage for crossapp websocket");
                    try
                    {
                        if (message == null || message.isEmpty())
                        {
                            KonyApplication.getInstance().log(2,
                                    "WebsocketForCrossApp",
                                    "websocket message for cross app is null or empty : " + message);
                            return;
                        } else
                        {
                            KonyApplication.getInstance().log(1,
                                    "WebsocketForCrossApp",
                                    "websocket connection for cross app message is received " + message);
                        }

                        try
                        {
                            // Malformed JSON throws here and takes the catch branch, which
                            // replaces response with a failure table.
                            JSONObject obj = new JSONObject(message);
                            if (!obj.has("eventName"))
                            {
                                KonyApplication.getInstance().log(2,
                                        "WebsocketForCrossApp",
                                        "Server message doesn't have eventName");
                                throw new LuaError(203, "Jasmine Exception", "Server message doesn't have eventName");
                            }

                            String eventName = obj.getString("eventName");
                            KonyApplication.getInstance().log(0,
                                    "WebsocketForCrossApp",
                                    "eventName = " + eventName + " waitingForEvent =" + waitingEventName);

                            //Compare the waiting event name and received event name
                            if (eventName.equals(waitingEventName))
                            {
                                //If eventName is same, then fill values in response to return it to the user

                                response = new LuaTable();
                                // waitForMessage tests this flag: true means a matched event, and
                                // false means a failure carrying exceptionMessage.
                                response.setTable("eventReceived", true);

                                if (obj.has("eventSuccess"))
                                {
                                    // A non-boolean eventSuccess makes getBoolean throw, and the
                                    // whole response becomes the failure table instead.
                                    boolean eventSuccess = obj.getBoolean("eventSuccess");
                                    response.setTable("eventSuccess", eventSuccess);
                                }

                                if (obj.has("error"))
                                {
                                    String error = obj.getString("error");
                                    response.setTable("error", error);
                                }

                                if (obj.has("data"))
                                {
                                    Object data = obj.get("data");
                                    // data is stored as its string form, so a nested object such
                                    // as {"a":1} reaches the caller as the JSON text {"a":1}, not
                                    // as a table.
                                    response.setTable("data", data.toString());
                                }
                            }
                        } catch (Exception e)
                        {
                            //If there is an Exception either in json parsing or getting values from json, add exception message in response
                            response = new LuaTable();
                            // waitForMessage turns this table into a LuaError that carries
                            // exceptionMessage.
                            response.setTable("eventReceived", false);
                            response.setTable("exceptionMessage", e.getMessage());
                            KonyApplication.getInstance().log(2,
                                    "WebsocketForCrossApp",
                                    "Exeception occured in onMessage receive");
                            e.printStackTrace();
                        } finally
                        {
                            // Every message that gets this far wakes one thread blocked in
                            // awaitResponse, which returns only once a response is ready, so a
                            // mismatch leaves it waiting. notify wakes only a single waiter.
                            synchronized (lock)
                            {
                                // A non-matching event leaves response untouched, so responseReady
                                // is set here only if some earlier response is still held.
                                if (response != null)
                                {
                                    responseReady = true;
                                }
                                //Notifying the waitForMessage() thread so that we can stop it from waiting for response
                                lock.notify();
                            }
                        }
                        KonyApplication.getInstance().log(1,
                                "WebsocketForCrossApp",
                                "Exit of onMessage for crossapp websocket");
                    } catch (Throwable t)
                    {
                        throw t;
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote)
                {
                    KonyApplication.getInstance().log(1,
                            "WebsocketForCrossApp",
                            "websocket connection for cross app is closed " + reason);
                    connected = false;
                }

                @Override
                public void onError(Exception ex)
                {
                    connected = false;
                    KonyApplication.getInstance().log(2,
                            "WebsocketForCrossApp",
                            "websocket connection for cross app got error ");
                    ex.printStackTrace();
                }

            };
            // Non-blocking: the open, message, close and error callbacks above arrive later on the
            // client's own thread.
            client.connect();
            KonyApplication.getInstance().log(1,
                    "WebsocketForCrossApp", "Exit of connectToHost API");
        } catch (URISyntaxException e)
        {
            KonyApplication.getInstance().log(2,
                    "WebsocketForCrossApp",
                    "Exception occurred while connecting to websocket connection");
            e.printStackTrace();
        }
    }

    /**
     * Sends a message to the server.
     *
     * @param values table holding the mandatory eventName and the optional data and to
     */

    public static void sendMessage(LuaTable values)
    {
        KonyApplication.getInstance().log(1,
                "WebsocketForCrossApp", "Entry of sendMessage API");

        // A null table is rejected before any JSON is built. The check at 254 then requires
        // eventName as a key.
        if (values == null)
        {
            KonyApplication.getInstance().log(0,
                    "WebsocketForCrossApp", "Invalid params are passed for sendMessage API");
            throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for sendMessage API");
        }

        // Keys are checked on the raw map. data is read through getTable, while to and eventName
        // are read straight from the map.
        Hashtable<?, ?> valuesTable = values.map;

        if (!valuesTable.containsKey("eventName"))
        {
            KonyApplication.getInstance().log(2,
                    "WebsocketForCrossApp", "eventName is mandatory for sendMessage API");
            throw new LuaError(203, "Jasmine Exception", "eventName is mandatory for sendMessage API");
        }

        JSONObject json = new JSONObject();

        try
        {
            if (valuesTable.containsKey("data"))
            {
                Object data = values.getTable("data");
                // A LuaTable is converted to JSON text and parsed again so it goes out as a nested
                // object. Strings and numbers, or a table whose conversion gives null, are put as
                // they are.
                if (data instanceof LuaTable)
                {
                    String dataString = LuaJsonConverter.toJsonString((LuaTable) data, 0);
                    if (dataString != null)
                    {
                        data = new JSONObject(dataString);
                    }
                }
                json.put("data", data);
            }

            if (valuesTable.containsKey("to"))
            {
                json.put("to", valuesTable.get("to"));
            } else
            {
                // Without an explicit to, the message goes to "afwsclient".
                json.put("to", "afwsclient");
            }

            json.put("eventName", valuesTable.get("eventName"));
            json.put("from", clientId);

            // If connectToHost2 has not created a client, the resulting NullPointerException is
            // caught below and rethrown as a LuaError.
            client.send(json.toString());
        } catch (Exception e)
        {
            KonyApplication.getInstance().log(2,
                    "WebsocketForCrossApp", "Exception occurred while sending message");
            e.printStackTrace();
            // Every failure, whether JSON building or sending, reaches the caller as a LuaError
            // that includes the original message.
            throw new LuaError(203, "Jasmine Exception", "Exception occurred while sending message "+e.getMessage());
        }

        KonyApplication.getInstance().log(1,
                "WebsocketForCrossApp", "Exit of sendMessage API");

    }


    /**
     * This is a blocking call which receives a message from the Websocket. One can define event name, which the method may wait for.
     *
     * @return an array holding the response table
     */
    public static Object[] waitForMessage(LuaTable values)
    {

        KonyApplication.getInstance().log(1,
                "WebsocketForCrossApp", "Entry of waitForMessage API");

        // A null table is rejected. An empty one waits with the previous event name and no
        // timeout.
        if (values == null)
        {
            KonyApplication.getInstance().log(0,
                    "WebsocketForCrossApp", "Invalid params are passed for waitForMessage API");
            throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for waitForMessage API");
        }

        long maxWaitTime = -1; // Default we will wait till message is received through web socket.

        Hashtable<?, ?> valuesTable = values.map;

        if (valuesTable.containsKey("eventName"))
        {
            // A non-string eventName fails this cast and throws to the caller.
            waitingEventName = (String) valuesTable.get("eventName");

        }

        if (valuesTable.containsKey("maxWait"))
        {
            // The converted value is cast to Double and truncated, so a maxWait of 2500.7 becomes
            // a 2500 ms timeout.
            int intVal = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(valuesTable.get("maxWait"), 1,
                    Integer.valueOf(0))).intValue();
            maxWaitTime = intVal;
        }

        // This returns once a response is ready, after the timeout, or after an interrupt. It
        // also returns at once if no client exists.
        awaitResponse(maxWaitTime);

        // A ready response is taken from the shared static field and cleared, so it is returned
        // only once.
        LuaTable responseWR = null;
        synchronized (lock)
        {
            if (responseReady)
            {
                responseWR = response;
                response = null;
                responseReady = false;
            }
        }

        // responseWR is null when the wait timed out, was interrupted, had no client, or saw only
        // non-matching events.
        if (responseWR != null)
        {
            // Both kinds of table that onMessage builds set eventReceived, so it is present here.
            boolean eventStatus = (boolean) responseWR.getTable("eventReceived");
            if (!eventStatus)
            {
                // The failure table's exceptionMessage becomes the message of the LuaError thrown
                // to the script.
                throw new LuaError(203, "Jasmine Exception", (String) responseWR.getTable("exceptionMessage"));
            }
        } else
        {
            response = null;
            //If no message is received from server, return an object with eventReceived as false
            LuaTable res = new LuaTable();
            res.setTable("eventReceived", false);
            KonyApplication.getInstance().log(1,
                    "WebsocketForCrossApp", "Exit of waitForMessage API");
            return new Object[]
                    {res};
        }

        // The returned table has eventReceived true plus whichever of eventSuccess, error and data
        // the server sent.
        return new Object[]
                {responseWR};
    }


    public static WebSocketClient getClient()
    {
        // Null until connectToHost2 has built a client.
        return client;
    }


    /**
     * The lock is held while responseReady is checked and while wait is called, and wait releases
     * it atomically. So a notify from onMessage cannot slip in between the check and the wait and
     * be lost.
     */
    public static void awaitResponse(long maxWaitTime)
    {
        if (client != null)
        {
            try
            {
                synchronized (lock)
                {
                    try
                    {
                        // -1 means block until a response is ready. Any other value is a timeout in
                        // milliseconds.
                        long deadline = System.currentTimeMillis() + maxWaitTime;
                        // The loop rechecks the flag after every wake, so spurious wakeups and
                        // notifies for non-matching events send the thread back to waiting.
                        while (!responseReady)
                        {
                            // Both 0 and -1 wait with no deadline. Other values count down from a
                            // fixed deadline, so maxWait 3000 waits about 3000 ms in total across
                            // several wakeups, and a value such as -5 gives a deadline already
                            // past and breaks at once.
                            if (maxWaitTime != -1 && maxWaitTime != 0)
                            {
                                long remaining = deadline - System.currentTimeMillis();
                                if (remaining <= 0)
                                {
                                    break;
                                }
                                lock.wait(remaining);
                            } else
                            {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e)
                    {
                        // An interrupt ends the wait early, and waitForMessage then returns
                        // whatever is ready at that moment.
                        e.printStackTrace();
                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads wsport from metaInfo.json in the AutomationScripts folder under
     * StorageUtil.externalFilesDir. Any read or parse failure is logged, and the lookup moves on
     * to the fallbacks.
     */
    private static String getPortNumber()
    {

        KonyApplication.getInstance().log(1,
                "WebsocketForCrossApp", "Entry of getPortNumber API");

        String sdcard = StorageUtil.externalFilesDir;
        String metaInfoPath = "" + sdcard + "/AutomationScripts/metaInfo.json";
        File metaInfoFile = new File(metaInfoPath);

        String portno = null;
        // A missing or unreadable file skips the file and goes straight to the fallbacks.
        if (metaInfoFile.exists() && metaInfoFile.canRead())
        {
            try
            {
                FileReader fileReader = new FileReader(metaInfoFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();

                while (line != null)
                {
                    // Lines are joined again with newlines, which JSON parsing treats as
                    // whitespace.
                    stringBuilder.append(line).append("\n");
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();

                String content = stringBuilder.toString();

                //Creating a json object from json content
                JSONObject obj = new JSONObject(content);

                if (obj.has("wsport"))
                {
                    // wsport must be stored as a JSON string. A numeric value fails this cast, is
                    // logged in the catch, and the fallbacks apply.
                    portno = (String) obj.get("wsport");
                }

            } catch (Exception ex)
            {
                KonyApplication.getInstance().log(2,
                        "WebsocketForCrossApp", "Exeception occured" + ex.getMessage());
            }

        }else{
            KonyApplication.getInstance().log(0,
                    "WebsocketForCrossApp", "MetaFile doesn't exists or can't read");
        }

        KonyApplication.getInstance().log(1,
                "WebsocketForCrossApp", "Exit of getPortNumber API");

        // The port comes from the first source that has one: wsport in metaInfo.json, then
        // KonyMain.getAppPropertyValue("wsport"), then 4455.
        if (portno != null)
        {
            return portno;
        } else if (KonyMain.getAppPropertyValue("wsport") != null)
        {
            return KonyMain.getAppPropertyValue("wsport");
        }

        // Used only when neither the file nor the application property gives a port.
        return "4455";

    }
}
