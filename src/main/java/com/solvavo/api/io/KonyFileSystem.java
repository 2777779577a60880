package com.solvavo.api.io;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on the device (kony.io.FileSystem): its private data (files), cache, database
 * and no-backup folders, its folders on the external storage, and the files bundled with the app
 * (assets, the "raw" folder).
 */
public class KonyFileSystem {

	public static final String FILE_PATH_SEPERATOR = File.separator;
	public static String APP_DATA_DIR_PATH;
	public static String APP_CACHE_DIR;

	static {
		Context context = KonyMain.getAppContext();
		if (context != null) {
			APP_DATA_DIR_PATH = context.getFilesDir().getAbsolutePath();
			APP_CACHE_DIR = context.getCacheDir().getAbsolutePath();
		}
	}

	public static String getDataDirPath() {
		return KonyMain.getAppContext().getFilesDir().getAbsolutePath();
	}

	public static String getCacheDirectoryPath() {
		return KonyMain.getAppContext().getCacheDir().getAbsolutePath();
	}

	/**
	 * The folder the app's databases are kept in.
	 */
	public static String getDatabaseDirPath() {
		File dir = KonyMain.getAppContext().getDatabasePath("konydb").getParentFile();
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static KonyFile getFile(String path) {
		return path != null ? new KonyFile(path, 0) : null;
	}

	/**
	 * The folder of the files bundled with the app; copyBundledRawFileTo copies them out.
	 */
	public static String getRawDirPath() {
		return "raw";
	}

	/**
	 * Copies a bundled file (args[0], a name under the raw folder of the assets) to the path
	 * args[1]; the copied file, or null when there is no such bundled file.
	 */
	public static Object copyBundledRawFileTo(Object[] args) {
		if (args == null || args.length < 2 || !(args[0] instanceof String) || !(args[1] instanceof String)) {
			return null;
		}
		File to = new File((String) args[1]);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = KonyMain.getAppContext().getAssets().open(getRawDirPath() + File.separator + args[0]);
			File parent = to.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyFileSystem", "" + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
		}
		return new KonyFile(to, 0);
	}

	public static String getNoBackupFilesDir() {
		return KonyMain.getAppContext().getNoBackupFilesDir().getAbsolutePath();
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalStorageDirectoryPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	private static String path(File f) {
		return f != null ? f.getAbsolutePath() : null;
	}

	private static LuaTable paths(File[] files) {
		LuaTable table = new LuaTable(files.length, 0);
		for (File f : files) {
			table.add(f != null ? f.getAbsolutePath() : com.solvavo.vm.LuaNil.nil);
		}
		return table;
	}

	/** The app's folder on the external storage, of the type args[0] (a subfolder) when given. */
	public static String getExternalFilesDir(Object[] args) {
		String type = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
		return path(KonyMain.getAppContext().getExternalFilesDir(type));
	}

	/** The app's folders on each external storage volume. */
	public static LuaTable getExternalFilesDirs(Object[] args) {
		String type = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
		return paths(KonyMain.getAppContext().getExternalFilesDirs(type));
	}

	public static String getExternalCacheDir() {
		return path(KonyMain.getAppContext().getExternalCacheDir());
	}

	public static LuaTable getExternalCacheDirs() {
		return paths(KonyMain.getAppContext().getExternalCacheDirs());
	}

	private static File volume(Object[] args) {
		return args != null && args.length > 0 && args[0] instanceof String ? new File((String) args[0])
				: Environment.getExternalStorageDirectory();
	}

	/** The state of the storage volume of the path args[0] (the primary one when none is given). */
	public static String getExternalStorageState(Object[] args) {
		return Environment.getExternalStorageState(volume(args));
	}

	public static boolean isExternalStorageEmulated(Object[] args) {
		return Environment.isExternalStorageEmulated(volume(args));
	}

	public static boolean isExternalStorageRemovable(Object[] args) {
		return Environment.isExternalStorageRemovable(volume(args));
	}

	public static boolean isExternalStorageLegacy(Object[] args) {
		return Environment.isExternalStorageLegacy();
	}

	/** Sizes in bytes of the file system of the path args[0] (the app's data folder when none). */
	public static LuaTable getFileSystemStats(Object[] args) {
		String path = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : getDataDirPath();
		StatFs stats = new StatFs(path);
		LuaTable table = new LuaTable(0, 3);
		table.setTable("totalBytes", (double) stats.getTotalBytes());
		table.setTable("freeBytes", (double) stats.getFreeBytes());
		table.setTable("availableBytes", (double) stats.getAvailableBytes());
		return table;
	}
}
