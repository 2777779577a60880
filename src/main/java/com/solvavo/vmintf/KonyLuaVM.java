/*
 * Wraps a static LuaVM behind the IKonyVM interface: init builds a fixed table of 40 script
 * libraries, opens the compiled script either from the app's files directory or from the assets,
 * then loads and starts the VM. executeFunction and getFunction delegate to that same static VM,
 * and registerLibrary hands it extra libraries, so each of these depends on init having succeeded
 * first. setDisplay must run before init, because init passes the stored display to the new VM.
 * Several widget-scope and JSON callbacks are empty.
 */
package com.solvavo.vmintf;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.AccelerometerLib;
import com.solvavo.api.AppLib;
import com.solvavo.api.CameraLib;
import com.solvavo.api.ConstantsLib;
import com.solvavo.api.ContactsLib;
import com.solvavo.api.CryptoLib;
import com.solvavo.api.DataStoreLib;
import com.solvavo.api.DebugLib;
import com.solvavo.api.GeoLocationLib;
import com.solvavo.api.HybridLib;
import com.solvavo.api.I18nLib;
import com.solvavo.api.MathLib;
import com.solvavo.api.NetworkLib;
import com.solvavo.api.OSLib;
import com.solvavo.api.PhoneLib;
import com.solvavo.api.PushLib;
import com.solvavo.api.StandardLib;
import com.solvavo.api.StreamingLib;
import com.solvavo.api.StringLib;
import com.solvavo.api.TableLib;
import com.solvavo.api.ThemeLib;
import com.solvavo.api.TimerLib;
import com.solvavo.api.WebSQLDatabaseLib;
import com.solvavo.api.WindowsLib;
import com.solvavo.api.html5.LocalStorageLib;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.api.util.Themes;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.Display;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyThreadHandler;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaVM;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import decoder.ConstantTableA;
import decoder.ConstantTableB;
import decoder.ConstantTableC;
import decoder.ConstantTableD;
import decoder.CharStringBuilder;

public class KonyLuaVM implements IKonyVM {

	/**
	 * Within this class these fields are read only by the remainder checks scattered through the
	 * methods. With the starting values, (1 + 87) * 87 = 7656 and 7656 % 2 = 0, which equals
	 * expectedRemainder's default of 0, so the branches are not taken.
	 */
	public static int checkValue = 87, expectedRemainder,
			modulusDivisor = 2;
	public static int offsetOne = 1;

	/**
	 * Shared by all instances and null until init builds it, so registerLibrary and getFunction
	 * fail if they are called before a successful init.
	 */
	private static LuaVM luaVm = null;
	/**
	 * Handed to the LuaVM in init, so it must be set beforehand.
	 */
	private Display display = null;
	/**
	 * The tag for every log call in this class, built once in the static block below.
	 */
	private static String logTag;
	private static final String decodedName;

	static {
		try {
			Class.forName("");
		} catch (Exception e) {
		}
		// Each name is assembled by CharStringBuilder from constant-table values XORed with fixed
		// keys.
		decodedName = CharStringBuilder.decodeTwoKeys("",
				(char) (ConstantTableD.value() ^ 0x194089dd),
				(char) (ConstantTableC.value() ^ 0x87572d38));
		// With 87 and 1 the left side is 0, matching the default remainder, so this reassignment
		// is skipped.
		if ((offsetOne + checkValue) * checkValue % modulusDivisor != expectedRemainder) {
			checkValue = 94;
			expectedRemainder = 14;
		}
		char c = (char) (ConstantTableB.value() ^ 0x93abfbc3);
		logTag = CharStringBuilder.decodeTwoKeys("", c,
				(char) (ConstantTableA.value() ^ 0x3d32bc7c));
	}

	/**
	 * Small constant helpers that the remainder checks use in place of literals.
	 */
	public static int constantTwo() {
		return 2;
	}

	public static int constantOne() {
		return 1;
	}

	public static int constantZero() {
		return 0;
	}

	public static int constantFifteen() {
		return 15;
	}

	// Probes the assets for a bundled file and picks the bytecode name accordingly.
	private String getBytecodePath() {
		AssetManager assetManager = KonyMain.getAppContext()
				.getAssets();
		InputStream in = null;

		try {
			char c1 = (char) (ConstantTableB
					.value() ^ 0x93abfb68);
			char c2 = (char) (ConstantTableB
					.value() ^ 0x93abfb1f);
			in = assetManager.open(CharStringBuilder.decodeTwoKeys("", c1, c2));
			// The stream is closed at once, because opening it only tests whether the asset
			// exists.
			in.close();
			int newValue = ConstantTableD.value();
			// The probe succeeded, so the first bytecode name is returned.
			return CharStringBuilder.decodeTwoKeys("",
					(char) (newValue ^ 0x1940895c),
					(char) (ConstantTableD.value() ^ 0x194089b6));
		} catch (IOException e) {
			// Opening the probe asset threw, so the failure is logged and the alternate bytecode
			// name is returned instead.
			KonyLogger logger = KonyApplication.getKonyLoggerInstance();
			char c = (char) (ConstantTableA.value() ^ 0x3d32bcc2);
			int key = ConstantTableC.value();
			if ((offsetOne + checkValue) * checkValue % constantTwo() != expectedRemainder) {
				checkValue = 11;
				expectedRemainder = 77;
			}
			logger.log(0, KonyLuaVM.logTag,
					CharStringBuilder.decodeThreeKeys("", c,
							(char) (key ^ 0x87572d34),
							(char) (ConstantTableC.value() ^ 0x87572d3f)));
			int fallbackKey = ConstantTableC.value();
			char f1 = (char) (fallbackKey ^ 0x87572d2e);
			char f2 = (char) (ConstantTableC.value() ^ 0x87572d58);
			char f3 = (char) (ConstantTableB.value() ^ 0x93abfb18);
			return CharStringBuilder.decodeThreeKeys("", f1, f2, f3);
		}
	}

