package com.solvavo.api.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solvavo.api.util.KonyAsymmetricKeyHelper;
import com.solvavo.api.util.KonyErrors;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The scripts' crypto library (JSCryptoLib): symmetric keys made, saved, read and deleted, text
 * encrypted and decrypted with them (or with a certificate's public key), hashes, HMACs, PBKDF2
 * keys, secure random bytes, and key pairs kept in the Android keystore (KonyAsymmetricKeyHelper).
 * Each method takes the script's arguments and returns its result in slot 0. Keys are
 * java.security.Key objects; binary results are byte arrays, digests lowercase hex.
 */
public class CryptoAPI {

	/** Set from the app property that asks for the crypto library; the JCA providers serve both. */
	public static boolean UseCryptoLib = false;

	private static final String PREFS = "konycryptokeys";
	private static final String DEFAULT_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private final Context context;
	private final SecureRandom random = new SecureRandom();

	public CryptoAPI(Context context) {
		this.context = context;
	}

	/** newKey(algo, bits, props): a random "aes"/"tripledes" key, or one hashed from props' passphrasetext. */
	public Object[] newkey(Object[] args) {
		String algo = str(args, 0).toLowerCase();
		int bits = num(args, 1);
		try {
			if (algo.equals("passphrase")) {
				LuaTable props = table(args, 2);
				String subAlgo = String.valueOf(prop(props, "subalgo", "aes"));
				String hashAlgo = String.valueOf(prop(props, "passphrasehashalgo", "sha256"));
				Object text = prop(props, "passphrasetext", null);
				StringBuilder phrase = new StringBuilder();
				if (text instanceof LuaTable) {
					for (Object part : ((LuaTable) text).getArrayValues()) {
						phrase.append(part);
					}
				} else if (text != null) {
					phrase.append(text);
				}
				byte[] hash = digest(hashAlgo, phrase.toString().getBytes(StandardCharsets.UTF_8));
				byte[] keyBytes = new byte[bits / 8];
				for (int i = 0; i < keyBytes.length; i++) {
					keyBytes[i] = hash[i % hash.length];
				}
				return new Object[] { new SecretKeySpec(keyBytes, cipherAlgo(subAlgo)) };
			}
			KeyGenerator generator = KeyGenerator.getInstance(cipherAlgo(algo));
			generator.init(bits, random);
			return new Object[] { generator.generateKey() };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** saveKey(name, key): keeps the key in the app's private store; returns its unique id. */
	public Object[] savekey(Object[] args) {
		if (args.length < 2 || !(args[1] instanceof Key)) {
			throw new LuaError("invalid key", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		Key key = (Key) args[1];
		String id = str(args, 0) + "-" + UUID.randomUUID();
		prefs().edit().putString(id, key.getAlgorithm() + ":"
				+ Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
		return new Object[] { id };
	}

	/** readKey(uniqueId): the saved key, or nil. */
	public Object[] readkey(Object[] args) {
		String saved = prefs().getString(str(args, 0), null);
		if (saved == null) {
			return new Object[] { LuaNil.nil };
		}
		int colon = saved.indexOf(':');
		return new Object[] { new SecretKeySpec(Base64.decode(saved.substring(colon + 1), Base64.NO_WRAP),
				saved.substring(0, colon)) };
	}

	/** deleteKey(uniqueId): forgets the saved key. */
	public Object[] deletekey(Object[] args) {
		prefs().edit().remove(str(args, 0)).commit();
		return null;
	}

	/**
	 * encrypt(algo, key, text, props): "aes"/"tripledes" in props' mode (cbc) and padding (pkcs5);
	 * with no initializationvector in props a random one leads the result. "rsa" takes a public key.
	 */
	public Object[] encrypt(Object[] args) {
		byte[] data = args.length > 2 && args[2] instanceof byte[] ? (byte[]) args[2]
				: str(args, 2).getBytes(StandardCharsets.UTF_8);
		try {
			return new Object[] { crypt(Cipher.ENCRYPT_MODE, args, data) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** decrypt(algo, key, encrypted, props): the text that encrypt was given. */
	public Object[] decrypt(Object[] args) {
		if (args == null || args.length < 3 || !(args[2] instanceof byte[])) {
			throw new LuaError("invalid encrypted data", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		try {
			return new Object[] { new String(crypt(Cipher.DECRYPT_MODE, args, (byte[]) args[2]), StandardCharsets.UTF_8) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	private byte[] crypt(int mode, Object[] args, byte[] data) throws Exception {
		String algo = str(args, 0).toLowerCase();
		if (args.length < 2 || !(args[1] instanceof Key)) {
			throw new LuaError("invalid key", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		Key key = (Key) args[1];
		if (algo.equals("rsa")) {
			Cipher cipher = Cipher.getInstance(DEFAULT_TRANSFORMATION);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		}
		LuaTable props = args.length > 3 && args[3] instanceof LuaTable ? (LuaTable) args[3] : null;
		String cipherMode = String.valueOf(prop(props, "mode", "cbc")).toUpperCase();
		String padding = String.valueOf(prop(props, "padding", "pkcs5")).toLowerCase();
		padding = padding.equals("none") ? "NoPadding" : "PKCS5Padding";
		Cipher cipher = Cipher.getInstance(cipherAlgo(algo) + "/" + cipherMode + "/" + padding);
		if (cipherMode.equals("ECB")) {
			cipher.init(mode, key);
			return cipher.doFinal(data);
		}
		Object givenIv = prop(props, "initializationvector", null);
		int blockSize = cipher.getBlockSize();
		if (givenIv != null) {
			cipher.init(mode, key, new IvParameterSpec(givenIv.toString().getBytes(StandardCharsets.UTF_8), 0, blockSize));
			return cipher.doFinal(data);
		}
		if (mode == Cipher.ENCRYPT_MODE) {
			byte[] iv = new byte[blockSize];
			random.nextBytes(iv);
			cipher.init(mode, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			byte[] out = new byte[blockSize + body.length];
			System.arraycopy(iv, 0, out, 0, blockSize);
			System.arraycopy(body, 0, out, blockSize, body.length);
			return out;
		}
		cipher.init(mode, key, new IvParameterSpec(data, 0, blockSize));
		return cipher.doFinal(data, blockSize, data.length - blockSize);
	}

	/** createHash(algo, text): md5, sha1, sha256, sha384 or sha512 digest as hex. */
	public Object[] createhash(Object[] args) {
		try {
			return new Object[] { hex(digest(str(args, 0), str(args, 1).getBytes(StandardCharsets.UTF_8))) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** createHMacHash(algo, key, message): the HMAC (sha1, sha256, ...) of message with the key text, as hex. */
	public Object[] createhmachash(Object[] args) {
		try {
			String name = "Hmac" + hashName(str(args, 0)).replace("-", "");
			Mac mac = Mac.getInstance(name);
			mac.init(new SecretKeySpec(str(args, 1).getBytes(StandardCharsets.UTF_8), name));
			return new Object[] { hex(mac.doFinal(str(args, 2).getBytes(StandardCharsets.UTF_8))) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** createPBKDF2Key(algo, password, salt, iterations, keyLength in bits): the derived key as hex. */
	public Object[] createpbkdf2key(Object[] args) {
		try {
			String name = "PBKDF2WithHmac" + hashName(str(args, 0)).replace("-", "");
			PBEKeySpec spec = new PBEKeySpec(str(args, 1).toCharArray(), str(args, 2).getBytes(StandardCharsets.UTF_8),
					num(args, 3), num(args, 4));
			return new Object[] { hex(SecretKeyFactory.getInstance(name).generateSecret(spec).getEncoded()) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** generateSecureRandom(props): props' length (16) random bytes, as hex. */
	public Object[] generateSecureRandom(Object[] args) {
		LuaTable props = args != null && args.length > 0 && args[0] instanceof LuaTable ? (LuaTable) args[0] : null;
		Object length = prop(props, "length", 16.0);
		byte[] bytes = new byte[((Number) length).intValue()];
		random.nextBytes(bytes);
		return new Object[] { hex(bytes) };
	}

	/** retrievePublicKey(certificate): the public key of an X.509 certificate among the app's assets. */
	public Object[] retrievepublickey(Object[] args) {
		try (InputStream in = context.getAssets().open(str(args, 0))) {
			return new Object[] { CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey() };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/**
	 * generateAsymmetricKeyPair(alias, props): an RSA key pair in the Android keystore, with props'
	 * keysize (2048), publicexponent (65537), padding, blockmode and digests.
	 */
	public Object[] generateAsymmetricKeyPair(Object[] args) {
		String alias = str(args, 0);
		LuaTable props = table(args, 1);
		try {
			KonyAsymmetricKeyHelper.createKeys(context, KonyAsymmetricKeyHelper.SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE,
					alias, String.valueOf(prop(props, "padding", "PKCS1Padding")), (String) prop(props, "blockmode", null),
					(String) prop(props, "digests", null), ((Number) prop(props, "keysize", 2048.0)).intValue(),
					((Number) prop(props, "publicexponent", 65537.0)).intValue());
			return null;
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** asymmetricEncrypt(alias, text, props): text encrypted with the alias' public key (props' transformation). */
	public Object[] asymmetricEncrypt(Object[] args) {
		try {
			return new Object[] { KonyAsymmetricKeyHelper.encrypt(str(args, 0), transformation(args),
					str(args, 1).getBytes(StandardCharsets.UTF_8)) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** asymmetricDecrypt(alias, encrypted, props): the text, or the raw bytes when props' returnrawbytes is true. */
	public Object[] asymmetricDecrypt(Object[] args) {
		if (args == null || args.length < 2 || !(args[1] instanceof byte[])) {
			throw new LuaError("invalid encrypted data", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		LuaTable props = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
		try {
			return new Object[] { KonyAsymmetricKeyHelper.decrypt(str(args, 0), transformation(args), (byte[]) args[1],
					Boolean.TRUE.equals(prop(props, "returnrawbytes", false))) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** retrieveAsymmetricPublicKey(alias): the alias' public key, Base64. */
	public Object[] retrieveAsymmetricPublicKey(Object[] args) {
		try {
			return new Object[] { KonyAsymmetricKeyHelper.getPublicKeyForAlias(str(args, 0)) };
		} catch (Exception e) {
			throw error(e);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String transformation(Object[] args) {
		LuaTable props = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
		return String.valueOf(prop(props, "transformation", DEFAULT_TRANSFORMATION));
	}

	private static String cipherAlgo(String algo) {
		switch (algo.toLowerCase()) {
		case "aes":
			return "AES";
		case "tripledes":
			return "DESede";
		default:
			throw new LuaError("unsupported algorithm " + algo, KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
		}
	}

	private static String hashName(String algo) {
		switch (algo.toLowerCase()) {
		case "md5":
			return "MD5";
		case "sha1":
			return "SHA-1";
		case "sha256":
			return "SHA-256";
		case "sha384":
			return "SHA-384";
		case "sha512":
			return "SHA-512";
		default:
			throw new LuaError("unsupported algorithm " + algo, KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
		}
	}

	private static byte[] digest(String algo, byte[] data) throws Exception {
		return MessageDigest.getInstance(hashName(algo)).digest(data);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static Object prop(LuaTable props, String key, Object fallback) {
		Object value = props != null ? props.getTable(key) : null;
		return value == null || value == LuaNil.nil ? fallback : value;
	}

	private static String str(Object[] args, int i) {
		if (args == null || args.length <= i || !(args[i] instanceof String)) {
			throw new LuaError("invalid parameters", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		return (String) args[i];
	}

	private static int num(Object[] args, int i) {
		if (args == null || args.length <= i || !(args[i] instanceof Number)) {
			throw new LuaError("invalid parameters", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
		}
		return ((Number) args[i]).intValue();
	}

	private static LuaTable table(Object[] args, int i) {
		return args != null && args.length > i && args[i] instanceof LuaTable ? (LuaTable) args[i] : null;
	}

	private static RuntimeException error(Exception e) {
		if (e instanceof LuaError) {
			return (LuaError) e;
		}
		return new LuaError(e.getClass().getSimpleName() + ": " + e.getMessage(), KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
	}
}
