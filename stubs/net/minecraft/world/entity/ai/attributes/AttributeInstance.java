// Stand-in for Minecraft's AttributeInstance: one attribute of one entity, base value plus modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {

    private final double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    /** Like the game, refuses a second modifier under an id that is already applied. */
    public void addPermanentModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void removeModifier(ResourceLocation id) {
        modifiers.remove(id);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) value += m.amount();
        return value;
    }
}
