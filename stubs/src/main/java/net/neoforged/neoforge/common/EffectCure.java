// Stand-in for NeoForge's net.neoforged.neoforge.common.EffectCure: a named way of removing effects (milk, totem, honey...); one instance per name.
package net.neoforged.neoforge.common;

public final class EffectCure {
    private final String name;

    /**
     * No instance can be made in this stub. NeoForge gives them out through EffectCure.get.
     */
    private EffectCure(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "EffectCure[" + name + "]";
    }
}
