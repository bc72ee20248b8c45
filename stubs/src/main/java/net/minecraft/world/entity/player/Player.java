// Stand-in for the host's net.minecraft.world.entity.player.Player: a living entity with a game profile, inventory, abilities, food, experience, item cooldowns and menus; its tick posts PlayerTickEvent.Pre/Post.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns = createItemCooldowns();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    public int takeXpDelay;
    public float oBob;
    public float bob;
    private int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        setUUID(profile.getId());
        this.gameProfile = profile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.SUBMERGED_MINING_SPEED)
                .add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean isLocalPlayer() {
        return false;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    @Override
    public Component getDisplayName() {
        // The game's getDisplayName formats the name with the player's team and adds hover and
        // click events; this stub returns the plain profile name.
        return getName();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The game picks the size by pose, smaller when crouching, swimming or sleeping; this stub
        // always returns the standing size.
        return STANDING_DIMENSIONS;
    }

    // ---- messages (the server player passes them to the host) ----

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void onUpdateAbilities() {
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- ticking ----

    /** Posts PlayerTickEvent.Pre, ticks the living entity, food, cooldowns and inventory, then posts PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        noPhysics = isSpectator();
        if (takeXpDelay > 0) {
            takeXpDelay--;
        }
        // After waking, the game keeps counting up to 110 before resetting the sleep counter; this
        // stub resets it to 0 at once.
        if (isSleeping()) {
            sleepCounter = Math.min(sleepCounter + 1, 100);
        } else {
            sleepCounter = 0;
        }
        super.tick();
        if (!level().isClientSide() && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        inventory.tick();
        oBob = bob;
        super.aiStep();
        if (!level().isClientSide()) {
            foodData.tick(this);
        }
        // The game touches only one randomly chosen experience orb per tick along with the other
        // entities; this stub touches every nearby entity, orbs included.
        if (getHealth() > 0.0F && !isSpectator()) {
            AABB area = isPassenger() && !getVehicle().isRemoved()
                    ? getBoundingBox().minmax(getVehicle().getBoundingBox()).inflate(1.0, 0.0, 1.0)
                    : getBoundingBox().inflate(1.0, 0.5, 1.0);
            for (Entity entity : level().getEntities(this, area, e -> !e.isRemoved())) {
                entity.playerTouch(this);
            }
        }
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        yHeadRot = getYRot();
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }

    // ---- combat ----

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return Mth.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** Posts AttackEntityEvent (cancellable), then hits the target with attack damage scaled by the attack strength. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        if (!target.isAttackable() || target.skipAttackInteraction(this)) {
            return;
        }
        // The game also adds enchantment damage, critical hits while falling, sweeping hits,
        // sounds and stats; this stub deals only the attribute damage scaled by attack strength.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        if (damage > 0.0F) {
            boolean hurt = target.hurt(damageSources().playerAttack(this), damage);
            if (hurt) {
                float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (isSprinting() && strength > 0.9F ? 1.0F : 0.0F);
                if (knockback > 0.0F && target instanceof LivingEntity living) {
                    float yaw = getYRot() * ((float) Math.PI / 180.0F);
                    living.knockback(knockback * 0.5F, Mth.sin(yaw), -Mth.cos(yaw));
                    setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
                    setSprinting(false);
                }
                setLastHurtMob(target);
                ItemStack weapon = getMainHandItem();
                if (target instanceof LivingEntity living && !weapon.isEmpty()) {
                    weapon.hurtEnemy(living, this);
                }
                causeFoodExhaustion(0.1F);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        noActionTime = 0;
        if (isDeadOrDying()) {
            return false;
        }
        // The game first scales difficulty-scaled damage by difficulty (zero in peaceful, half
        // plus one capped at the amount on easy, 1.5 times on hard); this stub passes the amount
        // unchanged.
        return amount == 0.0F ? false : super.hurt(source, amount);
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // The game destroys items with the curse of vanishing before dropping the rest; this stub
        // drops everything.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            inventory.dropAll();
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        reapplyPosition();
        if (!isSpectator()) {
            clearFire();
        }
        // When the source is known the game pushes the body back along the hurt direction; this
        // stub always lifts it straight up.
        setDeltaMovement(0.0, 0.1, 0.0);
    }

    private void reapplyPosition() {
        setPos(getX(), getY(), getZ());
    }

    // ---- food and experience ----

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) {
            foodData.addExhaustion(exhaustion);
        }
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + points, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float carry = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + carry / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- items ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) {
                    inventory.items.set(inventory.selected, stack);
                } else {
                    inventory.offhand.set(0, stack);
                }
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> {
            }
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** Throws the stack into the world: forward from the eyes, or scattered around when dropped on death. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        if (level().isClientSide()) {
            swing(InteractionHand.MAIN_HAND);
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(this);
        }
        if (dropAround) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2F, Mth.cos(angle) * speed);
        } else {
            float pitch = Mth.sin(getXRot() * ((float) Math.PI / 180.0F));
            float cosPitch = Mth.cos(getXRot() * ((float) Math.PI / 180.0F));
            float yaw = Mth.sin(getYRot() * ((float) Math.PI / 180.0F));
            float cosYaw = Mth.cos(getYRot() * ((float) Math.PI / 180.0F));
            item.setDeltaMovement(-yaw * cosPitch * 0.3F, -pitch * 0.3F + 0.1F, cosYaw * cosPitch * 0.3F);
        }
        if (!level().isClientSide()) {
            addDrop(item);
        }
        return item;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** NeoForge: opens the menu with extra data for the client's copy of it (the server player's does). */
    public OptionalInt openMenu(@Nullable MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        return openMenu(provider);
    }

    /** NeoForge: opens the menu with the block position as its extra data. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, net.minecraft.core.BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The game also saves the sleep timer, score, enchanting seed, ender chest contents and
        // shoulder entities; this stub writes only these keys.
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The game resets the UUID to the profile's and copies the saved walking speed into the
        // movement speed attribute on load; this stub does neither.
        super.readAdditionalSaveData(tag);
        if (tag.contains("Inventory", Tag.TAG_LIST)) {
            inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        }
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return !abilities.flying;
    }

    @Override
    public boolean isAlwaysTicking() {
        return true;
    }
}
