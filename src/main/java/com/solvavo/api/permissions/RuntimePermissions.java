/*
 * Maps the app's resource ids (location, camera, contacts and so on) to Android runtime permission
 * names, checks whether those permissions are held, and requests them either through a callback or
 * by blocking the caller. A resource id becomes only those permissions that the app's manifest
 * requests, and the result is cached per id. Every request first registers its handler under a
 * free request code in pendingHandlers. onRequestPermissionsResult must then be called with that
 * code so that it removes the handler and delivers a combined or per-permission status. The
 * synchronous variants wait on a private handler until that delivery arrives.
 */
package com.solvavo.api.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * RuntimePermissions class provide API to check whether a permission is granted, and to
 * request a permission. It also provides API to check if the app is set to auto revoke permissions 
 * if app is not used for sometime
 */
public class RuntimePermissions {

    /**
     * The permission request is un-handled/un-supported
     */
    public static final int RESOURCE_NOT_SUPPORTED = 50000;
    /**
     * Permission is denied, for e.g,  in Android Permission.DENIED,
     * This can mean that permission is denied for the first time too,
     * but the method will return a unified DENIED for both the cases,
     * as in the first case, if we ask again, we get the dialog prompt,
     * but subsequently in case the user has selected "Dont Ask Again",
     * asking again will not do anything.
     */
    public static final int PERMISSION_DENIED = 50001;

    /**
     * Permission has been granted
     */
    public static final int PERMISSION_GRANTED = 50002;

    /**
     * Permission has been restricted, not used as of now
     */
    public static final int PERMISSION_RESTRICTED = 50003;
    /**
     * Returned instead of PERMISSION_DENIED when a denied permission no longer shows a request
     * rationale, which the code reads as the user having chosen not to be asked again.
     */
    public static final int PERMISSION_NEVER_ASK_AGAIN = 50004;
    /**
     * Error code carried by the LuaError that handlePermissionsSync throws when a request still
     * ends denied.
     */
    public static final int PERMISSION_DENIED_ERROR_CODE = 2300;
    /**
     * Pass RESOURCE_EXTERNAL_STORAGE to request READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
     */
    public static final int RESOURCE_EXTERNAL_STORAGE = 1009;

    /**
     * Pass RESOURCE_LOCATION to request ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION
     */
    public static final int RESOURCE_LOCATION = 1001;

    /**
     * Pass RESOURCE_CAMERA to request CAMERA permission
     */
    public static final int RESOURCE_CAMERA = 1003;

    /**
     * Pass RESOURCE_CONTACTS to request READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS
     */
    public static final int RESOURCE_CONTACTS = 1005;

    /**
     * Pass RESOURCE_CALENDAR to request READ_CALENDAR and WRITE_CALENDAR
     */
    public static final int RESOURCE_CALENDAR = 1007;

    /**
     * Resource id for the photo gallery; no permissions are mapped to it
     */
    public static final int RESOURCE_PHOTO_GALLERY = 1011;

    /**
     * Pass RESOURCE_LOCATION_ACCESS_IN_BACKGROUND to request ACCESS_BACKGROUND_LOCATION
     */
    public static final int RESOURCE_LOCATION_ACCESS_IN_BACKGROUND = 1021;

    /**
     * Pass RESOURCE_NOTIFICATION to request POST_NOTIFICATIONS
     */
    public static final int RESOURCE_NOTIFICATION = 1022;

    /**
     * Pass RESOURCE_MEDIA to request READ_MEDIA_IMAGES, READ_MEDIA_AUDIO and READ_MEDIA_VIDEO
     */
    public static final int RESOURCE_MEDIA = 1023;

    /**
     * An invalid resource constant
     */
    public static final int RESOURCE_INVALID = -1;
    /**
     * Permission bit constants
     */

