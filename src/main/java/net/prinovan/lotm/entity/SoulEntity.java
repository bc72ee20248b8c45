/*
 * A short-lived, floating soul entity that a player can graze for abilities. createSoul builds it
 * from a living source, copying the source's owner UUID, display name, pathway, sequences, size
 * and an NBT snapshot of the source into synced data and the persistent tag. Each tick keeps it
 * still apart from a small bob, and the server removes it after a fixed lifetime. On the server,
 * interact checks the grazing rules, then opens an ability-selection menu built from the stored
 * data and removes the soul, so each soul can be grazed at most once.
 */
package net.prinovan.lotm.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedAbilitySelectionMenu;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedSoulHolder;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedUtils;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SoulEntity extends LOTMEntity {

    /**
     * Keys in the persistent tag and the save compound; the same key names are used in both
     * places.
     */
    private static final String UUID_TAG = "SoulOwnerUUID";
    private static final String NAME_TAG = "SoulTextName";
    private static final String PATHWAY_TAG = "SoulPathway";
    private static final String SEQUENCE_TAG = "SoulSequence";


    /**
     * Synced to clients, so the name and owner can be read on both sides. Pathway and the
     * tag-based sequence live only in the persistent tag.
     */
    private static final EntityDataAccessor<String> SOUL_NAME = SynchedEntityData.defineId(SoulEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(SoulEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> SOUL_SEQUENCE = SynchedEntityData.defineId(SoulEntity.class, EntityDataSerializers.INT);

    /**
     * Lifetime in ticks (600 ticks is 30 seconds at 20 ticks per second), counted by age on the
     * server only.
     */
    private static final int LIFETIME = 600;
    private int age = 0;

    public SoulEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // With noPhysics set, and tick zeroing velocity, the soul hovers where it was placed.
        this.noPhysics = true;
    }

    /**
     * Despite the name, this creates nothing: it returns the entity's persistent data tag.
     */
    public CompoundTag getOrCreateTag() {
        return this.getPersistentData();
    }

    public static SoulEntity createSoul(Level level, LivingEntity source) {
        SoulEntity soul = new SoulEntity(EntityInit.SOUL_ENTITY.get(), level);
        // Places the soul one block above the source's feet.
        soul.setPos(source.getX(), source.getY() + 1.0, source.getZ());
        UUID sourceUUID = source.getUUID();
        soul.entityData.set(OWNER_UUID, Optional.of(sourceUUID));
        String displayName;
        // For a PlayerMobEntity, the username's display name is used instead of the entity's
        // regular name.
        if (source instanceof PlayerMobEntity playerMob) {
            displayName = playerMob.getUsername().getDisplayName();
        } else {
            displayName = source.getName().getString();
        }
        soul.entityData.set(SOUL_NAME, displayName);
        soul.getOrCreateTag().putString(NAME_TAG, displayName);
        soul.getOrCreateTag().putUUID(UUID_TAG, sourceUUID);
        // Two sequence values are kept. The synced SOUL_SEQUENCE comes from getActualSequence,
        // while SEQUENCE_TAG (read by getSequence) comes from getSequence.
        soul.setSoulSequence(BeyonderUtil.getActualSequence(source));
        BeyonderClass pathway = BeyonderUtil.getPathway(source);
        if (pathway != null) {
            soul.getOrCreateTag().putString(PATHWAY_TAG, BeyonderUtil.getPathwayName(pathway));
        }
        int sequence = BeyonderUtil.getSequence(source);
        // Lower sequences give bigger souls. Sequence 7 gives scale max(1, 10 - 7) = 3, and
        // sequence 9 or higher is clamped to 1.
        BeyonderUtil.setScale(soul, Math.max(1, 10 - BeyonderUtil.getSequence(source)));
        soul.getOrCreateTag().putInt(SEQUENCE_TAG, sequence);
        soul.getOrCreateTag().put("EntitySnapshot", GrazedSoulHolder.buildSnapshot(source));
        ResourceLocation typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(source.getType());
        soul.getOrCreateTag().putString("EntityTypeId", typeKey != null ? typeKey.toString() : "minecraft:player");
        // Must follow setScale, so the bounding box picks up the new scale through getDimensions.
        soul.refreshDimensions();
        return soul;
    }

    /**
     * Returns an empty tag rather than null when no snapshot was stored.
     */
    public CompoundTag getEntitySnapshot() {
        return this.getOrCreateTag().contains("EntitySnapshot")
                ? this.getOrCreateTag().getCompound("EntitySnapshot")
                : new CompoundTag();
    }

    public EntityDimensions getDimensions(Pose pose) {
        float scale = BeyonderUtil.getScale(this);
        // Grows 0.2 per scale step above 1, and is never below 1. Scale 3 gives 1 + 2 * 0.2 = 1.4
        // for both width and height.
        float size = Math.max(1.0f, 1.0f + (scale - 1.0f) * 0.2f);
        return EntityDimensions.scalable(size, size);
    }

    /**
     * Falls back to "minecraft:player" both here and in createSoul when the type has no registry
     * key.
     */
    public String getEntityTypeId() {
        return this.getOrCreateTag().contains("EntityTypeId")
                ? this.getOrCreateTag().getString("EntityTypeId")
                : "minecraft:player";
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        super.defineSynchedData(pBuilder);
        pBuilder.define(SOUL_NAME, "Soul");
        // Defaults to name "Soul", sequence 9 and no owner until createSoul or loading sets them.
        pBuilder.define(SOUL_SEQUENCE, 9);
        pBuilder.define(OWNER_UUID, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        // The offset is added to Y every tick on both sides, not set. Summing a sine makes the
        // height drift up and down in a cycle of about 63 ticks (2π / 0.1).
        double bobOffset = Math.sin((double)this.tickCount * 0.1) * 0.02;
        this.setDeltaMovement(Vec3.ZERO);
        this.setPos(this.getX(), this.getY() + bobOffset, this.getZ());
        // Age only advances on the server. Because it is saved as SoulAge, a reload resumes the
        // countdown instead of restarting it.
        if (!this.level().isClientSide()) {
            age++;
            if (age >= LIFETIME) {
                this.discard();
            }
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The client reports success at once. All checks and the menu run on the server, which
        // makes the ServerPlayer cast below valid.
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;

        final UUID soulUUID = this.getOwnerUUID();
        // A soul with no owner cannot be grazed and lets the interaction pass through.
        if (soulUUID == null) return InteractionResult.PASS;

        if (soulUUID.equals(player.getUUID())) {
            player.displayClientMessage(Component.literal("You cannot graze your own soul.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        if (GrazedUtils.hasSoul(player, soulUUID)) {
            player.displayClientMessage(Component.literal("You have already grazed this soul.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Check max souls
        int maxSouls = GrazedUtils.getMaxSouls(player);
        int currentCount = GrazedUtils.getGrazedSouls(player).size();
        // Grazing is refused once the player already holds maxSouls souls. With a max of 3 and 3
        // grazed, the count check fails.
        if (currentCount >= maxSouls) {
            player.displayClientMessage(Component.literal(
                    "You cannot graze any more souls! (max " + maxSouls + ")")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // All menu inputs are copied into locals before discard, and the anonymous provider
        // captures these copies.
        final String name = getSoulName();
        final net.minecraft.nbt.CompoundTag snapshot = this.getEntitySnapshot();
        final String entityTypeId = this.getEntityTypeId();
        final BeyonderClass pathway = getPathway();
        final int sequence = getSequence();
        // CompoundTag.getInt returns 0 when the key is absent, and createSoul never writes it.
        final int spirituality = this.getPersistentData().getInt("soulSpirituality");
        final String pathwayName = (pathway != null) ? BeyonderUtil.getPathwayName(pathway) : "No pathway";

        ((ServerPlayer) player).openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("Select Abilities from " + name);
            }
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new GrazedAbilitySelectionMenu(id, inv, soulUUID, name, pathwayName,
                        pathway, sequence, spirituality, snapshot, entityTypeId, p);
            }
        }, buf -> buf.writeInt(this.getId()));

        // Removing the soul once the menu opens stops a second grazing of it.
        this.discard();
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag pCompound) {
        // Restores only the owner, name, synced sequence and age. Pathway and SEQUENCE_TAG are
        // read from the persistent tag by getPathway and getSequence.
        if (pCompound.hasUUID(UUID_TAG)) {
            this.entityData.set(OWNER_UUID, Optional.of(pCompound.getUUID(UUID_TAG)));
        }
        if (pCompound.contains(NAME_TAG)) {
            this.entityData.set(SOUL_NAME, pCompound.getString(NAME_TAG));
        }
        if (pCompound.contains("soulEntitySequence")) {
            setSoulSequence(pCompound.getInt("soulEntitySequence"));
        }
        if (pCompound.contains("SoulAge")) {
            age = pCompound.getInt("SoulAge");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag pCompound) {
        UUID ownerUUID = this.getOwnerUUID();
        if (ownerUUID != null) {
            pCompound.putUUID(UUID_TAG, ownerUUID);
        }
        pCompound.putString(NAME_TAG, this.getSoulName());
        // Writes an empty string and 0 when the persistent tag lacks these keys.
        pCompound.putString(PATHWAY_TAG, this.getOrCreateTag().getString(PATHWAY_TAG));
        pCompound.putInt(SEQUENCE_TAG, this.getOrCreateTag().getInt(SEQUENCE_TAG));
        pCompound.putInt("SoulAge", age);
        pCompound.putInt("soulEntitySequence", getSoulSequence());
    }

    @Nullable
    public UUID getOwnerUUID() {
        return this.entityData.get(OWNER_UUID).orElse(null);
    }

    public String getSoulName() {
        return this.entityData.get(SOUL_NAME);
    }

    public BeyonderClass getPathway() {
        String pathwayString = this.getOrCreateTag().getString(PATHWAY_TAG);
        // With no stored pathway, SEER is assumed rather than null.
        if (pathwayString.isEmpty()) {
            return BeyonderClassInit.SEER.get();
        }
        return BeyonderUtil.getPathwayByName(pathwayString);
    }

    @Override
    public int getSequence() {
        CompoundTag tag = this.getOrCreateTag();
        // Returns 9 when no sequence was stored, matching the synced default.
        return tag.contains(SEQUENCE_TAG) ? tag.getInt(SEQUENCE_TAG) : 9;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isInvulnerable() {
        // Being invulnerable means the soul is removed only by its lifetime or by grazing.
        return true;
    }

    public int getSoulSequence() {
        return this.entityData.get(SOUL_SEQUENCE);
    }

    public void setSoulSequence(int sequence) {
        this.entityData.set(SOUL_SEQUENCE, sequence);
    }
}
