// Stand-in for Minecraft's CompoundTag, holding the int entries the mod stores.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {

    private final Map<String, Integer> ints = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        ints.put(key, value);
    }

    /** 0 when the key is absent, as in the game. */
    public int getInt(String key) {
        return ints.getOrDefault(key, 0);
    }

    public Set<String> getAllKeys() {
        return ints.keySet();
    }
}
