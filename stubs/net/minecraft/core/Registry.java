// Stand-in for Minecraft's Registry: ids to values in registration order, with an optional default.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {

    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final ResourceLocation defaultKey;

    public Registry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        return value;
    }

    /** The default value (e.g. minecraft:air for items) when the id is absent, null without one. */
    public T get(ResourceLocation id) {
        T value = id == null ? null : entries.get(id);
        return value != null || defaultKey == null ? value : entries.get(defaultKey);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id)).map(v -> new Holder.Reference<>(id, v));
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }

    public Set<ResourceLocation> keySet() {
        return entries.keySet();
    }
}
