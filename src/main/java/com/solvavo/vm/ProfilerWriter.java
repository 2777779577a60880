/*
 * Operations a profiler output writer offers: per-function enter and leave events, pausing, and
 * writing results.
 */
package com.solvavo.vm;

public interface ProfilerWriter {

    void write(String func);
    void writeSummary();

    String getFilename();

    void enterFunction(String func);
    void leaveFunction(String func);
    void enterFunction(String func, boolean builtin);
    void pauseProfiler();
    void resumeProfiler();


}
