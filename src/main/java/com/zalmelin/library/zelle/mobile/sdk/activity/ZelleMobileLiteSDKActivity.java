/*
 * Hosts a WebView that posts credentials as form data to one of four environment URLs and reports
 * outcomes and visibility changes to the listener held by the launcher. onCreate reads that
 * listener, shows a one-time consent dialog and exposes a JavaScript bridge named "Android". It
 * then builds the form body from the intent extras and posts it; when the activity is recreated,
 * the values come from saved state and the page is restored rather than posted again. onResume,
 * onPause and onStop report visible, lost-focus and invisible events. Its web client keeps the
 * environment host inside the WebView and sends other hosts to external apps. It also closes the
 * screen with a failure code when a request to that host fails.
 */
package com.zalmelin.library.zelle.mobile.sdk.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmelin.library.sdk.R;
import com.zalmelin.library.zelle.mobile.sdk.ZellePaymentLauncher;
import com.zalmelin.library.zelle.mobile.sdk.bridge.WebAppInterface;
import com.zalmelin.library.zelle.mobile.sdk.callback.CallBackInterface;
import com.zalmelin.library.zelle.mobile.sdk.util.Log;
import com.zalmelin.library.zelle.mobile.sdk.zenum.ScreenType;
import com.zalmelin.library.zelle.mobile.sdk.zenum.SdkErrorCode;

import java.util.HashMap;
import java.util.Map;

public class ZelleMobileLiteSDKActivity extends AppCompatActivity {

    private String token = null;
    private String fiId = null;
    private String pid = null;
    private String environmentUrl = null;
    private Map<String, String> environmentUrls = null;
    private int screenType;
    private WebView webView;
    private WebAppInterface webAppInterface;
    private CallBackInterface callBack;
    /**
     * Holds the posted body, for example "fiId=A&pid=B&activity=send&token=T", and is kept so it
     * can be written to saved state.
     */
    private StringBuilder formData;
    private Bundle intentExtras;
    private SdkWebViewClient webViewClient;
    private ProgressBar progressBar;
    /**
     * True from onCreate until onDestroy.
     */
    public boolean active;

    /**
     * Converts the screen type int value to the activity name used by the web page, e.g. the send money value becomes "send".
     */
    private String toActivityName(int activityType){
        // The landing screen, manage-recipient and any unknown value all give "", which leaves the
        // page to pick its default view. For example, the send-money value gives "activity=send"
        // in the form body.
        if(ScreenType.LANDING_SCREEN.getValue() == activityType)
            return "";
        else if(ScreenType.SEND_MONEY.getValue() == activityType)
            return "send";
        else if(ScreenType.REQUEST_MONEY.getValue() == activityType)
            return "request";
        else if(ScreenType.VIEW_ACTIVITY.getValue() == activityType)
            return "activity";
        else if(ScreenType.MANAGE_RECIPIENT.getValue() == activityType)
            return "";
        else if(ScreenType.SETTINGS.getValue() == activityType ){
            return "settings";
        }
            return "";
    }

    private void saveConsentVersion(int consentVersion) {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("USER_CONSENT_VERSION", consentVersion);
        // commit() writes synchronously, so the stored value is in place before the dialog closes.
        editor.commit();
    }

    private int getConsentVersion() {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        return sharedPreferences.getInt("USER_CONSENT_VERSION", 0);
    }

