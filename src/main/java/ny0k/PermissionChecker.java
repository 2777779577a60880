/*
 * Maps numeric permission IDs to Android runtime permission names, checks whether those
 * permissions are granted, and asks the user for them. Each ID becomes a cached array of
 * permission strings, keeping only those the manifest declares. A fixed set of IDs between 1001
 * and 1023 uses hand-written groups, and any other ID is decoded as a bit mask. Each request
 * stores its callback under a fresh request code, and onRequestPermissionsResult must later be
 * called with that code to deliver a summarized result. Codes are 50000 for ID -1, 50001 denied,
 * 50002 granted and 50004 denied with no rationale offered.
 */
package ny0k;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import app.bridge.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PermissionChecker {

	/**
	 * Created lazily by getPermissionsForId; holds the filtered permission array per ID, or null
	 * when none of that ID's permissions are declared.
	 */
	private static HashMap<Integer, String[]> permissionCache = null;

	// Flags used to determine permissions.
	// At any point, the sum +1 is equal to the next available number
	private static final int[] permissionFlags = {
		1,
		2,
		4,
		8,
		16,
		32,
		64,
		128,
		256,
		512,
		1024,
		2048,
		4096,
		8192,
		16384,
		32768,
		65536,
	};

	// Corresponding permission names to be mapped from flags
	private static final String [] permissionNames = {
		"android.permission.READ_CALENDAR",
		"android.permission.WRITE_CALENDAR",

		"android.permission.CAMERA",

		"android.permission.READ_CONTACTS",
		"android.permission.WRITE_CONTACTS",
		"android.permission.GET_ACCOUNTS",

		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION",

		"android.permission.RECORD_AUDIO",

		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE",

		"android.permission.READ_PHONE_STATE",

		"android.permission.ACCESS_BACKGROUND_LOCATION",

		"android.permission.POST_NOTIFICATIONS",

		// Scoped media permissions

		"android.permission.READ_MEDIA_IMAGES",
		"android.permission.READ_MEDIA_AUDIO",
		"android.permission.READ_MEDIA_VIDEO",

	};

	public static String logTag = "RuntimePermissions";

	/**
	 * Maps each outstanding request code to its callback; registerCallback adds entries and
	 * onRequestPermissionsResult removes them, so a code stays taken only while its request is
	 * pending.
	 */
	private static Hashtable<Integer, PermissionCallback> pendingCallbacks
		= new Hashtable<>();

	/**
	 * Must be declared before manifestPermissions, because static initializers run in text order
	 * and loadManifestPermissions reads this field while manifestPermissions is being initialized.
	 */
	static ArrayList<String> grantedPermissions = null;
	/**
	 * Contains only names from permissionNames that the manifest requests, so every lookup below
	 * also drops undeclared permissions.
	 */
	private static ArrayList<String> manifestPermissions
		= loadManifestPermissions();

	/**
	 * Receives one summarized code: 50000, 50001, 50002 or 50004.
	 */
	public static interface PermissionCallback {
		void onResult(final int permissionResult);
	}

	public static synchronized
		ArrayList<String> loadManifestPermissions()
	{
		// Synchronized with a cached list, so the package lookup runs once; if it throws
		// NameNotFoundException, the error is logged at level 2, null is returned, and the next
		// call tries again.
		if(grantedPermissions == null) {
			try {
				final List<String> grantedPermissions;
				grantedPermissions = Arrays.asList(
					KonyMain.getAppContext().getPackageManager().
					getPackageInfo(
						KonyMain.getAppContext().getPackageName(),
						PackageManager.GET_PERMISSIONS
					).requestedPermissions
				);

				PermissionChecker.grantedPermissions = new ArrayList<String>();

				// Walks permissionNames rather than the manifest list, so the result keeps the
				// table's order and ignores manifest entries that are not in the table.
				for(String p:permissionNames) {
					if(grantedPermissions.contains(p)) {
						PermissionChecker.grantedPermissions.add(p);
					}
				}

			} catch (PackageManager.NameNotFoundException ex) {
				KonyApplication.getInstance().log(
					2,
					logTag,
					ex.toString()
				);
			}
		}

		return PermissionChecker.grantedPermissions;
	}

	// Maps each permission flag to its permission string.
	public static HashMap<Integer, String> buildFlagMap() {
		// Both arrays have 17 entries paired by index, so flag 4 maps to CAMERA and 65536 to
		// READ_MEDIA_VIDEO; a new permission must be appended to both arrays at the same position.
		HashMap<Integer, String> dangerousPermissions = new HashMap<Integer, String>();
		final int length = permissionFlags.length;

		for (int i = 0; i < length; i++) {
			dangerousPermissions.put(
				permissionFlags[i],
				permissionNames[i]
			);
		}

		return dangerousPermissions;
	}

	private static HashMap<Integer, String> flagToPermission = buildFlagMap();

	/**
	 * Returns the declared permissions for an ID, or null when none apply; every caller treats
	 * null as denied.
	 */
	private static String[] getPermissionsForId(int permissionId) {
		if (permissionCache == null) {
			permissionCache = new HashMap<Integer, String[]>();
		}
		String[] permissionStrings = permissionCache.get(permissionId);

		// Cache permission strings for each permission ID

		if (permissionStrings == null) {

			ArrayList<String> permissions = new ArrayList<String>(3);

			switch (permissionId) {
				// Special cases for IDs which represent a group of permissions
				case 1001:

					// Each grouped case adds only what manifestPermissions contains, so a manifest
					// declaring just coarse location gives 1001 a one-element array.
					if(manifestPermissions.contains(
						Manifest.permission.ACCESS_COARSE_LOCATION
					)) {
						permissions.add(
							Manifest.permission.ACCESS_COARSE_LOCATION
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.ACCESS_FINE_LOCATION
					)) {
						permissions.add(
							Manifest.permission.ACCESS_FINE_LOCATION
						);
					}

					break;
				case 1003: {
					if(manifestPermissions.contains(Manifest.permission.CAMERA))
					permissions.add(
						Manifest.permission.CAMERA
					);
				} break;

				case 1005:
					if(manifestPermissions.contains(
						Manifest.permission.READ_CONTACTS
					)) {
						permissions.add(
							Manifest.permission.READ_CONTACTS
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.WRITE_CONTACTS
					)) {
						permissions.add(
							Manifest.permission.WRITE_CONTACTS
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.GET_ACCOUNTS
					)) {
						permissions.add(
							Manifest.permission.GET_ACCOUNTS
						);
					}

					break;

				case 1007:

					if(manifestPermissions.contains(
						Manifest.permission.READ_CALENDAR
					)) {
						permissions.add(
							Manifest.permission.READ_CALENDAR
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.WRITE_CALENDAR
					)) {
						permissions.add(
							Manifest.permission.WRITE_CALENDAR
						);
					}

					break;

				case 1009:
					if(manifestPermissions.contains(
						Manifest.permission.READ_EXTERNAL_STORAGE
					)) {
						permissions.add(
							Manifest.permission.READ_EXTERNAL_STORAGE
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.WRITE_EXTERNAL_STORAGE
					)) {
						permissions.add(
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						);
					}

					break;

				case 1011:
					// No permissions are requested for this ID
					break;

				case 1021:

					// Background location also requests the foreground location permissions
					if(manifestPermissions.contains(
						Manifest.permission.ACCESS_BACKGROUND_LOCATION
					)) {
						permissions.add(
							Manifest.permission.ACCESS_BACKGROUND_LOCATION
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.ACCESS_COARSE_LOCATION
					)) {
						permissions.add(
							Manifest.permission.ACCESS_COARSE_LOCATION
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.ACCESS_FINE_LOCATION
					)) {
						permissions.add(
							Manifest.permission.ACCESS_FINE_LOCATION
						);
					}

					break;
				case 1022:

					if(
						manifestPermissions.contains(
							Manifest.permission.POST_NOTIFICATIONS
						)) {
						permissions.add(
							Manifest.permission.POST_NOTIFICATIONS
						);
					}
					break;

				case 1023:
					if(manifestPermissions.contains(
						Manifest.permission.READ_MEDIA_IMAGES
					)) {
						permissions.add(
							Manifest.permission.READ_MEDIA_IMAGES
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.READ_MEDIA_AUDIO
					)) {
						permissions.add(
							Manifest.permission.READ_MEDIA_AUDIO
						);
					}

					if(manifestPermissions.contains(
						Manifest.permission.READ_MEDIA_VIDEO
					)) {
						permissions.add(
							Manifest.permission.READ_MEDIA_VIDEO
						);
					}
					break;

				// Any ID not listed above is read as a bit mask where each set bit selects the
				// name at the same index: 6 = 2|4 yields WRITE_CALENDAR and CAMERA, each kept only
				// if declared.
				default:
					int length = permissionFlags.length;
					// Simpler check/mapping for individual permission ID
					for (int i = 0; i < length; i++) {

						int permissionFlag = permissionFlags[i];

						if ((permissionId & permissionFlag) == permissionFlag) {
							if (manifestPermissions.contains(permissionNames[i])){
								permissions.add(
									flagToPermission.get(permissionFlag)
								);
							}
						}

					}
			}

			// An empty list leaves permissionStrings null, and that null is what gets cached and
			// returned.
			if (!permissions.isEmpty()) {
				permissionStrings = new String[permissions.size()];
				permissions.toArray(permissionStrings);
			}

			permissionCache.put(
				permissionId,
				permissionStrings
			);
		}
		return permissionStrings;
	}

	/**
	 * When the check reports denied, this asks the user and blocks until they answer; a second
	 * denial throws LuaError 2300 with the caller's message, while ID -1 returns 50000 without any
	 * request.
	 */
	public static int checkPermissionOrThrow(
		final int permissionId,
		final String errorMessage
	) {
		int permResult = checkPermission(
			permissionId
		);

		if(permResult == 50001) {
			permResult = requestPermissionBlocking(permissionId);

			if(
				permResult ==
				50001
			) {
				throw new LuaError(
					2300,
					"PermissionError",
					errorMessage
				);
			}
		}

		return permResult;
	}

	public static int checkPermission(int permissionId) {

		// ID -1 short-circuits to 50000 without looking up any permissions.
		if(permissionId == -1) {
			return 50000;
		}

		final String[] permissions = getPermissionsForId(permissionId);
		final Context ctx = KonyMain.getAppContext();

		// The else pairs with this if, not with the loop: a null context or an ID with no declared
		// permissions gives 50001, any single denied permission also gives 50001, and only
		// all-granted reaches 50002.
		if(permissions != null && ctx != null)
		for(String p:permissions) {
			if(ActivityCompat.checkSelfPermission(
				ctx,
				p
				) == PackageManager.PERMISSION_DENIED
			) {
				return 50001;
			}
		} else {
			return 50001;
		}
		return 50002;
	}

	/**
	 * Must run on a thread other than the one that calls onRequestPermissionsResult, because it
	 * waits on the ResultWaiter until its onResult stores a value; interrupts are ignored and the
	 * wait resumes.
	 */
	private static int requestPermissionBlocking(
		final int permissionId
	) {
		if(permissionId == -1) {
			return 50000;
		}

		int permResult = 50001;
		final String[] permissions = getPermissionsForId(permissionId);
		final Activity activity = KonyMain.getActivityContext();

		if(permissions != null && activity != null) {
			ResultWaiter cb = new ResultWaiter();
			int requestCode = registerCallback(cb);

			ActivityCompat.requestPermissions(activity, permissions, requestCode);

			synchronized(cb) {
				permResult = cb.pendingResult;
				// Integer.MIN_VALUE means no answer yet; reading pendingResult under the monitor
				// before waiting also catches an answer that arrived before the first wait.
				while(permResult == Integer.MIN_VALUE) {
					try {
						KonyApplication.getInstance().log(
							0,
							"RuntimePermissions",
							"Waiting for permission"
						);
						cb.wait();
					} catch(InterruptedException e) {

					}
					permResult = cb.pendingResult;
				}
			}
			return permResult;
		}

		return 50001;
	}

	public static void requestPermission(
		int permissionId,
		final PermissionCallback callback
	) {
		if(permissionId == -1) {
			// Even the immediate answers are posted through KonyMain.getHandlerHolder(), so the callback never
			// runs inside this call.
			KonyMain.getHandlerHolder().post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(50000);
				}
			});
			return;
		}

		final String[] permissions = getPermissionsForId(permissionId);
		final Activity activity = KonyMain.getActivityContext();

		// With both present, the callback is invoked later by onRequestPermissionsResult under
		// this request code; otherwise 50001 is posted.
		if(permissions != null && activity != null) {
			final int requestCode = registerCallback(callback);
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
			return;
		}

		KonyMain.getHandlerHolder().post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(50001);
			}
		});
	}

	/**
	 * An empty result array counts as denied; otherwise any PERMISSION_DENIED entry gives 50001,
	 * so {GRANTED, DENIED} yields 50001 and {GRANTED, GRANTED} yields 50002.
	 */
	private static int summarizeResultCodes(
		final int[] permissionResults
	) {
		final int permissionResultsLength = permissionResults.length;

		if(permissionResultsLength == 0) {
			return 50001;
		}

		int permResult = 50002;
		for(
			int perms = 0;
			perms < permissionResultsLength;
			++perms)
		{
			if(permissionResults[perms] == PackageManager.PERMISSION_DENIED) {
				permResult = 50001;
				break;
			}
		}

		return permResult;
	}

	// Result code for each permission, marking permanently denied ones
	private static int[] computeResultCodes(
		String[] permissionStrings,
		int permissionResults[]
	) {
		// Produces one code per entry, in the same order: {GRANTED, DENIED with rationale, DENIED
		// without} becomes {50002, 50001, 50004}.
		final int resultLength = permissionResults.length;
		final int[] finalResult = new int[resultLength];

		for(
			int result = 0;
			result < resultLength;
			++result
		) {
			int prResult = 50001;

			if(
				permissionResults[result] ==
				PackageManager.PERMISSION_DENIED)
			{
				prResult = 50001;
				if(isPermanentlyDenied(permissionStrings[result])) {
					prResult = 50004;
				}
			}
			else {
				prResult = 50002;
			}
			finalResult[result] = prResult;
		}

		return finalResult;
	}

	/**
	 * Below API 23, or with no activity from getActContext, this always returns false; otherwise a
	 * denial counts as permanent when the platform would show no rationale.
	 */
	private static boolean isPermanentlyDenied(String permission) {
		boolean isPermanentlyDenied = false;
		final KonyMain context = KonyMain.getActContext();

		if(
			Build.VERSION.SDK_INT >=
			Build.VERSION_CODES.M
		)
		if(context != null)
		if(!context.shouldShowRequestPermissionRationale(
			permission
		)) {
			isPermanentlyDenied = true;
		}

		return isPermanentlyDenied;
	}

	private static int summarizeResults(
		String[] permissionStrings,
		int[] permissionResults
	) {
		final int permissionResultsLength = permissionResults.length;

		if(permissionResultsLength == 0) {
			return 50001;
		}

		// Unlike summarizeResultCodes, this keeps scanning after a denial that still offers a
		// rationale, so a later permanent denial raises the result: {DENIED with rationale, DENIED
		// without} gives 50004, and the loop stops at the first 50004.
		int permResult = 50002;
		for(
			int perms = 0;
			perms < permissionResultsLength;
			++perms)
		{
			if(permissionResults[perms] == PackageManager.PERMISSION_DENIED) {
				permResult = 50001;

				final KonyMain context = KonyMain.getActContext();

				if(
					Build.VERSION.SDK_INT >=
					Build.VERSION_CODES.M
				)
				if(context != null)
				if(!context.shouldShowRequestPermissionRationale(
					permissionStrings[perms]
				)) {
					permResult = 50004;
					break;
				}
			}
		}

		return permResult;
	}

	public static void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults
	) {
		// Removing the entry frees the request code for reuse; an unregistered code yields null
		// and the result is dropped.
		PermissionCallback listener = pendingCallbacks.remove(
			requestCode
		);
		int permResult = 50001;

		// PermissionResultCallback listeners choose the format through their flags; any other
		// callback, ResultWaiter included, gets the summarizeResultCodes value.
		if(listener instanceof PermissionRequester.PermissionResultCallback) {
			PermissionRequester.PermissionResultCallback mListener = (PermissionRequester.PermissionResultCallback) listener;

			// Per-permission results (supportsMultiple) take priority over the permanent-denial check
			// (neverAskAgain) when both are set.
			if(mListener.supportsMultiple) {
				int permResults[] = computeResultCodes(
					permissions,
					grantResults
				);
				mListener.onPermissionResults(permissions, permResults);

			}
			else if(mListener.neverAskAgain) {
				permResult = summarizeResults(
					permissions,
					grantResults
				);

				mListener.onResult(permResult);
			} else {
				permResult = summarizeResultCodes(grantResults);
				mListener.onResult(permResult);
			}
		} else if(listener != null) {
			permResult = summarizeResultCodes(grantResults);
			listener.onResult(permResult);
		}
	}

	/**
	 * 1022 and 1023 count as known only on API 33 (TIRAMISU) or later; below that they reach the
	 * break and return false, as every unlisted ID does.
	 */
	public static boolean isKnownRequestCode(int permissionId) {
		switch(permissionId) {
			case 1001:
			case 1003:
			case 1005:
			case 1007:
			case 1009:
			case 1011:
			case 1021: return true;
			case 1022:
			case 1023:
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					return true;
				}
			}
				break;
		}

		return false;
	}

	/**
	 * Checks one permission name directly, with no ID mapping or manifest filtering; the result is
	 * only ever 50001 or 50002.
	 */
	public static int checkPermission(final String permissionName) {
		int result = 50002;
		final Context ctx = KonyMain.getAppContext();

		if(ActivityCompat.checkSelfPermission(
			ctx,
			permissionName
			) == PackageManager.PERMISSION_DENIED
		) {
			result = 50001;
		} else {
			result = 50002;
		}

		return result;
	}

	public static void requestPermission(String permissionName, PermissionCallback callback) {
		final Activity activity = KonyMain.getActivityContext();

		// With no activity, 50001 is posted; otherwise the answer arrives through
		// onRequestPermissionsResult.
		if(activity == null) {
			KonyMain.getHandlerHolder().post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(50001);
					}
				});
			return;
		}

		final int requestCode = registerCallback(callback);
		ActivityCompat.requestPermissions(activity, new String[]{permissionName}, requestCode);
	}

	public static void requestPermissions(final String[] permissions, final PermissionCallback callback) {
		final Activity activity = KonyMain.getActivityContext();
		// With no activity, only PermissionResultCallback listeners are told, with 50001 for every
		// permission; other callback types receive no call.
		if(activity == null) {
			KonyMain.getHandlerHolder().post(new Runnable() {
				@Override
				public void run() {
					int[] permissionResults = new int[permissions.length];
					Arrays.fill(permissionResults, 50001);

					if(callback instanceof PermissionRequester.PermissionResultCallback) {
						PermissionRequester.PermissionResultCallback mListener = (
							(PermissionRequester.PermissionResultCallback)callback
						);
						mListener.onPermissionResults(permissions, permissionResults);
					}
				}
			});
			return;
		}

		final int requestCode = registerCallback(callback);
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static boolean isAutoRevokeWhitelisted() {
		boolean needsSafeMode = true;
		// Below API 30 (R) this returns true; from API 30 on, it returns the PackageManager's
		// answer for this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			final Context ctx = KonyMain.getAppContext();
			final PackageManager pcm = ctx.getPackageManager();
			needsSafeMode = pcm.isAutoRevokeWhitelisted();
		}
		return needsSafeMode;
	}

	/**
	 * Picks the smallest non-negative code not in pendingCallbacks, so with 0 and 2 pending it
	 * returns 1; synchronized so two callers cannot claim the same code.
	 */
	private static synchronized int registerCallback(PermissionCallback callback) {
		int requestCode = 0;
		while(pendingCallbacks.containsKey(requestCode)) {
			requestCode++;
		}
		pendingCallbacks.put(requestCode, callback);
		return requestCode;
	}

	/**
	 * One-shot bridge for requestPermissionBlocking: onResult stores the code under this object's
	 * monitor and wakes the waiting thread.
	 */
	private static class ResultWaiter implements PermissionCallback {
		int pendingResult = Integer.MIN_VALUE;

		@Override
		public synchronized void onResult(
			final int permissionResult
		) {
			pendingResult = permissionResult;
			notify();
		}
	}
}