    public static final int READ_CALENDAR = 0x0001;
    /**
     * Each constant is a distinct single bit, so several can be OR-ed into one value. Their order
     * matches dangerousPermissionNames entry for entry, from READ_CALENDAR at 0x0001 up to
     * READ_MEDIA_VIDEO at 0x10000.
     */
    public static final int WRITE_CALENDAR = 0x0002;
    public static final int CAMERA = 0x0004;
    public static final int READ_CONTACTS = 0x0008;
    public static final int WRITE_CONTACTS = 0x0010;
    public static final int GET_ACCOUNTS = 0x0020;
    public static final int ACCESS_FINE_LOCATION = 0x0040;
    public static final int ACCESS_COARSE_LOCATION = 0x0080;
    public static final int RECORD_AUDIO = 0x0100;
    public static final int READ_EXTERNAL_STORAGE = 0x0200;
    public static final int WRITE_EXTERNAL_STORAGE = 0x0400;
    public static final int READ_PHONE_STATE = 0x0800;
    public static final int ACCESS_LOCATION_IN_BACKGROUND = 0x1000;
    public static final int POST_NOTIFICATION = 0x2000;
    public static final int READ_MEDIA_IMAGES = 0x4000;
    public static final int READ_MEDIA_AUDIO = 0x8000;
    public static final int READ_MEDIA_VIDEO = 0x10000;

    /**
     * Tag passed to the logger for this class's messages.
     */
    public static String TAG = "RuntimePermissions";

