package net.prinovan.lotm.entity;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.concealed_data.ConcealedUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SunManifestationTracker;
import net.prinovan.lotm.util.effect.ModEffects;

public class FlaringSunEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> DAMAGE =
            SynchedEntityData.defineId(FlaringSunEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(FlaringSunEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> MANIFESTED =
            SynchedEntityData.defineId(FlaringSunEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GRAFTED =
            SynchedEntityData.defineId(FlaringSunEntity.class, EntityDataSerializers.BOOLEAN);

    /** When positive, replaces the sequence-derived maximum scale. */
    private float maxScaleOverride;

    // Spear suns: later casts grow this sun instead of spawning a new one.
    /** Base scale of a spear sun. &gt; 0 marks this sun as a spear sun. */
    private float spearBaseScale;
    private float spearBaseDamage;
    private float spearGrowth = 1.0F;

    public FlaringSunEntity(EntityType<? extends FlaringSunEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    @Override
    protected int defaultSequence() {
        return 4;
    }

    @Override
    protected int defaultMaxLife() {
        return 120;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DAMAGE, 1.0f);
        builder.define(RADIUS, 2.0f);
        builder.define(MANIFESTED, false);
        builder.define(GRAFTED, false);
    }

    public boolean isManifested() {
        return this.entityData.get(MANIFESTED);
    }

    public void setManifested(boolean manifested) {
        this.entityData.set(MANIFESTED, manifested);
    }

    /** A grafted sun follows its owner while Solar Envoy is active and absorbs loose suns. */
    public boolean isGrafted() {
        return this.entityData.get(GRAFTED);
    }

    public void setGrafted(boolean grafted) {
        this.entityData.set(GRAFTED, grafted);
    }

    public boolean isOwnedBy(UUID uuid) {
        var owner = this.lotmOwnerUUID();
        return owner != null && owner.equals(uuid);
    }

    public float getRadius() {
        return this.entityData.get(RADIUS);
    }

    public void setBaseDamage(float d) {
        this.entityData.set(DAMAGE, d);
    }

    public float getBaseDamage() {
        return this.entityData.get(DAMAGE);
    }

    /** Overrides the sequence-derived maximum sun scale, in blocks. */
    public void setMaxScale(float maxScale) {
        this.maxScaleOverride = maxScale;
    }

    public float getMaxScaleOverride() {
        return this.maxScaleOverride;
    }

    /**
     * Marks this sun as a spear sun with the given base scale and damage, resetting its growth.
     */
    public void markSpearSun(float baseScale, float baseDamage) {
        this.spearBaseScale = baseScale;
        this.spearBaseDamage = baseDamage;
        this.spearGrowth = 1.0F;
    }

    public boolean isSpearSun() {
        return this.spearBaseScale > 0.0F;
    }

    /** Current target radius of a spear sun. */
    public float getSpearTargetRadius() {
        return this.spearBaseScale * this.spearGrowth;
    }

    /**
     * Grows a spear sun by 1.5x (up to 5x its base scale), scales its damage with the square
     * root of the growth and extends its life.
     */
    public void absorbSpearSun() {
        if (!isSpearSun()) return;
        // Growth multiplies by 1.5 per absorbed cast and caps at 5: 1, 1.5, 2.25, 3.375, 5.
        this.spearGrowth = Math.min(5.0F, this.spearGrowth * 1.5F);
        float newMaxScale = this.spearBaseScale * this.spearGrowth;
        setMaxScale(newMaxScale);
        // Before the first tick, the initial scale setup picks up the new maximum.
        if (this.tickCount >= 1) {
            BeyonderUtil.setTargetScale(this, newMaxScale);
        }
        // Damage scales with the square root of growth, so at the 5x cap a base of 10 deals about
        // 22.4.
        setBaseDamage(this.spearBaseDamage * (float) Math.sqrt(this.spearGrowth));
        // Life is extended to at least a fresh full lifetime from now, and never shortened.
        setMaxLife(Math.max(getMaxLife(), this.tickCount + defaultMaxLife()));
    }

    @Override
    public void tick() {
        super.tick();
        // The sun is stationary.
        setDeltaMovement(0, 0, 0);
        if (level().isClientSide() || isRemoved()) {
            return;
        }

        LivingEntity owner = getOwner();
        if (owner == null) {
            // Without an owner, a grafted sun drops its graft.
            if (isGrafted()) setGrafted(false);
            return;
        }

        // Solar Envoy: follow the user and keep absorbing nearby loose suns.
        if (isGrafted()) {
            if (!owner.getPersistentData().getBoolean("solarEnvoyActive")) {
                // Solar Envoy ended: release the graft.
                setGrafted(false);
            } else {
                setPos(owner.getX(), owner.getY() + owner.getBbHeight() / 2.0, owner.getZ());
                if (tickCount % 10 == 0) {
                    absorbLooseSuns();
                }
            }
        }

        // Scale setup waits for tick 1, so overrides and spear marks applied right after spawning
        // are in place before it runs.
        if (tickCount == 1) {
            // Start from a small base scale, then grow toward the maximum.
            BeyonderUtil.setScale(this, maxScaleOverride > 0 ? Math.min(2.0f, maxScaleOverride) : 2.0f);
            // Maximum scale: the override if set, otherwise larger for stronger sequences.
            float maxScale = maxScaleOverride > 0 ? maxScaleOverride
                    : 12.0f + (9 - BeyonderUtil.getSequence(owner)) * 2.0f;
            BeyonderUtil.setTargetScale(this, maxScale);
        }

        // The synced radius follows the current, still-growing scale rather than the target.
        float radius = BeyonderUtil.getScale(this);
        this.entityData.set(RADIUS, radius);

        if (tickCount % 10 == 0) {
            burnNearby(owner, radius);
            // Manifested suns also project a wide aura.
            if (isManifested()) {
                manifestedAura(owner, radius);
            }
        }
    }

    /**
     * Aura of a manifested sun: purifies and strips concealment from enemies, cleanses the owner
     * and allies, and tints nearby players.
     */
    private void manifestedAura(LivingEntity owner, float radius) {
        // The aura reaches at least 100 blocks and grows to eight times the sun's radius past
        // 12.5.
        double auraRadius = Math.max(100.0, radius * 8.0);
        SunManifestationTracker.refresh(this, auraRadius);
        for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, auraRadius)) {
            if (entity == owner || BeyonderUtil.areAllies(owner, entity)) {
                BeyonderUtil.cleanse(entity);
            } else {
                if (BeyonderUtil.isPurifiable(entity)) {
                    BeyonderUtil.applyPurificationDamage(owner, entity, getBaseDamage(), 25.0f);
                }
                // Evil pathways take magic damage and lose corruption on every pathway.
                if (BeyonderUtil.isEvilPathway(entity)) {
                    entity.hurt(BeyonderUtil.magicSource(owner, entity), entity.getMaxHealth() * 0.05f);
                    for (BeyonderClass pathway : BeyonderClassInit.getAllPathways()) {
                        BeyonderUtil.subtractCorruption(entity, pathway, 15);
                    }
                }
                // Strip all concealment.
                if (entity.getPersistentData().getInt("doorConcealment") >= 1) {
                    entity.getPersistentData().remove("doorConcealment");
                }
                // Concealments are copied first because removing them while iterating the live
                // collection could fail.
                for (UUID concealment : new ArrayList<>(ConcealedUtils.getAllConcealments(entity))) {
                    ConcealedUtils.removeConcealment(entity, concealment);
                }
            }
            if (entity instanceof ServerPlayer player) {
                BeyonderUtil.setColorOverlay(player, 15, 0.35f, 255, 244, 180);
            }
        }
    }

    /** Solar Envoy: pull in nearby loose sun entities, growing this sun. */
    private void absorbLooseSuns() {
        int bonusLife = 0;
        float bonusScale = 0;
        for (FlaringSunEntity other : BeyonderUtil.getEntitiesNearby(this, FlaringSunEntity.class, getRadius() * 1.5)) {
            // Manifested and grafted suns are never absorbed, so two grafted suns cannot eat each
            // other.
            if (other == this || other.isManifested() || other.isGrafted()) continue;
            // Each absorbed sun adds its remaining ticks times 20 to this sun's life; 30 ticks
            // left adds 600.
            bonusLife += Math.max(0, other.getMaxLife() - other.tickCount) * 20;
            bonusScale += 4.0f;
            other.discard();
        }
        if (bonusLife > 0 || bonusScale > 0) {
            setMaxLife(getMaxLife() + bonusLife);
            // Absorbing lifts the maximum to at least 40 and adds 4 per sun swallowed in this
            // pass.
            float newMaxScale = Math.max(getMaxScaleOverride(), 40f) + bonusScale;
            setMaxScale(newMaxScale);
            BeyonderUtil.setTargetScale(this, newMaxScale);
        }
    }

    private void burnNearby(LivingEntity owner, float radius) {
        float base = getBaseDamage();
        int sequence = BeyonderUtil.getSequence(owner);
        // Purification bonus is 12 minus the sequence, never below 4; sequence 9 gives 4, sequence
        // 2 gives 10.
        float percentBonus = Math.max(4.0f, 12.0f - sequence);
        // Reach extends to 1.5x the radius, with damage falling off linearly from the
        // sun's edge to the edge of that reach.
        float rayReach = radius * 1.5f;
        for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, rayReach)) {
            if (entity == owner) continue;
            if (BeyonderUtil.areAllies(owner, entity)) {
                // Allies inside the reach still take half the base damage, from a generic source.
                entity.hurt(BeyonderUtil.genericSource(this, entity), base * 0.5f);
            } else {
                double distSqr = entity.distanceToSqr(this.position());
                boolean inSun = distSqr <= radius * radius;
                float amount;
                if (inSun) {
                    // Inside the sun, damage is a flat 4x base, double the strongest value outside
                    // it.
                    amount = base * 4.0f;
                } else {
                    // t is 0 at the sun's edge and 1 at the edge of the reach; with radius 10 an
                    // entity 12.5 blocks away gets t 0.5 and 1.125x base.
                    float t = Mth.clamp((float) ((Math.sqrt(distSqr) - radius) / (rayReach - radius)), 0.0f, 1.0f);
                    amount = Mth.lerp(t, base * 2.0f, base * 0.25f);
                }
                // Spear suns deal a quarter of every amount, falling to 1x base inside the sun.
                if (isSpearSun()) amount *= 0.25f;
                if (BeyonderUtil.isPurifiable(entity)) {
                    BeyonderUtil.applyPurificationDamage(owner, entity, amount, percentBonus);
                } else {
                    entity.hurt(BeyonderUtil.holyFireSource(owner, entity), amount);
                }
                // Longer holy burn inside the sun.
                BeyonderUtil.applyHolyBurn(owner, entity, inSun ? 10 : 5, 1.0f);
                // Spear suns do not melt armour.
                if (!isSpearSun()) meltArmor(entity, sequence);
            }
        }
    }

    /**
     * Deals 50 durability damage to every worn armour piece and, if any was hit, applies
     * armour weakness with an amplifier based on the sequence.
     */
    public static void meltArmor(LivingEntity entity, int sequence) {
        boolean melted = false;
        for (ItemStack armor : entity.getArmorSlots()) {
            // Only stacks with a known equipment slot are damaged, since hurtAndBreak needs the
            // slot to report breakage.
            if (!armor.isEmpty() && armor.getEquipmentSlot() != null) {
                armor.hurtAndBreak(50, entity, armor.getEquipmentSlot());
                melted = true;
            }
        }
        if (melted) {
            // Weakness lasts 200 ticks with amplifier sequence / 2 in integer division, so
            // sequence 7 gives 3.
            BeyonderUtil.applyMobEffect(entity, ModEffects.ARMOR_WEAKNESS, 200, sequence / 2, true, true);
        }
    }

    @Override
    protected AABB interactionBounds() {
        // Interaction bounds grow with the visual scale so the whole sun can be reached, not just
        // the base box.
        return this.getBoundingBox().inflate(BeyonderUtil.getScale(this));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("damage")) this.entityData.set(DAMAGE, tag.getFloat("damage"));
        // Absent keys read as zero, which leaves the sun without an override and not a spear sun.
        this.maxScaleOverride = tag.getFloat("maxScaleOverride");
        this.entityData.set(MANIFESTED, tag.getBoolean("manifested"));
        this.entityData.set(GRAFTED, tag.getBoolean("grafted"));
        this.spearBaseScale = tag.getFloat("spearBaseScale");
        this.spearBaseDamage = tag.getFloat("spearBaseDamage");
        // spearGrowth defaults to 1 because a 0 would make the spear's target radius collapse to
        // 0.
        this.spearGrowth = tag.contains("spearGrowth") ? tag.getFloat("spearGrowth") : 1.0f;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("damage", this.entityData.get(DAMAGE));
        tag.putFloat("maxScaleOverride", this.maxScaleOverride);
        tag.putBoolean("manifested", this.entityData.get(MANIFESTED));
        tag.putBoolean("grafted", this.entityData.get(GRAFTED));
        tag.putFloat("spearBaseScale", this.spearBaseScale);
        tag.putFloat("spearBaseDamage", this.spearBaseDamage);
        tag.putFloat("spearGrowth", this.spearGrowth);
    }
}
