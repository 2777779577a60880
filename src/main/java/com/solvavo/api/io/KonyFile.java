package com.solvavo.api.io;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A file or folder of the device as the scripts see it (kony.io.File): its properties name,
 * fullPath, parent, size, modificationTime, readable and writable, and the file operations.
 */
public class KonyFile extends KonyJSObject {

	private static final String TAG = "KonyFile";
	private File file;

	public KonyFile(String path, long jsObject) {
		this(new File(path), jsObject);
	}

	public KonyFile(File file, long jsObject) {
		this.file = file;
		this.jsObject = jsObject;
	}

	public File getFile() {
		return file;
	}

	public String getFilePath() {
		return file.getAbsolutePath();
	}

	@Override
	public Object getTable(Object key) {
		String name = String.valueOf(key).intern();
		if (name == "name") {
			return file.getName();
		} else if (name == "fullPath") {
			return file.getAbsolutePath();
		} else if (name == "parent") {
			File parent = file.getParentFile();
			return parent != null ? new KonyFile(parent, 0) : LuaNil.nil;
		} else if (name == "size") {
			return (double) file.length();
		} else if (name == "modificationTime") {
			return (double) file.lastModified();
		} else if (name == "readable") {
			return file.canRead();
		} else if (name == "writable") {
			return file.canWrite();
		}
		return super.getTable(key);
	}

	public boolean isExist() {
		return file.exists();
	}

	public boolean isFile() {
		return file.isFile();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean createFile() {
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			return file.createNewFile();
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
			return false;
		}
	}

	public boolean createDirectory() {
		return file.mkdirs();
	}

	/**
	 * The files and folders of this folder; null when this is no folder.
	 */
	public KonyFileList getFilesList() {
		File[] files = file.listFiles();
		return files != null ? new KonyFileList(files, 0) : null;
	}

	/**
	 * The file's content as RawBytes; null when it is no readable file.
	 */
	public RawBytes read() {
		if (!file.isFile()) {
			return null;
		}
		return new RawBytes(file, 0L);
	}

	/**
	 * Writes text, bytes or RawBytes to the file, after its content when append is true. False
	 * when the data can't be written.
	 */
	public boolean write(Object data, Boolean append) {
		OutputStream out = null;
		InputStream in = null;
		try {
			if (data instanceof RawBytes) {
				in = ((RawBytes) data).getInputStream();
			}
			if (!(data instanceof String) && !(data instanceof byte[]) && in == null) {
				return false;
			}
			out = new FileOutputStream(file, append != null && append);
			if (data instanceof String) {
				out.write(((String) data).getBytes(StandardCharsets.UTF_8));
			} else if (data instanceof byte[]) {
				out.write((byte[]) data);
			} else if (in != null) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} else {
				return false;
			}
			return true;
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static File target(File source, String destination, String newName) {
		File dir = destination != null ? new File(destination) : source.getParentFile();
		return new File(dir, newName != null ? newName : source.getName());
	}

	private static boolean copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.mkdirs() && !to.isDirectory()) {
				return false;
			}
			File[] children = from.listFiles();
			for (File child : children != null ? children : new File[0]) {
				if (!copy(child, new File(to, child.getName()))) {
					return false;
				}
			}
			return true;
		}
		File parent = to.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			close(in);
			close(out);
		}
		return true;
	}

	/**
	 * Copies the file or folder into the destination folder (its own folder when null), under
	 * newName when given; the copy, or null when it fails.
	 */
	public KonyFile copyTo(String destination, String newName) {
		File to = target(file, destination, newName);
		try {
			return file.exists() && !to.exists() && copy(file, to) ? new KonyFile(to, 0) : null;
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
			return null;
		}
	}

	/**
	 * Moves the file or folder into the destination folder, under newName when given; this file
	 * then stands for the new place. Null when it fails.
	 */
	public KonyFile moveTo(String destination, String newName) {
		File to = target(file, destination, newName);
		if (!file.exists() || to.exists()) {
			return null;
		}
		File parent = to.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		if (!file.renameTo(to)) {
			return null;
		}
		file = to;
		return this;
	}

	public boolean rename(String newName) {
		if (newName == null) {
			return false;
		}
		File to = new File(file.getParentFile(), newName);
		if (to.exists() || !file.renameTo(to)) {
			return false;
		}
		file = to;
		return true;
	}

	/**
	 * Deletes the file, or the folder (with its content when deleteContents is true; an empty
	 * folder otherwise).
	 */
	public void remove(Boolean deleteContents) {
		if (file.isDirectory() && deleteContents != null && deleteContents) {
			deleteAll(file);
		} else {
			file.delete();
		}
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		f.delete();
	}
}
