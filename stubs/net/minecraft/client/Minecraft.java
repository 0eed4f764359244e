// Stand-in for Minecraft's client: the local player, the open screen and the font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {

    /** The GUI size that screens are laid out in; the stand-in host's window has this size. */
    public static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Null closes the open screen. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
