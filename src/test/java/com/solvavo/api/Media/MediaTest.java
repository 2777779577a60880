package com.solvavo.api.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bridge.Recorder;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.js.api.JSFileLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Media: a recording into a new file stops with its path; the first play of a new media object
 * plays, and a source that can't be opened reports its error. The libraries' hidden method names
 * are "", so their first branch (start a recording, play) is what execute("") reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object> results = new ArrayList<Object>();

	private Function recording() {
		return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				results.add(args.length > 0 ? args[0] : null);
				return null;
			}
		});
	}

	@Before
	public void setUp() {
		KonyApplication.setApplicationContext(app);
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.executeFunction(msg);
			}
		});
	}

	@After
	public void tearDown() {
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	@Test
	public void recordingIntoANewFileStopsWithItsPathInTheFolderAsked() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		File folder = new File(app.getFilesDir(), "voice.notes");
		assertTrue(folder.mkdirs());
		// The engine's kony.io.File class is the program's file library (its namespace is hidden).
		KonyJSVM.registerLibrary(new JSFileLib() {
			@Override
			public String getNameSpace() {
				return "kony.io.File";
			}
		});
		LuaTable callbacks = new LuaTable();
		callbacks.setTable("onSuccess", recording());
		callbacks.setTable("onFailure", recording());
		JSRecordLib library = new JSRecordLib();
		Recorder recorder = (Recorder) library.createInstance(
				new Object[] {KonyFileSystem.getFile(folder + "/memo"), callbacks}, 0);

		library.execute("", new Object[] {recorder});
		recorder.stop();
		ShadowLooper.idleMainLooper();

		assertEquals(1, results.size());
		assertEquals(new File(folder, "memo.m4a").getAbsolutePath(), ((KonyFile) results.get(0)).getFilePath());
	}

	@Test
	public void firstPlayAskedWhileThePlayerPreparesPlays() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		File song = new File(app.getFilesDir(), "song.m4a");
		FileOutputStream out = new FileOutputStream(song);
		out.write(new byte[] {1, 2, 3});
		out.close();
		JSMediaLib library = new JSMediaLib();
		MediaServer media = (MediaServer) library.createInstance(new Object[] {KonyFileSystem.getFile(song.getPath())}, 0);

		library.execute("", new Object[] {media});
		ShadowLooper.idleMainLooper();

		assertEquals(Boolean.TRUE, media.getTable("isPlaying"));
		media.releaseMedia();
	}

	@Test
	public void sourceThatCannotBeOpenedReportsItsErrorWhenPlayed() {
		JSMediaLib library = new JSMediaLib();
		MediaServer media = (MediaServer) library.createInstance(
				new Object[] {KonyFileSystem.getFile(app.getFilesDir() + "/missing.mp3")}, 0);
		media.setMediaCallbacks(LuaNil.nil, LuaNil.nil, recording());

		library.execute("", new Object[] {media});
		ShadowLooper.idleMainLooper();

		assertEquals(1, results.size());
		assertEquals("MEDIA_ERROR_IO", results.get(0));
	}
}
