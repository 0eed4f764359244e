// Stand-in for NeoForge's AttachmentType: data attached to a player, saved with it and, if asked, kept on death.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Keeps a default supplier and a copy-on-death flag but no serializer, unlike NeoForge, whose
 * serializable() types save and load with their holder.
 */
public class AttachmentType<T> {

    private final Supplier<T> defaultValue;
    public final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public T create() {
        return defaultValue.get();
    }

    public static <S extends INBTSerializable<CompoundTag>> Builder<S> serializable(Supplier<S> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static class Builder<T> {

        private final Supplier<T> defaultValue;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