    /**
     * Bit codes paired by index with dangerousPermissionNames. getDangerousPermissionsMap and the
     * default branch of getRequiredPermissions both walk this array, so its length decides how
     * many pairs they see.
     */
    private static final int[] dangerousPermissionCodes = {};
    private static final String[] dangerousPermissionNames = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };
    /**
     * Per-resource cache filled by getRequiredPermissions and created lazily on first use. An id
     * with no declared permissions is stored with a null value, which reads back the same as an
     * absent entry.
     */
    private static HashMap<Integer, String[]> permissionsCache;
    
    /**
     * Handlers waiting for a result, keyed by the request code passed to
     * ActivityCompat.requestPermissions. Entries are added by registerHandler and removed by
     * onRequestPermissionsResult.
     */
    private static Hashtable<Integer, PermissionsResultHandler> pendingHandlers = new Hashtable<Integer, PermissionsResultHandler>();
    /**
     * Built by getDeclaredDangerousPermissionsList. It is assigned null here, before the next line
     * runs, because static initializers run in text order, and a null initializer placed after
     * that call would overwrite the computed list.
     */
    static ArrayList<String> declaredDangerousPermissions = null;
    /**
     * Computed during class initialization, so KonyMain.getAppContext() is read as soon as this
     * class is first loaded. getRequiredPermissions filters every resource's permissions against
     * this list.
     */
    private static ArrayList<String> DECLARED_PERMISSIONS = getDeclaredDangerousPermissionsList();
    /**
     * Built from dangerousPermissionCodes and dangerousPermissionNames, which must already be
     * initialized above for the map to be filled.
     */
    private static HashMap<Integer, String> dangerousPermissionMap = getDangerousPermissionsMap();

    /**
     * Callback for a permission request, receiving one of this class's status constants. When a
     * failure is detected before any request is sent, the status is posted to the current thread's
     * handler rather than delivered inline.
     */
    public interface PermissionsResultHandler {

        /**
         * Method which is called once a permission request has a result
         *
         * @param status A result constant such as PERMISSION_GRANTED or PERMISSION_DENIED
         */
        void onPermissionsResult(int status);
    }

    /**
     * Returns PERMISSION_GRANTED only when every permission mapped to the resource is held.
     * RESOURCE_INVALID gives RESOURCE_NOT_SUPPORTED. An id with no mapped permissions, such as
     * RESOURCE_PHOTO_GALLERY, gives PERMISSION_DENIED, and so does a missing app context.
     */
    public static int checkPermissions(int resource) {
        if (resource == RESOURCE_INVALID) {
            return RESOURCE_NOT_SUPPORTED;
        }
        String[] permissions = getRequiredPermissions(resource);
        Context context = KonyMain.getAppContext();

        if (permissions == null || context == null) {
            return PERMISSION_DENIED;
        }
        for (String permission : permissions) {
            // The first missing permission ends the check; for example, RESOURCE_LOCATION with
            // coarse location held but fine location not held returns PERMISSION_DENIED.
            if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return PERMISSION_DENIED;
            }
        }
        return PERMISSION_GRANTED;

    }

    /**
     * Any platform result other than PackageManager.PERMISSION_DENIED is reported as
     * PERMISSION_GRANTED. Unlike the int overload, this method does not check the context for
     * null.
     */
    public static int checkPermissions(String permission) {
        Context context = KonyMain.getAppContext();
        int result = ActivityCompat.checkSelfPermission(context, permission);
        return (result == PackageManager.PERMISSION_DENIED) ? PERMISSION_DENIED : PERMISSION_GRANTED;
    }

    /**
     * Checks permission(s) for a given resource, and if they are not granted yet, requests them
     *
     * @param resource   One of RESOURCE_CAMERA or RESOURCE_LOCATION
     * @param exceptMsg  The message to be displayed in the error, which is thrown when permission is denied
     * @return One of PERMISSION_DENIED or PERMISSION_GRANTED constant depending whether permission has been granted or not
     */
    public static int handlePermissionsSync(int resource, String exceptMsg) {

        // For RESOURCE_INVALID, checkPermissions returns RESOURCE_NOT_SUPPORTED, which matches
        // neither branch, so that value is returned without a request or an exception.
        int permissionResult = checkPermissions(resource);
        if (permissionResult == PERMISSION_DENIED) {
            // Blocks the calling thread until onRequestPermissionsResult delivers the answer, so
            // this must not run on the thread that makes that call, or the wait never ends.
            permissionResult = requestResourcePermissionsSync(resource);
            if (permissionResult == PERMISSION_DENIED) {
                throw new LuaError(PERMISSION_DENIED_ERROR_CODE, "PermissionError", exceptMsg);
            }
        }
        return permissionResult;
    }

    /**
     * Checks permission for given permission name, and if not granted yet, requests for it
     *
     * @param permission A permission name, for example android.permission.CAMERA
     * @param exceptMsg  The message to be displayed in the error, which is thrown when permission is denied
     * @return One of PERMISSION_DENIED or PERMISSION_GRANTED constant depending whether permission has been granted or not
     */
    public static int handlePermissionsSync(String permission, String exceptMsg) {
        int permissionResult = checkPermissions(permission);
        if (permissionResult == PERMISSION_DENIED) {
            // Blocks in the same way as the resource variant; the permission name is sent even if
            // the manifest does not request it.
            permissionResult = requestSinglePermissionSync(permission);
            if (permissionResult == PERMISSION_DENIED) {
                throw new LuaError(PERMISSION_DENIED_ERROR_CODE, "PermissionError", exceptMsg);
            }
        }
        return permissionResult;
    }

    /**
     * Requests every declared permission of the resource, and the handler later receives one
     * status through onRequestPermissionsResult.
     */
    public static void requestPermissionsAsync(final int resource, final PermissionsResultHandler handler) {
        if (resource == RESOURCE_INVALID) {
            // Posting instead of calling the handler directly keeps the callback asynchronous on
            // every path, so callers see the same ordering whether the request failed early or
            // went to the system.
            KonyMain.getCurrentThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onPermissionsResult(RESOURCE_NOT_SUPPORTED);
                }
            });
            return;
        }
        
        String[] permissions = getRequiredPermissions(resource);
        KonyMain context = KonyMain.getActivityContext();

        // An id whose permissions are all undeclared, or the absence of an activity to host the
        // dialog, is reported as a denial without asking the user.
        if (permissions == null || context == null) {
            KonyMain.getCurrentThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onPermissionsResult(PERMISSION_DENIED);
                }
            });
            return;
        }

        // The handler is registered before the request is sent, so its code is already in
        // pendingHandlers when the result comes back.
        int requestCode = registerHandler(handler);
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    public static void requestPermissionsAsync(final String permission, final PermissionsResultHandler handler) {
        KonyMain context = KonyMain.getActivityContext();

        if (context == null) {
            KonyMain.getCurrentThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onPermissionsResult(PERMISSION_DENIED);
                }
            });
            return;
        }

        int requestCode = registerHandler(handler);
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }

    public static void requestMultiplePermissionsAsync(final String[] permissions, final PermissionsResultHandler handler) {

        KonyMain context = KonyMain.getActivityContext();

        if (context == null) {
            KonyMain.getCurrentThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    // One PERMISSION_DENIED entry per requested permission. Only a handler that is
                    // a RuntimePermissionsLib.AsyncPermissionResultHandler receives it, through
                    // onPermissionSetResult.
                    int[] results = new int[permissions.length];
                    Arrays.fill(results, PERMISSION_DENIED);
                    if (handler instanceof RuntimePermissionsLib.AsyncPermissionResultHandler) {
                        ((RuntimePermissionsLib.AsyncPermissionResultHandler) handler).onPermissionSetResult(permissions, results);
                    }
                }
            });
            return;
        }

        int requestCode = registerHandler(handler);
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    /**
     * Receives the result of a permission request, looks up the corresponding handler
     * and invokes its onPermissionsResult
     *
     * @param requestCode  The request code with which the original permission request was sent
     * @param permissions  An array containing permissions
     * @param grantResults An array with result against each permission in the permission array
     */
    public static void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // Removing the entry frees the code for reuse by registerHandler. A repeated or unknown
        // code finds no handler, and then nothing is called.
        PermissionsResultHandler handler = pendingHandlers.remove(requestCode);

        if(handler instanceof RuntimePermissionsLib.AsyncPermissionResultHandler) {
            RuntimePermissionsLib.AsyncPermissionResultHandler asyncHandler = (RuntimePermissionsLib.AsyncPermissionResultHandler) handler;
            // A handler asking for multiple permissions gets one status per permission. Otherwise
            // it gets a single status, which can be PERMISSION_NEVER_ASK_AGAIN only when
            // neverAskAgainCheck is set.
            if (asyncHandler.supportMultiplePermissions) {
                asyncHandler.onPermissionSetResult(permissions, toPerPermissionResults(permissions, grantResults));
            } else {
                int combinedResult = asyncHandler.neverAskAgainCheck
                        ? combineResultsWithRationale(permissions, grantResults)
                        : combineResults(permissions, grantResults);
                asyncHandler.onPermissionsResult(combinedResult);
            }
        } else if (handler != null) {
            // Every other handler, including BlockingResultHandler, gets only PERMISSION_GRANTED
            // or PERMISSION_DENIED.
            handler.onPermissionsResult(combineResults(permissions, grantResults));
        }
    }

    /**
     * Picks the smallest non-negative code not in use; with codes 0 and 2 pending, the next code
     * is 1. The method is synchronized so that two callers cannot pick the same code between
     * containsKey and put.
     */
    private static synchronized int registerHandler(PermissionsResultHandler handler) {
        int requestCode = 0;
        while (pendingHandlers.containsKey(requestCode)) {
            requestCode++;
        }
        pendingHandlers.put(requestCode, handler);
        return requestCode;
    }

    /**
     * Checks whether a particular resource id is valid or not
     * @param resource a resource id
     * @return true if is it valid, else false
     */
    public static boolean isResourceIdValid(int resource) {
        // RESOURCE_INVALID and any unlisted id fall to the default branch and return false.
        switch(resource) {
            case RESOURCE_CALENDAR:
            case RESOURCE_CAMERA:
            case RESOURCE_CONTACTS:
            case RESOURCE_EXTERNAL_STORAGE:
            case RESOURCE_LOCATION:
            case RESOURCE_PHOTO_GALLERY:
            case RESOURCE_LOCATION_ACCESS_IN_BACKGROUND:
                return true;
            case RESOURCE_NOTIFICATION:
            case RESOURCE_MEDIA:
                // Notification and media permissions exist only from API 33, so these ids are
                // valid only there.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            default:
                return false;
        }
    }

    /**
     * Returns whether a particular permission has been permanently denied
     *
     * @param permission The permission name
     * @return true if permission is permanently denied false otherwise
     * Supports API 23 and above only
     **/
    private static boolean isPermanentlyDenied(String permission) {
        // Called only for entries already reported denied, where a false rationale after a denial
        // is taken as permanent. It returns false below API 23, or when getActContext has no
        // activity, so those cases count as plain denials.
        KonyMain activity = KonyMain.getActContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The output length follows grantResults. For example, [CAMERA, RECORD_AUDIO] with results
     * [GRANTED, DENIED], where no rationale is shown for RECORD_AUDIO, gives [50002, 50004].
     */
    private static int[] toPerPermissionResults(String[] permissions, int[] grantResults) {
        int[] results = new int[grantResults.length];
        for (int i = 0; i < results.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                results[i] = isPermanentlyDenied(permissions[i]) ? PERMISSION_NEVER_ASK_AGAIN : PERMISSION_DENIED;
            } else {
                results[i] = PERMISSION_GRANTED;
            }
        }
        return results;
    }

    /**
     * Returns PERMISSION_DENIED at once without an activity; otherwise it returns the combined
     * status once it is delivered.
     */
    private static int requestSinglePermissionSync(String permission){
        KonyMain context = KonyMain.getActivityContext();
        if(context == null) {
            return PERMISSION_DENIED;
        }
        BlockingResultHandler handler = new BlockingResultHandler();

        int requestCode = registerHandler(handler);
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);

        synchronized(handler) {
            // The sentinel is tested under the handler's lock, so a result that arrives before
            // wait() is not missed, and the loop also absorbs spurious wakeups.
            while(handler.result == Integer.MIN_VALUE) {
                try {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "Waiting for permission");
                    // An interrupt is swallowed and waiting resumes, so only a delivered result
                    // ends the loop.
                    handler.wait();
                } catch (InterruptedException exc) {
                }
            }
        }
        return handler.result;
    }

    private static int combineResults(String[] permissions, int[] grantResults) {
        // An empty result array, which the platform reports for an interrupted or cancelled
        // request, counts as denied.
        if(grantResults.length == 0) return PERMISSION_DENIED;
        for(int result : grantResults) if(result == PackageManager.PERMISSION_DENIED) return PERMISSION_DENIED;
        return PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permanently denied entry. [DENIED with rationale, DENIED without
     * rationale] gives 50004, while [DENIED with rationale, GRANTED] gives 50001.
     */
    private static int combineResultsWithRationale(String[] permissions, int[] grantResults) {
        if(grantResults.length == 0) return PERMISSION_DENIED;
        int result = PERMISSION_GRANTED;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                boolean isPermanentlyDenied = isPermanentlyDenied(permissions[i]);
                if(isPermanentlyDenied) return PERMISSION_NEVER_ASK_AGAIN;
                result = PERMISSION_DENIED;
            }
        }
        return result;
    }

    /**
     * Same checks as requestPermissionsAsync for a resource, then blocks like
     * requestSinglePermissionSync until the combined status arrives.
     */
    private static int requestResourcePermissionsSync(int resource) {
        if(resource == RESOURCE_INVALID) {
            return RESOURCE_NOT_SUPPORTED;
        }

        String[] permissions = getRequiredPermissions(resource);
        KonyMain context = KonyMain.getActivityContext();
        if(permissions == null || context == null) {
            return PERMISSION_DENIED;
        }

        BlockingResultHandler handler = new BlockingResultHandler();
        int requestCode = registerHandler(handler);
        ActivityCompat.requestPermissions(context, permissions, requestCode);
        
        synchronized(handler) {
            while(handler.result == Integer.MIN_VALUE) {
                try {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "Waiting for permission");
                    handler.wait();
                } catch (InterruptedException exc) {
                }
            }
        }
        return handler.result;
    }

    /**
     * Lets a thread wait for a result by blocking on this object's monitor until
     * onPermissionsResult stores a status.
     */
    private static class BlockingResultHandler implements PermissionsResultHandler {

        int result;

        BlockingResultHandler() {
            // Integer.MIN_VALUE is not one of the status constants, so it marks "no result yet".
            result = Integer.MIN_VALUE;
        }

        @Override
        public synchronized void onPermissionsResult(int status) {
            result = status;
            notify();
        }
    }

    /**
     * Adds a per-permission callback taking parallel arrays of names and status constants;
     * onRequestPermissionsResult dispatches by testing for
     * RuntimePermissionsLib.AsyncPermissionResultHandler rather than this interface.
     */
    public interface MultiPermissionsResultHandler extends PermissionsResultHandler {
        void onPermissionSetResult(String[] permissions, int[] grantResults);
    }

    /**
     * Keeps only the permissions the manifest requests, in the order the cases add them. For
     * example, RESOURCE_LOCATION with only fine location declared gives [ACCESS_FINE_LOCATION].
     */
    private static String[] getRequiredPermissions(int resource) {
        if(permissionsCache == null) {
            permissionsCache = new HashMap<>();
        }
        String[] permissions = permissionsCache.get(resource);
        if(permissions == null) {
            // The initial capacity of 3 matches the largest groups below (contacts and media).
            ArrayList<String> permissionList = new ArrayList<>(3);
            switch (resource) {
                case RESOURCE_LOCATION:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.ACCESS_FINE_LOCATION)) permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;

                case RESOURCE_CAMERA:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.CAMERA)) permissionList.add(Manifest.permission.CAMERA);
                    break;

                case RESOURCE_CONTACTS:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.READ_CONTACTS)) permissionList.add(Manifest.permission.READ_CONTACTS);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.WRITE_CONTACTS)) permissionList.add(Manifest.permission.WRITE_CONTACTS);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.GET_ACCOUNTS)) permissionList.add(Manifest.permission.GET_ACCOUNTS);
                    break;

                case RESOURCE_CALENDAR:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.READ_CALENDAR)) permissionList.add(Manifest.permission.READ_CALENDAR);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.WRITE_CALENDAR)) permissionList.add(Manifest.permission.WRITE_CALENDAR);
                    break;

                case RESOURCE_EXTERNAL_STORAGE:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;

                case RESOURCE_PHOTO_GALLERY:
                    break;
                case RESOURCE_LOCATION_ACCESS_IN_BACKGROUND:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    break;
                case RESOURCE_NOTIFICATION:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.POST_NOTIFICATIONS)) permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
                    break;
                case RESOURCE_MEDIA:
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.READ_MEDIA_IMAGES)) permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.READ_MEDIA_AUDIO)) permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
                    if(DECLARED_PERMISSIONS.contains(Manifest.permission.READ_MEDIA_VIDEO)) permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                    break;
                default:
                    // For ids not listed above, each code whose declared name passes the check
                    // adds its mapped name.
                    int i = 0;
                    switch (resource) {
                        default:
                            for (int permissionCode : dangerousPermissionCodes) {
                                // Every bit of the code must be set in the resource value;
                                // resource 0x0005 matches codes 0x0001 and 0x0004, but not 0x0002.
                                if ((resource & permissionCode) == permissionCode && DECLARED_PERMISSIONS.contains(dangerousPermissionNames[i])) {
                                    permissionList.add(dangerousPermissionMap.get(permissionCode));
                                }
                                i++;
                            }
                    }
            }
            // An empty list leaves permissions null, which callers treat as denied or unsupported.
            if(!permissionList.isEmpty()) {
                permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
            }
            permissionsCache.put(resource, permissions);
        }
        return permissions;
    }

    /**
     * Declared checked exceptions are not thrown as such; every failure leaves through
     * rethrowUnchecked, unwrapped from reflection.
     */
    public static boolean isAutoRevokeWhitelisted() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            // Below API 30 the method returns true without querying anything.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true;
            Context context = KonyMain.getAppContext();
            // The class and method names are produced at runtime by StringDecoder. The method is
            // invoked with no arguments on the app context, and its result is cast to
            // PackageManager.
            Method managerGetter = Class.forName(StringDecoder.decodeName2("", (char) (0xb718d4d7 ^ XorKeyProviderD.key()), (char) (0xb718d4a2 ^ XorKeyProviderD.key()))).getMethod(StringDecoder.decodeName3("", (char) (0xa08688f8 ^ XorKeyProviderB.key()), (char) (0xb718d4a6 ^ XorKeyProviderD.key()), (char) (0xa086883a ^ XorKeyProviderB.key())));
            Object manager;
            try {
                manager = managerGetter.invoke(context);
            } catch (InvocationTargetException ex) {
                // Unwrapping makes the caller see the exception the invoked method threw, not the
                // reflection wrapper.
                throw ex.getCause();
            }
            return ((PackageManager) manager).isAutoRevokeWhitelisted();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Pairs the code at each index with the name at the same index; the loop bound is the length
     * of the codes array.
     */
    public static HashMap<Integer, String> getDangerousPermissionsMap() {
        HashMap<Integer, String> permissionsMap = new HashMap<Integer, String>();
        for (int i = 0, codesLength = dangerousPermissionCodes.length; i < codesLength; i++) {
            permissionsMap.put(dangerousPermissionCodes[i], dangerousPermissionNames[i]);
        }
        return permissionsMap;
    }

    /**
     * Computes the list once under the class lock and returns the same instance on later calls.
     */
    public static synchronized ArrayList<String> getDeclaredDangerousPermissionsList() {
        try {
            if (declaredDangerousPermissions == null) {
                try {
                    Context context = KonyMain.getAppContext();
                    Method managerGetter = Class.forName(StringDecoder.decodeName3("", (char) (0xb718d4ca ^ XorKeyProviderD.key()), (char) (0xb718d4d0 ^ XorKeyProviderD.key()), (char) (0xb718d4aa ^ XorKeyProviderD.key()))).getMethod(StringDecoder.decodeName2("", (char) (0x3fb23271 ^ XorKeyProviderC.key()), (char) (0xb718d4ab ^ XorKeyProviderD.key())));
                    Object manager;
                    try {
                        manager = managerGetter.invoke(context);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    PackageManager pm = (PackageManager) manager;

                    // requestedPermissions lists the permissions the manifest asks for, read with
                    // the GET_PERMISSIONS flag.
                    List<String> packagePermissions = Arrays.asList(pm.getPackageInfo(KonyMain.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

                    declaredDangerousPermissions = new ArrayList<String>();
                    // The result keeps the order of dangerousPermissionNames, not manifest order.
                    for (String permission : dangerousPermissionNames) {
                        if (packagePermissions.contains(permission)) {
                            declaredDangerousPermissions.add(permission);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Logged at level 2, and the list stays null, so a later call tries again.
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, e.toString());
                }
            }
            return declaredDangerousPermissions;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without the compiler requiring it to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared; the RuntimeException
        // return type lets callers write throw rethrowUnchecked(...) so the compiler sees the path
        // end, although the method never returns.
        throw (T) thrown;
    }
}
