/*
 * Draws one configured skill tree at a time on a canvas that can be panned and zoomed, lets a
 * player select a node and request a level-up with a LevelUpPacket, and gives admins an edit mode
 * to change trees. render rebuilds the whole picture each frame from SkillTreeConfig.trees and the
 * player's PlayerSkillData. The input handlers only change the camera and UI fields that the next
 * frame reads. Admin edits are sent to the server as AdminEditPacket actions with a JSON payload,
 * and every action except DELETE_NODE also changes the local config objects. Hit tests in
 * mouseClicked repeat the geometry of the render methods, so a panel or button moved in one place
 * must be moved in the other.
 */
package com.example.skilltree.client;

import com.example.skilltree.capability.SkillCapability;
import com.example.skilltree.config.SkillNode;
import com.example.skilltree.config.SkillTree;
import com.example.skilltree.config.SkillTreeConfig;
import com.example.skilltree.network.AdminEditPacket;
import com.example.skilltree.network.LevelUpPacket;
import com.example.skilltree.skill.PlayerSkillData;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Fields below hold camera, selection and edit state between frames, while tree contents are read
 * fresh from SkillTreeConfig on every render and click.
 */
public class SkillTreeScreen extends Screen {

    // ── Canvas and node dimensions ──────────────────────────────────────────
    private static final int CANVAS_W   = 1000;
    /**
     * The canvas size is used only to find its centre (500, 350), which maps to the screen centre.
     * Nothing clips nodes to these bounds.
     */
    private static final int CANVAS_H   = 700;
    /**
     * Side of a node square at zoom 1. Drawing scales it by zoom and truncates, so zoom 0.4 gives
     * 19 pixels.
     */
    private static final int NODE_SIZE  = 48;
    /**
     * Half-size used by the hover and click tests after scaling by zoom. It must match the drawn
     * square or clicks miss the visible node.
     */
    private static final int HALF       = NODE_SIZE / 2;

    // ── Camera state ────────────────────────────────────────────────────────
    private float  offsetX = 0, offsetY = 0, zoom = 1.0f;
    /**
     * Set by any click that no button, panel or node claims, and cleared in mouseReleased.
     */
    private boolean draggingCanvas = false;
    /**
     * Holds the mouse position minus the offset at press time, so offset = mouse - dragStart keeps
     * the grabbed point under the cursor.
     */
    private double  dragStartX, dragStartY;

    // ── UI state ────────────────────────────────────────────────────────────
    private int     selectedTab  = 0;
    /**
     * Recomputed at the start of every render. When squares overlap, the first node in iteration
     * order wins.
     */
    private String  hoveredNode  = null;
    private String  selectedNode = null;
    /**
     * Computed only in init, so a permission change while the screen is open takes effect on the
     * next init.
     */
    private boolean isAdmin      = false;
    private boolean editMode     = false;
    /**
     * Id of the node being moved in edit mode. mouseDragged rewrites its coordinates and
     * mouseReleased sends the final position.
     */
    private String  draggingNode = null;
    private double  nodeDragStartX, nodeDragStartY;
    private String  connectFrom  = null;  // first node picked when linking nodes

    /**
     * Its ordinal indexes the parallel label and key arrays in renderEditPanel, keyPressed and
     * charTyped. Null means no field takes typed text.
     */
    private EditField activeField = null;
    /**
     * Raw text of the edit form, keyed by the node's JSON field names. Numbers stay strings until
     * saveNode parses them.
     */
    private final Map<String, String> editValues = new LinkedHashMap<>();

    /**
     * Constant order must match the labels and keys arrays, because ordinal() is used as the array
     * index.
     */
    private enum EditField { NAME, ATTRIBUTE, BONUS, MAX_LEVEL, COST_ITEM, COST_AMOUNT }

    public SkillTreeScreen() { super(Component.literal("Skill Tree")); }

    /**
     * The screen calls init when it opens and again on a window resize, so the camera is reset in
     * both cases.
     */
    @Override protected void init() {
        // Admin means permission level 2 or higher. With no local player the screen runs as a
        // non-admin.
        isAdmin = Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.hasPermissions(2);
        offsetX = 0; offsetY = 0; zoom = 1.0f;
    }

    // ── Canvas to screen coordinates, scaled around the screen centre ──────
    private int canvasToScreenX(float cx) {
        // Example: width 800, zoom 2, offsetX 0, cx 600 gives 400 + 100 * 2 = 600 on screen.
        float centerC = CANVAS_W / 2.0f;         // 500
        float centerS = width   / 2.0f;
        return (int)(centerS + (cx - centerC) * zoom + offsetX);
    }
    /**
     * Same mapping as canvasToScreenX on the vertical axis, around the canvas centre and the
     * screen centre.
     */
    private int canvasToScreenY(float cy) {
        float centerC = CANVAS_H / 2.0f;         // 350
        float centerS = height  / 2.0f;
        return (int)(centerS + (cy - centerC) * zoom + offsetY);
    }

