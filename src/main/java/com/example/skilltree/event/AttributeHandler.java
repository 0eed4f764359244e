/*
 * Turns a player's skill levels into gameplay bonuses. applyAll walks every node of every
 * configured tree and applyNode sets one attribute modifier per node, while tickHaste grants the
 * mining speed effect for nodes marked "haste".
 */
package com.example.skilltree.event;

import com.example.skilltree.config.SkillNode;
import com.example.skilltree.config.SkillTree;
import com.example.skilltree.config.SkillTreeConfig;
import com.example.skilltree.skill.PlayerSkillData;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public class AttributeHandler {

    public static void applyAll(Player player, PlayerSkillData data) {
        for (SkillTree tree : SkillTreeConfig.trees) {
            for (SkillNode node : tree.nodes.values()) {
                int level = data.getLevel(tree.id, node.id);
                applyNode(player, tree.id, node, level);
            }
        }
    }

    public static void applyNode(Player player, String treeId, SkillNode node, int level) {
        // Haste is granted as a mob effect in tickHaste, not as an attribute
        if (node.attribute.equals("haste")) return;
        ResourceLocation attrKey = ResourceLocation.tryParse(node.attribute);
        if (attrKey == null) return;
        Holder.Reference<Attribute> attrHolder =
                BuiltInRegistries.ATTRIBUTE.getHolder(attrKey).orElse(null);
        if (attrHolder == null) return;
        AttributeInstance inst = player.getAttribute(attrHolder);
        if (inst == null) return;
        // Unique per tree and node, e.g. "skilltree:bonus_combat_atk_1", so each node owns exactly
        // one modifier.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                "skilltree", "bonus_" + treeId + "_" + node.id);
        // Removing first lets a level change replace the bonus instead of stacking it, and level 0
        // just clears it.
        inst.removeModifier(modifierId);
        if (level > 0) {
            // Flat addition that scales linearly: bonusPerLevel 0.5 at level 4 adds 2.0.
            inst.addPermanentModifier(new AttributeModifier(
                    modifierId, node.bonusPerLevel * level, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public static void tickHaste(Player player, PlayerSkillData data) {
        int maxAmp = 0;
        for (SkillTree tree : SkillTreeConfig.trees) {
            for (SkillNode node : tree.nodes.values()) {
                if (node.attribute.equals("haste")) {
                    int level = data.getLevel(tree.id, node.id);
                    // Truncated toward zero, and the highest value across haste nodes wins rather
                    // than a sum; 1.0 at level 3 gives 3.
                    int amp = (int)(node.bonusPerLevel * level);
                    if (amp > maxAmp) maxAmp = amp;
                }
            }
        }
        if (maxAmp > 0) {
            player.addEffect(new MobEffectInstance(
                MobEffects.DIG_SPEED, 200, maxAmp - 1, false, false, true));
        }
    }
}
