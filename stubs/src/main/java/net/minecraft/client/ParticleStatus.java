// Stand-in for the host's net.minecraft.client.ParticleStatus: the particle amount option.
package net.minecraft.client;

public enum ParticleStatus {
    ALL(0, "options.particles.all"),
    DECREASED(1, "options.particles.decreased"),
    MINIMAL(2, "options.particles.minimal");

    private final int id;
    private final String key;

    ParticleStatus(int id, String key) {
        this.id = id;
        this.key = key;
    }
}
