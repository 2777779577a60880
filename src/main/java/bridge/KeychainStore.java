/*
 * Keeps short secret strings in an app-private preferences file. Each string is RSA-encrypted with
 * a key pair held in the Android keystore and stored as Base64 under the caller's identifier.
 * Store, fetch and remove go through getPreferences, while encryption and decryption reach the key
 * pair through getPublicKey2 and getPrivateKey2, which both derive from getPrivateKeyEntry. That
 * entry lives under an alias kept in the same preferences file, and first use creates both the
 * alias and the key pair. The keystore, entry, keys and preferences are cached in static fields
 * after their first successful lookup and reused by later calls.
 */
package bridge;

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
import java.nio.charset.Charset;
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

/**
 * All members are static, so callers use the class without an instance; store and remove report
 * integer status codes and fetch reports a table.
 */
public class KeychainStore {
    /**
     * Lazily filled caches shared by every method; once set they are never reset to null, so a key
     * pair loaded or generated in one call serves the rest of the process.
     */
    private static KeyStore keyStore = null;
    private static KeyStore.PrivateKeyEntry privateKeyEntry = null;
    private static PrivateKey privateKey = null;
    private static PublicKey publicKey = null;
    /**
     * The same file holds both the encrypted entries and the key alias under
     * keystore_privatekey_alias.
     */
    private static SharedPreferences preferences = null;

    /**
     * Encrypts securedata and writes it under identifier, replacing any earlier value. The
     * 245-byte cap equals one PKCS#1 v1.5 block for a 256-byte modulus (256 − 11 padding bytes):
     * 245 ASCII characters pass, while 123 two-byte characters make 246 bytes and return -25311.
     */
    static int storeSecureData(String identifier, String securedata) {
        //Data longer than 245 bytes in UTF-8 is rejected before RSA encryption
        if (securedata.getBytes(Charset.forName("UTF-8")).length > 245) {
            //Size of the data is not valid
            return -25311;
        }
        int returnValue = -36;
        // encryptData returns null after any caught crypto or I/O failure, which skips the write
        // and leaves returnValue at -36.
        String encryptedSecureData = encryptData(securedata);
        if (encryptedSecureData != null) {
            SharedPreferences.Editor keyChainSharedPreferencesEditor = getPreferences().edit();
            keyChainSharedPreferencesEditor.putString(identifier, encryptedSecureData);
            //Commit synchronously so the result can be reported.
            returnValue = keyChainSharedPreferencesEditor.commit() ? 0 : -36;
        }
        //Possible error codes are 0 and -36
        //-36 if the value could not be stored.
        return returnValue;
    }

    /**
     * An unknown identifier makes getString return null, decryptData passes that straight back,
     * and the caller gets an empty table; a stored value that fails to decrypt ends the same way.
     * On success the table holds the identifier and the plaintext under the keys identifier and
     * securedata.
     */
    static LuaTable fetchSecureData(String identifier) {
        LuaTable retrievedValuesTable = new LuaTable();
        //If data is not found for the identifier, return a empty luatable
        SharedPreferences preferences = getPreferences();
        String encryptedSecureData = preferences.getString(identifier, null);
        String decryptedData = decryptData(encryptedSecureData);
        if (decryptedData != null) {
            retrievedValuesTable.setTable("identifier", identifier);
            retrievedValuesTable.setTable("securedata", decryptedData);
        }
        return retrievedValuesTable;
    }

    /**
     * Reads the value first only to tell a missing identifier (-25300, nothing written) from a
     * removal whose commit failed (-36).
     */
    static int removeSecureData(String identifier) {
        int resultStatus = -25300;
        SharedPreferences preferences = getPreferences();
        String encryptedSecureData = preferences.getString(identifier, null);
        if (encryptedSecureData != null) {
            SharedPreferences.Editor keyChainSharedPreferencesEditor = getPreferences().edit();
            keyChainSharedPreferencesEditor.remove(identifier);
            //Commit synchronously so the result can be reported.
            resultStatus = keyChainSharedPreferencesEditor.commit() ? 0 : -36;
        }
        //Possible error codes are 0, -36 and -25300
        //-25300 if the data is not found.
        return resultStatus;
    }


