/*
 * A short-lived translucent particle that drifts upward along a random horizontal heading, with a
 * small circular wobble, and fades out over the last fifth of its life. Its Provider creates each
 * instance and gives it a random sprite from the registered set.
 */
package net.prinovan.lotm.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class MidnightPoemParticle extends TextureSheetParticle {

    /**
     * Fixed horizontal drift, 0.02 blocks per tick long, chosen once; each tick's wobble is added
     * on top of it.
     */
    private final float baseXVel;
    private final float baseZVel;

    protected MidnightPoemParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // 100 ticks; the fade in tick() is measured as a fraction of this value.
        this.lifetime = 100;
        this.alpha = 1.0F;
        // Only the first move uses this faster climb; tick() sets a slower 0.02 every tick after
        // that.
        this.yd = 0.1;
        double angle = level.random.nextDouble() * Math.PI * 2;
        double horizontalSpeed = 0.02;

        this.baseXVel = (float)(Math.cos(angle) * horizontalSpeed);
        this.baseZVel = (float)(Math.sin(angle) * horizontalSpeed);

        // The caller's xSpeed and zSpeed went to the super constructor but are replaced here by
        // the random drift.
        this.xd = baseXVel;
        this.zd = baseZVel;
    }

    @Override
    public void tick() {
        super.tick();

        if (this.removed) return;

        this.yd = 0.02;

        float curveStrength = 0.01F;
        // The wobble phase advances 0.1 radian per tick, so one full sin/cos loop takes about 63
        // ticks.
        float sineWave = (this.age / 10.0F);

        this.xd = baseXVel + Mth.sin(sineWave) * curveStrength;
        this.zd = baseZVel + Mth.cos(sineWave) * curveStrength;
        float fadeDuration = this.lifetime * 0.2F;
        float ageLeft = this.lifetime - this.age;

        // The fade lasts 20 ticks; at age 90, alpha is (100 - 90) / 20 = 0.5, and it reaches 0
        // when age equals lifetime.
        if (ageLeft < fadeDuration) {
            this.alpha = ageLeft / fadeDuration;
        }

        if (this.alpha < 0.01F) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The fade only shows because this render type blends alpha.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            MidnightPoemParticle particle = new MidnightPoemParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            particle.pickSprite(this.sprites);
            return particle;
        }
    }
}
