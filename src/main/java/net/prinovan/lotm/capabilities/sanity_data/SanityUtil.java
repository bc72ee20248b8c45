package net.prinovan.lotm.capabilities.sanity_data;

import java.util.Optional;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientSanityDataS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SpamClass;

public class SanityUtil {
    private static Random RANDOM = new Random();

    // Sanity restored by eating golden apples.
    private static final int GOLDEN_APPLE_SANITY = 1;
    private static final int ENCHANTED_GOLDEN_APPLE_SANITY = 2;

    public static Optional<ISanityDataCapability> getSanityData(LivingEntity pPlayer) {
        return SanityDataProvider.SANITY_DATA.getFrom(pPlayer).resolve();
    }

    public static void syncSanity(LivingEntity livingEntity) {
        // Only server players are synced.
        if (livingEntity instanceof ServerPlayer serverPlayer) {
            SanityDataProvider.SANITY_DATA.getFrom(livingEntity).ifPresent(iSanityDataCapability -> LOTMNetworkHandler.sendToPlayer(new ClientSanityDataS2C(iSanityDataCapability.sanity(), SanityUtil.getMaxSanity(livingEntity)), serverPlayer));
        }
    }

    public static int getSanity(LivingEntity livingEntity) {
        // Entities without sanity data read as 100, so callers never see an empty value.
        return getSanityData(livingEntity).map(ISanityDataCapability::sanity).orElse(100);
    }

    // Effective maximum: the stored max plus the mental-strength bonus
    // (see maxSanityBonus). The stored max is left untouched so the bonus
    // vanishes the moment the entity loses its pathway or sequence.
    // On the client the synced value already is the effective maximum, so the
    // bonus is only added server-side.
    public static int getMaxSanity(LivingEntity livingEntity) {
        int stored = getSanityData(livingEntity).map(ISanityDataCapability::maxSanity).orElse(100);
        // The client already holds the effective maximum from ClientSanityDataS2C, so adding the
        // bonus there would count it twice.
        return livingEntity.level().isClientSide() ? stored : stored + maxSanityBonus(livingEntity);
    }

    /**
     * Bonus to the maximum sanity, derived from the mental strength of the
     * entity's pathway at its sequence. Grows ever more slowly along a
     * hyperbolic curve with an asymptote at {@link #MAX_SANITY_BONUS}.
     */
    private static final float MAX_SANITY_BONUS = 50f;

    public static int maxSanityBonus(LivingEntity livingEntity) {
        // Mental strength is resolved only on the server; the client gets the bonus folded into
        // the synced maximum.
        if (livingEntity.level().isClientSide()) return 0;
        var pathway = BeyonderUtil.getPathway(livingEntity);
        int sequence = BeyonderUtil.getSequence(livingEntity);
        // Sequences outside 0..9 get no bonus, which also keeps the mentalStrength lookup in
        // range.
        if (pathway == null || sequence < 0 || sequence > 9) return 0;
        // The first 10 points of mental strength give nothing. Example: strength 310 gives 300, so
        // 50*300/600 = 25 bonus; strength 10 or less gives 0.
        float strength = Math.max(0, pathway.mentalStrength().get(sequence) - 10);
        // Hyperbolic saturation: x/(x+300).
        return Math.round(MAX_SANITY_BONUS * strength / (strength + 300f));
    }

    /**
     * Passive sanity-loss resistance from the entity's raw mental strength —
     * unlike {@link #maxSanityBonus} this applies to any entity, pathway or
     * not. Only applies to resisted sanity loss, saturating toward 75%.
     */
    public static float sanityLossResistance(LivingEntity livingEntity) {
        // Example: strength 260 gives 250 after the offset, so 0.75*250/500 = 0.375, and 37.5% of
        // each resisted loss is dropped.
        float strength = BeyonderUtil.getMentalStrength(livingEntity);
        // NaN/Infinity must not poison every sanity change — treat as no resistance.
        if (!Float.isFinite(strength)) return 0f;
        strength = Math.max(0, strength - 10);
        // x/(x+250) saturation toward 0.75.
        return 0.75f * strength / (strength + 250f);
    }

    public static void setSanity(LivingEntity livingEntity, int sanity) {
        int maxSanity = getMaxSanity(livingEntity);
        getSanityData(livingEntity).ifPresent(iSanityDataCapability -> {
            // Sanity is clamped to 0..effective maximum, and the client is synced only when the
            // entity has sanity data.
            iSanityDataCapability.setSanity(Math.max(0, Math.min(sanity, maxSanity)));
            syncSanity(livingEntity);
        });
    }

