/*
 * Maps script namespace names to native library objects and creates each library lazily.
 * buildLibraryTable puts one registry per name into a Hashtable keyed by that name, and
 * getLibraries caches that table statically. A registry holds only its interned name until
 * execute, createInstance or configureInstance reaches getLibrary, which builds the real library
 * once through the name chain in createLibrary and forwards the call to it. Automation names are
 * registered and resolvable only while KonyMain.automationEnabled is true at the moment the table
 * or library is built.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class KonyLibraryRegistry extends JSLibrary {
		
	/**
	 * The created library; it stays null until getLibrary builds it, and from then on every
	 * delegated call goes to this one object.
	 */
	protected Library library;
	/**
	 * Interned in the constructor so createLibrary can compare it with string literals using ==,
	 * which matches only because literals are interned as well.
	 */
	protected String libraryName;

	/**
	 * {@link kony} Object for kony Library
	 * 
	 */
	public static String konyName = "kony".intern();
	
	/**
	 * {@link application} Object for kony.application Library
	 * 
	 */
	public static String applicationName = "application".intern();

	/**
	 * Each constant is interned, so it is the same object as the equal literal in createLibrary
	 * and compares equal to it with ==.
	 */
	public static String formName = "Form".intern();
	
	public static String locationName = "location".intern();
	public static String i18nName = "i18n".intern();
	public static String storeName = "store".intern();
	public static String netName = "net".intern();
	public static String themeName = "theme".intern();
	public static String widgetName = "Widget".intern();
	public static String globalName = "global".intern();
	public static String cryptoName = "crypto".intern();
	
	/**
	 * {@link kony.db} library
	 */
	
	public static String dbName = "db".intern();
	
	public static String osName = "os".intern();
	public static String phoneName = "phone".intern();
	
	/**
	 * {@link kony.push} library
	 */
	public static String pushName = "push".intern();
	public static String timerName = "timer".intern();
	public static String browserName = "Browser".intern();
	
	/**
	 * {@link Map} library
	 */
	public static String mapName = "Map".intern();
	
	public static String segmentedUi2Name = "SegmentedUI2".intern();
	public static String calendarName = "Calendar".intern();
	public static String segmentedUiName = "SegmentedUI".intern();
	public static String uiName = "ui".intern();
	public static String accelerometerName = "accelerometer".intern();
	/**
	 * Same text as the automation camera name; createLibrary tests camera in its general chain
	 * first, so a registry with this name builds CameraModuleLibrary whether or not automation is
	 * enabled.
	 */
	public static String cameraName = "camera".intern();
	public static String pickerViewName = "PickerView".intern();
	public static String tabPaneName = "TabPane".intern();
	public static String hybridName = "hybrid".intern();
	public static String dataGridName = "DataGrid".intern();
	
	/**
	 * {@link kony.contact} library
	 */
	
	public static String contactName = "contact".intern();
	public static String dsName = "ds".intern();
	public static String httpRequestName = "HttpRequest".intern();
	public static String formDataName = "FormData".intern();
	public static String cameraClassName = "Camera".intern();
	public static String fileSystemName = "FileSystem".intern();
	public static String fileName = "File".intern();
	public static String fileListName = "FileList".intern();
	public static String rawBytesName = "RawBytes".intern();
	public static String modulesName = "modules".intern();
	public static String workerName = "worker".intern();
	public static String flexContainerName = "FlexContainer".intern();
	public static String animationTransformName = "AnimationTransform".intern();
	public static String langName = "lang".intern();
	
	/**
	 * {@link Services} library
	 */
	
	public static String servicesName = "Services".intern();
	public static String metricsServiceName = "MetricsService".intern();
	public static String notificationSettingsName = "notificationsettings".intern();
	public static String localNotificationsName = "localnotifications".intern();
	public static String textBox2Name = "TextBox2".intern();
	/**
	 * Names differ only by case from imageClassName; the == comparison is case-sensitive, so image
	 * builds ImagingLib and Image builds ImageLib.
	 */
	public static String imageName = "image".intern();
	public static String imageClassName = "Image".intern();
	public static String filterName = "filter".intern();
	public static String filterClassName = "Filter".intern();
	/**
	 * Same text as the automation map name; the general chain in createLibrary matches map first,
	 * so this name always builds MapServiceLib.
	 */
	public static String mapLowerName = "map".intern();
	public static String nativeContainerName = "NativeContainer".intern();
	
	public static String localAuthenticationName = "localAuthentication".intern();
	
	public static String ioName = "io".intern();
	public static String cordovaBrowserName = "CordovaBrowser".intern();
	public static String domParserName = "DOMParser".intern();
	public static String domDocumentName = "DOMDocument".intern();
	public static String uploadName = "Upload".intern();
	public static String mvcName = "mvc".intern();
	public static String toastName = "Toast".intern();
	public static String mediaName = "media".intern();
	public static String mediaClassName = "Media".intern();
	public static String recordName = "Record".intern();
	public static String collectionViewName = "CollectionView".intern();
	public static String forceTouchName = "forcetouch".intern();
	public static String wearableName = "wearable".intern();
	public static String bottomSheetName = "BottomSheet".intern();
	public static String paymentName = "payment".intern();
	public static String keychainName = "keychain".intern();
	public static String automationInJsContextName = "AutomationInJSContext".intern();
	public static String browserSettingsName = "BrowserSettings".intern();
	public static String image2Name = "Image2".intern();
	public static String reactNativeName = "reactNative".intern();
	public static String canvasName = "Canvas".intern();
	public static String imageClassifierName = "ImageClassifier".intern();
	public static String mlCameraName = "MLCamera".intern();
	public static String arRendererName = "ARRenderer".intern();
	public static String safetyNetName = "safetynet".intern();
	public static String gmsName = "gms".intern();

	/**
	 * {@link kony.automation} library
	 */
	public static String automationName = "automation".intern();

	/**
	 * {@link kony.automation.global} library
	 */
	public static String globalAutomationName = "Global".intern();

	/**
	 * {@link kony.automation.device} library
	 */
	public static String deviceName = "device".intern();

	/**
	 * {@link kony.automation.widget} library
	 */
	public static String widgetAutomationName = "widget".intern();

	/**
	 * {@link kony.automation.segmentedui} library
	 */
	public static String segmentedUiAutomationName = "segmentedui".intern();

	/**
	 * {@link kony.automation.alert} library
	 */
	public static String alertName = "alert".intern();

	/**
	 * {@link kony.automation.appmenu} library
	 */
	public static String appMenuName = "appmenu".intern();

	/**
	 * {@link kony.automation.checkboxgroup} library
	 */
	public static String checkBoxGroupName = "checkboxgroup".intern();

	/**
	 * {@link kony.automation.radiobuttongroup} library
	 */
	public static String radioButtonGroupName = "radiobuttongroup".intern();

	/**
	 * {@link kony.automation.listbox} library
	 */
	public static String listBoxName = "listbox".intern();

	/**
	 * {@link kony.automation.pickerview} library
	 */
	public static String pickerViewAutomationName = "pickerview".intern();

	/**
	 * {@link kony.automation.slider} library
	 */
	public static String sliderName = "slider".intern();

	/**
	 * {@link kony.automation.switch} library
	 */
	public static String switchName = "switch".intern();

	/**
	 * {@link kony.automation.datagrid} library
	 */
	public static String dataGridAutomationName = "datagrid".intern();

	/**
	 * {@link kony.automation.calendar} library
	 */
	public static String calendarAutomationName = "calendar".intern();

	/**
	 * {@link kony.automation.tabpane} library
	 */
	public static String tabPaneAutomationName = "tabpane".intern();

	/**
	 * {@link kony.automation.button} library
	 */
	public static String buttonName = "button".intern();

	/**
	 * {@link kony.automation.textbox} library
	 */
	public static String textBoxName = "textbox".intern();

	/**
	 * {@link kony.automation.textarea} library
	 */
	public static String textAreaName = "textarea".intern();

	/**
	 * {@link kony.automation.flexcontainer} library
	 */
	public static String flexContainerAutomationName = "flexcontainer".intern();

	/**
	 * {@link kony.automation.flexscrollcontainer} library
	 */
	public static String flexScrollContainerName = "flexscrollcontainer".intern();

	/**
	 * {@link kony.automation.gesture} library
	 */
	public static String gestureName = "gesture".intern();

	/**
	 * {@link kony.automation.browser} library
	 */
	public static String browserAutomationName = "browser".intern();

	/**
	 * {@link kony.automation.map} library
	 */
	public static String mapAutomationName = "map".intern();

	/**
	 * {@link kony.automation.richtext} library
	 */
	public static String richTextName = "richtext".intern();

	/**
	 * {@link kony.automation.box} library
	 */
	public static String boxName = "box".intern();

	/**
	 * {@link kony.automation.playback} library
	 */
	public static String playbackName = "playback".intern();

	/**
	 * {@link kony.automation.camera} library
	 */
	public static String cameraAutomationName = "camera".intern();

	/**
	 * {@link WebSocket} library
	 */
	public static String webSocketName = "webSocket".intern();

	/**
	 * {@link PageObjectModel} library
	 */
	public static String pageObjectModelName = "pageObjectModel".intern();



	/**
	 * Null until the first getLibraries call fills it; every later call returns this same table.
	 */
	private static Hashtable<String, Object> libraryCache=null;

	/**
	 * Only records the interned name; no library object is created here, so building the table
	 * instantiates none of the real libraries.
	 */
	public KonyLibraryRegistry(String libName) {
		libName = libName.intern();
		this.libraryName = libName;
	}

	/**
	 * Reads the library field directly instead of calling getLibrary, so an earlier call must
	 * already have created the library.
	 */
	@Override
	public String[] getMethods() {
		return library.getMethods();
	}

	/**
	 * The cast requires the created library to be a JSLibrary; any other Library implementation
	 * here would throw ClassCastException.
	 */
	@Override
	public String[] getProperties() {
		return ((JSLibrary)library).getProperties();
	}

	/**
	 * Like getMethods, uses the field without triggering creation.
	 */
	@Override
	public String getNameSpace() {
		return library.getNameSpace();
	}

	/**
	 * Needs the same JSLibrary cast and an already created library as getProperties.
	 */
	@Override
	public Library[] getClasses() {
		return ((JSLibrary)library).getClasses();
	}

	/**
	 * Goes through getLibrary, so constructing an object from script code is one of the calls that
	 * creates the library on first use.
	 */
	@Override
	public Object createInstance(Object[] args) {
		Library lib = getLibrary();
		return ((JSLibrary)lib).createInstance(args);
	}

	/**
	 * Same as the one-argument form, passing closureObj through unchanged to the created library.
	 */
	@Override
	public Object createInstance(Object[]args,long closureObj){
		Library lib=getLibrary();
		return((JSLibrary)lib).createInstance(args,closureObj);
	}
	
	/**
	 * Also creates the library on demand before handing the object to it.
	 */
	@Override
	public void configureInstance(Object obj) {
		Library lib = getLibrary();
		((JSLibrary)lib).configureInstance(obj);
	}

	/**
	 * Interns the method name before delegating because the libraries compare method names with
	 * ==; a non-interned string with the same text would match nothing.
	 */
	@Override
	public Object[] execute(String methodName, Object[] args) {
		Library lib = getLibrary();
		methodName = methodName.intern();
		return lib.execute(methodName, args);
	}

	/**
	 * Double-checked locking on this registry: the outer test skips the lock once the library
	 * exists, and the inner test stops two threads that both saw null from building two libraries.
	 * If createLibrary returns null, the field stays null and every later call runs createLibrary
	 * again.
	 */
	public Library getLibrary() {
		if(library == null){
			synchronized(this){
				if(library == null){
					library = createLibrary();
				}
			}
		}
		return library;
	}

	/**
	 * Picks the class for this registry's name through one if-else chain, so the first matching
	 * branch wins and matching is exact and case-sensitive. An unmatched name is logged and null
	 * is returned.
	 */
	public Library createLibrary() {
		Library libraryInst = null;
		String name = this.libraryName;
		// Comparison by reference works because libraryName was interned; for example the name
		// Form creates a FormLibProxy, which shares one form library among all its instances.
		if(name == "kony") libraryInst = new KonyLibrary2();
		else if(name == "application") libraryInst = new ApplicationLibrary();
		else if(name == "Form") libraryInst = new FormLibProxy();
		else if(name == "location") libraryInst = new GeoLocationLib();
		else if(name == "i18n") libraryInst = new I18nLibrary(KonyMain.getAppContext());
		else if(name == "store") libraryInst = new StoreLibrary();
		else if(name == "net") libraryInst = new FeatureCheck(KonyMain.getAppContext());
		else if(name == "theme") libraryInst = new ThemeLibrary();
		else if(name == "Widget") libraryInst = new WidgetLibrary();
		else if(name == "global") libraryInst = new GlobalLibrary();
		else if(name == "crypto") libraryInst = new CryptoLibrary();
		else if(name == "db") libraryInst = new DbLibrary();
		else if(name == "os") libraryInst = new OsLibrary();
		else if(name == "phone") libraryInst = new PhoneLibrary();
		else if(name == "push") libraryInst = new PushLibrary();
		else if(name == "timer") libraryInst = new TimerHelper();
		else if(name == "Browser") libraryInst = new WebWidgetLib();
		else if(name == "Map") libraryInst = new MapLib();
		else if(name == "SegmentedUI2") libraryInst = new SegmentedUiLib();
		else if(name == "Calendar") libraryInst = new CalendarLibrary();
		else if(name == "SegmentedUI") libraryInst = new SegmentedUIBridge();
		else if(name == "ui") libraryInst = new UiLibrary();
		else if(name == "accelerometer") libraryInst = new AccelerometerLibrary();
		else if(name == "camera") libraryInst = new CameraModuleLibrary();
		else if(name == "PickerView") libraryInst = new PickerViewLibrary();
		else if(name == "TabPane") libraryInst = new TabPaneLibrary();
		else if(name == "hybrid") libraryInst = new HybridLibrary();
		else if(name == "DataGrid") libraryInst = new DataGridLib();
		else if(name == "contact") libraryInst = new ContactLibrary(KonyMain.getAppContext());
		else if(name == "ds") libraryInst = new DataSourceLibrary(KonyMain.getAppContext());
		else if(name == "HttpRequest") libraryInst = new HttpRequestLibrary();
		else if(name == "FormData") libraryInst = new FormDataLibrary();
		else if(name == "Camera") libraryInst = new CameraClassLibrary();
		else if(name == "FileSystem") libraryInst = new FileSystemLibrary();
		else if(name == "File") libraryInst = new FileLib();
		else if(name == "FileList") libraryInst = new FileListLibrary();
		else if(name == "RawBytes") libraryInst = new RawBytesLibrary();
		else if(name == "modules") libraryInst = new ModulesLibrary();
		else if(name == "worker") libraryInst = new WorkerLibrary();
		else if(name == "FlexContainer") libraryInst = new FlexContainerLibrary();
		else if(name == "AnimationTransform") libraryInst = new TransformLib();
		else if(name == "lang") libraryInst = new LanguageLib();
		else if(name == "Services") libraryInst = new ServicesLibrary();
		else if(name == "MetricsService") libraryInst = new MetricsServiceLibrary();
		else if(name == "notificationsettings") libraryInst = new NotificationSettingsLib();
		else if(name == "localnotifications") libraryInst = new LocalNotificationsLibrary();
		else if(name == "TextBox2") libraryInst = new TextBox2Library();
		else if(name == "image") libraryInst = new ImagingLib();
		else if(name == "Image") libraryInst = new ImageLib();
		else if(name == "filter") libraryInst = new FilterLibrary();
		else if(name == "Filter") libraryInst = new FilterLib();
		else if(name == "map") libraryInst = new MapServiceLib();
		else if(name == "NativeContainer") libraryInst = new NativeContainerLibrary();
		else if(name == "localAuthentication") libraryInst = new LocalAuthLib();
		else if(name == "io") libraryInst = new IoLibrary();
		else if(name == "CordovaBrowser") libraryInst = new CordovaWebWidgetLibrary();
		else if(name == "DOMParser") libraryInst = new DomParserLibrary();
		else if(name == "DOMDocument") libraryInst = new DOMDocumentLibrary();
		else if(name == "Upload") libraryInst = new EventListenerLibrary();
		else if(name == "mvc") libraryInst = new MvcLibrary();
		else if(name == "Toast") libraryInst = new ToastLibrary();
		else if(name == "media") libraryInst = new MediaFactoryLib();
		else if(name == "Media") libraryInst = new MediaClassLibrary();
		else if(name == "Record") libraryInst = new RecordLibrary();
		else if(name == "CollectionView") libraryInst  = new CollectionViewLib();
		else if(name == "forcetouch") libraryInst = new ForceTouchLibrary();
		else if(name == "wearable") libraryInst = new WearableLibrary();
		else if(name == "BottomSheet") libraryInst = new BottomSheetLibrary();
		else if(name == "payment") libraryInst = new PaymentLib();
		else if(name == "keychain") libraryInst = new KeychainLibrary();
		else if(name == "AutomationInJSContext") libraryInst = new AutomationInJsContextLibrary();
		else if(name == "BrowserSettings") libraryInst = new BrowserSettingsLibrary();
		else if(name == "Image2") libraryInst = new Image2Library();
		else if(name == "reactNative") libraryInst = new ReactNativeBridge();
		else if(name == "Canvas") libraryInst = new CanvasLibrary();
		else if(name == "ImageClassifier") libraryInst = new ImageClassifierLibrary();
		else if(name == "MLCamera") libraryInst = new MLCameraLib();
		else if(name == "ARRenderer") libraryInst = new ArRendererLibrary();
		else if(name == "safetynet") libraryInst = new SafetyNetLibrary();
		else if(name == "gms") libraryInst = new GmsLibrary();
		else if(KonyMain.automationEnabled) {
			// Reached only when no general name matched and automation is enabled; map and camera
			// appear here too but are already taken by the general branches above.
			if (name == "automation") libraryInst = new AutomationNamespaceLibrary();
			else if (name == "Global") libraryInst = new GlobalAutomationLibrary();
			else if (name == "device") libraryInst = new DeviceLibrary();
			else if (name == "widget") libraryInst = new WidgetAutomationLibrary();
			else if (name == "segmentedui") libraryInst = new SegmentedUiAutomationLibrary();
			else if (name == "alert") libraryInst = new AlertAutomationLib();
			else if (name == "appmenu") libraryInst = new AppMenuLibrary();
			else if (name == "checkboxgroup") libraryInst = new CheckBoxGroupLibrary();
			else if (name == "radiobuttongroup") libraryInst = new RadioButtonGroupLibrary();
			else if (name == "listbox") libraryInst = new ListBoxAutomationLibrary();
			else if (name == "pickerview") libraryInst = new PickerViewAutomationLibrary();
			else if (name == "slider") libraryInst = new SliderLibrary();
			else if (name == "switch") libraryInst = new SwitchLibrary();
			else if (name == "datagrid") libraryInst = new DataGridAutomationLibrary();
			else if (name == "calendar") libraryInst = new CalendarAutomationLibrary();
			else if (name == "tabpane") libraryInst = new TabPaneAutomationLib();
			else if (name == "button") libraryInst = new ButtonAutomationLibrary();
			else if (name == "textbox") libraryInst = new TextBoxLibrary();
			else if (name == "textarea") libraryInst = new TextAreaLibrary();
			else if (name == "flexcontainer") libraryInst = new FlexContainerAutomationLibrary();
			else if (name == "flexscrollcontainer") libraryInst = new FlexScrollContainerAutomationLibrary();
			else if (name == "gesture") libraryInst = new GestureLibrary();
			else if (name == "browser") libraryInst = new BrowserAutomationLibrary();
			else if (name == "map") libraryInst = new MapAutomationLibrary();
			else if (name == "richtext") libraryInst = new RichTextAutomationLibrary();
			else if (name == "box") libraryInst = new BoxLibrary();
			else if (name == "playback") libraryInst = new PlaybackLibrary();
			else if (name == "camera") libraryInst = new CameraAutomationLibrary();
			else if (name == "webSocket") libraryInst = new WebSocketAutomationLibrary();
			else if (name == "pageObjectModel") libraryInst = new PageObjectModelLib();
			else KonyApplication.getLogger().log(1, "KonyAPILibrary", "Initializing " + libraryName + " library failed");
		}
		else KonyApplication.getLogger().log(1, "KonyAPILibrary", "Initializing " + libraryName + " library failed");
		// Null when the name matched no branch, or when it is an automation name while automation
		// is disabled.
		return libraryInst;
	}
	
	/**
	 * Builds the table on the first call only, so a later change to automationEnabled does not
	 * change which names are registered.
	 */
	public static Hashtable<String, Object> getLibraries(){
		if(libraryCache == null){
			libraryCache = buildLibraryTable();
		}
		return libraryCache;
	}
	
	/**
	 * Collects the general names, then the automation names when enabled, and wraps each in a new
	 * registry keyed by its name.
	 */
	private static Hashtable<String, Object> buildLibraryTable(){
		ArrayList<String> combinedApiLibs = new ArrayList<String>();
		// 80 general names in the same order as the general chain in createLibrary; a name added
		// here also needs a branch there, or its registry logs a failure and returns null when
		// first used.
		String[] apiLibs = {
			"kony", "application", "Form", "location", "i18n", "store", "net", "theme", "Widget", "global", "crypto", "db", "os", "phone", "push",
			"timer", "Browser", "Map", "SegmentedUI2", "Calendar", "SegmentedUI", "ui", "accelerometer", "camera", "PickerView", "TabPane", "hybrid", "DataGrid",
			"contact", "ds", "HttpRequest", "FormData", "Camera", "FileSystem", "File", "FileList", "RawBytes", "modules", "worker", "FlexContainer", "AnimationTransform",
			"lang", "Services", "MetricsService", "notificationsettings", "localnotifications", "TextBox2", "image", "Image", "filter", "Filter", "map", "NativeContainer",
			"localAuthentication", "io", "CordovaBrowser", "DOMParser", "DOMDocument", "Upload", "mvc", "Toast", "media", "Media", "Record", "CollectionView",
			"forcetouch", "wearable", "BottomSheet", "payment", "keychain", "AutomationInJSContext", "BrowserSettings", "Image2", "reactNative", "Canvas",
			"ImageClassifier", "MLCamera", "ARRenderer", "safetynet", "gms"
		};
		// Published before automation names are appended, so the VM count covers only the 80
		// general libraries.
		KonyJavaScriptVM.librariesLength = apiLibs.length;
		combinedApiLibs.addAll(Arrays.asList(apiLibs));
		if(KonyMain.automationEnabled){
			KonyApplication.getLogger().log(0, "KonyAPILibrary", "api libs length: " + KonyJavaScriptVM.librariesLength);
			// 30 automation names; map and camera repeat general names exactly, while others such
			// as widget or calendar differ from a general name only by case and stay separate
			// keys.
			String[] automationApiLibs = {
				"automation", "Global", "device", "widget", "segmentedui", "alert", "appmenu", "checkboxgroup", "radiobuttongroup",
				"listbox", "pickerview", "slider", "switch", "datagrid", "calendar", "tabpane", "button", "textbox",
				"textarea", "flexcontainer", "flexscrollcontainer", "gesture", "browser", "map", "richtext", "box", "playback",
				"camera", "webSocket", "pageObjectModel"
			};
			// Appending keeps the general names first in the list.
			combinedApiLibs.addAll(Arrays.asList(automationApiLibs));
		}
		// Keys are looked up by equals, so callers need not intern the names they look up.
		Hashtable<String, Object> initLibs = new Hashtable<String, Object>();
		for(int i = 0; i < combinedApiLibs.size(); i++ ){
			// For the repeated names map and camera, the later put replaces the earlier registry
			// with an equal one, so with automation enabled the table holds 108 entries rather
			// than 110.
			initLibs.put(combinedApiLibs.get(i), new KonyLibraryRegistry(combinedApiLibs.get(i)));
		}
		return initLibs;
	}
}
