/*
 * Builds a CMS client from a service document and hands out a metrics bridge only after that setup
 * has succeeded. initWithServiceDoc must run first: it sets initState to success or failure, and
 * getMetricsService and setClientParams both check that state. The bridge is cached while its JS
 * handle is nonzero, and its persistent reference is released when this object's own handle is set
 * to zero.
 */
package com.solvavo.apm;

import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.JSONUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import org.json.JSONObject;

import app.bridge.ApmDispatchThread;
import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyAPMNativeServices extends KonyJSObject {
	
	public static final int INIT_STATE_NONE = 0;
	/**
	 * The chain gives NONE 0, SUCCESS 1, INIT_STATE_INPROGRESS 2 and FAILURE 3.
	 */
	public static final int INIT_STATE_SUCCESS = INIT_STATE_NONE + 1;
	public static final int INIT_STATE_INPROGRESS = INIT_STATE_SUCCESS + 1;
	public static final int INIT_STATE_FAILURE = INIT_STATE_INPROGRESS + 1;
	
	private static final String DECODED_VALUE;
	private int initState = INIT_STATE_NONE;
	KonyCMSClient cmsClient = null;
	KonyAPMMetricsBridge metricsService = null;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
		char firstKey = (char) (XorKeyProviderC.key() ^ 0x3fb232d6);
		int secondKey = XorKeyProviderD.key();
		DECODED_VALUE = StringDecoder.decode("", firstKey, (char) (secondKey ^ 0xb718d4ab));
	}
	
	public KonyAPMNativeServices(Object[] params){
		
	}

	public static int two() {
		return 2;
	}

	public static int three() {
		return 3;
	}

	public static int one() {
		return 1;
	}

	public static int zero() {
		return 0;
	}
	
	public void initWithServiceDoc(Object[] params){
		try{
			// params[1] and params[2] are converted to the environment type and the service
			// document URL; params[3] must be a LuaTable holding the properties.
			String environmentType = (String) CommonUtil.getConvertedParamValue(params[1], 2);
			String serviceDocURL = (String) CommonUtil.getConvertedParamValue(params[2], 2);
			cmsClient = new KonyCMSClient();
			JSONObject prop = JSONUtil.getJSONObject(((LuaTable) params[3]).map);
			cmsClient.initWithServiceDoc(KonyMain.getAppContext(), environmentType, serviceDocURL, prop);
			initState = INIT_STATE_SUCCESS;
		}catch (Exception e) {
			// Any exception lands here, including a bad cast or a params array shorter than four,
			// so getMetricsService keeps returning null until a later call succeeds.
			initState = INIT_STATE_FAILURE;
			KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2324a), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)), Log.getStackTraceString(e));
		}
	}

	public KonyCMSClient getKonyClient() {
		return cmsClient;
	}
	public KonyJSObject getMetricsService(Object[] params) {
		if(initState != INIT_STATE_SUCCESS){
			return null;
		}
		// A cached bridge whose handle has become 0 is not reused; a new one is created in its
		// place.
		if(metricsService != null && metricsService.getJSObject() != 0){
			return metricsService;
		} 
		metricsService = (KonyAPMMetricsBridge)KonyJSVM.createJSObject(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa086889b), (char) (XorKeyProviderB.key() ^ 0xa0868838)), new Object[]{this});
		if(metricsService != null){
			metricsService.setState(initState);
			// The dispatch thread is started and APM is enabled only when a bridge was actually
			// created.
			ApmDispatchThread.ensureStarted();
			KonyAPM.setEnabled(true);
		}
		return metricsService;
	}
	
	public void setClientParams(Hashtable params) {
		// Before a successful init, the params are dropped without notice.
		if(initState == INIT_STATE_SUCCESS && cmsClient != null){
			cmsClient.setClientParams(params);
		}
	}
	
	@Override
	public void setJSObject(long jsObject) {
		super.setJSObject(jsObject);
		if(jsObject == 0 && metricsService != null){
			metricsService.releasePersistent();
		}
	}
}
