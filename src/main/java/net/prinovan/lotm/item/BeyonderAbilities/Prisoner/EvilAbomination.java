/*
 * Toggles a persistent "evilAbominationActive" flag on a living entity and keeps the form going
 * through a per-tick function registered with EventManager. useAbility calls activate or
 * deactivate. activate sets the flag, the attribute modifiers and the scale, registers
 * abominationTick, and broadcasts the new state. abominationTick charges spirituality and sanity,
 * runs the aura, and hands off to deactivate once the flag is gone or a cost can't be paid.
 * Terrain changes are recorded in the caster's "abominationDistorted" list so that
 * revertFarDistortion, restoreAllDistortion and restore can undo them. roar is a separate entry
 * point; through madness it can start a mutation whose timer runs in mutationTick.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Conceptualization;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncEvilAbominationS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseWeaver;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * EVIL ABOMINATION - Prisoner, Sequence 1. Toggles the caster's true form.
 * <p>
 * While active the caster is larger and carries permanent modifiers for max
 * health, attack damage, armor, toughness and knockback resistance; direct
 * hits wither the target and heal the caster. The form drains spirituality
 * and sanity every few seconds.
 * <p>
 * The aura drains sanity, adds corruption, turns mobs on each other, lays
 * minor curses and throws nearby non-allies around. With destruction enabled
 * it also corrupts nearby terrain, which is restored later.
 * <p>
 * The roar stuns anyone at most one sequence weaker than the caster, or
 * stronger; anyone weaker than that goes mad and may die, mutate or turn on
 * its own allies.
 */
