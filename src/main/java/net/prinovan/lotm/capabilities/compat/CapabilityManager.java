package net.prinovan.lotm.capabilities.compat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one capability handle per data type, so every get for the same type returns the same
 * handle. The handle reaches data once an attachment is bound to it
 * ({@link Capability#attachThrough}).
 */
public final class CapabilityManager {
    private static final Map<String, Capability<?>> BY_TYPE = new ConcurrentHashMap<>();

    private CapabilityManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        // Handles are keyed by the token's type name, so tokens for the same type share one
        // handle. computeIfAbsent keeps this true under concurrent gets.
        return (Capability<T>) BY_TYPE.computeIfAbsent(token.getType(), Capability::named);
    }
}
