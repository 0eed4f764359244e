// Stand-in for Minecraft's GuiGraphics: paints rectangles and text into a java.awt.Graphics2D.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.world.item.ItemStack;

public class GuiGraphics {

    private final Graphics2D g;

    public GuiGraphics(Graphics2D g) {
        this.g = g;
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    /** Colours are ARGB; the corners may come in either order. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** y is the top of the text. */
    public void drawString(Font font, String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        g.drawString(Font.strip(text), x, y + 8);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Items have no textures here: a blank 16x16 square. */
    public void renderItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
