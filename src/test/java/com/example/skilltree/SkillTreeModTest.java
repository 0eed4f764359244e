/*
 * Checks the mod's player-facing behaviour end to end through StandInHost: default config
 * handling, opening the screen with K, paying for a level, refusing levels the player cannot
 * afford or that are maxed, the haste effect, and reapplying bonuses on login and respawn. Each
 * test starts from a freshly loaded mod with the config file deleted, so load writes the default
 * trees.
 */
package com.example.skilltree;

import static org.junit.jupiter.api.Assertions.*;

import com.example.skilltree.capability.SkillCapability;
import com.example.skilltree.client.SkillTreeScreen;
import com.example.skilltree.config.SkillTree;
import com.example.skilltree.config.SkillTreeConfig;
import com.example.skilltree.network.LevelUpPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.StandInHost;

/** The player's jobs, through the stand-in host with the mod loaded as SkillTreeMod. */
class SkillTreeModTest {

    static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("skilltree.json");

    @BeforeEach
    void start() throws Exception {
        StandInHost.loadMod();
        Files.deleteIfExists(CONFIG);
        // Deleting the file before load makes each test begin from the default trees rather than
        // from edits an earlier test left behind.
        SkillTreeConfig.load();
    }

    static SkillTreeScreen openScreen() {
        // The screen is cleared first, so a non-null result can only come from the K press; the
        // tick runs the client tick listener that consumes the click.
        Minecraft.getInstance().setScreen(null);
        KeyMapping.click(GLFW.GLFW_KEY_K);
        StandInHost.tick();
        return (SkillTreeScreen) Minecraft.getInstance().screen;
    }

    static double value(Player p, String attribute) {
        return p.getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.tryParse(attribute)).get()).getValue();
    }

    static int count(Player p, String item) {
        return p.getInventory().countItem(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(item)));
    }

    /**
     * Joins each tree's JSON in order into one string, so whole configs can be compared by value.
     */
    static String treesJson() {
        return SkillTreeConfig.trees.stream().map(t -> t.toJson().toString()).toList().toString();
    }

    @Test
    void missingConfigGetsDefaultsWrittenAndBrokenConfigFallsBackInMemoryOnly() throws Exception {
        assertTrue(Files.exists(CONFIG));
        String defaults = treesJson();
        assertEquals("combat", SkillTreeConfig.trees.get(0).id);
        SkillTreeConfig.load();
        assertEquals(defaults, treesJson(), "reading the written file gives back the same trees");

        Files.writeString(CONFIG, "[{\"id\": broken");
        // The list is emptied before loading, so the equality below proves load refilled it from
        // the defaults instead of keeping stale trees; the broken file stays as written.
        SkillTreeConfig.trees.clear();
        SkillTreeConfig.load();
        assertEquals(defaults, treesJson());
        assertEquals("[{\"id\": broken", Files.readString(CONFIG));
    }

    @Test
    void kOpensTheSkillTreeScreen() throws Exception {
        StandInHost.join("k", 0);
        assertNotNull(openScreen());
    }

    @Test
    void levelnPaysTheItemsAndRaisesLevelAndBonus() throws Exception {
        // The node costs 8 iron swords, so 16 leaves 8. Attack damage goes from its base of 1.0 to
        // 1.5 with one level's bonus, and the client's copy of the level shows that syncToPlayer
        // ran.
        ServerPlayer p = StandInHost.join("buyer", 0, "minecraft:iron_sword=16");
        SkillTreeScreen screen = openScreen();
        screen.mouseClicked(280, 220, 0);   // Angriffskraft
        screen.mouseClicked(480, 514, 0);   // LEVELN
        StandInHost.tick();
        assertEquals(8, count(p, "minecraft:iron_sword"));
        assertEquals(1, SkillCapability.get(p).getLevel("combat", "atk_1"));
        assertEquals(1, SkillCapability.get(Minecraft.getInstance().player).getLevel("combat", "atk_1"));
        assertEquals(1.5, value(p, "minecraft:generic.attack_damage"));
    }

    @Test
    void tooFewItemsOrAMaxedNodeChangeNothing() throws Exception {
        // Seven swords are one short of the 8 that atk_1 costs. atk_2 is raised to its maximum of
        // 5 directly on the server data, so its packet request must leave the diamond swords
        // untouched.
        ServerPlayer p = StandInHost.join("poor", 0, "minecraft:iron_sword=7", "minecraft:diamond_sword=4");
        SkillTreeScreen screen = openScreen();
        screen.mouseClicked(280, 220, 0);
        screen.mouseClicked(480, 514, 0);
        for (int i = 0; i < 5; i++) SkillCapability.get(p).levelUp("combat", "atk_2", 5);
        PacketDistributor.sendToServer(new LevelUpPacket("combat", "atk_2"));
        StandInHost.tick();
        assertEquals(7, count(p, "minecraft:iron_sword"));
        assertEquals(0, SkillCapability.get(p).getLevel("combat", "atk_1"));
        assertEquals(1.0, value(p, "minecraft:generic.attack_damage"));
        assertEquals(4, count(p, "minecraft:diamond_sword"));
        assertEquals(5, SkillCapability.get(p).getLevel("combat", "atk_2"));
    }

    @Test
    void aHasteLevelGivesHasteAfterTicks() throws Exception {
        ServerPlayer p = StandInHost.join("miner", 0, "minecraft:iron_pickaxe=6");
        PacketDistributor.sendToServer(new LevelUpPacket("mining", "haste_1"));
        // Twenty ticks ensure the player's tickCount passes a multiple of 20, where tickHaste
        // runs. Amplifier 0 is the first haste level, and all 6 pickaxes are the cost.
        for (int i = 0; i < 20; i++) StandInHost.tick();
        assertEquals(0, count(p, "minecraft:iron_pickaxe"));
        assertEquals(0, p.getEffect(MobEffects.DIG_SPEED).getAmplifier());
    }

    @Test
    void loginAppliesSavedLevelsAndSendsTreesAndRespawnAppliesThemAgain() throws Exception {
        // The saved player file is removed so the first join starts with no levels from an earlier
        // run.
        Files.deleteIfExists(FMLPaths.GAMEDIR.get().resolve("playerdata/veteran.properties"));
        ServerPlayer p = StandInHost.join("veteran", 0, "minecraft:iron_sword=8");
        PacketDistributor.sendToServer(new LevelUpPacket("combat", "atk_1"));
        StandInHost.tick();
        StandInHost.save(p);

        List<SkillTree> before = List.copyOf(SkillTreeConfig.trees);
        // The second join brings no swords, so the 1.5 can only come from the saved level being
        // applied at login; the trees being different objects shows they were decoded from a
        // SyncTreesPacket.
        ServerPlayer again = StandInHost.join("veteran", 0);
        StandInHost.tick();
        assertEquals(1.5, value(again, "minecraft:generic.attack_damage"));
        assertEquals(1, SkillCapability.get(Minecraft.getInstance().player).getLevel("combat", "atk_1"));
        assertNotSame(before.get(0), SkillTreeConfig.trees.get(0), "the trees arrived over the wire");

        // Respawn gives a new player entity, and the bonus on it shows the respawn handler
        // reapplied the levels.
        ServerPlayer respawned = StandInHost.respawn(again);
        StandInHost.tick();
        assertEquals(1.5, value(respawned, "minecraft:generic.attack_damage"));
    }
}
