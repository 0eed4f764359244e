/*
 * Carries a player's full skill level map from server to client, where it replaces the client-side
 * copy. fromPlayer snapshots the server data, the codec writes an entry count and then key and
 * level pairs, and handle rebuilds a fresh PlayerSkillData on the client thread before swapping it
 * in.
 */
package com.example.skilltree.network;

import com.example.skilltree.capability.SkillCapability;
import com.example.skilltree.skill.PlayerSkillData;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSkillsPacket(Map<String, Integer> levels) implements CustomPacketPayload {

    public static final ResourceLocation ID_LOC =
            ResourceLocation.fromNamespaceAndPath("skilltree", "sync_skills");

    public static final CustomPacketPayload.Type<SyncSkillsPacket> TYPE =
            new CustomPacketPayload.Type<>(ID_LOC);

    public static final StreamCodec<ByteBuf, SyncSkillsPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SyncSkillsPacket decode(ByteBuf buf) {
                    // Reads exactly the layout encode writes: a var-int count, then a UTF-8
                    // "tree:node" key and a var-int level for each entry.
                    int size = ByteBufCodecs.VAR_INT.decode(buf);
                    Map<String, Integer> map = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        String k = ByteBufCodecs.STRING_UTF8.decode(buf);
                        int v = ByteBufCodecs.VAR_INT.decode(buf);
                        map.put(k, v);
                    }
                    return new SyncSkillsPacket(map);
                }

                @Override
                public void encode(ByteBuf buf, SyncSkillsPacket pkt) {
                    ByteBufCodecs.VAR_INT.encode(buf, pkt.levels().size());
                    for (Map.Entry<String, Integer> e : pkt.levels().entrySet()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, e.getKey());
                        ByteBufCodecs.VAR_INT.encode(buf, e.getValue());
                    }
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static SyncSkillsPacket fromPlayer(ServerPlayer player) {
        // Copied into a new map, so later changes to the player's levels do not alter the packet.
        return new SyncSkillsPacket(new HashMap<>(SkillCapability.get(player).all()));
    }

    public void handle(IPayloadContext ctx) {
        // Deferred to the main client thread, away from the network thread that received the
        // packet.
        ctx.enqueueWork(() -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null) return;
            PlayerSkillData data = SkillCapability.get(mc.player);
            PlayerSkillData incoming = new PlayerSkillData();
            for (Map.Entry<String, Integer> e : levels.entrySet()) {
                // A limit of 2 splits on the first colon only, so "combat:atk_1" gives "combat"
                // and "atk_1"; keys without a colon are dropped.
                String[] parts = e.getKey().split(":", 2);
                if (parts.length == 2) {
                    for (int i = 0; i < e.getValue(); i++) {
                        // Rebuilt one step at a time with no effective cap, so a level of 3 means
                        // three level-ups and 0 or less adds no entry.
                        incoming.levelUp(parts[0], parts[1], Integer.MAX_VALUE);
                    }
                }
            }
            // Replaces the whole client state, so levels absent from the packet are cleared.
            data.copyFrom(incoming);
        });
    }
}