    /**
     * The file name is the decimal hashCode of the package name plus a fixed suffix, so it stays
     * the same for one app across launches; String.hashCode can be negative, so the name may start
     * with a minus sign.
     */
    static SharedPreferences getPreferences() {
        if (preferences == null) {
            String prefName = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            int hash = prefName.hashCode();
            prefName = String.valueOf(hash);
            preferences = KonyMain.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns null when given null or after logging a caught exception. With PKCS#1 padding the
     * cipher stream yields plaintext only once its input is exhausted and the final step runs, so
     * the loop below collects everything at the end.
     */
    private static String decryptData(String encryptedSecureData) {
        String decryptedSecureData = null;
        if (encryptedSecureData != null) {
            try {
                Cipher cipherDecryptionObject = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipherDecryptionObject.init(Cipher.DECRYPT_MODE, getPrivateKey2());
                // DEFAULT decoding accepts the line breaks that encryptData's DEFAULT encoding
                // inserted.
                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedSecureData, Base64.DEFAULT)), cipherDecryptionObject);

                BufferedInputStream bis = new BufferedInputStream(cipherInputStream);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();

                // Reads one byte at a time until -1; the BufferedInputStream keeps these
                // single-byte reads from each going straight to the cipher stream.
                for (int result = bis.read(); result != -1; result = bis.read())
                    buf.write((byte) result);
                // Decoding as UTF-8 matches the UTF-8 bytes that encryptData encrypted.
                decryptedSecureData = buf.toString("UTF-8");
            } catch (NoSuchAlgorithmException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (NoSuchPaddingException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (IOException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            }
        }
        return decryptedSecureData;
    }

    /**
     * Encrypts with the public key and returns Base64 text, or null after logging a caught
     * failure. One PKCS#1 block comes out the size of the modulus, so a 256-byte modulus gives 256
     * bytes and 344 Base64 characters plus the line breaks DEFAULT adds.
     */
    static String encryptData(String data) {
        String encryptedData = null;
        try {
            Cipher cipherEncryptionObject = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipherEncryptionObject.init(Cipher.ENCRYPT_MODE, getPublicKey2());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipherEncryptionObject);
            cipherOutputStream.write(data.getBytes("UTF-8"));
            // Closing runs the cipher's final step; before it the RSA cipher only buffers input,
            // so outputStream would still be empty.
            cipherOutputStream.close();
            byte[] vals = outputStream.toByteArray();
            encryptedData = Base64.encodeToString(vals, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException nse) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(nse));
        } catch (NoSuchPaddingException nspe) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(nspe));
        } catch (InvalidKeyException ike) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(ike));
        } catch (IOException ioe) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(ioe));
        }
        return encryptedData;
    }

    /**
     * AndroidKeyStore must be loaded with load(null) before it answers queries. Failures are only
     * logged and the field is returned as it stands, which is null if getInstance threw.
     */
    static KeyStore getKeyStore() {
        if (keyStore == null) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            } catch (IOException ioe) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(ioe));
            } catch (NoSuchAlgorithmException nse) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(nse));
            } catch (CertificateException ce) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(ce));
            } catch (KeyStoreException kse) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(kse));
            }
        }
        return keyStore;
    }

    /**
     * Both key getters derive from the cached entry, so the first call of either may generate the
     * key pair; a null entry leaves the key null, and the next call tries again.
     */
    static PrivateKey getPrivateKey2() {
        if (privateKey == null) {
            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
            if (entry != null) {
                privateKey = entry.getPrivateKey();
            }
        }
        return privateKey;
    }

    static PublicKey getPublicKey2() {
        if (publicKey == null) {
            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry();
            if (entry != null) {
                // The public half is taken from the certificate stored with the private key entry.
                publicKey = entry.getCertificate().getPublicKey();
            }

        }
        return publicKey;
    }


    /**
     * Generates an RSA pair under the alias only when the keystore lacks it, then reads the entry
     * back. Any caught failure is logged and leaves the field null, so a later call retries.
     */
    static KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        if (privateKeyEntry == null) {
            try {
                String alias = getKeyAlias();
                if (!getKeyStore().containsAlias(alias)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    // The certificate's validity runs from 26 hours before now to 30 years after
                    // now, so it is already valid when generated.
                    Calendar start = Calendar.getInstance();
                    start.add(Calendar.HOUR_OF_DAY, -26);
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 30);
                    AlgorithmParameterSpec spec = null;
                    // API levels 18 to 22 use KeyPairGeneratorSpec, which needs a context,
                    // subject, serial number and validity dates; API 23 and later use
                    // KeyGenParameterSpec.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        spec = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext())
                                .setAlias(alias)
                                .setSubject(new X500Principal("CN=kony"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Limits the private key to decryption with PKCS#1 padding in ECB mode,
                        // matching the RSA/ECB/PKCS1Padding transformation that decryptData
                        // requests.
                        spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                .build();
                    }
                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
                // The AndroidKeyStore entry is read with no protection parameter.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(alias, null);
            } catch (KeyStoreException kse) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(kse));
            } catch (NoSuchAlgorithmException nsae) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(nsae));
            } catch (NoSuchProviderException nspe) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(nspe));
            } catch (UnrecoverableEntryException uee) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(uee));
            } catch (InvalidAlgorithmParameterException iape) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(iape));
            }
        }
        return privateKeyEntry;
    }

    /**
     * The alias is a random UUID created once and kept in the preferences file; if that entry is
     * lost, a new alias and key pair are made, and values written under the old pair cannot be
     * decrypted with the new one.
     */
    static String getKeyAlias() {
        return getOrCreateKeyString("keystore_privatekey_alias");
    }

    /**
     * On first use, returns the freshly generated UUID directly and stores the Base64 of
     * parseData's output called with 1. Later calls Base64-decode the stored text, pass it to
     * parseData with 0, and read the result as UTF-8.
     */
    static String getOrCreateKeyString(String sharedPreferenceKey) {
        String secureDataString = null;
        String encodedAlias = getPreferences().getString(sharedPreferenceKey, null);
        if (encodedAlias == null) {
            SharedPreferences.Editor aliasPreferencesEditor1 = getPreferences().edit();
            try {
                // A UUID string is 36 ASCII characters, so 36 bytes go to parseData.
                String uniqueString = UUID.randomUUID().toString();
                byte[] encodedUniqueStringBytes = KonyJSVM.parseData(uniqueString.getBytes("UTF-8"), 1, 2);
                aliasPreferencesEditor1.putString(sharedPreferenceKey, Base64.encodeToString(encodedUniqueStringBytes, Base64.DEFAULT));
                aliasPreferencesEditor1.commit();
                return uniqueString;
            } catch (UnsupportedEncodingException uee) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(uee));
            }
        }
        // Reached when an alias was already stored, or after the exception above was caught.
        encodedAlias = getPreferences().getString(sharedPreferenceKey, null);
        byte[] array = Base64.decode(encodedAlias, Base64.DEFAULT);
        byte[] decryptedData = KonyJSVM.parseData(array, 0, 2);
        try {
            secureDataString = new String(decryptedData, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(uee));
        }
        return secureDataString;
    }
}
