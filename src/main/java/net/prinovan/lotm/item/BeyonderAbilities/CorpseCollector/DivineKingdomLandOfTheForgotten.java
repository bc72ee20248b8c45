/*
 * Raises and runs a toggled domain whose whole state lives in the caster's persistent NBT under
 * the divineKingdom* keys. useAbility records the center, dimension and a starting radius, places
 * an anchor block and registers tickDomain on the EventManager regular loop. Each tick the radius
 * grows toward getMaxRadius, newly covered surface rings are rotted into grass, and at fixed
 * intervals hostiles are contained, the boundary is drawn, crosses are planted and recalled into
 * hover slots, decay timers count down and fog state is sent to nearby players. Every block change
 * goes through ChangeLog so that deactivate can replay the log, restore terrain, discard the
 * caster's crosses and clear the keys. castVolley launches idle crosses at targets the caster is
 * looking at.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.blocks.DivineKingdomBlockEntity;
import net.prinovan.lotm.entity.CrossEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.DivineKingdomFogS2C;
import net.prinovan.lotm.networking.packet.DivineKingdomVolleyC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

/**
 * Corpse Collector domain (Divine Kingdom | Land of the Forgotten). Opens a
 * radius around the user where the ground rots into grass, crosses crawl out
 * of the earth, and hostiles caught inside are slowed and kept in. While the
 * domain is up, crosses hover around the user and are launched in volleys at
 * whatever the user is looking at.
 */
public class DivineKingdomLandOfTheForgotten extends LeftClickHandlerSkill {

    /** Maximum crosses orbiting the user. */
    public static final int MAX_HOVERING = 30;
    /** Crosses launched per attack. */
    public static final int VOLLEY_SIZE = 15;

