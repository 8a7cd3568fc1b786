package com.ralsadex.framework.util;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64 encode/decode.
 *
 */
public final class Base642 {
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * The index is the 6-bit value. For example, 0 is 'A', 26 is 'a', 52 is '0' and 63 is '/'.
     */
    private static final byte[] ENCODE_TABLE = new byte[] {
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
            'g',
            'h',
            'i',
            'j',
            'k',
            'l',
            'm',
            'n',
            'o',
            'p',
            'q',
            'r',
            's',
            't',
            'u',
            'v',
            'w',
            'x',
            'y',
            'z',
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            '+',
            '/'
    };

    /* prevent this class to be instantiated */
    private Base642() {
    }

    /**
     * Decodes all of the provided data using Base64 encoding.
     * 
     * @param base64Bytes
     *            Base64 data to decode.
     * @return the decoded data
     */
    public static byte[] decode(byte[] base64Bytes) {
        // A null input gives an empty array here, while the three-argument decode throws on null.
        return base64Bytes == null ? EMPTY_BYTES : decode(base64Bytes, 0, base64Bytes.length);
    }

    public static String decodeToString(byte[] base64Bytes, String encoding) throws UnsupportedEncodingException {
        return base64Bytes == null ? "" : decodeToString(base64Bytes, 0, base64Bytes.length, encoding);
    }

    public static String decodeToString(byte[] base64Bytes, int offset, int length, String encoding)
            throws UnsupportedEncodingException {
        byte[] bytes = decode(base64Bytes, offset, length);
        // Invalid input (null from decode) and empty output both become "".
        return bytes == null || bytes.length == 0 ? "" : new String(bytes, 0, bytes.length, encoding);
    }

    /**
     * Decodes a sequence of bytes using Base64 encoding.
     * 
     * @param base64Bytes
     *            the input sequence of bytes to decode.
     * @param offset
     *            the index of the first byte to decode.
     * @param length
     *            the number of bytes to decode; if fewer than 4, an empty array is returned.
     * @return the decoded data, or <code>null</code> if an invalid character is found
     * @throws NullPointerException
     *             if <code>base64Bytes</code> is <code>null</code>.
     */
    public static byte[] decode(byte[] base64Bytes, final int offset, final int length) {

        // Compute the decoded array length.
        final int decodedLength = (length / 4) * 3;
        // The size counts whitespace too, so it can exceed the real output, which is trimmed at
        // the end. Inputs shorter than 4 bytes decode to nothing, and "QQ==" gets a 3-byte buffer.
        if (decodedLength == 0) {
            return EMPTY_BYTES;
        }

        byte[] out = new byte[decodedLength];
        int padding = 0; // the padding to use to decode correctly.
        int index = 0;
        int decodeOffset = offset;
        int decodeEndOffset = (offset + length);

        // Compute padding and decode end offset.
        byte endByte;
        // The trailing run of whitespace and '=' is stripped, and every '=' in it is counted as
        // padding. The scan stops at the first other byte.
        for (;;) {
            endByte = base64Bytes[decodeEndOffset - 1];
            if ((endByte != '\n') && (endByte != '\r') && (endByte != ' ') && (endByte != '\t')) {
                if (endByte == '=') {
                    padding++;
                } else {
                    break;
                }
            }
            decodeEndOffset--;
        }

        int decodedValue = 0;
        int cnt = 0;
        for (int i = decodeOffset; i < decodeEndOffset; i++) {
            endByte = base64Bytes[i];

            if ((endByte == '\n') || (endByte == '\r') || (endByte == ' ') || (endByte == '\t')) {
                continue;
            }

            // These offsets match the encode table: 'A'(65)-65=0, 'a'(97)-71=26, '0'(48)+4=52. Any
            // other byte, including an '=' before the tail, makes the whole decode return null.
            if ((endByte >= 'A') && (endByte <= 'Z')) {
                endByte -= 65;
            } else if ((endByte >= 'a') && (endByte <= 'z')) {
                endByte -= 71;
            } else if ((endByte >= '0') && (endByte <= '9')) {
                endByte += 4;
            } else if (endByte == '+') {
                endByte = 62;
            } else if (endByte == '/') {
                endByte = 63;
            } else {
                return null;
            }

            // Each character adds 6 bits. Every fourth character flushes the low 24 bits as 3
            // bytes, and older bits are simply shifted out of the int.
            decodedValue = (decodedValue << 6) | endByte;

            if ((cnt % 4) == 3) {
                out[index++] = (byte) ((decodedValue >> 16) & 0xFF);
                out[index++] = (byte) ((decodedValue >> 8) & 0xFF);
                out[index++] = (byte) (decodedValue & 0xFF);
            }
            cnt++;
        }

        // For "QQ==" padding is 2 and the value is 16<<6|16=1040. Shifting it by 12 gives
        // 0x410000, which yields the one byte 0x41. A padding of 1 yields two bytes.
        if (padding > 0) {
            // process the padding by decoding a byte stream where it is actually 00.
            decodedValue = decodedValue << (6 * padding);
            out[index++] = (byte) ((decodedValue >> 16) & 0xFF);
            if (padding == 1) {
                out[index++] = (byte) ((decodedValue >> 8) & 0xFF);
            }
        }

        // The output is copied to its exact size, because the buffer was sized from the raw
        // length.
        final byte[] dst = new byte[index];
        System.arraycopy(out, 0, dst, 0, index);
        return dst;
    }

