package net.prinovan.lotm.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's particle types under the "lotm" namespace. All are simple particles with no
 * options; the client attaches a provider to each. They ignore the client's particle limit setting
 * (the true passed to each type), so ability effects always show.
 */
public class ParticleInit {
    /**
     * Same namespace as the other registers, so each id here becomes "lotm:" plus the name given.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "lotm");

    /** Used as the trail of projectiles that should leave no visible trail. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NULL_PARTICLE =
            PARTICLE_TYPES.register("null_particle", () -> new SimpleParticleType(true));
    /**
     * Each particle registered below gets the id "lotm:" plus its name; renaming one changes the
     * id any client provider or particle definition must use.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SLASH_PARTICLE =
            PARTICLE_TYPES.register("slash_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LARGE_SLASH_PARTICLE =
            PARTICLE_TYPES.register("large_slash_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> UNDERWORLD_BLACK_PARTICLE =
            PARTICLE_TYPES.register("underworld_black_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> UNDERWORLD_GREEN_PARTICLE =
            PARTICLE_TYPES.register("underworld_green_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NOTE_PARTICLE =
            PARTICLE_TYPES.register("note_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> POISON_PARTICLE =
            PARTICLE_TYPES.register("poison_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GHASTLY_PARTICLE =
            PARTICLE_TYPES.register("ghastly_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CRIMINAL_SLOWNESS_PARTICLE =
            PARTICLE_TYPES.register("criminal_slowness_particle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MIDNIGHT_POEM_PARTICLE =
            PARTICLE_TYPES.register("midnight_poem_particle", () -> new SimpleParticleType(true));
    /**
     * The three hurricane particles are separate types with separate ids; the number suffix is
     * part of the id, not a parameter.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HURRICANE_OF_LIGHT_PARTICLE_1 =
            PARTICLE_TYPES.register("hurricane_of_light_particle_1", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HURRICANE_OF_LIGHT_PARTICLE_2 =
            PARTICLE_TYPES.register("hurricane_of_light_particle_2", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HURRICANE_OF_LIGHT_PARTICLE_3 =
            PARTICLE_TYPES.register("hurricane_of_light_particle_3", () -> new SimpleParticleType(true));

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // Attaching the register to the bus is what creates every particle above; a holder read
        // before the registry event has run throws.
        PARTICLE_TYPES.register(eventBus);
    }
}
