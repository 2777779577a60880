package com.solvavo.js.api;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The device's key store ("AndroidKeyStore"), which Robolectric lacks, played in memory for the
 * tests: RSA key pairs generated under the alias of their KeyGenParameterSpec.
 */
public class TestAndroidKeyStore extends Provider {
    static final Hashtable<String, KeyPair> keys = new Hashtable<String, KeyPair>();

    public TestAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory key store for tests");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new TestAndroidKeyStore());
        }
    }

    static class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        public byte[] getEncoded() { return key.getEncoded(); }
        public void verify(PublicKey key) { }
        public void verify(PublicKey key, String sigProvider) { }
        public String toString() { return "certificate of " + key; }
        public PublicKey getPublicKey() { return key; }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private String alias;

        public void initialize(int keysize, SecureRandom random) { }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                keys.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) {
            return keys.containsKey(alias) ? keys.get(alias).getPrivate() : null;
        }
        public Certificate[] engineGetCertificateChain(String alias) {
            return keys.containsKey(alias) ? new Certificate[]{engineGetCertificate(alias)} : null;
        }
        public Certificate engineGetCertificate(String alias) {
            return keys.containsKey(alias) ? new PublicKeyCertificate(keys.get(alias).getPublic()) : null;
        }
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return keys.containsKey(alias)
                    ? new KeyStore.PrivateKeyEntry(keys.get(alias).getPrivate(), engineGetCertificateChain(alias)) : null;
        }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        public void engineSetCertificateEntry(String alias, Certificate cert) { }
        public void engineDeleteEntry(String alias) { keys.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        public int engineSize() { return keys.size(); }
        public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { }
        public void engineLoad(InputStream stream, char[] password) { }
    }
}
