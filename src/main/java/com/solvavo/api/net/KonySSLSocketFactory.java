/*
 * Supplies SSL sockets to an Apache HttpClient connection layer. Trust, client-certificate and
 * host-name behaviour come from static state that every instance shares. configure reads a mode
 * from an application properties asset. getSocketFactory then returns either a delegating
 * LayeredSocketFactory wrapper (default mode) or a plain instance, and createSslContext picks
 * trust managers by that mode. Each layered createSocket call builds a fresh SSLContext from the
 * current key managers, trust managers and host-check flag, wraps the connected socket, adjusts
 * protocols, performs the handshake and checks the host. Non-null trust managers are cached once
 * loaded and are not rebuilt on a later mode change, so configure needs to run before the first
 * socket is layered.
 */
package com.solvavo.api.net;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

import decryption.XorKeyA;
import decryption.XorKeyB;
import decryption.XorKeyC;
import decryption.XorKeyD;
import decryption.StringDecryptor;

/**
 * Instances have no fields of their own, so any two instances behave the same. Every setting lives
 * in the static fields below and is read at the moment a socket or context is built.
 */
public class KonySSLSocketFactory
implements LayeredSocketFactory,
SocketFactory {
    public static int noiseA;
    public static int noiseB = 1;
    public static int noiseC;
    /**
     * Tag passed to every KonyLogger call in this class and, through getLogTag, in
     * BundledTrustManager.
     */
    private static String logTag;
    /**
     * Mode codes 0 to 3, assigned in the static initializer. configure maps indexes 0, 1, 2 and 3
     * of its selection switch onto them in that order. currentMode is compared against them in
     * getSocketFactory, getTrustManagers, loadTrustManagers and verifyHostname.
     */
    private static int modeDefault;
    private static int modeTrustAll;
    private static int modeStrictHost;
    private static int modeCustom;
    /**
     * Active mode. It starts at modeDefault and changes only in configure, and only when the
     * property value matches one of the four accepted strings.
     */
    private static int currentMode;
    /**
     * Filled lazily by getTrustManagers. Once non-null it stays set, so a later mode change does
     * not reach it. A null result is not kept and is recomputed on every call.
     */
    private static TrustManager[] trustManagers;
    public static int noiseD;
    /**
     * StrictHostnameVerifier used by verifyHostname. It is consulted only while hostVerification
     * is true and the mode is not modeStrictHost.
     */
    private static final HostnameVerifier hostnameVerifier;
    /**
     * Starts true and is changed only by setHostNameVerification.
     */
    private static boolean hostVerification;
    /**
     * Client key managers passed to each new SSLContext; null means the context presents no client
     * certificate. loadClientCertificate and removeClientCertificate write it under the class
     * lock, while createSslContext reads it without the lock.
     */
    private static KeyManager[] clientKeyManagers;

    /**
     * Reads the mode property and sets currentMode. The finally block closes the stream on every
     * path, including the early return when the property is absent. An unrecognised value leaves
     * currentMode as it was. An IOException from opening or loading the asset propagates to the
     * caller.
     */
    public static void configure() throws IOException {
        InputStream inputStream = null;
        Properties properties = new Properties();
        try {
            // App type 3 takes its properties from FunctionalPreview. If that yields null, the
            // bundled asset below is used instead.
            if (KonyMain.getAppType() == 3) {
                inputStream = FunctionalPreview.getApplicationProperties();
            }
            if (inputStream == null) {
                AssetManager assetManager;
                String fileName;
                // A universal app running on a tablet reads a different asset file from every
                // other install.
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    assetManager = KonyApplication.getAppContext().getAssets();
                    fileName = StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyC.keyC() ^ 0x87572d24), (char)(XorKeyD.keyD() ^ 0x194089aa), (char)(XorKeyC.keyC() ^ 0x87572d3f));
                } else {
                    assetManager = KonyApplication.getAppContext().getAssets();
                    fileName = StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyD.keyD() ^ 0x1940891d), (char)(XorKeyA.keyA() ^ 0x3d32bc6c), (char)(XorKeyB.keyB() ^ 0x93abfb1a));
                }
                inputStream = assetManager.open(fileName);
            }
            properties.load(inputStream);
            // The property key and the four accepted values are strings built at run time by
            // StringDecryptor.
            String property = properties.getProperty(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb30), (char)(XorKeyC.keyC() ^ 0x87572de5), (char)(0x93abfb1a ^ XorKeyB.keyB())));
            if (null == property) {
                return;
            }
            String value = property.trim();
            int selected = -1;
            // The hashCode switch narrows the candidates, and the equals call inside each case
            // confirms the match, since two different strings can share a hash. A value that
            // matches no case leaves selected at -1, and the second switch then changes nothing.
            switch (value.hashCode()) {
                case -1842314033: {
                    int key = XorKeyB.keyB();
                    char first = (char)(key ^ 0x93abfb6d);
                    int noise = noiseA;
                    if ((noiseB + noise) * noise % noiseC != noiseD) {
                        noiseA = KonySSLSocketFactory.thirtyTwoNoise();
                        noiseD = KonySSLSocketFactory.thirtyTwoNoise();
                    }
                    if (value.equals(StringDecryptor.decryptWithTwoKeys("", first, (char)(0x87572d38 ^ XorKeyC.keyC())))) {
                        selected = 3;
                    }
                    break;
                }
                case -474051061: {
                    if (value.equals(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyC.keyC() ^ 0x87572da7), (char)(XorKeyD.keyD() ^ 0x1940893e), (char)(0x87572d3f ^ XorKeyC.keyC())))) {
                        selected = 1;
                    }
                    break;
                }
                case 65921: {
                    if (value.equals(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyD.keyD() ^ 0x19408952), (char)(XorKeyC.keyC() ^ 0x87572d11), (char)(XorKeyC.keyC() ^ 0x87572d3d)))) {
                        selected = 2;
                    }
                    break;
                }
                case 2433880: {
                    if (value.equals(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyD.keyD() ^ 0x194089d5), (char)(0x87572d38 ^ XorKeyC.keyC())))) {
                        selected = 0;
                    }
                    break;
                }
            }
            // Maps the matched index onto the mode fields: 0 to modeDefault, 1 to modeTrustAll, 2
            // to modeStrictHost and 3 to modeCustom.
            switch (selected) {
                case 0: {
                    currentMode = modeDefault;
                    break;
                }
                case 1: {
                    currentMode = modeTrustAll;
                    break;
                }
                case 2: {
                    currentMode = modeStrictHost;
                    break;
                }
                case 3: {
                    currentMode = modeCustom;
                    break;
                }
            }
        }
        finally {
            CommonUtil.safeCloseStream(inputStream);
        }
    }

    /**
     * Builds an in-memory key store from every certificate file in an asset directory;
     * loadTrustManagers uses it as its trust source. On any of the four caught exceptions it logs
     * the message and returns what it has so far. That is null if the key store could not be
     * created, otherwise a store holding the certificates added before the failure.
     */
    public static KeyStore getBundledCertsKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty store, which has to happen before
            // any entry can be set.
            keyStore.load(null, null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb7c), (char)(XorKeyA.keyA() ^ 0x3d32bc72)));
            String prefix = "";
            // Universal apps on tablets look for the directory under an extra path prefix, which
            // is also prepended when each file is opened.
            if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                prefix = StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyC.keyC() ^ 0x87572d5f), (char)(XorKeyA.keyA() ^ 0x3d32bc75));
            }
            String[] fileNames = KonyMain.getAppContext().getAssets().list(prefix + StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb6c), (char)(XorKeyC.keyC() ^ 0x87572d3b)));
            int index = 0;
            // For each name returned by list, the file path is a fixed directory string plus the
            // name. Each certificate goes in under an alias made of a fixed string plus its index.
            // With three files the aliases end in 0, 1 and 2, so aliases never collide within one
            // call.
            while (index < fileNames.length) {
                String path = StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyC.keyC() ^ 0x87572d12), (char)(XorKeyB.keyB() ^ 0x93abfb23), (char)(XorKeyA.keyA() ^ 0x3d32bc76)) + fileNames[index];
                BufferedInputStream bufferedInputStream = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(prefix + path));
                Certificate certificate;
                // The stream is closed when parsing fails, before the error is rethrown, and also
                // after a successful parse.
                try {
                    certificate = certificateFactory.generateCertificate(bufferedInputStream);
                }
                catch (Throwable throwable) {
                    bufferedInputStream.close();
                    throw throwable;
                }
                bufferedInputStream.close();
                StringBuilder builder = new StringBuilder();
                char first = (char)(XorKeyC.keyC() ^ 0x87572ddb);
                int key = XorKeyB.keyB();
                if ((KonySSLSocketFactory.thirtyTwoNoise() + noiseB) * KonySSLSocketFactory.thirtyTwoNoise() % noiseC != noiseD) {
                    noiseA = 58;
                    noiseD = KonySSLSocketFactory.thirtyTwoNoise();
                }
                char second = (char)(key ^ 0x93abfb0d);
                keyStore.setCertificateEntry(builder.append(StringDecryptor.decryptWithThreeKeys("", first, second, (char)(XorKeyB.keyB() ^ 0x93abfb1a))).append(index).toString(), certificate);
                ++index;
            }
            return keyStore;
        }
        catch (CertificateException certificateException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + certificateException.getMessage());
            return keyStore;
        }
        catch (IOException ioException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + ioException.getMessage());
            return keyStore;
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + noSuchAlgorithmException.getMessage());
            return keyStore;
        }
        catch (KeyStoreException keyStoreException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + keyStoreException.getMessage());
            return keyStore;
        }
    }

    /**
     * In default mode callers get the delegating wrapper from createLayeredSocketFactory; in any
     * other mode they get a new instance directly. Both paths end in the same instance methods.
     */
    public static SocketFactory getSocketFactory() {
        if (currentMode == modeDefault) {
            return KonySSLSocketFactory.createLayeredSocketFactory();
        }
        KonySSLSocketFactory konySSLSocketFactory = new KonySSLSocketFactory();
        int noise = KonySSLSocketFactory.thirtyTwoNoise();
        if (noise * (noiseB + noise) % noiseC != 0) {
            noiseA = 84;
            noiseD = KonySSLSocketFactory.thirtyTwoNoise();
        }
        return konySSLSocketFactory;
    }

    /**
     * Installs a client certificate from a Lua table holding a certificate entry and a password
     * entry. The password must be a String. The certificate may be RawBytes, read as a stream, or
     * a Base64 String; if either check fails, the method logs and throws LuaError with code 100.
     * The password unlocks a key store of the type named by StringDecryptor, and the store is
     * turned into key managers kept in clientKeyManagers. Checked I/O and crypto errors are logged
     * and return false, leaving any earlier key managers in place. A non-LuaTable argument raises
     * ClassCastException.
     */
    public static synchronized boolean loadClientCertificate(Object object) {
        InputStream inputStream = null;
        boolean loaded = false;
        try {
            LuaTable table = (LuaTable)object;
            Object certificateValue = table.map.get(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyD.keyD() ^ 0x194089e5), (char)(XorKeyB.keyB() ^ 0x93abfb1c)));
            Object passwordValue = table.map.get(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb98), (char)(XorKeyD.keyD() ^ 0x194089b6)));
            if (!(passwordValue instanceof String)) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb81), (char)(XorKeyA.keyA() ^ 0x3d32bc03), (char)(XorKeyA.keyA() ^ 0x3d32bc76)));
                throw new LuaError(100, StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc99), (char)(XorKeyD.keyD() ^ 0x194089f4), (char)(XorKeyA.keyA() ^ 0x3d32bc73)), StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyC.keyC() ^ 0x87572de3), (char)(0x93abfb81 ^ XorKeyB.keyB()), (char)(XorKeyB.keyB() ^ 0x93abfb19)));
            }
            String password = String.valueOf(passwordValue);
            if (certificateValue instanceof RawBytes) {
                inputStream = ((RawBytes)certificateValue).getInputStream();
            } else {
                if (!(certificateValue instanceof String)) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyC.keyC() ^ 0x87572db8), (char)(XorKeyA.keyA() ^ 0x3d32bc74)));
                    throw new LuaError(100, StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bcc2), (char)(XorKeyB.keyB() ^ 0x93abfbe0), (char)(XorKeyD.keyD() ^ 0x194089b3)), StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc74), (char)(XorKeyC.keyC() ^ 0x87572d38)));
                }
                byte[] bytes = Base64.decode((String)certificateValue);
                inputStream = new ByteArrayInputStream(bytes);
            }
            // inputStream stays null only when RawBytes yields no stream. In that case nothing is
            // installed and the method returns false.
            if (inputStream != null) {
                KeyStore keyStore = KeyStore.getInstance(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc1e), (char)(XorKeyD.keyD() ^ 0x194089bf)));
                keyStore.load(inputStream, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The key managers apply only to contexts created after this point. Because
                // createSocket builds a new context each time, the next layered socket presents
                // this certificate.
                keyManagerFactory.init(keyStore, null);
                clientKeyManagers = keyManagerFactory.getKeyManagers();
                loaded = true;
            }
        }
        catch (IOException ioException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + ioException.getMessage());
            return false;
        }
        catch (KeyStoreException keyStoreException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + keyStoreException.getMessage());
            return false;
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + noSuchAlgorithmException.getMessage());
            return false;
        }
        catch (CertificateException certificateException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + certificateException.getMessage());
            return false;
        }
        catch (UnrecoverableKeyException unrecoverableKeyException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + unrecoverableKeyException.getMessage());
            return false;
        }
        finally {
            // Closes the certificate stream whether loading succeeded, failed or threw.
            CommonUtil.safeCloseStream(inputStream);
        }
        if ((noiseA + noiseB) * noiseA % KonySSLSocketFactory.twoNoise() != noiseD) {
            noiseA = KonySSLSocketFactory.thirtyTwoNoise();
            noiseD = KonySSLSocketFactory.thirtyTwoNoise();
        }
        return loaded;
    }

    /**
     * Clears the client key managers so that contexts built afterwards present no client
     * certificate. Sockets created earlier keep the context they were built with.
     */
    public static synchronized void removeClientCertificate() {
        clientKeyManagers = null;
        if ((noiseA + noiseB) * noiseA % noiseC != noiseD) {
            noiseA = KonySSLSocketFactory.thirtyTwoNoise();
            noiseD = KonySSLSocketFactory.thirtyTwoNoise();
        }
    }

    /**
     * Accepts only a non-empty array whose first element is a Boolean; anything else is ignored.
     * After storing the flag it calls closeAll on KonyHttpRequest and ServiceInvoker. The flag
     * itself is read only by verifyHostname, during each later handshake.
     */
    public static void setHostNameVerification(Object[] args) {
        if (!(args == null || args.length <= 0 || !(args[0] instanceof Boolean))) {
            hostVerification = (Boolean)args[0];
            KonyHttpRequest.closeAll();
            ServiceInvoker.closeAll();
        }
    }

    public static int thirtyTwoNoise() {
        return 32;
    }

    public static int zeroNoise() {
        return 0;
    }

    public static int oneNoise() {
        return 1;
    }

    public static int twoNoise() {
        return 2;
    }

    /**
     * Uses reflection to write host into a field of the socket's InetAddress before TLS is layered
     * on. From API 24 the field is looked up on a class loaded by name; below that it is looked up
     * on InetAddress itself. Any failure in the lookup or the assignment returns silently, and the
     * socket is then used unchanged.
     */
    private void setInetAddressHost(Socket socket, String host) {
        Field field;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Class<?> holderClass = Class.forName(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyB.keyB() ^ 0x93abfbff), (char)(XorKeyC.keyC() ^ 0x87572d39)));
                field = holderClass.getDeclaredField(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc97), (char)(XorKeyA.keyA() ^ 0x3d32bc75)));
            } else {
                field = InetAddress.class.getDeclaredField(StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyD.keyD() ^ 0x1940894a), (char)(XorKeyB.keyB() ^ 0x93abfb1f)));
                int noise = noiseA;
                if ((noiseB + noise) * noise % noiseC != noiseD) {
                    noiseA = 86;
                    noiseD = 92;
                }
            }
        }
        catch (Exception exception) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set((Object)socket.getInetAddress(), (Object)host);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns the same socket it was given; null or non-SSL sockets pass straight through. Below
     * API 21 it enables every protocol and cipher suite the socket supports. From 21 on it leaves
     * the enabled sets alone and only reads them. Either way the resulting lists are logged, one
     * entry per log call.
     */
    private static Socket enableProtocols(Socket socket) {
        SSLSocket sslSocket;
        String[] protocols;
        String[] cipherSuites;
        if (socket == null || !(socket instanceof SSLSocket)) {
            return socket;
        }
        sslSocket = (SSLSocket)socket;
        if (KonyMain.mSDKVersion < 21) {
            protocols = sslSocket.getSupportedProtocols();
            cipherSuites = sslSocket.getSupportedCipherSuites();
            if (protocols != null) {
                int noise = noiseA;
                if (noise * (noiseB + noise) % noiseC != 0) {
                    noiseA = 92;
                    noiseD = 68;
                }
                sslSocket.setEnabledProtocols(protocols);
            }
            if (cipherSuites != null) {
                sslSocket.setEnabledCipherSuites(cipherSuites);
            }
        } else {
            protocols = sslSocket.getEnabledProtocols();
            cipherSuites = sslSocket.getEnabledCipherSuites();
        }
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfbfa), (char)(XorKeyD.keyD() ^ 0x194089dc), (char)(XorKeyC.keyC() ^ 0x87572d39)));
        int protocolCount = protocols.length;
        int protocolIndex = 0;
        while (protocolIndex < protocolCount) {
            String protocol = protocols[protocolIndex];
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + protocol);
            ++protocolIndex;
        }
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfbd3), (char)(XorKeyC.keyC() ^ 0x87572d76), (char)(XorKeyC.keyC() ^ 0x87572d3f)));
        int suiteCount = cipherSuites.length;
        int suiteIndex = 0;
        while (suiteIndex < suiteCount) {
            String cipherSuite = cipherSuites[suiteIndex];
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + cipherSuite);
            ++suiteIndex;
        }
        return socket;
    }

    /**
     * Wraps a new KonySSLSocketFactory in an anonymous LayeredSocketFactory that forwards each
     * call to it. The wrapper adds its own host-field write before createSocket.
     */
    private static SocketFactory createLayeredSocketFactory() {
        int noise = noiseA;
        if (noise * (noiseB + noise) % noiseC != 0) {
            noiseA = 26;
            noiseD = 43;
        }
        return new LayeredSocketFactory(){
            public static int noiseE = 79;
            public static int noiseF = 1;
            public static int noiseG = 2;
            public static int noiseH;
            // Delegate created once per wrapper, in the instance initializer below.
            KonySSLSocketFactory delegate;
            {
                this.delegate = new KonySSLSocketFactory();
            }

            public static int noiseTwentyTwo() {
                return 22;
            }

            public static int zeroNoiseB() {
                return 0;
            }

            public static int twoNoiseB() {
                return 2;
            }

            // Does the same reflective host write as the pre-24 path of setInetAddressHost, always
            // using InetAddress, and ignores any failure.
            private void setAddressHostLayered(Socket socket, String host) {
                try {
                    char first = (char)(XorKeyB.keyB() ^ 0x93abfb42);
                    char second = (char)(XorKeyA.keyA() ^ 0x3d32bcc9);
                    int key = XorKeyB.keyB();
                    int third = key ^ 0x93abfb1f;
                    int noise = noiseE;
                    if ((noiseF + noise) * noise % twoNoiseB() != zeroNoiseB()) {
                        noiseE = 64;
                        noiseH = 50;
                    }
                    Field field = InetAddress.class.getDeclaredField(StringDecryptor.decryptWithThreeKeys("", first, second, (char)third));
                    field.setAccessible(true);
                    field.set((Object)socket.getInetAddress(), (Object)host);
                }
                catch (Exception exception) {
                    return;
                }
            }

            @Override
            public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams httpParams) throws IOException {
                int noise = noiseE;
                if ((noiseF + noise) * noise % noiseG != noiseH) {
                    noiseE = noiseTwentyTwo();
                    noiseH = noiseTwentyTwo();
                }
                return this.delegate.connectSocket(socket, host, port, localAddress, localPort, httpParams);
            }

            @Override
            public Socket createSocket() throws IOException {
                return this.delegate.createSocket();
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                int noise = noiseE;
                if (noise * (noiseF + noise) % noiseG != 0) {
                    noiseE = noiseTwentyTwo();
                    noiseH = noiseTwentyTwo();
                }
                // The delegate's createSocket writes the host again through setInetAddressHost,
                // which from API 24 looks the field up on a different class. This call always uses
                // the InetAddress field.
                this.setAddressHostLayered(socket, host);
                return this.delegate.createSocket(socket, host, port, autoClose);
            }

            @Override
            public boolean isSecure(Socket socket) throws IllegalArgumentException {
                int noise = noiseE;
                if ((noiseF + noise) * noise % twoNoiseB() != noiseH) {
                    noiseE = 48;
                    noiseH = noiseTwentyTwo();
                }
                return this.delegate.isSecure(socket);
            }
        };
    }

    /**
     * Starts the handshake explicitly so that a session exists before any check runs, and throws
     * SSLException if none is returned. After the host check below, the protocol, peer host and
     * cipher suite are logged whenever no exception was thrown.
     */
    private void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
        sslSocket.startHandshake();
        SSLSession session = sslSocket.getSession();
        if (session == null) {
            throw new SSLException(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfbe8), (char)(XorKeyB.keyB() ^ 0x93abfbba), (char)(XorKeyC.keyC() ^ 0x87572d3b)));
        }
        // The host name is checked only when the mode is not modeStrictHost and hostVerification
        // is true. On a mismatch, a session whose cipher suite differs from one fixed name is
        // logged and rejected with SSLPeerUnverifiedException naming the host. A session that uses
        // that suite is only logged.
        if (currentMode != modeStrictHost && hostVerification && !hostnameVerifier.verify(host, session)) {
            if (session.getCipherSuite().compareTo(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb8e), (char)(XorKeyC.keyC() ^ 0x87572d1c), (char)(XorKeyC.keyC() ^ 0x87572d3a))) != 0) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc1e), (char)(XorKeyB.keyB() ^ 0x93abfb1f)) + session.getProtocol() + StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyC.keyC() ^ 0x87572d3a), (char)(XorKeyA.keyA() ^ 0x3d32bc7c)) + session.getCipherSuite());
                throw new SSLPeerUnverifiedException(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyD.keyD() ^ 0x19408900), (char)(XorKeyB.keyB() ^ 0x93abfbf3), (char)(XorKeyB.keyB() ^ 0x93abfb1f)) + host);
            }
            KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc74), (char)(XorKeyA.keyA() ^ 0x3d32bc7d)) + host);
        }
        KonyLogger konyLogger = KonyApplication.getKonyLoggerInstance();
        String tag = logTag;
        StringBuilder builder = new StringBuilder().append(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfb08), (char)(XorKeyC.keyC() ^ 0x87572db6), (char)(XorKeyD.keyD() ^ 0x194089b6))).append(session.getProtocol()).append(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyD.keyD() ^ 0x19408956), (char)(XorKeyD.keyD() ^ 0x194089c8), (char)(XorKeyC.keyC() ^ 0x87572d38))).append(session.getPeerHost());
        char first = (char)(XorKeyC.keyC() ^ 0x87572d4c);
        char second = (char)(XorKeyB.keyB() ^ 0x93abfb16);
        int noise = noiseA;
        if (noise * (KonySSLSocketFactory.oneNoise() + noise) % noiseC != 0) {
            noiseA = 4;
            noiseD = KonySSLSocketFactory.thirtyTwoNoise();
        }
        konyLogger.log(0, tag, builder.append(StringDecryptor.decryptWithTwoKeys("", first, second)).append(session.getCipherSuite()).toString());
    }

    /**
     * Package-level accessor so that BundledTrustManager can log under this class's tag.
     */
    static String getLogTag() {
        int noise = noiseA;
        if ((noiseB + noise) * noise % noiseC != noiseD) {
            noiseA = KonySSLSocketFactory.thirtyTwoNoise();
            noiseD = 10;
        }
        return logTag;
    }

    /**
     * modeCustom returns null, which makes SSLContext.init fall back to the platform default trust
     * managers. Other modes load through loadTrustManagers once and then reuse the cached array.
     */
    private static TrustManager[] getTrustManagers() {
        if (currentMode == modeCustom) {
            return null;
        }
        if (trustManagers == null) {
            TrustManager[] managers = KonySSLSocketFactory.loadTrustManagers();
            int noise = noiseA;
            if ((noiseB + noise) * noise % noiseC != noiseD) {
                noiseA = KonySSLSocketFactory.thirtyTwoNoise();
                noiseD = 10;
            }
            trustManagers = managers;
        }
        return trustManagers;
    }

    /**
     * Builds a new context for the protocol named by StringDecryptor, combining the current client
     * key managers with getTrustManagers. The null SecureRandom lets the provider choose its
     * default. Any exception is rethrown as an IOException carrying only its message.
     */
    private static SSLContext createSslContext() throws IOException {
        try {
            char first = (char)(XorKeyB.keyB() ^ 0x93abfb16);
            int key = XorKeyD.keyD();
            char second = (char)(key ^ 0x194089b5);
            int noise = noiseA;
            if ((noiseB + noise) * noise % noiseC != noiseD) {
                noiseA = 1;
                noiseD = KonySSLSocketFactory.thirtyTwoNoise();
            }
            SSLContext sslContext = SSLContext.getInstance(StringDecryptor.decryptWithTwoKeys("", first, second));
            sslContext.init(clientKeyManagers, KonySSLSocketFactory.getTrustManagers(), null);
            return sslContext;
        }
        catch (Exception exception) {
            throw new IOException(exception.getMessage());
        }
    }

    /**
     * Instance entry point used by the socket methods; it builds a fresh context on every call.
     */
    private SSLContext createSslContextInstance() throws IOException {
        return KonySSLSocketFactory.createSslContext();
    }

    /**
     * Picks trust managers by mode. modeStrictHost gets a single KonyAllowAllTrustManager,
     * modeTrustAll gets managers backed by the bundled certificates, and every other mode gets
     * null. For modeTrustAll on SDK 11 and up, a factory of the default algorithm is initialised
     * with getBundledCertsKeyStore, and errors are logged and yield null.
     */
    private static TrustManager[] loadTrustManagers() {
        BundledTrustManager bundledTrustManager = null;
        if (currentMode != modeTrustAll) {
            if (currentMode != modeStrictHost) {
                return null;
            }
            return new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
        }
        if (KonyMain.mSDKVersion >= 11) {
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
                trustManagerFactory.init(KonySSLSocketFactory.getBundledCertsKeyStore());
                return trustManagerFactory.getTrustManagers();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + noSuchAlgorithmException.getMessage());
                return null;
            }
            catch (KeyStoreException keyStoreException) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + keyStoreException.getMessage());
                return null;
            }
        }
        // Below SDK 11 the bundled store goes into a BundledTrustManager. If its constructor
        // throws, the error is logged and the returned one-element array holds null.
        try {
            bundledTrustManager = new BundledTrustManager(KonySSLSocketFactory.getBundledCertsKeyStore());
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            KonyLogger konyLogger = KonyApplication.getKonyLoggerInstance();
            String tag = logTag;
            StringBuilder builder = new StringBuilder().append("");
            String message = noSuchAlgorithmException.getMessage();
            int noise = noiseA;
            if ((noiseB + noise) * noise % KonySSLSocketFactory.twoNoise() != noiseD) {
                noiseA = KonySSLSocketFactory.thirtyTwoNoise();
                noiseD = KonySSLSocketFactory.thirtyTwoNoise();
            }
            konyLogger.log(0, tag, builder.append(message).toString());
        }
        catch (KeyStoreException keyStoreException) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + keyStoreException.getMessage());
        }
        TrustManager[] managers = new TrustManager[1];
        managers[0] = bundledTrustManager;
        return managers;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams httpParams) throws IOException, UnknownHostException, ConnectTimeoutException {
        int noise = noiseA;
        if (noise * (noiseB + noise) % noiseC != 0) {
            noiseA = KonySSLSocketFactory.thirtyTwoNoise();
            noiseD = KonySSLSocketFactory.thirtyTwoNoise();
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected sockets are only created below API level 14.
        if (Build.VERSION.SDK_INT >= 14) {
            int noise = noiseA;
            if ((noiseB + noise) * noise % KonySSLSocketFactory.twoNoise() != noiseD) {
                noiseA = 60;
                noiseD = KonySSLSocketFactory.thirtyTwoNoise();
            }
            return null;
        }
        // A new context is built for each call, so this socket reflects the client key managers
        // and trust managers current at this moment.
        Socket socket = this.createSslContextInstance().getSocketFactory().createSocket();
        return KonySSLSocketFactory.enableProtocols(socket);
    }

    /**
     * Layers TLS over an already connected socket. The steps run in this order: host field write,
     * fresh context, SSL socket creation, protocol adjustment, a reflective call passing host to a
     * method named by StringDecryptor, then verifyHostname. A failure in the reflective call is
     * only logged. A failed handshake or host check throws IOException, and the socket is not
     * returned. A non-SSL result is logged with the SDK level and returned without a handshake.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        this.setInetAddressHost(socket, host);
        javax.net.ssl.SSLSocketFactory sslSocketFactory = this.createSslContextInstance().getSocketFactory();
        Socket sslSocket = sslSocketFactory.createSocket(socket, host, port, autoClose);
        KonySSLSocketFactory.enableProtocols(sslSocket);
        if (sslSocket instanceof SSLSocket) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc2c), (char)(XorKeyC.keyC() ^ 0x87572d39)) + Build.VERSION.SDK_INT);
            try {
                Class<?> socketClass = sslSocket.getClass();
                String methodName = StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfbd8), (char)(XorKeyD.keyD() ^ 0x19408985), (char)(XorKeyB.keyB() ^ 0x93abfb1d));
                int noise = noiseA;
                if (noise * (noiseB + noise) % noiseC != 0) {
                    noiseA = KonySSLSocketFactory.thirtyTwoNoise();
                    noiseD = KonySSLSocketFactory.thirtyTwoNoise();
                }
                socketClass.getMethod(methodName, String.class).invoke((Object)sslSocket, host);
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyD.keyD() ^ 0x194089f2), (char)(XorKeyB.keyB() ^ 0x93abfb1c)));
            }
            catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyA.keyA() ^ 0x3d32bc2e), (char)(XorKeyC.keyC() ^ 0x87572d3b)));
            }
            // The handshake happens only here, after the enabled protocols and the host have been
            // applied, because settings changed after the handshake would not affect this session.
            this.verifyHostname((SSLSocket)sslSocket, host);
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyD.keyD() ^ 0x1940898a), (char)(XorKeyB.keyB() ^ 0x93abfb16), (char)(XorKeyD.keyD() ^ 0x194089b2)) + Build.VERSION.SDK_INT);
        }
        return sslSocket;
    }

    /**
     * Reports every socket as secure without inspecting it.
     */
    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    static {
        noiseA = 72;
        noiseB = 1;
        noiseC = 2;
        try {
            Class.forName("");
        }
        catch (Exception exception) {}
        logTag = StringDecryptor.decryptWithTwoKeys("", (char)(XorKeyD.keyD() ^ 0x194089e6), (char)(XorKeyB.keyB() ^ 0x93abfb17));
        // Before configure runs, currentMode is modeDefault, so getSocketFactory returns the
        // wrapper and loadTrustManagers returns null.
        modeDefault = 0;
        modeTrustAll = 1;
        modeStrictHost = 2;
        modeCustom = 3;
        currentMode = 0;
        trustManagers = null;
        StrictHostnameVerifier verifier = new StrictHostnameVerifier();
        int noise = noiseA;
        if ((noiseB + noise) * noise % noiseC != noiseD) {
            noiseA = KonySSLSocketFactory.thirtyTwoNoise();
            noiseD = 95;
        }
        hostnameVerifier = verifier;
        // Host-name checking stays on until setHostNameVerification turns it off.
        hostVerification = true;
        clientKeyManagers = null;
    }

    /**
     * Trusts a chain that the platform trust managers reject when one of its
     * certificates is present in the bundled key store and each certificate below
     * that one is valid and signed by the next.
     */
    private static class BundledTrustManager
    implements X509TrustManager {
        public static int noiseI = 1;
        public static int noiseJ = 48;
        public static int noiseK;
        public static int noiseL = 2;
        /**
         * Bundled certificates; isAnchored looks certificates up here by value.
         */
        private final KeyStore keyStore;
        /**
         * Trust managers from the constructor's factory. All of them must accept a chain before
         * the fallback in checkServerTrusted is skipped.
         */
        private final TrustManager[] trustManagers;

        /**
         * Creates the trust managers from a factory of the algorithm named by StringDecryptor,
         * initialised with the given store. If keyStore is null, the JSSE factory uses its default
         * key store instead.
         */
        public BundledTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
            this.keyStore = keyStore;
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(StringDecryptor.decryptWithThreeKeys("", (char)(XorKeyB.keyB() ^ 0x93abfbd5), (char)(XorKeyC.keyC() ^ 0x87572da4), (char)(XorKeyD.keyD() ^ 0x194089b0)));
            trustManagerFactory.init(keyStore);
            this.trustManagers = trustManagerFactory.getTrustManagers();
        }

        public static int oneBundled() {
            return 1;
        }

        public static int fiftyOne() {
            return 51;
        }

        public static int zeroBundled() {
            return 0;
        }

        /**
         * Reorders a chain into leaf-first order. findRoot's result goes in the last slot, and the
         * method then walks downward with findIssuer, filling earlier slots. For input [root,
         * intermediate, leaf] it fills slot 2 with root, slot 1 with the intermediate issued by
         * root, and slot 0 with leaf, giving [leaf, intermediate, root]. The walk stops at slot 0
         * or when no further certificate is found, and unfilled slots stay null.
         */
        private X509Certificate[] buildChain(X509Certificate[] certificates) {
            X509Certificate[] ordered = new X509Certificate[certificates.length];
            List<X509Certificate> list = Arrays.asList(certificates);
            int index = certificates.length - 1;
            int noise = noiseJ;
            if ((noiseI + noise) * noise % noiseL != BundledTrustManager.zeroBundled()) {
                noiseJ = 98;
                noiseK = BundledTrustManager.fiftyOne();
            }
            X509Certificate certificate = this.findRoot(list);
            ordered[index] = certificate;
            while (null != (certificate = this.findIssuer(certificate, list)) && index > 0) {
                --index;
                ordered[index] = certificate;
            }
            return ordered;
        }

        /**
         * Returns the first certificate in list whose issuer DN equals the given certificate's
         * subject DN, or null if there is none. The certificate itself is skipped, so a
         * self-signed root never returns itself.
         */
        private X509Certificate findIssuer(X509Certificate certificate, List<X509Certificate> list) {
            Iterator<X509Certificate> iterator = list.iterator();
            while (iterator.hasNext()) {
                X509Certificate candidate = iterator.next();
                Principal subjectDN = certificate.getSubjectDN();
                if (!candidate.getIssuerDN().equals(subjectDN)) continue;
                int noise = noiseJ;
                if ((noiseI + noise) * noise % noiseL != BundledTrustManager.zeroBundled()) {
                    noiseJ = 10;
                    noiseK = BundledTrustManager.fiftyOne();
                }
                if (!candidate.equals((Object)certificate)) {
                    return candidate;
                }
            }
            return null;
        }

        /**
         * Returns the first certificate whose subject DN equals the given one's issuer DN, or
         * null. For a self-signed certificate this can be the certificate itself.
         */
        private X509Certificate findParent(X509Certificate certificate, List<X509Certificate> list) {
            Iterator<X509Certificate> iterator = list.iterator();
            while (iterator.hasNext()) {
                X509Certificate candidate = iterator.next();
                if (!candidate.getSubjectDN().equals(certificate.getIssuerDN())) continue;
                int noise = noiseJ;
                if ((noiseI + noise) * noise % noiseL != noiseK) {
                    noiseJ = 66;
                    noiseK = BundledTrustManager.fiftyOne();
                }
                return candidate;
            }
            return null;
        }

        /**
         * The root is the first certificate that has no parent in the list or whose parent is
         * itself. The result is null when every certificate has a distinct parent, as in a cycle.
         */
        private X509Certificate findRoot(List<X509Certificate> list) {
            Iterator<X509Certificate> iterator = list.iterator();
            while (iterator.hasNext()) {
                X509Certificate certificate = iterator.next();
                X509Certificate parent = this.findParent(certificate, list);
                if (parent != null && !parent.equals((Object)certificate)) continue;
                int noise = BundledTrustManager.fiftyOne();
                if (noise * (noiseI + noise) % noiseL != 0) {
                    noiseJ = BundledTrustManager.fiftyOne();
                    noiseK = 21;
                }
                return certificate;
            }
            return null;
        }

        /**
         * True when the bundled store holds an entry matching this certificate, as reported by
         * KeyStore.getCertificateAlias.
         */
        private boolean isAnchored(X509Certificate certificate) throws KeyStoreException {
            if (this.keyStore.getCertificateAlias(certificate) != null) {
                int noise = noiseJ;
                if (noise * (BundledTrustManager.oneBundled() + noise) % noiseL != 0) {
                    noiseJ = 26;
                    noiseK = BundledTrustManager.fiftyOne();
                }
                return true;
            }
            return false;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        }

        /**
         * Accepts the chain if every trust manager accepts it; otherwise the first
         * CertificateException is kept and a fallback runs. If buildChain gives a different order,
         * the whole check repeats on the reordered chain, which normally rebuilds to the same
         * order and so recurses only once. With the order unchanged, the fallback walks from the
         * leaf. It succeeds at the first certificate found in the bundled store, and otherwise
         * checks that each certificate is currently valid and signed by the next one.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            CertificateException failure;
            try {
                for (TrustManager trustManager : this.trustManagers) {
                    int noise = noiseJ;
                    if ((noiseI + noise) * noise % noiseL != noiseK) {
                        noiseJ = 66;
                        noiseK = 25;
                    }
                    ((X509TrustManager)trustManager).checkServerTrusted(certificates, authType);
                }
                return;
            }
            catch (CertificateException certificateException) {
                failure = certificateException;
            }
            try {
                X509Certificate[] ordered = this.buildChain(certificates);
                if (!Arrays.equals(certificates, ordered)) {
                    this.checkServerTrusted(ordered, authType);
                    return;
                }
                // Example: for [leaf, root] with only root bundled, index 0 is not anchored, so
                // leaf's validity and its signature by root are checked. Index 1 is anchored and
                // the method returns. The last certificate is never signature-checked, because
                // nothing follows it.
                for (int index = 0; index < certificates.length; ++index) {
                    if (this.isAnchored(ordered[index])) {
                        return;
                    }
                    if (index + 1 < certificates.length) {
                        ordered[index].checkValidity();
                        ordered[index].verify(ordered[index + 1].getPublicKey());
                    }
                }
                // Reaching this point means no certificate in the chain was bundled. Throwing
                // failure here still passes through the catch below, so it is logged before being
                // rethrown.
                throw failure;
            }
            catch (Exception exception) {
                // Any error in the fallback, including a validity or signature failure, is logged
                // at level 2 with its stack trace and replaced by the original exception.
                KonyApplication.getKonyLoggerInstance().log(2, KonySSLSocketFactory.getLogTag(), Log.getStackTraceString((Throwable)exception));
                throw failure;
            }
        }

        /**
         * Returns an empty array rather than the bundled certificates.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            int noise = noiseJ;
            if (noise * (noiseI + noise) % noiseL != 0) {
                noiseJ = 63;
                noiseI = BundledTrustManager.fiftyOne();
            }
            return new X509Certificate[0];
        }
    }

}
