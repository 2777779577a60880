/*
 * Switches the app between its own bundled content and a child app stored on disk, and serves that
 * child app's files. launchApplication turns a path argument into the shared static AppConfig of
 * directories, or clears it for host mode, then calls init, shows the splash screen and calls
 * resetRuntime. resetRuntime clears UI state and caches on the main thread before rebuilding the
 * JavaScript VM on the Lua handler. The resource getters and loadI18nBundles read appConfig, and
 * the launching flag blocks overlapping launches until that rebuild ends or the launch throws.
 * unpackZip and the asset copiers write files to disk.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.solvavo.api.funcmodules.KonyFunctionalModules;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaBlockUI;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBitmapDrawable;
import com.solvavo.api.util.CustomFontUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.api.worker.WorkerThread;
import com.solvavo.js.api.JSDatabaseLib;
import com.solvavo.js.api.JSLocalStorageLib;
import com.solvavo.js.api.JSTimerLib;
import com.solvavo.js.api.JSUserWidgetLib;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.pushNotification.KonyPushManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class FunctionalPreview {
	public static int stepCounter = 78;
	public static int stepModulus = 2;
	public static int lastStep = 1;
	public static int stepMarker;

	static {
		try{Class.forName("");
			} catch(NoClassDefFoundError x){} catch(ClassNotFoundException x){}
	}
	
	public static int getStepBase() {
		return 2*31;
	}
	public static int getStepIncrement() {
		return 1;
	}
	
	/**
	 * Holds the directory paths for one child app. launchApplication fills each field by appending
	 * its own decoded suffix to appPath, or to sourceDir for the three MVC source paths, and the
	 * getters expose them read-only. appPath and i18nDir have no getter and are read directly
	 * inside the enclosing class.
	 */
	public static class AppConfig {
		static {
			try{Class.forName("");
				} catch(NoClassDefFoundError x){} catch(ClassNotFoundException x){}
		}	
		String imagesDir;
		String themesDir;
		String sourceDir;
		String fontsDir;
		String appPath;
		String dataDir;
		String mvcReqSourceDir;
		String mvcNonReqSourceDir;
		String mvcWorkerSourceDir;
		String rawDir;
		String i18nDir;
		String dataBaseDirPath;
		String webDir;

		public String getImagesDir() {
			return imagesDir;
		}
		public String getThemesDir() {
			return themesDir;
		}
		public String getSourceDir() {
			return sourceDir;
		}
		public String getFontsDir() {
			return fontsDir;
		}
		public String getDataDir() {
			return dataDir;
		}
		public String getMvcReqSourceDir() {
			return mvcReqSourceDir;
		}
		public String getMvcNonReqSourceDir() {
			return mvcNonReqSourceDir;
		}
		public String getMvcWorkerSourceDir() {
			return mvcWorkerSourceDir;
		}
		public String getWebDir() {
			return webDir;
		}
		public String getRawDir() {
			return rawDir;
		}
		public String getDataBaseDirPath() {
			return dataBaseDirPath;
		}
	}
	
	/**
	 * Null while the host app runs its own bundled content, and non-null only after a launch with
	 * a path argument. loadI18nBundles and ensureWebMarker branch on it. getResourceStream,
	 * getResource and getApplicationProperties turn a null config into a null result through their
	 * catch blocks, while getImageUri with a non-null name and getChildAppName need it set.
	 */
	private static AppConfig appConfig = null;
	
	/**
	 * Guards launchApplication against re-entry. It is set at the start of a launch and cleared
	 * either by the Lua handler Runnable at the end of resetRuntime, once the VM is rebuilt, or by
	 * the catch block if the launch throws. The early return for a missing activity happens before
	 * it is touched.
	 */
	private static boolean launching = false;
	
	/**
	 * Each of these three flags is raised by launchApplication when the matching MVC source
	 * directory passes the reflective check and holds at least one entry. resetRuntime resets them
	 * to false only when the app type is 0.
	 */
	public static boolean mvcNonRequireFiles=false;
	public static boolean mvcRequireFiles=false;
	public static boolean mvcWorkerFiles=false;
	
	public static final String TAG = StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2326b),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4b0),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b3));
	
	/**
	 * The agent is stopped and dropped on every runtime reset and recreated only when debugEnabled
	 * is set and the app type is 3. debugPort is passed to initJSVM in both cases.
	 */
	private static JSDebugAgent debugAgent = null;
	private static int debugPort = 0;
	private static boolean debugEnabled = false;

	/**
	 * Cleared on the main thread during resetRuntime, together with JSUserWidgetLib.reset.
	 */
	public static final Vector userWidgetsVectorFP = new Vector<>();
	
	/**
	 * Resets the shared KonyI18n instance and then loads translation bundles. With a child config
	 * it reads the files in i18nDir; without one it reads the root of the APK assets. In both
	 * cases only names ending with a decoded suffix are loaded. An IOException on any file is
	 * logged and ends the loop, so the remaining bundles are not loaded.
	 */
	private static void loadI18nBundles() {
		try {
			KonyI18n i18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			i18n.reset();
			if (appConfig != null) {
				File i18nDir = new File(appConfig.i18nDir);
				// A child app without an i18n directory keeps only the reset applied above.
				if (!i18nDir.exists()) return;
				for (File bundle : i18nDir.listFiles()) {
					String fileName = bundle.getName();
					if (fileName.endsWith(StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688b1),(char)(XorKeyProviderB.nextKey() ^ 0xa086883e)))) {
						KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d482),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2e)),					
								StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ed),(char)(XorKeyProviderB.nextKey() ^ 0xa0868800),(char)(XorKeyProviderB.nextKey() ^ 0xa086883c))+fileName);
						FileInputStream fis = new FileInputStream(bundle);
						// The bundle key is the file name cut at the first occurrence of a decoded
						// marker. The stream is closed right after the bundle is read.
						i18n.setResourceBundleFromFile(fis, fileName.substring(0,fileName.indexOf(StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa086888a),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b4)))));
						CommonUtil.safeCloseStream(fis);
					}
				}
			} else {
				Context appCtx = KonyMain.getAppContext();
				// An empty path lists the top level of the APK assets, so bundles in asset
				// subfolders are not seen.
				String[] files = appCtx.getAssets().list("");
				KonyI18n i18nApk = KonyI18n.createKonyI18n(appCtx);
				for (String file : files) {
					if (file.endsWith(StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2326e),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4af)))) {
						KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d436),(char)(XorKeyProviderA.nextKey() ^ 0xaad33bba),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2c)),					
								StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2325e),(char)(XorKeyProviderA.nextKey() ^ 0xaad33bf1),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ae))+file);
						InputStream fis = appCtx.getAssets().open(file);
						i18nApk.setResourceBundleFromFile(fis, file.substring(0,file.indexOf(StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688a8),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ab)))));
						CommonUtil.safeCloseStream(fis);
					}
				}
			}
		} catch (IOException ioe) {
			KonyApplication.getKonyLoggerInstance().log(0,StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2325c),(char)(XorKeyProviderB.nextKey() ^ 0xa0868824),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4af)),""+ioe.getMessage());
		}
	}
	
	/**
	 * Returns the canonical form of filename only when it lies strictly inside validParent, and
	 * the empty string otherwise. Both paths are canonicalized first, so '..' segments and
	 * symbolic links are resolved before the prefix test. The separator is appended to the parent
	 * so that /tmp/app2/x does not pass for a parent of /tmp/app. The parent path itself also
	 * fails the test.
	 */
	private static String resolveUnderDir(String filename, String validParent) throws IOException {
		String canonicalname = new File(filename).getCanonicalPath();
		String canonicalParent = new File(validParent).getCanonicalPath();
		if (canonicalname.startsWith(canonicalParent + File.separator)) {
			return canonicalname;
		}
		else {
			return "";
		}
	}
	
	/**
	 * Extracts the entries of zipFile beneath destination. It returns true when the whole archive
	 * was read and false after any IOException. Entries that resolve outside destination are
	 * skipped without logging instead of failing the call. Directory entries are created with
	 * mkdirs, and file entries get their parent directories created and their bytes copied through
	 * a 1 KB buffer. Files written before a failure are left in place.
	 */
	public static boolean unpackZip(File zipFile, String destination) {
	     InputStream     is;
	     ZipInputStream  zis = null;
	     boolean rc;
	     BufferedOutputStream dest = null;
	     try
	     {
	         String filename;
	         is = new FileInputStream(zipFile);
	         zis = new ZipInputStream(new BufferedInputStream(is));          
	         ZipEntry ze;
	         int count = 0;
	         byte[] buffer = new byte[1024];

	         while ((ze = zis.getNextEntry()) != null) 
	         {
                        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d495),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2d)),
				StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d462),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2c))+
				ze.getName()+StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232f9),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2f)));
	            // Entry names come from the archive and can contain '..' segments. That is why the
	            // joined path is canonicalized before anything is written.
	            filename = destination+StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688f0),(char)(XorKeyProviderB.nextKey() ^ 0xa0868828),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b7))+ze.getName();              
	            String canonicalName = resolveUnderDir(filename, destination);
				/*
				 * This a double-check operation; if the filename was outside the destination directory,
				 * the canonicalName would be the empty string, assuming all file operations are done
				 * after a non-empty value is validated for the canonicalName
				 */
				if (!canonicalName.isEmpty()) {
					// outputFile uses the joined, non-canonical path. The check above has already
					// confirmed that it resolves inside destination.
					File outputFile = new File(filename);
					if (!ze.isDirectory())
					{
						KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d493),(char)(XorKeyProviderC.nextKey() ^ 0x3fb23248),(char)(XorKeyProviderB.nextKey() ^ 0xa086883f)),
							StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33bfa),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4cd),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4af)));
						File parentDir = outputFile.getParentFile();
						// A mkdirs failure is only logged. The FileOutputStream below then fails
						// on the missing parent, and that IOException ends the whole extraction
						// with false.
						if (!parentDir.exists())
						{
							if (parentDir.mkdirs())
							{
						                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868863),(char)(XorKeyProviderC.nextKey() ^ 0x3fb23234),(char)(XorKeyProviderB.nextKey() ^ 0xa086883b)),
								StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232cd),(char)(XorKeyProviderB.nextKey() ^ 0xa086887f),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2d))+
								parentDir+StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d458),(char)(XorKeyProviderC.nextKey() ^ 0x3fb2322c),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ab)));
							}
							else {
						                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d45f),(char)(XorKeyProviderC.nextKey() ^ 0x3fb23219),(char)(XorKeyProviderB.nextKey() ^ 0xa086883b)),
									StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa086886a),(char)(XorKeyProviderB.nextKey() ^ 0xa0868848),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2f))+parentDir);						
							}
						}

						// dest is replaced for each file entry and closed right after its copy, so
						// only one output file is open at a time. If a write throws, the finally
						// block closes the stream still held in dest.
						FileOutputStream fos = new FileOutputStream(filename);       
						dest = new BufferedOutputStream(fos);
						// read returns -1 at the end of the current entry, not at the end of the
						// archive, so this loop copies exactly one entry.
						while ((count = zis.read(buffer, 0, buffer.length)) != -1) 
						{
							dest.write(buffer, 0, count);
						}
						dest.flush();
						dest.close();
					}
					else {
						KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa086887d),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b28)),
							StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb23282),(char)(XorKeyProviderB.nextKey() ^ 0xa08688a3),(char)(XorKeyProviderB.nextKey() ^ 0xa086883f)));						
						// A directory entry only creates the directory. Files inside it arrive as
						// entries of their own.
						outputFile.mkdirs();
					}
				}
	            zis.closeEntry();
	         }
	         // Closed here on success. The finally block closes it again and also covers the error
	         // path.
	         zis.close();
	         KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688bf),(char)(XorKeyProviderB.nextKey() ^ 0xa086883f)),	
			StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232e2),(char)(XorKeyProviderB.nextKey() ^ 0xa08688cd),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b29)));						
	         KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688dd),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4af)),	
			StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688b7),(char)(XorKeyProviderB.nextKey() ^ 0xa0868833)));						
	         rc = true;
	     }
	     catch (IOException ioe)
	     {
	         KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d490),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ad)),	
			StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4bc),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2e)) + ioe.getMessage());
	         // The message goes to level 0, and the full stack trace is logged at level 2.
	         KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b16),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b66),(char)(XorKeyProviderB.nextKey() ^ 0xa086883a)), Log.getStackTraceString(ioe));	
	         rc = false;
	     }
	     finally {
	    	 CommonUtil.safeCloseStream(zis);
	    	 CommonUtil.safeCloseStream(dest);
	     }
	     return rc;
	}
	
	
	/**
	 * The first time it runs for a child app, copies the asset tree under a decoded asset path
	 * into a decoded subpath of webDir, then creates a marker file so that later resets skip the
	 * copy. It does nothing without a child config or a web directory. Copy failures are only
	 * logged by the copiers, and the marker is still created afterwards, so a partial copy is not
	 * repeated.
	 */
	private static void ensureWebMarker() {
                if(appConfig == null || appConfig.webDir == null)
                        return;

                File webMarker = new File(appConfig.webDir + StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4fb),(char)(XorKeyProviderB.nextKey() ^ 0xa08688d3),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b1)));
                if (!webMarker.exists()) {
			copyAssetsRecursive(KonyMain.getAppContext(), StringDecoder.decodeText("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33bed),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ae)), appConfig.webDir + StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232cb),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b3)));
                        try {
                                // createNewFile returns false without an error if the marker
                                // already exists. If it throws, the marker is missing and the copy
                                // runs again on the next reset.
                                webMarker.createNewFile();
                        } catch (IOException e) {
                                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeText("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b48),(char)(XorKeyProviderB.nextKey() ^ 0xa086883c)), Log.getStackTraceString(e));
                        }
                }
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d47f),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b20)), StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688e7),(char)(XorKeyProviderD.nextKey() ^ 0xb718d454),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b2)));
	}	

        /**
         * Tears the current app down in three stages across threads. The calling thread resets
         * databases, worker threads and functional modules. A Runnable on the main thread then
         * clears forms, dialogs, image and skin caches, timers, MVC, push and user widget state.
         * That Runnable finally posts to the Lua handler, which disposes the JavaScript context
         * and builds a new VM. The method returns as soon as the first post is made.
         */
        private static void resetRuntime() {
            JSDatabaseLib.reset();
            WorkerThread.terminateAllWorkerThreads();
            KonyFunctionalModules.reset();

            KonyMain.runOnMainThread(new Runnable() {

                @Override
                public void run()
                {
                    LuaForm.destroyAllForms();
                    LuaForm.cleanHybridForms();
                    LuaBlockUI.dismissBlockUI();
                    LuaAlert.dismissAlerts();
                    KonyImage2.cleanCache();
                    KonySkin.cleanCache();
                    KonyMain.resetState();
                    JSTimerLib.clearTimers();	
                    KonyMVCUtils.reset();
                    KonyPushManager.reset();
                    KonyAppInitializer.resetLaunchModeAndParams();
                    userWidgetsVectorFP.clear();
                    JSUserWidgetLib.reset();
                    // Posted from the main thread, so disposal of the VM starts only after all the
                    // UI state above has been cleared.
                    KonyMain.getLuaHandler().post(new Runnable() {

                        @Override
                        public void run()
                        {
                            // The old agent is stopped before the context is disposed. A new agent
                            // is created further down only when debugging applies.
                            if (debugAgent != null) {
                            	debugAgent.stop();
                            	debugAgent = null;
                            }
                            
                            KonyJSVM.disposeContext(KonyAPILibrary.getAPILibs());
                            
                            // Queued handler messages with what 1 and 7 are removed and a garbage
                            // collection is requested, all before the web assets are checked and
                            // the VM is recreated.
                            KonyMain.getLuaHandler().removeMessages(1);
                            KonyMain.getLuaHandler().removeMessages(7);
                            System.gc();
                            // Reads appConfig, which launchApplication replaced before calling
                            // resetRuntime. The marker check therefore applies to the app now
                            // being launched.
                            ensureWebMarker();
                            
                        	// 3 is the app type launchApplication sets for a child launch, so a
                        	// debug agent is only created for child apps.
                        	if (debugEnabled && KonyMain.getAppType() == 3) {
                        		debugAgent = new JSDebugAgent(debugPort);
                        	}
                        	
                            ((KonyJavaScriptVM)KonyMain.getVM()).initJSVM(debugPort, debugAgent);
                            // Cleared only at the end of the chain, so the next launchApplication
                            // call gets through only after the new VM has been initialised.
                            launching = false;
                            // For the host app (type 0) the MVC flags are cleared. For a child
                            // launch they keep the values launchApplication computed before this
                            // reset.
                            if(KonyMain.getAppType() == 0) {
                                mvcNonRequireFiles=false;
                                mvcRequireFiles=false;
                                mvcWorkerFiles=false;
                            }
                        }
                    });
                }
            });
        }
	
	
	/**
	 * Opens a file under the images directory. It returns null on any failure, including a missing
	 * file or a null config, and the caller must close the stream.
	 */
	public static InputStream getResourceStream(String resource) {
                FileInputStream istr = null;
		try {
			File f = new File(appConfig.imagesDir, resource);
			istr = new FileInputStream(f);
		} catch(Exception e) {
			}
		return istr;
	}

	/**
	 * Builds a file Uri under the images directory without checking that the file exists. A null
	 * name gives null, and any other name needs appConfig to be set.
	 */
	public static Uri getImageUri(String resource) {
		Uri uri = null;
		if(resource!=null) {
			uri = Uri.fromFile(new File(appConfig.imagesDir, resource));
		}
		return uri;
	}

	/**
	 * Decodes a whole image file from the images directory. It returns null without a child
	 * config, after an I/O failure, or when BitmapFactory cannot decode the data. The stream is
	 * closed in the finally block.
	 */
	public static Bitmap getResourceBitmap(String resource){
		if(appConfig == null) return null;
		Bitmap bitmap = null;
                FileInputStream istr = null;
		try {
			File f = new File(appConfig.imagesDir, resource);
			istr = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(istr);
		}catch(Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0,StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b5f),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232eb),(char)(XorKeyProviderB.nextKey() ^ 0xa086883d)),
					StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d444),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ae))+e.getMessage());
		} finally {
                        CommonUtil.safeCloseStream(istr);
		}
		return bitmap;
	}
	/**
	 * Returns a drawable for an image in the images directory, looking in the skin cache first.
	 * Names ending with a decoded suffix go through decodeNinePatch and are returned without
	 * caching. Other files are decoded into a CustomBitmapDrawable, cached under the resource name
	 * and returned. Failures are logged and give null.
	 */
	public static Drawable getResourceDrawable(String resource){
                CustomBitmapDrawable d = null;
		Bitmap bitmap = null;
                FileInputStream istr = null;
		try {
			Object cached = KonySkin.getCachedDrawable(resource, true);
			// Only bitmap drawables are taken from the cache. Any other cached type falls through
			// to a fresh decode from disk.
			if(cached!=null && cached instanceof BitmapDrawable) return (BitmapDrawable) cached;
			File f = new File(appConfig.imagesDir, resource);
			istr = new FileInputStream(f);
            if (resource.endsWith(StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d47b),(char)(XorKeyProviderB.nextKey() ^ 0xa0868838)))) {
                // Returning inside the try still runs the finally block, so the stream is closed
                // after decodeNinePatch has read it.
                return decodeNinePatch(istr, resource);
            } else {
                bitmap = BitmapFactory.decodeStream(istr);
                d = new CustomBitmapDrawable(bitmap);
                KonySkin.putDrawableToCache(resource, d, true);
            }
		}catch(Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0,StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2321c),(char)(XorKeyProviderD.nextKey() ^ 0xb718d497),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b2)),
					StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb23278),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b20))+e.getMessage());
		} finally {
                        CommonUtil.safeCloseStream(istr);
		}
		return d;
	}

    /**
     * Decodes through decodeResourceStream, which reads the nine-patch chunk and fills pad with
     * the padding stored in the file. The empty TypedValue makes the source count as default
     * density, so the bitmap is scaled to the device density. A NinePatchDrawable is returned only
     * when the bitmap carries a valid chunk. Otherwise, and when decoding fails, the result is
     * null, so a file with the suffix but no chunk yields no drawable.
     */
    private static Drawable decodeNinePatch(FileInputStream istr, String resource) {
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
        
        Rect pad = new Rect();
        Bitmap bitmap = BitmapFactory.decodeResourceStream(KonyMain.getAppContext().getResources(), new TypedValue(), istr, pad, options);
        NinePatchDrawable d = null;
        byte[] ninePatchChunk = null;
        if (bitmap != null) {
            ninePatchChunk = bitmap.getNinePatchChunk();
            if (ninePatchChunk != null && NinePatch.isNinePatchChunk(ninePatchChunk)) {
                d = new NinePatchDrawable(KonyMain.getAppContext().getResources(), bitmap, ninePatchChunk, pad, resource);
            }
        }
        return d;
    }

	
	/**
	 * Opens a file from the themes directory, but only for names ending with a decoded suffix. Any
	 * other name, a null name, a missing file or a null config gives null. Open failures are
	 * logged at level 2 with the stack trace.
	 */
	public static InputStream getResource(String resource){
                FileInputStream istr = null;
		if(resource!=null && resource.endsWith(StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232a7),(char)(XorKeyProviderD.nextKey() ^ 0xb718d427),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ab)))){
			try {
				File f = new File(appConfig.themesDir, resource);
				istr = new FileInputStream(f);
			}catch(Exception e){
				KonyApplication.getKonyLoggerInstance().log(2,StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868822),(char)(XorKeyProviderB.nextKey() ^ 0xa086883c)),
						Log.getStackTraceString(e));	
			}
		}
		return istr;
	}
	
	public static AppConfig getAppConfig() {
		return appConfig;
	}	
	
	/**
	 * Returns the text after the last occurrence of a decoded separator in appPath. If the
	 * separator is absent, lastIndexOf gives -1 and idx becomes 0, so the whole path is returned.
	 * A path ending in the separator gives an empty name. It needs a child config.
	 */
	public static String getChildAppName() {
		int idx = appConfig.appPath.lastIndexOf(StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d43e),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b6)))+1;
		return appConfig.appPath.substring(idx, appConfig.appPath.length());
	}
	
	/**
	 * Opens a file with a decoded name in the app root, and the caller must close it. When the
	 * file is missing or no child config is set, it logs and returns null.
	 */
	public static InputStream getApplicationProperties() {
		try {
			File f = new File(appConfig.appPath, StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa086887a),(char)(XorKeyProviderC.nextKey() ^ 0x3fb2322e),(char)(XorKeyProviderB.nextKey() ^ 0xa086883e)));
			return new FileInputStream(f);
		} catch(Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2,StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688e2),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2e)),
					Log.getStackTraceString(e));	
		}
		return null;
	}
	
	/**
	 * Resets themes, closes the local storage database, turns off separate child app data, reloads
	 * i18n bundles and resets custom fonts. It must run after appConfig is settled, because
	 * loadI18nBundles branches on it.
	 */
	public static void init() {
		Themes.reset();
		closeDataBases();
		KonyMain.separateChildAppData = false;
		loadI18nBundles();
		resetCustomFonts();
	}
	
	
	/**
	 * Only the local storage library's database is closed. The library object itself stays
	 * non-null.
	 */
	public static void closeDataBases() {
		if(JSLocalStorageLib.mLocalStorageLib != null) JSLocalStorageLib.mLocalStorageLib.closeDataBase();
	}

	/**
	 * Starts a child app when args[0] holds a path. When args is null or empty, or its first
	 * element is null or the Lua nil, it returns to the host app. For a child it records the
	 * running state, sets app type 3, derives each directory from the path and raises each MVC
	 * flag whose directory passes the reflective check and is non-empty. It then calls init, shows
	 * the splash screen and starts the asynchronous runtime reset. Any Throwable clears launching
	 * and is rethrown unchanged.
	 */
	public static void launchApplication(Object[] args) {
		try {
		if(KonyMain.getActivityContext() == null ) return; // return back if no activity on front
		// A call made while a previous launch is still resetting is ignored, because launching
		// stays true until the last step of resetRuntime.
		if(launching) return;
		launching = true;
		if(args!=null && args.length!=0 && args[0]!=null && args[0] != LuaNil.nil) {
                KonyStartupInitializer.preferences.setChildAppRunningState(true);
	            KonyMain.setAppType(3);
			appConfig =  new AppConfig();
			// args[0] is cast without a type check. A non-String value throws ClassCastException,
			// which the outer catch rethrows after clearing launching.
			appConfig.appPath = (String)args[0];
			if ((stepCounter*(lastStep+stepCounter))%stepModulus != 0) {
				stepCounter = 20;
				lastStep = getStepBase();
			}
			// A missing app path raises LuaError 101 before any directory is derived. By this
			// point appConfig has already been replaced and the app type set to 3.
			if (!new File(appConfig.appPath).exists()) {
				if (((lastStep+stepCounter)*stepCounter)%stepModulus != stepMarker) {
					stepCounter = 39;
					stepMarker = 0;
				}
				throw new LuaError(101, StringDecoder.decodeText("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b10),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4a3)), StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868836),(char)(XorKeyProviderB.nextKey() ^ 0xa086883e))+appConfig.appPath+StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688c4),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ac))); 
			} 
			// Each directory is appPath plus its own decoded suffix, and the three MVC paths below
			// are built from sourceDir instead.
			appConfig.sourceDir = appConfig.appPath + StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4fb),(char)(XorKeyProviderB.nextKey() ^ 0xa086883d)); 
			appConfig.imagesDir = appConfig.appPath + StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d491),(char)(XorKeyProviderB.nextKey() ^ 0xa08688fb),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4a9));
			if (((stepCounter+getStepIncrement())*stepCounter)%stepModulus != stepMarker) {
				stepCounter = 23;
				stepMarker = 55;
			}
			if (((lastStep+stepCounter)*stepCounter)%stepModulus != stepMarker) {
				stepCounter = 71;
				stepMarker = 51;
			}
			if (((lastStep+stepCounter)*stepCounter)%stepModulus != stepMarker) {
				stepCounter = getStepBase();
				stepMarker = 4;
			}
			if ((stepCounter*(lastStep+stepCounter))%stepModulus != 0) {
				stepCounter = 0;
				stepMarker = getStepBase();
			}
			appConfig.themesDir = appConfig.appPath + StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2329f),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b0));
			if ((stepCounter*(lastStep+stepCounter))%stepModulus != 0) {
				stepCounter = 70;
				stepMarker = 80;
			}
			if ((stepCounter*(lastStep+stepCounter))%stepModulus != 0) {
				stepCounter = getStepBase();
				lastStep = getStepBase();
			}
			appConfig.i18nDir = appConfig.appPath+StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa086889e),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232dc),(char)(XorKeyProviderB.nextKey() ^ 0xa0868838));
			appConfig.fontsDir = appConfig.appPath + StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868811),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4fc),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ae));
			appConfig.rawDir = appConfig.appPath+StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb23228),(char)(XorKeyProviderB.nextKey() ^ 0xa086883b));
			appConfig.dataDir = appConfig.appPath+StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4b5),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b0e),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ab));
			appConfig.dataBaseDirPath = appConfig.appPath+StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa08688c8),(char)(XorKeyProviderD.nextKey() ^ 0xb718d49e),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b7));
			appConfig.webDir = appConfig.appPath + StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4c0),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b21));
			appConfig.mvcReqSourceDir=appConfig.sourceDir+StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33ba1),(char)(XorKeyProviderB.nextKey() ^ 0xa086883c),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b0));
			if ((getStepBase()*(lastStep+getStepBase()))%stepModulus != 0) {
				stepCounter = getStepBase();
				stepMarker = getStepBase();
			}
			appConfig.mvcNonReqSourceDir = appConfig.sourceDir + StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2325f),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4a9));
			appConfig.mvcWorkerSourceDir = appConfig.sourceDir + StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d434),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2d)); 									
			// For each MVC directory, the flag is raised only if the directory exists, the
			// reflectively invoked no-argument method on the File returns true, and listFiles
			// finds at least one entry.
			File mvcWorkerSourceDir = new File(appConfig.mvcWorkerSourceDir);
			if(mvcWorkerSourceDir.exists()) {
				Method checkMethod = Class.forName(StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb23289),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2c))).getMethod(StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868820),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4af)));
				try{
				boolean passed = (Boolean) checkMethod.invoke(mvcWorkerSourceDir);				
				if(passed) {
					File [] workerFiles = mvcWorkerSourceDir.listFiles();
					if(workerFiles.length > 0){
						mvcWorkerFiles = true;
					}
				}
			    } catch(InvocationTargetException exp) {
					// The target's own exception is unwrapped from InvocationTargetException, and
					// the outer catch then rethrows it to the caller.
					throw exp.getCause();
			    }
			}
			File f = new File(appConfig.mvcNonReqSourceDir);
			if (f.exists()) {
				Method checkMethod = Class.forName(StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d48a),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b3))).getMethod(StringDecoder.decodeChars("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868811),(char)(XorKeyProviderB.nextKey() ^ 0xa086889d),(char)(XorKeyProviderB.nextKey() ^ 0xa086883f)));
				try{
				boolean passed = (Boolean) checkMethod.invoke(f);
				if(passed) {
					File [] nonRequiredFiles = f.listFiles();
					if(nonRequiredFiles.length > 0){
						mvcNonRequireFiles = true;
					}
				}
			    } catch(InvocationTargetException exp) {
			        throw exp.getCause();
			    }
			}
			File mvcReqSourceDir = new File(appConfig.mvcReqSourceDir);
			if(mvcReqSourceDir.exists()) {
				Method checkMethod = Class.forName(StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b05),(char)(XorKeyProviderA.nextKey() ^ 0xaad33bf8),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b2))).getMethod(StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232dd),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b20)));
                                try{
				boolean passed = (Boolean) checkMethod.invoke(mvcReqSourceDir);
				if(passed) {
					File [] requiredFiles = mvcReqSourceDir.listFiles();
					if(requiredFiles.length > 0){
						mvcRequireFiles = true;
					}						
				} 
                                } catch(InvocationTargetException exp){
                                        throw exp.getCause();
                                }
			}
		} else {
		    // In host mode the app type becomes 0, the running state is cleared and appConfig is
		    // dropped. loadI18nBundles then reads the APK assets, and the file getters return
		    // null.
		    KonyMain.setAppType(0);
            KonyStartupInitializer.preferences.setChildAppRunningState(false);
			appConfig =  null;
		}		
		init();
		KonyMain.getActivityContext().loadSplashScreen();
		// resetRuntime returns once its main-thread work is posted. The VM is rebuilt later on the
		// Lua handler, where launching is cleared.
		resetRuntime();
		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b03),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b29),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b6)), StringDecoder.decodeText("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868871),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4ae)));	
		} catch (Throwable t) {
			// Clearing launching lets a failed launch be retried. sneakyThrow lets checked causes
			// unwrapped from reflection leave this method without being declared.
			launching = false;
			throw sneakyThrow(t);
		}
	}
	private static void resetCustomFonts(){
		CustomFontUtil.reset();
	}
	
	/**
	 * Copies an asset path to toPath. AssetManager.list returns an empty array for a plain file,
	 * which copyAssetFile then copies. For a directory, the target is created with mkdir and each
	 * child is copied recursively with decoded separators. Because mkdir creates only one level,
	 * the parent of toPath must already exist. An IOException while listing is logged and ends
	 * only that branch.
	 */
	private static void copyAssetsRecursive(Context ctx, String path, String toPath) {
		final AssetManager assetManager = ctx.getAssets();
		String assets[] = null;
		try {
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyAssetFile(assetManager, path, toPath);
			} else {
				File distDirectory = new File(toPath);
				distDirectory.mkdir();
				for (int i = 0; i < assets.length; ++i) {
					copyAssetsRecursive(ctx, path + StringDecoder.decodeText(" ",(char)(XorKeyProviderB.nextKey() ^ 0xa086884b),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b21)) + assets[i],
							toPath + StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d4f5),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b0c),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b4)) + assets[i]);
				}
			}
		} catch (IOException ioe) {
			KonyApplication.getKonyLoggerInstance().log(0,StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33bf7),(char)(XorKeyProviderD.nextKey() ^ 0xb718d423),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2d)),
					StringDecoder.decodeChars("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d43d),(char)(XorKeyProviderC.nextKey() ^ 0x3fb23256),(char)(XorKeyProviderC.nextKey() ^ 0x3fb232b4))+path+StringDecoder.decodeChars("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33b15),(char)(XorKeyProviderD.nextKey() ^ 0xb718d46d),(char)(XorKeyProviderB.nextKey() ^ 0xa086883d))+ioe.toString());
		}
	}

	/**
	 * Streams one asset into toPath through a 1 KB buffer, replacing any existing file. Any
	 * exception is logged with the asset path, and bytes already written stay on disk. Both
	 * streams are closed in the finally block.
	 */
	private static void copyAssetFile(AssetManager assetManager, String path,
			String toPath) {
		InputStream ais = null;
		FileOutputStream fos = null;
		try {
			ais = assetManager.open(path);
			fos = new FileOutputStream(toPath);	    
			byte[] buffer = new byte[1024];
			int count;
			while ((count = ais.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0,StringDecoder.decodeText("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb2327a),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4a2)),
					StringDecoder.decodeText("",(char)(XorKeyProviderD.nextKey() ^ 0xb718d44b),(char)(XorKeyProviderB.nextKey() ^ 0xa086883f))+path+StringDecoder.decodeChars("",(char)(XorKeyProviderC.nextKey() ^ 0x3fb232f6),(char)(XorKeyProviderC.nextKey() ^ 0x3fb23290),(char)(XorKeyProviderD.nextKey() ^ 0xb718d4aa))+e.toString());
		} finally {
			CommonUtil.safeCloseStream(ais);
			CommonUtil.safeCloseStream(fos);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown as it is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(t), so the
		// compiler sees that path end.
		throw (T) thrown;
	}
	
}
