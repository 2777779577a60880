package com.solvavo.vmintf;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.libintf.Display;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.KonyThreadHandler;
import com.solvavo.vm.LuaError;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Vector;

import app.bridge.Lifecycle;

/**
 * The Java side of the JavaScript VM: it creates and registers the program's script libraries
 * with the engine, runs the app's scripts, runs Functions for the messages of the VM thread and
 * keeps widgets in their parent's scope.
 */
public class KonyJavaScriptVM implements IKonyVM {
    private static final String TAG = "KonyJavaScriptVM";

    /** Number of general API libraries registered; the automation libraries follow them. */
    public static int librariesLength;

    /** Told how a script file handed to compileIndividualFile compiled. */
    public interface FileCompilationCallback {
        void onFileCompiled(String statusMessage, int statusCode, KonyJSException exception);
    }

    // The script libraries the VM creates, in registration order. A class that is not in the
    // build is skipped, so libraries join as they come in.
    static final String[] API_LIBRARIES = {
            "com.solvavo.js.api.JSKonyLib", "com.solvavo.js.api.JSGlobalLib", "com.solvavo.js.api.JSStringLib",
            "com.solvavo.js.api.JSFormLib", "com.solvavo.js.api.JSPopupLib", "com.solvavo.js.api.JSWidgetLib",
            "com.solvavo.js.api.JSFlexContainerLib", "com.solvavo.js.api.JSUserWidgetLib",
            "com.solvavo.js.api.JSSegmentedUILib", "com.solvavo.js.api.JSSegmentedUI2Lib",
            "com.solvavo.js.api.JSCollectionViewLib", "com.solvavo.js.api.JSCalendarLib",
            "com.solvavo.js.api.JSDataGridLib", "com.solvavo.js.api.JSPickerViewLib", "com.solvavo.js.api.JSTabPaneLib",
            "com.solvavo.js.api.JSImageGalleryLib", "com.solvavo.js.api.JSTextBox2Lib", "com.solvavo.js.api.JSImage2Lib",
            "com.solvavo.js.api.JSWebWidgetLib", "com.solvavo.js.api.JSCordovaWebWidgetLib",
            "com.solvavo.js.api.JSBrowserSettingsLib", "com.solvavo.js.api.JSBottomSheetLib",
            "com.solvavo.js.api.JSNativeContainerLib", "com.solvavo.js.api.JSCanvasLib", "com.solvavo.js.api.JSToastLib",
            "com.solvavo.js.api.JSTransformLib", "com.solvavo.js.api.JSCameraLib", "com.solvavo.js.api.JSCameraWidgetLib",
            "com.solvavo.js.api.JSMLCameraLib", "com.solvavo.js.api.JSImageClassifierLib",
            "com.solvavo.js.api.JSReactNativeLib", "com.solvavo.js.api.JSMapUtilsLib", "com.solvavo.js.api.JSThemeLib",
            "app.bridge.MapLib",
            "com.solvavo.js.api.JSLanguageLib", "com.solvavo.js.api.JSTimerLib", "com.solvavo.js.api.JSCryptoLib",
            "com.solvavo.js.api.JSKeyChainLib", "com.solvavo.js.api.JSDataStoreLib", "com.solvavo.js.api.JSDatabaseLib",
            "com.solvavo.js.api.JSLocalStorageLib", "com.solvavo.js.api.JSFileLib", "com.solvavo.js.api.JSFileListLib",
            "com.solvavo.js.api.JSFileSystemLib", "com.solvavo.js.api.JSRawBytesLib", "com.solvavo.js.api.JSStreamLib",
            "com.solvavo.js.api.JSHttpRequestLib", "com.solvavo.js.api.JSFormDataLib", "com.solvavo.js.api.JSPhoneLib",
            "com.solvavo.js.api.JSContactsLib", "com.solvavo.js.api.JSGeoLocationLib",
            "com.solvavo.js.api.JSAccelerometerLib", "com.solvavo.js.api.JSPushLib",
            "com.solvavo.js.api.JSLocalNotificationLib", "com.solvavo.js.api.JSNotificationSettingsLib",
            "com.solvavo.js.api.JSHybridLib", "com.solvavo.js.api.JSFunctionalModuleLib", "com.solvavo.js.api.JSWorkerLib",
            "com.solvavo.js.api.JSPaymentsLib", "com.solvavo.js.api.JSSafetyNetLib", "com.solvavo.js.api.JSGMSLib",
            "com.solvavo.js.api.JSWearableLib",
            "com.solvavo.js.api.JSFingerPrintLib", "com.solvavo.js.api.JSAPMMetricsLib",
            "com.solvavo.js.api.JSAPMNativeServicesLib", "com.solvavo.js.api.JSAutomationInJSContextLib",
            "com.solvavo.api.WorkerLib", "com.solvavo.api.Media.JSMediaFactoryLib", "com.solvavo.api.Media.JSMediaLib",
            "com.solvavo.api.Media.JSRecordLib", "com.solvavo.api.filters.JSFilterFactoryLib",
            "com.solvavo.api.filters.JSFilterLib", "com.solvavo.api.imageprocessing.JSImageFactoryLib",
            "com.solvavo.api.imageprocessing.JSImageLib", "com.solvavo.api.forcetouch.JSAppShortCutLib",
            "com.solvavo.api.net.DOMParserLibrary", "com.solvavo.api.net.DOMDocumentLibrary",
            "com.solvavo.api.net.UploadLib",
            "app.bridge.I18nLibrary", "app.bridge.UiLibrary", "app.bridge.MvcLibrary"
    };

