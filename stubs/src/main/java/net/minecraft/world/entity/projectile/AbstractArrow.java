// Stand-in for the host's net.minecraft.world.entity.projectile.AbstractArrow: an arrow that falls, hurts by its speed times base damage and sticks in blocks.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    @Nullable
    private ItemStack firedFromWeapon;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItem, @Nullable ItemStack weapon) {
        this(type, level);
        this.pickupItemStack = pickupItem.copy();
        this.firedFromWeapon = weapon == null ? null : weapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItem, weapon);
        setOwner(owner);
        if (owner instanceof Player) {
            pickup = Pickup.ALLOWED;
        }
    }

    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getPickupItem() {
        return pickupItemStack.isEmpty() ? getDefaultPickupItem() : pickupItemStack.copy();
    }

    @Override
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    public void setCritArrow(boolean crit) {
        this.critArrow = crit;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            inGroundTime++;
            // Only the despawn countdown runs for a stuck arrow here, while Minecraft also lets a
            // stuck arrow fall again once the block holding it is gone, which this stub never
            // does.
            if (!level().isClientSide() && ++life >= 1200) {
                discard();
            }
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (isRemoved() || inGround) {
                return;
            }
        }
        // This stub never counts shakeTime down, unlike Minecraft, which lowers it each tick, so
        // after onHitBlock sets it to 7 the shakeTime check in playerTouch is never passed.
        moveWithDrag(isInWater() ? 0.6F : 0.99F);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, 2.147483647E9));
        if (critArrow) {
            damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, 2147483647L);
        }
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner == null ? this : owner);
        if (owner instanceof LivingEntity livingOwner) {
            livingOwner.setLastHurtMob(target);
        }
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                doPostHurtEffects(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // No hit sound is played here, unlike Minecraft's arrow, which plays its ground-hit sound
        // when it lands in a block.
        super.onHitBlock(result);
        Vec3 delta = result.getLocation().subtract(getX(), getY(), getZ());
        setDeltaMovement(delta);
        Vec3 offset = delta.normalize().scale(0.05);
        setPos(getX() + offset.x + delta.x, getY() + offset.y + delta.y, getZ() + offset.z + delta.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        shakeTime = 7;
        setCritArrow(false);
    }

    @Override
    public void playerTouch(Player player) {
        if (!level().isClientSide() && inGround && shakeTime <= 0) {
            boolean taken = pickup == Pickup.ALLOWED && player.getInventory().add(getPickupItem())
                    || pickup == Pickup.CREATIVE_ONLY && player.getAbilities().instabuild;
            if (taken) {
                discard();
            }
        }
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Shake time and the firing weapon are not saved here, unlike Minecraft, which stores both
        // with the arrow.
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        if (!pickupItemStack.isEmpty()) {
            tag.put("item", pickupItemStack.save(level().registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        if (tag.contains("damage", Tag.TAG_ANY_NUMERIC)) {
            baseDamage = tag.getDouble("damage");
        }
        pickup = Pickup.byOrdinal(tag.getByte("pickup"));
        critArrow = tag.getBoolean("crit");
        if (tag.contains("item", Tag.TAG_COMPOUND)) {
            pickupItemStack = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("item"));
        }
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        public static Pickup byOrdinal(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal];
        }
    }
}
