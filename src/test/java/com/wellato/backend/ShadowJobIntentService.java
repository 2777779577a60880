package com.wellato.backend;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * Robolectric's job scheduler keeps enqueued jobs without running them. This shadow hands each
 * enqueued work item to the service instance a test has set up, on a thread of its own, as the
 * system would.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    public static JobIntentService service;

    @Implementation
    protected static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onHandleWork = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(service, work);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }
}
