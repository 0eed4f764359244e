// Stand-in for Minecraft's ResourceLocation: a "namespace:path" id, validated as the game does.
package net.minecraft.resources;

/**
 * Bad characters raise IllegalArgumentException here, where the game throws
 * ResourceLocationException.
 */
public final class ResourceLocation {

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** Null when invalid; without ':' the namespace is "minecraft". */
    public static ResourceLocation tryParse(String location) {
        int colon = location.indexOf(':');
        String namespace = colon >= 0 ? location.substring(0, colon) : "minecraft";
        String path = location.substring(colon + 1);
        if (namespace.isEmpty()) namespace = "minecraft";
        try {
            return fromNamespaceAndPath(namespace, path);
        } catch (IllegalArgumentException e) {
            return null;
        }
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
    public String toString() {
        return namespace + ":" + path;
    }
}
