/*
 * A floating spirit that picks a random texture index when it is created, keeps that index synced
 * and saved, and on the server damages its target every 40 ticks while close enough. Its preferred
 * distance from the target shrinks once its bind time reaches 1. Its minimum float height follows
 * the ground surface under it, and a single looping idle clip drives its GeckoLib animation.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class SpiritEntity extends LOTMSpirit implements GeoEntity {
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Index of the texture variant, synced so that clients draw the variant the server picked.
     */
    private static final EntityDataAccessor<Integer> TEXTURE_CHOICE =
            SynchedEntityData.defineId(SpiritEntity.class, EntityDataSerializers.INT);
    public SpiritEntity(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel, SpiritDefinitionInit.SPIRIT);
        // The index is the int-truncated result of BeyonderUtil.getPositiveRandomInRange(6). For a
        // loaded entity, readAdditionalSaveData replaces it with the saved value, so the variant
        // survives reloads.
        int random = (int) BeyonderUtil.getPositiveRandomInRange(6);
        setTextureChoice(random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The entry must be defined here, because the constructor's setTextureChoice writes to it
        // as soon as super returns.
        builder.define(TEXTURE_CHOICE, 0);
    }


    @Override public Item getSpiritSummoningItem() {return Items.GHAST_TEAR;}
    @Override public int getSpiritSummoningAmount() {return 10;}
    @Override public int getSpiritHorizontalRange() {return 50;}
    @Override public int getSpiritMaxHeight() {return 120;}
    @Override public float getSpiritFloatSpeed() {return 0.125f;}
    @Override public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        int width = target == null ? 0 : (int) target.getBbWidth();
        // A bound spirit (bind time 1 or more) keeps 2 blocks plus the target's truncated width;
        // an unbound one keeps 4 plus that width. For a 1.4-wide target that is 3 or 5.
        if (this.getBindTime() >= 1) {
            return 2 + width;
        }
        return 4 + width;
    }

    @Override
    public float getFlySpeed() {
       return 0.07f;
    }

    /**
     * Recomputed on every call from the surface height at the current x and z, so the floor
     * follows the terrain below.
     */
    @Override public int getSpiritMinHeight() {return (int) BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());}

    @Override
    public void tick() {
        super.tick();
        // Damage is applied on the server only, and only when a target is set.
        if (this.level().isClientSide) return;
        LivingEntity target = this.getTarget();
        if (target == null) return;
        // Every 40 ticks, a target nearer than 2.5 plus scaleSize() takes 6 generic damage; a
        // scaleSize of 1 allows 3.5 blocks.
        if (tickCount % 40 == 0 && target.distanceTo(this) < 2.5f + this.scaleSize()) {
            target.hurt(BeyonderUtil.genericSource(this, target), 6f);
        }
    }

    @Override public int getCurrentSequence() {return 9;}
    @Override public int getMentalStrength() {return 20;}

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        return null;
    }

    public int getTextureChoice() {return this.entityData.get(TEXTURE_CHOICE);}
    public void setTextureChoice(int textureChoice) { this.entityData.set(TEXTURE_CHOICE, textureChoice);}

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A missing key reads as 0 and overrides the constructor's random pick with variant 0.
        this.setTextureChoice(compound.getInt("TextureChoice"));
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("TextureChoice", this.getTextureChoice());
    }

    /**
     * Always loops the idle clip, whatever the spirit is doing.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        animationState.getController().setAnimation(RawAnimation.begin().then("animation.spirit.idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() {return this.cache;}

    /**
     * Movement speed equals getFlySpeed's 0.07, and the damage in tick is a fixed 6 regardless of
     * ATTACK_DAMAGE.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0)
                .add(Attributes.ATTACK_SPEED, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.07f)
                .build();
    }
}
