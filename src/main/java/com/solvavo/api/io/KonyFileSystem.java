package com.solvavo.api.io;

import android.content.Context;

import com.solvavo.android.KonyMain;

import java.io.File;

/**
 * The app's folders on the device: its private data (files), cache and database folders.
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
}
