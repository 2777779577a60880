/*
 * Runs APM event and API calls on one background looper thread. Callers use postEvent or
 * dispatchApi, which wrap data in a Message tagged with a numeric code. Once run has created the
 * handler, these methods send messages through it. Before that, they add messages to a shared list
 * under the class lock. run drains that list on the new thread before the looper starts, and the
 * handler's switch turns each code into a call on the bridge object in the message. Buffered
 * messages are handled only after ensureStarted has started the thread.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMCrashReporter;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.apm.KonyAPMMetricsBridge;

import java.util.ArrayList;

public class ApmDispatchThread extends Thread {
    /**
     * Set once by ensureStarted; non-null means the thread has been created.
     */
    private static ApmDispatchThread instance;
    /**
     * Holds messages posted before the handler exists; created lazily and reset to null after run
     * drains it.
     */
    private static ArrayList<Message> pendingMessages;
    /**
     * Null until run assigns it; both posting methods check it to choose between sending and
     * buffering.
     */
    private static Handler dispatchHandler;

    static {
        ApmDispatchThread.instance = null;
        ApmDispatchThread.pendingMessages = null;
        ApmDispatchThread.dispatchHandler = null;
    }

    /**
     * Creates and starts the thread only when no instance is recorded; later calls do nothing.
     */
    public static void ensureStarted() {
        if (ApmDispatchThread.instance == null) {
            (ApmDispatchThread.instance = new ApmDispatchThread()).start();
        }
    }

    @Override
    public void run() {
        // Must come before the handler is built, because its constructor takes Looper.myLooper()
        // of this thread.
        Looper.prepare();
        ApmDispatchThread.dispatchHandler = new ApmMessageHandler();
        synchronized (ApmDispatchThread.class) {
            if (ApmDispatchThread.pendingMessages != null) {
                for (final Message msg : ApmDispatchThread.pendingMessages) {
                    // Buffered messages are handled directly and synchronously, in the order they
                    // were added, rather than being queued.
                    ApmDispatchThread.dispatchHandler.handleMessage(msg);
                }
                ApmDispatchThread.pendingMessages = null;
            }
        }
        // Blocks here, processing queued messages for as long as the looper runs.
        Looper.loop();
    }

    public static void postEvent(final KonyAPMEvent apmEvent) {
        // When APM is disabled the event is dropped and nothing is buffered.
        if (!KonyAPM.isEnabled()) {
            return;
        }
        final Message msg = Message.obtain();
        msg.obj = apmEvent;
        // Code 13 selects the auto-event branch of the handler.
        msg.what = 13;
        if (ApmDispatchThread.dispatchHandler != null) {
            ApmDispatchThread.dispatchHandler.sendMessage(msg);
        } else {
            synchronized (ApmDispatchThread.class) {
                if (ApmDispatchThread.pendingMessages == null) {
                    ApmDispatchThread.pendingMessages = new ArrayList<Message>();
                }
                ApmDispatchThread.pendingMessages.add(msg);
            }
        }
    }

    /**
     * item is the operation code, and args[0] is read as the bridge for every code the handler
     * dispatches except 15. Codes 5 and 10 are answered at once on the caller's thread. Every
     * other code is queued and returns null.
     */
    public static Object dispatchApi(final int item, final Object[] args) {
        if (!KonyAPM.isEnabled()) {
            return null;
        }
        if (item == 5) {
            return ((KonyAPMMetricsBridge) args[0]).listenerRef;
        }
        if (item == 10) {
            return ((KonyAPMMetricsBridge) args[0]).callbackRef;
        }
        KonyAPMMetricsBridge metricsService = null;
        // For codes 9 and 4 the reference is stored on the caller's thread before queueing, so a
        // later code 10 or 5 read sees it before the handler runs. For example, dispatchApi(4,
        // {bridge, listener}) sets listenerRef and then queues setEventFlowTag. With a single
        // argument nothing is stored, but the message is still queued.
        if (item == 9) {
            if (args.length > 1) {
                metricsService = (KonyAPMMetricsBridge) args[0];
                metricsService.callbackRef = args[1];
            }
        } else if (item == 4) {
            if (args.length > 1) {
                metricsService = (KonyAPMMetricsBridge) args[0];
                metricsService.listenerRef = args[1];
            }
        } else if (item == 6 && args.length == 1) {
            metricsService = (KonyAPMMetricsBridge) args[0];
            metricsService.listenerRef = null;
        }
        // Codes 5 and 10 returned earlier, so they never reach the queue.
        final Message msg = Message.obtain();
        msg.obj = args;
        msg.what = item;
        if (ApmDispatchThread.dispatchHandler != null) {
            ApmDispatchThread.dispatchHandler.sendMessage(msg);
        } else {
            synchronized (ApmDispatchThread.class) {
                if (ApmDispatchThread.pendingMessages == null) {
                    ApmDispatchThread.pendingMessages = new ArrayList<Message>();
                }
                ApmDispatchThread.pendingMessages.add(msg);
            }
        }
        return null;
    }

    /**
     * Binds to the looper of the constructing thread, which is the dispatch thread because run
     * creates it after Looper.prepare.
     */
    class ApmMessageHandler extends Handler {
        public ApmMessageHandler() {
            super(Looper.myLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 13: {
                    final KonyAPMEvent apmEvent = (KonyAPMEvent) msg.obj;
                    // Events without a target are discarded.
                    if (apmEvent.target != null) {
                        ((KonyAPMMetricsBridge) apmEvent.target).sendAutoEvent(apmEvent);
                        break;
                    }
                    break;
                }
                case 3: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).sendEvent2(params);
                    break;
                }
                case 11: {
                    final KonyAPMMetricsBridge service = (KonyAPMMetricsBridge) ((Object[]) msg.obj)[0];
                    service.flushEvents();
                    break;
                }
                case 0: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).setSessionId(params);
                    break;
                }
                case 1: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).setUserId(params);
                    break;
                }
                case 2: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).setEventConfig(params);
                    break;
                }
                case 6: {
                    final KonyAPMMetricsBridge service = (KonyAPMMetricsBridge) ((Object[]) msg.obj)[0];
                    service.clearFlowTag();
                    break;
                }
                case 4: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).setEventFlowTag(params);
                    break;
                }
                case 12: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).sendCustomMetrics(params);
                    break;
                }
                case 9: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).setEventTracking(params);
                    break;
                }
                case 7: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).reportError(params);
                    break;
                }
                case 8: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).reportHandledException(params);
                    break;
                }
                case 16: {
                    final Object[] params = (Object[]) msg.obj;
                    ((KonyAPMMetricsBridge) params[0]).setBatchSize(params);
                    break;
                }
                case 14: {
                    final KonyAPMMetricsBridge service = (KonyAPMMetricsBridge) ((Object[]) msg.obj)[0];
                    service.sendPendingCrashReports();
                    break;
                }
                // Takes no arguments from the message; it calls the crash reporter statically.
                case 15:
                    KonyAPMCrashReporter.deleteCrashReport();
                    break;
                // Unlisted codes, including 5 and 10, are ignored.
                default:
                    break;
            }
        }
    }
}
