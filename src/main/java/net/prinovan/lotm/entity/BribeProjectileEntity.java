/*
 * Throws an item that, on any hit, applies a bribe effect from LawyerBribe to every living entity
 * within 6 blocks of its bounding box except the owner. It then drops a copy of its item half a
 * block above the hit point and removes itself. The effect is picked by a bribe type string set
 * through setBribeType and kept in save data. As an interactable it also resolves clashes with
 * nearby interactables each server tick, and it tracks damage taken against a maximum that grows
 * with the owner's sequence.
 */
package net.prinovan.lotm.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.prinovan.lotm.item.BeyonderAbilities.Lawyer.LawyerBribe;
import net.prinovan.lotm.util.BeyonderUtil;

public class BribeProjectileEntity extends ThrowableItemProjectile implements LOTMInteractable {
    private String bribeType;

    public BribeProjectileEntity(EntityType<? extends BribeProjectileEntity> type, Level level) {
        super(type, level);
    }
    private static final int DEFAULT_SEQUENCE = 7;
    private static final int DEFAULT_MAX_HEALTH = 50;
    /**
     * Starts at 0 and only goes down as damage is taken, so its negative value is the total damage
     * so far.
     */
    private int lotmHealthValue = 0;
    @Override public int lotmSequence() { return DEFAULT_SEQUENCE; }
    @Override public int lotmHealth() { return lotmHealthValue; }
    @Override public int lotmMaxHealth() {
        int max = DEFAULT_MAX_HEALTH;
        if (getOwner() instanceof LivingEntity ownerLiving) {
            int ownerSeq = BeyonderUtil.getSequence(ownerLiving);
            // Only owner sequences 0 to 6 raise the cap; e.g. sequence 5 gives 50 * 2 = 100 and
            // sequence 0 gives 350, while any other value or a non-living owner keeps 50.
            if (ownerSeq >= 0 && ownerSeq < DEFAULT_SEQUENCE) max *= (DEFAULT_SEQUENCE - ownerSeq);
        }
        return max;
    }
    @Override public Entity lotmOwner() { return getOwner(); }
    @Override public Entity lotmEntity() { return this; }
    @Override
    public void lotmHurt(int amount) {
        lotmHealthValue -= amount;
        // Removed once total damage reaches the maximum; e.g. with a maximum of 100, hits of 60
        // and 40 bring the health to -100 and 0 is reached.
        if (lotmHealthValue + lotmMaxHealth() <= 0) this.discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // Resolve clashes with nearby interactables; stop once removed or a clash ends processing.
        for (Entity e : BeyonderUtil.getEntitiesNearby(this, Entity.class, 0.3,
                e -> e != this && e instanceof LOTMInteractable)) {
            // A clash earlier in this loop may have discarded this entity, so later candidates are
            // skipped.
            if (this.isRemoved()) return;
            if (LOTMInteractable.resolveClash(this, (LOTMInteractable) e)) return;
        }
    }

    public void setBribeType(String type) {
        this.bribeType = type;
    }

    public String getBribeType() {
        return this.bribeType;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) {
            return;
        }
        // Effects are applied before the item drop and removal, while the owner and bounding box
        // are still available.
        applyBribe();
        // The stack is copied so the dropped item does not share the projectile's own stack.
        ItemEntity item = new ItemEntity(level(), result.getLocation().x,
                result.getLocation().y + 0.5, result.getLocation().z, getItem().copy());
        level().addFreshEntity(item);
        discard();
    }

    private void applyBribe() {
        AABB area = this.getBoundingBox().inflate(6.0);
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, area);
        Entity eOwner = this.getOwner();
        // Without a living owner no effect is applied, but the item is still dropped and the
        // projectile removed.
        if (!(eOwner instanceof LivingEntity)) {
            return;
        }
        LivingEntity owner = (LivingEntity) eOwner;
        for (LivingEntity target : entities) {
            if (target == this.getOwner()) continue;
            // A type string matching none of the four cases applies nothing to that target.
            switch (bribeType) {
                case "arrogance":
                    LawyerBribe.bribeArrogance(owner, target);
                    break;
                case "weaken":
                    LawyerBribe.bribeWeaken(owner, target);
                    break;
                case "charm":
                    LawyerBribe.bribeCharm(owner, target);
                    break;
                case "connection":
                    LawyerBribe.bribeConnection(owner, target);
                    break;
            }
        }
    }

    @Override
    protected Item getDefaultItem() {
        return Items.IRON_INGOT;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An unset type writes no key.
        if (this.bribeType != null) {
            tag.putString("BribeType", this.bribeType);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.bribeType = tag.getString("BribeType");
    }
}
