/*
 * Joins chunks of PCM bytes with concatBytes and saves them through writePcmWav, which writes a
 * header from buildHeader in front of the raw samples. The header fields are derived from the
 * three format constants, so changing one also changes the byte rate and block alignment written.
 * Nothing is kept between calls.
 */
package com.baidu.inote.editor;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps the PCM data of speech recognition (16 kHz, mono, 16 bit) and writes it as a WAV file.
 */
public class PcmWavWriter {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * first followed by second; either may be null.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        // Returns the other array itself, not a copy, when one side is null; both null gives null.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Writes pcm to path with a 44-byte RIFF/WAVE header. Null pcm gives an empty WAV file.
     * Returns false when the file cannot be written.
     */
    public static boolean writePcmWav(byte[] pcm, String path) {
        // An empty array makes the header's data length 0, so the file is just the 44 header
        // bytes.
        if (pcm == null) {
            pcm = new byte[0];
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            out.write(buildHeader(pcm.length));
            out.write(pcm);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Still null when opening the file failed, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static byte[] buildHeader(int dataLength) {
        // With the constants, 16000 * 1 * 16 / 8 = 32000 bytes per second, and each sample frame
        // is 1 * 16 / 8 = 2 bytes.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] header = new byte[44];
        writeText(header, 0, "RIFF");
        // RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the data,
        // so one second (32000 bytes) gives 32036.
        writeInt(header, 4, 36 + dataLength);
        writeText(header, 8, "WAVE");
        writeText(header, 12, "fmt ");
        // Size of the fmt chunk body; the value written next is format code 1, plain PCM.
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, CHANNELS);
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, blockAlign);
        writeShort(header, 34, BITS_PER_SAMPLE);
        writeText(header, 36, "data");
        // Data chunk size, the raw PCM byte count.
        writeInt(header, 40, dataLength);
        return header;
    }

    private static void writeText(byte[] buf, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            // One byte per char, which holds for the ASCII chunk ids written here.
            buf[offset + i] = (byte) text.charAt(i);
        }
    }

    // Little endian, as WAV requires.
    private static void writeInt(byte[] buf, int offset, int value) {
        // Low byte first: 16000 (0x3E80) is stored as 0x80, 0x3E, 0, 0.
        buf[offset] = (byte) (value & 0xff);
        buf[offset + 1] = (byte) ((value >> 8) & 0xff);
        buf[offset + 2] = (byte) ((value >> 16) & 0xff);
        buf[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    /**
     * The two low bytes of value, in the same byte order as writeInt.
     */
    private static void writeShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value & 0xff);
        buf[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
