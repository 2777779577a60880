/*
 * Lets scripts in the VM run named timers that call back a script Function. The static Hashtable
 * timers maps each name to its KonyTimerTask and is the only state the methods share. schedule
 * builds, starts and registers a task, cancel stops and unregisters one, updateTimer swaps the
 * callback of a registered task, and clearTimers stops and drops all of them. execute routes a
 * script call by name to schedule, cancel or updateTimer. All the static methods are synchronized
 * on the class, so no two of them touch the map at once.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.util.Hashtable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;
import xorkeys.KonyTimerTask;

public class JSTimerLib extends JSLibrary
{
    private static final String firstEncodedValue;
    private static final String secondEncodedValue;
    private static final String thirdEncodedValue;
    private static final String fourthEncodedValue;
    /**
     * Holds each running task under the name it was scheduled with; schedule refuses a name
     * already present, so a name maps to at most one task.
     */
    public static Hashtable<String, KonyTimerTask> timers;
    
    /**
     * Stops and unregisters the timer named by the first argument; a name with no registered timer
     * is ignored without error or log.
     */
    public static synchronized void cancel(final Object[] array) {
        // A null or empty argument array is reported with code 101, while a wrong argument type
        // below uses code 100.
        if (array == null || array.length < 1) {
            throw new LuaError(101,
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33b3f), (char) (XorKeyProviderD.key() ^ 0xb718d41e), (char) (0xaad33b2c ^ XorKeyProviderA.key())),
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33b8b), (char) (XorKeyProviderA.key() ^ 0xaad33b23), (char) (0xb718d4a8 ^ XorKeyProviderD.key())));
        }
        if (!(array[0] instanceof String)) {
            throw new LuaError(100,
                    StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa086884f), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
                    StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb23216), (char) (XorKeyProviderC.key() ^ 0x3fb232bb)));
        }
        final String key = (String)array[0];
        // Only a registered name reaches the cancel and log calls, so cancelling twice is
        // harmless.
        if (JSTimerLib.timers.containsKey(key)) {
            // The task is cancelled before its entry is removed, so it is never left running while
            // unreachable through the map.
            JSTimerLib.timers.get(key).cancel();
            timers.remove(key);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33b1b), (char) (XorKeyProviderA.key() ^ 0xaad33b21)),
                    StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33bee), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
            KonyApplication.getKonyLoggerInstance().log(0,
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33bab), (char) (XorKeyProviderD.key() ^ 0xb718d496), (char) (0xb718d4a8 ^ XorKeyProviderD.key())),
                    StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33b5c), (char) (0xaad33b2c ^ XorKeyProviderA.key())) + key);
        }
    }
    
    /**
     * Cancels every registered task and then empties the map, leaving it ready for new schedule
     * calls under the same names.
     */
    public static synchronized void clearTimers() {
        for (KonyTimerTask timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }
    
    /**
     * Expects name (String), callback (Function), delay in seconds (Double) and an optional repeat
     * flag (Boolean), and throws a LuaError on any other shape.
     */
    public static synchronized void schedule(final Object[] array) {
        // Fewer than three arguments fails with code 101, before any type check runs.
        if (array == null || array.length < 3) {
            throw new LuaError(101,
                    StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb232b7), (char) (XorKeyProviderC.key() ^ 0x3fb2321d), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)),
                    StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d402), (char) (XorKeyProviderC.key() ^ 0x3fb2325a), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
        }
        if (!(array[0] instanceof String)) {
            throw new LuaError(100,
                    StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d471), (char) (XorKeyProviderB.key() ^ 0xa0868850), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)),
                    StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d49c), (char) (XorKeyProviderD.key() ^ 0xb718d4c3), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)));
        }
        final String key = (String)array[0];
        if (!(array[1] instanceof Function)) {
            throw new LuaError(100,
                    StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb23252), (char) (XorKeyProviderC.key() ^ 0x3fb23204), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)),
                    StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d483), (char) (XorKeyProviderB.key() ^ 0xa086883d)));
        }
        final Function function = (Function)array[1];
        // The delay must be a boxed Double; an Integer or other Number fails with code 100 even if
        // its value would make sense.
        if (!(array[2] instanceof Double)) {
            throw new LuaError(100,
                    StringDecoder.decode1("", (char) (XorKeyProviderB.key() ^ 0xa08688e6), (char) (XorKeyProviderC.key() ^ 0x3fb2329f), (char) (XorKeyProviderB.key() ^ 0xa086883a)),
                    StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33b0d), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
        }
        final double doubleValue = (Double)array[2];
        boolean booleanValue = false;
        // The repeat flag is optional, so a three-argument call yields a one-shot timer with
        // booleanValue left false.
        if (array.length > 3) {
            if (!(array[3] instanceof Boolean)) {
                throw new LuaError(100,
                        StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33b1a), (char) (XorKeyProviderA.key() ^ 0xaad33b69), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)),
                        StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d4bd), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
            }
            booleanValue = (Boolean)array[3];
        }
        // A duplicate name throws with code 1201 and the name appended to the message, and the
        // running timer under that name keeps going unchanged.
        if (JSTimerLib.timers.containsKey(key)) {
            throw new LuaError(StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb2329a), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)) + key, 1201);
        }
        // The cast above truncates toward zero, so a delay of 2.5 becomes 2500 ms and 0.0004
        // becomes 0 ms.
        final KonyTimerTask task = new KonyTimerTask();
        task.timerName = key;
        task.updateCallback(function);
        // delay is given in seconds, the task works in milliseconds
        task.delayMillis = (long)(doubleValue * 1000.0);
        task.repeating = booleanValue;
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33b60), (char) (XorKeyProviderB.key() ^ 0xa0868897), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)),
                StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d451), (char) (XorKeyProviderB.key() ^ 0xa08688cd), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)) + key
                + StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa0868848), (char) (XorKeyProviderA.key() ^ 0xaad33b20)) + task.delayMillis
                + StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d439), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)) + task.interval
                + StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33ba2), (char) (XorKeyProviderC.key() ^ 0x3fb23261), (char) (0x3fb232b6 ^ XorKeyProviderC.key())) + task.repeating);
        // The task is started before it is stored; if task.schedule() throws, no map entry is
        // added and the name stays free.
        task.schedule();
        JSTimerLib.timers.put(key, task);
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33ba9), (char) (XorKeyProviderC.key() ^ 0x3fb23260), (char) (XorKeyProviderA.key() ^ 0xaad33b28)),
                StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d432), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
    }
    
    /**
     * Replaces the callback of a registered timer without restarting it; it reports a missing name
     * through its return value rather than by throwing.
     */
    private static synchronized Object[] updateTimer(final Object[] array) {
        // Too few arguments is logged at level 2 and then thrown with code 101.
        if (array == null || array.length < 2) {
            KonyApplication.getKonyLoggerInstance().log(2,
                    StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa08688f2), (char) (0xaad33b2c ^ XorKeyProviderA.key())),
                    StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33bcd), (char) (0x3fb232b4 ^ XorKeyProviderC.key())));
            throw new LuaError(101,
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33b15), (char) (XorKeyProviderC.key() ^ 0x3fb232de), (char) (0xaad33b2e ^ XorKeyProviderA.key())),
                    StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb23251), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
        }
        // Both type checks here use code 101, unlike schedule and cancel, which use 100 for a
        // wrong type.
        if (!(array[0] instanceof String)) {
            throw new LuaError(101,
                    StringDecoder.decode1("", (char) (XorKeyProviderB.key() ^ 0xa08688d5), (char) (XorKeyProviderA.key() ^ 0xaad33b81), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
                    StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa08688e0), (char) (XorKeyProviderB.key() ^ 0xa086883a)));
        }
        if (!(array[1] instanceof Function)) {
            throw new LuaError(101,
                    StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d48a), (char) (XorKeyProviderB.key() ^ 0xa086882b), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33bfc), (char) (XorKeyProviderD.key() ^ 0xb718d485), (char) (0x3fb232b4 ^ XorKeyProviderC.key())));
        }
        // A missing name gives null here and falls through to the failure result below.
        final KonyTimerTask konyTimerTask = JSTimerLib.timers.get((String)array[0]);
        if (konyTimerTask != null) {
            konyTimerTask.updateCallback((Function)array[1]);
            KonyApplication.getKonyLoggerInstance().log(0,
                    StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb23263), (char) (XorKeyProviderD.key() ^ 0xb718d4c7), (char) (XorKeyProviderA.key() ^ 0xaad33b28)),
                    StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d4c0), (char) (0xaad33b2e ^ XorKeyProviderA.key())) + (String)array[0]);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33bec), (char) (XorKeyProviderC.key() ^ 0x3fb232d2), (char) (0x3fb232b4 ^ XorKeyProviderC.key())),
                    StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa086883c), (char) (0xaad33b2c ^ XorKeyProviderA.key())));
            // A single 0.0 tells the caller the callback was replaced.
            return new Object[] { new Double(0.0) };
        }
        // A name with no timer returns the status 101.0 followed by a message string, so callers
        // can tell the two outcomes apart by the first element.
        return new Object[] { new Double(101.0),
                StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb23209), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)) };
    }
    
    /**
     * Picks one of the three handlers by comparing the interned name against three fixed names;
     * schedule and cancel give back null, and updateTimer gives back its status array.
     */
    @Override
    public Object[] execute(final String s, final Object[] array) {
        // Interning lets each branch compare by reference with ==; a null name would throw
        // NullPointerException here.
        final String intern = s.intern();
        if (intern == StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d444), (char) (XorKeyProviderC.key() ^ 0x3fb23293), (char) (XorKeyProviderB.key() ^ 0xa086883c))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d4ea), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
                    StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33bde), (char) (XorKeyProviderB.key() ^ 0xa086885d), (char) (XorKeyProviderB.key() ^ 0xa086883e)));
            schedule(array);
            return null;
        }
        if (intern == StringDecoder.decode1("", (char) (XorKeyProviderB.key() ^ 0xa0868810), (char) (XorKeyProviderA.key() ^ 0xaad33b98), (char) (XorKeyProviderA.key() ^ 0xaad33b28))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33bcc), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
                    StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa086887d), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
            cancel(array);
            return null;
        }
        if (intern == StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb232d3), (char) (XorKeyProviderA.key() ^ 0xaad33bb6), (char) (XorKeyProviderD.key() ^ 0xb718d4af))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d477), (char) (XorKeyProviderB.key() ^ 0xa0868840), (char) (XorKeyProviderB.key() ^ 0xa086883b)),
                    StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb23268), (char) (XorKeyProviderC.key() ^ 0x3fb232f7), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
            return updateTimer(array);
        }
        // A name matching none of the three branches does nothing and returns null.
        return null;
    }
    
    /**
     * Returns the fixed namespace string produced by StringDecoder.decode2.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa086881f), (char) (XorKeyProviderD.key() ^ 0xb718d4a2));
    }

    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException ex2) {}
        firstEncodedValue = StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d40b), (char) (XorKeyProviderD.key() ^ 0xb718d496), (char) (XorKeyProviderA.key() ^ 0xaad33b2e));
        secondEncodedValue = StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb232fb), (char) (XorKeyProviderA.key() ^ 0xaad33bcc), (char) (XorKeyProviderA.key() ^ 0xaad33b2b));
        thirdEncodedValue = StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb232f9), (char) (XorKeyProviderC.key() ^ 0x3fb23266), (char) (XorKeyProviderA.key() ^ 0xaad33b2d));
        fourthEncodedValue = StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa08688cc), (char) (XorKeyProviderA.key() ^ 0xaad33b28));
        // The map is created in the static initializer, so it exists before any static method of
        // the class can run.
        JSTimerLib.timers = new Hashtable<String, KonyTimerTask>();
    }
}
