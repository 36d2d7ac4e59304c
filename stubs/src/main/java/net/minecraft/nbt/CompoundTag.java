package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Stand-in: a map of named values; a missing number reads as 0 and a missing flag as false. */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * Only a stored true reads as true, while in the game a flag is a byte, so putInt(key, 1)
     * followed by getBoolean(key) gives true there.
     */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }
}
