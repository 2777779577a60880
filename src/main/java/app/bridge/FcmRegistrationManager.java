/*
 * Requests or deletes the Firebase Cloud Messaging token on a newly started background thread and
 * reports each outcome through static callbacks on PushNotificationManager. Registration asks
 * FirebaseMessaging for the token, and the completion listener runs later. A failed task reports
 * the exception's localized message, and a non-null token goes either to notifyRegistrationSuccess
 * or, when getInitState() returns 0, to storeTokenAndNotify with the application context.
 * Deregistration deletes the token in the same way. An exception thrown while starting either task
 * is logged and reported as a failure.
 */
package app.bridge;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class FcmRegistrationManager extends PushNotificationManager {

    @Override
    public void registerForRemoteNotifications(final String senderId) {
        KonyApplication.getInstance().log(0,"KonyFCMManager", "KonyFCMManager.registerForRemoteNotifications() called");
        // Each call starts its own Thread. getToken only starts the task, so this method returns
        // before any result or callback exists.
        Runnable runable = new Runnable() {
            public void run() {
                try{
                    Task<String> regTask = FirebaseMessaging.getInstance().getToken();
                    regTask.addOnCompleteListener(new OnCompleteListener<String>() {
                    
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed task is logged and reported through
                            // notifyRegistrationFailure.
                            if (!task.isSuccessful()) {
                                KonyApplication.getInstance().log(0,"KonyFCMManager", "Firebase registration is failed");
                                Exception ex = task.getException();
                                // Falls back to the fixed text when the task carries no exception,
                                // so the failure callback always receives a message.
                                PushNotificationManager.notifyRegistrationFailure(ex != null ? ex.getLocalizedMessage() : "Firebase registration is failed");
                                return;
                            }
                
                            String token = task.getResult();
                            // A successful task with a null token triggers no callback at all,
                            // neither success nor failure.
                            if(token != null){
                                // Init state 0 routes the token through storeTokenAndNotify with
                                // the application context. Any other state reports success
                                // directly.
                                if(PushNotificationManager.getInitState() != 0){
                                    PushNotificationManager.notifyRegistrationSuccess(token);
                                }else{
                                    PushNotificationManager.storeTokenAndNotify(KonyMain.getAppContext(), token);
                                }
                            }
                        
                        }
                    });
                }
                catch (Exception e)
                {
                    // Catches only failures while getting the FirebaseMessaging instance or
                    // attaching the listener. Failures of the task itself arrive in onComplete
                    // instead.
                    KonyApplication.getInstance().log(0,"KonyFCMManager", "" + e.toString());
                    PushNotificationManager.notifyRegistrationFailure(e.getLocalizedMessage());
                }
                
            }
        };
        Thread thread = new Thread(runable);
        thread.start();
    }
    
    @Override
    public void deregisterRemoteNotifications() {
        KonyApplication.getInstance().log(0,"KonyFCMManager", "KonyFCMManager.deregisterRemoteNotifications() called");
        Runnable runable = new Runnable() {
            public void run() {
                try{
                    // Mirrors registration: deleteToken starts a task whose outcome is reported
                    // from the listener, not from this thread.
                    Task<Void> dRegTask = FirebaseMessaging.getInstance().deleteToken();
                    dRegTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                    
                        @Override
                        public void onComplete(Task<Void> task) {
                            // As with registration, a failed task is logged and also reported
                            // through notifyDeregistrationFailure.
                            if (!task.isSuccessful()) {
                                KonyApplication.getInstance().log(0,"KonyFCMManager", "Firebase deregistration is failed");
                                Exception ex = task.getException();
                                PushNotificationManager.notifyDeregistrationFailure(ex != null ? ex.getLocalizedMessage() : "Firebase deregistration is failed");
                                return;
                            }
                            // The deregistration success callback carries no payload.
                            PushNotificationManager.notifyDeregistrationSuccess();
                        }
                    });
                }
                catch (Exception e)
                {
                    KonyApplication.getInstance().log(0,"KonyFCMManager", "" + e.toString());
                    PushNotificationManager.notifyDeregistrationFailure(e.getLocalizedMessage());
                }
            }
        };
        Thread thread = new Thread(runable);
        thread.start();
    }
}