    /**
     * Sets the stored maximum. The natural mental-strength bonus is subtracted
     * so the effective maximum ends up exactly {@code maxSanity}; current
     * sanity is clamped to the effective maximum, never to the stored one.
     */
    public static void setMaxSanity(LivingEntity livingEntity, int maxSanity) {
        // The bonus is read before the write, so the stored value plus the bonus equals the
        // requested maximum. Example: a request of 120 with a bonus of 25 stores 95.
        int bonus = maxSanityBonus(livingEntity);
        getSanityData(livingEntity).ifPresent(iSanityDataCapability -> {
            int effectiveMax = Math.max(maxSanity, 0);
            // When the bonus exceeds the request, the stored value floors at 0 and the effective
            // maximum stays above the request.
            iSanityDataCapability.setMaxSanity(Math.max(0, effectiveMax - bonus));
            // Shrinking the ceiling has to bring current sanity with it (no
            // subtraction — that would double-count the natural bonus).
            if (iSanityDataCapability.sanity() > effectiveMax) {
                iSanityDataCapability.setSanity(effectiveMax);
            }
            syncSanity(livingEntity);
        });
    }

    public static void increaseSanity(LivingEntity mob, int sanity) {
        setSanity(mob, getSanity(mob) + sanity);
    }

    public static void decreaseSanity(LivingEntity mob, int sanity) {
        // The loss lands on whatever entity SinBearing.substitute returns, and resistance is read
        // from that entity.
        mob = SinBearing.substitute(mob); // sin-bearers pay nothing themselves
        // Sanity-loss resistance from mental strength: the loss is scaled down
        // and the fractional remainder is rolled as a chance for one more point.
        if (sanity > 0 && !mob.level().isClientSide()) {
            // Example: a loss of 3 at 0.375 resistance keeps 1.875, so 1 is taken for sure and a
            // second point with a 0.875 chance.
            float kept = sanity * (1f - sanityLossResistance(mob));
            sanity = (int) kept;
            // Negative amounts and client-side calls skip the scaling and pass through unchanged.
            if (mob.getRandom().nextFloat() < kept - sanity) sanity++;
        }
        setSanity(mob, getSanity(mob) - sanity);
    }

    /** Bypasses sanity-loss resistance. */
    public static void decreaseSanityUnresisted(LivingEntity mob, int sanity) {
        mob = SinBearing.substitute(mob);
        setSanity(mob, getSanity(mob) - sanity);
    }

    // -- small sanity sources: eating, Cogitation, spiritual strain -----------

    public static void goldenAppleSanity(LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        // Golden apples restore sanity only for tracked entities and only on the server.
        if (entity.level().isClientSide() || !hasSanityPressure(entity)) return;
        Item item = event.getItem().getItem();
        if (item == Items.GOLDEN_APPLE) {
            increaseSanity(entity, GOLDEN_APPLE_SANITY);
        } else if (item == Items.ENCHANTED_GOLDEN_APPLE) {
            increaseSanity(entity, ENCHANTED_GOLDEN_APPLE_SANITY);
        }
    }

    /** Entities whose sanity is tracked at all — players and player mobs. */
    public static boolean hasSanityPressure(LivingEntity entity) {
        return entity instanceof Player || entity instanceof PlayerMobEntity;
    }

    /** Whether the entity is wrapped in Cogitation, which exempts its
     *  abilities from the spiritual-fatigue sanity penalty. */
    public static boolean isCogitating(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("cogitationActive");
    }

    /** Current spirituality as a percentage of max; -1 for non-beyonders. */
    public static int spiritualityPercent(LivingEntity entity) {
        int max = BeyonderUtil.getMaxSpirituality(entity);
        if (max <= 0) return -1;
        // Integer division rounds down, so 1.9% reads as 1 and counts toward the "1% or less"
        // branch.
        return BeyonderUtil.getSpirituality(entity) * 100 / max;
    }

