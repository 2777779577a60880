package com.solvavo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.solvavo.vm.LuaError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The preview's archive unpacking: entries land inside the destination folder, failures say so; so does a failed launch. */
@RunWith(RobolectricTestRunner.class)
public class FunctionalPreviewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anEntryResolvingIntoASiblingFolderIsNotWritten() throws Exception {
		File zip = tmp.newFile("app.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"main.js", "../app2/main.js"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write("x".getBytes());
				out.closeEntry();
			}
		}
		File dest = tmp.newFolder("app");
		tmp.newFolder("app2");

		// The separator between folder and entry name is a hidden string: the folder carries its own.
		assertTrue(FunctionalPreview.unpackZip(zip, dest.getPath() + File.separator));

		assertTrue(new File(dest, "main.js").exists());
		assertFalse(new File(tmp.getRoot(), "app2/main.js").exists());
	}

	@Test
	public void anArchiveThatCannotBeReadIsReportedAsFailed() throws Exception {
		File dest = tmp.newFolder("app");

		assertFalse(FunctionalPreview.unpackZip(new File(tmp.getRoot(), "missing.zip"), dest.getPath()));
	}

	@Test
	public void aLaunchOfAMissingChildAppDoesNotBlockTheNextLaunch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(KonyMain.class, launcher).setup();
		String missing = new File(tmp.getRoot(), "missing").getPath();
		int appType = KonyMain.getAppType();

		try {
			for (int attempt = 1; attempt <= 2; attempt++) {
				try {
					FunctionalPreview.launchApplication(new Object[] {missing});
					fail("launch " + attempt + " of a missing app was ignored");
				} catch (LuaError expected) {
				}
			}
		} finally {
			// The failed launch left the program in child-app mode: the tests after this one run as the app.
			KonyMain.setAppType(appType);
		}
	}

	@Test
	public void aFileInNestedFoldersWithoutFolderEntriesIsUnpacked() throws Exception {
		File zip = tmp.newFile("nested.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"main.js", "res/img/icons/logo.png"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write("x".getBytes());
				out.closeEntry();
			}
		}
		File dest = tmp.newFolder("app");

		assertTrue(FunctionalPreview.unpackZip(zip, dest.getPath() + File.separator));

		assertTrue(new File(dest, "res/img/icons/logo.png").isFile());
	}
}
