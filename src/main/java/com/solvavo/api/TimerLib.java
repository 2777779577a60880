/*
 * Exposes named timers to scripts running in the VM as a library: execute sends method id 0 to
 * schedule, 1 to cancel and every other id to updateTimer. Each timer is a KonyTimerTask kept in
 * the shared static timers table under its script-given name, so a name holds at most one live
 * timer until cancel removes it. schedule and cancel reject bad calls by throwing LuaError, with
 * 100 for a wrong type, 101 for missing arguments and 1201 for a duplicate name. updateTimer
 * instead returns a status array outside JS mode. Every method that reads or changes the table is
 * static synchronized, so they serialise on the class lock.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.util.Hashtable;

import xorkeys.KonyTimerTask;
import support.ConstantTableA;
import support.ConstantTableB;
import support.ConstantTableC;
import support.ConstantTableD;
import support.CharStringBuilder;

/**
 * Implements the Library contract: getNameSpace and getMethods describe the library and execute
 * carries out calls; instances hold no state of their own, since everything lives in the static
 * table.
 */
public class TimerLib implements Library {
   /**
    * Maps each timer name to its scheduled task; created once in the static initializer and
    * touched in this class only inside static synchronized methods, which keeps the containsKey
    * check and put in schedule atomic.
    */
   public static Hashtable<String, KonyTimerTask> timers;
   private static final String DECODED_TEXT;

   /**
    * Stops and forgets the timer named by args[0]. A name with no entry is ignored without error
    * or log, so cancelling twice does nothing the second time, and arguments after the first are
    * not checked.
    */
   public static synchronized void cancel(Object[] args) {
      if (args != null && args.length >= 1) {
         if (args[0] instanceof String) {
            String name = (String)args[0];
            if (timers.containsKey(name)) {
               // The task is cancelled before it leaves the table, so no running task is left that
               // the table no longer references.
               timers.get(name).cancel();
               timers.remove(name);
               // Two log entries record the cancellation; the second one appends the timer name.
               KonyApplication.getKonyLoggerInstance()
                  .log(
                     1,
                     CharStringBuilder.decodeThree("",
                        (char) (ConstantTableA.value() ^ 0x3d32bc13),
                        (char) (ConstantTableD.value() ^ 0x1940898d),
                        (char) (ConstantTableD.value() ^ 0x194089b6)),
                     CharStringBuilder.decodeTwo("",
                        (char) (ConstantTableC.value() ^ 0x87572d0d),
                        (char) (ConstantTableB.value() ^ 0x93abfb16))
                  );
               KonyApplication.getKonyLoggerInstance()
                  .log(
                     0,
                     CharStringBuilder.decodeThree("",
                        (char) (ConstantTableB.value() ^ 0x93abfb74),
                        (char) (ConstantTableD.value() ^ 0x194089cf),
                        (char) (ConstantTableA.value() ^ 0x3d32bc70)),
                     CharStringBuilder.decodeThree("",
                        (char) (ConstantTableD.value() ^ 0x19408957),
                        (char) (ConstantTableD.value() ^ 0x19408990),
                        (char) (ConstantTableA.value() ^ 0x3d32bc75)) + name
                  );
            }
         } else {
            // args[0] is present but not a String, for example a number: error code 100.
            throw new LuaError(
               100,
               CharStringBuilder.decodeThree("",
                  (char) (ConstantTableB.value() ^ 0x93abfb9e),
                  (char) (ConstantTableB.value() ^ 0x93abfb76),
                  (char) (ConstantTableC.value() ^ 0x87572d38)),
               CharStringBuilder.decodeThree("",
                  (char) (ConstantTableC.value() ^ 0x87572dcc),
                  (char) (ConstantTableC.value() ^ 0x87572d86),
                  (char) (0x87572d38 ^ ConstantTableC.value()))
            );
         }
      } else {
         // args is null or empty: error code 101.
         throw new LuaError(
            101,
            CharStringBuilder.decodeThree("",
               (char) (ConstantTableC.value() ^ 0x87572dcf),
               (char) (ConstantTableD.value() ^ 0x194089eb),
               (char) (ConstantTableA.value() ^ 0x3d32bc73)),
            CharStringBuilder.decodeThree("",
               (char) (ConstantTableC.value() ^ 0x87572d09),
               (char) (ConstantTableA.value() ^ 0x3d32bcac),
               (char) (ConstantTableA.value() ^ 0x3d32bc72))
         );
      }
   }