    public static byte[] encode(byte[] raw, final int offset, final int length) {
        // converts an unsigned byte to an int
        final int MASK_BYTE = 0xff;
        // The buffer is never too small and is exact only when length%3==1. For example, length 1
        // gives 4 and needs 4, while length 3 gives 6 and needs 4.
        byte[] encodedBytes = new byte[((length + 2) * 4) / 3];
        int destOffset = 0;

        // Only whole 3-byte groups are encoded in the loop. For length 5 the loop covers 3 bytes
        // and the last 2 are handled below.
        final int encodeEndOffset = offset + length - (length % 3);
        for (int i = offset; i < encodeEndOffset; i += 3) {
            // 1st 6 bits starting from left
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[i] & MASK_BYTE) >> 2)];
            // 2nd part: 2 bits from 1st byte and 4 bits from the 2nd byte
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[i] & 0x03) << 4) | ((raw[i + 1] & MASK_BYTE) >> 4)];
            // 3rd part: 4 bits from the 2nd byte and 2 bits from the 3rd byte
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[i + 1] & 0x0f) << 2) | ((raw[i + 2] & MASK_BYTE) >> 6)];
            // 4th part: 6 bits of the 3rd byte
            encodedBytes[destOffset++] = ENCODE_TABLE[raw[i + 2] & 0x3f];
        }

        // process last chunk
        switch (length % 3) {
        // One leftover byte becomes two characters plus "==", and two leftover bytes become three
        // characters plus "=". The missing low bits are zero.
        case 1:
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & MASK_BYTE) >> 2)];
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & 0x03) << 4)];
            encodedBytes[destOffset++] = '=';
            encodedBytes[destOffset++] = '=';
            break;
        case 2:
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & MASK_BYTE) >> 2)];
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & 0x03) << 4) | ((raw[encodeEndOffset + 1] & MASK_BYTE) >> 4)];
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset + 1] & 0x0f) << 2)];
            encodedBytes[destOffset++] = '=';
            break;
        }

        // drop the unused tail of the over-sized buffer
        if (destOffset < encodedBytes.length) {
            final byte[] dst = new byte[destOffset];
            System.arraycopy(encodedBytes, 0, dst, 0, destOffset);
            return dst;
        }
        return encodedBytes;
    }

    /**
     * Encodes all of the provided data as Base64.
     * 
     * @param raw
     *            the byte sequence to be encoded.
     * @return a {@code byte} array containing the Base64 encoded data.
     * @throws NullPointerException
     *             if {@code raw} is null.
     */
    public static byte[] encode(byte[] raw) {
        // A null raw throws here, while encodeToString(byte[]) returns null for null.
        return encode(raw, 0, raw.length);
    }

    public static String encodeToString(byte[] raw, final int offset, final int length) {
        // converts an unsigned byte to an int
        final int MASK_BYTE = 0xff;
        String encodedString;
        // The encoding matches encode(). The string takes only the first destOffset bytes, so no
        // trimmed copy is needed.
        byte[] encodedBytes = new byte[((length + 2) * 4) / 3];
        int destOffset = 0;

        final int encodeEndOffset = offset + length - (length % 3);
        for (int i = offset; i < encodeEndOffset; i += 3) {
            // 1st 6 bits starting from left
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[i] & MASK_BYTE) >> 2)];
            // 2nd part: 2 bits from 1st byte and 4 bits from the 2nd byte
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[i] & 0x03) << 4) | ((raw[i + 1] & MASK_BYTE) >> 4)];
            // 3rd part: 4 bits from the 2nd byte and 2 bits from the 3rd byte
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[i + 1] & 0x0f) << 2) | ((raw[i + 2] & MASK_BYTE) >> 6)];
            // 4th part: 6 bits of the 3rd byte
            encodedBytes[destOffset++] = ENCODE_TABLE[raw[i + 2] & 0x3f];
        }

        // process last chunk
        switch (length % 3) {
        case 1:
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & MASK_BYTE) >> 2)];
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & 0x03) << 4)];
            encodedBytes[destOffset++] = '=';
            encodedBytes[destOffset++] = '=';
            break;
        case 2:
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & MASK_BYTE) >> 2)];
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset] & 0x03) << 4) | ((raw[encodeEndOffset + 1] & MASK_BYTE) >> 4)];
            encodedBytes[destOffset++] = ENCODE_TABLE[((raw[encodeEndOffset + 1] & 0x0f) << 2)];
            encodedBytes[destOffset++] = '=';
            break;
        }

        try {
            // Only table characters and '=' are written, so the bytes are plain ASCII, and
            // US-ASCII is always supported.
            encodedString = new String(encodedBytes, 0, destOffset, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // this should never reach
            encodedString = null;
        }

        return encodedString;
    }

    /**
     * Encodes all of the provided data as a Base64 string.
     * 
     * @param raw
     *            the byte sequence to be encoded.
     * @return a {@code string} containing the Base64 encoded data, or {@code null} if {@code raw} is null.
     */
    public static String encodeToString(byte[] raw) {
        return raw == null ? null : encodeToString(raw, 0, raw.length);
    }

    public static String encodeString(String raw, String encoding) throws UnsupportedEncodingException {
        // raw must be non-null. An unknown encoding name throws UnsupportedEncodingException
        // before anything is encoded.
        byte[] bytes = raw.getBytes(encoding);
        return encodeToString(bytes);
    }

    public static byte[] encodeToBytes(String raw, String encoding) throws UnsupportedEncodingException {
        byte[] bytes = raw.getBytes(encoding);
        return encode(bytes);
    }
}
