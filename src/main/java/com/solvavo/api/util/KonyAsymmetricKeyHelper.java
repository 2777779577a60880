/*
 * Creates RSA key pairs in the Android keystore under a caller-chosen alias, and encrypts,
 * decrypts or exports the public key for that alias. createKeys picks the generator by platform
 * level: KeyGenParameterSpec from API 23, KeyPairGeneratorSpec for API 18 to 22, and nothing below
 * 18. The other operations all look the alias up through getPrivateKeyEntry, so a key must be
 * created before they are called.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJSVM;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@SuppressWarnings("unused")
public class KonyAsymmetricKeyHelper {

	static {
        // Loads the named class only for its static initialization; if it is absent, the error is
        // swallowed and the helper still loads.
        try {
        	Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e1) {
        	
        }
    }
	public static final String TAG = "KonyAsymmetricKeyHelper";

	/**
	 * On a device below API 18 neither branch runs, so the call returns without creating a key and
	 * later lookups of the alias fail.
	 */
	public static void createKeys(Context ctx, String provider,
								  String keyAliasgen, String keygenPadding, String keygenBlockMode,
								  String keygenMessageDigests, int keySize, int keyPublicExponent) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			createRsaKeyPairApi23(keyAliasgen, keygenPadding, keygenBlockMode, keygenMessageDigests, keySize, keyPublicExponent);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			createRsaKeyPairLegacy(ctx, keyAliasgen, keySize, keyPublicExponent);
		}
	}

	/**
	 * Decrypts with the keystore private key for the alias, using the caller's transformation
	 * string, which must match the padding the key was generated with.
	 */
	public static Object decrypt(String keyAlias, String transformation, byte[] encryptedData, boolean bUsedFrostedlove) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			Exception {
		
		PrivateKey privateKey = null;
		try {
			privateKey = getPrivateKeyEntry(keyAlias).getPrivateKey();
			Cipher c = Cipher.getInstance(transformation);
			c.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] intermediate = c.doFinal(encryptedData);
			// When the flag is set, the plaintext goes to the JS VM as a kony.types.RawBytes
			// object; otherwise it is decoded as text with the platform default charset.
			if(bUsedFrostedlove) {
				Object utilityObj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { intermediate }); 
				return utilityObj;
			} else {
				String decodedString = new String(intermediate);
				return decodedString;
			}
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Encrypts with the public key taken from the certificate stored with the private key entry,
	 * since the keystore holds the pair as one entry.
	 */
	public static byte[] encrypt(String keyAlias, String transformation, byte[] dataToEncrypt) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
		
		PublicKey publicKey = null;
		try {
			publicKey = getPrivateKeyEntry(keyAlias).getCertificate().getPublicKey();
			Cipher c = Cipher.getInstance(transformation);
			c.init(Cipher.ENCRYPT_MODE, publicKey);
			return c.doFinal(dataToEncrypt);
		} catch (Exception ex) {
			throw ex;
		}

	}

	public static String getPublicKeyForAlias(final String alias) throws Exception{
		KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(alias);
		PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
		// The encoded key is the standard X.509 public key form; NO_WRAP keeps the Base64 output
		// on a single line.
		String base64PublicKey = Base64.encodeToString(publicKey.getEncoded(),Base64.NO_WRAP);
		return base64PublicKey;
	}

	public static void createRsaKeyPairApi23(String keyAliasgen, String keygenPadding,
																	   String keygenBlockMode, String keygenMessageDigests, int keySize, int keyPublicExponent) {
		KeyPairGenerator kpg;
		try {
			kpg = java.security.KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // The key may be used only for encryption and decryption, matching the two cipher
            // operations above.
            KeyGenParameterSpec.Builder parameterSpec = new KeyGenParameterSpec.Builder(keyAliasgen, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            // Digests and block modes are set only when given, while the padding is always set, so
            // an empty padding value reaches the builder unchanged.
            if(!TextUtils.isEmpty(keygenMessageDigests)) {
                parameterSpec.setDigests(keygenMessageDigests);
            }
            if(!TextUtils.isEmpty(keygenBlockMode)) {
				parameterSpec.setBlockModes(keygenBlockMode);
			}

            // For example, keySize 2048 and keyPublicExponent 65537 request a 2048-bit modulus
            // with exponent F4.
            parameterSpec.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, BigInteger.valueOf(keyPublicExponent)));
			kpg.initialize(parameterSpec.setEncryptionPaddings(keygenPadding).build());
			// The returned pair is not kept; generation stores it in the keystore under the alias.
			kpg.generateKeyPair();
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e);
		}
	}

	private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyAlias) throws Exception {
		try {
			KeyStore keyStore = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
			// Loading with null is needed before the Android keystore can be read; it has no file
			// or password.
			keyStore.load(null);
			KeyStore.Entry entry = keyStore.getEntry(keyAlias, null);
			if (entry == null) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, "No key found under alias: " + keyAlias);
				throw new RuntimeException("No key found under alias: " + keyAlias);
			}

			if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, "No private key instance found under alias: " + keyAlias);
				throw new RuntimeException("No private key instance found under alias: " + keyAlias);
			}

			return (KeyStore.PrivateKeyEntry) entry;
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}
	public static void createRsaKeyPairLegacy(Context ctx, String rsaKeyPairAlias, int keySize, int publicExponent) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		@SuppressWarnings("deprecation")
		Calendar notBefore = new GregorianCalendar(1970, Calendar.JANUARY, 1);
		Calendar notAfter = new GregorianCalendar(2048, Calendar.JANUARY, 1);
		KeyPairGeneratorSpec.Builder keyPairGeneratorSpecBuilder = new KeyPairGeneratorSpec.Builder(ctx)
				.setAlias(rsaKeyPairAlias)
				.setSubject(new X500Principal("CN=" + rsaKeyPairAlias));
		// setAlgorithmParameterSpec is only available above API 18
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			keyPairGeneratorSpecBuilder.setAlgorithmParameterSpec(
					new RSAKeyGenParameterSpec(keySize, BigInteger.valueOf(publicExponent)));

		}
		// Every key made here gets serial number 1 and subject CN set to the alias.
		keyPairGeneratorSpecBuilder.setSerialNumber(BigInteger.valueOf(1));
		keyPairGeneratorSpecBuilder.setStartDate(notBefore.getTime()).setEndDate(notAfter.getTime());
		KeyPairGeneratorSpec spec = keyPairGeneratorSpecBuilder.build();
		KeyPairGenerator keyPairGenerator = null;
		keyPairGenerator = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
		keyPairGenerator.initialize(spec);
		keyPairGenerator.generateKeyPair();
	}


	public interface SecurityConstants {
		final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE =  "AndroidKeyStore";
		final String TYPE_RSA = "RSA";
	}
}
