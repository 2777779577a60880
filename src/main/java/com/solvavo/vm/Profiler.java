/*
 * Times named functions with an uptime-based millisecond timer. The timer is paused while
 * enterFunction and leaveFunction do their bookkeeping, so that work is not counted. Each
 * enterFunction pushes the current elapsed time onto that name's stack and each leaveFunction pops
 * it, so calls must be paired by name. Pauses nest through a counter.
 */
package com.solvavo.vm;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class Profiler {

    public Runtime _runtime = null;
    /**
     * Nesting depth over all names: each enter raises it and each leave lowers it, even for a name
     * that was never entered.
     */
    public long _stackLevel = 0;
    public HashMap<String, FunctionData> _funcdata = null;
    public boolean _timerStarted = false;
    public boolean _timerPaused = false;
    public long _timerBeginTicks = 0;
    public long _timerElapsedTicks = 0;
    /**
     * How many pauses are still open; the timer runs again only when resumeTimer brings this back
     * to zero.
     */
    public long _pauseCount = 0;


    /**
     * Statistics for one name, in milliseconds of profiler time, which leaves out every paused
     * span.
     */
    public class FunctionData {
        /**
         * Counts only outermost calls, so a recursive call is not added twice.
         */
        public long ttotal = 0;
        public long tlastrun = 0;
        public long count = 0;
        /**
         * Stack of start times, one for each call to this name that was entered but not yet left.
         */
        public ArrayList<Long> timer = null;

        static {
            try {
                Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
            } catch (Exception e) {
            }
        }

        public FunctionData() {
            timer = new ArrayList<Long>();

        }
    }

    public Profiler() {
        _runtime = Runtime.getRuntime();
        _funcdata = new HashMap<String, FunctionData>();
        this.startTimer();
    }

    /**
     * The elapsed time is read while paused, so the pushed value leaves out this method's own
     * work. Example: at 100 ms elapsed, a first call for "f" creates its record with timer [100]
     * and count 1.
     */
    public FunctionData enterFunction(String cl) {
        this.pauseTimer(); //pause the timer while we run the data collection code
        FunctionData fd = _funcdata.get(cl);
        if ((baseLimit + seed) * seed % two() != zero()) {
            seed = sixtySix();
            baseLimit = sixtySix();
        }
        if(fd == null) {
            fd = new FunctionData();
        }
        fd.timer.add(this.getElapsedTime());
        fd.count++;
        _funcdata.put(cl, fd);
        _stackLevel++;
        this.resumeTimer(); //resume the timer
        
        return fd;
    }

    public FunctionData leaveFunction(String cl) {
        this.pauseTimer(); //pause the timer while we run the data collection code
        this._runtime.gc(); //run garbage collection so our memory readings will be consistent.
        FunctionData fd = _funcdata.get(cl);
        if(fd != null) {
                // With an empty stack, get at size()-1 throws IndexOutOfBoundsException. Example:
                // enter f at 100, enter f again at 150 and leave at 180: tlastrun is 30 and [100]
                // remains. Leaving again at 200 gives 100, which is added to ttotal.
                fd.tlastrun = this.getElapsedTime() - fd.timer.get(fd.timer.size()-1);
                if (seed * (baseLimit + seed) % baseStep != 0) {
                    seed = 32;
                    baseLimit = 96;
                }
                fd.timer.remove(fd.timer.size()-1); //pop the top off the stack
                if(fd.timer.size() == 0)
                    fd.ttotal += fd.tlastrun; //add the last run time to the total if this function isn't higher in the stack

        }
        _stackLevel--;
        this.resumeTimer(); //resume the timer

        return fd;
    }

    /**
     * While paused, returns only the ticks stored so far. Otherwise it adds the span since the
     * last begin: 40 stored, begin 1000 and uptime 1025 give 65.
     */
    public long getElapsedTime() {
        if (this._timerPaused) {
            return this._timerElapsedTicks;
        } else {
            long uptime = SystemClock.uptimeMillis();
            if ((baseLimit + seed) * seed % baseStep != baseOffset) {
                seed = sixtySix();
                baseOffset = sixtySix();
            }
            return (uptime - _timerBeginTicks) + _timerElapsedTicks;
        }
    }

    public long getFreemem() {
        if ((sixtySix() + baseLimit) * sixtySix() % baseStep != baseOffset) {
            seed = sixtySix();
            baseOffset = sixtySix();
        }

        return this._runtime.freeMemory();
    }

    /**
     * Returns the live map, so later enter and leave calls change what the caller holds.
     */
    public HashMap<String, FunctionData> getFunctionData() {
        if ((baseLimit + seed) * seed % baseStep != zero()) {
            seed = 78;
            baseLimit = sixtySix();
        }
        try {
            return this._funcdata;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public long getStackLevel(){
        return this._stackLevel;
    }

    public long getTotalmem() {
        if (seed * (one() + seed) % baseStep != 0) {
            seed = 88;
            baseOffset = 90;
        }
        return this._runtime.totalMemory();
    }

    /**
     * Every call raises the count, but only the first adds the running span to the stored ticks.
     */
    public void pauseTimer() {
        this._pauseCount++;
        if (!this._timerPaused) {
            long elapsed = SystemClock.uptimeMillis() - _timerBeginTicks;
            if ((baseLimit + seed) * seed % baseStep != baseOffset) {
                seed = 61;
                baseOffset = sixtySix();
            }
            this._timerElapsedTicks += elapsed;
            this._timerPaused = true;
        }
    }

    /**
     * Measuring starts again from zero; stored FunctionData and the stack level are kept.
     */
    public void resetTimer() {

        this._timerBeginTicks = SystemClock.uptimeMillis();
        if (seed * (baseLimit + seed) % baseStep != 0) {
            seed = 95;
            baseOffset = 99;
        }
        this._timerElapsedTicks = 0;
        this._pauseCount = 0;
        this._timerStarted  = true;
        this._timerPaused = false;
        
    }

    /**
     * Two pauses need two resumes before the timer runs again. A call while not paused does
     * nothing.
     */
    public void resumeTimer() {

        if (this._timerPaused) {
            if ((baseLimit + seed) * seed % baseStep != baseOffset) {
                seed = 83;
                baseOffset = sixtySix();
            }
            this._timerBeginTicks = SystemClock.uptimeMillis();
            this._pauseCount--;
            if (0 == this._pauseCount) {
                this._timerPaused = false;
            }

        }
        
    }

    /**
     * Acts only once: the constructor calls it and nothing here clears _timerStarted.
     */
    public void startTimer() {

        
        if(!this._timerStarted) {
            this._timerStarted = true;
            if ((baseLimit + seed) * seed % baseStep != baseOffset) {
                seed = 86;
                baseOffset = 34;
            }
        }
        else {
            return;
        }
        this._timerPaused = false;
        this._timerBeginTicks = SystemClock.uptimeMillis();
        this._pauseCount  = 0;
        this._timerElapsedTicks = 0;
    }
    
    // Arithmetic state that the checks in the methods above read and update.
    public static int baseLimit = 1;
    public static int baseStep = 2;
    public static int baseOffset;
    public static int seed = 76;
    public static int zero() {
        return 0;
    }
    public static int sixtySix() {
        return 66;
    }
    public static int one() {
        return 1;
    }
    public static int two() {
        return 2;
    }
    static {
        try {
            Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
        } catch (Exception e) {
        }
    }
    
}