public class EvilAbomination extends SimpleAbilityItem {
    /**
     * Each UUID becomes a modifier id through ModifierIds.of. The same id is used to look up,
     * replace and remove the modifier. Permanent modifiers are saved with the entity, so these
     * values must stay fixed, or modifiers already stored on saved entities could no longer be
     * found and removed.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("0c3f7d52-9a1e-4b6d-8f27-5e41c9a2b7d3");
    private static final UUID ATTACK_UUID = UUID.fromString("7e2a91c4-3b58-4d0f-a6e1-2c9d84f5b016");
    private static final UUID ARMOR_UUID = UUID.fromString("b91d4e37-6c2a-4f85-9e03-7a1c5d28e4f9");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("5a6e03b8-d174-4c29-8b5f-e2903a7c1d64");
    private static final UUID KNOCKBACK_UUID = UUID.fromString("e4b82c19-7f3d-4a60-95c7-1d0e6b3a9f28");

    public EvilAbomination(Properties prop) {
        // These arguments match the hover text: the Prisoner pathway, sequence 1, a cost of 1500
        // spirituality, and a cooldown of 1200 ticks, which is the 60 seconds shown in the
        // tooltip.
        super(prop, BeyonderClassInit.PRISONER, 1, 1500, 1200);
    }

    /** Leaving the form is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isActive(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Leaving the form checks only canUseAbility, not checkAll. On the client it returns PASS,
        // so the server is the side that actually calls deactivate.
        if (isActive(entity)) {
            if (!BeyonderUtil.canUseAbility(entity, ItemInit.EVIL_ABOMINATION.get())) {
                return InteractionResult.FAIL;
            }
            if (level.isClientSide()) return InteractionResult.PASS;
            deactivate(entity);
            return InteractionResult.SUCCESS;
        }
        // Entering the form goes through checkAll, and the client stops there with PASS. The
        // sanity check and everything after it run only on the server.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;

        // At least 40 sanity is needed. The refusal message is sent from the server side, because
        // the client already returned.
        if (SanityUtil.getSanity(entity) < 40) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal(
                        "There is not enough of your mind left to hold that shape.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // The 25 sanity is taken before activate runs. Example: an entity at exactly 40 enters at
        // 15. abominationTick removes 1 every 60 ticks and ends the form below 10, so the form
        // lasts six drains (about 360 ticks) unless something restores sanity.
        SanityUtil.decreaseSanity(entity, 25);
        activate(entity);
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isActive(LivingEntity entity) {
        // getBoolean reads false when the key is absent, so an entity that was never transformed
        // counts as inactive.
        return entity.getPersistentData().getBoolean("evilAbominationActive");
    }

    public static void activate(LivingEntity entity) {
        // This is server-only. The other transformations and any morph are cleared first, so their
        // scale and attribute changes don't stack with the ones set below.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Forms can't overlap.
        WerewolfTransformation.untransform(entity);
        PartialTransformation.deactivate(entity);
        WraithTransformation.deactivate(entity);
        Objectification.deactivate(entity);
        if (MorphUtil.hasMorph(entity)) MorphUtil.unmorph(entity);

        // The flag is set before the loop is registered. abominationTick reads it every tick and
        // calls deactivate as soon as it is missing.
        entity.getPersistentData().putBoolean("evilAbominationActive", true);
        applyModifiers(entity);
        ScaleTypes.HEIGHT.getScaleData(entity).setTargetScale(1.35F);
        ScaleTypes.WIDTH.getScaleData(entity).setTargetScale(1.25F);
        // The membership check keeps the function from being registered twice when activate runs
        // while the loop entry already exists.
        if (!EventManager.isInRegularLoop(entity, EFunctions.EVIL_ABOMINATION.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.EVIL_ABOMINATION.get());
        }
        broadcast(entity, true);

        level.playSound(null, entity.blockPosition(),
                SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 1.5F, 0.6F);
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                entity.getX(), entity.getEyeY(), entity.getZ(), 40, 0.8, 0.8, 0.8, 0.05);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(
                    "You stop pretending to be a person.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    private static void applyModifiers(LivingEntity entity) {
        // Max-health bonus is 80 + (1 - sequence) * 60: sequence 1 gives 80, sequence 0 gives 140.
        // A weaker sequence would give less, for example sequence 2 gives 20. The attack bonus is
        // 30% of the ability's damage value.
        int sequence = BeyonderUtil.getSequence(entity);
        setModifier(entity, Attributes.MAX_HEALTH, HEALTH_UUID,
                "evil_abomination_health", 80 + (1 - sequence) * 60);
        setModifier(entity, Attributes.ATTACK_DAMAGE, ATTACK_UUID,
                "evil_abomination_attack", BeyonderUtil.getDamage(entity, ItemInit.EVIL_ABOMINATION.get()) * 0.3F);
        setModifier(entity, Attributes.ARMOR, ARMOR_UUID,
                "evil_abomination_armor", 12.0);
        setModifier(entity, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_UUID,
                "evil_abomination_toughness", 8.0);
        setModifier(entity, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_UUID,
                "evil_abomination_knockback", 0.7);
    }

    private static void setModifier(LivingEntity entity, Holder<Attribute> attribute, UUID uuid,
                                    String path, double amount) {
        // Replaces the modifier only when its amount changed. An attribute instance refuses a
        // second modifier with an id it already holds, so the old one is removed before the new
        // one is added. The equality early-return means the once-per-second refresh from
        // abominationTick does nothing while the values are stable.
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(ModifierIds.of(uuid));
        if (existing != null && existing.amount() == amount) return;
        instance.removeModifier(ModifierIds.of(uuid));
        instance.addPermanentModifier(new AttributeModifier(ModifierIds.of(uuid), amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeModifiers(LivingEntity entity) {
        // Every one of the five ids is removed from every one of the five attributes.
        // removeModifier does nothing for an id that isn't present, so no mapping between
        // attribute and id is needed here.
        for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR,
                Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE)) {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance == null) continue;
            instance.removeModifier(ModifierIds.of(HEALTH_UUID));
            instance.removeModifier(ModifierIds.of(ATTACK_UUID));
            instance.removeModifier(ModifierIds.of(ARMOR_UUID));
            instance.removeModifier(ModifierIds.of(TOUGHNESS_UUID));
            instance.removeModifier(ModifierIds.of(KNOCKBACK_UUID));
        }
        // Lowering max health does not lower current health, so it is clamped here. Example: base
        // max 20 plus the 80 bonus, at 90 health; after removal max is 20, and health is set to
        // 20.
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    public static void deactivate(LivingEntity entity) {
        // The loop removal, modifier removal and terrain restore at the top run even when the flag
        // is already gone. This lets abominationTick use deactivate to clean up a stale loop
        // entry. The scale reset, broadcast and message after the flag check run only on a real
        // active-to-inactive change.
        if (entity.level().isClientSide()) return;
        EventManager.removeFromRegularLoop(entity, EFunctions.EVIL_ABOMINATION.get());
        removeModifiers(entity);

        CompoundTag nbt = entity.getPersistentData();
        restoreAllDistortion(entity);
        if (!nbt.getBoolean("evilAbominationActive")) return;

        nbt.remove("evilAbominationActive");
        // The roar cooldown is dropped along with the form, so the next activation can roar at
        // once.
        nbt.remove("abominationRoarCooldown");
        ScaleTypes.HEIGHT.getScaleData(entity).setTargetScale(1.0F);
        ScaleTypes.WIDTH.getScaleData(entity).setTargetScale(1.0F);
        broadcast(entity, false);

        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(
                    "The liquid draws back into you, and you remember what shape you are supposed to be.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    private static void broadcast(LivingEntity entity, boolean active) {
        if (entity instanceof ServerPlayer player) {
            // Only server players are announced. The packet carries the player's UUID and the new
            // state, and is sent to every connected player.
            LOTMNetworkHandler.sendToAllPlayers(new SyncEvilAbominationS2C(player.getUUID(), active));
        }
    }

    // --- Tick.

    public static void abominationTick(LivingTickEvent event) {
        // Runs each tick for entities registered by activate. Anything that ends the form calls
        // deactivate and returns, so later steps never run on an entity that has just left the
        // form.
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Losing the ability, for example through a sequence or pathway change, ends the form the
        // same way a missing flag does.
        if (!isActive(entity) || !BeyonderUtil.canUseAbility(entity, ItemInit.EVIL_ABOMINATION.get())) {
            deactivate(entity);
            return;
        }

        CompoundTag nbt = entity.getPersistentData();
        // roar sets this cooldown to 200, and it counts down one per tick only here. It therefore
        // runs only while the form is active, and the 200 ticks come to ten seconds.
        int roarCooldown = nbt.getInt("abominationRoarCooldown");
        if (roarCooldown > 0) nbt.putInt("abominationRoarCooldown", roarCooldown - 1);

        // Scheduling uses the entity's own tickCount, not the time of activation. The first
        // spirituality charge can land anywhere from 0 to 19 ticks after the form starts.
        int tick = entity.tickCount;
        if (tick % 20 == 0) {
            // The charge is all-or-nothing: 60 per second is required, and with 59 left the form
            // ends instead of draining to zero.
            if (BeyonderUtil.getSpirituality(entity) < 60) {
                deactivate(entity);
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal(
                            "There is no spirituality left to feed the form.")
                            .withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(entity, 60);
            // Keep the modifiers current.
            applyModifiers(entity);
        }

        // Every 60 ticks sanity drops by 1 first, and then the floor of 10 is checked. Reaching 9
        // ends the form on that same tick.
        if (tick % 60 == 0) {
            SanityUtil.decreaseSanity(entity, 1);
            if (SanityUtil.getSanity(entity) < 10) {
                deactivate(entity);
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal(
                            "The form starts eating what is left of you, and you tear yourself out of it.")
                            .withStyle(ChatFormatting.RED), true);
                }
                return;
            }
        }

        // One drip particle every four ticks, spread in proportion to the current width, so it
        // follows the 1.25 width scale.
        if (tick % 4 == 0) {
            double height = entity.getBbHeight();
            level.sendParticles(ParticleTypes.FALLING_OBSIDIAN_TEAR,
                    entity.getX(), entity.getY() + height * 0.35, entity.getZ(),
                    1, entity.getBbWidth() * 0.7, 0.2, entity.getBbWidth() * 0.7, 0.0);
        }

        aura(entity, level, tick);
    }

    // --- Aura.

    private static void aura(LivingEntity caster, ServerLevel level, int tick) {
        // Aura radius is 24 + (1 - sequence) * 8: 24 at sequence 1, 32 at sequence 0. Terrain work
        // runs on its own schedule before the once-per-second entity effects.
        int sequence = BeyonderUtil.getSequence(caster);
        float radius = 24 + (1 - sequence) * 8;

        // With destruction enabled, corrupt nearby terrain; changes that end up
        // too far from the caster are restored.
        if (tick % 10 == 0 && BeyonderUtil.getDestruction(caster)) {
            // Distortion picks blocks within half the aura radius (12 blocks at sequence 1) every
            // ten ticks. It runs only while the caster's destruction setting is on.
            distort(caster, level, (int) (radius * 0.5F));
        }
        if (tick % 40 == 0) {
            // Every 40 ticks, recorded blocks more than radius + 8 away are restored (32 blocks at
            // sequence 1). This runs whether or not destruction is on, so terrain changed earlier
            // is cleaned up once the caster moves off.
            revertFarDistortion(caster, radius + 8.0F);
        }

        // Everything below runs once per second. The 40- and 100-tick checks inside the loop
        // therefore fire only on ticks that are also multiples of 20.
        if (tick % 20 != 0) return;

        for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(caster, radius)) {
            if (entity == caster || !entity.isAlive() || BeyonderUtil.isCreative(entity)) continue;
            // Higher sequence numbers are weaker, so gap is how many sequences weaker the target
            // is. Example: caster 1, target 5 gives gap 4; a sequence 0 target gives -1 and is
            // skipped.
            int gap = BeyonderUtil.getActualSequence(entity) - sequence;
            if (gap < 0) continue; // stronger ones shrug it off

            // Open minds lose sanity and gain corruption.
            boolean mindOpen = !BeyonderUtil.isMentallyImmune(entity)
                    && !Conceptualization.isConceptualized(entity);
            if (mindOpen) {
                evil(caster, entity, gap, tick);
            }

            // Hatred -- mobs turn on others, players may fall into frenzy.
            if (tick % 40 == 0) {
                // Hatred is applied whether or not the mind is open; mindOpen only gates the
                // player frenzy inside hatred.
                hatred(caster, entity, gap, mindOpen);
            }

            // Minor curses, one at a time.
            if (tick % 100 == 0 && entity.getRandom().nextFloat() < 0.3F && !CurseWeaver.isCursed(entity)) {
                // On a 100-tick pulse, with a 30% roll, one random effect from this pool is laid
                // on a target that has no curse yet. At most one curse at a time comes from this
                // aura.
                CurseEffect[] pool = {CurseEffect.WEAKNESS, CurseEffect.SLOWNESS, CurseEffect.DARKNESS,
                        CurseEffect.CONFUSION, CurseEffect.MISFORTUNE, CurseEffect.INSTABILITY, CurseEffect.HUNGER};
                CurseWeaver.applyTo(entity, caster, EnumSet.of(pool[entity.getRandom().nextInt(pool.length)]),
                        4, 100);
            }

            // Chaos -- levitation, a pull toward the caster, or a short random teleport.
            if (entity.getRandom().nextFloat() < 0.08F) {
                // With the roll made once per second per target, each entity has an 8% chance of
                // one chaos effect every second.
                chaos(caster, entity);
            }
        }

        level.sendParticles(ParticleTypes.SCULK_SOUL,
                caster.getX(), caster.getY() + 1.0, caster.getZ(), 8, radius * 0.3, 1.0, radius * 0.3, 0.01);
    }

    private static void evil(LivingEntity caster, LivingEntity entity, int gap, int tick) {
        // Players get a colour overlay every second and, on 100-tick pulses, one random whisper.
        // The sanity and corruption below apply to every open-minded target, not only players.
        if (entity instanceof ServerPlayer player) {
            BeyonderUtil.setColorOverlay(player, 30, 0.2F, 70, 0, 25);
            if (tick % 100 == 0) {
                String[] whispers = {
                        "they were always going to leave you", "open your mouth and let it in",
                        "kill the one beside you", "nobody here is really a person",
                        "you already know what you are", "it is so much easier to hate them"};
                player.displayClientMessage(Component.literal(
                                whispers[player.getRandom().nextInt(whispers.length)])
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
            }
        }
        if (SanityUtil.hasSanityPressure(entity)) {
            // Integer division scales the loss: 1 + gap / 3 gives 1 for gap 0 to 2 and 2 for gap
            // 4. It only applies when SanityUtil reports sanity pressure on the target.
            SanityUtil.decreaseSanity(entity, 1 + gap / 3);
        }
        if (tick % 100 == 0) {
            BeyonderClass cls = BeyonderUtil.getPathway(entity);
            // Corruption is 1 + gap / 2 every 100 ticks (3 at gap 4). It needs a pathway to attach
            // to, so targets without one gain none.
            if (cls != null) BeyonderUtil.addCorruption(entity, cls, 1 + gap / 2);
        }
    }

    // Mobs target the nearest non-ally; open-minded players may fall into frenzy.
    private static void hatred(LivingEntity caster, LivingEntity entity, int gap, boolean mindOpen) {
        // Every mob in range is retargeted to its nearest non-ally of the caster within 12 blocks.
        // Players instead need an open mind, at least one sequence of gap, and a 10% roll to fall
        // into frenzy.
        if (entity instanceof Mob mob) {
            LivingEntity prey = nearestOther(mob, caster, 12);
            if (prey != null) mob.setTarget(prey);
        } else if (entity instanceof Player && mindOpen && gap >= 1 && entity.getRandom().nextFloat() < 0.1F) {
            BeyonderUtil.applyFrenzy(entity, 40);
        }
    }

    @Nullable
    private static LivingEntity nearestOther(LivingEntity from, LivingEntity caster, double radius) {
        LivingEntity closest = null;
        // Starting the best distance at radius squared means anything returned lies inside a true
        // 12-block sphere, even if the nearby search returns a box. Ties keep the entity found
        // first.
        double bestDistance = radius * radius;
        for (LivingEntity other : BeyonderUtil.getEntitiesNearby(from, LivingEntity.class, radius)) {
            // Skipping the caster and the caster's allies means a maddened mob can never be aimed
            // at them by this method.
            if (other == from || other == caster || !other.isAlive() || BeyonderUtil.areAllies(caster, other)) continue;
            double distance = other.distanceToSqr(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = other;
            }
        }
        return closest;
    }

    private static void chaos(LivingEntity caster, LivingEntity entity) {
        // One of the three effects is picked with equal odds.
        switch (entity.getRandom().nextInt(3)) {
            case 0 -> BeyonderUtil.applyMobEffect(entity, MobEffects.LEVITATION, 20, 1, false, false);
            case 1 -> {
                Vec3 pull = caster.position().subtract(entity.position());
                // The horizontal pull toward the caster is normalised to 0.8, with 0.2 upward, and
                // skipped when the positions coincide, where there is no direction. Setting
                // hurtMarked makes the server send the new velocity to the client.
                if (pull.lengthSqr() > 1.0E-4) {
                    Vec3 launch = pull.normalize().scale(0.8);
                    entity.push(launch.x, 0.2, launch.z);
                    entity.hurtMarked = true;
                }
            }
            // Tries a jump of up to 4 blocks on each of x and z at the same height. randomTeleport
            // looks for standing ground and leaves the entity in place when there is none.
            default -> entity.randomTeleport(entity.getX() + (entity.getRandom().nextDouble() - 0.5) * 8,
                    entity.getY(), entity.getZ() + (entity.getRandom().nextDouble() - 0.5) * 8, true);
        }
    }

    // --- Terrain distortion. Every change is recorded so it can be restored.

    @Nullable
    private static Block corrupted(BlockState state) {
        // Maps a block to its corrupted form, or null when it isn't affected. distort uses it to
        // pick a replacement. restore calls it again on the saved original to learn which block
        // should still be there. The checks run in order, and the first match wins.
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MYCELIUM) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MOSS_BLOCK)) return Blocks.SCULK;
        if (state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)) return Blocks.SOUL_SOIL;
        if (state.is(Blocks.SAND) || state.is(Blocks.RED_SAND)) return Blocks.SOUL_SAND;
        if (state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.ANDESITE)
                || state.is(Blocks.DIORITE) || state.is(Blocks.GRANITE)) return Blocks.BLACKSTONE;
        if (state.is(BlockTags.LEAVES)) return Blocks.NETHER_WART_BLOCK;
        if (state.is(BlockTags.LOGS)) return Blocks.CRIMSON_HYPHAE;
        if (state.is(BlockTags.SMALL_FLOWERS)) return Blocks.WITHER_ROSE;
        // Small plants and light sources are removed outright. restore then expects air at that
        // spot.
        if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH) || state.is(Blocks.LANTERN)
                || state.is(Blocks.SOUL_TORCH) || state.is(Blocks.SOUL_WALL_TORCH)) return Blocks.AIR;
        return null;
    }

    private static void distort(LivingEntity caster, ServerLevel level, int radius) {
        CompoundTag nbt = caster.getPersistentData();
        ListTag distortions = nbt.getList("abominationDistorted", 10);
        // Recording stops at 400 entries; nothing new is corrupted until entries are restored. A
        // radius under 1 would make the random range empty or degenerate, so it returns early. The
        // 10 is the NBT id for compound tags.
        if (distortions.size() >= 400 || radius < 1) return;
        BlockPos center = caster.blockPosition();
        // Six random tries per call. They lie within the radius on x and z and from 3 below to 2
        // above the caster's block on y, because nextInt(6) - 3 spans -3 to 2.
        for (int i = 0; i < 6; i++) {
            BlockPos position = center.offset(
                    caster.getRandom().nextInt(radius * 2 + 1) - radius,
                    caster.getRandom().nextInt(6) - 3,
                    caster.getRandom().nextInt(radius * 2 + 1) - radius);
            BlockState previous = level.getBlockState(position);
            Block replacement = corrupted(previous);
            // Blocks with a block entity are never replaced, so containers and their contents are
            // left untouched.
            if (replacement == null || level.getBlockEntity(position) != null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", position.asLong());
            entry.putString("dim", level.dimension().location().toString());
            // The original state is written before the block changes. The entry holds the exact
            // state to put back, plus the position and dimension that restore needs to find it.
            entry.put("state", NbtUtils.writeBlockState(previous));
            distortions.add(entry);
            BeyonderUtil.setAsBlock(caster, position, replacement);
        }
        // getList hands back a fresh list when the key is absent, so the list is stored back
        // explicitly even on the first call.
        nbt.put("abominationDistorted", distortions);
    }

    // Restore recorded blocks in another dimension or out of range; entries
    // that can't be restored yet (unloaded chunks) are kept.
    private static void revertFarDistortion(LivingEntity caster, double farRadius) {
        // Entries from another dimension, or farther than farRadius from the block centre, are
        // restored. Entries whose restore fails because the chunk is unloaded go into the kept
        // list with the nearby ones and are retried on a later pass.
        CompoundTag nbt = caster.getPersistentData();
        if (!nbt.contains("abominationDistorted")) return;
        ListTag distortions = nbt.getList("abominationDistorted", 10);
        ListTag kept = new ListTag();
        String dimension = caster.level().dimension().location().toString();
        for (int i = 0; i < distortions.size(); i++) {
            CompoundTag entry = distortions.getCompound(i);
            BlockPos position = BlockPos.of(entry.getLong("pos"));
            // Distance is compared squared against farRadius squared to avoid a square root. For
            // farRadius 32, an entry counts as far beyond 1024.
            if (!entry.getString("dim").equals(dimension) || position.distToCenterSqr(caster.position()) > farRadius * farRadius) {
                if (!restore(caster, entry)) kept.add(entry);
            } else {
                kept.add(entry);
            }
        }
        // The key is removed when nothing is left, which lets the contains checks return early
        // next time.
        if (kept.isEmpty()) nbt.remove("abominationDistorted");
        else nbt.put("abominationDistorted", kept);
    }

    private static void restoreAllDistortion(LivingEntity caster) {
        // Used by deactivate. Unlike revertFarDistortion, the whole list is removed whatever
        // restore returns, so entries in unloaded chunks are not tried again.
        CompoundTag nbt = caster.getPersistentData();
        if (!nbt.contains("abominationDistorted")) return;
        ListTag distortions = nbt.getList("abominationDistorted", 10);
        for (int i = 0; i < distortions.size(); i++) {
            restore(caster, distortions.getCompound(i));
        }
        nbt.remove("abominationDistorted");
    }

    // Returns true when the entry is done with (restored, or gone for good).
    private static boolean restore(LivingEntity caster, CompoundTag entry) {
        // Without a server, or when the saved dimension no longer resolves, the entry can never be
        // restored. It returns true so the caller drops it instead of keeping it forever.
        if (caster.getServer() == null) return true;
        ServerLevel level = caster.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(entry.getString("dim"))));
        if (level == null) return true;
        BlockPos position = BlockPos.of(entry.getLong("pos"));
        // The only false result: the chunk isn't loaded, so the entry should be kept and tried
        // later.
        if (!level.isLoaded(position)) return false;
        BlockState original = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), entry.getCompound("state"));
        Block expected = corrupted(original);
        // The block is put back only if it still shows exactly the corruption that was applied.
        // Anything changed since, such as a block placed where a torch was removed, is left as it
        // is. Flag 3 updates neighbours and sends the change to clients.
        if (expected != null && level.getBlockState(position).is(expected)) {
            level.setBlock(position, original, 3);
        }
        return true;
    }

    // --- Roar.

    public static void roar(ServerPlayer caster) {
        // Gates, in order: the form is active, the roar cooldown has run out, and there are 300
        // spirituality. The spirituality and cooldown are spent before any effect is applied.
        if (!isActive(caster)) return;
        CompoundTag nbt = caster.getPersistentData();
        if (nbt.getInt("abominationRoarCooldown") > 0) return;
        if (BeyonderUtil.getSpirituality(caster) < 300) {
            caster.displayClientMessage(Component.literal(
                    "There is not enough spirituality in you to roar.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        BeyonderUtil.useSpirituality(caster, 300);
        nbt.putInt("abominationRoarCooldown", 200);

        ServerLevel level = caster.serverLevel();
        int sequence = BeyonderUtil.getSequence(caster);
        // Roar radius is 30 + (1 - sequence) * 10: 30 at sequence 1. safe is the weakest sequence
        // that is only stunned. For a sequence 1 caster, safe is 2, so sequence 3 and weaker go
        // mad.
        float radius = 30 + (1 - sequence) * 10;
        int safe = sequence + 1; // at most one sequence weaker
        float power = BeyonderUtil.getDamage(caster, ItemInit.EVIL_ABOMINATION.get());

        level.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 3.0F, 0.6F);
        level.playSound(null, caster.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 2.0F, 0.4F);
        level.sendParticles(ParticleTypes.SONIC_BOOM,
                caster.getX(), caster.getEyeY(), caster.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        for (int i = 0; i < 48; i++) {
            double angle = (i * Math.PI * 2.0) / 48.0;
            // Rings step by a quarter of the radius starting at 3 blocks. For radius 30 they fall
            // at 3, 10.5, 18 and 25.5, and 48 angles per ring give 192 particles.
            for (double ring = 3.0; ring <= radius; ring += radius / 4.0F) {
                level.sendParticles(ParticleTypes.SCULK_SOUL,
                        caster.getX() + Math.cos(angle) * ring, caster.getY() + 0.5,
                        caster.getZ() + Math.sin(angle) * ring, 1, 0.0, 0.2, 0.0, 0.02);
            }
        }

        int stunned = 0;
        int maddened = 0;
        for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(caster, radius)) {
            if (entity == caster || !entity.isAlive() || BeyonderUtil.isCreative(entity)) continue;
            int theirSequence = BeyonderUtil.getActualSequence(entity);
            // Targets within safe are stunned and take 30% of the power as mental damage. Stun is
            // 60 ticks for targets as strong as the caster or weaker, and 60 less 20 per sequence
            // stronger, never below 20. Example: caster 1, target 0 gets 40 ticks.
            if (theirSequence <= safe) {
                // Stunned outright. Stronger beyonders shake it off sooner.
                BeyonderUtil.applyStun(entity, theirSequence >= sequence ? 60
                        : Math.max(20, 60 - (sequence - theirSequence) * 20));
                BeyonderUtil.applyMentalDamage(caster, entity, power * 0.3F);
                stunned++;
            } else if (!BeyonderUtil.isMentallyImmune(entity) && !Conceptualization.isConceptualized(entity)) {
                // The gap passed on is measured from safe, so the first maddened sequence has gap
                // 1. A caster at 1 facing sequence 6 passes gap 4.
                madness(caster, entity, theirSequence - safe, power);
                maddened++;
            } else {
                // Targets beyond safe whose minds are closed escape madness and only take the flat
                // 60-tick stun, with no mental damage.
                BeyonderUtil.applyStun(entity, 60);
                stunned++;
            }
        }
        caster.displayClientMessage(Component.literal(
                        "You roar. " + stunned + " freeze, " + maddened + " go mad.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
    }

    /**
     * Every maddened target is stunned for 40 ticks and takes 50% of the power as mental damage,
     * and loses 5 + gap sanity when under sanity pressure. One roll then picks death, mutation,
     * betrayal or frenzy, in that order, by adding the chances together.
     */
    private static void madness(LivingEntity caster, LivingEntity entity, int gap, float power) {
        // Non-beyonders get the full chances; for beyonders they grow with the gap.
        boolean fool = BeyonderUtil.getPathway(entity) == null;
        // For beyonders the chances climb with the gap up to their caps: death 0.03 per gap up to
        // 0.25 (capped from gap 9), mutation and betrayal from gap 8. Example, gap 4: death 0.12,
        // mutation 0.25, betrayal 0.30, leaving 0.33 for frenzy.
        float deathChance = fool ? 0.25F : Math.min(0.25F, 0.03F * gap);
        float mutationChance = fool ? 0.35F : Math.min(0.35F, 0.15F + 0.025F * gap);
        float betrayalChance = fool ? 0.40F : Math.min(0.40F, 0.20F + 0.025F * gap);

        BeyonderUtil.applyStun(entity, 40);
        BeyonderUtil.applyMentalDamage(caster, entity, power * 0.5F);
        if (SanityUtil.hasSanityPressure(entity)) {
            SanityUtil.decreaseSanity(entity, 5 + gap);
        }
        // The cast holds because madness is reached only from roar, which works in the caster's
        // server level.
        ServerLevel level = (ServerLevel) entity.level();
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                entity.getX(), entity.getEyeY(), entity.getZ(), 15, 0.3, 0.4, 0.3, 0.05);

