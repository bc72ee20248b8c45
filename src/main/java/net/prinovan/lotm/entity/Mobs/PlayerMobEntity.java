package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.entity.EntityGoals.PlayerMobGoals;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.PlayerMobs.NameManager;
import net.prinovan.lotm.util.PlayerMobs.PlayerName;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * A mob that stands in for a Beyonder player: it goes by a player's name and skin, holds a
 * pathway and a sequence, spirituality and a faith, and fights with its pathway's abilities.
 *
 * <p>What it is used as:
 * <ul>
 *   <li>a wandering Beyonder (spawned naturally, by command or with a group), given a random name
 *       and pathway when it spawns;</li>
 *   <li>a copy of someone ({@link #playerCopy}): a clone made by its creator, wearing their name,
 *       gear and strength. Clones never earn faith;</li>
 *   <li>a body for souls, personas, devils and shadows, which set it up themselves.</li>
 * </ul>
 *
 * <p>How it fights: every {@link #ABILITY_INTERVAL} ticks, with a pathway, it regains
 * spirituality and may cast one of its abilities (the usable ones weighted by their priority),
 * paying their cost. It picks on players with its attack chance (in percent), strikes back at
 * whoever hurts it, and never turns on its creator unless told it may ("canAttackOwner") or on
 * the one it must spare ("dontTargetThem"). It keeps near its home when it has one, flies when
 * flying, and leaves once its max life is over.
 */
public class PlayerMobEntity extends PathfinderMob {
    private static final EntityDataAccessor<String> PATHWAY = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> USERNAME = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> IS_CLONE = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> COLOR_MODE = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> FLY_SPEED = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DEPRIVATION_SHADOW = SynchedEntityData.defineId(PlayerMobEntity.class, EntityDataSerializers.BOOLEAN);

    /** Ticks between two spirituality regenerations and ability casts. */
    private static final int ABILITY_INTERVAL = 70;
    /** How far a mob with a home strays from it. */
    private static final int HOME_RADIUS = 24;

    /** The tint the mob is drawn with. */
    public enum ColorMode {
        NORMAL, BLUE, BLACK, GRAY
    }

    @Nullable
    private BeyonderClass cachedPathway;
    @Nullable
    private UUID creator;
    private boolean soulBound;
    private Faith faith = Faith.NONE;
    private double accumulatedFaith;
    private int attackChance = 50;
    private int maxLife;
    private int spirituality;
    private int maxSpirituality;

    public PlayerMobEntity(EntityType<? extends PlayerMobEntity> type, Level level) {
        super(type, level);
    }

    /** A player mob of the given pathway and sequence, at full spirituality. */
    public PlayerMobEntity(Level level, BeyonderClass pathway, int sequence) {
        // Pathway and sequence go first, since spirituality is capped by the maximum they give.
        this(EntityInit.PLAYER_MOB_ENTITY.get(), level);
        setPathway(pathway);
        setSequence(sequence);
        setSpirituality(getMaxSpirituality());
    }

    public static AttributeSupplier setAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.ATTACK_DAMAGE, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.FOLLOW_RANGE, 35).build();
    }

    /** Player mobs spawn on any solid ground. */
    public static boolean checkPlayerMobSpawnRules(EntityType<PlayerMobEntity> type, ServerLevelAccessor level, MobSpawnType spawnType,
                                                   BlockPos pos, RandomSource random) {
        // The only rule is that the block below is not air. Light, height and biome are not
        // checked.
        return !level.getBlockState(pos.below()).isAir();
    }

    // === Copies ===

    /**
     * A clone of the entity, not yet in the level: its name and skin, pathway, sequence, health,
     * gear, place and facing, made by it.
     */
    public static PlayerMobEntity playerCopy(LivingEntity original) {
        PlayerMobEntity copy = new PlayerMobEntity(EntityInit.PLAYER_MOB_ENTITY.get(), original.level());
        // A player's profile name, another player mob's combined names, or else the entity's shown
        // name.
        String name = original instanceof Player player ? player.getGameProfile().getName()
                : original instanceof PlayerMobEntity mob ? mob.getUsername().getCombinedNames() : original.getName().getString();
        copy.setUsername(name);
        BeyonderClass pathway = BeyonderUtil.getPathway(original);
        // With no pathway on the original, the copy keeps none.
        if (pathway != null) {
            copy.setPathway(pathway);
        }
        copy.setSequence(BeyonderUtil.getSequence(original));
        // Max health goes before health, since setHealth clamps to the maximum. Without this, a
        // copy of a 40-health player would be cut to 20.
        AttributeInstance maxHealth = copy.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(original.getMaxHealth());
        }
        copy.setHealth(original.getHealth());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // The stacks are copied, so the clone's gear is its own.
            copy.setItemSlot(slot, original.getItemBySlot(slot).copy());
        }
        copy.moveTo(original.getX(), original.getY(), original.getZ(), original.getYRot(), original.getXRot());
        copy.setCreator(original);
        copy.setIsClone(true);
        // Filled only now, after pathway and sequence have set the cap.
        copy.setSpirituality(copy.getMaxSpirituality());
        return copy;
    }

    /** Whether the mob is a clone made by the entity. */
    public static boolean isCopyOf(LivingEntity original, PlayerMobEntity mob) {
        // Both must hold: a mob made by the same entity but not flagged as a clone does not count.
        return mob.getIsClone() && original.getUUID().equals(mob.creator);
    }

    /**
     * The body left behind in a nightmare takes its wanderer back: the creator returns to where
     * the copy stands, with the copy's health, and the copy is gone.
     */
    public void mergeNightmareStateCopyBack() {
        LivingEntity owner = getCreator();
        // This only happens within the same level. Otherwise the creator stays where it is, but
        // the copy is still removed.
        if (owner != null && owner.level() == level()) {
            owner.teleportTo(getX(), getY(), getZ());
            owner.setYRot(getYRot());
            owner.setXRot(getXRot());
            // Health is held between 1 and the creator's max. A copy at 0.5 gives 1; a copy at 30,
            // for a creator of max 20, gives 20.
            owner.setHealth(Math.max(1.0F, Math.min(getHealth(), owner.getMaxHealth())));
        }
        discard();
    }

    // === Synced state ===

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PATHWAY, "");
        builder.define(SEQUENCE, 9);
        builder.define(USERNAME, "");
        builder.define(IS_CLONE, false);
        // Stored as an ordinal; getColorMode() handles values out of range.
        builder.define(COLOR_MODE, ColorMode.NORMAL.ordinal());
        builder.define(FLYING, false);
        builder.define(FLY_SPEED, 0.1F);
        builder.define(DEPRIVATION_SHADOW, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients learn the pathway only by its name, so it is looked up again when it changes.
        if (PATHWAY.equals(key)) {
            cachedPathway = BeyonderUtil.getPathwayFromName(entityData.get(PATHWAY));
        }
    }

    @Nullable
    public BeyonderClass getCurrentPathway() {
        return cachedPathway;
    }

    public void setPathway(@Nullable BeyonderClass pathway) {
        cachedPathway = pathway;
        // No pathway is synced as an empty name.
        entityData.set(PATHWAY, pathway == null ? "" : BeyonderUtil.getPathwayName(pathway));
    }

    public int getCurrentSequence() {
        return entityData.get(SEQUENCE);
    }

    public void setSequence(int sequence) {
        entityData.set(SEQUENCE, sequence);
    }

    public PlayerName getUsername() {
        return new PlayerName(entityData.get(USERNAME));
    }

    public void setUsername(PlayerName name) {
        entityData.set(USERNAME, name.getCombinedNames());
    }

    public void setUsername(String name) {
        setUsername(new PlayerName(name));
    }

    public boolean getIsClone() {
        return entityData.get(IS_CLONE);
    }

    public void setIsClone(boolean clone) {
        entityData.set(IS_CLONE, clone);
    }

    public ColorMode getColorMode() {
        int index = entityData.get(COLOR_MODE);
        ColorMode[] modes = ColorMode.values();
        // An ordinal out of range, such as a raw value read from save data, falls back to NORMAL.
        return index >= 0 && index < modes.length ? modes[index] : ColorMode.NORMAL;
    }

    public void setColorMode(ColorMode mode) {
        entityData.set(COLOR_MODE, mode.ordinal());
    }

    public boolean getIsFlying() {
        return entityData.get(FLYING);
    }

    public void setIsFlying(boolean flying) {
        entityData.set(FLYING, flying);
    }

    public float getFlySpeed() {
        return entityData.get(FLY_SPEED);
    }

    public void setFlySpeed(float speed) {
        entityData.set(FLY_SPEED, speed);
    }

    /** A Shadow of Deprivation's flying copy: it is steered by the ability and picks no fights. */
    public boolean isDeprivationShadow() {
        return entityData.get(DEPRIVATION_SHADOW);
    }

    public void setDeprivationShadow(boolean shadow) {
        entityData.set(DEPRIVATION_SHADOW, shadow);
    }

    // === Server state ===

    /** The one who made this mob; null when it has none or on the client. */
    @Nullable
    public LivingEntity getCreator() {
        // Looked up by UUID on each call. It is also null when the creator is not found in the
        // level.
        return creator == null ? null : BeyonderUtil.getLivingEntityFromUUID(level(), creator);
    }

    public void setCreator(@Nullable LivingEntity creator) {
        this.creator = creator == null ? null : creator.getUUID();
    }

    public void setCreator(@Nullable UUID creator) {
        this.creator = creator;
    }

    /** A soul-bound mob is tied to its soul and is not cast out with ordinary copies. */
    public boolean getSoulBound() {
        return soulBound;
    }

    public void setSoulBound(boolean soulBound) {
        this.soulBound = soulBound;
    }

    public Faith getFaith() {
        return faith;
    }

    public void setFaith(Faith faith) {
        this.faith = faith == null ? Faith.NONE : faith;
    }

    public double getAccumulatedFaith() {
        return accumulatedFaith;
    }

    public void setAccumulatedFaith(double value) {
        // Never below 0.
        this.accumulatedFaith = Math.max(0, value);
    }

    public void addAccumulatedFaith(double amount) {
        setAccumulatedFaith(accumulatedFaith + amount);
    }

    /** Chance in percent that the mob picks a fight with a player it sees. */
    public int getAttackChance() {
        return attackChance;
    }

    public void setAttackChance(int attackChance) {
        // Clamped to 0–100.
        this.attackChance = Math.max(0, Math.min(100, attackChance));
    }

    /** Where the mob lives; it wanders no farther than {@link #HOME_RADIUS} from there. */
    public void setHomeVec3(Vector3f home) {
        // Kept as a restriction around the block holding the point; this is what is saved as Home.
        restrictTo(BlockPos.containing(home.x, home.y, home.z), HOME_RADIUS);
    }

    /** Ticks the mob lives; 0 for no limit. */
    public int getMaxLife() {
        return maxLife;
    }

    public void setMaxLife(int maxLife) {
        this.maxLife = maxLife;
    }

    public int getSpirituality() {
        return spirituality;
    }

    public void setSpirituality(int spirituality) {
        // Held in [0, max]. With no pathway and no set maximum, the max is 0 and so is
        // spirituality, so set pathway and sequence first.
        this.spirituality = Math.max(0, Math.min(spirituality, getMaxSpirituality()));
    }

    /** The set maximum, or the pathway's maximum at the mob's sequence when none was set. */
    public int getMaxSpirituality() {
        if (maxSpirituality > 0) {
            return maxSpirituality;
        }
        BeyonderClass pathway = getCurrentPathway();
        int sequence = getCurrentSequence();
        // No pathway, or a sequence outside the pathway's table, gives 0.
        return pathway == null || sequence < 0 || sequence >= pathway.spiritualityLevels().size()
                ? 0 : pathway.spiritualityLevels().get(sequence);
    }

    public void setMaxSpirituality(int maxSpirituality) {
        this.maxSpirituality = maxSpirituality;
    }

    /** The name shown: a custom name, else the player name the mob goes by. */
    @Override
    public @NotNull Component getName() {
        Component custom = getCustomName();
        if (custom != null) {
            return custom;
        }
        String name = getUsername().getDisplayName();
        // An empty player name falls back to the entity type's name.
        return name.isEmpty() ? super.getName() : Component.literal(name);
    }

    // === Behaviour ===

    @Override
    protected void registerGoals() {
        // When goals compete, lower numbers win: floating first, then melee, then the rest.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(4, new PlayerMobGoals.PlayerMobSpawnCowGoals(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The chance is rolled each time the goal tests a player. A player passed over once may
        // still be picked on a later scan.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                player -> mayPickOn(player) && random.nextInt(100) < attackChance));
    }

    /** Whom the mob may go after at all. */
    private boolean mayPickOn(LivingEntity living) {
        CompoundTag data = getPersistentData();
        // The checks run in order: shadow, creator, the one to spare, then allies.
        if (isDeprivationShadow()) {
            return false;
        }
        // The creator is spared unless the persistent flag canAttackOwner is set.
        if (creator != null && creator.equals(living.getUUID()) && !data.getBoolean("canAttackOwner")) {
            return false;
        }
        return !(data.hasUUID("dontTargetThem") && data.getUUID("dontTargetThem").equals(living.getUUID()))
                && !BeyonderUtil.areAllies(this, living);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Every target passes through here, including those from HurtByTargetGoal. So even hitting
        // the mob cannot turn it on those it may not pick on. Null still clears the target.
        super.setTarget(target == null || mayPickOn(target) ? target : null);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // maxLife 0 means no limit. Otherwise the mob leaves on the tick its age reaches maxLife.
        if (maxLife > 0 && tickCount >= maxLife) {
            discard();
            return;
        }
        LivingEntity target = getTarget();
        if (getIsFlying()) {
            // Kept at 0 so that coming down after flight does no fall damage.
            fallDistance = 0;
            if (target != null) {
                BeyonderUtil.handleFlyingWithTarget(this, target);
            }
        }
        // Every 70 ticks, spirituality regenerates even without a target. A mob with no pathway or
        // no AI neither regenerates nor casts.
        if (tickCount % ABILITY_INTERVAL == 0 && getCurrentPathway() != null && !isNoAi()) {
            regenerateSpirituality();
            if (target != null && target.isAlive()) {
                castAbility(target);
            }
        }
    }

    private void regenerateSpirituality() {
        BeyonderClass pathway = getCurrentPathway();
        int sequence = getCurrentSequence();
        // A sequence outside the table regenerates nothing.
        if (pathway == null || sequence < 0 || sequence >= pathway.spiritualityRegen().size()) {
            return;
        }
        // A player regains its regeneration once a second; the mob makes up the whole interval at once.
        setSpirituality(spirituality + pathway.spiritualityRegen().get(sequence) * ABILITY_INTERVAL / 20);
    }

    /** The abilities of the mob's pathway from sequence 9 down to its own. */
    public List<Item> getAbilities() {
        List<Item> abilities = new ArrayList<>();
        BeyonderClass pathway = getCurrentPathway();
        if (pathway == null) {
            return abilities;
        }
        for (Map.Entry<Integer, Item> entry : pathway.getItems(this).entries()) {
            // Keeps keys at or above the mob's sequence: a sequence-7 mob gets those under 9, 8
            // and 7. An item listed under several sequences is added once.
            if (entry.getKey() >= getCurrentSequence() && !abilities.contains(entry.getValue())) {
                abilities.add(entry.getValue());
            }
        }
        return abilities;
    }

    /** Casts one usable ability at the target, picked at random by priority, and pays for it. */
    private void castAbility(LivingEntity target) {
        List<SimpleAbilityItem> usable = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        for (Item item : getAbilities()) {
            // Usable means it can be afforded by its required spirituality and is off cooldown. A
            // priority of 0 or less leaves it out.
            if (item instanceof SimpleAbilityItem ability && spirituality >= ability.getRequiredSpirituality()
                    && BeyonderUtil.getCooldownsForAbility(this, ability) <= 0) {
                int priority = ability.getPriority(this, target);
                if (priority > 0) {
                    usable.add(ability);
                    weights.add(priority);
                    total += priority;
                }
            }
        }
        // With nothing usable, there is no cast this interval.
        if (total <= 0) {
            return;
        }
        // A weighted pick: weights 3 and 1 give a total of 4, so rolls 0–2 pick the first and 3
        // picks the second.
        int roll = random.nextInt(total);
        for (int i = 0; i < usable.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) {
                SimpleAbilityItem ability = usable.get(i);
                // The ability sits in the main hand only for the cast; the held stack is put back
                // afterwards.
                ItemStack held = getMainHandItem().copy();
                setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ability));
                BeyonderUtil.useAvailableAbilityAsMob(this, target);
                setItemInHand(InteractionHand.MAIN_HAND, held);
                // The cost paid is getSpirituality(), while the check above used
                // getRequiredSpirituality(). A result under 0 is held at 0.
                setSpirituality(spirituality - ability.getSpirituality());
                return;
            }
        }
    }

    /** A mob spawned in the world takes a free name, a pathway and the faith that goes with it. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Only a mob without a name draws one, so clones and bodies that were set up keep theirs.
        // useName marks the name as taken.
        if (entityData.get(USERNAME).isEmpty()) {
            PlayerName name = NameManager.INSTANCE.getRandomName();
            NameManager.INSTANCE.useName(name);
            setUsername(name);
        }
        // Only a mob without a pathway gets a random one, with the matching faith and an attack
        // chance of 0–100.
        if (getCurrentPathway() == null) {
            BeyonderClass pathway = BeyonderClassInit.getRandomWorkingPathway();
            setPathway(pathway);
            // Most wanderers are low sequences: 9 to 5.
            setSequence(5 + random.nextInt(5));
            setFaith(Faith.fromPathway(pathway));
            setAttackChance(random.nextInt(101));
        }
        // Refilled on every spawn, after the pathway may have changed.
        setSpirituality(getMaxSpirituality());
        return data;
    }

    // === Saving ===

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The pathway is saved by name, as it is synced.
        tag.putString("Pathway", entityData.get(PATHWAY));
        tag.putInt("Sequence", getCurrentSequence());
        tag.putString("Username", entityData.get(USERNAME));
        tag.putBoolean("IsClone", getIsClone());
        // Saved as an ordinal and read back raw; getColorMode() guards the range.
        tag.putInt("ColorMode", getColorMode().ordinal());
        tag.putBoolean("Flying", getIsFlying());
        tag.putFloat("FlySpeed", getFlySpeed());
        tag.putBoolean("DeprivationShadow", isDeprivationShadow());
        if (creator != null) {
            tag.putUUID("Creator", creator);
        }
        tag.putBoolean("SoulBound", soulBound);
        tag.putString("Faith", faith.getPathwayName());
        tag.putDouble("AccumulatedFaith", accumulatedFaith);
        tag.putInt("AttackChance", attackChance);
        tag.putInt("MaxLife", maxLife);
        tag.putInt("MaxSpirituality", maxSpirituality);
        tag.putInt("Spirituality", spirituality);
        if (hasRestriction()) {
            // Home is packed as a long and read back with BlockPos.of.
            tag.putLong("Home", getRestrictCenter().asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Pathway and sequence are read before spirituality, since with MaxSpirituality 0 they
        // give the cap.
        setPathway(BeyonderUtil.getPathwayFromName(tag.getString("Pathway")));
        setSequence(tag.getInt("Sequence"));
        entityData.set(USERNAME, tag.getString("Username"));
        setIsClone(tag.getBoolean("IsClone"));
        entityData.set(COLOR_MODE, tag.getInt("ColorMode"));
        setIsFlying(tag.getBoolean("Flying"));
        // If FlySpeed is absent, the default 0.1 is kept.
        if (tag.contains("FlySpeed")) {
            setFlySpeed(tag.getFloat("FlySpeed"));
        }
        setDeprivationShadow(tag.getBoolean("DeprivationShadow"));
        // If no creator is saved, it is cleared.
        creator = tag.hasUUID("Creator") ? tag.getUUID("Creator") : null;
        soulBound = tag.getBoolean("SoulBound");
        faith = Faith.byPathwayName(tag.getString("Faith"));
        accumulatedFaith = tag.getDouble("AccumulatedFaith");
        attackChance = tag.getInt("AttackChance");
        maxLife = tag.getInt("MaxLife");
        // The maximum goes first, as the spirituality is held under it.
        maxSpirituality = tag.getInt("MaxSpirituality");
        setSpirituality(tag.getInt("Spirituality"));
        if (tag.contains("Home")) {
            restrictTo(BlockPos.of(tag.getLong("Home")), HOME_RADIUS);
        }
    }
}