    /**
     * Per-tick entry point: sanity hitting rock bottom kills the entity,
     * everything else funnels into the usual sanity mechanics.
     */
    public static void sanityTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!hasSanityPressure(entity)) return;
        // Beyonders at zero sanity lose control and die in place.
        // Spectators and creative players are exempt.
        if (!entity.level().isClientSide() && entity.isAlive()
                && getSanity(entity) <= 0
                && BeyonderUtil.getPathway(entity) != null
                && !entity.isSpectator()
                && !BeyonderUtil.isCreative(entity)) {
            if (entity instanceof Player p) {
                p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "Your mind gives way, and you lose control.")
                    .withStyle(net.minecraft.ChatFormatting.DARK_RED,
                        net.minecraft.ChatFormatting.BOLD), true);
            }
            // The damage is scaled far past the maximum health so armour or resistance cannot
            // absorb it. kill() then covers anything that still survives, such as a cancelled
            // hurt.
            entity.hurt(net.prinovan.lotm.util.BeyonderUtil.genericSource(entity, entity),
                Math.max(entity.getMaxHealth() * 20f, 10000f));
            if (entity.isAlive()) entity.kill();
            // Recovery and events are skipped on the tick the entity dies.
            return;
        }
        sanityRecovery(entity);
        spiritualStrainTick(entity);
        sanityEventsHandler(entity);
    }

    /**
     * Passive sanity regeneration: the lower the mind, the slower it heals.
     * Regen stops at the effective maximum. Also re-clamps sanity after a
     * max-sanity decrease.
     */
    public static void sanityRecovery(LivingEntity livingEntity) {
        // Re-clamp after a max-sanity decrease.
        int effectiveMax = getMaxSanity(livingEntity);
        // A lowered maximum, or a lost bonus, leaves sanity above the ceiling until this tick
        // clamps it.
        if (getSanity(livingEntity) > effectiveMax) setSanity(livingEntity, effectiveMax);
        // A temporary regen block counts down one per tick in persistent data.
        CompoundTag regenTag = livingEntity.getPersistentData();
        int block = regenTag.getInt("sanityRegenBlock");
        // While the block counts down, regeneration is paused, but the clamp above still runs.
        if (block > 0) { regenTag.putInt("sanityRegenBlock", block - 1); return; }
        int sanity = getSanity(livingEntity);
        int natural = effectiveMax;
        if (sanity >= natural) return;

        // Slower the lower the sanity: 1 per 2s near the ceiling, 1 per 3s
        // below half the ceiling.
        int interval = sanity * 2 < natural ? 60 : 40;
        // tickCount is the shared clock, so regeneration falls on fixed ticks and does not carry a
        // per-entity phase.
        if (livingEntity.tickCount % interval != 0) return;

        increaseSanity(livingEntity, 1);
    }

    /**
     * Spiritual-fatigue strain: a depleted spirit body (<30% spirituality)
     * bleeds one point of sanity per interval that grows with the sequence
     * number, twice as fast below 10%, and heavily at 1% or less: a larger
     * loss every 2s that scales with sequence and stacks while the spirit
     * stays empty.
     * Cogitation-wrapped entities are exempt, and exhaustion stacks clear
     * once spirituality is back at 10% or more.
     */
    public static void spiritualStrainTick(LivingEntity livingEntity) {
        CompoundTag tag = livingEntity.getPersistentData();
        int percent = spiritualityPercent(livingEntity);
        if (percent < 0) return;

        // Exhaustion stacks clear before the Cogitation check, so they still reset while the
        // entity is cogitating.
        if (percent >= 10) tag.remove("spiritExhaustionStacks");
        if (isCogitating(livingEntity)) return;

        int sequence = BeyonderUtil.getSequence(livingEntity);
        if (percent <= 1) {
            if (livingEntity.tickCount % 40 != 0) return;
            int stacks = tag.getInt("spiritExhaustionStacks");
            // Example: sequence 9 with 2 stacks gives (10+10)*10/10 = 20 before resistance; stacks
            // stop scaling the loss after 5, but the count keeps rising.
            decreaseSanity(livingEntity, (10 + 5 * Math.min(stacks, 5)) * (19 - sequence) / 10);
            tag.putInt("spiritExhaustionStacks", stacks + 1);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.CONFUSION, 60, 0, true, true);
            BeyonderUtil.applyMobEffect(livingEntity, MobEffects.MOVEMENT_SLOWDOWN, 60, 1, true, true);
            if (livingEntity instanceof Player p) {
                p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "Your spirit body is empty — your mind tears at itself.")
                    .withStyle(net.minecraft.ChatFormatting.DARK_RED), true);
            }
            return;
        }
        // Between 2% and 29% the spirit is fatigued; at 30% or more there is no passive strain.
        if (percent >= 30) return;
        int interval = 20 + sequence * 10;
        // Example: sequence 9 gives an interval of 110 ticks, which halves to 55 below 10%; the
        // floor of 10 ticks caps how often it can fire.
        if (percent < 10) interval = Math.max(10, interval / 2);
        if (livingEntity.tickCount % interval != 0) return;
        decreaseSanity(livingEntity, 1);
    }

    /**
     * Ability strain: using an ability while below 30% spirituality costs
     * sanity, scaled by the ability's cost relative to max spirituality, by
     * the sequence and by how deep into spiritual fatigue the caster already
     * is (the 30% threshold of {@link #spiritualStrainTick}). At least 1 per cast.
     * Gated like the fatigue penalty: tracked entities only, Cogitation exempt.
     */
    public static void onAbilityStrain(LivingEntity livingEntity, int spiritualityCost) {
        if (livingEntity.level().isClientSide() || !hasSanityPressure(livingEntity)) return;
        if (spiritualityCost <= 0 || isCogitating(livingEntity)) return;
        int percent = spiritualityPercent(livingEntity);
        if (percent < 0 || percent >= 30) return;
        // The maximum spirituality is positive here, because spiritualityPercent returned at least
        // 0.
        double overdraft = spiritualityCost * 100.0 / BeyonderUtil.getMaxSpirituality(livingEntity);
        double particularity = (10 - BeyonderUtil.getSequence(livingEntity)) / 10.0;
        double depth = (30 - percent) / 30.0;
        // Example: a cost of 50 from a maximum of 1000 is 5; at sequence 5 that times 0.5 times
        // depth (30-15)/30 = 0.5 gives 1.25, which rounds to 1.
        decreaseSanity(livingEntity, Math.max(1,
                (int) Math.round(overdraft * particularity * depth)));
    }


    public static void sanityEventsHandler(LivingEntity entity) {
        // At sanity 70 or below, random sanity events may fire, more often the
        // lower the sanity. A cooldown follows every event, and each event
        // restores 2 sanity.
        CompoundTag eventData = entity.getPersistentData();
        int eventCooldown = eventData.getInt("sanityEventCooldown");
        // The cooldown also stops the sanity-0 case below from firing every tick.
        if (eventCooldown > 0) {
            eventData.putInt("sanityEventCooldown", eventCooldown - 1);
            return;
        }
        int tick = entity.tickCount;
        int sanity = getSanity(entity);
        if (sanity == 0) {
            // Zero sanity is raised to 1 so the modulo and nextInt do not divide by zero, and an
            // event then fires every tick that the cooldown allows.
            sanity = 1;
        }
        if (sanity > 70) return;
        // The tick gate and the 1-in-sanity roll together give about 1/sanity² per tick. Example:
        // at sanity 10 that is about once per 100 ticks.
        if (tick % sanity != 0) return;
        int eventChance = RANDOM.nextInt(sanity);
        if (eventChance != 0) return;
        causeSanityEvent(entity);
        eventData.putInt("sanityEventCooldown", 100);
        // Each event restores 2 sanity, which slowly lifts the entity back out of the event range.
        increaseSanity(entity, 2);
    }

    public static void commonSanityEvent(LivingEntity entity, int sequence, int currentSanity) {
        int event = RANDOM.nextInt(3);
        if (event == 0) {
            if (entity instanceof Player player) {
                SpamClass.sendSanityMessage(player);
            }
        }
        if (event == 1) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.CONFUSION, 10, 1,true,true);
        }
        if (event == 2) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.BLINDNESS, 10, 1,true,true);
            BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 10, 1,true,true);
        }
    }









    public static void causeSanityEvent(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) return; // server-only
        BeyonderClass beyonder = BeyonderUtil.getPathway(entity);
        int sequence = BeyonderUtil.getSequence(entity);
        int sanity = getSanity(entity);
        // Entities without a pathway always take the common event, so the 50% split applies only
        // to beyonders.
        int result = RANDOM.nextInt(2);
        if (result == 0 && beyonder != null) {
            beyonder.sanityEvent(entity, sequence, sanity);
        } else {
            commonSanityEvent(entity, sequence, sanity);
        }
    }
}
