// Stand-in for Minecraft's KeyMapping: a named key binding that counts its clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {

    /** The registered mappings; only these receive key presses. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** A key press while no screen is open. */
    public static void click(int keyCode) {
        for (KeyMapping m : ALL) {
            if (m.keyCode == keyCode) m.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
