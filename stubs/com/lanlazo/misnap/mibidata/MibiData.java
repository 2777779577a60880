package com.lanlazo.misnap.mibidata;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the capture SDK's session data (not part of this source): the user-experience
 * events of the capture session, in order.
 */
public class MibiData {
    private static final MibiData instance = new MibiData();
    private final List<String> uxpEvents = new ArrayList<String>();

    public static MibiData getInstance() {
        return instance;
    }

    public synchronized void addUXPEvent(String event) {
        uxpEvents.add(event);
    }

    public synchronized void addUXPEvent(String event, String value) {
        uxpEvents.add(event + ":" + value);
    }
}