	/**
	 * Reports success without reading the argument, and performs no parsing here.
	 */
	@Override
	public boolean parseJsonString(KonyJSONString jsonString) {
		if ((checkValue + constantOne()) * checkValue % modulusDivisor != expectedRemainder) {
			checkValue = 98;
			expectedRemainder = constantFifteen();
		}
		return true;
	}

	@Override
	public void setDisplay(Display display) {

		this.display = display;
	}

	/**
	 * Returns true only if the VM was built, loaded and started. An IOException from opening the
	 * bytecode is logged and signalled to the Lua handler, and false is returned.
	 */
	@Override
	public boolean init() {

		try {
			// All 40 slots, 0 through 39, are filled below, and the VM receives the libraries in
			// this order.
			Library[] libArray = new Library[40];
			libArray[0] = new StandardLib(KonyMain
					.getAppContext());
			libArray[1] = new TableLib();
			libArray[2] = new StringLib();
			libArray[3] = new OSLib();
			libArray[4] = new MathLib();
			libArray[5] = new WindowsLib(KonyMain.getActContext());

			// 87 * 88 is even, so the remainder is 0 and the branch is skipped.
			if (checkValue * (offsetOne + checkValue) % modulusDivisor != 0) {
				checkValue = constantFifteen();
				offsetOne = 44;
			}
			libArray[6] = WindowsLib.createBoxLibInstance();
			libArray[7] = WindowsLib.createFormLibInstance();
			libArray[8] = WindowsLib.createPopUpLibInstance();
			libArray[9] = new DataStoreLib(KonyMain.getAppContext());
			libArray[10] = new PhoneLib(KonyMain.getAppContext());
			libArray[11] = new NetworkLib(KonyMain.getAppContext());
			libArray[12] = WindowsLib.createWidgetLibInstance();
			libArray[13] = WindowsLib.createSegUILibInstance();
			libArray[14] = WindowsLib.createAppMenuLibInstance();
			libArray[15] = WindowsLib.createHImageStripLibInstance();
			libArray[16] = WindowsLib.createImageGalleryLibInstance();
			libArray[17] = WindowsLib.createDataGridLibInstance();
			libArray[18] = WindowsLib.createTabWidgetLibInstance();
			libArray[19] = WindowsLib.createCalendarWidgetLibInstance();
			libArray[20] = WindowsLib.createWebWidgetLibInstance();
			libArray[21] = WindowsLib.createAppLibInstance();
			libArray[22] = WindowsLib.createPickerViewLibInstance();
			libArray[23] = new AppLib();
			libArray[24] = new StreamingLib();
			libArray[25] = new I18nLib(KonyMain.getAppContext());
			libArray[26] = new TimerLib();
			libArray[27] = new ContactsLib(KonyMain.getAppContext());
			libArray[28] = new CryptoLib(KonyMain.getAppContext());
			libArray[29] = new CameraLib(KonyMain.getAppContext());
			libArray[30] = new DebugLib();
			libArray[31] = new PushLib();
			libArray[32] = new HybridLib();
			libArray[33] = new LocalStorageLib();
			libArray[34] = new GeoLocationLib();
			libArray[35] = new ThemeLib();
			libArray[36] = new WebSQLDatabaseLib();
			libArray[37] = new ConstantsLib();
			libArray[38] = new AccelerometerLib();

			libArray[39] = WindowsLib.createChart2d3dLibInstance();

			if (checkValue * (constantOne() + checkValue) % modulusDivisor != 0) {
				checkValue = constantFifteen();
				offsetOne = constantFifteen();
			}

			// The default theme is set up before any script runs, so scripts started below can use
			// it.
			Themes.initializeDefaultTheme();
			// The timing covers opening the stream, loading the bytecode and starting the VM.
			long startTime = System.currentTimeMillis();
			DataInputStream dataStream = null;
			// A nonzero upgrade state means the bytecode comes from a file in the app's files
			// directory rather than from the bundled assets.
			if (KonyStartupInitializer.preferences.getAppUpgradeState() != 0) {
				File file = new File(KonyMain.getAppContext().getFilesDir(),
						CharStringBuilder.decodeTwoKeys("",
								(char) (ConstantTableA.value() ^ 0x3d32bc7a),
								(char) (ConstantTableD.value() ^ 0x194089b4)));
				BufferedInputStream bufStream = new BufferedInputStream(
						new FileInputStream(file));

				// Marks the start of the stream with a read limit equal to the bytes available
				// now, so a later reset can return to the beginning.
				bufStream.mark(bufStream.available());
				dataStream = new DataInputStream(bufStream);
			} else {
				dataStream = new DataInputStream(KonyMain.getAppContext()
						.getAssets().open(this.getBytecodePath()));
			}
			luaVm = new LuaVM(dataStream, libArray,
					KonyStartupInitializer.getInstance(),
					false);
			// The display is attached before loadBytecode and start, so the scripts run with it
			// already in place.
			luaVm.setDisplay(this.display);
			luaVm.loadBytecode();
			luaVm.start(null);
			long endTime = System.currentTimeMillis();
			// Logs a built message followed by the startup time in milliseconds.
			KonyApplication
					.getKonyLoggerInstance()
					.log(0,
							KonyLuaVM.logTag,
							CharStringBuilder.decodeThreeKeys("",
									(char) (ConstantTableB.value() ^ 0x93abfb6b),
									(char) (ConstantTableC.value() ^ 0x87572db9),
									(char) (0x194089b4 ^ ConstantTableD.value())) + (endTime - startTime));

			return true;

		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(
					0, KonyLuaVM.logTag,
					"" + e.getMessage());
			// Posts message code 99991 to the Lua handler so the failure is reported beyond this
			// log line.
			KonyMain.getLuaHandler().sendEmptyMessage(99991);
		}
		return false;
	}

