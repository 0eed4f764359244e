/*
 * Wires the mod into the game at construction: it registers the skill attachment and the payload
 * listener on the mod bus, loads the tree config, and hooks server events so a player's attribute
 * bonuses and synced data follow login, respawn and a once-a-second haste check. On the client it
 * also binds a key that opens the skill tree screen. Login and respawn both reapply every node's
 * bonus before syncing, so the entity the player now controls carries the bonuses stored in the
 * attachment.
 */
package com.example.skilltree;

import com.example.skilltree.capability.SkillCapability;
import com.example.skilltree.client.SkillTreeScreen;
import com.example.skilltree.config.SkillTreeConfig;
import com.example.skilltree.event.AttributeHandler;
import com.example.skilltree.network.ModNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

@Mod("skilltree")
public class SkillTreeMod {

    public SkillTreeMod(IEventBus modBus, Dist dist) {
        SkillCapability.ATTACHMENT_TYPES.register(modBus);
        modBus.addListener(ModNetwork::onRegisterPayloads);
        // Loaded during construction, before any player can log in, so the login handler below
        // always has trees to send.
        SkillTreeConfig.load();

        // Login sends the trees and the levels; respawn only the levels, the trees are unchanged.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                AttributeHandler.applyAll(player, SkillCapability.get(player));
                ModNetwork.syncTreesToPlayer(player);
                ModNetwork.syncToPlayer(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                AttributeHandler.applyAll(player, SkillCapability.get(player));
                ModNetwork.syncToPlayer(player);
            }
        });
        // Haste lasts 200 ticks and is renewed every 20.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            // The check uses the player's own tickCount, so the every-20-ticks work depends on
            // when each player joined rather than on one shared server counter.
            if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
                AttributeHandler.tickHaste(player, SkillCapability.get(player));
            }
        });

        // The key mapping exists only on the client, and it must be registered through
        // RegisterKeyMappingsEvent or it never receives presses.
        if (dist.isClient()) {
            KeyMapping openKey = new KeyMapping("key.skilltree.open", GLFW.GLFW_KEY_K, "key.categories.skilltree");
            modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(openKey));
            // The while loop drains every click queued since the last tick, and each one opens a
            // fresh SkillTreeScreen, so the last one replaces the others.
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
                while (openKey.consumeClick()) Minecraft.getInstance().setScreen(new SkillTreeScreen());
            });
        }
    }
}
