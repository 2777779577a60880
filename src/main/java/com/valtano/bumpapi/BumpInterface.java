/*
 * Declares connect, send and disconnect calls plus two int codes, 0 for connection failure and 1
 * for success.
 */
package com.valtano.bumpapi;

public interface BumpInterface {
    public static final int BUMP_CONNECTION_FAILURE = 0;
    public static final int BUMP_CONNECTION_SUCCESS = 1;

    void disconnect();

    void sendBumpData(byte[] data);

    void start(String first, String second, String third);
}
