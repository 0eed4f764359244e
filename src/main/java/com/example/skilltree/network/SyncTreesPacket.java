/*
 * Sends the server's whole tree list to clients and replaces the client's list with it. Each tree
 * travels as its toJson text and is rebuilt with fromJson, so the client works with new SkillTree
 * objects built from that text.
 */
package com.example.skilltree.network;

import com.example.skilltree.config.SkillTree;
import com.example.skilltree.config.SkillTreeConfig;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries every tree from the server's config, so the client shows and edits the server's trees.
 */
public record SyncTreesPacket(List<SkillTree> trees) implements CustomPacketPayload {

    public static final ResourceLocation ID_LOC =
            ResourceLocation.fromNamespaceAndPath("skilltree", "sync_trees");

    public static final CustomPacketPayload.Type<SyncTreesPacket> TYPE =
            new CustomPacketPayload.Type<>(ID_LOC);

    /**
     * Wire format: a varint count, then each tree as its JSON text, in order.
     */
    public static final StreamCodec<ByteBuf, SyncTreesPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SyncTreesPacket decode(ByteBuf buf) {
                    // The count comes first so decode knows how many JSON strings follow; a string
                    // that is not a JSON object, or that lacks a field fromJson reads, throws
                    // while decoding.
                    int size = ByteBufCodecs.VAR_INT.decode(buf);
                    List<SkillTree> list = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        String json = ByteBufCodecs.STRING_UTF8.decode(buf);
                        list.add(SkillTree.fromJson(JsonParser.parseString(json).getAsJsonObject()));
                    }
                    return new SyncTreesPacket(list);
                }

                @Override
                public void encode(ByteBuf buf, SyncTreesPacket pkt) {
                    ByteBufCodecs.VAR_INT.encode(buf, pkt.trees().size());
                    for (SkillTree t : pkt.trees()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, t.toJson().toString());
                    }
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static SyncTreesPacket fromConfig() {
        // Copies the list but not the trees: the packet holds the config's own SkillTree objects
        // until encode turns them into text.
        return new SyncTreesPacket(new ArrayList<>(SkillTreeConfig.trees));
    }

    public void handle(IPayloadContext ctx) {
        // Replaces the client's trees in place, so the list the screen reads stays the same list.
        ctx.enqueueWork(() -> {
            // Clearing and refilling keeps the same list object, so code holding
            // SkillTreeConfig.trees sees the new trees; an empty packet leaves the client with no
            // trees.
            SkillTreeConfig.trees.clear();
            SkillTreeConfig.trees.addAll(trees);
        });
    }
}
