/*
 * Stores short strings encrypted with an RSA key pair kept in the Android keystore. The
 * ciphertexts are held Base64-encoded in a private SharedPreferences file, keyed by the caller's
 * identifier. saveSecureString encrypts with the public key and commits, getSecureDataTable reads
 * and decrypts with the private key into a LuaTable, and removeSecureString deletes an entry. The
 * key pair's alias is a random UUID created on first use and saved in the same preferences. The
 * keystore, key entry, both keys and the preferences are cached in static fields on first lookup,
 * so later calls reuse them.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KonyKeyChainManager {
	private static final String TAG = "KonyKeyChainManager";
	public static final String IDENTIFIER_KEY = "identifier";
    public static final String SECURE_DATA_KEY = "securedata";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"; 

    /**
     * Status codes returned to callers are 0 on success and negative numbers for each kind of
     * failure.
     */
    private static final int SUCCESS = 0;
    public static final int ERR_UNKNOWN = -50;
    public static final int ERR_CANCELLED = -4;
    private static final int ERR_STORAGE_FAILED = -36;
    private static final int ERR_NOT_FOUND = -25300;
    private static final int ERR_TOO_LONG = -25311;
    private static final String KEY_ALIAS_PREF = "keystore_privatekey_alias";

    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    private static KeyStore keyStore = null;
    /**
     * privateKeyEntry, publicKey and privateKey stay null after a failed lookup, so the next call
     * tries again.
     */
    private static KeyStore.PrivateKeyEntry privateKeyEntry = null;
    private static PrivateKey privateKey = null;
    private static PublicKey publicKey = null;
    private static SharedPreferences preferences = null;

    /**
     * Returns ERR_NOT_FOUND when nothing is stored under identifier; otherwise it returns SUCCESS
     * or ERR_STORAGE_FAILED, depending on whether the synchronous commit wrote the removal.
     */
    public static int removeSecureString(String identifier) {
        int returnCode = ERR_NOT_FOUND;
        String encrypted = getPreferences().getString(identifier, null);
        if(encrypted != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove(identifier);
            boolean isRemoved = editor.commit();
            returnCode = isRemoved ? SUCCESS : ERR_STORAGE_FAILED;
        }
        return returnCode;
    }


    /**
     * Returns ERR_TOO_LONG for oversize input, ERR_STORAGE_FAILED when encryption yields null or
     * the commit fails, and SUCCESS otherwise; an existing value under identifier is overwritten.
     * The limit 245 is 256 minus 11, the PKCS#1 v1.5 padding overhead, which is the most one
     * 2048-bit RSA block can carry.
     */
    public static int saveSecureString(String identifier, String strToEncrypt) {
        // strings longer than 245 bytes in UTF-8 are rejected before RSA encryption
        if(strToEncrypt.getBytes(StandardCharsets.UTF_8).length > 245) {
            return ERR_TOO_LONG;
        }

        int errorCode = ERR_STORAGE_FAILED;
        String encrypted = encryptWithPublicKey(strToEncrypt);
        if(encrypted != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(identifier, encrypted);
            boolean isSaved = editor.commit();
            errorCode = isSaved ? SUCCESS : ERR_STORAGE_FAILED;
        }
        return errorCode;
    }

    /**
     * Encrypts the UTF-8 bytes as one RSA block and returns Base64 text, with the line breaks that
     * Base64.DEFAULT inserts. Any listed exception is logged and null is returned, which
     * saveSecureString treats as a storage failure.
     */
    public static String encryptWithPublicKey(String inputStr) {
        String base64Encoded = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);

            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey2());

            // write the encrypted string to a base64-encoded string
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(inputStr.getBytes("UTF-8"));
            // Closing the stream runs the cipher's final step; the ciphertext bytes exist in
            // outputStream only after this.
            cipherOutputStream.close();

            byte[] cipherBytes = outputStream.toByteArray();
            base64Encoded = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        }
        catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException e) {
       	 	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }
        return base64Encoded;
    }
    /**
     * Reverses encryptWithPublicKey: it Base64-decodes, decrypts through a CipherInputStream and
     * rebuilds the UTF-8 string. A null input, as when nothing is stored, or a listed exception
     * gives null.
     */
    private static String decryptWithPrivateKey(String encrypted) {
        String output = null;
        if(encrypted != null) {
            try {
                Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, getPrivateKey2());

                CipherInputStream inputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT)), cipher);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int nextByte;
                // Copies the plaintext one byte at a time until the cipher stream reports the end
                // of data.
                while ((nextByte = bufferedInputStream.read()) != -1) {
                    outputStream.write((byte)nextByte);
                }
                output = outputStream.toString("UTF-8");
            }
            catch(NoSuchAlgorithmException | IOException | InvalidKeyException | NoSuchPaddingException e) {
            	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
            }
        }
        return output;
    }

    /**
     * The alias is the UUID kept under KEY_ALIAS_PREF, so it stays the same across launches for as
     * long as the preferences file survives.
     */
    public static String getStoredKeyAlias() {
        return getOrCreateUuid(KEY_ALIAS_PREF);
    }

    /**
     * Creates the key pair the first time its alias is missing from the keystore, then reads the
     * entry and caches it; later calls return the cached entry without touching the keystore.
     */
    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        if (privateKeyEntry == null) {
            try {
                String alias = getStoredKeyAlias();
                if (!getKeyStore().containsAlias(alias)) {
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);
                    Calendar calendar = Calendar.getInstance();
                    // Certificate validity runs from 26 hours before now to 30 years after now;
                    // for example, a key generated at noon is valid from 10:00 the previous day.
                    calendar.add(Calendar.HOUR_OF_DAY,-26);
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR,30);
                    AlgorithmParameterSpec generatorSpec = null;
                    // API levels 18 to 22 use KeyPairGeneratorSpec, with a self-signed subject,
                    // serial 1 and the dates above. API 23 and later use KeyGenParameterSpec,
                    // limited to decryption with PKCS#1 padding and ECB.
                    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    	 generatorSpec = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext())
                    	    .setAlias(alias)
                    	    .setSubject(new X500Principal("CN=kony"))
                    	    .setSerialNumber(BigInteger.ONE)
                    	    .setStartDate(calendar.getTime())
                    	    .setEndDate(end.getTime())
                    	    .build();
                    	
                    }else if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
						generatorSpec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
								.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
								.setBlockModes(KeyProperties.BLOCK_MODE_ECB).build();
					} 
                    keyPairGenerator.initialize(generatorSpec);
                    keyPairGenerator.generateKeyPair();
                }
                // The entry is read back from the keystore whether it was just generated or
                // already existed; the null argument passes no protection parameter.
                privateKeyEntry = (KeyStore.PrivateKeyEntry)getKeyStore().getEntry(alias, null);
            }
            catch(KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException| UnrecoverableEntryException | InvalidAlgorithmParameterException e) {
            	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
            }
        }
        return privateKeyEntry;
    }
    
    /**
     * Opens the Android keystore once; load(null) is the form this provider takes, since it has no
     * file or password.
     */
    public static KeyStore getKeyStore() {
        if(keyStore == null) {
            try {
                keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
                keyStore.load(null);
            }
            catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
            }
        }
        return keyStore;
    }

    /**
     * The public key comes from the certificate of the cached entry, and it stays null while no
     * entry can be obtained.
     */
    public static PublicKey getPublicKey2() {
        if (publicKey == null) {
            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
            if (entry != null) {
                publicKey = entry.getCertificate().getPublicKey();
            }
        }
        return publicKey;
    }

    public static PrivateKey getPrivateKey2() {
        if (privateKey == null) {
            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
            if (entry != null) {
                privateKey = entry.getPrivateKey();
            }
        }
        return privateKey;
    }
    /**
     * Returns a table with identifier and securedata fields when the value under key decrypts, and
     * an empty table when nothing is stored or decryption fails.
     */
    public static LuaTable getSecureDataTable(String key) {
        LuaTable t = new LuaTable();

        String encrypted = getPreferences().getString(key, null);
        String decrypted = decryptWithPrivateKey(encrypted);

        // if we have a key in our bag w/some data, build
        // and populate the table object
        if (decrypted != null) {
            t.setTable(IDENTIFIER_KEY, key);
            t.setTable(SECURE_DATA_KEY, decrypted);
        }
        return t;
    }


    /**
     * The file name is the decimal hashCode of the package name followed by KonyKeychain, so it
     * can be negative and start with a minus sign; MODE_PRIVATE limits access to this app.
     */
    public static SharedPreferences getPreferences() {
        if(preferences == null) {
            String append = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            String prefName = Integer.toString(append.hashCode());
            preferences = KonyMain.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * On first use, generates a random UUID, stores it Base64-encoded after passing its bytes
     * through KonyJSVM.parseData with arguments 1 and 2, and returns the plain UUID. On later
     * calls, it Base64-decodes the stored text, passes it to parseData with arguments 0 and 2, and
     * reads the result as UTF-8.
     */
    public static String getOrCreateUuid(String key) {
        if(getPreferences().getString(key, null) == null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            try {
                String uuid = UUID.randomUUID().toString();
                String newVal = Base64.encodeToString(KonyJSVM.parseData(uuid.getBytes("UTF-8"), 1, 2), Base64.DEFAULT);
                editor.putString(key, newVal);
                // commit writes synchronously, so the stored alias is on disk before
                // getPrivateKeyEntry generates a key under it.
                editor.commit();
                return uuid;
            }
            catch(UnsupportedEncodingException e) {
            	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
            }
        }
        String val = getPreferences().getString(key, null);
        byte[] decodedVal = KonyJSVM.parseData(Base64.decode(val, Base64.DEFAULT), 0, 2);
        try {
            return new String(decodedVal, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
        	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }
        return null;
    }

}
