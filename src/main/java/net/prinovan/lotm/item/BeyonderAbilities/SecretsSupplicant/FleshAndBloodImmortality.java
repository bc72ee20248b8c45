/*
 * Lets the user leave a persistent flesh blob as a one-time resurrection anchor and brings them
 * back at it on death. tearOffFlesh spawns the blob, force-loads its chunk and cuts the owner's
 * maximum health by 20%. It links the pair through persistent NBT: the owner stores the blob's
 * UUID and dimension, and the blob stores the owner's UUID. tryFleshResurrection, given a death
 * event, cancels the death if findAnchor still resolves a living blob, then consumes it, restores
 * the owner and teleports them there. onAnchorDeath, validateAnchorOnLogin and removeAnchor undo
 * the link and lift the penalty through clearAnchorData.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.entity.Mobs.FleshBlobMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ForcedChunkCleanup;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

public class FleshAndBloodImmortality extends SimpleAbilityItem {
    /**
     * ANCHOR_TAG and ANCHOR_DIM_TAG live in the owner's persistent data, and ANCHOR_OWNER_TAG
     * lives in the blob's.
     */
    public static final String ANCHOR_TAG = "fleshAndBloodImmortalityAnchor";
    public static final String ANCHOR_DIM_TAG = "fleshAndBloodImmortalityAnchorDim";
    public static final String ANCHOR_OWNER_TAG = "fleshAndBloodImmortalityOwner";
    /**
     * These are fixed modifier ids, so the owner's health penalty and the blob's health bonus can
     * be found and removed again by id.
     */
    private static final UUID TORN_FLESH_HEALTH_UUID = UUID.fromString("6f2b1c84-6c1a-4f0e-9a52-6b1b0d8e37c1");
    private static final UUID ANCHOR_HEALTH_UUID = UUID.fromString("2d94f7a1-3e5c-4f6b-8a0d-7c2e91b4f5a8");

    public FleshAndBloodImmortality(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 3, 900, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The client returns SUCCESS without side effects; every state change below happens on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        // An existing live anchor blocks reuse before any cooldown or spirituality is charged.
        if (findAnchor(player) != null) {
            if (player instanceof ServerPlayer) {
                player.sendSystemMessage(Component.literal("Your flesh is already waiting for you elsewhere.").withStyle(ChatFormatting.DARK_RED));
            }
            return InteractionResult.FAIL;
        }
        addCooldown(player);
        useSpirituality(player);
        tearOffFlesh(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * The owner tag is removed before discarding. If a death event for this blob then reaches
     * onAnchorDeath, it stops at its tag check and leaves the owner's data alone.
     */
    private static void consumeAnchor(FleshBlobMob flesh) {
        flesh.getPersistentData().remove(ANCHOR_OWNER_TAG);
        releaseAnchorChunk(flesh);
        BeyonderUtil.discardWithClientCleanup(flesh);
    }
    /**
     * Removing the health modifier here is what gives back the 20% taken by applyTornFleshCost;
     * the null checks let it run when no modifier was ever added.
     */
    private static void clearAnchorData(LivingEntity owner) {
        var tag = owner.getPersistentData();
        tag.remove(ANCHOR_TAG);
        tag.remove(ANCHOR_DIM_TAG);
        var maxHealth = owner.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.getModifier(ModifierIds.of(TORN_FLESH_HEALTH_UUID)) != null) {
            maxHealth.removeModifier(ModifierIds.of(TORN_FLESH_HEALTH_UUID));
        }
    }

    public static void tearOffFlesh(LivingEntity owner) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        FleshBlobMob flesh = EntityInit.FLESH_BLOB.get().create(level);
        // If create returns null, nothing is spawned or recorded and no health is taken.
        if (flesh == null) return;
        flesh.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0.0f);
        flesh.setOwner(owner);
        flesh.setNoAi(true);
        flesh.setPersistenceRequired();
        flesh.getPersistentData().putUUID(ANCHOR_OWNER_TAG, owner.getUUID());
        var anchorHealth = flesh.getAttribute(Attributes.MAX_HEALTH);
        if (anchorHealth != null) {
            // The bonus is at least 20: damage 15 gives +20 max health, and damage 35 gives +35.
            double bonus = Math.max(20, BeyonderUtil.getDamage(owner, ItemInit.FLESH_AND_BLOOD_IMMORTALITY.get()));
            // Clearing any earlier modifier first lets the same id be added again.
            anchorHealth.removeModifier(ModifierIds.of(ANCHOR_HEALTH_UUID));
            anchorHealth.addPermanentModifier(new AttributeModifier(ModifierIds.of(ANCHOR_HEALTH_UUID), bonus, AttributeModifier.Operation.ADD_VALUE));
        }
        ShadowWorld.conjure(owner, flesh);
        level.addFreshEntity(flesh);
        // Health is filled after the bonus is applied and the blob is added, so it starts at its
        // raised maximum rather than its base one.
        flesh.setHealth(flesh.getMaxHealth());
        // Force-loading keeps the blob loaded, which findAnchor needs because it looks the blob up
        // by UUID in the stored level.
        holdChunkOpen(level, flesh, true);

        CompoundTag tag = owner.getPersistentData();
        tag.putUUID(ANCHOR_TAG, flesh.getUUID());
        // The dimension is stored as its resource location string, which findAnchor parses back
        // into a level key.
        tag.putString(ANCHOR_DIM_TAG, level.dimension().location().toString());

        // The penalty is applied only after the anchor is spawned and recorded.
        applyTornFleshCost(owner);
        owner.sendSystemMessage(Component.literal("You tear a piece of yourself away. It will drag you back from death once.").withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * Returns true when the death was prevented. With no live anchor, the death goes ahead, and a
     * leftover anchor tag is cleared so the health penalty is lifted.
     */
    public static boolean tryFleshResurrection(LivingDeathEvent event) {
        LivingEntity owner = event.getEntity();
        if (owner.level().isClientSide()) return false;
        if (BeyonderUtil.isDeathUnpreventable(owner)) return false;

        FleshBlobMob flesh = findAnchor(owner);
        if (flesh == null) {
            if (owner.getPersistentData().hasUUID(ANCHOR_TAG)) {
                clearAnchorData(owner);
            }
            return false;
        }
        event.setCanceled(true);
        // Level and position come from the blob, so the owner is moved into the anchor's
        // dimension. They are read before consumeAnchor discards it.
        ServerLevel level = (ServerLevel) flesh.level();
        double x = flesh.getX();
        double y = flesh.getY();
        double z = flesh.getZ();
        consumeAnchor(flesh);
        // Clearing data before reviving removes the 20% penalty first, so reviveOwner fills the
        // full restored maximum.
        clearAnchorData(owner);
        reviveOwner(owner);
        EnvisionLocation.envisionLocationTeleport(owner, level, x, y, z);
        owner.sendSystemMessage(Component.literal("Your body fails, and the flesh you left behind becomes you.").withStyle(ChatFormatting.DARK_RED));
        signalResurrection(level, x, y, z, owner);
        return true;
    }

    /**
     * Only blobs carrying an owner tag count. The tag is removed and the chunk released even when
     * the owner isn't loaded.
     */
    public static void onAnchorDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        if (!(dead instanceof FleshBlobMob flesh)) return;
        var fleshTag = flesh.getPersistentData();
        if (!fleshTag.hasUUID(ANCHOR_OWNER_TAG)) return;
        UUID ownerId = fleshTag.getUUID(ANCHOR_OWNER_TAG);
        fleshTag.remove(ANCHOR_OWNER_TAG);
        releaseAnchorChunk(flesh);

        // An owner not loaded in any level is left untouched here; validateAnchorOnLogin clears
        // such data once findAnchor no longer resolves the blob.
        LivingEntity owner = getLivingAcrossLevels(flesh.getServer(), ownerId);
        if (owner == null) return;
        CompoundTag tag = owner.getPersistentData();
        // Comparing UUIDs stops a blob that is no longer the owner's current anchor from clearing
        // the current one.
        if (tag.hasUUID(ANCHOR_TAG) && tag.getUUID(ANCHOR_TAG).equals(flesh.getUUID())) {
            clearAnchorData(owner);
            owner.sendSystemMessage(Component.literal("The flesh you tore away has been destroyed. You are whole again, and mortal.").withStyle(ChatFormatting.DARK_RED));
        }
    }

    public static void validateAnchorOnLogin(LivingEntity owner) {
        if (owner.level().isClientSide()) return;
        if (!owner.getPersistentData().hasUUID(ANCHOR_TAG)) return;
        // A null from findAnchor covers a dead blob, an unloaded or missing entity and an unknown
        // dimension alike.
        if (findAnchor(owner) == null) {
            clearAnchorData(owner);
            owner.sendSystemMessage(Component.literal("The flesh you tore away was destroyed while you were gone. You are whole again, and mortal.").withStyle(ChatFormatting.DARK_RED));
        }
    }

    /**
     * Clears the owner's data even when no live blob is found, so the penalty is always lifted
     * here.
     */
    public static void removeAnchor(LivingEntity owner) {
        if (owner.level().isClientSide()) return;
        FleshBlobMob flesh = findAnchor(owner);
        if (flesh != null) {
            consumeAnchor(flesh);
        }
        clearAnchorData(owner);
    }

    @Nullable
    public static FleshBlobMob findAnchor(LivingEntity owner) {
        CompoundTag tag = owner.getPersistentData();
        if (!tag.hasUUID(ANCHOR_TAG)) return null;
        MinecraftServer server = owner.getServer();
        if (server == null) return null;
        // A malformed dimension string makes tryParse return null, which ends the lookup.
        ResourceLocation dim = ResourceLocation.tryParse(tag.getString(ANCHOR_DIM_TAG));
        ServerLevel level = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        if (level == null) return null;
        Entity found = level.getEntity(tag.getUUID(ANCHOR_TAG));
        if (found instanceof FleshBlobMob flesh && flesh.isAlive() && !flesh.isDeadOrDying()) {
            return flesh;
        }
        return null;
    }



    /**
     * ADD_MULTIPLIED_TOTAL with -0.20 scales the final maximum by 0.8, so 20 max health becomes
     * 16.
     */
    private static void applyTornFleshCost(LivingEntity owner) {
        AttributeInstance maxHealth = owner.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) return;
        maxHealth.removeModifier(ModifierIds.of(TORN_FLESH_HEALTH_UUID));
        maxHealth.addPermanentModifier(new AttributeModifier(ModifierIds.of(TORN_FLESH_HEALTH_UUID), -0.20,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Current health is clamped to the lowered maximum, so an owner at full 20 health drops to
        // 16.
        owner.setHealth(Math.min(owner.getHealth(), owner.getMaxHealth()));
    }

    private static void reviveOwner(LivingEntity owner) {
        owner.setHealth(owner.getMaxHealth());
        owner.clearFire();
        owner.removeAllEffects();
        // Food, saturation and fall distance are reset only for players.
        if (owner instanceof ServerPlayer serverPlayer) {
            serverPlayer.getFoodData().setFoodLevel(20);
            serverPlayer.getFoodData().setSaturation(5.0f);
            serverPlayer.fallDistance = 0.0f;
        }
    }

    private static void signalResurrection(ServerLevel level, double x, double y, double z, LivingEntity revived) {
        // Witnesses are all other living entities in the anchor's level that are alive, have a
        // pathway and are at sequence 3 or lower.
        List<? extends LivingEntity> witnesses = level.getEntities(EntityTypeTest.forClass(LivingEntity.class),
                living -> living != revived && living.isAlive()
                        && BeyonderUtil.getPathway(living) != null
                        && BeyonderUtil.getSequence(living) <= 3);
        DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.45f, 0.03f, 0.06f), 1.5f);
        for (LivingEntity witness : witnesses) {
            Vec3 eye = witness.getEyePosition();
            Vec3 toward = new Vec3(x - eye.x, y - eye.y, z - eye.z);
            // A witness whose eyes sit on the spot is skipped, since its direction vector would be
            // too short to normalize.
            if (toward.lengthSqr() < 1.0E-4) continue;
            Vec3 direction = toward.normalize();
            // Each witness gets 21 particles along its line, spaced 0.25 blocks apart from 1 to 6
            // blocks out: step 0 gives 1.0 and step 20 gives 6.0.
            for (int step = 0; step <= 20; step++) {
                Vec3 point = eye.add(direction.scale(1.0 + step * 0.25));
                level.sendParticles(blood, point.x, point.y, point.z, 1, 0, 0, 0, 0);
            }
        }
    }



    // Keeps the anchor's chunk force-loaded (or releases it) so the anchor can be found while its owner is away.
    private static void holdChunkOpen(ServerLevel level, Entity flesh, boolean add) {
        ChunkPos chunk = new ChunkPos(flesh.blockPosition());
        ForcedChunkCleanup.TICKETS.forceChunk(level, flesh, chunk.x, chunk.z, add, true);
    }

    private static void releaseAnchorChunk(Entity flesh) {
        if (flesh.level() instanceof ServerLevel level) {
            holdChunkOpen(level, flesh, false);
        }
    }

    /**
     * Scans every server level and returns the first loaded living entity with that UUID. It
     * returns null when none is found or the server is null.
     */
    private static LivingEntity getLivingAcrossLevels(MinecraftServer server, UUID uuid) {
        if (server == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(uuid) instanceof LivingEntity living) return living;
        }
        return null;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // These tooltip numbers are literal strings and do not follow the constructor's values.
        tooltipComponents.add(Component.literal("Upon use, tear off a piece of your flesh and leave it where you stand, costing 20% of your maximum health. "
                + "If you die while it lives, you rise again at its side. Only one piece can exist at a time, and your health returns if it is killed."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("900").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // This checks for the tag rather than calling findAnchor, so a stale anchor tag also keeps
        // the priority at 0.
        return (target == null && !livingEntity.getPersistentData().hasUUID(ANCHOR_TAG)) ? 25 : 0;
    }
}
