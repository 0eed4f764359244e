/*
 * Keeps the server's skill tree definitions in a static list that is read from and written to a
 * pretty-printed JSON array file in the loader's config folder. load reads the file, or on first
 * run builds two built-in trees and writes them out, and save serialises the current list back.
 * The lookups read the same list, so load must run first or they find nothing.
 */
package com.example.skilltree.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

public class SkillTreeConfig {

    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("skilltree.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Public and mutable; load, createDefaults and outside code all change its contents in place.
     */
    public static List<SkillTree> trees = new ArrayList<>();

    public static void load() {
        if (!Files.exists(CONFIG_PATH)) {
            createDefaults();
            save();
            return;
        }
        try (Reader r = Files.newBufferedReader(CONFIG_PATH)) {
            JsonArray arr = JsonParser.parseReader(r).getAsJsonArray();
            // Cleared only after parsing succeeds; if a tree then fails to build, the catch below
            // throws the partial list away for the defaults.
            trees.clear();
            for (JsonElement e : arr) {
                trees.add(SkillTree.fromJson(e.getAsJsonObject()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any read or parse failure the defaults are used in memory only, and the existing
            // file is left as it is.
            createDefaults();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            JsonArray arr = new JsonArray();
            for (SkillTree t : trees) {
                arr.add(t.toJson());
            }
            try (Writer w = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(arr, w);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search returning the first tree with this id, or null when none matches.
     */
    public static SkillTree getTree(String id) {
        for (SkillTree t : trees) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    public static SkillNode getNode(String treeId, String nodeId) {
        SkillTree t = getTree(treeId);
        // Null when the tree is unknown; otherwise whatever the tree's node map holds for nodeId,
        // which may also be null.
        return t != null ? t.nodes.get(nodeId) : null;
    }

    private static void createDefaults() {
        trees.clear();

        SkillTree combat = new SkillTree("combat", "\u2694 Kampf");
        SkillNode atk = new SkillNode("atk_1", "Angriffskraft",
                "minecraft:generic.attack_damage", 0.5, 10,
                "minecraft:iron_sword", 8, 300, 300);
        SkillNode atk2 = new SkillNode("atk_2", "Starke Klinge",
                "minecraft:generic.attack_damage", 1.0, 5,
                "minecraft:diamond_sword", 4, 500, 300);
        // Each link is added on both nodes, so connections are stored in both directions.
        atk.connections.add("atk_2");
        atk2.connections.add("atk_1");
        SkillNode hearts = new SkillNode("hearts_1", "Maximale Herzen",
                "minecraft:generic.max_health", 2.0, 10,
                "minecraft:nether_star", 1, 300, 500);
        combat.nodes.put(atk.id, atk);
        combat.nodes.put(atk2.id, atk2);
        combat.nodes.put(hearts.id, hearts);

        SkillTree mining = new SkillTree("mining", "\u26CF Bergbau");
        SkillNode haste = new SkillNode("haste_1", "Abbaugeschwindigkeit",
                "haste", 1.0, 3,
                "minecraft:iron_pickaxe", 6, 300, 300);
        SkillNode luck = new SkillNode("luck_1", "Glueck",
                "minecraft:generic.luck", 1.0, 10,
                "minecraft:emerald", 16, 500, 300);
        haste.connections.add("luck_1");
        luck.connections.add("haste_1");
        mining.nodes.put(haste.id, haste);
        mining.nodes.put(luck.id, luck);

        trees.add(combat);
        trees.add(mining);
    }
}
