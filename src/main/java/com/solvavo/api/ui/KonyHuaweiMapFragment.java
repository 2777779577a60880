/*
 * Hosts a Huawei map view inside an AndroidX fragment and hands the ready map to a KonyHuaweiMap
 * wrapper supplied from outside. setKonyMap has to be called before the activity is created, or
 * onActivityCreated removes the fragment. onCreateView initializes the maps library by reflection,
 * inflates a layout looked up by name, and starts the view with the state kept in onCreate. The
 * lifecycle methods forward pause, resume and destroy to the view, and once getMapAsync reports
 * the map it is stored and given to both the view and the wrapper.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;

public class KonyHuaweiMapFragment extends Fragment {

    public MapView mMapView;
    private HuaweiMap mHuaweiMap;
    private Bundle mSavedState;
    private KonyHuaweiMap mKonyMap = null;

    private static final String KLOG_TAG = "KonyHuaweiMapFragment";

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no wrapper set, the fragment removes itself and returns before the map is
        // requested.
        if (mKonyMap == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError | ClassNotFoundException e) {
                }
            }

            @Override
            public void onMapReady(HuaweiMap huaweiMap) {
                // The view in the layout must be a KonyHuaweiMapView, or the cast below throws
                // ClassCastException.
                mHuaweiMap = huaweiMap;
                ((KonyHuaweiMapView) mMapView).setKonyMap(mKonyMap);
                mKonyMap.setHuaweiMap(mHuaweiMap);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The bundle is kept because onCreateView passes it to MapView.onCreate.
        mSavedState = savedInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any failure here, including a missing initializer class, is only logged at level 2,
            // and view creation goes on.
            Class mMapsInitializer = Class.forName("com.huawei.hms.maps.MapsInitializer");
            Method initMethod = mMapsInitializer.getMethod("initialize", Context.class);
            initMethod.invoke(mMapsInitializer, getActivity());
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, KLOG_TAG, Log.getStackTraceString(e));
        }
        // Layout and id are looked up by name in the application package; an unknown name gives 0
        // from getIdentifier.
        View v = inflater.inflate(KonyMain.getAppContext().getResources().getIdentifier("huaweimap", "layout", KonyMain.getAppContext().getPackageName()), container, false);
        mMapView = (MapView) v.findViewById(KonyMain.getAppContext().getResources().getIdentifier("huaweimapview", "id", KonyMain.getAppContext().getPackageName()));
        mMapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mMapView.onCreate(mSavedState);
        return v;
    }

    /**
     * The lifecycle methods call the map view after the superclass call, so onCreateView must
     * already have set mMapView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);

    }

    /**
     * The wrapper set here is the one that receives the map in onMapReady.
     */
    public void setKonyMap(KonyHuaweiMap konyMap) {
        mKonyMap = konyMap;
    }

}
