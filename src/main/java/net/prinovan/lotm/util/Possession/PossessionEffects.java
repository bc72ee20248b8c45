/*
 * Applies the effects of a caster standing in a possessed block form. onRam applies a per-form
 * effect to a struck victim. passiveTick applies a per-form effect to the caster on each call.
 * replacesDamage marks the forms whose ram effect stands apart from a direct hurt. The class holds
 * no state; every method is static and acts only on the entities passed in, with sound and
 * particles sent only on a ServerLevel. TNT is the one form that ends the possession: detonate
 * calls BlockPossessionUtil.release after its blast.
 */
package net.prinovan.lotm.util.Possession;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.util.BeyonderUtil;

public class PossessionEffects {
    private PossessionEffects() {}

    /**
     * True only for SLIME and AMETHYST, whose onRam branches launch the victim or deal mental
     * damage instead of calling hurt.
     */
    public static boolean replacesDamage(PossessedForm form) {
        return form == PossessedForm.SLIME || form == PossessedForm.AMETHYST;
    }

    /**
     * The damage argument is the ram's base damage, and each form scales or ignores it. A form
     * with no case here falls to the empty default branch and has no ram effect.
     */
    public static void onRam(LivingEntity caster, PossessedForm form, LivingEntity victim, float damage) {
        switch (form) {
            case ANVIL -> {
                EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
                for (EquipmentSlot slot : slots) {
                    ItemStack stack = victim.getItemBySlot(slot);
                    if (!stack.isEmpty() && stack.isDamageableItem()) {
                        // Each damageable armor piece loses 40% of the damage, truncated, with a
                        // floor of 1. For example, damage 10 gives 4 points per piece, and damage
                        // 2 gives 0.8, which is raised to 1.
                        stack.hurtAndBreak((int) Math.max(1, damage * 0.4f), victim, slot);
                    }
                }
                playAt(victim, SoundEvents.ANVIL_LAND, 1.0f, 0.6f);
            }
            case OBSIDIAN -> {
                // Adds an extra hurt of half the ram damage, so damage 8 adds 4.
                victim.hurt(BeyonderUtil.genericSource(caster, victim), damage * 0.5f);
                playAt(victim, SoundEvents.ANCIENT_DEBRIS_BREAK, 1.0f, 0.6f);
            }
            case METAL -> {
                EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
                for (EquipmentSlot slot : slots) {
                    ItemStack stack = victim.getItemBySlot(slot);
                    if (!stack.isEmpty() && stack.isDamageableItem()) {
                        // Wears armor at half ANVIL's rate: damage 10 gives 2 points per piece,
                        // with the same floor of 1.
                        stack.hurtAndBreak((int) Math.max(1, damage * 0.2f), victim, slot);
                    }
                }
                playAt(victim, SoundEvents.IRON_GOLEM_DAMAGE, 0.8f, 1.2f);
            }
            case CACTUS -> {
                victim.hurt(BeyonderUtil.genericSource(caster, victim), damage * 0.35f);
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, true);
                BeyonderUtil.applyMobEffect(victim, MobEffects.WEAKNESS, 100, 1, false, true);
            }
            case MAGMA -> {
                victim.igniteForSeconds(6.0f);
                playAt(victim, SoundEvents.FIRE_AMBIENT, 1.0f, 0.7f);
            }
            case ICE -> {
                // Adds 140 frozen ticks, capped at 60 above the freeze threshold. With a threshold
                // of 140, a victim at 0 goes to min(200, 140) = 140, and a victim at 100 goes to
                // min(200, 240) = 200.
                victim.setTicksFrozen(Math.min(victim.getTicksRequiredToFreeze() + 60, victim.getTicksFrozen() + 140));
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 80, 2, false, true);
            }
            case AMETHYST -> {
                BeyonderUtil.applyMentalDamage(caster, victim, damage * 1.2f);
                playAt(victim, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 0.8f);
            }
            case SOUL -> {
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 100, 2, false, true);
                // Drains 4 spirituality per point of damage, truncated, so damage 5.5 drains 22.
                BeyonderUtil.useSpirituality(victim, (int) (damage * 4));
                playAt(victim, SoundEvents.SOUL_ESCAPE.value(), 1.0f, 0.6f);
            }
            case REDSTONE -> {
                // Chains to every living entity within 4 blocks of the victim, skipping the
                // victim, the caster and the caster's allies. Each takes 40% of the damage; the
                // victim gets nothing extra here.
                for (LivingEntity other : BeyonderUtil.getEntitiesNearby(victim, LivingEntity.class, 4.0)) {
                    if (other == victim || other == caster || BeyonderUtil.areAllies(caster, other)) {
                        continue;
                    }
                    other.hurt(BeyonderUtil.genericSource(caster, other), damage * 0.4f);
                }
                if (victim.level() instanceof ServerLevel level) {
                    // Sparks are centred at the victim's mid-height and spread 1.2 horizontally.
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                            victim.getZ(), 20, 1.2, 1.0, 1.2, 0.1);
                }
            }
            // The blast is centred on the caster, not the victim, and it ends the possession.
            case TNT -> detonate(caster, damage);
            case SAND -> {
                BeyonderUtil.applyMobEffect(victim, MobEffects.BLINDNESS, 100, 0, false, true);
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true);
            }
            case LIGHT -> {
                BeyonderUtil.applyMobEffect(victim, MobEffects.GLOWING, 200, 0, false, true);
                // Undead victims take an extra 80% of the damage; every victim glows for 200
                // ticks.
                if (victim.getType().is(EntityTypeTags.UNDEAD)) {
                    victim.hurt(BeyonderUtil.genericSource(caster, victim), damage * 0.8f);
                }
            }
            case SLIME -> {
                Vec3 away = victim.position().subtract(caster.position());
                // When caster and victim are almost on top of each other (squared distance under
                // 1e-4), the difference vector is too short to normalize meaningfully, so the
                // caster's look direction is used instead.
                if (away.lengthSqr() < 1.0E-4) {
                    away = caster.getLookAngle();
                }
                // The unit direction is scaled to 2.2 and then raised by 1.1 upward. hurtMarked
                // makes the server push the new velocity to the client. Clearing fallDistance
                // drops any fall already built up before the hit.
                victim.setDeltaMovement(away.normalize().scale(2.2).add(0.0, 1.1, 0.0));
                victim.hurtMarked = true;
                victim.fallDistance = 0.0f;
                playAt(victim, SoundEvents.SLIME_SQUISH, 1.4f, 0.7f);
            }
            case HONEY -> {
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 120, 3, false, true);
                // Held where it was struck (no jumping either) for as long as the slowness lasts.
                BeyonderUtil.forceStopMoving(victim, 120);
                playAt(victim, SoundEvents.HONEY_BLOCK_SLIDE, 1.0f, 0.8f);
            }
            case SPONGE -> {
                // Drains 6 spirituality per damage point and heals the caster 30%. For example,
                // damage 10 drains 60 and heals 3.
                BeyonderUtil.useSpirituality(victim, (int) (damage * 6));
                caster.heal(damage * 0.3f);
            }
            case WEB -> {
                // The victim is held still for 40 ticks, while Slowness V outlasts the hold at 100
                // ticks.
                BeyonderUtil.forceStopMoving(victim, 40);
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 100, 4, false, true);
            }
            case WOOL -> {
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, true);
            }
            case GLASS -> {
                victim.hurt(BeyonderUtil.genericSource(caster, victim), damage * 0.3f);
                playAt(victim, SoundEvents.GLASS_BREAK, 1.0f, 1.1f);
            }
            // WOOD and STONE only play a sound.
            case WOOD, STONE -> playAt(victim, SoundEvents.STONE_BREAK, 1.0f, 0.7f);
            default -> {
            }
        }
    }

    /**
     * The tickCount modulo checks assume one call per tick. If calls skip ticks, the throttled
     * branches can miss their multiples.
     */
    public static void passiveTick(LivingEntity caster, PossessedForm form) {
        switch (form) {
            case MAGMA -> {
                // Fire is cleared on every call so the form never burns. Flame particles appear
                // only every 10 ticks.
                caster.clearFire();
                if (caster.tickCount % 10 == 0 && caster.level() instanceof ServerLevel level) {
                    level.sendParticles(ParticleTypes.FLAME, caster.getX(), caster.getY() + 0.2, caster.getZ(), 3, 0.3, 0.1, 0.3, 0.01);
                }
            }
            case ICE -> {
                if (caster.onGround()) {
                    Vec3 motion = caster.getDeltaMovement();
                    // While grounded, horizontal speed is multiplied by 1.08 on each call, which
                    // compounds across ticks.
                    caster.setDeltaMovement(motion.x * 1.08, motion.y, motion.z * 1.08);
                }
            }
            case LIGHT -> {
                if (caster.tickCount % 20 == 0 && caster.level() instanceof ServerLevel level) {
                    level.sendParticles(ParticleTypes.END_ROD, caster.getX(), caster.getY() + caster.getBbHeight() * 0.5,
                            caster.getZ(), 4, 0.4, 0.4, 0.4, 0.01);
                }
            }
            // Fall distance is reset on every call, so these forms never build up fall damage.
            case SLIME, WOOD -> caster.fallDistance = 0.0f;
            case HONEY -> {
                // Pressing into a wall while airborne sets vertical speed to 0.2, which lets the
                // caster climb, and fall distance is cleared.
                if (caster.horizontalCollision && !caster.onGround()) {
                    caster.setDeltaMovement(caster.getDeltaMovement().x, 0.2, caster.getDeltaMovement().z);
                    caster.fallDistance = 0.0f;
                }
            }
            case SPONGE -> {
                // Once every 20 ticks in water, each fluid-bearing block in the 7×7×7 cube around
                // the caster is set to air. immutable() is needed because betweenClosed reuses one
                // mutable position.
                if (caster.isInWater() && caster.tickCount % 20 == 0) {
                    for (BlockPos pos : BlockPos.betweenClosed(caster.blockPosition().offset(-3, -3, -3),
                            caster.blockPosition().offset(3, 3, 3))) {
                        if (!caster.level().getBlockState(pos).getFluidState().isEmpty()) {
                            BeyonderUtil.setAir(caster, pos.immutable());
                        }
                    }
                }
            }
            case WEB -> {
                if (caster.tickCount % 20 == 0) {
                    BeyonderUtil.applyMobEffect(caster, MobEffects.MOVEMENT_SPEED, 40, 0, false, false);
                }
            }
            case GLASS -> BeyonderUtil.applyMobEffect(caster, MobEffects.INVISIBILITY, 40, 0, false, false);
            default -> {
            }
        }
    }

    /**
     * The falloff drops linearly from 1.0 at the caster to 0.4 at the radius and beyond. With
     * damage 10, a target at 0 blocks takes 30, one at 2.5 takes 21, and one at 5 or more takes
     * 12. Each target is also set on fire for 4 seconds.
     */
    private static void detonate(LivingEntity caster, float damage) {
        float radius = 5.0f;
        for (LivingEntity nearby : BeyonderUtil.getNonAlliesNearby(caster, radius)) {
            if (nearby == caster) {
                continue;
            }
            double distance = Math.sqrt(nearby.distanceToSqr(caster));
            float falloff = (float) (1.0 - 0.6 * Math.min(distance / radius, 1.0));
            nearby.hurt(BeyonderUtil.genericSource(caster, nearby), damage * 3.0f * falloff);
            nearby.igniteForSeconds(4.0f);
        }
        for (LOTMProjectile projectile : BeyonderUtil.getEntitiesNearby(caster, LOTMProjectile.class, radius)) {
            // Projectiles within the radius take triple damage, truncated to an int.
            projectile.lotmHurt((int) (damage * 3.0f));
        }
        BeyonderUtil.destroyBlocksInSphere(caster, caster.blockPosition(), radius, 0.0f);
        if (caster.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, caster.getX(), caster.getY() + 0.5, caster.getZ(), 3, 1.0, 1.0, 1.0, 0.0);
            level.playSound(null, caster.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.0f, 0.8f);
        }
        // The possession ends right after the blast, and a player gets the message on the action
        // bar.
        BlockPossessionUtil.release(caster);
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("There is nothing left of the shape to stand in.").withStyle(ChatFormatting.RED), true);
        }
    }

    private static void playAt(LivingEntity victim, SoundEvent sound, float volume, float pitch) {
        if (victim.level() instanceof ServerLevel level) {
            // A null player argument sends the sound to everyone nearby, including the victim.
            level.playSound(null, victim.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
