/*
 * Carries an ability registry name from a victim back to the owning player and settles an ability
 * theft when it gets there. createAndSpawn places it at the victim's mid-body and stores the
 * victim UUID and the ability name. Each server tick after the base tick, it points its velocity
 * at the thief's eyes at 0.25 per tick and checks whether it has arrived. On arrival, onArrival
 * checks in order: the ability name and victim, the distance, line of sight, the registry item,
 * and whether the victim still has the ability, then rolls for success. Every outcome, and the
 * timeout, discards the projectile, and remove() then clears the thief's active-projectile flag.
 */
package net.prinovan.lotm.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.MarauderPrometheusUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Prometheus ability stealing: this projectile is spawned at the victim and flies toward the thief.
 * On arrival it checks range, line of sight and whether the victim still has the ability,
 * then rolls for success at stealing it.
 */
public class PrometheusProjectileEntity extends LOTMProjectile {
    /**
     * Synced to clients as a string. An empty string means no ability was set, and onArrival
     * treats that as a failure.
     */
    private static final EntityDataAccessor<String> STOLEN_ABILITY =
            SynchedEntityData.defineId(PrometheusProjectileEntity.class, EntityDataSerializers.STRING);

    private static final double SPEED = 0.25;
    /**
     * The value is squared, so arrival means being within about 1.41 blocks of the thief's eyes.
     */
    private static final double ARRIVAL_DISTANCE_SQ = 2.0;
    /**
     * Arrival is checked first, so the projectile is discarded at tick 201 only if it has not
     * arrived by then.
     */
    private static final int MAX_TICKS = 200;

    private UUID victimUUID;

    public PrometheusProjectileEntity(EntityType<? extends PrometheusProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected int defaultSequence() {
        return 6;
    }

    @Override
    protected int defaultMaxHealth() {
        return 30;
    }

    @Override
    protected float getInertia() {
        return 1.0f; // We control velocity directly
    }

    public boolean isNoGravity() {
        return true;
    }

    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    protected boolean shouldBurn() {
        return false;
    }

    @NotNull
    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.END_ROD;
    }

