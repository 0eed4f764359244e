/*
 * Holds one player's skill levels in a map keyed "treeId:nodeId", where a missing key means level
 * 0, and saves it to NBT as one int per key.
 */
package com.example.skilltree.skill;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class PlayerSkillData implements INBTSerializable<CompoundTag> {

    private final Map<String, Integer> levels = new HashMap<>();

    public String key(String treeId, String nodeId) {
        return treeId + ":" + nodeId;
    }

    public int getLevel(String treeId, String nodeId) {
        return levels.getOrDefault(key(treeId, nodeId), 0);
    }

    /**
     * Returns false and changes nothing when the level is already at or above maxLevel; otherwise
     * raises it by exactly one.
     */
    public boolean levelUp(String treeId, String nodeId, int maxLevel) {
        String k = key(treeId, nodeId);
        int cur = levels.getOrDefault(k, 0);
        if (cur >= maxLevel) return false;
        levels.put(k, cur + 1);
        return true;
    }

    public Map<String, Integer> all() {
        // Returns the live map, so edits by callers change this data directly.
        return levels;
    }

    public void copyFrom(PlayerSkillData other) {
        levels.clear();
        levels.putAll(other.levels);
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            tag.putInt(e.getKey(), e.getValue());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Cleared first, so keys missing from the tag do not survive a reload.
        levels.clear();
        for (String k : tag.getAllKeys()) {
            levels.put(k, tag.getInt(k));
        }
    }
}
