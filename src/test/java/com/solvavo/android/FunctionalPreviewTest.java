package com.solvavo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The preview's archive unpacking: entries land inside the destination folder, failures say so. */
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
}
