/*
 * Carries one tree edit from a client to the server and applies it to the server's tree config.
 * handle runs on the main thread through enqueueWork and checks permission. It then either adds a
 * tree or hands the body to apply, which edits the named tree's node map in place. Any accepted
 * edit is written to disk and the whole tree list is broadcast as a SyncTreesPacket, so every
 * client's copy is replaced with the result.
 */
package com.example.skilltree.network;

import com.example.skilltree.config.SkillNode;
import com.example.skilltree.config.SkillTree;
import com.example.skilltree.config.SkillTreeConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One edit from the screen's edit mode. The action names what json holds: ADD_TREE {id,
 * displayName}, ADD_NODE and UPDATE_NODE a node's toJson(), DELETE_NODE {id}, MOVE_NODE {id, x, y},
 * CONNECT and DISCONNECT {a, b}.
 */
public record AdminEditPacket(String action, String treeId, String json) implements CustomPacketPayload {

    public static final ResourceLocation ID_LOC =
            ResourceLocation.fromNamespaceAndPath("skilltree", "admin_edit");

    public static final CustomPacketPayload.Type<AdminEditPacket> TYPE =
            new CustomPacketPayload.Type<>(ID_LOC);

    /**
     * Wire format: action, tree id and JSON text, each UTF-8.
     */
    public static final StreamCodec<ByteBuf, AdminEditPacket> STREAM_CODEC =
            new StreamCodec<>() {
                // Reads the three strings in the same order encode writes them; changing one side
                // without the other misreads every later field.
                @Override
                public AdminEditPacket decode(ByteBuf buf) {
                    String action = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String treeId = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String json = ByteBufCodecs.STRING_UTF8.decode(buf);
                    return new AdminEditPacket(action, treeId, json);
                }

                @Override
                public void encode(ByteBuf buf, AdminEditPacket pkt) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, pkt.action());
                    ByteBufCodecs.STRING_UTF8.encode(buf, pkt.treeId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, pkt.json());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // Needs permission level 2. Every step is safe to repeat, because the screen may have
        // applied the same change locally already; the result is saved and sent to everyone.
        ctx.enqueueWork(() -> {
            if (!ctx.player().hasPermissions(2)) return;
            // The body is parsed before the action is checked, so every action, ADD_TREE included,
            // needs a JSON object; text that is not an object throws here, before anything is
            // changed.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            SkillTree tree = SkillTreeConfig.getTree(treeId);
            // ADD_TREE with an id already in use leaves the trees as they are but still falls
            // through to save and broadcast, so a repeated request only resends the current list.
            if (action.equals("ADD_TREE")) {
                if (tree == null) {
                    SkillTreeConfig.trees.add(new SkillTree(treeId, o.get("displayName").getAsString()));
                }
            } else if (tree == null || !apply(tree, o)) {
                // Reached when the tree is missing or apply returned false; nothing is saved or
                // sent.
                return;
            }
            SkillTreeConfig.save();
            PacketDistributor.sendToAllPlayers(SyncTreesPacket.fromConfig());
        });
    }

    /**
     * Returns false when a node the action names is unknown, or the action itself.
     */
    private boolean apply(SkillTree tree, JsonObject o) {
        switch (action) {
            case "ADD_NODE", "UPDATE_NODE" -> {
                SkillNode n = SkillNode.fromJson(o);
                // ADD_NODE with an existing id replaces that node and keeps its place in the
                // LinkedHashMap order, while UPDATE_NODE refuses ids not yet present. Either way
                // the whole node, its connections included, comes from the JSON.
                if (action.equals("UPDATE_NODE") && !tree.nodes.containsKey(n.id)) return false;
                tree.nodes.put(n.id, n);
            }
            case "CONNECT", "DISCONNECT" -> {
                SkillNode a = tree.nodes.get(o.get("a").getAsString());
                SkillNode b = tree.nodes.get(o.get("b").getAsString());
                if (a == null || b == null) return false;
                // Links are stored on both nodes. Removing before adding means CONNECT on a pair
                // that is already linked leaves one entry on each side, not two, and DISCONNECT of
                // an unlinked pair changes nothing but still returns true.
                a.connections.remove(b.id);
                b.connections.remove(a.id);
                if (action.equals("CONNECT")) {
                    a.connections.add(b.id);
                    b.connections.add(a.id);
                }
            }
            case "MOVE_NODE", "DELETE_NODE" -> {
                SkillNode n = tree.nodes.get(o.get("id").getAsString());
                if (n == null) return false;
                if (action.equals("MOVE_NODE")) {
                    n.x = o.get("x").getAsFloat();
                    n.y = o.get("y").getAsFloat();
                } else {
                    // Deleting also strips the id from every remaining node's connections, so no
                    // link points at a missing node. A second DELETE_NODE for the same id finds
                    // nothing and returns false, so it is not saved again.
                    tree.nodes.remove(n.id);
                    for (SkillNode other : tree.nodes.values()) other.connections.remove(n.id);
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }
}
