// Stand-in for Minecraft 1.20.1: a packet's bytes, written and read in order over a growable byte array.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data;
    private int writer;
    private int reader;

    public FriendlyByteBuf() { data = new byte[64]; }

    private ByteBuffer put(int n) {
        if (writer + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writer + n));
        ByteBuffer b = ByteBuffer.wrap(data, writer, n);
        writer += n;
        return b;
    }

    private ByteBuffer take(int n) {
        if (reader + n > writer) throw new IndexOutOfBoundsException("read past end: " + (reader + n) + " > " + writer);
        ByteBuffer b = ByteBuffer.wrap(data, reader, n);
        reader += n;
        return b;
    }

    public FriendlyByteBuf writeInt(int v) { put(4).putInt(v); return this; }

    public int readInt() { return take(4).getInt(); }

    public FriendlyByteBuf writeBoolean(boolean v) { put(1).put((byte) (v ? 1 : 0)); return this; }

    public boolean readBoolean() { return take(1).get() != 0; }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The game writes the byte length as a VarInt, one byte for lengths under 128; this stub
        // always spends four bytes.
        writeInt(b.length);
        put(b.length).put(b);
        return this;
    }

    public String m_130136_(int maxLength) {
        int n = readInt();
        byte[] b = new byte[n];
        take(n).get(b);
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
