// Stand-in for Minecraft's HolderLookup: the registry access handed to NBT serialization.
package net.minecraft.core;

public interface HolderLookup {

    interface Provider {}
}
