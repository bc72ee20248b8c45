package net.prinovan.lotm.util.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's mob effects under the "lotm" namespace. Each holder is also the effect's
 * Holder, so it can be passed straight to MobEffectInstance, hasEffect, getEffect and removeEffect.
 */
public class ModEffects {
    /**
     * The namespace matches the modid of the mod's event subscribers, so the effects are
     * registered as lotm:<name>.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "lotm");

    /**
     * Weakens the holder's abilities; the ability code reads the amplifier. The effect itself does
     * nothing on its own, so it uses the plain TwilightEffect.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ABILITY_WEAKNESS = MOB_EFFECTS.register("ability_weakness",
            () -> new TwilightEffect(MobEffectCategory.HARMFUL, 0x5A2D82));

    /** Halves armor and armor toughness while it lasts. */
    public static final DeferredHolder<MobEffect, MobEffect> ARMOR_WEAKNESS = MOB_EFFECTS.register("armor_weakness",
            ArmorWeaknessEffect::new);

    /**
     * The effect's end is handled in UtilEventHooks.effectEnded, for expiry and removal alike.
     * Each hex number is the effect's colour written as 0xRRGGBB.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HANDS_OF_DEATH = MOB_EFFECTS.register("hands_of_death",
            () -> new HandsOfDeathEffect(MobEffectCategory.HARMFUL, 0x1E1E1E));

    /**
     * Stops sprinting and jumping; the client mixin reads it. The effect itself does nothing, so it
     * uses the plain TwilightEffect.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HOBBLED = MOB_EFFECTS.register("hobbled",
            () -> new TwilightEffect(MobEffectCategory.HARMFUL, 0x6B5B3E));

    /**
     * Its end is handled in UtilEventHooks.effectEnded as well, for expiry and removal alike.
     */
    public static final DeferredHolder<MobEffect, MobEffect> WEREWOLF_KIN = MOB_EFFECTS.register("werewolf_kin",
            () -> new WerewolfKinEffect(MobEffectCategory.HARMFUL, 0x5C4033));

    /**
     * NEUTRAL places it among neither the harmful nor the beneficial effects.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SCREEN_SHAKE = MOB_EFFECTS.register("screen_shake",
            () -> new ScreenShakeEffect(MobEffectCategory.NEUTRAL, 0x808080));

    /** Mobs close to the holder lose their target. */
    public static final DeferredHolder<MobEffect, MobEffect> FLASH = MOB_EFFECTS.register("flash",
            () -> new FlashEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF));

    public static final DeferredHolder<MobEffect, MobEffect> DEAFNESS = MOB_EFFECTS.register("deafness",
            () -> new DeafnessEffect(MobEffectCategory.HARMFUL, 0x3C3C3C));

    public static final DeferredHolder<MobEffect, MobEffect> SPECTATOR_DEMISE = MOB_EFFECTS.register("spectator_demise",
            () -> new SpectatorDemiseEffect(MobEffectCategory.HARMFUL, 0x2B1A40));

    public static final DeferredHolder<MobEffect, MobEffect> TUMBLE = MOB_EFFECTS.register("tumble",
            () -> new TumbleEffect(MobEffectCategory.HARMFUL, 0x8B7355));

    /**
     * This is the only beneficial effect. Its class also serves the marker effects that do nothing
     * themselves.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TWILIGHT = MOB_EFFECTS.register("twilight",
            () -> new TwilightEffect(MobEffectCategory.BENEFICIAL, 0xE08A3C));

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // Hooks the register to the bus, so the holders are bound only when registration runs.
        MOB_EFFECTS.register(eventBus);
    }
}