   /**
    * Cancels every stored task and then empties the table under one lock, so no schedule call can
    * add a timer between the two steps; on an empty table it does nothing.
    */
   public static synchronized void clearTimers() {
      for (KonyTimerTask timer : timers.values()) {
         timer.cancel();
      }
      timers.clear();
   }

   /**
    * Expects (name String, callback Function, delay in seconds as Double[, repeating Boolean]) and
    * registers a new task under the name. Checks run in argument order, so the first wrong
    * argument decides the error. The delay must arrive as a Double; an Integer or Long fails the
    * check with code 100.
    */
   public static synchronized void schedule(Object[] args) {
      if (args != null && args.length >= 3) {
         if (args[0] instanceof String) {
            String name = (String)args[0];
            if (args[1] instanceof Function) {
               Function function = (Function)args[1];
               if (args[2] instanceof Double) {
                  Double seconds = (Double)args[2];
                  // Repeating defaults to false when only three arguments are passed.
                  boolean repeating = false;
                  // A fourth argument that is present but not a Boolean, including null, is
                  // rejected rather than ignored.
                  if (args.length > 3 && args[3] instanceof Boolean) {
                     repeating = (Boolean)args[3];
                  } else if (args.length > 3) {
                     throw new LuaError(
                        100,
                        CharStringBuilder.decodeTwo("",
                           (char) (ConstantTableA.value() ^ 0x3d32bcd0),
                           (char) (ConstantTableD.value() ^ 0x194089be)),
                        CharStringBuilder.decodeTwo("",
                           (char) (ConstantTableD.value() ^ 0x1940892c),
                           (char) (ConstantTableD.value() ^ 0x194089b2))
                     );
                  }

                  // A name already in the table is refused, not replaced; a caller must cancel it
                  // first, or use updateTimer to change only the callback.
                  if (!timers.containsKey(name)) {
                     KonyTimerTask timer = new KonyTimerTask();
                     timer.timerName = name;
                     timer.updateCallback(function);
                     // Seconds become whole milliseconds by truncation: 1.5 gives 1500, 0.0007
                     // gives 0.7 cast to 0, and -2.0 gives -2000, which is not checked here.
                     timer.delayMillis = (long)(seconds * 1000.0);
                     timer.repeating = repeating;
                     // Logs the name, delay, the task's interval field (not assigned in this
                     // method) and the repeat flag before the task is started.
                     KonyApplication.getKonyLoggerInstance()
                        .log(
                           0,
                           CharStringBuilder.decodeThree("",
                              (char) (ConstantTableB.value() ^ 0x93abfb72),
                              (char) (ConstantTableA.value() ^ 0x3d32bc46),
                              (char) (ConstantTableA.value() ^ 0x3d32bc72)),
                           CharStringBuilder.decodeThree("",
                              (char) (ConstantTableC.value() ^ 0x87572da8),
                              (char) (ConstantTableC.value() ^ 0x87572d87),
                              (char) (ConstantTableC.value() ^ 0x87572d3d))
                              + name
                              + CharStringBuilder.decodeTwo("",
                                 (char) (ConstantTableB.value() ^ 0x93abfb5b),
                                 (char) (ConstantTableD.value() ^ 0x194089b4))
                              + timer.delayMillis
                              + CharStringBuilder.decodeThree("",
                                 (char) (ConstantTableC.value() ^ 0x87572d87),
                                 (char) (ConstantTableD.value() ^ 0x194089b1),
                                 (char) (ConstantTableB.value() ^ 0x93abfb1f))
                              + timer.interval
                              + CharStringBuilder.decodeThree("",
                                 (char) (ConstantTableC.value() ^ 0x87572d9f),
                                 (char) (ConstantTableD.value() ^ 0x194089aa),
                                 (char) (ConstantTableD.value() ^ 0x194089b0))
                              + timer.repeating
                        );
                     // The task is started before it is stored; if schedule() throws, the table
                     // stays unchanged and the name remains free.
                     timer.schedule();
                     timers.put(name, timer);
                     KonyApplication.getKonyLoggerInstance()
                        .log(
                           1,
                           CharStringBuilder.decodeThree("",
                              (char) (ConstantTableA.value() ^ 0x3d32bc0e),
                              (char) (ConstantTableC.value() ^ 0x87572dff),
                              (char) (ConstantTableB.value() ^ 0x93abfb1c)),
                           CharStringBuilder.decodeTwo("",
                              (char) (ConstantTableB.value() ^ 0x93abfb11),
                              (char) (ConstantTableB.value() ^ 0x93abfb1c))
                        );
                  } else {
                     // Duplicate name: this constructor takes the message first and the code 1201
                     // second, with the name appended to the message.
                     throw new LuaError(
                        CharStringBuilder.decodeTwo("",
                           (char) (ConstantTableC.value() ^ 0x87572d2c),
                           (char) (ConstantTableB.value() ^ 0x93abfb1a))
                              + name,
                        1201
                     );
                  }
               } else {
                  // args[2] is not a Double: error code 100.
                  throw new LuaError(
                     100,
                     CharStringBuilder.decodeTwo("",
                        (char) (ConstantTableD.value() ^ 0x19408971),
                        (char) (ConstantTableB.value() ^ 0x93abfb19)),
                     CharStringBuilder.decodeTwo("",
                        (char) (ConstantTableA.value() ^ 0x3d32bcc0),
                        (char) (ConstantTableB.value() ^ 0x93abfb16))
                  );
               }
            } else {
               // args[1] is not a Function: error code 100.
               throw new LuaError(
                  100,
                  CharStringBuilder.decodeTwo("",
                     (char) (ConstantTableD.value() ^ 0x194089b8),
                     (char) (ConstantTableB.value() ^ 0x93abfb1b)),
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableC.value() ^ 0x87572d08),
                     (char) (ConstantTableA.value() ^ 0x3d32bcd5),
                     (char) (ConstantTableA.value() ^ 0x3d32bc74))
               );
            }
         } else {
            // args[0] is not a String: error code 100.
            throw new LuaError(
               100,
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableD.value() ^ 0x194089e8),
                  (char) (ConstantTableC.value() ^ 0x87572d3f)),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableB.value() ^ 0x93abfb3d),
                  (char) (0x93abfb1b ^ ConstantTableB.value()))
            );
         }
      } else {
         // args is null or has fewer than three entries: error code 101.
         throw new LuaError(
            101,
            CharStringBuilder.decodeTwo("",
               (char) (ConstantTableB.value() ^ 0x93abfb70),
               (char) (ConstantTableD.value() ^ 0x194089bf)),
            CharStringBuilder.decodeTwo("",
               (char) (ConstantTableC.value() ^ 0x87572d95),
               (char) (ConstantTableD.value() ^ 0x194089b7))
         );
      }
   }

   // Returns a status code first: 0.0 on success, 100.0 for bad arguments, 101.0 for an unknown timer.
   private static synchronized Object[] updateTimer(Object[] args) {
      // Fewer than two arguments; only this failure is logged, at level 2, before it is reported.
      if (args == null || args.length < 2) {
         KonyApplication.getKonyLoggerInstance()
            .log(
               2,
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableC.value() ^ 0x87572d26),
                  (char) (0x93abfb1c ^ ConstantTableB.value())),
               CharStringBuilder.decodeThree("",
                  (char) (ConstantTableA.value() ^ 0x3d32bc7d),
                  (char) (ConstantTableD.value() ^ 0x19408984),
                  (char) (0x87572d3f ^ ConstantTableC.value()))
            );
         // In JS mode each argument problem is thrown as LuaError 101 rather than returned, so the
         // status 100 in the array is seen only by non-JS callers.
         if (KonyMain.isJS()) {
            throw new LuaError(
               101,
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableD.value() ^ 0x1940898a),
                  (char) (ConstantTableD.value() ^ 0x194089b1)),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableC.value() ^ 0x87572d77),
                  (char) (ConstantTableD.value() ^ 0x194089b0))
            );
         } else {
            return new Object[]{
               new Double(100.0),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableC.value() ^ 0x87572d78),
                  (char) (ConstantTableB.value() ^ 0x93abfb1a))
            };
         }
      } else if (!(args[0] instanceof String)) {
         // args[0] is not a String; same JS-versus-return split as above.
         if (KonyMain.isJS()) {
            throw new LuaError(
               101,
               CharStringBuilder.decodeThree("",
                  (char) (ConstantTableC.value() ^ 0x87572dc3),
                  (char) (ConstantTableC.value() ^ 0x87572d55),
                  (char) (ConstantTableA.value() ^ 0x3d32bc71)),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableA.value() ^ 0x3d32bc4d),
                  (char) (ConstantTableB.value() ^ 0x93abfb17))
            );
         } else {
            return new Object[]{
               new Double(100.0),
               CharStringBuilder.decodeThree("",
                  (char) (ConstantTableD.value() ^ 0x1940896e),
                  (char) (ConstantTableD.value() ^ 0x194089ac),
                  (char) (ConstantTableC.value() ^ 0x87572d3c))
            };
         }
      } else if (!(args[1] instanceof Function)) {
         // args[1] is not a Function; same JS-versus-return split as above.
         if (KonyMain.isJS()) {
            throw new LuaError(
               101,
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableB.value() ^ 0x93abfbcc),
                  (char) (0x87572d3f ^ ConstantTableC.value())),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableC.value() ^ 0x87572d0b),
                  (char) (0x93abfb1c ^ ConstantTableB.value()))
            );
         } else {
            return new Object[]{
               new Double(100.0),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableC.value() ^ 0x87572dc4),
                  (char) (ConstantTableB.value() ^ 0x93abfb1b))
            };
         }
      } else {
         String name = (String)args[0];
         // Only the callback is swapped; the delay, repeat flag and running schedule of the
         // existing task stay as they were.
         KonyTimerTask timer = timers.get(name);
         if (timer != null) {
            timer.updateCallback((Function)args[1]);
            KonyApplication.getKonyLoggerInstance()
               .log(
                  0,
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableD.value() ^ 0x19408945),
                     (char) (ConstantTableD.value() ^ 0x19408929),
                     (char) (ConstantTableA.value() ^ 0x3d32bc77)),
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableB.value() ^ 0x93abfb89),
                     (char) (ConstantTableC.value() ^ 0x87572dd1),
                     (char) (0x93abfb1c ^ ConstantTableB.value())) + name
               );
            KonyApplication.getKonyLoggerInstance()
               .log(
                  1,
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableA.value() ^ 0x3d32bc83),
                     (char) (ConstantTableC.value() ^ 0x87572d83),
                     (char) (ConstantTableB.value() ^ 0x93abfb19)),
                  CharStringBuilder.decodeTwo("",
                     (char) (ConstantTableD.value() ^ 0x19408913),
                     (char) (ConstantTableB.value() ^ 0x93abfb1d))
               );
            // Success is a one-element array holding 0.0 with no message.
            return new Object[]{
               new Double(0.0)
            };
         } else {
            // Unknown name gives status 101 in both modes; unlike the argument checks, this case
            // never throws.
            return new Object[]{
               new Double(101.0),
               CharStringBuilder.decodeTwo("",
                  (char) (ConstantTableD.value() ^ 0x194089aa),
                  (char) (ConstantTableB.value() ^ 0x93abfb1e))
            };
         }
      }
   }

   @Override
   public Object[] execute(int methodId, Object[] args) {
      // Dispatch: 0 schedules, 1 cancels, and any other id, negative or out of range included,
      // falls through to updateTimer. Only that last branch returns a value; the other two return
      // null and report failures by throwing.
      switch (methodId) {
         case 0:
            KonyApplication.getKonyLoggerInstance()
               .log(
                  1,
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableD.value() ^ 0x194089be),
                     (char) (ConstantTableA.value() ^ 0x3d32bc78),
                     (char) (ConstantTableC.value() ^ 0x87572d3d)),
                  CharStringBuilder.decodeTwo("",
                     (char) (ConstantTableD.value() ^ 0x1940899d),
                     (char) (ConstantTableA.value() ^ 0x3d32bc75))
               );
            this.schedule(args);
            break;
         case 1:
            KonyApplication.getKonyLoggerInstance()
               .log(
                  1,
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableB.value() ^ 0x93abfb0c),
                     (char) (ConstantTableC.value() ^ 0x87572db0),
                     (char) (ConstantTableA.value() ^ 0x3d32bc76)),
                  CharStringBuilder.decodeTwo("",
                     (char) (ConstantTableD.value() ^ 0x194089e2),
                     (char) (ConstantTableD.value() ^ 0x194089b7))
               );
            this.cancel(args);
            break;
         default:
            KonyApplication.getKonyLoggerInstance()
               .log(
                  1,
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableA.value() ^ 0x3d32bcb0),
                     (char) (ConstantTableB.value() ^ 0x93abfb73),
                     (char) (ConstantTableD.value() ^ 0x194089b4)),
                  CharStringBuilder.decodeThree("",
                     (char) (ConstantTableD.value() ^ 0x194089f7),
                     (char) (ConstantTableC.value() ^ 0x87572daa),
                     (char) (ConstantTableD.value() ^ 0x194089b3))
               );
            // The status array from updateTimer becomes the call's result.
            return this.updateTimer(args);
      }

      return null;
   }

   @Override
   public String[] getMethods() {
      // Three method names, the same count as the branches execute tells apart; a new array is
      // built on each call.
      return new String[]{
         CharStringBuilder.decodeTwo("",
            (char) (ConstantTableA.value() ^ 0x3d32bcb6),
            (char) (ConstantTableC.value() ^ 0x87572d3b)),
         CharStringBuilder.decodeTwo("",
            (char) (ConstantTableC.value() ^ 0x87572d94),
            (char) (ConstantTableC.value() ^ 0x87572d39)),
         CharStringBuilder.decodeThree("",
            (char) (ConstantTableD.value() ^ 0x19408985),
            (char) (ConstantTableC.value() ^ 0x87572de8),
            (char) (ConstantTableD.value() ^ 0x194089b2))
      };
   }

   @Override
   public String getNameSpace() {
      // The namespace string is rebuilt on each call from the same constant character values.
      return CharStringBuilder.decodeThree("",
         (char) (ConstantTableC.value() ^ 0x87572d71),
         (char) (ConstantTableB.value() ^ 0x93abfb14),
         (char) (ConstantTableC.value() ^ 0x87572d3f));
   }

   static {
      try {
         Class.forName("");
      } catch (Exception e) {
      }

      DECODED_TEXT = CharStringBuilder.decodeThree(
         "",
         (char) (ConstantTableB.value() ^ 0x93abfb1d),
         (char) (ConstantTableC.value() ^ 0x87572dbe),
         (char) (ConstantTableD.value() ^ 0x194089b3)
      );
      // The table is created during class initialisation, before any static method can run, so the
      // methods use it without a null check.
      timers = new Hashtable<String, KonyTimerTask>();
   }
}
