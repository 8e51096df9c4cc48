package cn.jiguang.b.a;

import java.math.BigInteger;

public class b_2 {
    private static final String[] e;
    private static final BigInteger d;
    private int b;
    private byte[] a;
    private int c;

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
                        char key;
                        switch (next % 5) {
                            case 0:
                            case 2:
                                key = ';';
                                break;
                            case 1:
                                key = '\u0002';
                                break;
                            case 3:
                                key = 'G';
                                break;
                            default:
                                key = '*';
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
                            e = decoded;
                            d = BigInteger.ONE.shiftLeft(64);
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

    public b_2() {
        this(32);
    }

    public b_2(int capacity) {
        this.a = new byte[capacity];
        this.b = 0;
        this.c = -1;
    }

    private static void b(long value, int nBits) {
        long maxValue = 1L << nBits;
        if (value < 0 || value > maxValue)
            throw new IllegalArgumentException(value + e[3] + nBits + e[2] + maxValue);
    }

    private void c(int extra) {
        if (this.a.length - this.b >= extra)
            return;

        int newc = this.a.length * 2;
        if (newc < this.b + extra)
            newc = this.b + extra;

        byte[] newbuf = new byte[newc];
        System.arraycopy(this.a, 0, newbuf, 0, this.b);
        this.a = newbuf;
    }

    public int a() {
        return this.b;
    }

    public void a(int v) {
        b(v, 8);
        c(1);
        this.a[(this.b++)] = (byte) (v & 0xFF);
    }

    public void a(int v, int index) {
        b(v, 16);

        if (index > this.b - 2) {
            throw new IllegalArgumentException(e[0]);
        }
        this.a[index] = (byte) (v >>> 8 & 0xFF);
        this.a[(index + 1)] = (byte) (v & 0xFF);
    }

    public void a(long v) {
        b(v, 32);
        c(4);
        this.a[(this.b++)] = (byte) (int) (v >>> 24 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 16 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 8 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v & 0xFF);
    }

    public void a(long v, int index) {
        b(v, 32);

        if (index > this.b - 4) {
            throw new IllegalArgumentException(e[0]);
        }
        this.a[(index++)] = (byte) (int) (v >>> 24 & 0xFF);
        this.a[(index++)] = (byte) (int) (v >>> 16 & 0xFF);
        this.a[(index++)] = (byte) (int) (v >>> 8 & 0xFF);
        this.a[index] = (byte) (int) (v & 0xFF);
    }

    public void a(byte[] v) {
        b(v.length);
        a(v, 0, v.length);
    }

    public void a(byte[] v, int off, int len) {
        c(len);
        System.arraycopy(v, off, this.a, this.b, len);
        this.b += len;
    }


    public void b(int v) {
        b(v, 16);
        c(2);
        this.a[(this.b++)] = (byte) (v >>> 8 & 0xFF);
        this.a[(this.b++)] = (byte) (v & 0xFF);
    }

    public void b(long v) {
        c(8);
        this.a[(this.b++)] = (byte) (int) (v >>> 56 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 48 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 40 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 32 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 24 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 16 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v >>> 8 & 0xFF);
        this.a[(this.b++)] = (byte) (int) (v & 0xFF);
    }

    public void b(byte[] v) {
        a(v, 0, v.length);
    }


    public byte[] b() {
        byte[] newbuf = new byte[this.b];
        System.arraycopy(this.a, 0, newbuf, 0, this.b);
        return newbuf;
    }
}
