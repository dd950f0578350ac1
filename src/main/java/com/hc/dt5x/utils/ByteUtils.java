package com.hc.dt5x.utils;

import java.nio.charset.Charset;

/**
 * Helpers for the Bluetooth upload frames.
 *
 * Frame sent by the app (copyByteArray + getCRC):
 * [0..8] 9-byte header, [9..12] total frame length (4 bytes, high byte first),
 * [13] checksum, [14..] body (2-byte command, index, payload).
 *
 * Frame received (BlueService.readData, getReadCRC):
 * [0..1] "HC", [3..6] total frame length (4 bytes, high byte first), [8] channel,
 * [9] checksum, [10..11] 'U' + kind, [12] index, [13..] payload.
 *
 * The checksum is the XOR of every byte of the frame except the checksum byte itself.
 */
public class ByteUtils {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * UTF-8 bytes of the text as upper-case hex, two digits per byte: "US" gives "5553".
     */
    public static String str2HexStr(String str) {
        return byteArrayToHexStr(str.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Parses hex text, two digits per byte, back into bytes: "5553" gives {0x55, 0x53}.
     */
    public static byte[] hexIndexToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Plain hex, two digits per byte, first byte most significant: {0,0,1,0x2C} gives "0000012C".
     */
    public static String byteArrayToHexStr(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_CHARS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * New frame: the header, then the frame length in 4 bytes (high byte first) and a checksum
     * slot (0) at 13 when the header is 9 bytes, then the body.
     */
    public static byte[] copyByteArray(byte[] header, byte[] body) {
        byte[] frame = new byte[header.length + 5 + body.length];
        System.arraycopy(header, 0, frame, 0, header.length);
        int iLenth = frame.length;
        frame[header.length] = (byte) ((iLenth >> 24) & 0xff);
        frame[header.length + 1] = (byte) ((iLenth >> 16) & 0xff);
        frame[header.length + 2] = (byte) ((iLenth >> 8) & 0xff);
        frame[header.length + 3] = (byte) (iLenth & 0xff);
        frame[header.length + 4] = 0;
        System.arraycopy(body, 0, frame, header.length + 5, body.length);
        return frame;
    }

    /**
     * Checksum of a frame to send: XOR of all bytes except byte 13, its own slot.
     */
    public static byte getCRC(byte[] frame) {
        return xorExcept(frame, 13);
    }

    /**
     * Checksum of a received frame: XOR of all bytes except byte 9, its own slot. Only element
     * 0 is used.
     */
    public static byte[] getReadCRC(byte[] frame) {
        return new byte[]{xorExcept(frame, 9)};
    }

    private static byte xorExcept(byte[] frame, int iSkip) {
        byte crc = 0;
        for (int i = 0; i < frame.length; i++) {
            if (i != iSkip) {
                crc ^= frame[i];
            }
        }
        return crc;
    }
}
