package com.solvavo.api.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * kony.io.File on the app's data folder: write and append, read back (its lines kept), copy, move,
 * rename, list and remove a folder with its content.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyFileTest {

	@Test
	public void fileOperationsOnTheAppsDataFolder() {
		String data = KonyFileSystem.getDataDirPath();
		KonyFile dir = KonyFileSystem.getFile(data + "/notes");
		assertTrue(dir.createDirectory());
		KonyFile file = KonyFileSystem.getFile(data + "/notes/a.txt");
		assertTrue(file.write("one", false));
		assertTrue(file.write(" two", true));
		assertEquals("one two", file.read().getText());
		assertEquals("a.txt", file.getTable("name"));

		KonyFile copy = file.copyTo(null, "b.txt");
		assertEquals("one two", copy.read().getText());
		assertNull(file.copyTo(null, "b.txt"));
		assertTrue(copy.rename("c.txt"));
		KonyFile moved = file.moveTo(data + "/other", null);
		assertEquals(new File(data + "/other/a.txt").getAbsolutePath(), moved.getFilePath());
		assertEquals(1, dir.getFilesList().getTable("length"));

		dir.remove(true);
		assertFalse(dir.isExist());
	}

	@Test
	public void aReadFilesTextKeepsItsLines() {
		KonyFile file = KonyFileSystem.getFile(KonyFileSystem.getDataDirPath() + "/diary.txt");
		assertTrue(file.write("day 1\nday 2\r\n\nday 4\n", false));
		assertEquals("day 1\nday 2\r\n\nday 4\n", file.read().getText());
	}

	@Test
	public void dataThatCantBeWrittenLeavesTheFileAsItWas() {
		KonyFile file = KonyFileSystem.getFile(KonyFileSystem.getDataDirPath() + "/list.txt");
		assertTrue(file.write("milk", false));
		assertFalse(file.write(42.0, false));
		assertEquals("milk", file.read().getText());
	}

	@Test
	public void aTextFileWithADotInItsNameIsReadAsText() {
		KonyFile file = KonyFileSystem.getFile(KonyFileSystem.getDataDirPath() + "/notes.v1.txt");
		assertTrue(file.write("first draft", false));
		assertEquals("first draft", file.read().getText());
	}
}
