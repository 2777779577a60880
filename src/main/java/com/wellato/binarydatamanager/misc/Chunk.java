/*
 * Holds one slice of transferred bytes with its offset, end byte and the total size expected for
 * the whole download; the constructor sets every field once and there are no setters.
 */
package com.wellato.binarydatamanager.misc;

import java.util.Arrays;

public class Chunk {

    private byte[] buffer;
    private int offset;
    private int endByte;
    /**
     * No getter exposes this value; only toString reads it.
     */
    private int totalExpectedDownloadSize;

    public Chunk(byte[] buffer, int offset, int endByte, int totalExpectedDownloadSize) {
        this.buffer = buffer;
        this.offset = offset;
        this.endByte = endByte;
        this.totalExpectedDownloadSize = totalExpectedDownloadSize;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getEndByte() {
        return endByte;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        // Arrays.toString lists every byte, so the text grows with the buffer; a 3-byte buffer
        // prints as [1, 2, 3].
        return "Chunk{" +
                "buffer=" + Arrays.toString(buffer) +
                ", offset=" + offset +
                ", endByte=" + endByte +
                ", totalExpectedDownloadSize=" + totalExpectedDownloadSize +
                '}';
    }
}
