package com.example.skilltree.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree: each level costs costAmount of costItem and adds bonusPerLevel to the
 * attribute. x and y are canvas coordinates; connections hold the ids of linked nodes.
 */
public class SkillNode {

    public String id;
    public String displayName;
    public String attribute;
    public double bonusPerLevel;
    public int maxLevel;
    public String costItem;
    public int costAmount;
    public float x, y;
    public List<String> connections = new ArrayList<>();

    public SkillNode(String id, String displayName, String attribute, double bonusPerLevel,
                     int maxLevel, String costItem, int costAmount, float x, float y) {
        this.id = id;
        this.displayName = displayName;
        this.attribute = attribute;
        this.bonusPerLevel = bonusPerLevel;
        this.maxLevel = maxLevel;
        this.costItem = costItem;
        this.costAmount = costAmount;
        this.x = x;
        this.y = y;
    }

    /**
     * The keys are the field names, as the screen's edit keys and MOVE_NODE use them.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("displayName", displayName);
        o.addProperty("attribute", attribute);
        o.addProperty("bonusPerLevel", bonusPerLevel);
        o.addProperty("maxLevel", maxLevel);
        o.addProperty("costItem", costItem);
        o.addProperty("costAmount", costAmount);
        o.addProperty("x", x);
        o.addProperty("y", y);
        JsonArray conns = new JsonArray();
        for (String c : connections) conns.add(c);
        o.add("connections", conns);
        return o;
    }

    public static SkillNode fromJson(JsonObject o) {
        SkillNode n = new SkillNode(o.get("id").getAsString(), o.get("displayName").getAsString(),
                o.get("attribute").getAsString(), o.get("bonusPerLevel").getAsDouble(),
                o.get("maxLevel").getAsInt(), o.get("costItem").getAsString(),
                o.get("costAmount").getAsInt(), o.get("x").getAsFloat(), o.get("y").getAsFloat());
        for (JsonElement c : o.getAsJsonArray("connections")) {
            n.connections.add(c.getAsString());
        }
        return n;
    }
}
