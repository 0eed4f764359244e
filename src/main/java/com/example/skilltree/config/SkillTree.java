package com.example.skilltree.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

/**
 * A tab of the skill tree screen. Nodes keep their insertion order, which the screen's drawing
 * and hit test follow.
 */
public class SkillTree {

    public String id;
    public String displayName;
    public LinkedHashMap<String, SkillNode> nodes = new LinkedHashMap<>();

    public SkillTree(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Stored as {id, displayName, nodes: [...]}, the nodes in order.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("displayName", displayName);
        JsonArray arr = new JsonArray();
        for (SkillNode n : nodes.values()) arr.add(n.toJson());
        o.add("nodes", arr);
        return o;
    }

    public static SkillTree fromJson(JsonObject o) {
        SkillTree t = new SkillTree(o.get("id").getAsString(), o.get("displayName").getAsString());
        for (JsonElement e : o.getAsJsonArray("nodes")) {
            SkillNode n = SkillNode.fromJson(e.getAsJsonObject());
            t.nodes.put(n.id, n);
        }
        return t;
    }
}