    // Inverse transform, used when dragging nodes
    private float screenToCanvasX(double sx) {
        // Undoes canvasToScreenX. With width 800, zoom 2 and offsetX 0, screen x 600 gives (600 -
        // 400) / 2 + 500 = 600.
        return (float)(((sx - width  / 2.0f - offsetX) / zoom) + CANVAS_W / 2.0f);
    }
    private float screenToCanvasY(double sy) {
        return (float)(((sy - height / 2.0f - offsetY) / zoom) + CANVAS_H / 2.0f);
    }

    // ── Render ──────────────────────────────────────────────────────────────
    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // ── Space background ────────────────────────────────────────────────
        gfx.fill(0, 0, width, height, 0xFF0D0D0D);
        // Fixed seed so the background stays the same every frame
        Random starRng = new Random(42);
        // Faint streaks
        for (int i = 0; i < 12; i++) {
            // The end point is moved by -150 to +149 on each axis, so streaks can run off screen.
            int x1 = starRng.nextInt(width);
            int y1 = starRng.nextInt(height);
            int x2 = x1 + starRng.nextInt(300) - 150;
            int y2 = y1 + starRng.nextInt(300) - 150;
            drawThickLine(gfx, x1, y1, x2, y2, 0xFF070707);
        }
        // Stars
        for (int i = 0; i < 800; i++) {
            // Each star is a 2x2 square, and the same seeded sequence puts it in the same place
            // every frame.
            int px = starRng.nextInt(width);
            int py = starRng.nextInt(height);
            // Picks one of three grey shades for a star.
            int brightness = starRng.nextInt(3);
            int col = brightness == 0 ? 0xFF0A0A0A : brightness == 1 ? 0xFF111111 : 0xFF151515;
            gfx.fill(px, py, px + 2, py + 2, col);
        }

        // With no trees, tabs and top bar are still drawn so an admin can turn on edit mode and
        // press [+] to create the first tree.
        if (SkillTreeConfig.trees.isEmpty()) {
            gfx.drawCenteredString(font, "\u00a7cKeine Skill Trees konfiguriert!", width / 2, height / 2, 0xFFFFFFFF);
            renderTabs(gfx, mouseX, mouseY); renderTopBar(gfx, mouseX, mouseY); return;
        }
        // Clamps the tab index after trees are removed or replaced.
        if (selectedTab >= SkillTreeConfig.trees.size()) selectedTab = 0;

        // selectedTab is valid here because of the clamp above.
        SkillTree        tree = SkillTreeConfig.trees.get(selectedTab);
        // Without a player a new PlayerSkillData is used, so levels come from that empty object.
        PlayerSkillData  data = Minecraft.getInstance().player != null
                ? SkillCapability.get(Minecraft.getInstance().player) : new PlayerSkillData();

        // ── Hover detection ─────────────────────────────────────────────────
        hoveredNode = null;
        // Uses the same square test as mouseClicked, so the highlighted node is the one a click
        // would hit.
        for (SkillNode n : tree.nodes.values()) {
            int sx = canvasToScreenX(n.x), sy = canvasToScreenY(n.y);
            // Example: zoom 1.5 gives a 36-pixel half-width around the node centre.
            int half = (int)(HALF * zoom);
            if (mouseX >= sx - half && mouseX <= sx + half && mouseY >= sy - half && mouseY <= sy + half) {
                hoveredNode = n.id; break;
            }
        }

        // ── Connections ─────────────────────────────────────────────────────
        for (SkillNode n : tree.nodes.values()) {
            // Links to ids missing from the tree are skipped by the null check below.
            for (String cid : n.connections) {
                SkillNode c = tree.nodes.get(cid);
                // each link is stored on both nodes; draw it only once
                if (c == null || cid.compareTo(n.id) < 0) continue;
                int x1 = canvasToScreenX(n.x), y1 = canvasToScreenY(n.y);
                int x2 = canvasToScreenX(c.x), y2 = canvasToScreenY(c.y);
                int lvlA = data.getLevel(tree.id, n.id);
                int lvlB = data.getLevel(tree.id, c.id);
                // A link gets the active colour only when both ends have level 1 or more.
                int lineColor = (lvlA > 0 && lvlB > 0) ? 0xFF00AA44 : 0xFF333333;
                drawThickLine(gfx, x1, y1, x2, y2, lineColor);
            }
        }

        // ── Nodes ───────────────────────────────────────────────────────────
        int nodeSize = (int)(NODE_SIZE * zoom);
        // Integer halving, so an odd nodeSize puts the extra pixel on the right and bottom.
        int nodeHalf = nodeSize / 2;

