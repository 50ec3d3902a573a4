// Stand-in for Minecraft's CompoundTag: named NBT values kept in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Plain Java values are kept in insertion order, whereas Minecraft's CompoundTag holds Tag objects
 * in a hash map that keeps no key order.
 */
public class CompoundTag {
    /** Values: Byte, Short, Integer, Long, Float, Double, byte[], String, NbtIo list, CompoundTag, int[], long[]. */
    final Map<String, Object> entries = new LinkedHashMap<>();

    public void putString(String key, String value) { entries.put(key, value); }

    public void putLong(String key, long value) { entries.put(key, value); }

    public void putInt(String key, int value) { entries.put(key, value); }

    public void putByte(String key, byte value) { entries.put(key, value); }

    public void putBoolean(String key, boolean value) { entries.put(key, (byte) (value ? 1 : 0)); }

    public void put(String key, CompoundTag value) { entries.put(key, value); }

    public boolean contains(String key) { return entries.containsKey(key); }

    public CompoundTag getCompoundOrEmpty(String key) {
        return entries.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getStringOr(String key, String fallback) {
        return entries.get(key) instanceof String s ? s : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return entries.get(key) instanceof Number n ? n.longValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return entries.get(key) instanceof Number n ? n.doubleValue() != 0 : fallback;
    }

    public Optional<Byte> getByte(String key) {
        return entries.get(key) instanceof Number n ? Optional.of(n.byteValue()) : Optional.empty();
    }
}