    /**
     * Binds the skill to the Corpse Collector pathway; the three numeric arguments are passed
     * through to LeftClickHandlerSkill unchanged.
     */
    public DivineKingdomLandOfTheForgotten(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 0, 3000, 20);
    }

    /** Domain radius after a full expansion; grows with lower sequences, never below 40. */
    public static float getMaxRadius(LivingEntity user) {
        // Each sequence step is worth 12 blocks. Sequence 0 gives 160, sequence 5 gives 100 and
        // sequence 9 gives 52. Sequence 10 and every higher value land on the 40-block floor.
        return Math.max(40.0F, 160.0F - BeyonderUtil.getSequence(user) * 12.0F);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // checkAll only gates activation. When the domain is already up, a second use always
        // reaches the dismiss branch, even if those checks would now fail.
        if (!entity.getPersistentData().getBoolean("divineKingdomActive") && !checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        // The client reports success without touching state; every NBT write and world change
        // below runs only on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        CompoundTag data = entity.getPersistentData();
        // The same use toggles the domain. An active domain is torn down here before any of the
        // activation steps run.
        if (data.getBoolean("divineKingdomActive")) {
            deactivate(entity);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("The Land of the Forgotten sinks away.")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResult.SUCCESS;
        }
        // placement is refused before any Spirituality is spent or cooldown starts
        if (ShadowWorld.refusesPlacement(entity)) {
            return InteractionResult.FAIL;
        }
        // Divine Kingdom barred within the domain range around the spawn point
        if (BeyonderUtil.refuseAreaNearSpawn(entity, getMaxRadius(entity), "The Land of the Forgotten")) {
            return InteractionResult.FAIL;
        }

        // Spirituality and cooldown are charged only after both refusals above have passed.
        useSpirituality(entity);
        addCooldown(entity);
        data.putBoolean("divineKingdomActive", true);
        // The dimension id is stored so domainLevel can find this level later, even after the
        // caster has moved to another dimension.
        data.putString("divineKingdomDimension", level.dimension().location().toString());
        data.putDouble("divineKingdomX", entity.getX());
        // The center sits at half the caster's height. Later ground scans start from this Y, and
        // the distance checks measure from it.
        data.putDouble("divineKingdomY", entity.getY() + entity.getBbHeight() / 2);
        data.putDouble("divineKingdomZ", entity.getZ());
        // The domain starts at radius 8 and tickDomain adds 1.5 per tick. With a maximum of 100,
        // the cap is reached on the 62nd tick: 8 + 61 × 1.5 = 99.5, then the next tick clamps to
        // 100.
        data.putFloat("divineKingdomRadius", 8.0F);
        // place the domain anchor block in the first free spot at or up to four blocks above the center
        BlockPos anchor = BlockPos.containing(entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ());
        // Checks the center block and up to four blocks above it, five positions in all. If none
        // of them is air, no anchor is placed and no anchor position is stored, so deactivate has
        // nothing to remove.
        int lifted = 0;
        while (lifted < 4 && !level.getBlockState(anchor).isAir()) {
            anchor = anchor.above();
            lifted++;
        }
        if (level.getBlockState(anchor).isAir()) {
            level.setBlock(anchor, BlockInit.DIVINE_KINGDOM_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            // The owner is set only if the placed block actually produced a
            // DivineKingdomBlockEntity.
            if (level.getBlockEntity(anchor) instanceof DivineKingdomBlockEntity block) {
                block.setOwner(entity);
            }
            data.putLong("divineKingdomAnchorPos", anchor.asLong());
        }
        // Registration here is what makes tickDomain run. deactivate removes the same function
        // again.
        EventManager.addToRegularLoop(entity, EFunctions.DIVINE_KINGDOM.get());
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 2.0F, 0.4F);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Divine Kingdom: Land of the Forgotten")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Level the domain was raised in; {@code null} on the client or if that dimension isn't available. */
    @Nullable
    public static ServerLevel domainLevel(LivingEntity entity) {
        // Returns null on the client. Every caller treats null as "no usable domain level".
        if (!(entity.level() instanceof ServerLevel level)) {
            return null;
        }
        String recorded = entity.getPersistentData().getString("divineKingdomDimension");
        // An empty or unparsable stored id falls back to the level the entity is currently in.
        ResourceLocation id = recorded.isEmpty() ? null : ResourceLocation.tryParse(recorded);
        if (id == null) {
            return level;
        }
        // getLevel returns null for a dimension the server doesn't hold, so deactivate then skips
        // all world cleanup.
        return level.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /** Remove the user's Divine Kingdom state and revert its terrain. */
    public static void deactivate(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        ServerLevel level = domainLevel(entity);
        // When the level can't be resolved, or the flag is already off, only the NBT keys below
        // are cleared. Terrain, crosses and the anchor are left untouched in that case.
        if (level != null && data.getBoolean("divineKingdomActive")) {
            Vec3 center = new Vec3(data.getDouble("divineKingdomX"), data.getDouble("divineKingdomY"),
                    data.getDouble("divineKingdomZ"));
            double radius = data.getFloat("divineKingdomRadius");
            // The search area is the axis-aligned box around the center, so entities standing in
            // the box corners beyond the circular radius also lose their decay value.
            for (LivingEntity other : BeyonderUtil.getEntitiesInArea(entity, LivingEntity.class, level,
                    new AABB(center, center).inflate(radius))) {
                other.getPersistentData().remove("landOfTheForgottenDecay");
            }
            for (CrossEntity cross : BeyonderUtil.getEntitiesInArea(entity, CrossEntity.class, level,
                    new AABB(center, center).inflate(radius))) {
                // Only the caster's own crosses inside the box are discarded; crosses belonging to
                // other owners stay.
                if (cross.getOwner() == entity) {
                    cross.discard();
                }
            }
            // This must run before the palette and position keys are removed below, because
            // restoreTerrain reads them from the same tag.
            restoreTerrain(level, data);
            // Sending active=false tells every player within radius + 48 that they are no longer
            // inside the domain.
            syncDomainFog(level, entity, center, radius, false);
            if (data.contains("divineKingdomAnchorPos")) {
                BlockPos anchorPos = BlockPos.of(data.getLong("divineKingdomAnchorPos"));
                // The anchor position is removed only if it still holds the anchor block, so a
                // block placed there since activation survives.
                if (level.getBlockState(anchorPos).is(BlockInit.DIVINE_KINGDOM_BLOCK.get())) {
                    level.removeBlock(anchorPos, false);
                }
            }
        }
        data.remove("divineKingdomDimension");
        data.remove("divineKingdomAnchorPos");
        // The flag is written as false rather than removed; getBoolean reads both the same way.
        data.putBoolean("divineKingdomActive", false);
        data.remove("divineKingdomX");
        data.remove("divineKingdomY");
        data.remove("divineKingdomZ");
        data.remove("divineKingdomRadius");
        data.remove("divineKingdomCorruptedRadius");
        data.remove("divineKingdomPalette");
        data.remove("divineKingdomBlockPos");
        data.remove("divineKingdomBlockIdx");
        EventManager.removeFromRegularLoop(entity, EFunctions.DIVINE_KINGDOM.get());
    }

    private static boolean isDomainBlock(Block block) {
        return block == BlockInit.UNDERWORLD_GRASS_BLOCK.get() || block == Blocks.STONE
                || block == Blocks.GRAVEL || block == Blocks.NETHERRACK || block == Blocks.RED_TERRACOTTA;
    }

    /**
     * Decodes the stored palette once, then replays the parallel position and index arrays from
     * oldest to newest. The loop runs over the shorter of the two arrays, and out-of-range indices
     * are skipped. When a position was logged twice, for example rotted and then covered by a
     * spike, the first entry restores the original block. The later entry then finds no domain
     * block and is skipped, unless the original was itself one of the domain blocks.
     */
    private static void restoreTerrain(ServerLevel level, CompoundTag data) {
        ListTag paletteTag = data.getList("divineKingdomPalette", Tag.TAG_COMPOUND);
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < paletteTag.size(); i++) {
            palette[i] = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), paletteTag.getCompound(i));
        }
        long[] positions = data.getLongArray("divineKingdomBlockPos");
        int[] indices = data.getIntArray("divineKingdomBlockIdx");
        int count = Math.min(positions.length, indices.length);
        for (int i = 0; i < count; i++) {
            int paletteIndex = indices[i];
            if (paletteIndex < 0 || paletteIndex >= palette.length) {
                continue;
            }
            BlockPos pos = BlockPos.of(positions[i]);
            // only revert blocks that still hold domain terrain
            if (isDomainBlock(level.getBlockState(pos).getBlock())) {
                level.setBlock(pos, palette[paletteIndex], Block.UPDATE_ALL);
            }
        }
    }

    /** Event-loop tick while the domain is active. */
    public static void tickDomain(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // If the flag is off, or BeyonderUtil.canUseAbility refuses, the whole domain is torn
        // down. That teardown also removes this function from the loop.
        if (!data.getBoolean("divineKingdomActive")
                || !BeyonderUtil.canUseAbility(entity, ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get())) {
            deactivate(entity);
            return;
        }
        // This also catches a null result. While the caster is in another dimension, the domain
        // neither grows nor acts, but it stays registered.
        if (domainLevel(entity) != level) {
            return; // domain lives in another dimension
        }
        Vec3 center = new Vec3(data.getDouble("divineKingdomX"), data.getDouble("divineKingdomY"),
                data.getDouble("divineKingdomZ"));
        float maxRadius = getMaxRadius(entity);
        // the domain expands each tick up to its maximum radius
        float radius = Math.min(maxRadius, data.getFloat("divineKingdomRadius") + 1.5F);
        data.putFloat("divineKingdomRadius", radius);
        int corruptedRadius = data.getInt("divineKingdomCorruptedRadius");
        // The integer radius marks rings already rotted. A missing key reads as 0, so the first
        // pass, wanted 9, covers every column with distance squared in (0, 81]. Only the center
        // column, at distance 0, is never rotted.
        int wanted = (int) radius;
        // While the caster is inside the shadow world the corrupted radius is not advanced. After
        // leaving, one pass rots everything between the old value and the current radius.
        if (wanted > corruptedRadius && !ShadowWorld.isInside(entity)) {
            corruptDomainSurface(level, data, center, corruptedRadius, wanted);
            data.putInt("divineKingdomCorruptedRadius", wanted);
        }
        // The intervals follow the caster's tickCount: containment and recall every 5 ticks,
        // boundary every 4, planting and fog every 10, decay every 20. Several coincide on shared
        // multiples.
        if (entity.tickCount % 5 == 0) {
            containEntities(entity, center, radius);
        }
        if (entity.tickCount % 4 == 0) {
            drawBoundary(level, center, radius);
        }
        if (entity.tickCount % 10 == 0) {
            plantGraveyard(level, entity, center, radius);
        }
        if (entity.tickCount % 5 == 0) {
            recallCrosses(level, entity, center, radius);
        }
        if (entity.tickCount % 20 == 0) {
            decayOccupants(level, entity, center, radius);
        }
        if (entity.tickCount % 10 == 0) {
            syncDomainFog(level, entity, center, radius, true);
        }
    }

    /** Tell nearby clients whether this domain is up, driving each one's client-side mist. */
    private static void syncDomainFog(ServerLevel level, LivingEntity entity, Vec3 center,
            double radius, boolean active) {
        // Players within 48 blocks beyond the wall get an update. For radius 40 that is anyone
        // within 88 blocks of the center, and players within 40 are flagged as inside.
        double syncRangeSq = (radius + 48) * (radius + 48);
        double radiusSq = radius * radius;
        for (ServerPlayer player : level.players()) {
            double distSq = player.position().subtract(center).lengthSqr();
            if (distSq > syncRangeSq) {
                continue;
            }
            boolean insideNow = active && distSq <= radiusSq;
            // The second flag marks whether the receiving player is the caster.
            LOTMNetworkHandler.sendToPlayer(new DivineKingdomFogS2C(insideNow, player == entity), player);
        }
    }

    /** Hostiles inside are slowed; anyone who pushes out beyond the wall is pulled back and kept in. */
    private static void containEntities(LivingEntity entity, Vec3 center, float radius) {
        double radiusSq = radius * radius;
        // The box extends 24 blocks past the wall, so targets who slipped out recently are still
        // found.
        AABB searchBox = new AABB(center, center).inflate(radius + 24);
        for (LivingEntity target : BeyonderUtil.getEntitiesInArea(entity, LivingEntity.class, searchBox)) {
            if (target == entity || BeyonderUtil.areAllies(entity, target) || BeyonderUtil.isCreative(target)) {
                continue;
            }
            Vec3 offset = target.position().subtract(center);
            if (offset.lengthSqr() <= radiusSq) {
                // mark the target as slowed by the domain for the next few ticks
                target.getPersistentData().putLong("divineKingdomSlowedUntil", entity.level().getGameTime() + 10);
                BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true);
                continue;
            }
            // outside the wall: drag recent occupants back in and hold them there
            if (target.getPersistentData().getLong("divineKingdomSlowedUntil") < entity.level().getGameTime()) {
                continue;
            }
            // The offset is three-dimensional, so the target lands 1 block inside the wall along
            // the same direction, keeping its proportional height. Example: radius 40, target 45
            // blocks due east, ends up 39 blocks east.
            Vec3 inside = center.add(offset.normalize().scale(radius - 1.0));
            target.teleportTo(inside.x, inside.y, inside.z);
            // Flags the entity so the server resends its motion to clients after the teleport.
            target.hurtMarked = true;
            if (target instanceof Player player) {
                player.displayClientMessage(Component.literal("The Land of the Forgotten will not release you.")
                        .withStyle(ChatFormatting.DARK_GRAY), true);
            }
        }
    }

    /**
     * Crosses burst up out of the rotting ground: a few random surface probes,
     * skipped once the domain already holds 120 crosses.
     */
    private static void plantGraveyard(ServerLevel level, LivingEntity entity, Vec3 center, float radius) {
        AABB searchBox = new AABB(center, center).inflate(radius);
        // Planting stops once the box around the domain contains 120 or more CrossEntity
        // instances, whoever owns them.
        if (BeyonderUtil.getEntitiesInArea(entity, CrossEntity.class, searchBox).size() >= 120) {
            return;
        }
        RandomSource random = level.random;
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the disc area. Without it, half of all
            // crosses would fall within radius/2; with it, only a quarter do.
            double distance = Math.sqrt(random.nextDouble()) * radius;
            double x = center.x + Math.cos(angle) * distance;
            double z = center.z + Math.sin(angle) * distance;
            double groundY = findGroundY(level, x, center.y, z);
            // Double.MIN_VALUE is the tiny positive constant, compared by equality. findGroundY
            // otherwise returns a whole block Y plus 1, so the sentinel can't collide with a real
            // height.
            if (groundY == Double.MIN_VALUE) {
                continue;
            }
            CrossEntity cross = new CrossEntity(EntityInit.CROSS.get(), level);
            cross.setOwner(entity);
            cross.setVariant(random.nextInt(4));
            cross.setRiseTicks(0);
            cross.setMaxLife(240);
            // pose the standing marker askew, as if it grew out of the rot
            float pitch = 15.0F + random.nextFloat() * 25.0F;
            // The tilt magnitude is 15 to 40 degrees, leaning either way.
            pitch *= random.nextBoolean() ? 1 : -1;
            cross.setPlantedPose(random.nextFloat() * 360.0F, pitch);
            // The cross spawns 0.75 below the standing surface, partly sunk into the ground.
            cross.setPos(x, groundY - 0.75, z);
            level.addFreshEntity(cross);
        }
    }

    /** Pull up to three planted crosses back into the hover orbit, up to the 30-cross carry limit. */
    private static void recallCrosses(ServerLevel level, LivingEntity entity, Vec3 center, float radius) {
        AABB searchBox = new AABB(center, center).inflate(radius);
        // Marks which of the 30 orbit slots are taken. A slot of 30 or higher still counts as
        // hovering, but it marks no slot.
        boolean[] slotUsed = new boolean[MAX_HOVERING];
        int hovering = 0;
        List<CrossEntity> planted = new ArrayList<>();
        for (CrossEntity cross : BeyonderUtil.getEntitiesInArea(entity, CrossEntity.class, searchBox,
                candidate -> candidate.getOwner() == entity && !candidate.hasTarget())) {
            int slot = cross.getHoverSlot();
            if (slot >= 0) {
                hovering++;
                if (slot < MAX_HOVERING) {
                    slotUsed[slot] = true;
                }
            } else {
                planted.add(cross);
            }
        }
        if (hovering >= MAX_HOVERING || planted.isEmpty()) {
            return;
        }
        // recall the planted crosses closest to the user first
        planted.sort(Comparator.comparingDouble(cross -> cross.distanceToSqr(entity)));
        // At most three crosses per pass, and never more than the free capacity. Example: 28
        // hovering and 10 planted gives min(3, min(2, 10)) = 2 recalls.
        int recallBudget = Math.min(3, Math.min(MAX_HOVERING - hovering, planted.size()));
        int slotCursor = 0;
        for (int i = 0; i < recallBudget; i++) {
            // The cursor fills the lowest free slots in order. With slots 0, 1 and 3 taken, the
            // next two recalls get slots 2 and 4.
            while (slotCursor < MAX_HOVERING && slotUsed[slotCursor]) {
                slotCursor++;
            }
            if (slotCursor >= MAX_HOVERING) {
                return;
            }
            planted.get(i).recall(slotCursor);
            slotUsed[slotCursor] = true;
        }
    }

    /** Left click: launch a volley of hovering crosses at the user's crosshair, if something is targeted. */
    public static void castVolley(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // Volleys work only while the caster is in the domain's own dimension.
        if (!data.getBoolean("divineKingdomActive") || domainLevel(entity) != level) {
            return;
        }
        Vec3 center = new Vec3(data.getDouble("divineKingdomX"), data.getDouble("divineKingdomY"),
                data.getDouble("divineKingdomZ"));
        // This uses the current, possibly still-growing radius, not the maximum.
        float radius = data.getFloat("divineKingdomRadius");
        float damage = BeyonderUtil.getDamage(entity, ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get());
        AABB searchBox = new AABB(center, center).inflate(radius);
        double radiusSq = radius * radius;
        Vec3 look = entity.getLookAngle().normalize();
        Vec3 eye = entity.getEyePosition();
        List<LivingEntity> targets = new ArrayList<>();
        // The box gives a coarse search; the squared-distance check below trims it to the sphere.
        for (LivingEntity candidate : BeyonderUtil.getEntitiesInArea(entity, LivingEntity.class, searchBox)) {
            if (candidate == entity || BeyonderUtil.areAllies(entity, candidate) || BeyonderUtil.isCreative(candidate)
                    || !candidate.isAlive()) {
                continue;
            }
            // only targets inside the domain
            if (candidate.position().subtract(center).lengthSqr() > radiusSq) {
                continue;
            }
            // must be looking at the target: close in angle and within unobstructed sight
            Vec3 toTarget = candidate.position().add(0, candidate.getBbHeight() * 0.5, 0).subtract(eye);
            double distance = toTarget.length();
            // Targets within 0.01 of the eye are skipped before dividing by that distance.
            if (distance < 0.01 || look.dot(toTarget.scale(1.0 / distance)) < 0.7) {
                continue;
            }
            if (!entity.hasLineOfSight(candidate)) {
                continue;
            }
            targets.add(candidate);
        }
        if (targets.isEmpty()) {
            return;
        }
        // The pool holds every cross the caster owns without a target, both hovering and planted.
        List<CrossEntity> pool = BeyonderUtil.getEntitiesInArea(entity, CrossEntity.class, searchBox,
                candidate -> candidate.getOwner() == entity && !candidate.hasTarget());
        // release the hovering crosses first, then the nearest planted ones
        pool.sort(Comparator.<CrossEntity>comparingInt(cross -> cross.getHoverSlot() >= 0 ? 0 : 1)
                .thenComparingDouble(cross -> cross.distanceToSqr(entity)));
        int volley = Math.min(VOLLEY_SIZE, pool.size());
        for (int i = 0; i < volley; i++) {
            // Targets are assigned round-robin. For 15 crosses and 4 targets, they receive 4, 4, 4
            // and 3 crosses.
            pool.get(i).launch(targets.get(i % targets.size()), damage);
        }
        // With an empty pool nothing launches and no sound plays.
        if (volley > 0) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 2.0F, 0.6F);
        }
    }

    /** Counts down the decay timer of everyone inside the domain. */
    private static void decayOccupants(ServerLevel level, LivingEntity entity, Vec3 center, float radius) {
        AABB searchBox = new AABB(center, center).inflate(radius);
        // Everyone in the box is affected, including the caster and allies, and the box reaches
        // past the circular radius.
        for (LivingEntity target : BeyonderUtil.getEntitiesInArea(entity, LivingEntity.class, searchBox)) {
            CompoundTag data = target.getPersistentData();
            // Only positive timers are lowered, by one every 20 ticks. This class never raises the
            // value; deactivate clears it.
            int decay = data.getInt("landOfTheForgottenDecay");
            if (decay <= 0) {
                continue;
            }
            data.putInt("landOfTheForgottenDecay", decay - 1);
        }
    }

    private static void drawBoundary(ServerLevel level, Vec3 center, double radius) {
        // Sixty markers 6 degrees apart. At radius 40 they are about 4.2 blocks apart along the
        // wall.
        for (int segment = 0; segment < 60; segment++) {
            double angle = segment * (Math.PI * 2 / 60);
            double bx = center.x + Math.cos(angle) * radius;
            double bz = center.z + Math.sin(angle) * radius;
            double by = findGroundY(level, bx, center.y, bz);
            // Where no ground is found, the particle falls back to the center's Y.
            BeyonderUtil.sendForcedParticles(level, ParticleTypes.SOUL_FIRE_FLAME, bx,
                    by == Double.MIN_VALUE ? center.y : by, bz, 1, 0.0, 0.5, 0.0, 0.02);
        }
    }

    /** First standing surface scanning down from three blocks above startY; Double.MIN_VALUE if none. */
    private static double findGroundY(ServerLevel level, double x, double startY, double z) {
        // Scans from 3 blocks above startY down through 24 positions, that is, down to 20 blocks
        // below startY. Only the starting position is checked for being loaded.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Math.floor(x), Math.floor(startY) + 3, Math.floor(z));
        if (!level.isLoaded(pos)) {
            return Double.MIN_VALUE;
        }
        for (int i = 0; i < 24; i++) {
            if (!level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) {
                // Returns the top face of a solid block that has air above it, so the result is a
                // Y an entity can stand at.
                return pos.getY() + 1.0;
            }
            pos.move(0, -1, 0);
        }
        return Double.MIN_VALUE;
    }

    /** Parallel palette/index lists flushed back into the caster's NBT in one pass. */
    private record ChangeLog(ListTag palette, Map<BlockState, Integer> lookup,
                             List<Long> positions, List<Integer> indices) {

        /**
         * The stored ListTag is reused and appended to. The lookup maps each decoded state back to
         * its palette index, while the position and index lists start empty and hold only this
         * pass's entries.
         */
        static ChangeLog load(ServerLevel level, CompoundTag data) {
            ListTag palette = data.getList("divineKingdomPalette", Tag.TAG_COMPOUND);
            Map<BlockState, Integer> lookup = new HashMap<>();
            for (int i = 0; i < palette.size(); i++) {
                lookup.put(NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK),
                        palette.getCompound(i)), i);
            }
            return new ChangeLog(palette, lookup, new ArrayList<>(), new ArrayList<>());
        }

        /**
         * Identical original states share one palette entry. For example, 500 dirt positions store
         * a single dirt entry plus 500 indices.
         */
        void record(BlockPos pos, BlockState original) {
            Integer index = lookup.get(original);
            if (index == null) {
                index = palette.size();
                palette.add(NbtUtils.writeBlockState(original));
                lookup.put(original, index);
            }
            positions.add(pos.asLong());
            indices.add(index);
        }

        /**
         * New entries are appended after the existing arrays, so the oldest-first order that
         * restoreTerrain relies on is kept.
         */
        void save(CompoundTag data) {
            data.put("divineKingdomPalette", palette);
            long[] oldPositions = data.getLongArray("divineKingdomBlockPos");
            long[] mergedPositions = Arrays.copyOf(oldPositions, oldPositions.length + positions.size());
            for (int i = 0; i < positions.size(); i++) {
                mergedPositions[oldPositions.length + i] = positions.get(i);
            }
            data.putLongArray("divineKingdomBlockPos", mergedPositions);
            int[] oldIndices = data.getIntArray("divineKingdomBlockIdx");
            int[] mergedIndices = Arrays.copyOf(oldIndices, oldIndices.length + indices.size());
            for (int i = 0; i < indices.size(); i++) {
                mergedIndices[oldIndices.length + i] = indices.get(i);
            }
            data.putIntArray("divineKingdomBlockIdx", mergedIndices);
        }
    }

    /**
     * Rot the surface ring between {@code innerRadius} and {@code outerRadius}
     * into underworld grass, occasionally raising a rock spike. Every change is
     * logged so {@link #deactivate(LivingEntity)} can restore it.
     */
    private static void corruptDomainSurface(ServerLevel level, CompoundTag data, Vec3 center,
                                             int innerRadius, int outerRadius) {
        // One ChangeLog is shared with raiseSpike, so spike changes land in the same save.
        ChangeLog log = ChangeLog.load(level, data);
        BlockState rotGrass = BlockInit.UNDERWORLD_GRASS_BLOCK.get().defaultBlockState();
        int innerSq = innerRadius * innerRadius;
        int outerSq = outerRadius * outerRadius;
        int originX = (int) Math.floor(center.x);
        int originZ = (int) Math.floor(center.z);
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        for (int dx = -outerRadius; dx <= outerRadius; dx++) {
            for (int dz = -outerRadius; dz <= outerRadius; dz++) {
                int distSq = dx * dx + dz * dz;
                // Only the ring opened this pass is handled. For inner 8 and outer 9, the kept
                // distances squared are 65 through 81: (9, 0) is included and (8, 0) is excluded.
                if (distSq > outerSq || distSq <= innerSq) {
                    continue; // only the freshly opened ring this pass
                }
                int x = originX + dx;
                int z = originZ + dz;
                int surfaceY = surfaceYFor(level, center, x, z);
                if (surfaceY == Integer.MIN_VALUE) {
                    continue;
                }
                scan.set(x, surfaceY, z);
                BlockState existing = level.getBlockState(scan);
                if (!canRotIntoGrass(level, scan, existing)) {
                    continue;
                }
                // The original state is logged before it is overwritten, so it can be restored.
                log.record(scan, existing);
                level.setBlock(scan, rotGrass, Block.UPDATE_ALL);
            }
        }
        RandomSource rng = level.random;
        // spikes only once the domain is wide enough to have room for one inside
        if (outerRadius > 14 && rng.nextFloat() < 0.10F) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double distance = Math.max(12.0, innerRadius + rng.nextDouble() * (outerRadius - innerRadius));
            raiseSpike(level, log, center, center.x + Math.cos(angle) * distance,
                    center.z + Math.sin(angle) * distance, rng);
        }
        // Writes only when something was logged. A pass that only raised a spike still saves,
        // because the spike records into the same log.
        if (!log.positions().isEmpty()) {
            log.save(data);
        }
    }

    /** Natural ground a domain may rot through -- never air, fluids, ability-proof or already rotted blocks. */
    private static boolean canRotIntoGrass(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()
                || BeyonderUtil.isAbilityProof(level, pos, state)) {
            return false;
        }
        Block block = state.getBlock();
        // This runs before the name matching below, because the underworld dirt's name would
        // otherwise match "dirt".
        if (block == BlockInit.UNDERWORLD_GRASS_BLOCK.get() || block == BlockInit.UNDERWORLD_DIRT.get()) {
            return false; // already rotted
        }
        if (block instanceof GrassBlock || block == Blocks.SAND || block == Blocks.RED_SAND
                || block instanceof DirtPathBlock) {
            return true;
        }
        // match other ground-cover blocks by registry name
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return path.contains("dirt") || path.contains("grass") || path.equals("sand")
                || path.equals("red_sand") || path.contains("podzol") || path.contains("mycelium")
                || path.contains("mud") || path.contains("coarse") || path.contains("moss")
                || path.contains("snow");
    }

    /**
     * A spike of rock rising out of the rot: a column tilted in a random
     * direction, wide at its base and tapering to the point, on ground rotted
     * into grass. Every block change goes through the changelog.
     */
    private static void raiseSpike(ServerLevel level, ChangeLog log, Vec3 center,
                                   double originX, double originZ, RandomSource rng) {
        int baseX = (int) Math.floor(originX);
        int baseZ = (int) Math.floor(originZ);
        // The spike rises from the surface at its base column, and every layer below is measured
        // from this Y.
        int baseY = surfaceYFor(level, center, baseX, baseZ);
        if (baseY == Integer.MIN_VALUE) {
            return;
        }
        // Height is 45 to 55 layers. Total lean is leanPerLayer × height; for height 50 and 0.5
        // per layer, the tip sits 25 blocks from the base.
        int height = 45 + rng.nextInt(11);
        double baseRadius = 3.0 + rng.nextDouble() * 2.0; // 3.0-5.0 block radius
        double leanAngle = rng.nextDouble() * Math.PI * 2;
        double leanPerLayer = 0.35 + rng.nextDouble() * 0.4; // 0.35-0.75 blocks of lean per layer
        double leanX = Math.cos(leanAngle) * leanPerLayer * height;
        double leanZ = Math.sin(leanAngle) * leanPerLayer * height;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // first sweep: collect every column the spike covers and rot its ground
        Set<Long> rotColumns = new HashSet<>();
        // Layers −2 and −1 sink below the base at full base width, because t is clamped to 0 for
        // them.
        for (int layer = -2; layer < height; layer++) {
            double t = Math.max(0, layer) / (double) height; // the lowest layers keep base width
            // The radius shrinks as (1 − t)^0.65. With base 4, the halfway layer has about 2.55,
            // and the 0.8 floor keeps the tip at least a single column.
            double radius = Math.max(0.8, baseRadius * Math.pow(1.0 - t, 0.65)); // wide base, fine point
            int cx = baseX + (int) Math.round(leanX * t);
            int cz = baseZ + (int) Math.round(leanZ * t);
            int reach = (int) Math.ceil(radius);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // The 0.25 slack rounds the disc edge outward. At radius 0.8 the limit is
                    // 0.89, so only the center column qualifies.
                    if (dx * dx + dz * dz > radius * radius + 0.25) {
                        continue;
                    }
                    // Packs x into the high 32 bits and z into the low 32. The mask stops a
                    // negative z from overwriting x's bits, and the set removes columns that
                    // several leaning layers share.
                    rotColumns.add(((long) (cx + dx) << 32) | ((cz + dz) & 0xFFFFFFFFL));
                }
            }
        }
        BlockState rotGrass = BlockInit.UNDERWORLD_GRASS_BLOCK.get().defaultBlockState();
        for (long column : rotColumns) {
            // The arithmetic shift restores x with its sign, and the int cast keeps z's low 32
            // bits.
            int x = (int) (column >> 32);
            int z = (int) column;
            // Each column is rotted at its own ground height, not at the spike's base Y.
            int groundY = surfaceYFor(level, center, x, z);
            if (groundY == Integer.MIN_VALUE) {
                continue;
            }
            pos.set(x, groundY, z);
            BlockState existing = level.getBlockState(pos);
            if (!canRotIntoGrass(level, pos, existing)) {
                continue;
            }
            log.record(pos, existing);
            level.setBlock(pos, rotGrass, Block.UPDATE_ALL);
        }
        // second sweep: place the rock itself
        for (int layer = -2; layer < height; layer++) {
            double t = Math.max(0, layer) / (double) height;
            double radius = Math.max(0.8, baseRadius * Math.pow(1.0 - t, 0.65));
            int cx = baseX + (int) Math.round(leanX * t);
            int cz = baseZ + (int) Math.round(leanZ * t);
            int reach = (int) Math.ceil(radius);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    if (dx * dx + dz * dz > radius * radius + 0.25) {
                        continue;
                    }
                    // Rock is placed at baseY + layer for every column of a layer, whatever the
                    // ground height of that column.
                    pos.set(cx + dx, baseY + layer, cz + dz);
                    BlockState existing = level.getBlockState(pos);
                    if (!existing.getFluidState().isEmpty() || BeyonderUtil.isAbilityProof(level, pos, existing)
                            || level.getBlockEntity(pos) != null) {
                        continue; // don't replace fluids, ability-proof blocks, or block entities
                    }
                    // The roll weights are 55% stone, 25% gravel, 12% netherrack and 8% red
                    // terracotta.
                    float roll = rng.nextFloat();
                    BlockState rock = roll < 0.55f ? Blocks.STONE.defaultBlockState()
                            : roll < 0.80f ? Blocks.GRAVEL.defaultBlockState()
                            : roll < 0.92f ? Blocks.NETHERRACK.defaultBlockState()
                            : Blocks.RED_TERRACOTTA.defaultBlockState();
                    // Layers are placed bottom-up, so the block below is usually an earlier spike
                    // layer. Gravel is replaced with stone only where it would sit over air.
                    if (rock.is(Blocks.GRAVEL) && level.getBlockState(pos.below()).isAir()) {
                        rock = Blocks.STONE.defaultBlockState(); // no unsupported gravel
                    }
                    // A surface block rotted in the first sweep is logged again here with rotted
                    // grass as its original. restoreTerrain lets the earlier entry win.
                    log.record(pos, existing);
                    level.setBlock(pos, rock, Block.UPDATE_ALL);
                }
            }
        }
        level.playSound(null, baseX + 0.5, baseY, baseZ + 0.5, SoundEvents.WITHER_BREAK_BLOCK,
                SoundSource.PLAYERS, 2.0F, 0.5F);
    }

    /**
     * Surface Y at x,z: the heightmap if it lies within 48 blocks of the domain's
     * height, otherwise a downward scan from just above the center; Integer.MIN_VALUE if none.
     */
    private static int surfaceYFor(ServerLevel level, Vec3 center, int x, int z) {
        // Unlike findGroundY, this returns the Y of the surface block itself, not the Y above it.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, (int) center.y, z);
        if (!level.isLoaded(pos)) {
            return Integer.MIN_VALUE;
        }
        // Subtracting 1 turns the heightmap value into the topmost motion-blocking, non-leaf
        // block.
        int heightmapY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        // A domain cast in a cave at Y 10 under a surface at Y 120 is 110 off. That case falls
        // through to a local scan from center + 8 down 64 blocks, ending 55 below the center.
        if (Math.abs(heightmapY - center.y) <= 48) {
            return heightmapY;
        }
        pos.setY((int) center.y + 8);
        for (int i = 0; i < 64; i++) {
            if (!level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) {
                return pos.getY();
            }
            pos.move(0, -1, 0);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents,
                                TooltipFlag tooltipFlag) {
        // The figures in this text are fixed literals and are not read from the constructor
        // arguments.
        tooltipComponents.add(Component.literal("Upon use, raise or dismiss the Land of the Forgotten. In this domain, all enemies will be slowed down, making it harder to leave, and crosses will manifest all around. 30 of these crosses at a time will move behind you, and you can left click with this item in your hand to shoot out the crosses towards whatever target you are looking at, shooting them out to deal massive damage and applying decaying effects."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("3000 to raise; costs nothing to maintain").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // Returns a new packet object on every call.
        return new DivineKingdomVolleyC2S();
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // The base name is copied before styling, so the original component is not modified.
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // The priority is a constant 0 for every user and target.
        return 0;
    }

    @Override
    public int getUsesGranted() {
        // A constant 2, whatever the item stack or user.
        return 2;
    }
}
