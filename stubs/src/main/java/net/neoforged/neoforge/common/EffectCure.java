// Stand-in for NeoForge's net.neoforged.neoforge.common.EffectCure: a named way of removing effects (milk, totem, honey...); one instance per name.
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EffectCure {
    private static final Map<String, EffectCure> CURES = new ConcurrentHashMap<>();

    private final String name;

    private EffectCure(String name) {
        this.name = name;
    }

    /** The cure with this name, made on first request. */
    public static EffectCure get(String name) {
        return CURES.computeIfAbsent(name, EffectCure::new);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "EffectCure[" + name + "]";
    }
}
