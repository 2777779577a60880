package com.wellato.sdkcommons.Network.NetworkCore;

import android.os.Handler;

/**
 * Phases of an HTTP service call. A phase runs on the handler's looper; the message's what is the
 * phase's ordinal.
 */
public enum KNYHttpServicePhase {
    BeginPrepare,
    EndPrepare,
    BeginRequest,
    ProcessRequest,
    EndRequest;

    void execute(Handler handler) {
        handler.sendEmptyMessage(ordinal());
    }
}
