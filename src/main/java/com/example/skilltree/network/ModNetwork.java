/*
 * Registers the mod's four payload types under protocol version "1" and offers helpers that push
 * skill levels or tree definitions to one player. Two payloads go from client to server and two go
 * from server to client, and each handler hands off to the packet's own handle method.
 */
package com.example.skilltree.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {

    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar reg = event.registrar("1");
        reg.playToServer(LevelUpPacket.TYPE, LevelUpPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        reg.playToServer(AdminEditPacket.TYPE, AdminEditPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        reg.playToClient(SyncSkillsPacket.TYPE, SyncSkillsPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        reg.playToClient(SyncTreesPacket.TYPE, SyncTreesPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
    }

    public static void syncToPlayer(ServerPlayer player) {
        // The packet holds a copy taken now, so levels changed afterwards need another call.
        PacketDistributor.sendToPlayer(player, SyncSkillsPacket.fromPlayer(player));
    }

    public static void syncTreesToPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, SyncTreesPacket.fromConfig());
    }
}
