/*
 * Connects script calls about runtime permissions to PermissionChecker. checkPermission answers at
 * once with a status table. requestPermission and requestPermissionSet instead give
 * PermissionChecker a PermissionResultCallback wrapping the script function, whose results go
 * through sendStatus or sendStatuses as a message posted to the script handler. Missing or wrongly
 * typed arguments throw LuaError 100 or 101, while an unusable permission identifier yields status
 * 50000, returned for checks and sent to the callback for requests.
 */
package app.bridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import ny0k.PermissionChecker;

public class PermissionRequester {

    /**
     * Accepts a numeric request code, optionally followed by an options table, or a permission
     * name string.
     */
    public static Object[] checkPermission(Object[] input) {

        if (input == null || input.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.checkPermission()");
        }
        // The first argument is tested before the second one's type, so a bad first argument
        // returns status 50000 even when the options argument would otherwise raise error 101.
        if (input[0] == null || input[0] == LuaNil.nil || !(input[0] instanceof Number || input[0] instanceof String)) {
            LuaTable tbl = new LuaTable();
            tbl.map.put("status", 50000);
            KonyApplication.getInstance().log(1,
                    "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000");
            return new Object[]{tbl};
        }
        if (input.length > 1 && !(input[1] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.checkPermission()");
        }

        int permissionResult = 0;
        Hashtable options = null;
        if(input[0] instanceof  Number) {
        	int type = ((Number) input[0]).intValue();
            if (!PermissionChecker.isKnownRequestCode(type)) {
                LuaTable tbl = new LuaTable();
                tbl.map.put("status", 50000);
                KonyApplication.getInstance().log(1,
                        "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000  return:2");
                return new Object[]{tbl};
            }
            if (input.length > 1) {
                options = ((LuaTable) input[1]).map;
            }
            // Options matter only for code 1003; for example 1003 with isVideoCapture true is
            // checked as 4 | 0x100 = 260.
            type = applyCaptureOptions(type, options);
            permissionResult = PermissionChecker.checkPermission(type);
        } else if(input[0] instanceof String){
        	String permissionName = (String) input[0];
            permissionResult = PermissionChecker.checkPermission(permissionName);
        }

        // A completed check reports the checker's result as a Double and always sets
        // canRequestPermission to true.
        LuaTable tblOutput = new LuaTable();
        tblOutput.map.put("status", new Double(permissionResult));
        tblOutput.map.put("canRequestPermission", true);
        KonyApplication.getInstance().log(1,
                "RuntimePermissionsLib", "EXIT checkPermission ");

        return new Object[]{tblOutput};
    }

    /**
     * Requests several permissions by name in one call; the results arrive later through the
     * callback.
     */
    public static void requestPermissionSet(Object[] input) {
        if (input == null || input.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.requestPermission()");
        }
        int count = input.length;

        if (!(input[1] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.requestPermission()");
        }
        Function callback = (Function) input[1];

        Object[] permisionsSet =null;
        if(input[0] instanceof LuaTable)
        {
            permisionsSet = ((LuaTable) input[0]).getArrayValues();
        }
        else {
            sendStatus(callback, 50000);
            KonyApplication.getInstance().log(1,
                    "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
            return;
        }

        ArrayList<String> permissions = new ArrayList<String>();
        // Every entry must be a non-empty string; the first bad entry sends status 50000 and
        // returns before anything is requested, even if earlier entries were valid.
        for (Object permission :permisionsSet) {
        	if(permission instanceof String && !TextUtils.isEmpty((String) permission)){
                permissions.add((String) permission);
            } else {
                sendStatus(callback, 50000);
                KonyApplication.getInstance().log(1,
                        "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
                return;
            }
        }


            // Set requests always mark the handler with neverAskAgain and supportsMultiple true,
            // the same values MultiPermissionResultHandler's constructor presets.
            PermissionResultCallback permissionsResultHandler = new PermissionResultCallback();
            permissionsResultHandler.setCallback(callback);
            permissionsResultHandler.setNeverAskAgain(true);
            permissionsResultHandler.setSupportMultiple(true);

            PermissionChecker.requestPermissions(permissions.toArray(new String[0]), permissionsResultHandler);

        KonyApplication.getInstance().log(1,
                "RuntimePermissionsLib", "EXIT requestPermissionSet");
    }

    /**
     * Requests one permission by request code or name; an optional third argument is an options
     * table read for getNeverAskAgainStatus and the capture options.
     */
    public static void requestPermission(Object[] input) {
        if (input == null || input.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.requestPermission()");
        }

        // The callback and options types are checked before the permission identifier, so by the
        // time status 50000 is reported there is always a callback to receive it.
        if (!(input[1] instanceof Function) || (input.length > 2 && !(input[2] instanceof LuaTable))) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.requestPermission()");
        }

        Function callback = (Function) input[1];

        if (input[0] == null || input[0] == LuaNil.nil || !(input[0] instanceof Number || input[0] instanceof String)) {
            sendStatus(callback, 50000);
            KonyApplication.getInstance().log(1,
                    "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
            return;
        }

        Hashtable options = null;
        if (input.length > 2) {
            options = ((LuaTable) input[2]).map;
        }

        boolean neverAskAgain = false;
        if (options != null && options.containsKey("getNeverAskAgainStatus")) {
            // The value is converted to a boolean with false as default, and neverAskAgain stays
            // false when the key is absent.
            Object neverAskAgainTmp = CommonUtil.getConvertedParamValueOrDefaultValue(options.get("getNeverAskAgainStatus"), 0, false);
            neverAskAgain = (boolean) neverAskAgainTmp;
        }

        PermissionResultCallback permissionsResultHandler = new PermissionResultCallback();
        permissionsResultHandler.setCallback(callback);
        permissionsResultHandler.setNeverAskAgain(neverAskAgain);



        if (input[0] instanceof Number) {
        	int type = ((Number) input[0]).intValue();
            if (!PermissionChecker.isKnownRequestCode(type)) {
                sendStatus(callback, 50000);
                KonyApplication.getInstance().log(1,
                        "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000  return:2");
                return;
            }
            type = applyCaptureOptions(type, options);
            PermissionChecker.requestPermission(type, permissionsResultHandler);
        } else if(input[0] instanceof String){
        	String permissionName = (String) input[0];
            PermissionChecker.requestPermission(permissionName, permissionsResultHandler);
        }


            KonyApplication.getInstance().log(1,
                    "RuntimePermissionsLib", "EXIT requestpermission");

    }

    /**
     * The function is not called here; a message with what 1, the callback as obj and the status
     * table under bundle key "key0" is posted to the handler from getLuaHandler, so delivery
     * happens when that handler processes it. A null callback sends nothing.
     */
    private static void sendStatus(Function callback, int permissionResult) {
        if (callback == null) {
            return;
        }
        LuaTable tblCbkOutput = new LuaTable(0, 1);
        tblCbkOutput.map.put("status", new Double(permissionResult));

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle b = new Bundle(1);
        b.putSerializable("key" + 0, tblCbkOutput);
        msg.setData(b);

        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Builds one table mapping each permission name to its result as a Double; names {a, b} with
     * results {0, -1} give {a = 0.0, b = -1.0}. The loop runs over permissionResult's length, so
     * permissions needs at least as many entries.
     */
    private static void sendStatuses(Function callback, int[] permissionResult, String[] permissions) {
        if (callback == null) {
            return;
        }

        int mpermissionLength = permissionResult.length;
        LuaTable tblCbkOutput = new LuaTable();
        for (int i = 0; i < mpermissionLength; i++) {
            tblCbkOutput.setTable(permissions[i], new Double(permissionResult[i]));
        }

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle b = new Bundle(1);
        b.putSerializable("key" + 0, tblCbkOutput);
        msg.setData(b);

        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Abstract base for multi-permission handlers that presets neverAskAgain and supportsMultiple
     * to true.
     */
    public abstract static class MultiPermissionResultHandler  extends PermissionResultCallback{
        public MultiPermissionResultHandler(){
            super();
            this.neverAskAgain =true;
            this.supportsMultiple = true;
        }
    }

    /**
     * Object handed to PermissionChecker: each result method passes the stored script function to
     * sendStatus or sendStatuses, and a null function means results are dropped.
     */
    public static class PermissionResultCallback implements PermissionChecker.PermissionCallback {
        public boolean neverAskAgain =false;
        Function callback = null;
        public boolean supportsMultiple = false;
        @Override
        public void onResult(int permissionResult) {
            PermissionRequester.sendStatus(this.callback,permissionResult);
        }

        public void onPermissionResults(String[] permissions,int[] permissionResult){
            PermissionRequester.sendStatuses(this.callback, permissionResult,permissions);
        }

        public void setCallback(final Function callbackToBeSet){
            this.callback = callbackToBeSet;
        }

        public void setNeverAskAgain(final boolean neverAskAgainCheck){
            this.neverAskAgain=neverAskAgainCheck;
        }

        public void setSupportMultiple(final boolean supportMultiple){
            this.supportsMultiple=supportMultiple;
        }
    }

    /**
     * Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK is required because
     * the activity is started from the application context rather than an activity.
     */
    public static void openAppSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS , Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KonyMain.getAppContext().startActivity(myAppSettings);
        KonyApplication.getInstance().log(1,
                "RuntimePermissionsLib", "EXIT openapplicationsettings");
    }

    /**
     * Returns a one-element array holding PermissionChecker's answer on whether the app is exempt
     * from automatic permission revocation.
     */
    public static Object[] checkAllPermissions() {
        boolean retVal = PermissionChecker.isAutoRevokeWhitelisted();
        return new Object[]{retVal};
    }

    /**
     * Opens the auto-revoke settings screen only on API level R or later and only when an activity
     * context exists; otherwise it does nothing.
     */
    public static void autoRevokePermissions() {
        if (KonyMain.getActivityContext()!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          Intent intent = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS,Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
          KonyMain.getActivityContext().startActivity(intent);
      }
    }

    // Maps request code 1003 with capture options to 4 plus option flags
    private static int applyCaptureOptions(int req, Hashtable options) {
        // Null or empty options, or any code other than 1003, leave the code unchanged; a
        // non-empty table with neither flag yields plain 4.
        if (!(req == 1003  && options != null && !options.isEmpty())) {
            return req;
        }
        req =  4;

        Object param = CommonUtil.getConvertedParamValue(options.get("isVideoCapture"), 0);
        // A null converted value counts as false.
        boolean isVideoCapture = param != null && (Boolean) param;
        param = CommonUtil.getConvertedParamValue(options.get("isAccessModePublic"), 0);
        boolean isAccessModePublic = param != null && (Boolean) param;

        if (isVideoCapture) {
            req = req | 0x100;
        }

        if (isAccessModePublic) {
            req = req | 0x400;
        }

        return req;
    }

    /**
     * On API level R or later returns the platform's label for the background access option in a
     * one-element array; older versions get null itself, not an array.
     */
    public static Object [] getBackgroundPermissionLabel(){
    	if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.R){
    		PackageManager packageManager = KonyMain.getAppContext().getPackageManager();
    		return new Object[]{packageManager.getBackgroundPermissionOptionLabel()};
    	}
    	return null;
    }

}
