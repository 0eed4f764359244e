// Stand-in for Minecraft's Font: six pixels a character, formatting codes not counted.
package net.minecraft.client.gui;

public class Font {

    public int width(String text) {
        return strip(text).length() * 6;
    }

    /** Drops the "\u00a7x" formatting codes. */
    static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
