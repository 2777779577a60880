/*
 * Creates RSA key pairs inside the Android key store and uses them to encrypt, decrypt and export
 * the public key, all addressed by a string alias. Key generation picks one of two builders by API
 * level, and on API 23 and up it applies the caller's padding, block mode and digest settings.
 * Every later operation reloads the key store and looks the alias up again through one shared
 * lookup method, so a key pair must be generated under an alias before any other call uses that
 * alias.
 */
package app.bridge;

import android.annotation.TargetApi;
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

/**
 * Stateless helper: every method is static and keeps nothing between calls, so the key store
 * itself is the only shared state.
 */
public class AsymmetricKeyHelper {
	/**
	 * Generates an RSA key pair in the Android key store under the given alias.
	 * Does nothing below API level 18.
	 *
	 * @param  keysizeinbits keysize to use
	 */
	public static void generateKeyPair(Context context, String alias, String signaturepadding, String blockModes, String digestparameter,
			int keysizeinbits, int publicexponent) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		// On API 23 and up, the padding, block mode and digest arguments take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			generateKeyPairApi23(alias, signaturepadding, blockModes, digestparameter, keysizeinbits, publicexponent);
	    }
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The legacy path has no parameter for padding, block mode or digest, so those three
			// arguments are dropped here.
			generateKeyPairLegacy(context, alias, keysizeinbits, publicexponent);
		}
		
	}
	
	/**
	 * Builds a self-signed certificate whose subject is the alias and whose serial number is fixed
	 * at one.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	static void generateKeyPairLegacy(Context context, String alias, int keysizeinbits, int publicexponent) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// Certificate validity range
		Calendar start = new GregorianCalendar(1970, 0, 1);
        Calendar end = new GregorianCalendar(2048, 0, 1);
		KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
          .setAlias(alias)
          .setSubject(new X500Principal("CN="+alias));
		// On API 18 itself, the provider's default key size and exponent apply, and the caller's
		// values are ignored.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// add AlgorithmParameterSpec only above JELLY_BEAN_MR2
			builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keysizeinbits, BigInteger.valueOf(publicexponent)));
		}
        builder
          .setSerialNumber(BigInteger.valueOf(1))
          .setStartDate(start.getTime())
          .setEndDate(end.getTime());
        KeyPairGeneratorSpec spec = builder.build();
        // Generating through this provider stores the pair under the alias, so the return value is
        // not needed.
        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpGenerator.initialize(spec);
        kpGenerator.generateKeyPair();
	}
	
	/**
	 * Wraps the checked exceptions in RuntimeException, so callers see unchecked failures on this
	 * path only.
	 */
	@TargetApi(23)
	static void generateKeyPairApi23(String alias, String signaturepadding, String blockModes, String digestparameter,
			int keysizeinbits, int publicexponent) {
		try {
			KeyPairGenerator keyPairGenerator;

			keyPairGenerator = KeyPairGenerator.getInstance(
					KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
		
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
					alias, KeyProperties.PURPOSE_ENCRYPT
							| KeyProperties.PURPOSE_DECRYPT);
			// An empty or null digest or block mode leaves the builder's default in place instead
			// of setting an empty value.
			if(!TextUtils.isEmpty(digestparameter))
				builder.setDigests(digestparameter);
			if (!TextUtils.isEmpty(blockModes))
				builder.setBlockModes(blockModes);
			// The exponent is widened to a BigInteger; for example, 2048 and 65537 give a 2048-bit
			// modulus with public exponent 65537. The padding argument becomes the only allowed
			// encryption padding.
			KeyGenParameterSpec kgparamspec = builder.
					setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keysizeinbits, BigInteger.valueOf(publicexponent)))
					.setEncryptionPaddings(signaturepadding).build();

			keyPairGenerator.initialize(kgparamspec);
			keyPairGenerator.generateKeyPair();
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reloads the key store on every call and returns the entry only if the alias holds a private
	 * key entry.
	 */
	private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias) throws Exception{
		KeyStore.PrivateKeyEntry pKeyEntry;
		try {
			final KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			// The key store must be loaded before any lookup; passing null means no input stream
			// or password is used.
			ks.load(null);
			final KeyStore.Entry keyentry = ks.getEntry(alias, null);
			// These RuntimeExceptions are caught by the handler below, so each is logged a second
			// time and rethrown wrapped in another RuntimeException.
			if (keyentry == null) {
				KonyApplication.getInstance().log(2,"KonyAsymmetricKeyHelper", "No key found under alias: " +alias);
				throw new RuntimeException("No key found under alias: " + alias);
			}
			if (!(keyentry instanceof KeyStore.PrivateKeyEntry)) {
				KonyApplication.getInstance().log(2,"KonyAsymmetricKeyHelper", "No private key instance found under alias: " +alias);
				throw new RuntimeException("No private key instance found under alias: " + alias);
			}
			pKeyEntry = (KeyStore.PrivateKeyEntry)keyentry;
		} catch (Exception e) {
			KonyApplication.getInstance().log(2,"KonyAsymmetricKeyHelper", "" +e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
		return pKeyEntry;
	}
	/**
	 * Encrypts with the public key taken from the stored certificate, so the private key never
	 * leaves the store. The cipher string must match the padding the key was generated with.
	 */
	public static byte[] encrypt(String alias, String cipherParameter, byte[] byteArrayTobeEncrypted) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception{
		KeyStore.PrivateKeyEntry pKeyEntry = getPrivateKeyEntry(alias);
		PublicKey javaPublicKey = pKeyEntry.getCertificate().getPublicKey();
		Cipher inputCipher = Cipher.getInstance(cipherParameter);
		inputCipher.init(Cipher.ENCRYPT_MODE, javaPublicKey);
		return inputCipher.doFinal(byteArrayTobeEncrypted); 
	}
	/**
	 * Decrypts with the stored private key and returns either a script-side raw bytes object or a
	 * String, chosen by the flag.
	 */
	public static Object decrypt(String alias, String cipherParameter,byte[] inputByteArr, boolean isDecryptToRawBytesAlone) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception{
		String decryptedInpStr = null;
		KeyStore.PrivateKeyEntry pKeyEntry = getPrivateKeyEntry(alias);
		PrivateKey javaPrivateKey = pKeyEntry.getPrivateKey();
		Cipher cipherInstance = Cipher.getInstance(cipherParameter);
		cipherInstance.init(Cipher.DECRYPT_MODE, javaPrivateKey);
		if(isDecryptToRawBytesAlone)
		{
			Object[] params = new Object[1];
			byte[] bytes = cipherInstance.doFinal(inputByteArr);
			params[0] = bytes;
			return KonyJSVM.createJSObject("kony.types.RawBytes", params);
		}
		else
		{
			// The bytes are decoded with the platform default charset, so text encrypted in
			// another charset may not round-trip.
			decryptedInpStr = new String(cipherInstance.doFinal(inputByteArr)); 
		}
		return decryptedInpStr;
	}
	public static String getPublicKeyBase64(String alias) throws Exception{
		KeyStore.PrivateKeyEntry pKeyEntry = getPrivateKeyEntry(alias);
		PublicKey javaPublicKey = pKeyEntry.getCertificate().getPublicKey();
		// Returns the X.509 encoded public key as Base64 text on a single line, since NO_WRAP adds
		// no line breaks.
		return Base64.encodeToString(javaPublicKey.getEncoded(), Base64.NO_WRAP);
	}
}
