// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManager: finds resource files by location;
// ofClasspath reads "<root>/<namespace>/<path>" (e.g. assets/lotm/...) from the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    static ResourceManager ofClasspath(String root) {
        return location -> {
            String path = root + "/" + location.getNamespace() + "/" + location.getPath();
            URL url = ResourceManager.class.getClassLoader().getResource(path);
            return url == null ? Optional.empty() : Optional.of(new Resource("classpath", url::openStream));
        };
    }
}
