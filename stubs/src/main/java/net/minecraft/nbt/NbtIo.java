// Stand-in for Minecraft's NbtIo: reads and writes gzip-compressed NBT files with a compound root.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** A list tag: the element type id and the element values. */
    static final class ListValue {
        final byte type;
        final List<Object> items = new ArrayList<>();

        ListValue(byte type) { this.type = type; }
    }

    /**
     * The accounter is ignored, so no size or depth limit applies, unlike Minecraft, which throws
     * once the NbtAccounter's quota is exceeded.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter acc) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(data, (byte) 10);
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter acc) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, acc);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(out, tag);
        }
    }

    private static Object read(DataInput in, byte type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return Float.intBitsToFloat(in.readInt());
            case 6: return Double.longBitsToDouble(in.readLong());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return a; }
            case 8: return in.readUTF();
            case 9: {
                ListValue list = new ListValue(in.readByte());
                int n = in.readInt();
                for (int i = 0; i < n; i++) list.items.add(read(in, list.type));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.entries.put(key, read(in, t));
                }
                return tag;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
            default: throw new IOException("Bad NBT tag type " + type);
        }
    }

    private static byte typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof byte[]) return 7;
        if (v instanceof String) return 8;
        if (v instanceof ListValue) return 9;
        if (v instanceof CompoundTag) return 10;
        if (v instanceof int[]) return 11;
        if (v instanceof long[]) return 12;
        throw new IllegalArgumentException("Not an NBT value: " + v);
    }

    private static void write(DataOutput out, Object v) throws IOException {
        if (v instanceof Byte b) out.writeByte(b);
        else if (v instanceof Short s) out.writeShort(s);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Long l) out.writeLong(l);
        else if (v instanceof Float f) out.writeInt(Float.floatToRawIntBits(f));
        else if (v instanceof Double d) out.writeLong(Double.doubleToRawLongBits(d));
        else if (v instanceof byte[] a) { out.writeInt(a.length); out.write(a); }
        else if (v instanceof String s) out.writeUTF(s);
        else if (v instanceof ListValue list) {
            out.writeByte(list.type);
            out.writeInt(list.items.size());
            for (Object item : list.items) write(out, item);
        } else if (v instanceof CompoundTag tag) {
            for (Map.Entry<String, Object> e : tag.entries.entrySet()) {
                out.writeByte(typeOf(e.getValue()));
                out.writeUTF(e.getKey());
                write(out, e.getValue());
            }
            out.writeByte(0);
        } else if (v instanceof int[] a) { out.writeInt(a.length); for (int x : a) out.writeInt(x); }
        else if (v instanceof long[] a) { out.writeInt(a.length); for (long x : a) out.writeLong(x); }
        else throw new IllegalArgumentException("Not an NBT value: " + v);
    }
}
