// Stand-in for NeoForge's DeferredRegister: entries reach their registry once it is registered on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<R> {

    private final Registry<R> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends R>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<R> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <R> DeferredRegister<R> create(Registry<R> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends R> DeferredHolder<R, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        entries.put(id, supplier);
        return new DeferredHolder<>(registry, id);
    }

    /** The stand-in has no registry event: the entries are registered at once. */
    public void register(IEventBus modBus) {
        entries.forEach((id, supplier) -> registry.register(id, supplier.get()));
    }
}
