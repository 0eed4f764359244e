/*
 * Drives the skill tree screen's edit mode, panning, node dragging and zoom with clicks at fixed
 * coordinates in a 960x540 layout. It then checks both the config file the server saved and the
 * client's tree list. The coordinates are tied to the default trees' node positions, so changing
 * the defaults or the layout moves every target.
 */
package com.example.skilltree;

import static com.example.skilltree.SkillTreeModTest.openScreen;
import static org.junit.jupiter.api.Assertions.*;

import com.example.skilltree.capability.SkillCapability;
import com.example.skilltree.client.SkillTreeScreen;
import com.example.skilltree.config.SkillNode;
import com.example.skilltree.config.SkillTree;
import com.example.skilltree.config.SkillTreeConfig;
import com.example.skilltree.network.AdminEditPacket;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

/** Edit mode, dragging and zoom, clicked through the screen at the stand-in's 960x540 layout. */
class SkillTreeScreenTest {

    @BeforeEach
    void start() throws Exception {
        StandInHost.loadMod();
        Files.deleteIfExists(SkillTreeModTest.CONFIG);
        SkillTreeConfig.load();
    }

    /** The trees as the server saved them. */
    static List<SkillTree> saved() throws Exception {
        List<SkillTree> trees = new ArrayList<>();
        // Reads the file rather than SkillTreeConfig.trees, so the checks see what the server
        // saved, not what the screen applied locally.
        for (JsonElement e : JsonParser.parseString(Files.readString(SkillTreeModTest.CONFIG)).getAsJsonArray()) {
            trees.add(SkillTree.fromJson(e.getAsJsonObject()));
        }
        return trees;
    }

    static SkillNode savedNode(String id) throws Exception {
        // Index 0 is the combat tree, where every node these checks name lives.
        return saved().get(0).nodes.get(id);
    }

    static SkillTreeScreen editMode() throws Exception {
        // Permission level 2 is what AdminEditPacket requires.
        StandInHost.join("admin", 2);
        SkillTreeScreen screen = openScreen();
        screen.mouseClicked(910, 10, 0);   // [EDIT AUS]
        return screen;
    }

    @Test
    void editActionsAreSavedAndReachTheClient() throws Exception {
        SkillTreeScreen s = editMode();
        s.mouseClicked(910, 28, 0);   // [+ Node], appears at the centre 480,270
        StandInHost.tick();
        List<String> ids = new ArrayList<>(saved().get(0).nodes.keySet());
        // The screen generates the new node's id, so it is taken from its position: it comes
        // fourth, after the three default combat nodes.
        String id = ids.get(3);
        assertEquals(List.of("atk_1", "atk_2", "hearts_1", id), ids);

        s.mouseClicked(850, 186, 0);   // Name field
        s.charTyped('X', 0);
        s.mouseClicked(760, 362, 0);   // Speichern
        StandInHost.tick();
        // The typed X is appended to the default name, so the saved name shows the edit reached
        // the file.
        assertEquals("Neuer SkillX", savedNode(id).displayName);

        // Shift-clicking two nodes links them, and the same pair clicked again removes the link;
        // both steps are checked in the saved file, and the link is also checked on the client's
        // copy of the new node.
        Screen.shiftDown = true;
        s.mouseClicked(480, 270, 0);
        s.mouseClicked(280, 420, 0);   // Maximale Herzen
        StandInHost.tick();
        assertEquals(List.of(id), savedNode("hearts_1").connections);
        assertEquals(List.of("hearts_1"), SkillTreeConfig.getNode("combat", id).connections);
        s.mouseClicked(480, 270, 0);
        s.mouseClicked(280, 420, 0);
        Screen.shiftDown = false;
        StandInHost.tick();
        assertEquals(List.of(), savedNode("hearts_1").connections);

        s.mouseClicked(280, 220, 0);   // Angriffskraft, whose link to atk_2 must go with it
        s.mouseReleased(280, 220, 0);
        s.mouseClicked(890, 362, 0);   // Löschen
        StandInHost.tick();
        assertNull(savedNode("atk_1"));
        // Deleting atk_1 must also drop it from atk_2's connections in the saved file, and the
        // broadcast must remove atk_1 from the client's tree.
        assertEquals(List.of(), savedNode("atk_2").connections);
        assertNull(SkillTreeConfig.getNode("combat", "atk_1"));

        s.mouseClicked(910, 10, 0);    // edit mode again, deleting left it
        s.mouseClicked(148, 14, 0);    // [+] new tree
        StandInHost.tick();
        assertEquals("Neuer Tree", saved().get(2).displayName);
        // Two default trees plus the new one; the client's count of 3 shows the broadcast arrived.
        assertEquals(3, SkillTreeConfig.trees.size());
    }

    @Test
    void aPlayerWithoutPermissionChangesNothing() throws Exception {
        StandInHost.join("guest", 0);
        String before = Files.readString(SkillTreeModTest.CONFIG);
        // Sent straight to the server without the screen, so only the permission check can stop
        // it; the unchanged file bytes show nothing was saved.
        PacketDistributor.sendToServer(new AdminEditPacket("DELETE_NODE", "combat", "{\"id\":\"atk_1\"}"));
        StandInHost.tick();
        assertNotNull(SkillTreeConfig.getNode("combat", "atk_1"));
        assertEquals(before, Files.readString(SkillTreeModTest.CONFIG));
    }

    @Test
    void draggingANodeInEditModeMovesItAndTheServerSavesIt() throws Exception {
        StandInHost.join("admin", 2);
        SkillTreeScreen s = openScreen();
        // Raising atk_2 only on the client's data draws its maxed detail panel once, with no
        // server change, before editing starts.
        for (int i = 0; i < 5; i++) SkillCapability.get(Minecraft.getInstance().player).levelUp("combat", "atk_2", 5);
        s.mouseClicked(480, 220, 0);   // Starke Klinge, maxed, its detail panel drawn once
        s.render(new GuiGraphics(new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB).createGraphics()), 0, 0, 0);
        s.mouseClicked(910, 10, 0);    // [EDIT AUS]
        // Before panning, canvas 300,300 shows at screen 280,220, an offset of -20,-80. The 50,50
        // pan moves that point to 330,270, and dragging by 100,100 sets canvas 400,400. atk_2
        // keeping its x of 500 shows the pan moved no node.
        s.mouseClicked(700, 400, 0);   // empty canvas: pans by 50,50 and moves no node
        s.mouseDragged(750, 450, 0, 50, 50);
        s.mouseReleased(750, 450, 0);
        s.mouseClicked(330, 270, 0);   // Angriffskraft, canvas 300,300
        s.mouseDragged(430, 370, 0, 100, 100);
        s.mouseReleased(430, 370, 0);
        StandInHost.tick();
        assertEquals(500f, savedNode("atk_2").x);
        assertEquals(400f, savedNode("atk_1").x);
        assertEquals(400f, savedNode("atk_1").y);
    }

    @Test
    void afterAWheelStepAClickAtTheSamePlaceHitsTheSameNode() throws Exception {
        ServerPlayer p = StandInHost.join("zoomer", 0, "minecraft:nether_star=1");
        SkillTreeScreen s = openScreen();
        // One wheel step over the node must leave the same click still selecting it. One level of
        // that heart node costs the nether star and lifts max health from 20 to 22.
        s.mouseScrolled(280, 420, 0, 1);   // over Maximale Herzen
        s.mouseClicked(280, 420, 0);
        s.mouseClicked(480, 514, 0);       // LEVELN
        StandInHost.tick();
        assertEquals(22.0, SkillTreeModTest.value(p, "minecraft:generic.max_health"));
    }
}
