// Stand-in of Fabric Loader's FabricLoader: directories, the loaded mod and the development flag.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() { return standin.Loader.instance(); }
    Path getConfigDir();
    Path getGameDir();
    Optional<ModContainer> getModContainer(String id);
    /** Follows the system property fabric.development, as Fabric Loader does. */
    boolean isDevelopmentEnvironment();
}
