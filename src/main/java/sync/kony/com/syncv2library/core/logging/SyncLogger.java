package sync.kony.com.syncv2library.core.logging;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import sync.kony.com.syncv2library.context.ContextManager;

/**
 * The logger to be used by all sync components.
 * <p>
 * This class is a singleton.
 */
public class SyncLogger {

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialisation
	 * makes that thread-safe.
	 */
	private static class InstanceHolder {
		private static final SyncLogger INSTANCE = new SyncLogger();
	}

	public static SyncLogger getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private KonyNativeFacade facade = null;

	private SyncLogger() {
		try {
			// If construction throws, facade stays null and every log method falls back to
			// android.util.Log.
			facade = new KonyNativeFacade("KNYObjects", null, ContextManager.getInstance().getContext());
			facade.setIndirectionLevel(1);
		} catch (Throwable t) {
			Log.wtf("SyncLogger : ", "Error instantiating logger - " + t.getMessage());
		}
	}

	/**
	 * Log debug message for sync.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void debug(String tag, String message) {
		// Throwable is caught so that logging never throws; the tag is used only by the fallback.
		try {
			facade.logDebug(message);
		} catch (Throwable t) {
			Log.d("SyncLogger : logDebug " + tag, message);
		}
	}

	/**
	 * Log error message for sync.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void error(String tag, String message) {
		try {
			facade.logError(message);
		} catch (Throwable t) {
			Log.e("SyncLogger : logError " + tag, message);
		}
	}

	/**
	 * Log fatal error message for sync.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void fatal(String tag, String message) {
		try {
			facade.logFatal(message);
		} catch (Throwable t) {
			// The fallback for fatal messages writes at warning level.
			Log.w("SyncLogger : logFatal " + tag, message);
		}
	}

	/**
	 * Log info for sync.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void info(String tag, String message) {
		try {
			facade.logInfo(message);
		} catch (Throwable t) {
			Log.d("SyncLogger : logInfo " + tag, message);
		}
	}

	/**
	 * Log perf message for sync at info level.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void perf(String tag, String message) {
		// The prefix shows only in fallback output, because the facade calls take no tag.
		info("SyncPerf " + tag, message);
	}

	/**
	 * Log trace message for sync.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void trace(String tag, String message) {
		try {
			facade.logTrace(message);
		} catch (Throwable t) {
			Log.d("SyncLogger : logTrace " + tag, message);
		}
	}

	/**
	 * Log warning message for sync.
	 * 
	 * @param tag The tag for the message.
	 * @param message The message.
	 */
	public void warning(String tag, String message) {
		try {
			facade.logWarning(message);
		} catch (Throwable t) {
			Log.w("SyncLogger: logWarning " + tag, message);
		}
	}

	// The same levels under the names other sync components call them by.

	public void warn(String tag, String message) {
		warning(tag, message);
	}

	public void verbose(String tag, String message) {
		trace(tag, message);
	}

	public void performance(String tag, String message) {
		perf(tag, message);
	}

	public void logDebug(String tag, String message) {
		debug(tag, message);
	}

	public void logError(String tag, String message) {
		error(tag, message);
	}

	public void logInfo(String tag, String message) {
		info(tag, message);
	}

	public void logTrace(String tag, String message) {
		trace(tag, message);
	}

	public void logWarning(String tag, String message) {
		warning(tag, message);
	}

	public void logVerbose(String tag, String message) {
		trace(tag, message);
	}

	public void logElapsedTime(String tag, String message) {
		perf(tag, message);
	}
}
