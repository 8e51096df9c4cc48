/*
 * Converts between Java values and big-endian bytes. Ints and shorts become fixed-width byte
 * arrays, and strings are written as a two-byte length followed by bytes in the charset named by
 * a[2]. For reading, a(ByteBuffer, h) goes through the a_2 readers so that failures mark the
 * packet, c(ByteBuffer) reads directly and returns null on any error, and the two one-argument
 * byte[] methods copy out the bytes that remain.
 */
package cn.jiguang.b.a;

import cn.jiguang.b.h;
import cn.jiguang.e.d_2;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class c_2 {
    /**
     * Entry 2 is the charset name used to encode and decode strings; entries 0, 1, 3 and 4 are
     * passed to d_2.g on failures.
     */
    private static final String[] a;

    static {
        // Decodes the string table; each character is XOR-ed with a five-character key.
        String[] decoded = new String[6];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean pending = length <= 1;
            while (true) {
                if (pending) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        // 'Z' is the starting key and is kept when next % 5 is 3 or 4; for
                        // example, position 8 gives 3 and keeps 'Z'.
                        char key = 'Z';
                        switch (next % 5) {
                            case 0:
                                key = '9';
                                break;
                            case 1:
                                key = 'k';
                                break;
                            case 2:
                                key = 's';
                                break;
                            default:
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    pending = false;
                    continue;
                }
                if (length <= pos) {
                    String plain = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = plain;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            decoded[slot] = plain;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            decoded[slot] = plain;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            decoded[slot] = plain;
                            encoded = "";
                            slot = 5;
                            state = 4;
                            continue decode;
                        case 4:
                            decoded[slot] = plain;
                            a = decoded;
                            break decode;
                        default:
                            decoded[slot] = plain;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                pending = true;
            }
        }
    }

    /**
     * Most significant byte first; each cast keeps the low 8 bits, so 0x01020304 gives {1, 2, 3,
     * 4} and -1 gives four 0xFF bytes.
     */
    public static byte[] a(int number) {

        byte[] b = new byte[4];
        b[0] = (byte) (number >>> 24);
        b[1] = (byte) (number >>> 16);
        b[2] = (byte) (number >>> 8);
        b[3] = (byte) number;

        return b;
    }

    public static byte[] a(short number) {
        byte[] b = new byte[2];
        // >>> widens the short to an int with sign extension, but the cast keeps only the low 8
        // bits, so 0x0102 still gives {1, 2}.
        b[0] = (byte) (number >>> 8);
        b[1] = (byte) number;

        return b;
    }

    public static void a(byte[] arr, String s, int index) {
        // Uses the platform default charset and writes no length; arraycopy throws if arr has
        // fewer than tmp.length bytes after index.
        byte[] tmp = s.getBytes();
        System.arraycopy(tmp, 0, arr, index, tmp.length);
    }

    public static void a(byte[] arr, int val, int index) {
        byte[] tmp = a(val);
        System.arraycopy(tmp, 0, arr, index, 4);
    }

    public static byte[] a(String s) {
        byte[] content = null;

        // Null and empty input both encode as a zero length with no content.
        if (s == null || "".equals(s)) {
            return new byte[]{(byte) 0, (byte) 0};
        }
        try {
            // An unsupported charset leaves content null, and the else branch then also returns a
            // zero length.
            content = s.getBytes(a[2]);
        } catch (UnsupportedEncodingException e) {
        }

        if (content != null) {
            short length = (short) content.length;
            byte[] sizeBytes = a(length);
            // For three content bytes the result is {0, 3, c0, c1, c2}: two length bytes, then the
            // content.
            byte[] result = new byte[2 + length];

            System.arraycopy(sizeBytes, 0, result, 0, sizeBytes.length);
            System.arraycopy(content, 0, result, sizeBytes.length, length);

            return result;
        } else {
            return new byte[]{(byte) 0, (byte) 0};
        }
    }

    public static String a(ByteBuffer buffer, h p) {
        int len = a_2.b(buffer, p);
        // a_2.b returns -1 when fewer than two bytes remain, and a length with its top bit set is
        // also negative, so both cases return null here.
        if (len < 0) {
            d_2.g(a[1], a[0]);
            return null;
        }
        byte[] data = new byte[len];
        a_2.a(buffer, data, p);

        String result;
        try {
            // Decoding with a[2] matches a(String), so what that method writes reads back here.
            result = new String(data, a[2]);
        } catch (UnsupportedEncodingException e) {

            result = null;
        }
        return result;
    }


    public static byte[] b(ByteBuffer buffer) {
        try {

            // Copies from the position to the limit; flip works on a read-only view with its own
            // indices, so this buffer is unchanged by it, and get then moves the position to the
            // limit.
            byte[] r = new byte[buffer.remaining()];
            ((Buffer) buffer.asReadOnlyBuffer()).flip();
            buffer.get(r);
            return r;
        } catch (NegativeArraySizeException e) {
            d_2.g(a[1], a[4]);
            return null;
        } catch (Exception ep) {

            return null;
        }
    }

    public static String c(ByteBuffer buffer) {
        try {
            // Reads the length directly from the buffer, so no packet is marked; a negative length
            // or a short buffer throws, and the method returns null.
            int len = buffer.getShort();
            byte[] data = new byte[len];
            buffer.get(data);
            return new String(data, a[2]);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] a(ByteBuffer b) {
        try {
            // Works like b(ByteBuffer) without the flip: an empty remainder gives an empty array,
            // and the position ends at the limit.
            byte[] r = new byte[b.remaining()];

            b.get(r);
            return r;
        } catch (NegativeArraySizeException e) {
            d_2.g(a[1], a[3]);
            return null;
        } catch (Exception ep) {

            return null;
        }
    }
}
