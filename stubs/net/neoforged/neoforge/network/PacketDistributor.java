// Stand-in for NeoForge's PacketDistributor and the connection between the one client and the server.
// Each packet is encoded with its registered codec and decoded again when sent; its handler runs when
// the host next calls deliver(), as a real connection hands packets over on the next tick.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {

    /** The players on the server; the client belongs to the one with Minecraft.player's name. */
    public static final List<ServerPlayer> PLAYERS = new ArrayList<>();

    private static final Queue<Runnable> IN_FLIGHT = new ArrayDeque<>();

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            task.run();
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        ServerPlayer sender = PLAYERS.stream()
                .filter(p -> client != null && p.getScoreboardName().equals(client.getScoreboardName()))
                .findFirst().orElseThrow(() -> new IllegalStateException("Not connected"));
        send(PayloadRegistrar.TO_SERVER, payload, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        // Another player's client is not in this JVM: the packet is encoded and dropped.
        boolean ours = client != null && client.getScoreboardName().equals(player.getScoreboardName());
        send(PayloadRegistrar.TO_CLIENT, payload, ours ? client : null);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer p : PLAYERS) sendToPlayer(p, payload);
    }

    /** Runs the handlers of the packets sent so far, and of those they send in turn. */
    public static void deliver() {
        for (Runnable r; (r = IN_FLIGHT.poll()) != null; ) r.run();
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(
            Map<ResourceLocation, PayloadRegistrar.Route<?>> routes, CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Route<T> route = (PayloadRegistrar.Route<T>) routes.get(payload.type().id());
        if (route == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        route.codec().encode(buf, (T) payload);
        T decoded = route.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " not read fully");
        if (receiver != null) IN_FLIGHT.add(() -> route.handler().handle(decoded, new Context(receiver)));
    }
}
