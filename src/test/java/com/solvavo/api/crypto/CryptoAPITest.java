package com.solvavo.api.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.TestAndroidKeyStore;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * kony.crypto's work (CryptoAPI, which JSCryptoLib creates): symmetric keys kept between calls,
 * digests, and key pairs in the device key store (played by TestAndroidKeyStore).
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoAPITest {
    private CryptoAPI crypto;

    @Before
    public void setUp() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        crypto = new CryptoAPI(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedKeyDecryptsWhatTheNewKeyEncrypted() {
        Object key = crypto.newkey(new Object[]{"aes", 128.0, LuaNil.nil})[0];
        String id = (String) crypto.savekey(new Object[]{"mykey", key})[0];
        byte[] first = (byte[]) crypto.encrypt(new Object[]{"aes", key, "secret text", LuaNil.nil})[0];
        byte[] second = (byte[]) crypto.encrypt(new Object[]{"aes", key, "secret text", LuaNil.nil})[0];
        assertFalse(java.util.Arrays.equals(first, second));

        Object read = crypto.readkey(new Object[]{id})[0];
        assertEquals("secret text", crypto.decrypt(new Object[]{"aes", read, first, LuaNil.nil})[0]);

        crypto.deletekey(new Object[]{id});
        assertSame(LuaNil.nil, crypto.readkey(new Object[]{id})[0]);
    }

    @Test
    public void passphraseKeysAgreeAndDigestsAreHex() {
        LuaTable props = new LuaTable();
        props.setTable("passphrasetext", "open sesame");
        Object k1 = crypto.newkey(new Object[]{"passphrase", 256.0, props})[0];
        Object k2 = crypto.newkey(new Object[]{"passphrase", 256.0, props})[0];
        byte[] sealed = (byte[]) crypto.encrypt(new Object[]{"aes", k1, "hi", LuaNil.nil})[0];
        assertEquals("hi", crypto.decrypt(new Object[]{"aes", k2, sealed, LuaNil.nil})[0]);

        assertArrayEquals(new Object[]{"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"},
                crypto.createhash(new Object[]{"sha256", "abc"}));
        assertArrayEquals(new Object[]{"f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8"},
                crypto.createhmachash(new Object[]{"sha256", "key", "The quick brown fox jumps over the lazy dog"}));
    }

    @Test
    public void keyStorePairEncryptsForItsOwner() {
        TestAndroidKeyStore.install();
        crypto.generateAsymmetricKeyPair(new Object[]{"pair", new LuaTable()});
        byte[] sealed = (byte[]) crypto.asymmetricEncrypt(new Object[]{"pair", "to me"})[0];
        assertEquals("to me", crypto.asymmetricDecrypt(new Object[]{"pair", sealed})[0]);
    }
}
