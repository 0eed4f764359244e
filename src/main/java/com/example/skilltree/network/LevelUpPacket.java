/*
 * Lets a client ask for one more level of a node. The server checks the node, the player's current
 * level and the cost items, then takes payment, raises the level, reapplies that node's attribute
 * bonus and syncs the levels back to the client. All of this runs on the main thread through
 * enqueueWork.
 */
package com.example.skilltree.network;

import com.example.skilltree.capability.SkillCapability;
import com.example.skilltree.config.SkillNode;
import com.example.skilltree.config.SkillTreeConfig;
import com.example.skilltree.event.AttributeHandler;
import com.example.skilltree.skill.PlayerSkillData;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by the screen's LEVELN button. The server decides: the client only asks.
 */
public record LevelUpPacket(String treeId, String nodeId) implements CustomPacketPayload {

    public static final ResourceLocation ID_LOC =
            ResourceLocation.fromNamespaceAndPath("skilltree", "level_up");

    public static final CustomPacketPayload.Type<LevelUpPacket> TYPE =
            new CustomPacketPayload.Type<>(ID_LOC);

    /**
     * Wire format: the tree id, then the node id, both UTF-8.
     */
    public static final StreamCodec<ByteBuf, LevelUpPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public LevelUpPacket decode(ByteBuf buf) {
                    String treeId = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String nodeId = ByteBufCodecs.STRING_UTF8.decode(buf);
                    return new LevelUpPacket(treeId, nodeId);
                }

                @Override
                public void encode(ByteBuf buf, LevelUpPacket pkt) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, pkt.treeId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, pkt.nodeId());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // An unknown node, a maxed node or too few cost items change nothing and take nothing.
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer is handled; any other context player returns here.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            SkillNode node = SkillTreeConfig.getNode(treeId, nodeId);
            if (node == null) return;
            PlayerSkillData data = SkillCapability.get(player);
            if (data.getLevel(treeId, nodeId) >= node.maxLevel) return;
            // The cost item is looked up from the node's costItem string on every request, so a
            // config change takes effect on the next level-up.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(node.costItem));
            Inventory inv = player.getInventory();
            // The total is checked across the whole inventory before anything is removed, so an
            // inventory that is short is never partly drained.
            if (inv.countItem(item) < node.costAmount) return;
            int toTake = node.costAmount;
            // Takes from slots in index order until the cost is covered. For example, with a
            // costAmount of 8 and matching stacks of 5 and then 16, the first slot is emptied and
            // the second shrinks to 13.
            for (int i = 0; i < inv.getContainerSize() && toTake > 0; i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(item)) {
                    int n = Math.min(toTake, stack.getCount());
                    stack.shrink(n);
                    toTake -= n;
                }
            }
            // The level is read back after levelUp rather than computed here, so the bonus
            // applyNode sets matches the stored level; the sync then sends the new levels to the
            // client's screen.
            data.levelUp(treeId, nodeId, node.maxLevel);
            AttributeHandler.applyNode(player, treeId, node, data.getLevel(treeId, nodeId));
            ModNetwork.syncToPlayer(player);
        });
    }
}
