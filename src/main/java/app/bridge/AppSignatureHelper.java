package app.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyMain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is an helper class to calculate the android App package-name Signature Hash.
 */

public class AppSignatureHelper extends ContextWrapper {
  public static final String TAG = AppSignatureHelper.class.getSimpleName();
  /**
   * The most recent result is shared here. Each computeHash call overwrites it.
   */
  public static String appHash = null;
  public AppSignatureHelper(Context context) {
    super(context);
  }

  /**
   * Get all the app signatures for the current package
   */
  public ArrayList<String> getAppSignatureHashes() {
    ArrayList<String> appSignaturesHashes = new ArrayList<>();
    try {
      // getPackageName() this package Name.
      String packageName = KonyMain.getAppContext().getPackageName();
      PackageManager packageManager = KonyMain.getAppContext().getPackageManager();
      Signature[] signatures;
      // Get all signatures compatible with SDK 28 and above
      if(Build.VERSION.SDK_INT < 28) {
        signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
      } else {
        signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
      }

      // For each signature create a compatible hash key
      int length = signatures.length;
      for (int i = 0; i < length; i++) {
        Signature signature = signatures[i];
        // The hash input is the package name, a space, then the signature's character string.
        String hash = computeHash(packageName, signature.toCharsString());
        if (hash != null) {
          appSignaturesHashes.add(String.format("%s", hash));
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "Package not found", e);
    }
    return appSignaturesHashes;
  }

  /**
   * Compute Hash packageName with signature value for the given.
   * @param packageName package Name
   * @param signature Signature
   */
  private static String computeHash(String packageName, String signature) {
    String appInfo = packageName + " " + signature;
    try {
      // Compute the hash using SHA-256
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      // Before API 19 the platform default charset is used instead of UTF-8.
      if (Build.VERSION.SDK_INT >= 19) {
        messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
      } else {
        messageDigest.update(appInfo.getBytes());
      }
      // keep only the first 9 bytes
      byte[] hashSignature = messageDigest.digest();
      // Nine bytes encode to exactly 12 Base64 characters with no padding; the first 11 of them
      // are kept.
      hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);

      // encode the truncated hash with Base64, without padding or line wraps
      appHash =  Base64.encodeToString(hashSignature,
              Base64.NO_PADDING |
                      Base64.NO_WRAP);

      appHash = appHash.substring(0,11);

    } catch (NoSuchAlgorithmException e) {
      // In this case the previous appHash is returned, which is null if no earlier call succeeded.
      Log.e(TAG, "No Such Algorithm Exception", e);
    }
    return appHash;
  }


}
