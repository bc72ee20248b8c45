// Stand-in for the host's net.minecraft.client.particle.ParticleRenderType: how a group of particles is drawn (a named sheet).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT");

    private static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
