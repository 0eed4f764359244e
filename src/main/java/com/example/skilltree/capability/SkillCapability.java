package com.example.skilltree.capability;

import com.example.skilltree.skill.PlayerSkillData;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The player's skill levels, held as a data attachment that is saved with the player and kept
 * on death. ATTACHMENT_TYPES must be registered on the mod bus.
 */
public class SkillCapability {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "skilltree");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerSkillData>> SKILLS =
            ATTACHMENT_TYPES.register("skills",
                    () -> AttachmentType.serializable(PlayerSkillData::new).copyOnDeath().build());

    public static PlayerSkillData get(Player player) {
        return player.getData(SKILLS);
    }
}
