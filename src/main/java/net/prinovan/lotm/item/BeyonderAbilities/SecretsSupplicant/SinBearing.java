/*
 * Lets a caster take harm aimed at their allies onto themselves, with all state kept in entities'
 * persistent NBT. Using the item flips the caster's active tag and registers a regular-loop tick.
 * Every 20 ticks that tick stamps each ally with a countdown and the caster's UUID, and registers
 * a second tick that counts the stamp down. The damage and effect event handlers ask `bearerOf`
 * for the bearer. Incoming damage is cancelled on the ally and a fraction of it is dealt to the
 * bearer, with a gold particle line between them. Harmful effects are moved to the bearer at full
 * strength.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncSinBearingS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class SinBearing extends SimpleAbilityItem {
    /**
     * `ACTIVE_TAG` is stored on the caster, while `BORNE_TAG` (ticks left) and `BORNE_BY_TAG`
     * (caster UUID) are stored on each protected ally.
     */
    public static final String ACTIVE_TAG = "sinBearing";
    public static final String BORNE_TAG = "sinBorne";
    public static final String BORNE_BY_TAG = "sinBorneBy";

    /**
     * Forty ticks is twice the 20-tick sweep interval, so a refreshed mark never lapses between
     * sweeps. An ally who leaves the group stays marked for up to 40 more ticks.
     */
    private static final int MARK_DURATION = 40;
    private static final float SWEEP_RANGE = 100.0F;
    private static final double LINE_REACH = 50.0;
    private static final double LINE_SPACING = 1.0;
    private static final float LINE_PARTICLE_SIZE = 1.0F;
    private static final double VIEW_RANGE = 160.0;
    /**
     * Share of redirected damage the bearer takes: a 10-point hit on an ally becomes 3.5 on the
     * bearer.
     */
    private static final float BORNE_DAMAGE = 0.35F;

    // Set while damage or effects are being passed to the bearer, so they are not redirected again
    private static boolean bearing;

    /**
     * These sources always stay on the original victim. Invulnerability-bypassing damage is still
     * redirected when it comes from an ability.
     */
    private static boolean unbearable(DamageSource source) {
        return source.is(DamageTypeTags.BYPASSES_EFFECTS)
                || source.is(DamageTypes.GENERIC_KILL)
                || source.is(DamageTypes.FELL_OUT_OF_WORLD)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !BeyonderUtil.isAbilityDamage(source);
    }

    public SinBearing(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 0, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // If the checks fail, neither the toggle nor the cooldown is applied.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        toggle(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    public static boolean isActive(@Nullable LivingEntity caster) {
        return caster != null && caster.getPersistentData().getBoolean(ACTIVE_TAG);
    }

    public static void toggle(LivingEntity caster) {
        if (caster.level().isClientSide()) {
            return;
        }
        // Only switching on registers the tick. Switching off leaves it registered, and the next
        // `sinBearingTick` sees the inactive tag and calls `stop`, which unregisters it.
        boolean active = !isActive(caster);
        caster.getPersistentData().putBoolean(ACTIVE_TAG, active);
        sync(caster);
        if (active) {
            EventManager.addToRegularLoop(caster, EFunctions.SIN_BEARING.get());
        }
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("Bearing of Sins Turned " + (active ? "On" : "Off"))
                    .withStyle(BeyonderUtil.getStyle(caster)), true);
        }
    }

    private static void stop(LivingEntity caster) {
        caster.getPersistentData().putBoolean(ACTIVE_TAG, false);
        sync(caster);
        EventManager.removeFromRegularLoop(caster, EFunctions.SIN_BEARING.get());
    }

    /**
     * Activation goes only to players tracking the caster, plus the caster. Deactivation is
     * broadcast to every player, not just current trackers.
     */
    public static void sync(LivingEntity caster) {
        if (caster.level().isClientSide()) {
            return;
        }
        if (isActive(caster)) {
            LOTMNetworkHandler.sendToTrackingEntityAndSelf(caster, new SyncSinBearingS2C(caster.getUUID(), true));
        } else {
            LOTMNetworkHandler.sendToAllPlayers(new SyncSinBearingS2C(caster.getUUID(), false));
        }
    }

    public static void sinBearingTick(LivingEntity caster) {
        if (caster.level().isClientSide()) {
            return;
        }
        // Losing the right to use the ability also ends the effect, not just toggling it off.
        if (!isActive(caster) || !BeyonderUtil.canUseAbility(caster, ItemInit.SIN_BEARING.get())) {
            stop(caster);
            return;
        }
        // The ally sweep runs once per 20 ticks, and the inactive check above still runs every
        // tick.
        if (caster.tickCount % 20 != 0) {
            return;
        }
        for (LivingEntity ally : alliesOf(caster)) {
            bear(caster, ally);
        }
    }

    private static Set<LivingEntity> alliesOf(LivingEntity caster) {
        // The linked set merges the allied list and the nearby list without duplicates. The caster
        // is removed so it never bears for itself, and dead allies are dropped.
        Set<LivingEntity> allies = new LinkedHashSet<>(BeyonderUtil.getAllies(caster));
        allies.addAll(BeyonderUtil.getAlliesNearby(caster, SWEEP_RANGE));
        allies.remove(caster);
        allies.removeIf(ally -> !ally.isAlive());
        return allies;
    }

    /**
     * This overwrites any earlier mark, so when two casters sweep the same ally, whichever writes
     * last becomes the bearer.
     */
    private static void bear(LivingEntity caster, LivingEntity ally) {
        CompoundTag tag = ally.getPersistentData();
        tag.putInt(BORNE_TAG, MARK_DURATION);
        tag.putUUID(BORNE_BY_TAG, caster.getUUID());
        EventManager.addToRegularLoop(ally, EFunctions.SIN_BORNE.get());
    }

    /**
     * Counts the mark down by one each tick. Starting from 40, it reaches 0 after 40 ticks; the
     * following tick then clears both tags and unregisters this tick.
     */
    public static void borneTick(LivingEntity ally) {
        if (ally.level().isClientSide()) {
            return;
        }
        CompoundTag tag = ally.getPersistentData();
        int timer = tag.getInt(BORNE_TAG);
        if (timer <= 0) {
            tag.remove(BORNE_TAG);
            tag.remove(BORNE_BY_TAG);
            EventManager.removeFromRegularLoop(ally, EFunctions.SIN_BORNE.get());
            return;
        }
        tag.putInt(BORNE_TAG, timer - 1);
    }

    /**
     * Re-registers whichever tick functions the stored tags call for, and resends the active state
     * to clients.
     */
    public static void restore(LivingEntity living) {
        if (living.level().isClientSide()) {
            return;
        }
        sync(living);
        if (isActive(living)) {
            EventManager.addToRegularLoop(living, EFunctions.SIN_BEARING.get());
        }
        if (living.getPersistentData().getInt(BORNE_TAG) > 0) {
            EventManager.addToRegularLoop(living, EFunctions.SIN_BORNE.get());
        }
    }

    /**
     * Returns the entity that should actually receive something aimed at `victim`: the bearer if
     * there is one, otherwise the victim itself.
     */
    public static LivingEntity substitute(@Nullable LivingEntity victim) {
        LivingEntity bearer = bearerOf(victim);
        return bearer != null ? bearer : victim;
    }

    @Nullable
    public static LivingEntity bearerOf(@Nullable LivingEntity victim) {
        // Also returns null while a transfer is in progress, which is what stops re-redirection.
        if (victim == null || bearing || victim.level().isClientSide()) {
            return null;
        }
        CompoundTag tag = victim.getPersistentData();
        if (tag.getInt(BORNE_TAG) <= 0 || !tag.hasUUID(BORNE_BY_TAG)) {
            return null;
        }
        LivingEntity bearer = BeyonderUtil.getLivingEntityFromUUID(victim.level(), tag.getUUID(BORNE_BY_TAG));
        // The mark only counts if the named bearer resolves, is alive, is still active, and is not
        // the victim itself.
        return bearer != null && bearer != victim && bearer.isAlive() && isActive(bearer) ? bearer : null;
    }

    public static void sinBearingAttackEvent(LivingIncomingDamageEvent event) {
        LivingEntity attacked = event.getEntity();
        DamageSource source = event.getSource();
        // Cramming damage is excluded as well, along with the unbearable sources.
        if (attacked.level().isClientSide() || source.is(DamageTypes.CRAMMING) || unbearable(source)) {
            return;
        }
        LivingEntity bearer = bearerOf(attacked);
        if (bearer == null) {
            return;
        }
        Entity attacker = BeyonderUtil.resolveAttacker(source.getEntity());
        // Hits dealt by the bearer itself, directly or through whatever `resolveAttacker` maps the
        // source to, land on the ally at full strength.
        if (attacker == bearer || source.getEntity() == bearer) {
            return;
        }
        // The ally's hit is cancelled first. The flag set around `hurt` keeps the bearer's own
        // incoming-damage event from redirecting again, and `finally` clears it even if `hurt`
        // throws.
        event.setCanceled(true);
        bearing = true;
        try {
            bearer.hurt(source, event.getAmount() * BORNE_DAMAGE);
        } finally {
            bearing = false;
        }
        bearer.level().playSound(null, bearer.blockPosition(), SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.5F, 0.4F);
        drawTransfer(attacked, bearer);
    }

    private static void drawTransfer(LivingEntity ally, LivingEntity bearer) {
        if (!(ally.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 from = ally.getEyePosition();
        Vec3 to = bearer.getEyePosition();
        Vec3 span = to.subtract(from);
        double distance = span.length();
        // The step vector is the span divided by distance, so ends closer than 0.1 apart are
        // skipped rather than normalised.
        if (distance < 0.1) {
            return;
        }
        // Particles go only to players within 160 blocks of either end, and nothing is drawn if
        // there are none.
        List<ServerPlayer> viewers = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(ally) <= VIEW_RANGE * VIEW_RANGE || player.distanceToSqr(bearer) <= VIEW_RANGE * VIEW_RANGE) {
                viewers.add(player);
            }
        }
        if (viewers.isEmpty()) {
            return;
        }
        DustParticleOptions gold = new DustParticleOptions(Vec3.fromRGB24(0xFFD700).toVector3f(), LINE_PARTICLE_SIZE);
        Vec3 step = span.scale(1.0 / distance);
        // Two lines grow inward from both ends, each capped at 50 blocks. At distance 30, each end
        // gets 31 points (0 to 30) and the lines overlap fully. At distance 120, two 50-block
        // stubs leave a 20-block gap in the middle.
        double reach = Math.min(distance, LINE_REACH);
        for (double travelled = 0.0; travelled <= reach; travelled += LINE_SPACING) {
            mark(level, viewers, gold, from.add(step.scale(travelled)));
            mark(level, viewers, gold, to.subtract(step.scale(travelled)));
        }
    }

    private static void mark(ServerLevel level, List<ServerPlayer> viewers, DustParticleOptions gold, Vec3 at) {
        for (ServerPlayer viewer : viewers) {
            // Sends one particle per point to each viewer separately, with the force flag set and
            // no spread or speed.
            level.sendParticles(viewer, gold, true, at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    public static void sinBearingEffectEvent(MobEffectEvent.Applicable event) {
        MobEffectInstance instance = event.getEffectInstance();
        // Beneficial and neutral effects are left alone, and the ally receives them normally.
        if (!((MobEffect) instance.getEffect().value()).getCategory().equals(MobEffectCategory.HARMFUL)) {
            return;
        }
        LivingEntity bearer = bearerOf(event.getEntity());
        if (bearer == null) {
            return;
        }
        // The ally is spared the effect, and the bearer gets a copy built from the original
        // instance. There is no `BORNE_DAMAGE` reduction here, unlike damage.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        bearing = true;
        try {
            bearer.addEffect(new MobEffectInstance(instance));
        } finally {
            bearing = false;
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The spirituality and cooldown values here are fixed text, not read from the ability's
        // settings.
        tooltipComponents.add(Component.literal("Upon use, enable or disable taking everything aimed at your allies onto yourself, at a fraction of its weight."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("0").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority is 55 only while inactive and with a target, and 0 while active, so a
        // priority-based chooser favours switching it on but gets no push to switch it off.
        return !isActive(livingEntity) && target != null ? 55 : 0;
    }
}
