/*
 * Holds a CMS client and lazily builds a script-side metrics service object on top of it, tracking
 * setup in a small integer state. initCmsClient must succeed and set state 1 before
 * getMetricsService returns anything or setClientParams forwards parameters; any exception during
 * setup sets state 3 and logs the stack trace instead. When this object's script pointer is
 * cleared to 0, the held metrics bridge releases its persistent handle.
 */
package com.solvavo.apm;

import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import app.bridge.ApmSupport;
import app.bridge.JsonConverter;

import org.json.JSONObject;

public class KonyAPMManager extends KonyJSObject {
  // 0 = not initialized, 1 = initialized, 3 = initialization failed
  private int state = 0;
  KonyCMSClient cmsClient = null;
  KonyAPMMetricsBridge metricsService = null;

  /**
   * Expects args[1] and args[2] to convert to strings (key and secret, either may stay null) and
   * args[3] to be a LuaTable whose map is the service definition; a wrong type or short array
   * throws into the catch.
   */
  public void initCmsClient(Object [] args) {
    try {
      String appKey = null;
      String appSecret = null;
      // type 2 converts the argument to a string
      Object value = CommonUtil.convertToType(args[1], 2);
      if(value != null) {
        appKey = (String)value;
      }
      value = CommonUtil.convertToType(args[2], 2);
      if(value != null) {
        appSecret = (String)value;
      }
      cmsClient = new KonyCMSClient();
      JSONObject serviceDef = JsonConverter.toJsonObject(((LuaTable)args[3]).map);
      cmsClient.initWithServiceDoc(KonyMain.getAppContext(), appKey, appSecret, serviceDef);
      // State becomes 1 only after initWithServiceDoc returns without throwing.
      state = 1;
    } catch(Exception e) {
      state = 3;
      KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
    }
  }

  public KonyCMSClient getCmsClient() {
    return cmsClient;
  }

  public KonyJSObject getMetricsService() {
    if(state != 1) {
      return null;
    }
    // Also rebuilds the bridge when its script object pointer has been cleared to 0, so a released
    // service is recreated on the next call.
    if(metricsService == null || metricsService.getJSObject() == 0) {
      metricsService = (KonyAPMMetricsBridge)KonyJSVM.createJSObject("kony.internal.sdk.MetricsService", new Object[]{this});
      if(metricsService != null){
        // The new bridge receives state 1, since this branch is only reached in that state.
        metricsService.setState(state);
        ApmSupport.initialize();
        KonyAPM.setEnabled(true);
      }
    }
    return metricsService;
  }

  @Override
  public void setJSObject(long ptr) {
    super.setJSObject(ptr);
    if(ptr == 0 && metricsService != null) {
      metricsService.releasePersistent();
    }
  }

  public void setClientParams(Hashtable tableImpl) {
    if (state == 1 && cmsClient != null) {
      cmsClient.setClientParams(tableImpl);
    }
  }
}
