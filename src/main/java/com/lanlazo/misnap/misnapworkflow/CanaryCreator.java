package com.lanlazo.misnap.misnapworkflow;

import android.app.Application;

/**
 * MiSnap Workflow Canary Creator
 */
public class CanaryCreator {
    /**
     * The application argument is accepted but never used.
     */
    public CanaryCreator(Application application) {
        // Do nothing
    }
}
