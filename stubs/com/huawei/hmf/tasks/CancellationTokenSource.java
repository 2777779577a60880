// Stand-in for the HMS task API (not served by any registry): remembers whether it was cancelled.
package com.huawei.hmf.tasks;

public class CancellationTokenSource {
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
