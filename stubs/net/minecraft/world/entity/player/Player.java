// Stand-in for Minecraft's Player: attributes, effects, inventory, permission level and data attachments.
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Player stub built from a name and permission level, with one attribute instance for each
 * registered attribute and effects that count down only when the host calls tick.
 */
public class Player {

    public int tickCount;
    private final String name;
    private final int permissionLevel;
    private final Inventory inventory = new Inventory();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Player(String name, int permissionLevel) {
        this.name = name;
        this.permissionLevel = permissionLevel;
        for (ResourceLocation key : BuiltInRegistries.ATTRIBUTE.keySet()) {
            Attribute a = BuiltInRegistries.ATTRIBUTE.get(key);
            attributes.put(a, new AttributeInstance(a));
        }
    }

    public String getScoreboardName() {
        return name;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    /** Replaces any running instance of the same effect. */
    public boolean addEffect(MobEffectInstance effect) {
        // A second instance of the same effect simply replaces the first here, where the game
        // merges them, keeping the stronger amplifier and the longer duration.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /** Created from the type's default on first use. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), AttachmentType::create);
    }

    /** One game tick: effects count down and expire. */
    public void tick() {
        tickCount++;
        effects.values().removeIf(e -> !e.tick());
    }
}