    /**
     * discard() goes through remove(), so arrival, timeout and a lost owner all clear the flag
     * here, but only while the owner is still a ServerPlayer.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide() && getOwner() instanceof ServerPlayer player) {
            MarauderPrometheusUtil.setProjectileActive(player, false);
        }
        super.remove(reason);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STOLEN_ABILITY, "");
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("victimUUID")) victimUUID = tag.getUUID("victimUUID");
        if (tag.contains("stolenAbility")) entityData.set(STOLEN_ABILITY, tag.getString("stolenAbility"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (victimUUID != null) tag.putUUID("victimUUID", victimUUID);
        // Written even when empty, so a reload restores the same synced value.
        tag.putString("stolenAbility", entityData.get(STOLEN_ABILITY));
    }

    public void setVictimUUID(UUID uuid) {
        this.victimUUID = uuid;
    }

    public void setStolenAbility(String abilityRegistryName) {
        entityData.set(STOLEN_ABILITY, abilityRegistryName);
    }

    public String getStolenAbility() {
        return entityData.get(STOLEN_ABILITY);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;

        // Covers an owner that is not a player or cannot be resolved. With no thief to fly to, the
        // projectile is dropped.
        if (!(getOwner() instanceof ServerPlayer thief)) {
            discard();
            return;
        }

        LivingEntity victim = findVictim();
        String abilityName = getStolenAbility();

        // Move toward the thief's eye position
        Vec3 target = thief.getEyePosition();
        Vec3 current = position();
        // Vec3.normalize returns zero for near-zero lengths, so sitting exactly on the eyes gives
        // zero velocity rather than NaN.
        Vec3 direction = target.subtract(current).normalize();
        setDeltaMovement(direction.scale(SPEED));

        // Particle trail
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 2, 0.1, 0.1, 0.1, 0.02);
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.01);
        }

        // Check arrival
        if (current.distanceToSqr(target) <= ARRIVAL_DISTANCE_SQ) {
            onArrival(thief, victim, abilityName);
            return;
        }

        if (tickCount > MAX_TICKS) {
            discard();
        }
    }

    private void onArrival(ServerPlayer thief, LivingEntity victim, String abilityName) {
        // Each early failure below sends a red message, sets a 1200-tick cooldown on the theft
        // ability and discards. The registry-lookup failure is the only one that skips the
        // cooldown.
        if (abilityName.isEmpty() || victim == null || !victim.isAlive()) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.theft_failed").withStyle(ChatFormatting.RED));
            SimpleAbilityItem.addCooldown(thief, ItemInit.ABILITY_THEFT.get(), 1200);
            discard();
            return;
        }

        // Compares the victim's feet to the thief's eyes against 625, which is 25 squared.
        double dist = victim.position().distanceToSqr(thief.getEyePosition());
        if (dist > 625.0) { // 25 blocks
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_too_far_ability").withStyle(ChatFormatting.RED));
            SimpleAbilityItem.addCooldown(thief, ItemInit.ABILITY_THEFT.get(), 1200);
            discard();
            return;
        }

        if (!thief.hasLineOfSight(victim)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.theft_no_los").withStyle(ChatFormatting.RED));
            SimpleAbilityItem.addCooldown(thief, ItemInit.ABILITY_THEFT.get(), 1200);
            discard();
            return;
        }

        ResourceLocation abilityKey = ResourceLocation.parse(abilityName);
        Item abilityItem = BuiltInRegistries.ITEM.get(abilityKey);
        if (abilityItem == null) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.theft_failed").withStyle(ChatFormatting.RED));
            discard();
            return;
        }

        // Guards against the victim having lost the ability while the projectile was in flight.
        List<Item> victimAbilities = MarauderPrometheusUtil.getVictimAbilityPool(victim);
        if (!victimAbilities.contains(abilityItem)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_no_longer_has").withStyle(ChatFormatting.RED));
            SimpleAbilityItem.addCooldown(thief, ItemInit.ABILITY_THEFT.get(), 1200);
            discard();
            return;
        }
        float rate = MarauderPrometheusUtil.calculateSuccessRate(thief, abilityItem, victim);
        // nextFloat() lies in [0, 1), so a rate of 0.3 succeeds about 30% of the time, a rate of 1
        // or more always succeeds, and a rate of 0 or less never does.
        if (thief.getRandom().nextFloat() < rate) {
            MarauderPrometheusUtil.applyTheft(thief, victim, abilityItem, abilityName);
            // 2 minute cooldown on successful theft
            SimpleAbilityItem.addCooldown(thief, ItemInit.ABILITY_THEFT.get(), 2400);
        } else {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.theft_failed").withStyle(ChatFormatting.RED));
            SimpleAbilityItem.addCooldown(thief, ItemInit.ABILITY_THEFT.get(), 1200);
        }

        discard();
    }

    private LivingEntity findVictim() {
        // Can return a dead victim; onArrival checks isAlive().
        if (victimUUID == null || !(level() instanceof ServerLevel serverLevel)) return null;
        Entity entity = serverLevel.getEntity(victimUUID);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Creates and spawns a Prometheus projectile at the victim's position, flying toward the thief.
     */
    public static PrometheusProjectileEntity createAndSpawn(Level level, LivingEntity owner, LivingEntity victim, String abilityRegistryName) {
        // Built with the type constructor, so the owner, position, victim and ability are all set
        // before addFreshEntity puts it in the world.
        PrometheusProjectileEntity entity = new PrometheusProjectileEntity(EntityInit.PROMETHEUS_PROJECTILE.get(), level);
        entity.setOwner(owner);
        // Spawn at victim's position
        entity.setPos(victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ());
        entity.setVictimUUID(victim.getUUID());
        entity.setStolenAbility(abilityRegistryName);
        level.addFreshEntity(entity);
        return entity;
    }
}
