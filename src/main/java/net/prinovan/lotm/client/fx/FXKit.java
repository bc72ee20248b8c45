package net.prinovan.lotm.client.fx;

import com.lowdragmc.lowdraglib2.math.GradientColor;
import com.lowdragmc.lowdraglib2.math.HDRColor;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.beam.BeamConfig;
import com.lowdragmc.photon.client.gameobject.emitter.beam.BeamEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.EmissionSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.LightEmissionSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.material.BlendMode;
import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.RandomConstant;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.HDRConstantColor;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.RandomColor;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.curve.Curve;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.curve.ECBCurves;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Box;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Circle;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Cone;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Cylinder;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Dot;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Sphere;
import com.lowdragmc.photon.client.gameobject.emitter.particle.FacingMode;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleRendererSetting;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.light.LightConfig;
import com.lowdragmc.photon.client.gameobject.light.LightObject;
import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/**
 * Shorthand helpers for building Photon effects: shared textures, number functions (between(), curve()),
 * gradients (over(), fade(), held()), materials (additive(), blended()), beams, trails, lights and a
 * chainable particle builder (P).
 */
@OnlyIn(Dist.CLIENT)
final class FXKit {

    // Textures under assets/lotm/textures/particle/fx.
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/particle/fx/" + name + ".png");
    }

    static final ResourceLocation GLOW = tex("glow");
    static final ResourceLocation MOTE = tex("mote");
    static final ResourceLocation FLARE = tex("flare");
    static final ResourceLocation STREAK = tex("streak");
    static final ResourceLocation STREAK_H = tex("streak_h");
    static final ResourceLocation RING = tex("ring");
    static final ResourceLocation SHOCKWAVE = tex("shockwave");
    static final ResourceLocation WISP = tex("wisp");
    static final ResourceLocation BEAM = tex("beam_v");
    static final ResourceLocation SIGIL = tex("sigil");
    static final ResourceLocation CROWN = tex("crown");
    static final ResourceLocation SUNBURST = tex("sunburst");
    static final ResourceLocation SHARD = tex("shard");
    static final ResourceLocation FEATHER = tex("feather");
    static final ResourceLocation SWORD = tex("sword");
    static final ResourceLocation SUN_CIRCLE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/light_circle3.png");
    // Minecraft's own note particle texture.
    static final ResourceLocation NOTE = ResourceLocation.withDefaultNamespace("textures/particle/note.png");
    static final ResourceLocation SMOKE = ResourceLocation.fromNamespaceAndPath("photon", "textures/particle/smoke.png");

    private FXKit() {}

    static FX fx(IFXObject... objects) {
        FX fx = new FX();
        for (IFXObject object : objects) {
            fx.getFxData().objects().add(object);
        }
        return fx;
    }

    /** A range: between(1, 2) is random between 1 and 2; between(3, 3) is always 3. */
    static NumberFunction between(float min, float max) {
        return min == max ? NumberFunction.constant(min) : new RandomConstant(min, max);
    }

    /**
     * A curve through (t, value) pairs, with values scaled so the highest one is 1 and the curve's
     * range tops out at that highest value: curve(0, 0.1f, 1, 0) fades out over t. Each segment
     * between two pairs is a straight line.
     */
    static NumberFunction curve(float... xy) {
        // Only odd indices are values; even indices are the t positions and never affect the
        // scale.
        float top = 0;
        for (int i = 1; i < xy.length; i += 2) {
            top = Math.max(top, xy[i]);
        }
        // A curve whose values are all zero or below would otherwise divide by zero or flip sign,
        // so it keeps its raw values with a top of 1.
        if (top <= 0) {
            top = 1; // avoid dividing by zero for all-zero curves
        }
        // One segment per adjacent pair of points, eight floats each: four (t, value) control
        // points. Five values (odd length) leave the last one unused; fewer than two points make a
        // negative array size and throw.
        float[] nodes = new float[(xy.length / 2 - 1) * 8];
        for (int i = 0, o = 0; i + 3 < xy.length; i += 2, o += 8) {
            float t0 = xy[i];
            float c0 = xy[i + 1] / top;
            float t1 = xy[i + 2];
            float c1 = xy[i + 3] / top;
            // Control points a third of the way in/out keep each segment a straight line.
            float dz = (t1 - t0) / 3f;
            nodes[o] = t0;
            nodes[o + 1] = c0;
            // Worked case for t 0 to 0.3, value 1 to 0: the inner points sit at (0.1, 0.667) and
            // (0.2, 0.333), all on the straight line between the ends.
            nodes[o + 2] = t0 + dz;
            nodes[o + 3] = c0 + (c1 - c0) / 3f;
            nodes[o + 4] = t1 - dz;
            nodes[o + 5] = c1 - (c1 - c0) / 3f;
            nodes[o + 6] = t1;
            nodes[o + 7] = c1;
        }
        // The range cap is the highest raw value, so with normalised nodes the curve evaluates
        // back to the original values: curve(0, 2, 1, 4) stores 0.5 and 1 with a top of 4.
        return new Curve(0, 100000, 0, top, "t", "v", new ECBCurves(nodes));
    }

    /** Colour stops (0xAARRGGBB) spread evenly across the gradient, first = start. */
    static Gradient over(int... stops) {
        return new Gradient(new GradientColor(stops));
    }

    /** A colour with its RGB multiplied toward black by factor (1 = unchanged, 0 = black) - same alpha. */
    static int shade(int argb, float factor) {
        // The factor is not clamped, so a value above 1 can push a channel past 255 and spill into
        // the neighbouring channel.
        int r = Math.round(((argb >> 16) & 0xFF) * factor);
        int g = Math.round(((argb >> 8) & 0xFF) * factor);
        int b = Math.round((argb & 0xFF) * factor);
        // The alpha byte is kept exactly as it came in; only RGB is scaled. shade(0xFF804020,
        // 0.5f) gives 0xFF402010.
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** A colour with its alpha set (0-1, clamped), RGB untouched. */
    static int alpha(int argb, float a) {
        // Truncates instead of rounding: 0.5 becomes 127, and 1 becomes 255.
        int scale = (int) (Math.max(0f, Math.min(1f, a)) * 255f);
        return (scale << 24) | (argb & 0xFFFFFF);
    }

    /**
     * The standard fade: white with alpha rising over fadeIn (fraction of life), holding at hold, and
     * falling to zero over the last fadeOut. A zero fadeIn or fadeOut keeps that end at hold.
     */
    static Gradient fade(float fadeIn, float fadeOut, float hold) {
        // Each end starts transparent only if it has a fade; otherwise it sits at hold, so fade(0,
        // 0, 0.5f) is a flat half-alpha white.
        GradientColor fx = new GradientColor(
                new int[]{alpha(0xFFFFFF, fadeIn > 0 ? 0f : hold), alpha(0xFFFFFF, fadeOut > 0 ? 0f : hold)});
        if (fadeIn > 0) {
            // Alpha stops sit at fractions of life: fade(0.15f, 0.5f, 1f) rises over the first
            // 15%, holds to 50%, then falls to zero at the end.
            fx.addAlpha(fadeIn, hold);
        }
        if (fadeOut > 0) {
            // fadeIn and fadeOut are not checked against each other; if together they exceed 1,
            // the two inner stops cross.
            fx.addAlpha(1f - fadeOut, hold);
        }
        return new Gradient(fx);
    }

    /**
     * Like fade(), but in the given colour and holding that colour's own alpha in the middle.
     */
    static Gradient held(int argb, float fadeIn, float fadeOut) {
        // Unsigned shift, so an opaque colour such as 0xFF... reads as 255 and not as a negative
        // number.
        float mid = (argb >>> 24) / 255f;
        GradientColor fx = new GradientColor(
                new int[]{alpha(argb, fadeIn > 0 ? 0f : mid), alpha(argb, fadeOut > 0 ? 0f : mid)});
        if (fadeIn > 0) {
            fx.addAlpha(fadeIn, mid);
        }
        if (fadeOut > 0) {
            fx.addAlpha(1f - fadeOut, mid);
        }
        return new Gradient(fx);
    }

    /**
     * The additive look: bright pixels add onto what's behind, black contributes nothing. A
     * brightness other than 1 multiplies the texture through its HDR colour.
     */
    static MaterialSetting additive(ResourceLocation texture, float brightness) {
        TextureMaterial material = new TextureMaterial(texture);
        // Fragments below this alpha (about 1/255) are discarded, so the nearly empty edges of a
        // texture leave no quad outline.
        material.setDiscardThreshold(0.004f);
        // At exactly 1 the default HDR mode is kept, and no colour multiply is added.
        if (brightness != 1f) {
            material.setHdrMode(TextureMaterial.HDRMode.MULTIPLICATIVE);
            material.setHdr(new HDRColor(1f, 1f, 1f, 1f, brightness));
        }
        MaterialSetting setting = new MaterialSetting(material);
        BlendMode blend = setting.getBlendMode();
        // Colour is added to the destination (SRC_ALPHA, ONE), so adding light can only brighten
        // what is behind. Alpha still composites over (ONE, ONE_MINUS_SRC_ALPHA).
        blend.setSrcColorFactor(GlStateManager.SourceFactor.SRC_ALPHA);
        blend.setDstColorFactor(GlStateManager.DestFactor.ONE);
        blend.setSrcAlphaFactor(GlStateManager.SourceFactor.ONE);
        blend.setDstAlphaFactor(GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        return setting;
    }

    /**
     * The solid look: the material's default blending with the same near-transparent discard, for
     * textures whose own colours should show instead of being washed out by additive light.
     */
    static MaterialSetting blended(ResourceLocation texture) {
        TextureMaterial material = new TextureMaterial(texture);
        material.setDiscardThreshold(0.004f);
        return new MaterialSetting(material);
    }

    static P particles(String name) {
        return new P(name);
    }

    /**
     * A beam from the emitter to one block above it, drawn with the additive BEAM texture.
     */
    static BeamEmitter beam(String name, float width, NumberFunction color, float brightness,
                            int duration, boolean looping) {
        BeamEmitter beam = new BeamEmitter();
        beam.setName(name);
        BeamConfig beamConfig = beam.getConfig();
        // The end is relative to the emitter, so any other length or direction has to come from
        // the transform.
        beamConfig.getEnd().set(0f, 1f, 0f);
        beamConfig.setWidth(NumberFunction.constant(width));
        beamConfig.setDuration(duration);
        beamConfig.setLooping(looping);
        beamConfig.setColor(color);
        // The default material is removed first so the beam draws with one material only.
        beamConfig.renderer.getMaterials().clear();
        beamConfig.renderer.getMaterials().add(additive(BEAM, brightness));
        return beam;
    }

    /**
     * A trail strip that follows the emitter, widening quickly to width and tapering to nothing.
     */
    static TrailEmitter trail(String name, float width, int time, int color, float brightness) {
        TrailEmitter trail = new TrailEmitter();
        trail.setName(name);
        trail.config.setTime(time);
        // Width points are (t, width): 0.05 at the head, full width at 15% along, zero at the
        // tail. Values are normalised by the largest, so a width below 0.05 makes 0.05 the peak.
        trail.config.setWidthOverTrail(curve(0f, 0.05f, 0.15f, width, 1f, 0f));
        // Transparent at both ends of the strip.
        trail.config.setColorOverTrail(over(
                alpha(color, 0f), alpha(color, 1f), alpha(color, 0.6f), alpha(color, 0f)));
        trail.config.renderer.getMaterials().clear();
        trail.config.renderer.getMaterials().add(additive(BEAM, brightness));
        return trail;
    }

    /**
     * A looping, shadowless point light of constant intensity. A positive fog enables volumetric
     * light with that strength.
     */
    static LightObject light(String name, int color, float intensity, float range, float fog) {
        LightObject light = new LightObject();
        light.setName(name);
        LightConfig config = light.config;
        config.setColor(new HDRConstantColor(new HDRColor(
                ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, 1f, 1f)));
        config.setIntensity(NumberFunction.constant(intensity));
        config.setRange(NumberFunction.constant(range));
        config.setCastShadows(false);
        config.setLooping(true);
        // With looping on, this 20-tick lifetime only sets the loop period; intensity is constant,
        // so the period can't be seen.
        config.setLifetime(20);
        if (fog > 0) {
            config.getVolumetric().setEnable(true);
            config.getVolumetric().setStrength(NumberFunction.constant(fog));
        }
        return light;
    }

    /**
     * A one-shot light that flashes at full strength and fades to zero over its life.
     */
    static LightObject flashLight(String name, int color, float intensity, float range, float fog, int life) {
        LightObject flash = light(name, color, intensity, range, fog);
        flash.config.setLooping(false);
        flash.config.setLifetime(life);
        // Intensity holds near full (80% at 15% of life), then falls linearly to zero at the end
        // of life.
        flash.config.setIntensity(curve(0f, intensity, 0.15f, intensity * 0.8f, 1f, 0f));
        return flash;
    }

    static <T extends IFXObject> T at(T object, float x, float y, float z) {
        // Sets the local position and returns the same object, so the call can wrap a builder
        // expression inline.
        object.transform().localPosition(new Vector3f(x, y, z));
        return object;
    }

    /** Chainable particle builder over the subset the effects actually use. */
    static final class P {
        final ParticleEmitter emitter = new ParticleEmitter();
        final ParticleConfig config = emitter.config;

        P(String name) {
            emitter.setName(name);
            // Defaults: looping, no speed, small size, additive glow, no emission unless asked.
            config.setLooping(true);
            config.setDuration(20);
            config.setMaxParticles(64);
            config.setStartSpeed(NumberFunction.constant(0));
            config.setStartLifetime(NumberFunction.constant(20));
            config.setStartSize(new NumberFunction3(0.25d, 0.25d, 0.25d));
            config.shape.setShape(new Dot());
            config.emission.setEmissionRate(NumberFunction.constant(0));
            config.renderer.setUseGPUInstance(true);
            // Cleared before adding, so exactly one material is ever set; tex() and solid() do the
            // same and replace each other.
            config.renderer.getMaterials().clear();
            config.renderer.getMaterials().add(additive(GLOW, 1f));
            // Called last, so colour over lifetime is active by default; a later colorLife or
            // fadeLife replaces it.
            fadeLife(0.15f, 0.5f, 1f);
        }

        IFXObject build() {
            return emitter;
        }

        P at(float x, float y, float z) {
            emitter.transform().localPosition(new Vector3f(x, y, z));
            return this;
        }

        P once(int duration) {
            config.setLooping(false);
            config.setDuration(duration);
            return this;
        }

        P loop(int duration) {
            config.setLooping(true);
            config.setDuration(duration);
            return this;
        }

        /** Hold off the first emission. */
        P delay(int ticks) {
            config.setStartDelay(NumberFunction.constant(ticks));
            return this;
        }

        P rate(float perTick) {
            config.emission.setEmissionRate(NumberFunction.constant(perTick));
            return this;
        }

        /** Emission proportional to the emitter's travel: particles per block moved. */
        P perBlock(float particlesPerBlock) {
            // The engine takes blocks between particles, so 4 per block becomes 0.25. Zero gives
            // infinity.
            config.emission.setDistanceRate(NumberFunction.constant(1f / particlesPerBlock));
            return this;
        }

        /** A single burst of {@code count} particles at {@code time}. */
        P burst(int time, float count) {
            EmissionSetting.Burst burst = new EmissionSetting.Burst();
            burst.time = time;
            burst.setCount(NumberFunction.constant(count));
            config.emission.getBursts().add(burst);
            return this;
        }

        /** A burst repeated for {@code cycles} cycles, {@code interval} apart. */
        P bursts(int time, float count, int cycles, int interval) {
            EmissionSetting.Burst burst = new EmissionSetting.Burst();
            burst.time = time;
            burst.cycles = cycles;
            burst.interval = interval;
            burst.setCount(NumberFunction.constant(count));
            config.emission.getBursts().add(burst);
            return this;
        }

        /** A burst that only fires with the given probability. */
        P burstChance(int time, float count, float probability) {
            EmissionSetting.Burst burst = new EmissionSetting.Burst();
            burst.time = time;
            burst.probability = probability;
            burst.setCount(NumberFunction.constant(count));
            config.emission.getBursts().add(burst);
            return this;
        }

        P max(int count) {
            config.setMaxParticles(count);
            return this;
        }

        P life(float min, float max) {
            config.setStartLifetime(between(min, max));
            return this;
        }

        /** Uniform (randomized per particle) size. */
        P size(float min, float max) {
            NumberFunction side = between(min, max);
            // Same per-particle range on each axis; copies keep the three components from being
            // one shared function.
            config.setStartSize(new NumberFunction3(side, side.copy(), side.copy()));
            return this;
        }

        /** Non-uniform size: width on x and z, height on y. */
        P dims(float width, float height) {
            // Argument order maps to x, y, z = width, height, width.
            config.setStartSize(new NumberFunction3(width, height, width));
            return this;
        }

        P speed(float min, float max) {
            config.setStartSpeed(between(min, max));
            return this;
        }

        /** Fixed start colour. */
        P color(int argb) {
            config.setStartColor(NumberFunction.color(argb));
            return this;
        }

        /** Per-particle start colour picked randomly between two colours. */
        P color(int argb1, int argb2) {
            config.setStartColor(new RandomColor(argb1, argb2));
            return this;
        }

        P colorLife(Gradient gradient) {
            config.colorOverLifetime.setEnable(true);
            config.colorOverLifetime.setColor(gradient);
            return this;
        }

        /** The standard fade over life, see fade(). */
        P fadeLife(float buildUp, float deathFade, float hold) {
            return colorLife(FXKit.fade(buildUp, deathFade, hold));
        }

        /** Size curve over lifetime (uniform on all axes), see curve(). */
        P grow(float... curve) {
            NumberFunction c = curve(curve);
            config.sizeOverLifetime.setEnable(true);
            // One curve value scales all three axes alike; the copies avoid sharing one instance.
            config.sizeOverLifetime.setSize(new NumberFunction3(c, c.copy(), c.copy()));
            return this;
        }

        P tex(ResourceLocation texture, float brightness) {
            config.renderer.getMaterials().clear();
            config.renderer.getMaterials().add(additive(texture, brightness));
            return this;
        }

        /** Blended material instead of additive, for textures whose own colours should show. */
        P solid(ResourceLocation texture) {
            config.renderer.getMaterials().clear();
            config.renderer.getMaterials().add(blended(texture));
            return this;
        }

        P mode(ParticleRendererSetting.Mode renderMode) {
            config.renderer.setRenderMode(renderMode);
            return this;
        }

        /** Lies flat in the horizontal plane. */
        P flat() {
            return mode(ParticleRendererSetting.Mode.Horizontal);
        }

        /** Billboard facing along the emitter transform's XZ plane. */
        P flatLocal() {
            config.renderer.setRenderMode(ParticleRendererSetting.Mode.Billboard);
            config.renderer.setFacingMode(FacingMode.EMITTER_TRANSFORM_XZ);
            return this;
        }

        /** Stays upright but turns to face the camera horizontally. */
        P upright() {
            return mode(ParticleRendererSetting.Mode.VerticalBillboard);
        }

        /** Elongated along travel. */
        P stretched(float lengthScale) {
            config.renderer.setRenderMode(ParticleRendererSetting.Mode.StretchedBillboard);
            config.renderer.setLengthScale(lengthScale);
            config.renderer.setVelocityScale(0.6f);
            return this;
        }

        /** Each particle emits a shadowless light in its own colour, dimmed by its alpha. */
        P emitLight(float intensity, float range, int maxLights) {
            LightEmissionSetting lights = config.lightEmission;
            lights.setEnable(true);
            lights.setRatio(1f);
            lights.setMaxLights(maxLights);
            lights.setUseParticleColor(true);
            lights.setAlphaAffectsIntensity(true);
            lights.setIntensity(NumberFunction.constant(intensity));
            lights.setRange(NumberFunction.constant(range));
            lights.setCastShadows(false);
            return this;
        }

        P orbit(float y) {
            config.velocityOverLifetime.setEnable(true);
            config.velocityOverLifetime.setOrbital(new NumberFunction3(0, y, 0));
            return this;
        }

        P drift(float x, float y, float z) {
            config.velocityOverLifetime.setEnable(true);
            config.velocityOverLifetime.setLinear(new NumberFunction3(x, y, z));
            return this;
        }

        /** Speed multiplier over lifetime, see curve(). */
        P slow(float... curve) {
            config.velocityOverLifetime.setEnable(true);
            config.velocityOverLifetime.setSpeedModifier(curve(curve));
            return this;
        }

        /** Constant downward force. */
        P gravity(float blocksPerSecond) {
            config.forceOverLifetime.setEnable(true);
            // Negative y only, so the force always pulls straight down.
            config.forceOverLifetime.setForce(new NumberFunction3(0, -blocksPerSecond, 0));
            return this;
        }

        /** Positional noise of {@code strength} on each axis at {@code frequency}. */
        P noise(float strength, float frequency) {
            config.noise.setEnable(true);
            config.noise.setFrequency(frequency);
            config.noise.setPosition(new NumberFunction3(strength, strength, strength));
            return this;
        }

        /** Roll over lifetime, random between min and max. */
        P spin(float min, float max) {
            config.rotationOverLifetime.setEnable(true);
            config.rotationOverLifetime.setRoll(between(min, max));
            return this;
        }

        /** Fixed start rotation: roll only. */
        P roll(float degrees) {
            config.setStartRotation(new NumberFunction3(
                    NumberFunction.constant(0), NumberFunction.constant(0), NumberFunction.constant(degrees)));
            return this;
        }

        /** Every particle spawned with its own random roll (0-360). */
        P randomRoll() {
            config.setStartRotation(new NumberFunction3(
                    NumberFunction.constant(0), NumberFunction.constant(0),
                    new RandomConstant(0, 360)));
            return this;
        }

        P world() {
            config.setSimulationSpace(ParticleConfig.Space.World);
            return this;
        }

        /** Culling box around the origin with the given half-extent on each axis. */
        P cull(float extent) {
            RendererSetting.Cull cull = config.renderer.getCull();
            cull.setEnable(true);
            // The box is centred on the emitter origin, so shapeAt offsets or long drifts can
            // leave particles outside it.
            cull.setCullBox(new AABB(-extent, -extent, -extent, extent, extent, extent));
            return this;
        }

        /** Spawn on or in a sphere. */
        P sphere(float radius, float thickness) {
            Sphere shape = new Sphere();
            shape.setRadius(radius);
            shape.setRadiusThickness(thickness);
            config.shape.setShape(shape);
            return this;
        }

        /** Spawn on or in a circle. */
        P circle(float radius, float thickness) {
            Circle shape = new Circle();
            shape.setRadius(radius);
            shape.setRadiusThickness(thickness);
            config.shape.setShape(shape);
            return this;
        }

        /** Spawn from a cone with the given angle and base radius. */
        P cone(float angleDegrees, float radius) {
            Cone shape = new Cone();
            shape.setAngle(angleDegrees);
            shape.setRadius(radius);
            config.shape.setShape(shape);
            return this;
        }

        /** Cone with an explicit radius thickness. */
        P cone(float angleDegrees, float radius, float radiusThickness) {
            Cone shape = new Cone();
            shape.setAngle(angleDegrees);
            shape.setRadius(radius);
            shape.setRadiusThickness(radiusThickness);
            config.shape.setShape(shape);
            return this;
        }

        /** Spawn from a cylinder with the given radius and radius thickness. */
        P cylinder(float radius, float thickness) {
            Cylinder shape = new Cylinder();
            shape.setRadius(radius);
            shape.setRadiusThickness(thickness);
            config.shape.setShape(shape);
            return this;
        }

        /** Spawn inside a box scaled to x, y, z. */
        P box(float x, float y, float z) {
            config.shape.setShape(new Box());
            // The Box shape is sized by the shape scale, not by its own fields.
            config.shape.setScale(new NumberFunction3(x, y, z));
            return this;
        }

        /** Rotate the whole emission shape. */
        P shapeTurn(float x, float y, float z) {
            config.shape.setRotation(new NumberFunction3(x, y, z));
            return this;
        }

        /** Offset the emission shape from the emitter. */
        P shapeAt(float x, float y, float z) {
            config.shape.setPosition(new NumberFunction3(x, y, z));
            return this;
        }

    }
}
