// Stand-in for Forge's paths: config/ inside the server folder.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public static void loadAbsolutePaths(Path gameDir) throws IOException {
        CONFIGDIR.path = Files.createDirectories(gameDir.resolve("config"));
    }

    public Path get() {
        return path;
    }
}
