/*
 * Hosts an ARCore/Sceneform fragment inside a RelativeLayout and lets script code place 3D models
 * and augmented-image overlays through it. Each outcome goes back to script callbacks as a posted
 * message. startRendering adds the fragment, tagged with widgetId, into the container id that
 * setWidgetId gave this view, so setWidgetId must run first; stopRendering and resetAll remove it
 * again. addModel checks a script table, records an ArModel in the shared models map and loads its
 * renderable from a raw resource or a file; once built, placeModel hit-tests the chosen screen
 * point, creates, hosts or resolves an anchor, and attachModelNode adds the nodes to the scene.
 * configureAugmentedImages and resetAugmentedImages fill or empty the fragment's reference map and
 * the session's image database.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.FunctionalPreview;
import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.ar.KonyArFragment;
import com.solvavo.api.ui.ar.Overlay;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

public class ArRendererView extends RelativeLayout implements FlexWidgetSkinDefaults, FlexGreedyInterface {
    /**
     * Timestamp appended to widgetId on the first attach; detachFragment sets it back to null, so
     * the next attachFragment appends a new one.
     */
    String tagSuffix = null;
    protected String widgetId = null;
    /**
     * View id assigned by setWidgetId and used as the fragment's container id in attachFragment;
     * it stays 0 until setWidgetId runs.
     */
    protected int containerId = 0;
    /**
     * Registry of models by script id, kept in insertion order. Every read and write locks on the
     * map itself, because loads finish in async callbacks while removeModel and stopRendering may
     * run elsewhere. An entry is added before its renderable is built and removed again on any
     * load or placement failure.
     */
    public LinkedHashMap<String, ArModel> models = new LinkedHashMap<>();
    /**
     * View-wide anchor type that addModel copies into each ModelConfig; 4 matches any trackable in
     * hitTestAnchor.
     */
    int anchorType = 4;
    /**
     * modelLocationType values from script: RAW loads from app raw resources and FILE loads from a
     * filesystem path.
     */
    private static final Double LOCATION_RAW = 0.0;
    private static final Double LOCATION_FILE = 1.0;
    public final static Integer STATUS_ERROR = 0;
    public final static Integer STATUS_SUCCESS = 1;
    /**
     * Configuration calls report through the same two status values as model calls, so a script
     * sees 0 for failure and 1 for success in both.
     */
    public final static Integer STATUS_CONFIG_ERROR = STATUS_ERROR;
    public final static Integer STATUS_CONFIG_OK = STATUS_SUCCESS;
    public final KonyLabel loadingLabel;
    /**
     * Two-level sparse array of gesture controllers. dispatchTouch walks both levels and feeds
     * each controller the same event.
     */
    private SparseArray<SparseArray<KonyGestureController>> gestureControllers;
    KonyArFragment arFragment;
    public boolean cloudAnchorsEnabled;
    /**
     * Per-model settings parsed by addModel. x and y are screen pixels for the hit test, the scale
     * factors default to 1.0 on each axis, and anchorType selects the trackable filter in
     * hitTestAnchor.
     */
    public class ModelConfig{
        public String modelId;
        Function callback;
        float x;
        float y;
        Double scaleX = 1.0;
        Double scaleY = 1.0;
        Double scaleZ = 1.0;
        int anchorType=4;
    }

    /**
     * Cloud-anchor progress of a model. placeModel sets HOSTING or RESOLVING; the remaining states
     * are not set anywhere in this class.
     */
    public enum ModelState {NONE,HOSTING,HOSTED,RESOLVING,RESOLVED}
    /**
     * Runtime record of one added model: the loaded renderable, the anchor, the scene node once
     * attached, and, for host or resolve requests, the script callbacks and cloud anchor id taken
     * from addModel.
     */
    public class ArModel{
        public AnchorNode anchorNode;
        private Renderable renderable;
        public int type = 0; //0 - normal 1 - host 2 resolve
        public ModelState state = ModelState.NONE;
        public Function onHostedCallback;
        /**
         * Only set for host requests. When true, placeModel stops after hosting starts and does
         * not attach a node.
         */
        public boolean addAfterHosting;
        public String cloudAnchorId;
        public Function onResolvedCallback;
        private Anchor anchor;

        public Anchor getAnchor() {
            return anchor;
        }

        public void setAnchor(Anchor anchor) {
            this.anchor = anchor;
        }

        public ModelConfig config;

    }

    /**
     * Builds only the placeholder label, centred and filling the view. The AR fragment is not
     * attached until startRendering.
     */
    public ArRendererView(Context context) {
        super(context);
        this.loadingLabel = new KonyLabel(context);
        this.loadingLabel.setText("ARRenderer");
        this.loadingLabel.setGravity(Gravity.CENTER);
        this.loadingLabel.applySkin();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.loadingLabel.setLayoutParams(params);
        this.addView(this.loadingLabel);
    }

    public View asView() {
        return this;
    }

    /**
     * Does nothing on devices without AR support or when there is no activity context. It reuses a
     * fragment already registered under widgetId and adds one into containerId only when none is
     * found, so repeated calls do not stack fragments. The fragment is always given a
     * back-reference to this view.
     */
    private void attachFragment() {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getLogger().log(0, "KonyAr","This device does not support ARRenderer");
            return;
        }
        if (KonyMain.getActContext() != null) {
            FragmentManager FM = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = FM.beginTransaction();
            // Suffix is appended once per attach cycle; the tagSuffix guard stops later calls from
            // lengthening widgetId again while attached.
            if (tagSuffix == null) {
                tagSuffix = "" + System.currentTimeMillis();
                widgetId = widgetId + tagSuffix;
            }
            arFragment = (KonyArFragment) FM.findFragmentByTag(widgetId);
            if (arFragment == null) {
                arFragment = new KonyArFragment();
                fragmentTransaction.add(containerId, arFragment, widgetId);
                // commitAllowingStateLoss lets the add go through even if the activity state was
                // already saved; the commit runs asynchronously, so the fragment's scene view may
                // not exist yet.
                fragmentTransaction.commitAllowingStateLoss();
            }
            arFragment.setKonyAr(this);
        }


    }

    /**
     * Looks the fragment up by the current, suffixed widgetId and removes it if present. Clearing
     * tagSuffix makes the next attachFragment create a fresh tag.
     */
    private void detachFragment() {
        if (KonyMain.getActContext() != null) {
            if (!ARSceneWidget.isArSupported()) {
                KonyApplication.getLogger().log(0, "KonyAr","This device does not support ARRenderer");
                return;
            }
            FragmentManager FM = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = FM.beginTransaction();
            arFragment = (KonyArFragment) FM.findFragmentByTag(widgetId);
            if (arFragment != null) {
                fragmentTransaction.remove(arFragment).commitAllowingStateLoss();
                arFragment = null;
            }
            tagSuffix = null;
        }

    }

    /**
     * Must run before startRendering, since attachFragment uses containerId as the container for
     * the fragment. The id comes either from the platform's stable view-id table or from the
     * absolute hash of the widget id.
     */
    public void setWidgetId(String arWidgetId) {
        this.widgetId = arWidgetId;
        if(KonyMain.stableViewIds){
            containerId = KonyMain.getViewId(arWidgetId);
        }
        else {
            containerId = Math.abs(arWidgetId.hashCode());
        }
        setId(containerId);
    }

    @Override
    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("ARRendererWidth");
    }

    @Override
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("ARRendererHeight");
    }

    @Override
    public String getLabel() {
        return "KonyAR";
    }


    /**
     * Parses a script model table and starts loading. methodType 0 places a model, 1 also hosts
     * its anchor in the cloud, and 2 resolves an existing cloud anchor. The callback is read first
     * so that every later validation error can be reported through it. Each failure notifies and
     * returns before the model is registered; success is reported only later, from
     * attachModelNode.
     */
    public void addModel(LuaTable modelTable, int methodType) {
        if (KonyMain.getActContext() == null) {
            return;
        }
        ModelConfig modelConfig = new ModelConfig();
        Object obj = modelTable.getTable("modelConfig");
        Double modelLocationType = LOCATION_RAW;
        LuaTable modelConfigTable = null;
        if (obj instanceof LuaTable) {
            modelConfigTable = (LuaTable) obj;
            obj = modelConfigTable.getTable("callback");
            if (obj instanceof Function) {
                modelConfig.callback = (Function) obj;
            }
        }

        obj = modelTable.getTable("id");
        if (obj instanceof String) {
            modelConfig.modelId = (String) obj;
        } else {
            String errorDesc = "Missing argument/Invalid argument id";
            notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
            return;
        }

        obj = modelTable.getTable("name");
        String modelName;
        if (obj instanceof String) {
            modelName = (String) obj;
        } else {
            String errorDesc = "Missing argument/Invalid argument name";
            notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
            return;
        }

        // Rejects an id that is already registered, including one whose model is still loading,
        // because entries are added before the renderable is built.
        synchronized (models) {
            if (models.containsKey(modelConfig.modelId)) {
                String errorDesc = "Ambiguous ID,model with id " + modelConfig.modelId + " is already exists";
                notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
                return;
            }
        }


        if (modelConfigTable != null) {
            obj = modelConfigTable.getTable("modelLocationType");
            modelLocationType = (Double) CommonUtil.convertOrDefault(obj, 1, modelLocationType);
            // Anchor type comes from the view-wide setting rather than the script table; a value
            // outside 0..3 falls back to 4, which hitTestAnchor treats as any trackable.
            int anchorType = getAnchorType();
            if(isValidAnchorType(anchorType)){
                modelConfig.anchorType=anchorType;
            }
            else{
                modelConfig.anchorType=4;
            }
            // Resolve requests skip position parsing, because placeModel takes their pose from the
            // cloud anchor and never hit-tests.
            if (methodType != 2) {
                LuaTable positionTable = null;
                obj = modelConfigTable.getTable("position");
                if (obj instanceof LuaTable) {
                    positionTable = (LuaTable) obj;
                }
                // A missing or nil x defaults to the horizontal centre. A numeric string such as
                // "30" becomes "30%" and is resolved against the measured width. A non-string
                // value throws on the cast and is reported as invalid.
                if (positionTable != null && (obj = positionTable.getTable("x")) != LuaNil.nil && obj != null) {
                    try {
                        // a plain number is taken as a percentage
                        Object dimesnionValue = CommonUtil.convertToType((String) obj, 1);
                        obj = (dimesnionValue != null) ? obj + "%" : obj;
                        if (CommonUtil.isValidDimension((String) obj, CommonUtil.dimensionUnits)) {
                            modelConfig.x = CommonUtil.dimensionToPixels((String) obj, this.getMeasuredWidth());
                        } else if (((String) obj).isEmpty()) {
                            modelConfig.x = CommonUtil.dimensionToPixels("50%", this.getMeasuredWidth());
                        } else {
                            notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value x in position");
                            return;
                        }
                    } catch (Exception e) {
                        notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value x in position");
                        return;
                    }
                } else {
                    modelConfig.x = CommonUtil.dimensionToPixels("50%", this.getMeasuredWidth());
                }


                // Same rules as x, measured against the view's height; an empty string also falls
                // back to "50%".
                if (positionTable != null && (obj = positionTable.getTable("y")) != LuaNil.nil && obj != null) {
                    try {
                        Object dimesnionValue = CommonUtil.convertToType((String) obj, 1);
                        obj = (dimesnionValue != null) ? obj + "%" : obj;
                        if (CommonUtil.isValidDimension((String) obj, CommonUtil.dimensionUnits)) {
                            modelConfig.y = CommonUtil.dimensionToPixels((String) obj, this.getMeasuredHeight());
                        } else if (((String) obj).isEmpty()) {
                            modelConfig.y = CommonUtil.dimensionToPixels("50%", this.getMeasuredHeight());
                        } else {
                            notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value y in position");
                            return;
                        }
                    } catch (Exception e) {
                        notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value y in position");
                        return;
                    }
                } else {
                    modelConfig.y = CommonUtil.dimensionToPixels("50%", this.getMeasuredHeight());
                }
            }
            LuaTable scaleTable = null;
            obj = modelConfigTable.getTable("scale");
            if (obj instanceof LuaTable) {
                scaleTable = (LuaTable) obj;
            }
            // Each scale factor must convert to a number; an omitted factor keeps its default of
            // 1.0 rather than failing.
            if (scaleTable != null && (obj = scaleTable.getTable("sx")) != LuaNil.nil && obj != null) {
                obj = CommonUtil.convertToType(obj, 1);
                if (obj != null) {
                    modelConfig.scaleX = (Double) obj;
                } else {
                    notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sx in scale");
                    return;
                }
            }
            if (scaleTable != null && (obj = scaleTable.getTable("sy")) != LuaNil.nil && obj != null) {
                obj = CommonUtil.convertToType(obj, 1);
                if (obj != null) {
                    modelConfig.scaleY = (Double) obj;
                } else {
                    notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sy in scale");
                    return;
                }

            }

            if (scaleTable != null && (obj = scaleTable.getTable("sz")) != LuaNil.nil && obj != null) {
                obj = CommonUtil.convertToType(obj, 1);
                if (obj != null) {
                    modelConfig.scaleZ = (Double) obj;
                } else {
                    notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter value sz in scale");
                    return;
                }

            }

        }
        ArModel arModel = new ArModel();
        // Host and resolve requests need setCloudAnchorsEnabled(true) first. Host requires
        // onHostedCallback; addModelAfterHosting defaults to false when missing or not a boolean.
        if (methodType == 1) {
            if (!cloudAnchorsEnabled) {
                notifyCallback(modelConfig.callback, STATUS_ERROR, "enableCloudAnchors is not set on ARRenderer");
                return;
            }
            obj = modelTable.getTable("onHostedCallback");
            if (!(obj instanceof Function)) {
                notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter for onHostedCallback");
                return;
            } else {
                arModel.onHostedCallback = (Function) obj;
            }
            obj = CommonUtil.toBooleanOrNull(modelTable.getTable("addModelAfterHosting"));
            boolean addModelAfterHosting = (obj == null) ? false : (Boolean) obj;
            arModel.addAfterHosting = addModelAfterHosting;

        } else if (methodType == 2) {
            if (!cloudAnchorsEnabled) {
                notifyCallback(modelConfig.callback, STATUS_ERROR, "enableCloudAnchors is not set on ARRenderer");
                return;
            }
            obj = modelTable.getTable("onResolvedCallback");
            if (!(obj instanceof Function)) {
                notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter for onResolvedCallback");
                return;
            } else {
                arModel.onResolvedCallback = (Function) obj;
            }
            obj = modelTable.getTable("cloudAnchorID");
            if (!(obj instanceof String)) {
                notifyCallback(modelConfig.callback, STATUS_ERROR, "Invalid parameter for cloudAnchorID");
                return;
            } else {
                arModel.cloudAnchorId = (String) obj;
            }
        }

        arModel.type = methodType;
        arModel.config = modelConfig;

        // For raw resources, the extension is cut from the name, so "chair.sfb" is looked up as
        // raw resource "chair". In app type 3, the name instead gets ".sfb" when it has no dot and
        // is loaded as a file from the raw directory.
        if (modelLocationType.equals(LOCATION_RAW)) {
            if (KonyMain.getAppType() != 3) {
                if (modelName.indexOf(".") != -1) { //check for . and take only model name
                    modelName = modelName.substring(0, modelName.indexOf("."));
                }
                int resID = getResources().getIdentifier(modelName, "raw", KonyMain.getAppContext().getPackageName());
                if (resID > 0) {
                    loadModelFromResource(resID, arModel);
                } else {
                    String errorDesc = "resource with name " + modelName + " not found";
                    notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
                    return;
                }
            } else {
                String rawDir = FunctionalPreview.getAppConfig().getRawDir();

                if (modelName.indexOf(".") == -1) {
                    modelName = modelName + ".sfb";
                }
                String modelPathRaw = rawDir + "/" + modelName;
                modelLocationType = LOCATION_FILE;
                scheduleModelLoad(modelConfig, arModel, modelPathRaw);
            }

        } else if (modelLocationType.equals(LOCATION_FILE)) {
            if (modelName.indexOf(".") == -1) {
                modelName = modelName + ".sfb";
            }
            scheduleModelLoad(modelConfig, arModel, modelName);

        } else {
            String errorMessage = "modelLocationType " + modelLocationType + " is not supported";
            notifyCallback(modelConfig.callback, STATUS_ERROR, errorMessage);
            return;
        }
    }

    /**
     * Checks that the file exists before registering the model, so a bad path never creates an
     * entry. The build is posted to the main thread, and the renderable and placement arrive later
     * through loadModelFromFile.
     */
    private void scheduleModelLoad(ModelConfig modelConfig,ArModel arModel,String modelPathRaw){
        File file = new File(modelPathRaw);
        if (!file.exists()) {
            String errorDesc = "file not found in following location " + modelPathRaw;
            notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
            return;
        }
        synchronized (models) {
            models.put(arModel.config.modelId,arModel);
        }
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ArRendererView.this.loadModelFromFile(modelPathRaw,arModel,modelConfig);
            }
        });
    }


    /**
     * Accepts only 0..3, so 4, the "anywhere" type, fails here and is set by the fallback branch
     * instead.
     */
    private boolean isValidAnchorType(int anchorType){
        if(anchorType > 3 || anchorType< 0){
            return false;
        }
        return true;

    }
    public void setCloudAnchorsEnabled(boolean enable) {
        cloudAnchorsEnabled = enable;
    }

    /**
     * Runs when a renderable has finished loading. It quits quietly if removeModel dropped the
     * model meanwhile. A missing fragment, scene view or session removes the model and reports an
     * error. Resolve requests only start resolution and store the returned anchor, with no node
     * attached. Other requests hit-test the stored screen point, and host requests swap the local
     * anchor for the one returned by hostCloudAnchor.
     */
    private void placeModel(ArModel arModel) {
        synchronized (models) {
            if (!models.containsValue(arModel)) {  // check if user has removed the model using removeModel call, it might cause crash
                return;
            }
        }
        ModelConfig modelConfig = arModel.config;
        Session session;
        if (arFragment == null || arFragment.getArSceneView() == null || (session = arFragment.getArSceneView().getSession()) == null) {
            synchronized (models) {
                models.remove(arModel.config.modelId);
            }
            notifyCallback(modelConfig.callback, STATUS_ERROR, "Please make sure ARRenderer is added");
            return;
        }
        // Resolve requests return here with state RESOLVING; no scene node is created by this
        // method for them.
        if (arModel.type == 2) {
            arModel.state = ModelState.RESOLVING;
            Anchor anchor = session.resolveCloudAnchor(arModel.cloudAnchorId);
            arModel.setAnchor(anchor);
            synchronized (models) {
                models.put(modelConfig.modelId, arModel);
            }
            return;
        }
        // A miss, for example when no plane is tracked yet under the point, drops the model so
        // that the same id can be added again later.
        HitResult result = hitTestAnchor(modelConfig.x, modelConfig.y,modelConfig.anchorType);
        String errorDesc;
        if (result == null) {
            errorDesc = "Couldn't find Trackable for given x:" + modelConfig.x + ",y:" + modelConfig.y;
            notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
            synchronized (models) {
                models.remove(arModel.config.modelId);
            }
            return;
        }
        Anchor anchor = session.createAnchor(result.getHitPose());
        if (arModel.type == 1) {
            anchor = session.hostCloudAnchor(anchor);
            arModel.state = ModelState.HOSTING;
        }
        arModel.setAnchor(anchor);
        synchronized (models) {
            models.put(modelConfig.modelId, arModel);
        }
        // Only host requests can set this flag, so normal models always continue to
        // attachModelNode.
        if (arModel.addAfterHosting) {
            return;
        }
        attachModelNode(arModel, anchor);
    }

    /**
     * Scale goes on the AnchorNode, so the TransformableNode child, which lets the user move and
     * rotate the model through the fragment's transformation system, inherits it. Requires a live
     * arFragment and scene view. This is the only place a normal model's success is reported.
     */
    public void attachModelNode(ArModel arModel, Anchor anchor) {
        ModelConfig modelConfig = arModel.config;
        AnchorNode anchorNode = new AnchorNode(anchor);
        arModel.anchorNode = anchorNode;
        anchorNode.setLocalScale(new Vector3((float) modelConfig.scaleX.doubleValue(), (float) modelConfig.scaleY.doubleValue(), (float) modelConfig.scaleZ.doubleValue()));
        anchorNode.setParent(arFragment.getArSceneView().getScene());

        TransformableNode mTransformableNode = new TransformableNode(arFragment.getTransformationSystem());
        mTransformableNode.setRenderable(arModel.renderable);
        mTransformableNode.setParent(anchorNode);
        String errorDesc = "Model Added Successfully";
        notifyCallback(modelConfig.callback, STATUS_SUCCESS, errorDesc);
    }

    /**
     * Nothing is sent for a null or invalidated callback; results are delivered as a table with
     * status and message on the script thread, under bundle key "key0" and message
     * code 7.
     */
    private void notifyCallback(Function callback, Integer status, String message) {
        if (callback != null && callback.isValid()) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = callback;

            Bundle bundle = new Bundle();
            LuaTable table = new LuaTable();
            table.setTable("status", status);
            table.setTable("message", message);

            bundle.putSerializable("key0", table);
            msg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Same message format as notifyCallback, and the result table also carries the cloud anchor id
     * and the model id for cloud callbacks.
     */
    public void notifyCallbackCloud(Function callback, Integer status, String message, String cloudid,String modelID) {
        if (callback != null && callback.isValid()) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = callback;

            Bundle bundle = new Bundle();
            LuaTable table = new LuaTable();
            table.setTable("status", status);
            table.setTable("message", message);
            table.setTable("cloudAnchorID", cloudid);
            table.setTable("id", modelID);
            bundle.putSerializable("key0", table);
            msg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }
    /**
     * Same message format as notifyCallback, and the result table also carries the model id.
     */
    public void notifyCallbackModel(Function callback, Integer status, String message, String modelID) {
        if (callback != null && callback.isValid()) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = callback;

            Bundle bundle = new Bundle();
            LuaTable table = new LuaTable();
            table.setTable("status", status);
            table.setTable("message", message);
            table.setTable("id", modelID);
            bundle.putSerializable("key0", table);
            msg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }
    /**
     * Callers must make sure arFragment is not null, since only its scene view and frame are
     * checked here; placeModel checks the fragment first. Returns the nearest hit whose trackable
     * passes the anchorOrigin filter, or null when none does.
     */
    public HitResult hitTestAnchor(float sx, float sy, int anchorOrigin) {
        if (arFragment.getArSceneView() == null) {
            return null;
        }
        // Needs a current frame from the scene view; without one nothing is hit.
        Frame frame = arFragment.getArSceneView().getArFrame();
        if (frame == null) {
            return null;
        }
        List<HitResult> hitResults = frame.hitTest(sx, sy);
        HitResult result = null;
        // -1000 marks that no hit has been taken yet, so the first matching hit is always kept.
        // For example, with hits on a plane at 2.5 m and a point at 1.2 m and anchorOrigin 0, only
        // the plane passes and is returned; with 4, the 1.2 m point wins.
        float distance = -1000.0f;
        int hitSize = hitResults.size();
        for (int i = 0; i < hitSize; i++) {
            HitResult tempResult = hitResults.get(i);
            Trackable trackable = tempResult.getTrackable();
            // 4: anywhere, 0: any plane, 3: feature point, 2: vertical plane, 1: horizontal plane
            if (anchorOrigin == 4 || (anchorOrigin == 0 && trackable instanceof Plane) || (anchorOrigin == 3 && trackable instanceof Point) || (anchorOrigin == 2 && trackable instanceof Plane && ((Plane) trackable).getType() == Plane.Type.VERTICAL) || (anchorOrigin == 1 && trackable instanceof Plane && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_DOWNWARD_FACING) || (anchorOrigin == 1 && trackable instanceof Plane && ((Plane) trackable).getType() == Plane.Type.HORIZONTAL_UPWARD_FACING)) {
                if (tempResult.getDistance() < distance || distance == -1000.0f) {
                    result = tempResult;
                    distance = result.getDistance();
                }
            }
        }
        return result;
    }


    /**
     * Entries that are not strings are skipped, and ids that are not registered are ignored by
     * removeModel.
     */
    public void removeModels(Vector modelIds) {
        if (modelIds != null && modelIds.size() > 0) {
            int modelCount = modelIds.size();
            for (int i = 0; i < modelCount; i++) {
                Object obj = modelIds.get(i);
                if (obj instanceof String) {
                    removeModel((String) obj);
                }
            }
        }
    }

    /**
     * Detaches the ARCore anchor, unparents the scene node and drops the entry. The map lock is
     * not held during detach, so a load that completes meanwhile sees the entry missing in
     * placeModel and stops. An unknown id does nothing.
     */
    public void removeModel(String id) {
        ArModel arModel;
        synchronized (models) {
            arModel = models.get(id);
        }
        if (arModel == null) {
            return;
        }
        Anchor oldAnchor = arModel.anchor;
        if (oldAnchor != null) {
            oldAnchor.detach();
        }
        AnchorNode oldAnchorNode = arModel.anchorNode;
        if (oldAnchorNode != null) {
            oldAnchorNode.setParent(null);
            arModel.anchorNode = null;
        }
        synchronized (models) {
            models.remove(id);
        }

    }

    /**
     * Hides the placeholder label (8 is View.GONE) and attaches the fragment, both on the main
     * thread, since fragment transactions and view changes belong there.
     */
    public void startRendering() {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                ArRendererView.this.loadingLabel.setVisible(8);
                ArRendererView.this.attachFragment();
            }
        });
    }

    /**
     * Clears the registry at once on the calling thread, then, on the main thread, shows the label
     * again (0 is View.VISIBLE) and removes the fragment. Anchors and nodes are not detached one
     * by one here.
     */
    public void stopRendering() {
        synchronized (models) {
            models.clear();
        }
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                ArRendererView.this.loadingLabel.setVisible(0);
                ArRendererView.this.detachFragment();
            }
        });
    }

    /**
     * Does nothing until setGestureControllers has been given a list; otherwise every controller
     * at both levels sees the event.
     */
    public void dispatchTouch(MotionEvent motionEvent) {
        if (this.gestureControllers != null) {
            int nsize = gestureControllers.size();
            for (int i = 0; i < nsize; i++) {
                SparseArray<KonyGestureController> childGestureControllers = gestureControllers.valueAt(i);
                for (int j = 0; j < childGestureControllers.size(); j++) {
                    KonyGestureController gestureController = childGestureControllers.valueAt(j);
                    gestureController.gestureDetector.onTouchEvent(motionEvent);
                }
            }
        }

    }

    public void setGestureControllers(SparseArray<SparseArray<KonyGestureController>> gestureControllerList) {
        this.gestureControllers = gestureControllerList;
    }

    /**
     * Registers the model before the build so that placeModel's registry check passes. The build
     * starts on the main thread; success stores the renderable and places it, and failure reports
     * and removes the entry.
     */
    private void loadModelFromResource(int resID, ArModel arModel) {
        synchronized (models) {
            models.put(arModel.config.modelId,arModel);
        }
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                ModelRenderable.builder()
                        .setSource(KonyMain.getActContext(), resID)
                        .build().thenAccept(renderable -> {
                            arModel.renderable = renderable;
                            placeModel(arModel);
                        })
                        .exceptionally(
                                throwable -> {
                                    String errorDesc = "Loading of Model Failed";
                                    notifyCallback(arModel.config.callback, STATUS_ERROR, errorDesc);
                                    synchronized (models) {
                                        models.remove(arModel.config.modelId);
                                    }
                                    return null;
                                });
            }
        });

    }

    /**
     * The Callable opens the file only when the builder asks for the stream. As in the resource
     * path, failure reports and unregisters, and success places the model.
     */
    private void loadModelFromFile(String path, ArModel arModel,ModelConfig modelConfig) {
        Callable<InputStream> callable = new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                return new FileInputStream(new File(path));
            }
        };
        ModelRenderable.builder()
                .setSource(KonyMain.getActContext(), callable)
                .build().thenAccept(renderable -> {
                    arModel.renderable = renderable;
                    placeModel(arModel);
                })
                .exceptionally(
                        throwable -> {
                            String errorDesc = "Loading of Model Failed";
                            notifyCallback(modelConfig.callback, STATUS_ERROR, errorDesc);
                            synchronized (models) {
                                models.remove(arModel.config.modelId);
                            }
                            return null;
                        });
    }

    /**
     * Needs a live session, so startRendering must have attached the fragment. The first pass,
     * holding the refMap lock, checks every entry and fills refMap with overlays; any invalid
     * entry reports an error and returns. refMap then keeps only the entries before it and the
     * session is left unchanged. The second pass decodes each reference bitmap into a new
     * AugmentedImageDatabase, which replaces the one in the session config.
     */
    public void configureAugmentedImages(Vector configArray, Function callback) {
        Session session;
        if (arFragment == null || arFragment.getArSceneView() == null || (session = arFragment.getArSceneView().getSession()) == null) {
            String errorDesc = "Please make sure ARRenderer is added and startRendering is called";
            notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
            return;
        }
        List<String> referenceImages = new ArrayList<>();
        synchronized (arFragment.refMap) {
            this.arFragment.refMap.clear();
            int size = configArray.size();
            for (int i = 0; i < size; i++) {
                Object obj;
                // Each entry is cast straight to LuaTable; the table must have referenceImage and
                // an overlay with src and type.
                LuaTable table = (LuaTable) configArray.get(i);
                obj = table.getTable("referenceImage");
                if (obj instanceof String) {
                    String refImage = (String) obj;
                    // Outside app type 3, the extension is cut so that "poster.jpg" is checked as
                    // raw resource "poster"; in app type 3 the full name is kept as a file name.
                    if (KonyMain.getAppType() != 3) {
                        if (refImage.indexOf(".") != -1) {
                            refImage = refImage.substring(0, refImage.indexOf("."));
                        }
                    }
                    boolean hasResource = hasResource(refImage);
                    if (!hasResource) {
                        String errorDesc = "resource with name " + refImage + " not found";
                        notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
                        return;
                    }

                    obj = table.getTable("overlay");
                    if (obj instanceof LuaTable) {

                        LuaTable overlay = (LuaTable) obj;
                        Overlay overlayObj = new Overlay();
                        obj = overlay.getTable("src");
                        if (obj instanceof String) {
                            String src = (String) obj;
                            if (KonyMain.getAppType() != 3) {
                                if (src.indexOf(".") != -1) { //check for . and take only model name
                                    src = src.substring(0, src.indexOf("."));
                                }
                            }
                            obj = overlay.getTable("type");
                            String type = null;
                            if (obj instanceof String) {
                                type = (String) obj;
                            }


                            // Only "image" and "video" overlays are accepted, and their src must
                            // exist as a resource or file, just like the reference image.
                            if (type != null && (type.equals("image") || type.equals("video"))) {
                                boolean overlayResource = hasResource(src);
                                if (!overlayResource) {
                                    String errorDesc = "resource with name " + src + " not found";
                                    notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
                                    return;
                                }
                            } else {
                                String errorDesc = "overlay type is not valid for " + refImage;
                                notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
                                return;
                            }

                            // Scale is read from the entry itself, not from the overlay table, and
                            // defaults to 1.0 when it is missing or not a number.
                            obj = CommonUtil.convertOrDefault(table.getTable("scale"), 1, 1.0d);
                            Double scale = (Double) obj;
                            overlayObj.setScale(scale);
                            overlayObj.setSrc(src);
                            overlayObj.setType(type);
                            referenceImages.add(refImage);
                            this.arFragment.refMap.put(refImage, overlayObj);
                        } else {
                            String errorDesc = "overlay src not found for " + refImage;
                            notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
                            return;
                        }

                    } else {
                        String errorDesc = "overlay config not found for " + refImage;
                        notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
                        return;
                    }
                } else {
                    String errorDesc = "referenceImage not found";
                    notifyCallback(callback, STATUS_CONFIG_ERROR, errorDesc);
                    return;
                }

            }
        }
        try {
            AugmentedImageDatabase augmentedImageDatabase = new AugmentedImageDatabase(session);
            // Names collected only after every entry passed, so each one here already has a
            // confirmed resource or file. The database key is the same name used as the refMap
            // key.
            for (String refImage : referenceImages) {

                Bitmap bitmap;
                if (KonyMain.getAppType() != 3) {
                    int resID = getResources().getIdentifier(refImage, "raw", KonyMain.getAppContext().getPackageName());
                    InputStream stream = getResources().openRawResource(resID);
                    bitmap = BitmapFactory.decodeStream(stream);
                } else {
                    String mPath = FunctionalPreview.getAppConfig().getRawDir();
                    String mImgPath = mPath + "/" + refImage;
                    bitmap = BitmapFactory.decodeFile(mImgPath);
                }
                augmentedImageDatabase.addImage(refImage, bitmap);
            }
            Config config = session.getConfig();
            config.setAugmentedImageDatabase(augmentedImageDatabase);
            session.configure(config);
            notifyCallback(callback, STATUS_CONFIG_OK, "Configured Successfully");
        } catch (Exception e) {
            notifyCallback(callback, STATUS_CONFIG_ERROR, "Configuration failed Please check the logs for further information\n" + e.getClass().getName());
            KonyApplication.getLogger().log(0, "KonyAr", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns quietly without a session. refMap is cleared at once, and overlay nodes, including
     * any playing video, are released and unparented on the main thread. The session then gets an
     * empty image database right away on the calling thread, which may be before that node cleanup
     * has run.
     */
    public void resetAugmentedImages() {
        Session session;
        if (arFragment == null || arFragment.getArSceneView() == null || (session = arFragment.getArSceneView().getSession()) == null) {
            return;
        }
        synchronized (arFragment.refMap) {
            this.arFragment.refMap.clear();
        }
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                synchronized (arFragment.augmentedImageMap) {
                    Set<Map.Entry<AugmentedImage, AnchorNode>> hashSet = arFragment.augmentedImageMap.entrySet();
                    for (Iterator<Map.Entry<AugmentedImage, AnchorNode>> iterator = hashSet.iterator(); iterator.hasNext(); ) {
                        Map.Entry<AugmentedImage, AnchorNode> entry = iterator.next();
                        if (entry.getValue() instanceof AugmentedVideoNode) {
                            ((AugmentedVideoNode) entry.getValue()).releaseVideo();
                            ((AugmentedVideoNode) entry.getValue()).setParent(null);
                        } else if (entry.getValue() instanceof OverlayAnchorNode) {
                            ((OverlayAnchorNode) entry.getValue()).setParent(null);
                        }

                    }
                    arFragment.augmentedImageMap.clear();
                }
            }
        });
        AugmentedImageDatabase augmentedImageDatabase = new AugmentedImageDatabase(session);
        Config config = session.getConfig();
        config.setAugmentedImageDatabase(augmentedImageDatabase);
        session.configure(config);
    }

    /**
     * Outside app type 3, the check is for a raw resource id greater than 0 under the bare name.
     * In app type 3, it is whether a file with that name exists in the raw directory.
     */
    public boolean hasResource(String resName) {
        if (KonyMain.getAppType() != 3) {
            int resID = getResources().getIdentifier(resName, "raw", KonyMain.getAppContext().getPackageName());
            return resID > 0;

        } else {
            String rawDir = FunctionalPreview.getAppConfig().getRawDir();
            String refImagePath = rawDir + "/" + resName;
            File imgFile = new File(refImagePath);
            if (imgFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike stopRendering, removes the fragment on the calling thread and leaves the placeholder
     * label as it is.
     */
    public void resetAll() {
        detachFragment();
        synchronized (models) {
            models.clear();
        }
    }

    /**
     * Read by addModel for every later model; models already added keep the type they were given.
     */
    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
    }

    public int getAnchorType() {
        return anchorType;
    }

}
