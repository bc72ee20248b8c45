/*
 * Turns each of the three ways to use the item (in the air, on an entity, on a block) into one
 * server-side strike. Each path runs checkAll, returns early on the client, picks a target point,
 * calls fireSunRay, then adds the cooldown and spends spirituality. fireSunRay chooses where the
 * beam starts and spawns a PureWhiteRayEntity pointed from there at the target. It also deals
 * purification damage at once to non-allies near the target. getPriority gives the ability weight
 * only when a target is passed in.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.entity.PureWhiteRayEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Ray of the Sun — calls down a purification beam onto the target. The beam
 * fires from the Sun's position in the sky, or from a nearby manifested Sun
 * if one exists, and deals purification damage to every non-ally around the
 * target point.
 */
public class RayOfTheSun extends SimpleAbilityItem {
    public RayOfTheSun(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 0, 1200, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed checkAll returns FAIL before any cost is taken; cooldown and spirituality are
        // charged only after the ray has been fired.
        if (!checkAll(player)) return InteractionResult.FAIL;
        // The client returns SUCCESS with no side effects, so the ray, the burst damage and the
        // sound happen only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // With no enemy in the sightline, the strike lands at the point FlaringSun.lightPos gives
        // for this player.
        Vec3 target = aimPoint(player, FlaringSun.lightPos(player));
        fireSunRay(level, target, player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        // Aims at the middle of the clicked entity's height, e.g. a mob 1.8 tall standing at y 64
        // is hit at y 64.9; no sightline search is made here.
        Vec3 target = entity.position().add(0, entity.getBbHeight() / 2.0, 0);
        fireSunRay(player.level(), target, player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        LivingEntity player = context.getPlayer();
        // getPlayer can be null when a block is used without a player, so that case fails instead
        // of throwing.
        if (player == null || !checkAll(player)) return InteractionResult.FAIL;
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        // An enemy in the sightline still takes priority over the clicked block; the block centre
        // is only the fallback.
        Vec3 target = aimPoint(player, Vec3.atCenterOf(context.getClickedPos()));
        fireSunRay(player.level(), target, player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Looks for a living, pickable, non-spectator, non-ally entity along a 64-block line from the
     * eyes and returns the middle of its height, or fallback when none is found.
     */
    private static Vec3 aimPoint(LivingEntity player, Vec3 fallback) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double reach = 64.0;
        Vec3 end = eye.add(look.scale(reach));
        // The search box is the caster's box swept 64 blocks along the look vector and grown by 2,
        // which limits which entities are tested against the line at all.
        AABB search = player.getBoundingBox().expandTowards(look.scale(reach)).inflate(2.0);
        // Each candidate's box is grown by 0.3 before the line test, so near misses still count,
        // and the closest hit along the line is returned.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye, end, search,
                e -> e instanceof LivingEntity living
                        && e != player && !e.isSpectator() && e.isPickable()
                        && !BeyonderUtil.areAllies(player, living),
                0.3F);
        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living.position().add(0, living.getBbHeight() / 2.0, 0);
        }
        return fallback;
    }

    /**
     * Launches the purification beam from the Sun's position in the sky (or
     * a nearby manifested Sun's position, if one exists) down to the target
     * point. Damages every non-ally LivingEntity within 28 blocks of the
     * target with purification damage.
     */
    public static void fireSunRay(Level level, Vec3 target, LivingEntity player) {
        // Prefer the closest manifested Sun entity as the origin if one is
        // within range.
        FlaringSunEntity manifested = null;
        // Starts at 300 squared, so only suns within a 300-block sphere count even though the box
        // below reaches further into its corners; because the test uses <=, a later sun at an
        // equal distance replaces an earlier one.
        double best = 300.0 * 300.0;
        for (FlaringSunEntity sun : BeyonderUtil.getEntitiesInArea(
                player, FlaringSunEntity.class, new AABB(target, target).inflate(300))) {
            // Unmanifested sun entities are skipped and never serve as the origin.
            if (!sun.isManifested()) continue;
            double dist = sun.position().distanceToSqr(target);
            if (dist <= best) {
                best = dist;
                manifested = sun;
            }
        }

        Vec3 start;
        if (manifested != null) {
            start = manifested.position();
        } else {
            // Project far along the Sun's direction; when the Sun is below
            // the horizon, fall back to a fixed point high above the target.
            float sunAngle = level.getSunAngle(1.0f);
            // With sunAngle in radians, angle 0 gives (0, 1, 0), straight up; angle pi/3 gives
            // (-0.866, 0.5, 0), so the start lies about (-129.9, +75, 0) from the target.
            Vec3 sunDir = new Vec3(-Math.sin(sunAngle), Math.cos(sunAngle), 0.0);
            // Requiring y above 0.05 keeps the origin clearly above the horizon; lower values
            // would start the beam level with or below the target.
            if (sunDir.y > 0.05) {
                start = target.add(sunDir.scale(150.0));
            } else {
                // The 12-block side offsets give the fallback beam a slight slant instead of a
                // vertical drop.
                start = target.add(12, 150, 12);
            }
        }

        PureWhiteRayEntity ray = new PureWhiteRayEntity(EntityInit.PURE_WHITE_RAY_ENTITY.get(), level);
        ray.teleportTo(start.x, start.y, start.z);
        ray.setOwner(player);
        ray.setIsLivingOwner(false);
        // The beam gets a unit direction from start to target, so it heads at the target whichever
        // origin was chosen.
        ray.setFixedDirection(target.subtract(start).normalize());
        ray.setPurification(true);
        ray.getPersistentData().putBoolean("beamSuperPurification", true);
        ray.setDamage(BeyonderUtil.getDamage(player, ItemInit.RAY_OF_THE_SUN.get()));
        ray.setSize(28);
        ray.setDestroyBlocks(BeyonderUtil.getDestruction(player));
        ray.setCharge(15);
        ray.setDuration(60);
        ray.setRange(250);
        level.addFreshEntity(ray);

        // Also apply immediate area purification damage to non-allies
        // around the target point.
        float damage = BeyonderUtil.getDamage(player, ItemInit.RAY_OF_THE_SUN.get());
        // The burst area is a cube reaching 28 blocks along each axis from the target, so entities
        // in its corners, up to about 48 blocks away, are hit too.
        List<LivingEntity> hitList = BeyonderUtil.getEntitiesInArea(player, LivingEntity.class,
                new AABB(target, target).inflate(28));
        for (LivingEntity hit : hitList) {
            // The caster and its allies are skipped, so a caster standing at the target is not
            // hurt by the burst.
            if (hit == player || BeyonderUtil.areAllies(player, hit)) continue;
            BeyonderUtil.applyPurificationDamage(player, hit, damage, 50.0f);
        }

        // A null player sends the sound to everyone in range, the caster included.
        level.playSound(null, target.x, target.y, target.z, SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 3.0f, 1.4f);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level,
                                List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Call down a massive ray of the Sun itself upon your target, "
                + "purifying and melting whatever it touches without resistance. The ray fires from the "
                + "Sun's true position in the sky \u2014 or from a manifested Sun, if one burns nearby."));
        // The spirituality and cooldown figures are literal strings, so they do not follow any
        // change to the item's costs.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("1200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("30").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Returns 80 whenever a target exists, regardless of distance or the target's state, and 0
        // with none.
        return target != null ? 80 : 0;
    }
}