        // Nodes are drawn in map order, so later nodes cover earlier ones where they overlap.
        for (SkillNode n : tree.nodes.values()) {
            int sx = canvasToScreenX(n.x), sy = canvasToScreenY(n.y);
            int x  = sx - nodeHalf, y = sy - nodeHalf;

            int level  = data.getLevel(tree.id, n.id);
            // A node is maxed once its level reaches maxLevel, and the same test hides the
            // level-up button in the detail panel.
            boolean maxed   = level >= n.maxLevel;
            boolean hov     = n.id.equals(hoveredNode);
            boolean sel     = n.id.equals(selectedNode);
            boolean connFrom = n.id.equals(connectFrom);

            // Shadow
            gfx.fill(x+3, y+3, x+nodeSize+3, y+nodeSize+3, 0x66000000);
            // Fill
            int bg = connFrom  ? 0xFF4A1A4A :
                     maxed     ? 0xFF0A3A0A :
                     sel       ? 0xFF0A1A3A :
                     hov       ? 0xFF222222 : 0xFF111111;
            // Fill and border follow the same priority: link source, then maxed, then selected,
            // then hovered, then default.
            gfx.fill(x, y, x + nodeSize, y + nodeSize, bg);
            // Border
            int border = connFrom  ? 0xFFFF44FF :
                         maxed     ? 0xFF44FF44 :
                         sel       ? 0xFF4488FF :
                         hov       ? 0xFFAAAAAA : 0xFF444444;
            // The border is four 2-pixel strips laid inside the square, so the node keeps its full
            // size.
            gfx.fill(x, y,           x+nodeSize, y+2,          border);
            gfx.fill(x, y+nodeSize-2,x+nodeSize, y+nodeSize,   border);
            gfx.fill(x, y,           x+2,         y+nodeSize,  border);
            gfx.fill(x+nodeSize-2,   y, x+nodeSize, y+nodeSize, border);

            // Item
            ResourceLocation itemKey = ResourceLocation.tryParse(n.costItem);
            // tryParse yields null for an id with bad syntax, and then no icon is drawn. The icon
            // shows the node's cost item.
            if (itemKey != null) {
                Item item = BuiltInRegistries.ITEM.get(itemKey);
                // The item icon keeps its fixed size at every zoom and sits just above the node
                // centre.
                if (item != null) gfx.renderItem(new ItemStack(item), sx - 8, sy - 14);
            }

            // Level pips
            int dots = Math.min(n.maxLevel, 10);
            // Pips are 4 pixels wide with a 6-pixel pitch, so 10 pips span 59 pixels. Nodes with
            // maxLevel above 10 still show only 10.
            int dotW = dots * 6 - 1;
            int dotX = sx - dotW / 2;
            // The pip row's offset below the centre scales with zoom, but the pip size does not.
            int dotY = sy + (int)(8 * zoom);
            for (int d = 0; d < dots; d++) {
                // A pip is filled when its index is below the level, e.g. level 3 fills the first
                // three.
                int dc = d < level ? (maxed ? 0xFF44FF44 : 0xFF0088FF) : 0xFF222222;
                gfx.fill(dotX + d*6, dotY, dotX + d*6 + 4, dotY + 4, dc);
            }

            // Name
            gfx.drawCenteredString(font, n.displayName, sx, y + nodeSize + 4, maxed ? 0xFF44FF44 : 0xFFCCCCCC);
        }

        // ── Detail panel of the selected node ───────────────────────────────
        if (selectedNode != null && !editMode) {
            // The detail panel shows only outside edit mode. In edit mode the edit panel takes its
            // place.
            SkillNode n = tree.nodes.get(selectedNode);
            if (n != null) renderDetailPanel(gfx, tree, n, data, mouseX, mouseY);
        }

        // ── Edit Panel ──────────────────────────────────────────────────────
        if (editMode && selectedNode != null && isAdmin) {
            // Besides edit mode and a selection, this panel needs admin rights, matching the click
            // handling in mouseClicked.
            SkillNode n = tree.nodes.get(selectedNode);
            if (n != null) renderEditPanel(gfx, n, mouseX, mouseY);
        }

        // ── Tabs ────────────────────────────────────────────────────────────
        renderTabs(gfx, mouseX, mouseY);
        // Tabs and top bar are drawn after the canvas so they stay on top of nodes and links.
        renderTopBar(gfx, mouseX, mouseY);

