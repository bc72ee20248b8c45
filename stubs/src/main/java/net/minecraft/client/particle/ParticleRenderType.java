// Stand-in for the host's net.minecraft.client.particle.ParticleRenderType: how a group of particles is drawn (a named sheet).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = named("TERRAIN_SHEET");
    ParticleRenderType PARTICLE_SHEET_OPAQUE = named("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType PARTICLE_SHEET_LIT = named("PARTICLE_SHEET_LIT");
    ParticleRenderType CUSTOM = named("CUSTOM");
    ParticleRenderType NO_RENDER = named("NO_RENDER");

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    private static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override
            public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
                return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
