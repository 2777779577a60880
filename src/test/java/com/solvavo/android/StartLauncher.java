package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.libintf.Library;
import com.solvavo.vmintf.IKonyVM;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * Starts the program as Android does, under Robolectric: the launcher intent of the manifest
 * creates KonyApplication and KonyMain. Prints what KonyMain reached and writes a screenshot of
 * the activity to target/start-screenshot.png.
 * <p>
 * mvn -q -B test-compile exec:java -Dexec.mainClass=com.solvavo.android.StartLauncher -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

	// A release build sends System.out to a buffer (SystemOutRedirect) before this class is set up
	// in Robolectric's sandbox, so the report writes to the process's standard output itself.
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartLauncher.class);
		for (Failure failure : result.getFailures()) {
			out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		KonyMain main = Robolectric.buildActivity(KonyMain.class, launch).setup().get();
		// Lets the script thread run the app and the main thread take its messages (at most 30 s).
		for (int i = 0; i < 20 || (i < 200 && KonyMain.app_state != 1); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		IKonyVM vm = KonyMain.getVM();
		out.println("Application:        " + app.getClass().getName());
		out.println("Launcher activity:  " + launch.getComponent().getClassName());
		out.println("KonyMain:           " + (KonyMain.getActContext() == main ? "created, resumed (activityState "
				+ KonyMain.activityState + ")" : "not current"));
		out.println("Target SDK:         " + KonyMain.targetSdkVersion + ", device SDK " + KonyMain.mSDKVersion);
		out.println("App mode / type:    " + KonyMain.getApplicationMode() + " / " + KonyMain.getAppType());
		out.println("Properties AppID:   " + KonyMain.getAppPropertyValue("AppID"));
		out.println("Script VM:          " + (vm == null ? "not started" : vm.getClass().getName()));
		StringBuilder libraries = new StringBuilder();
		for (Library library : KonyJSVM.getLibraries()) {
			libraries.append(libraries.length() == 0 ? "" : ", ").append(library.getClass().getSimpleName());
		}
		out.println("Libraries:          " + KonyJSVM.getLibraries().length + " registered (" + KonyJavaScriptVM.librariesLength
				+ " API libraries): " + libraries);
		out.println("Script thread:      " + (KonyMain.getLuaHandler() != null ? KonyMain.getVMThreadHandler().getThread().getName() : "none"));
		out.println("Ready (app_state):  " + KonyMain.app_state);
		out.println("View tree:");
		printViews(main.getWindow().getDecorView(), "  ");

		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("startScreenshot", "target/start-screenshot.png"));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		out.println("Screenshot:         " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static void printViews(View view, String indent) {
		out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