    private void showConsentDialog(){
        // The stored value defaults to 0, so the dialog appears until Accept stores 1, and after
        // that it is never shown again.
        if(1 > getConsentVersion()) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            String htmlString = getString(R.string.user_consent_text);
            SpannableString spannableString = null;
            // Android 7.0 and later take an explicit legacy parsing mode; older releases use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannableString = new SpannableString(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                spannableString = new SpannableString(Html.fromHtml(htmlString));
            }
            dialog.setMessage(spannableString);
            // The dialog can't be dismissed by tapping outside, and Accept is the only button.
            // Back is handled below.
            dialog.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                     saveConsentVersion(1);
                }
            });
            final AlertDialog alert = dialog.create();
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {

                    // Back closes the whole activity without saving consent, so the dialog appears
                    // again on the next launch.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        alert.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // The message view exists only after show(), so the link movement method that makes
            // the HTML links clickable is set after this call.
            alert.show();
            ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The keys must match the cases of the environment switch in onCreate.
     */
    private void initEnvironmentUrls(){
        environmentUrls = new HashMap();
        environmentUrls.put("DEV", "https://sso-dev.example/sso/jwe");
        environmentUrls.put("QA", "https://sso-qa.example/sso/jwe");
        environmentUrls.put("PI", "https://sso-pi.example/sso/jwe");
        environmentUrls.put("PROD", "https://sso-prod.example/sso/jwe");
    }

    /**
     * Forwards the device back press to the web page.
     */
    private void notifyDeviceBackPress(){
        // Posting runs the script call on the WebView's thread. The page function
        // onDeviceBackPress decides what back does, and its return value is ignored.
        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("onDeviceBackPress();");
                webView.evaluateJavascript("javascript:onDeviceBackPress();", null);
            }
        });
    }

    /**
     * The dialog can't be cancelled, so OK is its only exit; it reports SDK_ENVIRONMENT_ERROR and
     * then finishes the activity.
     */
    private void showEnvironmentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.environment_setup_error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callBack.onFailure(SdkErrorCode.SDK_ENVIRONMENT_ERROR.getCode());
                        ZelleMobileLiteSDKActivity.this.finish();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Stored in the same preference file as the consent version, and kept across launches.
     */
    public void saveContactListHash(String hash) {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DEVICE_CONTACT_LIST_HASH", hash);
        editor.commit();
    }

    public void saveNeverAskAgain(boolean neverAskAgain) {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("NEVER_ASK_AGAIN", neverAskAgain);
        editor.commit();
    }

    public boolean hasContactPermission() {
        // Checked against the application context; true only when READ_CONTACTS is currently
        // granted.
        int result = ContextCompat.checkSelfPermission(ZelleMobileLiteSDKActivity.this.getApplicationContext(), Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public String getContactListHash() {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        // Returns "" when no hash has been saved yet, and getLastUpdatedDate behaves the same way.
        return sharedPreferences.getString("DEVICE_CONTACT_LIST_HASH", "");
    }

    public void saveLastUpdatedDate(String date) {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LAST_UPDATED_DATE", date);
        editor.commit();
    }

    public String getLastUpdatedDate() {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        return sharedPreferences.getString("LAST_UPDATED_DATE", "");
    }

    public boolean getNeverAskAgain() {
        SharedPreferences sharedPreferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
        return sharedPreferences.getBoolean("NEVER_ASK_AGAIN", false);
    }

    public void requestContactPermission() {
        // Request code 200 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions
                (ZelleMobileLiteSDKActivity.this, new String[]
                        {Manifest.permission.READ_CONTACTS}, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded to the bridge whatever the request code, and the bridge must
        // already exist from onCreate.
        webAppInterface.onDeviceContactFetchActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zelle_mobile_lite_layout);
        try {
            if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
            // The listener must already have been stored by the launcher, because the failure
            // paths below call it directly.
            callBack = ZellePaymentLauncher.getCallBackInterface();
            active = true;
            // The dialog is shown before the page loads, so the page loads behind it.
            showConsentDialog();
            webView = (WebView) findViewById(R.id.webview);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            // environmentUrl is still null at this point, so the client's constructor leaves host
            // unset and resolveHost fills it in later.
            webViewClient = new SdkWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);
            webAppInterface = new WebAppInterface(this, webView, callBack);
            // Page scripts reach the bridge object under the name "Android".
            webView.addJavascriptInterface(webAppInterface, "Android");
            webView.clearCache(true);
            // WebView timers are shared by all WebViews in the process, so this resumes them if
            // they were paused elsewhere.
            webView.resumeTimers();
            initEnvironmentUrls();
            // On recreation no POST is sent again; the page comes back through
            // webView.restoreState in onRestoreInstanceState.
            if (savedInstanceState != null) {
                token = savedInstanceState.getString("token=");
                fiId = savedInstanceState.getString("fiId=");
                pid = savedInstanceState.getString("pid=");
                screenType = savedInstanceState.getInt("SCREEN_TYPE_VALUE");
                environmentUrl = savedInstanceState.getString("APP_ENVIRONMENT_URL");
                formData = new StringBuilder();
                formData.append(savedInstanceState.getString("POST_FORM_DATA"));
            } else if (getIntent() != null && getIntent().getExtras() != null) {
                intentExtras = getIntent().getExtras();
                // Both launcher overloads set "SSO_FLOW", so any other way of starting the
                // activity gets SDK_ACCESS_DENIED and closes.
                if (!intentExtras.getString("APP_TYPE", "").equals("SSO_FLOW")) {
                    callBack.onFailure(SdkErrorCode.SDK_ACCESS_DENIED.getCode());
                    finish();
                    return;
                }
                boolean canLoadUrl = true;
                token = intentExtras.getString("token=", "");
                fiId = intentExtras.getString("fiId=", "");
                pid = intentExtras.getString("pid=", "");
                // Defaults to 0 when the extra is missing.
                screenType = intentExtras.getInt("SCREEN_TYPE_VALUE");

                String orientation = intentExtras.getString("SCREEN_ORIENTATION", "");
                // Only "PORTRAIT" or "LANDSCAPE" locks orientation; any other value, including the
                // "" default, leaves it free. The sensor variants need API 9.
                if (orientation.equals("PORTRAIT"))
                    if (Build.VERSION.SDK_INT < 9)
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                else if (orientation.equals("LANDSCAPE")) {
                    if (Build.VERSION.SDK_INT < 9)
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                }

                String envType = intentExtras.getString("APP_ENVIRONMENT_TYPE", "");

                // A missing type ("") or an unknown one falls to the default branch. No URL is
                // loaded, and the activity stays open until the user confirms the error dialog.
                switch (envType) {
                    case "DEV":
                        environmentUrl = environmentUrls.get("DEV");
                        break;
                    case "QA":
                        environmentUrl = environmentUrls.get("QA");
                        break;
                    case "PI":
                        environmentUrl = environmentUrls.get("PI");
                        break;
                    case "PROD":
                        environmentUrl = environmentUrls.get("PROD");
                        break;
                    default:
                        canLoadUrl = false;
                        showEnvironmentError();
                }

                //if environment type match found then load url
                if (canLoadUrl) {
                    // The values are appended as given; for example, fiId A, pid B, send money and
                    // token T give "fiId=A&pid=B&activity=send&token=T".
                    formData = new StringBuilder();
                    formData.append("fiId=");
                    formData.append(fiId);
                    formData.append("&");
                    formData.append("pid=");
                    formData.append(pid);
                    formData.append("&");
                    formData.append("activity=");
                    formData.append(toActivityName(screenType));
                    formData.append("&");
                    formData.append("token=");
                    formData.append(token);
                    // The body bytes use the platform default charset.
                    webView.postUrl(environmentUrl, formData.toString().getBytes());
                }
            } else {
                // Reached when the intent carries no extras at all.
                callBack.onFailure(SdkErrorCode.SDK_ERROR.getCode());
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage());
            // Any exception during setup reports SDK_EXCEPTION and closes the screen.
            callBack.onFailure(SdkErrorCode.SDK_EXCEPTION.getCode());
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // Reset all references so that none of them are kept alive after the activity is destroyed.
        try {
            webAppInterface = null;
            webView = null;
            callBack = null;
            token = null;
            fiId = null;
            pid = null;
            formData = null;
            intentExtras = null;
            webViewClient = null;
            active = false;
            environmentUrl = null;
            environmentUrls = null;
            progressBar = null;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage());
        }
        // System.gc() is only a request, and the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canHandleBackPress = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never closes the activity directly; it is handed to the page, which decides
            // what to do. All other keys get the default handling.
            notifyDeviceBackPress();
            canHandleBackPress = true;
        }
        if (canHandleBackPress)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume and onStop, the listener gets visible, lost-focus and invisible
        // events in lifecycle order.
        callBack.onSDKLostFocus();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200: {
                try {
                    // An empty result, as when the request is interrupted, sends no reply to the
                    // bridge.
                    if (grantResults.length > 0) {
                        boolean readContact = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (readContact) {
                            webAppInterface.getContactList();
                        } else {
                            // After a denial, a false rationale answer is stored as "never ask
                            // again" and a true answer clears that flag.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(ZelleMobileLiteSDKActivity.this,
                                    Manifest.permission.READ_CONTACTS)) {
                                saveNeverAskAgain(true);
                            } else {
                                saveNeverAskAgain(false);
                            }
                            webAppInterface.returnPermissionDeniedException();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage());
                    // Any failure while handling the result is reported to the page through the
                    // bridge's contact exception path.
                    webAppInterface.returnContactException();
                }
                break;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the WebView page and history saved by webView.saveState in
        // onSaveInstanceState.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        callBack.onSDKVisible();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("token=", token);
        outState.putString("fiId=", fiId);
        outState.putString("pid=", pid);
        outState.putInt("SCREEN_TYPE_VALUE", screenType);
        outState.putString("APP_ENVIRONMENT_URL", environmentUrl);
        // Stored as null when no form was built, for example after an environment error.
        outState.putString("POST_FORM_DATA", formData != null ? formData.toString() : null);
        webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        callBack.onSDKInvisible();
    }

    /**
     * Judges each request by comparing its host with the host of the environment URL.
     */
    public class SdkWebViewClient extends WebViewClient {
        private String host;

        public SdkWebViewClient() {
            if (environmentUrl != null) {
                String environmentUrl = ZelleMobileLiteSDKActivity.this.environmentUrl.substring(ZelleMobileLiteSDKActivity.this.environmentUrl.lastIndexOf("//") + 2);
                host = environmentUrl.substring(0, environmentUrl.indexOf("/"));
            }
        }

        private boolean isValidUri(Uri uri) {
            // True for a non-null URI whose string form is not empty.
            if (uri != null && String.valueOf(uri).length() > 0)
                return true;
            return false;
        }

        private boolean isNonEmpty(String var) {
            if (var != null && var.length() > 0)
                return true;
            return false;
        }

        private String resolveHost() {
            // Fills host lazily from environmentUrl the first time it is needed after onCreate has
            // chosen the URL; it stays empty while no URL is set.
            if (!isNonEmpty(host) && environmentUrl != null) {
                host = Uri.parse(environmentUrl).getHost();
            }
            return host;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                // Once a page finishes the bar is gone, and nothing in this class shows it again.
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Log.e(error.getDescription().toString());
                Log.e(error.getErrorCode() + "");
            }
            Uri uri = request.getUrl();
            String expectedHost = resolveHost();
            if (isValidUri(uri) && isNonEmpty(expectedHost)) {
                // This is a substring match on the full URL, so a failed sub-resource from that
                // host also reports ON_RECEIVED_ERROR and closes the screen. Errors from other
                // hosts are only logged.
                if (String.valueOf(uri).contains(expectedHost)) {
                    callBack.onFailure(SdkErrorCode.ON_RECEIVED_ERROR.getCode());
                    finish();
                }
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String expectedHost = resolveHost();
            if (isNonEmpty(expectedHost)) {
                Uri uri = request.getUrl();
                // The host comparison ignores case. A URI with another host, or with no host,
                // opens in an external app and is not loaded here, even when no app can handle it.
                if (uri != null && !expectedHost.equalsIgnoreCase(uri.getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(e.getMessage());
                    }
                    return true;
                }
            }
            // Returning false lets the WebView load the URL itself, which happens for the
            // environment host or while no host is known.
            return false;
        }

    }
}
