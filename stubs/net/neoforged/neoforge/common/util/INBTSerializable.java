// Stand-in for NeoForge's INBTSerializable: data that saves to and loads from a tag.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.HolderLookup;

public interface INBTSerializable<T> {

    T serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, T tag);
}
