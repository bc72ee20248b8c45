// Stand-in for the host's net.minecraft.resources.ResourceLocation: a namespace:path id, parsed and compared as text.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        // Bad characters throw IllegalArgumentException in this stub; the game throws its own
        // ResourceLocationException instead.
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }


    private static String namespaceOf(String id) {
        int i = id.indexOf(':');
        return i > 0 ? id.substring(0, i) : DEFAULT_NAMESPACE;
    }

    private static String pathOf(String id) {
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** "ns:path", or "path" in the default namespace. */
    public static ResourceLocation parse(String id) {
        return new ResourceLocation(namespaceOf(id), pathOf(id));
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation tryParse(String id) {
        if (id == null) return null;
        String ns = namespaceOf(id), p = pathOf(id);
        return isValidNamespace(ns) && isValidPath(p) ? new ResourceLocation(ns, p) : null;
    }

    public static DataResult<ResourceLocation> read(String id) {
        ResourceLocation rl = tryParse(id);
        return rl != null ? DataResult.success(rl) : DataResult.error(() -> "Not a valid resource location: " + id);
    }

    public static boolean isValidNamespace(String ns) {
        if (ns == null || ns.isEmpty()) return false;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean isValidPath(String p) {
        if (p == null) return false;
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPath(String newPath) {
        return new ResourceLocation(namespace, newPath);
    }

    public ResourceLocation withPrefix(String prefix) {
        return withPath(prefix + path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
