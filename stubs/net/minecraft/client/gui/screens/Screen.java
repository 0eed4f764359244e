// Stand-in for Minecraft's Screen: a GUI layer that receives the mouse and keyboard while open.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Screen stub whose mouse and typing methods do nothing and return false, where the game's Screen
 * passes them on to its child widgets; hasShiftDown reads a field the host sets, not the keyboard.
 */
public abstract class Screen {

    /** Whether Shift is held, kept up to date by the host. */
    public static boolean shiftDown;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {}

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** 256 = Escape, which closes the screen when it allows it. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == 256 && shouldCloseOnEsc()) {
            minecraft.setScreen(null);
            return true;
        }
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }
}