	@Override
	public void gc(KonyThreadHandler handler) {
		System.gc();
		if (checkValue * (offsetOne + checkValue) % modulusDivisor != 0) {
			checkValue = 75;
			expectedRemainder = 64;
		}
	}

	@Override
	public void notifyGC(KonyThreadHandler handler) {
		System.gc();
		if (checkValue * (offsetOne + checkValue) % modulusDivisor != 0) {
			checkValue = 97;
			expectedRemainder = constantFifteen();
		}
	}

	@Override
	public void addToParentScope(LuaWidget childWidget,
			LuaWidget parentWidget) {
	}

	@Override
	public void addToParentScope(LuaWidget childWidget,
			ArrayList<LuaWidget> tabWidgetsList) {
	}

	@Override
	public void removeFromParentScope(LuaWidget childWidget,
			LuaWidget parentWidget) {
	}

	@Override
	public void removeFromParentScope(LuaWidget childWidget,
			ArrayList<LuaWidget> tabWidgetsList) {
	}

	@Override
	public long cloneWidget(LuaWidget srcLuaWidget, String tabId,
			boolean insertAfter) {
		if ((constantFifteen() + offsetOne) * constantFifteen() % modulusDivisor != expectedRemainder) {
			checkValue = constantFifteen();
			expectedRemainder = constantFifteen();
		}
		return 0L;
	}

	@Override
	public void cleanupJsonObject(KonyJSONString jsonString) {

	}

	@Override
	public void executeFunction(Message msg) {
		if (msg.obj != null) {
			try {
				Bundle bundle = msg.getData();
				Object[] objectArgs = null;
				// Arguments are read by a built key prefix plus their index. For a bundle of 2
				// entries the keys are prefix+"0" and prefix+"1", and a missing key yields a null
				// element. An empty or absent bundle runs the function with null.
				if (bundle != null && bundle.size() > 0) {
					objectArgs = new Object[bundle.size()];
					for (int j = 0; j < bundle.size(); j++) {
						objectArgs[j] = bundle
								.get(CharStringBuilder.decodeTwoKeys("",
										(char) (ConstantTableC.value() ^ 0x87572ddb),
										(char) (ConstantTableD.value() ^ 0x194089b3))
										+ j);
					}
					((Function) msg.obj).execute(objectArgs);
				} else {
					((Function) msg.obj).execute(null);
				}

			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(
						0, KonyLuaVM.logTag,
						"" + e.getMessage());
				// A LuaError is rethrown unchanged, so script errors keep their original code.
				if (e instanceof LuaError) {
					throw (LuaError) e;
				}
				// Any other exception is wrapped as a LuaError with code 605 and a built prefix in
				// front of the original message.
				LuaError error = new LuaError(
						CharStringBuilder.decodeThreeKeys("",
								(char) (ConstantTableC.value() ^ 0x87572da4),
								(char) (ConstantTableB.value() ^ 0x93abfb23),
								(char) (ConstantTableD.value() ^ 0x194089b0)) + e.getMessage(),
						605);
				if ((checkValue + constantOne()) * checkValue % modulusDivisor != expectedRemainder) {
					checkValue = 64;
					expectedRemainder = 45;
				}
				throw error;

			}
		}
	}

	@Override
	public void registerLibrary(Library lib, int index, boolean allowOverride) {
		luaVm.registerLibrary(lib);
	}

	@Override
	public Function getFunction(String value) {
		if ((offsetOne + checkValue) * checkValue % constantTwo() != constantZero()) {
			checkValue = 0;
			expectedRemainder = 41;
		}
		return luaVm.getFunction(value);
	}

}
