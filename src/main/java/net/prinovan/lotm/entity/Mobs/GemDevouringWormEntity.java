/*
 * A cave-dwelling mob that eats ore blocks, grows stronger with each one, and keeps a per-block
 * tally that it drops back as items when it dies. DevourOreGoal runs at the highest goal priority.
 * addEatenOre records a block in eatenOres and raises totalOresEaten, while onOreDevoured applies
 * the growth in stats; neither calls the other, so a caller that wants both effects must call
 * both. The tally is written to and read back from NBT so it survives reloads. A persistent-data
 * countdown, "wormCancelFallDistance", goes down by one each server tick and blocks fall damage
 * while it is positive.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.EntityGoals.DevourOreGoal;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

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

public class GemDevouringWormEntity extends LOTMob implements GeoEntity {

    /**
     * GeckoLib per-entity animation cache, handed back by getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Keys are block registry ids in string form and values are how many of that block were eaten;
     * only addEatenOre and readAdditionalSaveData change it.
     */
    private Map<String, Integer> eatenOres = new HashMap<>();
    /**
     * Kept apart from the map and saved on its own, so nothing checks it against the sum of the
     * map's counts.
     */
    private int totalOresEaten = 0;

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public int getCurrentSequence() {
        return 9;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    public GemDevouringWormEntity(EntityType<? extends LOTMob> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Suffocation inside blocks is always ignored, fall damage only while the countdown is at
     * least 1; every other source goes to the superclass.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource pSource) {
        if (pSource.is(DamageTypes.IN_WALL)) {
            return true;
        }
        // getInt yields 0 when the key is absent, so a worm that never had the countdown set takes
        // fall damage normally.
        if (this.getPersistentData().getInt("wormCancelFallDistance") >= 1) {
            if (pSource.is(DamageTypes.FALL)) {
                return true;
            }
        }
        return super.isInvulnerableTo(pSource);
    }

    /**
     * Lower numbers win, so ore devouring at 0 outranks floating and combat; melee attack and
     * looking around share priority 2. For targets the worm strikes back at whoever hurt it, and
     * otherwise hunts silverfish.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new DevourOreGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1, true));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1));
        this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Silverfish.class, false));
    }

    /**
     * Eating the same block twice leaves its entry at 2 and raises the total by 2.
     */
    public void addEatenOre(Block oreBlock) {
        ResourceLocation oreId = BuiltInRegistries.BLOCK.getKey(oreBlock);
        String oreName = oreId.toString();
        eatenOres.put(oreName, eatenOres.getOrDefault(oreName, 0) + 1);
        totalOresEaten++;
    }

    public int getEatenOreCount(Block oreBlock) {
        ResourceLocation oreId = BuiltInRegistries.BLOCK.getKey(oreBlock);
        return eatenOres.getOrDefault(oreId.toString(), 0);
    }

    public int getTotalOresEaten() {
        return totalOresEaten;
    }

    /**
     * Returns a copy, so callers cannot change the stored tally through it.
     */
    public Map<String, Integer> getEatenOres() {
        return new HashMap<>(eatenOres);
    }

    /**
     * containsKey is checked before get so the null from a missing key is never unboxed; the
     * greater-than-zero test matters only for counts read back from NBT, since addEatenOre always
     * stores at least 1.
     */
    public boolean hasEatenOre(Block oreBlock) {
        ResourceLocation oreId = BuiltInRegistries.BLOCK.getKey(oreBlock);
        return eatenOres.containsKey(oreId.toString()) && eatenOres.get(oreId.toString()) > 0;
    }

    /**
     * Each call adds 0.1 to scale, 3 to base max health and 0.6 to base attack, and heals 5. From
     * the default 20 health and 4 attack, three ores give 29 max health and 5.8 attack. Healing
     * comes after the max-health raise, so the new headroom can be filled.
     */
    public void onOreDevoured() {
        BeyonderUtil.setScale(this, BeyonderUtil.getScale(this) + 0.1F);
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.getAttribute(Attributes.MAX_HEALTH).getBaseValue() + 3.0D);
        this.heal(5.0F);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue() + 0.6D);
    }

    @Override
    public void tick() {
        // The countdown runs only on the server and drops by one each tick, so a value of 20
        // covers about 20 ticks; clearing fallDistance each of those ticks means no fall builds up
        // in that window.
        if (!this.level().isClientSide()) {
            if (this.getPersistentData().getInt("wormCancelFallDistance") >= 1) {
                this.getPersistentData().putInt("wormCancelFallDistance", this.getPersistentData().getInt("wormCancelFallDistance") - 1);
                this.fallDistance = 0;
            }
        }
        super.tick();
    }

    @Override
    public Item getCustomDrop() {
        return ItemInit.GEM_DEVOURING_WORM.get();
    }

    @Override
    protected void dropCustomDeathLoot(@NotNull ServerLevel level, @NotNull DamageSource damageSource, boolean recentlyHit) {
        int looting = damageSource.getEntity() instanceof LivingEntity entity ? EnchantmentInit.getLevel(entity.getMainHandItem(), Enchantments.LOOTING) : 0;
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        // One worm item is always dropped on top of whatever the superclass drops.
        this.spawnAtLocation(getCustomDrop());
        if (!level().isClientSide() && !eatenOres.isEmpty()) {
            for (Map.Entry<String, Integer> entry : eatenOres.entrySet()) {
                String oreName = entry.getKey();
                int count = entry.getValue();
                try {
                    // parse throws on a malformed id; the empty catch skips that entry and the
                    // loop goes on with the rest.
                    ResourceLocation oreId = ResourceLocation.parse(oreName);
                    Block oreBlock = BuiltInRegistries.BLOCK.get(oreId);
                    // BuiltInRegistries.BLOCK falls back to air for an unknown id, so ids with no
                    // matching block drop nothing.
                    if (oreBlock != Blocks.AIR) {
                        int maxStackSize = oreBlock.asItem().getDefaultMaxStackSize();
                        int remainingCount = count;
                        // Splits the count into stacks no larger than the item's max stack size;
                        // 130 with a max of 64 drops 64, 64, then 2.
                        while (remainingCount > 0) {
                            int dropAmount = Math.min(remainingCount, maxStackSize);
                            ItemStack itemStack = new ItemStack(oreBlock.asItem(), dropAmount);
                            this.spawnAtLocation(itemStack);
                            remainingCount -= dropAmount;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Command and spawn-egg spawns both set the same "SpawnedByCommand" flag; natural spawns leave
     * it unset.
     */
    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        if (spawnType == MobSpawnType.COMMAND) {
            this.getPersistentData().putBoolean("SpawnedByCommand", true);
        }
        if(spawnType == MobSpawnType.SPAWN_EGG){
            this.getPersistentData().putBoolean("SpawnedByCommand", true);
        }
        return data;
    }

    /**
     * The map is stored as a list of compounds holding "ore" and "count"; an empty map writes no
     * list at all.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("totalOresEaten", totalOresEaten);
        if (!eatenOres.isEmpty()) {
            ListTag oresList = new ListTag();
            for (Map.Entry<String, Integer> entry : eatenOres.entrySet()) {
                CompoundTag oreData = new CompoundTag();
                oreData.putString("ore", entry.getKey());
                oreData.putInt("count", entry.getValue());
                oresList.add(oreData);
            }
            compound.put("eatenOres", oresList);
        }
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        totalOresEaten = compound.getInt("totalOresEaten");
        eatenOres.clear();
        // 9 and 10 are the NBT type ids for list and compound. The map is cleared first so loading
        // into a live entity does not merge with old entries, and a missing list leaves it empty.
        if (compound.contains("eatenOres", 9)) {
            ListTag oresList = compound.getList("eatenOres", 10);
            for (int i = 0; i < oresList.size(); i++) {
                CompoundTag oreData = oresList.getCompound(i);
                String oreName = oreData.getString("ore");
                int count = oreData.getInt("count");
                eatenOres.put(oreName, count);
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Loops the walk animation while moving and the idle one otherwise; it returns CONTINUE in
     * both cases, so the controller never stops.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        if (animationState.isMoving()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.gem_devouring_worm.walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        animationState.getController().setAnimation(RawAnimation.begin().then("animation.gem_devouring_worm.idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel pLevel, LOTMob pOtherParent) {
        // The other parent is ignored; the offspring starts with an empty tally and the default
        // attributes.
        return EntityInit.GEM_DEVOURING_WORM.get().create(pLevel);
    }

    /**
     * Base stats that onOreDevoured raises from.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0f)
                .add(Attributes.ATTACK_DAMAGE, 4f)
                .add(Attributes.ATTACK_SPEED, 3f)
                .add(Attributes.MOVEMENT_SPEED, 0.25F)
                .build();
    }

    /**
     * Passes only below y 0, at raw brightness 0 with no sky darkening applied, and when the
     * standard mob spawn rules also pass.
     */
    public static boolean canSpawnInCaves(EntityType<GemDevouringWormEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return pos.getY() < 0 && level.getRawBrightness(pos, 0) == 0 && checkMobSpawnRules(entityType, level, spawnType, pos, random);
    }

    /**
     * Allows spawning in every dimension except the spirit world, whatever the position; a level
     * that is not a ServerLevel always passes.
     */
    public static boolean checkUndergroundSpawnRules(EntityType<? extends LOTMob> entityType, LevelAccessor level, MobSpawnType mobSpawnType, BlockPos pos, RandomSource randomSource) {
        if (level instanceof ServerLevel serverLevel) {
            ResourceKey<Level> playerDimension = serverLevel.dimension();
            return !playerDimension.equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        }
        return true;
    }

    /**
     * Requires a non-air block directly under the spawn position.
     */
    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> entityType, LevelAccessor level, MobSpawnType mobSpawnType, BlockPos pos, RandomSource randomSource) {
        return !level.getBlockState(pos.below()).isAir();
    }
}