    // Registered only when automation is enabled.
    static final String[] AUTOMATION_LIBRARIES = {
            "JSAutomationLib", "JSAutomationGlobalLib", "JSAutomationDeviceLib", "JSAutomationWidgetLib",
            "JSAutomationSegmentLib", "JSAutomationAlertLib", "JSAutomationAppMenu", "JSAutomationCheckboxLib",
            "JSAutomationRadioGroupLib", "JSAutomationListBoxLib", "JSAutomationComboboxLib",
            "JSAutomationPickerViewLib", "JSAutomationSliderLib", "JSAutomationSwitchLib", "JSAutomationDataGridLib",
            "JSAutomationCalendarLib", "JSAutomationTabPaneLib", "JSAutomationButtonLib", "JSAutomationTextBoxLib",
            "JSAutomationTextAreaLib", "JSAutomationFlexContainerLib", "JSAutomationFlexScrollContainerLib",
            "JSAutomationGestureLib", "JSAutomationBrowserLib", "JSAutomationMapLib", "JSAutomationRichTextLib",
            "JSAutomationBoxLib", "JSAutomationPlaybackLib", "JSAutomationCameraLib", "JSAutomationWebsocketLib",
            "JSAutomationPageObjectModelLib", "JSAutomationHorizontalImageStrip", "JSAutomationImageGalleryLib"
    };

    // The app's native function interface (FFI) libraries.
    static final String[] FFI_LIBRARIES = {
            "N_LocationSettings", "N_FirebaseAnalyticsAndroidFFI", "N_ApptentiveWrapper", "N_MiSnapFFI",
            "N_ZelleWrapper", "N_BinaryDataFFI", "N_Sign", "N_KonyLogger"
    };

    private Display display;
    private Lifecycle lifecycle;
    private boolean initialized;
    private final Vector<Library> libraries = new Vector<Library>();

    @Override
    public void setDisplay(Display display) {
        this.display = display;
    }

    public void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /** Registers the libraries and runs the app; a script error goes to the display. */
    @Override
    public boolean init() {
        try {
            runApp();
            return true;
        } catch (LuaError e) {
            if (display != null) {
                display.displayError(e.getErrorCode(), e.getErrorMessage(), e, true);
            }
            return false;
        }
    }

    /** Creates the program's script libraries and registers them with the engine. */
    public void initJSVM(int debugPort, JSDebugAgent debugAgent) {
        libraries.clear();
        createLibraries(API_LIBRARIES, "");
        librariesLength = libraries.size();
        if (KonyMain.automationEnabled) {
            createLibraries(AUTOMATION_LIBRARIES, "com.solvavo.js.api.JSAutomation.");
        }
        createLibraries(FFI_LIBRARIES, "com.solvavo.ffi.");
        for (Library library : libraries) {
            KonyJSVM.registerLibrary(library);
        }
        initialized = true;
    }

