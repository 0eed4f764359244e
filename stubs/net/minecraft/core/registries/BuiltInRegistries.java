// Stand-in for Minecraft's BuiltInRegistries: the player's vanilla attributes and a few vanilla items.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Holds only a few player attributes and items, unlike the game's registries, which list every
 * vanilla entry; the item registry still falls back to air as the game's does.
 */
public class BuiltInRegistries {

    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(null);
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    static {
        // Each attribute with its default value on a player
        Object[] attributes = {
            "generic.armor", 0.0, "generic.armor_toughness", 0.0, "generic.attack_damage", 1.0,
            "generic.attack_knockback", 0.0, "generic.attack_speed", 4.0, "generic.knockback_resistance", 0.0,
            "generic.luck", 0.0, "generic.max_absorption", 0.0, "generic.max_health", 20.0,
            "generic.movement_speed", 0.1, "player.block_break_speed", 1.0,
        };
        for (int i = 0; i < attributes.length; i += 2) {
            ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("minecraft", (String) attributes[i]),
                    new Attribute((Double) attributes[i + 1]));
        }
        // Each item with its stack size
        Object[] items = {
            "air", 64, "iron_sword", 1, "diamond_sword", 1, "iron_pickaxe", 1, "nether_star", 64,
            "emerald", 64, "diamond", 64, "iron_ingot", 64, "gold_ingot", 64, "coal", 64, "stick", 64,
        };
        for (int i = 0; i < items.length; i += 2) {
            ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", (String) items[i]),
                    new Item((Integer) items[i + 1]));
        }
    }
}
