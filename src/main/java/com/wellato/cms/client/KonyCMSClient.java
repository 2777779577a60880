/*
 * Sets up the CMS metrics client. The Android context, storage manager and application status live
 * in static fields shared by every instance. A service document is checked, and the app key and
 * secret are copied into ReportConfiguration. One MetricsService backed by a database is built on
 * first request. The context must be set first (constructor, setContext or initWithServiceDoc),
 * because database setup and the logger both read it. performOnSuccessForInitFromSDK then gets the
 * service, initializes it and captures session info.
 */
package com.wellato.cms.client;

import android.content.Context;
import android.database.SQLException;
import android.os.Build;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class KonyCMSClient {
    public static Context mContext;

    public static CMSManager defaultStorageCMSManager;

    private static MetricsService metricsService;

    /**
     * toString returns the lowercase label, so REPORT_TYPE_SESSION prints as "session" and
     * REPORT_TYPE_CUSTOM as "custom".
     */
    public enum KonyReportingType {
        REPORT_TYPE_SESSION("session"), REPORT_TYPE_CUSTOM("custom");

        private String label;

        KonyReportingType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    protected static ApplicationStatus applicationStatus;

    public KonyCMSClient() {
    	
    }

    public KonyCMSClient(Context inCtx) {
        mContext = inCtx;
        // The field is static, so each new client replaces the storage manager seen by all other
        // instances.
        this.defaultStorageCMSManager = new StorageCMSManager();
        initApplicationStatus();
    }

    protected static CMSManager getDefaultStorageCMSManager() {
        return defaultStorageCMSManager;
    }

    /**
     * Reads the static context, so mContext must be set before this runs; any failure,
     * SQLException or otherwise, comes back as a KonyCMSException.
     */
    private void initDatabase() throws KonyCMSException {
        try {
            DatabaseSetup.initialize(KonyCMSClient.getContext(), null);
        } catch (SQLException sqlEX) {
            throw new KonyCMSException("Error in getting SQLiteDatabase instance", (Exception) sqlEX);
        } catch (Exception ex) {
            throw new KonyCMSException("Error in getting SQLiteDatabase instance", ex);
        }
    }

    /**
     * Below API level 14 the field keeps its previous value, which is null if it was never set.
     */
    protected static void initApplicationStatus() {
        if (Build.VERSION.SDK_INT >= 14) {
            applicationStatus = ApplicationStatus.getInstance(mContext);
        }
        else {
            KonyLogger.getSharedInstance().logInfo("unable to set the application status for api level 14 or less");
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getSdkType() {
        return SdkInfo.getSdkType();
    }

    public static String getSdkVersion() {
        return SdkInfo.getSdkVersion();
    }

    public static void setContext(Context inCtx) {
        mContext = inCtx;
    }

    public void addGenericMetricParams(JSONObject params) {
        MetricsParams.addGenericParams(params);
    }

    /**
     * Returns the shared ReportConfiguration.configuration map when the document passes isValid,
     * and null otherwise.
     */
    public Map extractReportConfiguration(JSONObject serviceDoc) {
        if (ReportConfiguration.isValid(serviceDoc)) {
            return ReportConfiguration.configuration;
        }
        else {
            return null;
        }
    }

    /**
     * The service is static, so every client gets the same instance after the first successful
     * call; a failed database setup throws and leaves it null.
     */
    public MetricsService getMetricsService() throws KonyCMSException {

        synchronized (this) {
            if (metricsService == null) {
                KonyLogger.getSharedInstance().logDebug("creating a new Reporting service Instance ");
                // The service is assigned before the database is set up, and cleared again if the
                // setup fails, so a later call retries the setup.
                metricsService = new MetricsServiceImpl();
                try {
                    initDatabase();
                    KonyLogger.getSharedInstance().logInfo("Metrics CMS_DB initialized successfully");
                } catch (KonyCMSException konyExption) {
                    metricsService = null;
                    throw new KonyCMSException("Metrics Database setup failed");
                }
            }
            return metricsService;
        }
    }

    public void ignoreSSLCertErrors() throws KonyCMSException {
        try {
            // Passing false loads the class without running its static initializer; the method
            // only checks that the class can be found.
            Class.forName("com.solvavo.api.net.KonyAllowAllTrustManager", false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new KonyCMSException("Please add KonyAllowAllTrustManager inorder to use ignore SSL cert errors");
        }
    }

    /**
     * Every check runs before any state changes, so a rejected document leaves the context and
     * configuration as they were.
     */
    public void initWithServiceDoc(Context inCtx, String appId, String expressServerPassword, JSONObject serviceDoc)
            throws KonyCMSException {
        if (serviceDoc == null) {
            throw new KonyCMSException("Service Doc missing");
        }

        // isNull is true both for a missing key and for an explicit JSON null.
        if (serviceDoc.isNull("appId")) {
            throw new KonyCMSException("Invalid App Config. appId is missing");
        }

        if (serviceDoc.isNull("baseId")) {
            throw new KonyCMSException("Invalid App Config. baseId is missing");
        }

        if (serviceDoc.isNull("name")) {
            throw new KonyCMSException("Invalid App Config. name is missing");
        }

        mContext = inCtx;
        this.defaultStorageCMSManager = new StorageCMSManager();
        initApplicationStatus();
        // The isValid result only decides whether the debug line is written; the credentials below
        // are stored either way.
        if (ReportConfiguration.isValid(serviceDoc))
            KonyLogger.getSharedInstance().logDebug("Config File SuccessFully Initialized" + serviceDoc);
        // The request headers read the app key and secret from appInfo.
        ReportConfiguration.appInfo.put("appkey", appId);
        ReportConfiguration.appInfo.put("appsecret", expressServerPassword);
    }

    public void performOnSuccessForInitFromSDK() throws KonyCMSException {
        // The cast holds because getMetricsService only ever creates a MetricsServiceImpl; it may
        // throw if database setup fails.
        MetricsServiceImpl reportingServiceImpl = (MetricsServiceImpl) getMetricsService();
        reportingServiceImpl.initialize();
        reportingServiceImpl.captureSessionInfo(true);
    }

    /**
     * A null table is ignored, and only "aid" and "aname" are copied, as strings; a Hashtable
     * cannot hold null values, so toString cannot meet a null here.
     */
    public void setClientParams(Hashtable<String, Object> table) {
        if (null != table) {
            if (table.containsKey("aid")) {
                ReportConfiguration.configuration.put("aid", table.get("aid").toString());
            }

            if (table.containsKey("aname")) {
                ReportConfiguration.configuration.put("aname", table.get("aname").toString());
            }
        }

    }
}
