// Stand-in for Minecraft's LocalPlayer: the client's side of the joined player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public LocalPlayer(String name, int permissionLevel) {
        super(name, permissionLevel);
    }
}