    private void createLibraries(String[] classNames, String packagePrefix) {
        Context context = KonyMain.getAppContext();
        for (String className : classNames) {
            Class<?> type;
            try {
                type = Class.forName(packagePrefix + className);
            } catch (ClassNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(1, TAG, "library not in this build: " + className);
                continue;
            }
            try {
                Object library;
                try {
                    library = type.getConstructor(Context.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    library = type.getConstructor().newInstance();
                }
                libraries.add((Library) library);
            } catch (InvocationTargetException e) {
                throw new LuaError("Initializing " + className + " library failed: " + e.getCause(), 100);
            } catch (ReflectiveOperationException e) {
                throw new LuaError("Initializing " + className + " library failed: " + e, 100);
            }
        }
    }

    /** Runs the app's scripts, registering the libraries first when that was not done yet. */
    public void runApp() {
        if (!initialized) {
            initJSVM(0, null);
        }
        KonyJavaScriptSource sources = KonyJavaScriptSource.getInstance();
        for (int i = 0; i < sources.getSourceCount(); i++) {
            KonyJavaScriptSource source = sources.getSource(i);
            KonyJSVM.runScript(source.getSourceName(), source.getSource());
        }
    }

    /** Compiles and runs the app's script named fileName and tells callback the result. */
    public void compileIndividualFile(String kind, String fileName, FileCompilationCallback callback) {
        KonyJavaScriptSource sources = KonyJavaScriptSource.getInstance();
        for (int i = 0; i < sources.getSourceCount(); i++) {
            KonyJavaScriptSource source = sources.getSource(i);
            if (fileName.equals(source.getSourceName())) {
                int status = KonyJSVM.runScript(fileName, source.getSource());
                callback.onFileCompiled(fileName, status, null);
                return;
            }
        }
        callback.onFileCompiled(fileName, 100, new KonyJSException("script not found: " + fileName));
    }

    /** Runs the Function of a VM thread message (what 1 or 7) with its arguments key0, key1, ... */
    @Override
    public void executeFunction(Message msg) {
        if (!(msg.obj instanceof Function)) {
            return;
        }
        Bundle data = msg.getData();
        ArrayList<Object> args = new ArrayList<Object>();
        while (data.containsKey("key" + args.size())) {
            args.add(data.get("key" + args.size()));
        }
        try {
            ((Function) msg.obj).execute(args.toArray());
        } catch (LuaError e) {
            throw e;
        } catch (Exception e) {
            throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
        }
    }

    public void dispatch(Message msg) {
        executeFunction(msg);
    }

    @Override
    public void registerLibrary(Library library, int libType, boolean expose) {
        libraries.add(library);
        KonyJSVM.registerLibrary(library);
    }

    @Override
    public Function getFunction(String functionName) {
        return KonyJSVM.getGlobalFunction(functionName);
    }

    @Override
    public void addToParentScope(LuaWidget parent, LuaWidget widget) {
        KonyJSVM.addToScope(parent, widget);
    }

    @Override
    public void addToParentScope(LuaWidget parent, ArrayList<LuaWidget> widgets) {
        for (LuaWidget widget : widgets) {
            KonyJSVM.addToScope(parent, widget);
        }
    }

    @Override
    public void removeFromParentScope(LuaWidget parent, LuaWidget widget) {
        KonyJSVM.removeFromScope(parent, widget);
    }

    @Override
    public void removeFromParentScope(LuaWidget parent, ArrayList<LuaWidget> widgets) {
        for (LuaWidget widget : widgets) {
            KonyJSVM.removeFromScope(parent, widget);
        }
    }

    public void addWidget(LuaWidget parent, LuaWidget widget) {
        addToParentScope(parent, widget);
    }

    public void addWidgets(LuaWidget parent, ArrayList<LuaWidget> widgets) {
        addToParentScope(parent, widgets);
    }

    public void removeWidget(LuaWidget parent, LuaWidget widget) {
        removeFromParentScope(parent, widget);
    }

    public void removeWidgets(LuaWidget parent, ArrayList<LuaWidget> widgets) {
        removeFromParentScope(parent, widgets);
    }

    @Override
    public long cloneWidget(LuaWidget widget, String widgetId, boolean recursive) {
        return KonyJSVM.createV8Object(widget);
    }

    @Override
    public boolean parseJsonString(KonyJSONString json) {
        return true;
    }

    @Override
    public void cleanupJsonObject(KonyJSONString json) {
    }

    @Override
    public void notifyGC(KonyThreadHandler thread) {
        System.gc();
    }

    @Override
    public void gc(KonyThreadHandler thread) {
        System.gc();
    }
}
