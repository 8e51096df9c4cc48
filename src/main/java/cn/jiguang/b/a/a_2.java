/*
 * Reads single values and byte runs from a ByteBuffer without letting any exception escape. Each
 * public reader calls the matching ByteBuffer get method. On failure it passes the exception,
 * packet and buffer to the private helper, sets code 10000 on the packet when one is given, and
 * returns a fallback value instead of throwing. Callers can chain several reads and check the
 * packet's code once at the end, since a fallback value alone can look like real data.
 */
package cn.jiguang.b.a;

import cn.jiguang.b.h;
import cn.jiguang.e.d_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class a_2 {
    /**
     * String table filled once by the static block below; the helper uses entry 0 as the first
     * argument to d_2.j, entry 1 as the text for a null buffer, and entries 2 to 4 as message
     * prefixes.
     */
    private static final String[] a;

    static {
        // Decodes the string table; each character is XOR-ed with a five-character key.
        String[] decoded = new String[5];
        String encoded = "";
        // state picks the slot for the next finished string: the default branch (state -1) fills
        // slot 0, states 0 to 3 fill slots 1 to 4, and state 3 also publishes the array to a.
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
                        char key;
                        // The key cycles with the character's position; for example, position 7
                        // gives 7 % 5 = 2, so that character is XOR-ed with 'S'.
                        switch (next % 5) {
                            case 0:
                                key = '|';
                                break;
                            case 1:
                                key = '?';
                                break;
                            case 2:
                                key = 'S';
                                break;
                            case 3:
                                key = 'U';
                                break;
                            default:
                                key = 's';
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        next++;
                        // Only one character is handled per pass; the outer loop sets pending
                        // again until pos reaches the end.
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
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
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
     * Fills bytes from the buffer's current position and returns the same buffer, as
     * ByteBuffer.get(byte[]) does; if fewer than bytes.length bytes remain, nothing is copied and
     * null is returned.
     */
    public static ByteBuffer a(ByteBuffer buffer, byte[] bytes, h protocolPacket) {
        try {
            return buffer.get(bytes);
        } catch (BufferUnderflowException underflow) {
            // fillInStackTrace replaces the trace with the current stack and returns the same
            // exception, so the printed trace points at this reader, not the original throw site.
            a(underflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return null;
        } catch (BufferOverflowException overflow) {
            a(overflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return null;
        } catch (Exception e) {
            a(e.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return null;
        }
    }

    /**
     * Returns a boxed Byte so that null can mean failure, because every byte value is a valid
     * read.
     */
    public static Byte c(ByteBuffer buffer, h protocolPacket) {
        try {
            return buffer.get();
        } catch (BufferUnderflowException underflow) {
            a(underflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return null;
        } catch (BufferOverflowException overflow) {
            a(overflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return null;
        } catch (Exception e) {
            a(e.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return null;
        }
    }

    /**
     * Reads four bytes in the buffer's byte order; the fallback -1 is also a legal int, so only
     * the packet's code tells the two apart.
     */
    public static int a(ByteBuffer buffer, h protocolPacket) {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException underflow) {
            a(underflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return -1;
        } catch (BufferOverflowException overflow) {
            a(overflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return -1;
        } catch (Exception e) {
            a(e.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return -1;
        }
    }

    /**
     * Reads eight bytes; the fallback here is 0, so without the packet a failed read and a stored
     * zero look the same.
     */
    public static long d(ByteBuffer buffer, h protocolPacket) {
        try {
            return buffer.getLong();
        } catch (BufferUnderflowException underflow) {
            a(underflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return 0;
        } catch (BufferOverflowException overflow) {
            a(overflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return 0;
        } catch (Exception e) {
            a(e.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return 0;
        }
    }

    /**
     * Reads two bytes and returns -1 on failure; c_2 uses this as a string length and rejects any
     * negative value.
     */
    public static short b(ByteBuffer buffer, h protocolPacket) {
        try {
            return buffer.getShort();
        } catch (BufferUnderflowException underflow) {
            a(underflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return -1;
        } catch (BufferOverflowException overflow) {
            a(overflow.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return -1;
        } catch (Exception e) {
            a(e.fillInStackTrace(), protocolPacket, buffer);
            if (protocolPacket != null)
                protocolPacket.code = 10000;
            return -1;
        }
    }

    // Logs the packet, the buffer state and the stack trace; returns the packet description.
    private static String a(Throwable error, h protocolPacket, ByteBuffer buffer) {
        // Only the packet text goes into the return value; the stack trace is kept in packetString
        // and never returned.
        String packetString = "";
        StringBuilder packetBuilder = new StringBuilder();
        // Buffer state is added only when a packet is present; ByteBuffer.toString() gives the
        // position, limit and capacity.
        if (protocolPacket != null) {
            packetBuilder.append(protocolPacket.toString());
            packetBuilder.append(new StringBuilder(a[4]).append(buffer == null ? a[1] : buffer.toString())
                    .toString());
        }
        // This goes to d_2.j before the trace is formatted, so the packet details are passed on
        // even if formatting the trace fails.
        d_2.j(a[0], new StringBuilder(a[3]).append(packetBuilder.toString()).toString());
        // printStackTrace writes into an in-memory StringWriter so the whole trace becomes one
        // string, and any exception here is swallowed so the helper never throws from inside a
        // reader's catch block.
        try {
            StringWriter stringOut = new StringWriter();
            PrintWriter pw = new PrintWriter(stringOut);
            error.printStackTrace(pw);
            packetString = stringOut.toString();
            d_2.j(a[0], new StringBuilder(a[2]).append(packetString).toString());
        } catch (Exception ex) {

        }

        // No caller in this class uses the returned text.
        return packetBuilder.toString();
    }
}
