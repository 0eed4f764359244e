// Stand-in for NeoForge's FMLPaths: the game directory is run/ under the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(Path.of("run").toAbsolutePath()),
    CONFIGDIR(GAMEDIR.get().resolve("config"));

    private final Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }
}
