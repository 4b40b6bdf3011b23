/*
 * Parses a ZIP local file header from a stream. read takes the 26 bytes that follow the 4-byte
 * signature in the ZIP layout, so the stream must already be past the signature. It decodes those
 * bytes with the little-endian helpers. toString prints every field and names entryType codes 1 to
 * 5.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Header fields; read sets only generalPurposeFlags, the two sizes and the name and extra lengths,
 * never signature, commentLength, fileName, byteOffset or entryType.
 */
public final class ZipHeader {

    public int signature;

    public short generalPurposeFlags;

    public int compressedSize;

    public int uncompressedSize;

    public short filenameLength;

    public short extraLength;

    public short commentLength;

    public String fileName;

    public int byteOffset;

    public int entryType;

    // Little-endian 32-bit value at the given position.
    public static int read32BitInt(byte[] buf, int position) {
        // Byte 3 is the most significant, so bytes 78 56 34 12 give 0x12345678. A set top bit
        // makes the result negative, so sizes of 2 GiB or more read as negative. position must
        // leave four bytes in buf.
        int b1 = buf[position + 3] & 0xFF;
        int b2 = buf[position + 2] & 0xFF;
        int b3 = buf[position + 1] & 0xFF;
        int b4 = buf[position] & 0xFF;

        return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
    }

    // Little-endian 16-bit value at the given position.
    public static short read16BitInt(byte[] buf, int position) {
        int b1 = buf[position + 1] & 0xFF;
        int b2 = buf[position] & 0xFF;

        return (short) ((b1 << 8) + b2);
    }

    public final void read(InputStream inp) throws IOException {
        byte[] data = new byte[26];
        // A single read must return all 26 bytes; fewer bytes, or -1 at end of stream, throws.
        if (data.length != inp.read(data)) {
            throw new IOException("couldn't read 26 bytes header");
        }


        // Offset 2 holds the general purpose bit flags; offsets 14, 18, 22 and 24 hold the two
        // sizes and the name and extra lengths.
        generalPurposeFlags = read16BitInt(data, 2);


        read32BitInt(data, 6);


        read32BitInt(data, 8);


        read32BitInt(data, 10);


        compressedSize = read32BitInt(data, 14);


        uncompressedSize = read32BitInt(data, 18);


        filenameLength = read16BitInt(data, 22);

        extraLength = read16BitInt(data, 24);

    }

    @Override
    public final String toString() {
        // entryType codes outside 1 to 5, including the default 0, print as "null".
        return "ZipHeader{" +
                "mEntryType=" + (entryType == 1 ? "UNDEFINED_ENTRY" :
                (entryType == 2 ? "FILE_ENTRY" : (
                        entryType == 3 ? "DATA_DESCRIPTOR_ENTRY" :
                                (entryType == 4 ? "CENTRAL_ENTRY" : (
                                        entryType == 5 ? "END_ENTRY" : "null")))))
                + ", signature=" + signature +
                ", compressedSize=" + compressedSize +
                ", uncompressedSize=" + uncompressedSize +
                ", filenameLength=" + filenameLength +
                ", extraLength=" + extraLength +
                ", commentLength=" + commentLength +
                ", mFileName='" + fileName + '\'' +
                ", byteOffset=" + byteOffset +
                '}';
    }
}