        // Pathway-less targets have chances adding to 1, so they leave no share, or next to none,
        // for the frenzy branch. The roll is made once, and each branch compares it against a
        // running total.
        float roll = entity.getRandom().nextFloat();
        if (roll < deathChance) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal(
                        "Your mind comes apart, and your body follows it.")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
            }
            // The damage is sized far above the target's max health, at 20 times max health and at
            // least 10000.
            entity.hurt(BeyonderUtil.genericSource(caster, entity),
                    Math.max(entity.getMaxHealth() * 20.0F, 10000.0F));
        } else if (roll < deathChance + mutationChance) {
            mutate(entity, 20 * 60);
        } else if (roll < deathChance + mutationChance + betrayalChance) {
            betray(caster, entity);
        } else {
            BeyonderUtil.applyFrenzy(entity, 60);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal(
                        "The sound gets inside you and stays there.")
                        .withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }
    }

    // --- Mutations. Temporary scale changes, timed through NBT.

    // Picks one of four shapes, each with a matching debuff.
    public static void mutate(LivingEntity entity, int duration) {
        // Each row is a height scale and a width scale. The entity's scale is set to them
        // directly, replacing whatever target scale it had. duration sets the NBT timer and every
        // debuff, so all of them end together; madness passes 1200 ticks, one minute.
        float[][] shapes = {
                {1.8F, 0.7F}, // long and thin
                {0.7F, 1.8F}, // bloated, wide
                {1.5F, 1.5F}, // massive but slow
                {0.55F, 0.9F} // shrinks down into a weak little thing
        };
        String[] descriptions = {
                "stretches out far past where bone should go",
                "swells sideways until it can barely move",
                "bloats in every direction",
                "shrivels in on itself"
        };
        // The shape index also picks the description and the debuff case, so the three arrays must
        // stay in the same order.
        int pick = entity.getRandom().nextInt(shapes.length);
        CompoundTag nbt = entity.getPersistentData();
        // The stored height and width are not read back here. revertMutation only checks the
        // height key to decide whether there is anything to undo.
        nbt.putInt("abominationMutationTimer", duration);
        nbt.putFloat("abominationMutationHeight", shapes[pick][0]);
        nbt.putFloat("abominationMutationWidth", shapes[pick][1]);
        ScaleTypes.HEIGHT.getScaleData(entity).setTargetScale(shapes[pick][0]);
        ScaleTypes.WIDTH.getScaleData(entity).setTargetScale(shapes[pick][1]);
        // Amplifiers count from 0, so 1 is level II and 2 is level III.
        switch (pick) {
            case 0 -> BeyonderUtil.applyMobEffect(entity, MobEffects.DIG_SLOWDOWN, duration, 1, false, true);
            case 1 -> BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, duration, 2, false, true);
            case 2 -> {
                BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, duration, 0, false, true);
                BeyonderUtil.applyMobEffect(entity, MobEffects.WEAKNESS, duration, 0, false, true);
            }
            default -> BeyonderUtil.applyMobEffect(entity, MobEffects.WEAKNESS, duration, 2, false, true);
        }
        // Registration is guarded like activate's, so a second mutation only resets the timer and
        // shape instead of adding another tick function.
        if (!EventManager.isInRegularLoop(entity, EFunctions.ABOMINATION_MUTATION.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.ABOMINATION_MUTATION.get());
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(
                            "Your body " + descriptions[pick] + ".")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    public static void mutationTick(LivingTickEvent event) {
        // Counts the timer down once per tick. When it reads 0, which includes a missing key, it
        // reverts and leaves the loop. A 1200 timer gives 1200 decrements, then the revert on the
        // following tick.
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag nbt = entity.getPersistentData();
        int timer = nbt.getInt("abominationMutationTimer");
        if (timer <= 0) {
            revertMutation(entity);
            return;
        }
        nbt.putInt("abominationMutationTimer", timer - 1);
        // The drip follows the remaining timer, once every 20 ticks, scaled to the mutated size.
        if (timer % 20 == 0) { // drip
            level.sendParticles(ParticleTypes.FALLING_OBSIDIAN_TEAR,
                    entity.getX(), entity.getY() + entity.getBbHeight() * 0.7, entity.getZ(),
                    2, entity.getBbWidth() * 0.4, 0.2, entity.getBbWidth() * 0.4, 0.0);
        }
    }

    public static void revertMutation(LivingEntity entity) {
        // The loop entry is removed first, in every case. The scale reset and message are skipped
        // when no mutation data is stored, so a stale registration is cleared without a message.
        CompoundTag nbt = entity.getPersistentData();
        EventManager.removeFromRegularLoop(entity, EFunctions.ABOMINATION_MUTATION.get());
        if (!nbt.contains("abominationMutationHeight")) return;
        ScaleTypes.HEIGHT.getScaleData(entity).setTargetScale(1.0F);
        ScaleTypes.WIDTH.getScaleData(entity).setTargetScale(1.0F);
        nbt.remove("abominationMutationTimer");
        nbt.remove("abominationMutationHeight");
        nbt.remove("abominationMutationWidth");
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(
                    "Your body pulls itself back into a human shape.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    // --- Betrayal: the victim goes berserk, and mobs target their nearest
    // ally or one of their own kind.
    private static void betray(LivingEntity caster, LivingEntity entity) {
        // Berserk is applied to every betrayed target. Only mobs are also given a new target.
        Berserk.goBerserk(entity, true, false);
        if (entity instanceof Mob mob) {
            LivingEntity targetOfRage = null;
            // 256 is 16 squared, matching the 16-block search, so only entities inside that sphere
            // qualify. The nearest one wins.
            double bestDistance = 256.0;
            for (LivingEntity other : BeyonderUtil.getEntitiesNearby(entity, LivingEntity.class, 16)) {
                if (other == entity || other == caster || !other.isAlive()) continue;
                // The victim turns on its own side: entities allied with it, or of the same entity
                // type. The caster is skipped, so it is never chosen.
                if (BeyonderUtil.areAllies(entity, other) || other.getType() == entity.getType()) {
                    double distance = other.distanceToSqr(entity);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        targetOfRage = other;
                    }
                }
            }
            if (targetOfRage != null) mob.setTarget(targetOfRage);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(
                            "Everyone you trusted looks like prey now.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    // --- Direct hits while the form is active wither the target and heal
    // the attacker.
    public static void abominationHit(LivingHurtEvent event) {
        // Runs for every hurt event and acts only when an attacker with the form active strikes
        // someone other than itself on the server. The direct-entity check drops hits delivered
        // through another entity such as a projectile.
        Entity source = event.getSource().getEntity();
        LivingEntity target = event.getEntity();
        if (!(source instanceof LivingEntity attacker) || attacker == target
                || attacker.level().isClientSide() || !isActive(attacker)) return;
        // Direct blows only.
        if (event.getSource().getDirectEntity() != attacker) return;

        // Wither II for 60 ticks. The heal is 15% of the incoming amount, so a 20-damage hit heals
        // 3.
        BeyonderUtil.applyMobEffect(target, MobEffects.WITHER, 60, 1, false, true);
        attacker.heal(event.getAmount() * 0.15F);
        // Players also lose a little sanity.
        if (target instanceof Player && SanityUtil.hasSanityPressure(target)) {
            SanityUtil.decreaseSanity(target, 1);
        }
    }

    // --- Hover text.

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
        // The figures in these lines are typed in by hand. The 1500 cost, 60 per second, 300 per
        // roar and 60 seconds mirror the constructor, abominationTick and roar, and must be
        // changed along with them.
        components.add(Component.literal("Upon use, take on or shed your true form as an evil abomination: long dripping arms, a dark sticky hide, and skulls, veined eyes and fanged tongues growing out of the liquid. You grow larger and far tougher, your blows wither and heal you, and the form drains spirituality and sanity while it lasts."));
        components.add(Component.literal(
                "Right click the air with an empty hand to roar. Anyone at most one sequence weaker than you, or stronger, is stunned. Anything weaker than that goes mad, and may die outright, mutate, or turn on its own allies.")
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.literal(
                "Evil, hatred, curses, chaos and distortion leak out of the form into everything around you.")
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("1500, then 60 per second, 300 per roar").withStyle(ChatFormatting.DARK_PURPLE)));
        components.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("60").withStyle(ChatFormatting.DARK_PURPLE)
                        .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        components.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        components.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, components, flag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() restyles a new component rather than the one super returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity player, LivingEntity target) {
        // Priority depends only on whether a target is given: 60 with one, 0 without.
        return target != null ? 60 : 0;
    }
}