        // ── Edit mode hint ──────────────────────────────────────────────────
        if (editMode && isAdmin) {
            // Hint shown at the bottom only while an admin is in edit mode.
            gfx.drawCenteredString(font,
                "\u00a7e\u00a7lEDIT MODE \u00a77| Klick=Node w\u00e4hlen | Shift+Klick=Verbinden | Drag=Verschieben",
                width / 2, height - 15, 0xFFFFEE00);
        }
    }

    // ── Tabs ────────────────────────────────────────────────────────────────
    private void renderTabs(GuiGraphics gfx, int mx, int my) {
        // Tabs start at (5, 5), are text width plus 16 wide and have a 3-pixel gap. mouseClicked
        // repeats this layout to find the clicked tab.
        int tx = 5, ty = 5;
        for (int i = 0; i < SkillTreeConfig.trees.size(); i++) {
            SkillTree t = SkillTreeConfig.trees.get(i);
            int tw = font.width(t.displayName) + 16;
            boolean sel = i == selectedTab;
            boolean hov = mx >= tx && mx <= tx + tw && my >= ty && my <= ty + 18;
            gfx.fill(tx, ty, tx + tw, ty + 18, sel ? 0xFF1A2A4A : (hov ? 0xFF222222 : 0xFF111111));
            gfx.fill(tx, ty,        tx + tw,  ty + 1,  sel ? 0xFF4488FF : 0xFF333333);
            gfx.fill(tx, ty + 17,   tx + tw,  ty + 18, sel ? 0xFF4488FF : 0xFF333333);
            gfx.fill(tx, ty,        tx + 1,   ty + 18, sel ? 0xFF4488FF : 0xFF333333);
            gfx.fill(tx + tw - 1, ty, tx + tw, ty + 18, sel ? 0xFF4488FF : 0xFF333333);
            gfx.drawString(font, t.displayName, tx + 8, ty + 5, sel ? 0xFF88CCFF : 0xFFAAAAAA);
            tx += tw + 3;
        }
        // [+] Button
        if (isAdmin && editMode) {
            // tx now points just past the last tab, where the [+] button sits and where
            // mouseClicked looks for it.
            boolean hov = mx >= tx && mx <= tx + 18 && my >= ty && my <= ty + 18;
            gfx.fill(tx, ty, tx+18, ty+18, hov ? 0xFF224422 : 0xFF112211);
            gfx.fill(tx, ty,    tx+18,  ty+1,  0xFF44FF44);
            gfx.fill(tx, ty+17, tx+18,  ty+18, 0xFF44FF44);
            gfx.fill(tx, ty,    tx+1,   ty+18, 0xFF44FF44);
            gfx.fill(tx+17, ty, tx+18,  ty+18, 0xFF44FF44);
            gfx.drawCenteredString(font, "+", tx + 9, ty + 5, 0xFF44FF44);
        }
    }

    // ── Top bar ─────────────────────────────────────────────────────────────
    private void renderTopBar(GuiGraphics gfx, int mx, int my) {
        // The title is drawn every frame, even when no trees exist.
        gfx.drawCenteredString(font, "\u00a76\u00a7l\u2726 SKILL TREE \u2726", width / 2, 6, 0xFFFFDD00);
        if (isAdmin) {
            String label = editMode ? "\u00a7a[EDIT AN]" : "\u00a77[EDIT AUS]";
            // The toggle's hot area, x from width-80 to width-5 and y from 4 to 16, must match the
            // test in mouseClicked.
            int bx = width - 80, by = 4;
            boolean hov = mx >= bx && mx <= bx + 75 && my >= by && my <= by + 12;
            gfx.fill(bx - 2, by - 2, bx + 77, by + 14, hov ? 0xFF222222 : 0xFF111111);
            gfx.drawString(font, label, bx, by + 2, 0xFFFFFFFF);
        }
        if (isAdmin && editMode && !SkillTreeConfig.trees.isEmpty()) {
            // The [+ Node] button sits under the toggle, at y 22 to 34 in both drawing and hit
            // testing.
            int bx = width - 80, by = 22;
            boolean hov = mx >= bx && mx <= bx + 75 && my >= by && my <= by + 12;
            gfx.fill(bx - 2, by - 2, bx + 77, by + 14, hov ? 0xFF223322 : 0xFF112211);
            gfx.drawString(font, "\u00a7a[+ Node]", bx, by + 2, 0xFFFFFFFF);
        }
    }

    // ── Detail Panel ────────────────────────────────────────────────────────
    private void renderDetailPanel(GuiGraphics gfx, SkillTree tree, SkillNode n,
                                   PlayerSkillData data, int mx, int my) {
        int level   = data.getLevel(tree.id, n.id);
        boolean maxed = level >= n.maxLevel;
        int pw = 230, ph = 170;
        // The panel is centred horizontally and sits 5 pixels above the bottom edge. mouseClicked
        // uses the same position.
        int px = width / 2 - pw / 2;
        int py = height - ph - 5;

        gfx.fill(px, py, px + pw, py + ph, 0xF0050505);
        gfx.fill(px, py,        px + pw, py + 2,    0xFFFFAA00);
        gfx.fill(px, py+ph-2,   px + pw, py + ph,   0xFFFFAA00);
        gfx.fill(px, py,        px + 2,  py + ph,   0xFFFFAA00);
        gfx.fill(px+pw-2, py,   px + pw, py + ph,   0xFFFFAA00);

        gfx.drawCenteredString(font, "\u00a7e\u00a7l" + n.displayName, px + pw / 2, py + 7, 0xFFFFDD00);

        int bw = pw - 20;
        gfx.fill(px + 10, py + 22, px + 10 + bw, py + 32, 0xFF1A1A1A);
        if (level > 0) {
            // Bar fill scales with level. Example: level 3 of 10 with bw 210 fills 63 pixels.
            int f = (int)((float) level / n.maxLevel * bw);
            gfx.fill(px + 10, py + 22, px + 10 + f, py + 32, maxed ? 0xFF44FF44 : 0xFF0088FF);
        }
        gfx.drawCenteredString(font, "Lvl " + level + " / " + n.maxLevel, px + pw / 2, py + 24, 0xFFFFFFFF);

        // The bonus is linear in level, e.g. 0.5 per level at level 4 shows +2.0.
        double bonus = n.bonusPerLevel * level;
        gfx.drawCenteredString(font,
            "\u00a7aBonus: \u00a7f+" + String.format("%.1f", bonus) + " " + shortAttr(n.attribute),
            px + pw / 2, py + 42, 0xFFFFFFFF);

        if (!maxed) {
            gfx.drawCenteredString(font,
                "\u00a77N\u00e4chste: \u00a7e+" + String.format("%.1f", n.bonusPerLevel * (level+1)) + " " + shortAttr(n.attribute),
                px + pw / 2, py + 56, 0xFFFFFFFF);
            gfx.drawCenteredString(font,
                "\u00a7cKosten: \u00a7f" + n.costAmount + "x " + n.costItem.replace("minecraft:", ""),
                px + pw / 2, py + 70, 0xFFFFFFFF);

            // Level-up button geometry, repeated in mouseClicked. The button is drawn only for
            // nodes that are not maxed.
            int bbw = 110, bbh = 22;
            int bx  = px + pw / 2 - bbw / 2;
            int by  = py + ph - 32;
            boolean hov = mx >= bx && mx <= bx + bbw && my >= by && my <= by + bbh;
            gfx.fill(bx, by, bx + bbw, by + bbh, hov ? 0xFF1A4A1A : 0xFF0A2A0A);
            gfx.fill(bx, by,          bx + bbw, by + 2,        0xFF44FF44);
            gfx.fill(bx, by + bbh-2,  bx + bbw, by + bbh,      0xFF44FF44);
            gfx.fill(bx, by,          bx + 2,   by + bbh,      0xFF44FF44);
            gfx.fill(bx + bbw-2, by,  bx + bbw, by + bbh,      0xFF44FF44);
            gfx.drawCenteredString(font, "\u00a7a\u00a7l>>> LEVELN <<<", bx + bbw / 2, by + 7, 0xFF44FF44);
        }

        if (isAdmin) {
            // Hint drawn in the bottom strip of the panel, the area mouseClicked treats as the
            // switch into edit mode.
            gfx.drawCenteredString(font, "\u00a77[E] Bearbeiten", px + pw / 2, py + ph - 12, 0xFF666666);
        }
    }

    // ── Edit Panel ──────────────────────────────────────────────────────────
    private void renderEditPanel(GuiGraphics gfx, SkillNode n, int mx, int my) {
        // The edit panel is anchored to the right edge and centred vertically, with the same
        // numbers used in mouseClicked.
        int pw = 260, ph = 220;
        int px = width - pw - 5;
        int py = height / 2 - ph / 2;

        gfx.fill(px, py, px + pw, py + ph, 0xF0050505);
        gfx.fill(px, py,        px + pw, py + 2,    0xFFFFAA00);
        gfx.fill(px, py+ph-2,   px + pw, py + ph,   0xFFFFAA00);
        gfx.fill(px, py,        px + 2,  py + ph,   0xFFFFAA00);
        gfx.fill(px+pw-2, py,   px + pw, py + ph,   0xFFFFAA00);

        gfx.drawCenteredString(font, "\u00a7e\u00a7lNode bearbeiten", px + pw / 2, py + 6, 0xFFFFDD00);

        // Three parallel arrays indexed by EditField ordinal: label, edit value key and field.
        String[] labels = {"Name:", "Attribut:", "Bonus/Lvl:", "Max Level:", "Item:", "Menge:"};
        EditField[] fields = EditField.values();
        String[] keys = {"displayName","attribute","bonusPerLevel","maxLevel","costItem","costAmount"};

        for (int i = 0; i < fields.length; i++) {
            // Rows are 28 pixels apart, starting 22 below the panel top. Example: MAX_LEVEL (index
            // 3) sits at py + 106.
            int fy = py + 22 + i * 28;
            boolean active = activeField == fields[i];
            gfx.drawString(font, labels[i], px + 8, fy, 0xFFAAAAAA);
            // The raw typed text is shown, including text that will not parse as a number.
            String val = editValues.getOrDefault(keys[i], "");
            gfx.fill(px + 70, fy - 2, px + pw - 8, fy + 12, active ? 0xFF1A1A3A : 0xFF0A0A0A);
            gfx.fill(px + 70, fy - 2, px + pw - 8, fy - 1,  active ? 0xFF4488FF : 0xFF333333);
            // The active field shows a trailing "|" as a text caret.
            gfx.drawString(font, val + (active ? "\u00a7f|" : ""), px + 73, fy, 0xFFFFFFFF);
        }

        // Save button
        int by  = py + ph - 28;
        // Save takes the left half of the bottom row and Delete the right half, with an 8-pixel
        // gap between them.
        boolean hovSave = mx >= px+8 && mx <= px+pw/2-4 && my >= by && my <= by+20;
        gfx.fill(px+8,      by, px+pw/2-4, by+20, hovSave ? 0xFF1A4A1A : 0xFF0A2A0A);
        gfx.drawCenteredString(font, "\u00a7aSpeichern", px+pw/4+4, by+6, 0xFF44FF44);

        // Delete button
        boolean hovDel = mx >= px+pw/2+4 && mx <= px+pw-8 && my >= by && my <= by+20;
        gfx.fill(px+pw/2+4, by, px+pw-8, by+20, hovDel ? 0xFF4A1A1A : 0xFF2A0A0A);
        gfx.drawCenteredString(font, "\u00a7cL\u00f6schen", px+3*pw/4, by+6, 0xFFFF4444);
    }

    // ── Input ───────────────────────────────────────────────────────────────
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Tab bar
        int tx = 5, ty = 5;
        // Repeats the tab layout from renderTabs to find which tab was clicked.
        for (int i = 0; i < SkillTreeConfig.trees.size(); i++) {
            SkillTree t = SkillTreeConfig.trees.get(i);
            int tw = font.width(t.displayName) + 16;
            if (mx >= tx && mx <= tx + tw && my >= ty && my <= ty + 18) {
                // Switching tab clears the selection and any pending link source, since those ids
                // belong to the old tree.
                selectedTab  = i;
                selectedNode = null;
                connectFrom  = null;
                return true;
            }
            tx += tw + 3;
        }

        // [+] new skill tree
        if (isAdmin && editMode) {
            // The [+] button sits right after the last tab, where tx ended after the loop.
            int tw = 18;
            if (mx >= tx && mx <= tx + tw && my >= ty && my <= ty + 18) {
                addNewTree(); return true;
            }
        }

        // Edit mode toggle
        if (isAdmin) {
            // Toggling edit mode also drops the selection and link source. activeField is left as
            // it is.
            if (mx >= width-80 && mx <= width-5 && my >= 4 && my <= 16)  { editMode = !editMode; selectedNode = null; connectFrom = null; return true; }
            // Only reachable in edit mode, matching the button that renderTopBar draws.
            if (editMode && mx >= width-80 && mx <= width-5 && my >= 22 && my <= 34) { addNewNode(); return true; }
        }

        // With no trees, only the buttons above react, and everything else goes to the base
        // Screen.
        if (SkillTreeConfig.trees.isEmpty()) return super.mouseClicked(mx, my, button);

        // Relies on the tab index clamp done in render.
        SkillTree tree = SkillTreeConfig.trees.get(selectedTab);

        // Edit panel clicks
        if (editMode && selectedNode != null && isAdmin) {
            // Panel clicks are tested before node clicks, so a node under the edit panel does not
            // get the click.
            SkillNode n  = tree.nodes.get(selectedNode);
            if (n != null) {
                // Same geometry as renderEditPanel.
                int pw = 260, ph = 220;
                int px = width-pw-5, py = height/2-ph/2;
                EditField[] fields = EditField.values();
                for (int i = 0; i < fields.length; i++) {
                    int fy = py+22+i*28;
                    // Clicking a field makes it the target of charTyped and keyPressed until
                    // Escape, a successful save or another selection.
                    if (mx >= px+70 && mx <= px+pw-8 && my >= fy-2 && my <= fy+12) {
                        activeField = fields[i]; return true;
                    }
                }
                int by = py+ph-28;
                // saveNode keeps the form open if a number fails to parse.
                if (mx >= px+8 && mx <= px+pw/2-4 && my >= by && my <= by+20) { saveNode(tree, n); return true; }
                if (mx >= px+pw/2+4 && mx <= px+pw-8 && my >= by && my <= by+20) { deleteNode(tree, n); return true; }
            }
        }

        // Node-Klick im Canvas
        for (SkillNode n : tree.nodes.values()) {
            // Same square hit test as the hover check in render.
            int sx = canvasToScreenX(n.x), sy = canvasToScreenY(n.y);
            int half = (int)(HALF * zoom);
            if (mx >= sx - half && mx <= sx + half && my >= sy - half && my <= sy + half) {
                if (editMode && isAdmin) {
                    // The first Shift-click stores the source, and a Shift-click on another node
                    // toggles the link. Shift-clicking the source again leaves it pending.
                    if (hasShiftDown()) {
                        if (connectFrom == null) {
                            connectFrom = n.id;
                        } else if (!connectFrom.equals(n.id)) {
                            toggleConnection(tree, connectFrom, n.id);
                            connectFrom = null;
                        }
                    } else {
                        // A press without Shift selects the node and starts dragging it.
                        selectedNode = n.id; connectFrom = null;
                        // Loading the node overwrites unsaved text in editValues from any earlier
                        // selection.
                        loadEditValues(n); activeField = null;
                        draggingNode  = n.id;
                        nodeDragStartX = mx;
                        nodeDragStartY = my;
                    }
                } else {
                    // Outside edit mode, clicking the selected node again deselects it.
                    selectedNode = selectedNode != null && selectedNode.equals(n.id) ? null : n.id;
                    connectFrom  = null;
                }
                return true;
            }
        }

        // Detail Panel Button
        if (!editMode && selectedNode != null) {
            // Reached only when no node was under the cursor.
            SkillNode n = tree.nodes.get(selectedNode);
            if (n != null) {
                PlayerSkillData data = Minecraft.getInstance().player != null
                    ? SkillCapability.get(Minecraft.getInstance().player) : new PlayerSkillData();
                int level = data.getLevel(tree.id, n.id);
                // The button exists only below maxLevel, matching renderDetailPanel, so a click
                // where it would be on a maxed node does nothing here.
                if (level < n.maxLevel) {
                    int pw = 230, ph = 170;
                    int px = width/2-pw/2, py = height-ph-5;
                    int bbw = 110, bbh = 22;
                    int bx = px+pw/2-bbw/2, by = py+ph-32;
                    if (mx >= bx && mx <= bx+bbw && my >= by && my <= by+bbh) {
                        // Only the request is sent. The shown level changes only when
                        // SkillCapability reports new data on a later frame.
                        PacketDistributor.sendToServer(new LevelUpPacket(tree.id, n.id));
                        return true;
                    }
                }
                // Admin click on the panel footer switches to edit mode
                if (isAdmin) {
                    // The bottom 18 pixels of the detail panel switch into edit mode for admins
                    // and load the node into the form.
                    int pw = 230, ph = 170;
                    int px = width/2-pw/2, py = height-ph-5;
                    if (mx >= px && mx <= px+pw && my >= py+ph-18 && my <= py+ph) { editMode = true; loadEditValues(n); return true; }
                }
            }
        }

        // Canvas ziehen
        draggingCanvas  = true;
        // Saves mouse minus offset so mouseDragged can rebuild the offset as an absolute value,
        // with no build-up of deltas.
        dragStartX      = mx - offsetX;
        dragStartY      = my - offsetY;
        // A click on empty canvas also clears the selection.
        selectedNode    = null;
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // The node centre snaps to the cursor, because the press position is not subtracted.
        if (draggingNode != null && editMode && isAdmin) {
            SkillTree tree = SkillTreeConfig.trees.get(selectedTab);
            SkillNode n    = tree.nodes.get(draggingNode);
            if (n != null) {
                // The move changes the local node at once, and the server learns the position only
                // in mouseReleased.
                n.x = screenToCanvasX(mx);
                n.y = screenToCanvasY(my);
                return true;
            }
        }
        // Canvas panning sets the offset absolutely from the stored start.
        if (draggingCanvas) {
            offsetX = (float)(mx - dragStartX);
            offsetY = (float)(my - dragStartY);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Ending a node drag sends a single MOVE_NODE packet, not one per drag event.
        if (draggingNode != null && editMode && isAdmin) {
            SkillTree tree = SkillTreeConfig.trees.get(selectedTab);
            SkillNode n    = tree.nodes.get(draggingNode);
            if (n != null) {
                // The payload carries the node id and its new canvas x and y.
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id); o.addProperty("x", n.x); o.addProperty("y", n.y);
                PacketDistributor.sendToServer(new AdminEditPacket("MOVE_NODE", tree.id, o.toString()));
            }
            draggingNode = null;
            return true;
        }
        // Ends any canvas pan. Node drags returned above.
        draggingCanvas = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        float oldZoom = zoom;
        // Each scroll unit changes zoom by 0.1, kept between 0.4 and 2.5.
        zoom = Math.max(0.4f, Math.min(2.5f, zoom + (float)scrollY * 0.1f));
        // Zoom zum Mauszeiger
        offsetX = (float)(mx - width  / 2.0f - (mx - width  / 2.0f - offsetX) * zoom / oldZoom);
        offsetY = (float)(my - height / 2.0f - (my - height / 2.0f - offsetY) * zoom / oldZoom);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape undoes one layer at a time: active field, then selection, then edit mode.
        // Otherwise the base Screen handles it and closes, since shouldCloseOnEsc is true.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (activeField != null) { activeField = null; return true; }
            if (selectedNode != null) { selectedNode = null; connectFrom = null; return true; }
            if (editMode) { editMode = false; return true; }
        }
        // While a field is active every key is consumed, so game keybinds do not fire while
        // typing. Only Backspace edits the text here.
        if (activeField != null) {
            String[] keys = {"displayName","attribute","bonusPerLevel","maxLevel","costItem","costAmount"};
            int idx = activeField.ordinal();
            String cur = editValues.getOrDefault(keys[idx], "");
            if (key == GLFW.GLFW_KEY_BACKSPACE && !cur.isEmpty()) { editValues.put(keys[idx], cur.substring(0, cur.length()-1)); return true; }
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Typed characters are appended without checks. Numeric fields are validated only when
        // saveNode parses them.
        if (activeField != null) {
            String[] keys = {"displayName","attribute","bonusPerLevel","maxLevel","costItem","costAmount"};
            int idx = activeField.ordinal();
            String cur = editValues.getOrDefault(keys[idx], "");
            editValues.put(keys[idx], cur + c);
            return true;
        }
        return super.charTyped(c, modifiers);
    }

    /**
     * The game keeps running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }

    // ── Helper ──────────────────────────────────────────────────────────────

    private void loadEditValues(SkillNode n) {
        // Fills every form key from the node, replacing all earlier values.
        editValues.put("displayName", n.displayName);
        editValues.put("attribute",   n.attribute);
        // Numbers become strings, e.g. 0.5 to "0.5" and 10 to "10", and saveNode parses them back.
        editValues.put("bonusPerLevel", String.valueOf(n.bonusPerLevel));
        editValues.put("maxLevel",    String.valueOf(n.maxLevel));
        editValues.put("costItem",    n.costItem);
        editValues.put("costAmount",  String.valueOf(n.costAmount));
    }

    private void saveNode(SkillTree tree, SkillNode n) {
        // If any number fails to parse, the node stays unchanged, no packet is sent and the active
        // field stays open. The fallback strings are used only when a key is missing from
        // editValues.
        try {
            // All three numbers are parsed before any field is assigned, so a bad value leaves the
            // node untouched.
            double bonusPerLevel = Double.parseDouble(editValues.getOrDefault("bonusPerLevel", "0.5"));
            int maxLevel         = Integer.parseInt(editValues.getOrDefault("maxLevel", "10"));
            int costAmount       = Integer.parseInt(editValues.getOrDefault("costAmount",  "1"));
            n.displayName    = editValues.getOrDefault("displayName",  n.displayName);
            n.attribute      = editValues.getOrDefault("attribute",    n.attribute);
            n.bonusPerLevel  = bonusPerLevel;
            n.maxLevel       = maxLevel;
            n.costItem       = editValues.getOrDefault("costItem",    n.costItem);
            n.costAmount     = costAmount;
            // The whole node is sent as its JSON form, and the server receives the already-updated
            // local values.
            PacketDistributor.sendToServer(new AdminEditPacket("UPDATE_NODE", tree.id, n.toJson().toString()));
            activeField = null;
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Only the packet is sent, and the node stays in tree.nodes here. Selection and edit mode are
     * cleared so no panel points at it.
     */
    private void deleteNode(SkillTree tree, SkillNode n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        PacketDistributor.sendToServer(new AdminEditPacket("DELETE_NODE", tree.id, o.toString()));
        selectedNode = null; editMode = false;
    }

    private void addNewNode() {
        if (SkillTreeConfig.trees.isEmpty()) return;
        SkillTree tree = SkillTreeConfig.trees.get(selectedTab);
        // The id is built from the current time in milliseconds.
        String newId   = "node_" + System.currentTimeMillis();
        // New nodes start at the canvas centre (500, 350), which shows at screen centre while the
        // camera is not moved.
        SkillNode n    = new SkillNode(newId, "Neuer Skill", "minecraft:generic.attack_damage",
                                       0.5, 10, "minecraft:diamond", 1, 500f, 350f);
        // The node is added locally first, so it appears at once and can be selected without
        // waiting for the server.
        tree.nodes.put(n.id, n);
        PacketDistributor.sendToServer(new AdminEditPacket("ADD_NODE", tree.id, n.toJson().toString()));
        // Selects the new node and fills the form so it can be edited right away.
        selectedNode = n.id; loadEditValues(n);
    }

    private void addNewTree() {
        // The same time-based id is used for the packet's tree id and for the local SkillTree.
        String newId = "tree_" + System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", newId); o.addProperty("displayName", "Neuer Tree");
        PacketDistributor.sendToServer(new AdminEditPacket("ADD_TREE", newId, o.toString()));
        SkillTree t = new SkillTree(newId, "Neuer Tree");
        SkillTreeConfig.trees.add(t);
        // Switches to the new tree, which is the last tab.
        selectedTab = SkillTreeConfig.trees.size() - 1;
    }

    private void toggleConnection(SkillTree tree, String a, String b) {
        SkillNode na = tree.nodes.get(a);
        if (na == null) return;
        // Only the first node's list decides between CONNECT and DISCONNECT.
        String action = na.connections.contains(b) ? "DISCONNECT" : "CONNECT";
        JsonObject o = new JsonObject();
        o.addProperty("a", a); o.addProperty("b", b);
        PacketDistributor.sendToServer(new AdminEditPacket(action, tree.id, o.toString()));
        // Lokal anwenden
        SkillNode nb = tree.nodes.get(b);
        // Updates both nodes so the link is stored on each side, which the duplicate check in
        // render relies on.
        if (action.equals("CONNECT")) {
            if (!na.connections.contains(b)) na.connections.add(b);
            if (nb != null && !nb.connections.contains(a)) nb.connections.add(a);
        } else {
            na.connections.remove(b);
            if (nb != null) nb.connections.remove(a);
        }
    }

    private void drawThickLine(GuiGraphics gfx, int x1, int y1, int x2, int y2, int color) {
        // Steps along the longer axis, one per pixel. Example: (0,0) to (4,2) takes 4 steps and
        // stamps 5 points.
        int steps = Math.max(Math.abs(x2-x1), Math.abs(y2-y1));
        // A zero-length line draws nothing, and this also prevents division by zero below.
        if (steps == 0) return;
        for (int s = 0; s <= steps; s++) {
            int x = x1 + (x2-x1)*s/steps, y = y1 + (y2-y1)*s/steps;
            // Each point is a 3x3 square centred on the line pixel, which makes the line three
            // pixels thick.
            gfx.fill(x-1, y-1, x+2, y+2, color);
        }
    }

    private String shortAttr(String attr) {
        // "haste" is a special case. Other ids with a dot keep only the part after the last dot.
        if (attr.equals("haste")) return "Haste";
        if (attr.contains(".")) {
            // Example: "minecraft:generic.attack_damage" becomes "attack damage".
            String s = attr.substring(attr.lastIndexOf('.') + 1);
            return s.replace("_", " ");
        }
        return attr;
    }
}
