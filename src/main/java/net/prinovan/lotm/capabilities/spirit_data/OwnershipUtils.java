/*
 * Tracks which entities a living entity controls and what it keeps stored, working through two
 * capabilities: the manipulation capability on each target records its owner, and the spirit
 * holder capability on the owner records its claimed entities, stored spirits, command mode, marks
 * and passives. Claiming writes both and also registers the pair in ManipulationCache; releasing
 * undoes all three. Commands are built from the owner's current mode and marks and added to owned
 * targets. Capture rolls a chance from missing health and sequence gap, stores a copy and discards
 * the entity. Releasing or summoning puts a new entity in the world and claims it again; unloaded
 * claimed spirits are respawned from a type id kept in the owner's persistent data under
 * "claimedSpiritTypes".
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.registries.BuiltInRegistries;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.AttackAutoCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.AttackCertainCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.FollowCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.MoveToCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.IManipulatedEntityCapability;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityProvider;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulationCache;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.InternalUnderworld;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.world.worlddata.BeyonderEntityData;

import org.jetbrains.annotations.Nullable;

/**
 * All members are static; the only state is in the two capabilities, ManipulationCache and the
 * owner's "claimedSpiritTypes" compound, so callers must run these on the side that holds that
 * data.
 */
public class OwnershipUtils {

    // ── Capability helper ─────────────────────────────────────────────────────
    public static Optional<ISpiritHolderCapability> getSpiritHolderData(LivingEntity entity) {
        // An entity without the spirit holder capability yields an empty Optional, and every
        // helper below then falls back to its default or does nothing.
        return SpiritHolderProvider.SPIRIT_HOLDER.getFrom(entity).resolve();
    }

    /**
     * When the capability is missing a fresh empty list is returned, so adding to it stores
     * nothing.
     */
    public static List<SpiritDataHolder> getStoredSpirits(LivingEntity entity) {
        return getSpiritHolderData(entity).map(ISpiritHolderCapability::getStoredSpirits).orElse(new ArrayList<>());
    }

    // ── Claiming / Manipulation ──────────────────────────────────────────────

    /**
     * Claim toggle: claims the target for the owner, or releases it if the owner already holds it.
     * Also keeps the owner's spirit holder capability in sync.
     */
    public static void claimEntity(LivingEntity target, LivingEntity owner) {
        // Nothing at all happens, not even a message, when the target lacks the manipulation
        // capability.
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            UUID ownerId = owner.getUUID();

            // A null owner and another owner's UUID both fail this test, so both lead to the claim
            // branch.
            if (ownerId.equals(manipCap.getOwner())) {
                // Already owned → toggle off
                manipCap.setOwner(null);
                // Commands are dropped on release so the entity stops following or attacking for
                // its former owner.
                manipCap.clearAllActiveCommands();
                ManipulationCache.unregister(target, ownerId);
                BeyonderUtil.forceRemoveAlly(target, owner);

                // Sync to the owner's spirit holder capability
                getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.getUUID()));
            } else {
                // Claim it
                manipCap.setOwner(ownerId);
                // Unlike the release branch, which removes the alliance, this branch does not make
                // the two allies; callers such as claimSpiritForSummoning call forceAlly
                // themselves.
                ManipulationCache.register(target, ownerId);

                // Sync to the owner's spirit holder capability
                getSpiritHolderData(owner).ifPresent(c -> c.addClaimed(target.getUUID(), target.getName().getString()));
            }
        });
    }

    // Internal helper to claim without toggle (used after summoning and releasing)
    private static void registerClaim(LivingEntity target, LivingEntity owner) {
        // Always sets the owner and never toggles, so summon and release paths keep a claim that
        // claimEntity would switch off.
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            manipCap.setOwner(owner.getUUID());
            ManipulationCache.register(target, owner.getUUID());
            getSpiritHolderData(owner).ifPresent(c -> c.addClaimed(target.getUUID(), target.getName().getString()));
        });
    }

    /**
     * Removes the target's owner and clears its active commands.
     */
    public static void unclaimEntity(LivingEntity target) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            UUID previousOwner = manipCap.getOwner();
            // An unowned target only has its owner reset and commands cleared below.
            if (previousOwner != null) {
                // If the owner cannot be found in this level, the alliance and the owner's claimed
                // list are left alone, but the cache entry is still removed.
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(target.level(), previousOwner);
                if (owner != null) {
                    BeyonderUtil.forceRemoveAlly(target, owner);
                    getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.getUUID()));
                }
                ManipulationCache.unregister(target, previousOwner);
            }
            manipCap.setOwner(null);
            manipCap.clearAllActiveCommands();
        });
    }

    /**
     * False both when nobody owns the target and when it has no manipulation capability.
     */
    public static boolean isClaimed(LivingEntity target) {
        return ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
            .map(cap -> ((IManipulatedEntityCapability) cap).getOwner() != null)
            .orElse(false);
    }

    public static boolean isClaimedBy(LivingEntity target, LivingEntity owner) {
        return ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
            .map(cap -> owner.getUUID().equals(((IManipulatedEntityCapability) cap).getOwner()))
            .orElse(false);
    }

    // ── Command system ────────────────────────────────────────────────────────

    public static CommandType getCurrentCommand(LivingEntity player) {
        // An owner without the capability reads as ALL_MODE, which applyCommand turns into no
        // command.
        return getSpiritHolderData(player).map(ISpiritHolderCapability::getCommandMode).orElse(CommandType.ALL_MODE);
    }

    public static void setSpecificCommand(LivingEntity player, CommandType command) {
        getSpiritHolderData(player).ifPresent(data -> data.setCommandMode(command));
    }

    /**
     * In broadcast mode the target argument is ignored and the command goes to every loaded entity
     * the owner has claimed.
     */
    public static void issueCommand(LivingEntity target, LivingEntity owner) {
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            if (ownerCap.isBroadcastMode()) {
                issueCommandToAll(owner);
            } else {
                applyCommand(target, owner, ownerCap);
            }
        });
    }

    public static boolean isBroadcastMode(LivingEntity livingEntity) {
        // Always false on the client, where the capability data is not read here.
        if (livingEntity.level().isClientSide()) { return false; }
        return getSpiritHolderData(livingEntity).map(ISpiritHolderCapability::isBroadcastMode).orElse(false);
    }

    public static void issueCommandToAll(LivingEntity owner) {
        // Entities are looked up by UUID, which needs the server level.
        if (!(owner.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return;
        }
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            // A claimed UUID that is not loaded in this level gives no LivingEntity and is
            // skipped.
            for (UUID uuid : ownerCap.getClaimedEntities().keySet()) {
                Entity entity = serverLevel.getEntity(uuid);
                if (entity instanceof LivingEntity le) {
                    applyCommand(le, owner, ownerCap);
                }
            }
        });

    }

    /**
     * The owner's mode is swapped for one call and then restored, so the mode they picked is
     * unchanged afterward; broadcast mode is not consulted here.
     */
    public static void issueSpecificCommand(LivingEntity target, LivingEntity owner, CommandType mode) {
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            CommandType previous = ownerCap.getCommandMode();
            ownerCap.setCommandMode(mode);
            applyCommand(target, owner, ownerCap);
            ownerCap.setCommandMode(previous);
        });
    }

    /**
     * Commands are added next to any the target already has; only CLEAR_COMMANDS removes them.
     */
    private static void applyCommand(Entity target, LivingEntity owner, ISpiritHolderCapability ownerCap) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            // Ownership is checked per target, so in broadcast mode a player gets one message for
            // each target they no longer own.
            if (!owner.getUUID().equals(manipCap.getOwner())) {
                if (owner instanceof Player p) {
                    p.sendSystemMessage(Component.literal("You do not own this entity!").withStyle(ChatFormatting.RED));
                }
                return;
            }
            CommandType mode = ownerCap.getCommandMode();
            switch (mode) {
                case MOVE_TO -> {
                    BlockPos pos = ownerCap.getMarkedPos();
                    // With no marked position the target is sent to its own block; the second
                    // argument is the duration, the same slot forceMoveToPosition fills from its
                    // caller.
                    manipCap.addActiveCommand(new MoveToCommand(pos != null ? pos : target.blockPosition(), 999999));
                    return;
                }
                case ATTACK_CERTAIN -> {
                    UUID marked = ownerCap.getMarkedEntityUUID();
                    // With no marked entity the fallback UUID is the target's own.
                    manipCap.addActiveCommand(new AttackCertainCommand(marked != null ? marked : target.getUUID()));
                    return;
                }
                case ATTACK_AUTO -> {
                    manipCap.addActiveCommand(new AttackAutoCommand());
                    return;
                }
                case FOLLOW -> {
                    manipCap.addActiveCommand(new FollowCommand(owner.getUUID()));
                    return;
                }
                case CLEAR_COMMANDS -> {
                    manipCap.clearAllActiveCommands();
                    return;
                }
                // ALL_MODE and any other mode add nothing.
                default -> {
                    return;
                }
            }
        });
    }

    /**
     * Existing commands are cleared first, so the move replaces whatever the target was doing
     * rather than queueing behind it.
     */
    public static void forceMoveToPosition(LivingEntity target, BlockPos pos, int duration) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            manipCap.clearAllActiveCommands();
            manipCap.addActiveCommand(new MoveToCommand(pos, duration));
        });
    }

    // Picks a random standable position within a ring around the entity that is in line of sight of its eyes
    public static void forceMoveToRandomPosition(LivingEntity living, int horizontalRadius, int verticalRadius, int timer) {
        Level level = living.level();
        Vec3 eye = living.getEyePosition();
        List<BlockPos> candidates = new ArrayList<>();
        // Min distance is always 5 blocks less than max, never below 0
        int minH = Math.max(0, horizontalRadius - 5);

        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                double horizDist = Math.sqrt(dx * dx + dz * dz);
                // The square loop covers the corners, and this distance test trims it to a ring;
                // the vertical range is not part of the ring test.
                if (horizDist < minH || horizDist > horizontalRadius) {
                    continue;
                }
                for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                    BlockPos candidate = living.blockPosition().offset(dx, dy, dz);
                    BlockPos below = candidate.below();
                    // A spot is standable only with a solid full block under it and no collision
                    // in its own cell or the cell above, room for a two-block-tall entity.
                    if (!level.getBlockState(below).isSolidRender(level, below)) {
                        continue;
                    }
                    if (!level.getBlockState(candidate).getCollisionShape(level, candidate).isEmpty()) {
                        continue;
                    }
                    if (!level.getBlockState(candidate.above()).getCollisionShape(level, candidate.above()).isEmpty()) {
                        continue;
                    }

                    // atCenterOf gives the cell centre at y+0.5, so adding 0.5 aims the sight line
                    // at the floor-top of the candidate cell's upper face.
                    Vec3 target = Vec3.atCenterOf(candidate).add(0.0, 0.5, 0.0);
                    Vec3 dir = target.subtract(eye);
                    double len = dir.length();
                    // Skips a target that coincides with the eye, which would give a zero-length
                    // direction and a divide by zero steps below.
                    if (len < 0.001) {
                        continue;
                    }

                    boolean clear = true;
                    // Steps are at most 0.4 blocks long so thin gaps are not skipped; a 6-block
                    // line gives 15 steps of exactly 0.4.
                    int steps = (int) Math.ceil(len / 0.4);
                    Vec3 step = dir.scale(1.0 / steps);
                    Vec3 cur = eye;
                    for (int i = 0; i < steps; i++) {
                        cur = cur.add(step);
                        BlockPos probe = BlockPos.containing(cur);
                        if (!level.getBlockState(probe).getCollisionShape(level, probe).isEmpty()) {
                            clear = false;
                            break;
                        }
                    }
                    if (clear) {
                        candidates.add(candidate);
                    }
                }
            }
        }
        // With no valid spot the entity keeps its current commands.
        if (candidates.isEmpty()) {
            return;
        }
        // Each qualifying spot is equally likely, so larger open areas do not bias the choice
        // except by how many cells they contain.
        BlockPos chosen = candidates.get(level.random.nextInt(candidates.size()));
        forceMoveToPosition(living, chosen, timer);
    }

    // ── Spirit lifecycle & summoning ──────────────────────────────────────────

    public static void claimSpiritForSummoning(LivingEntity holder, LOTMSpirit spirit) {
        // The spirit is allied first because claimEntity does not ally on its own.
        BeyonderUtil.forceAlly(spirit, holder);
        CompoundTag tag = holder.getPersistentData();
        // The UUID-to-type record lets summonClaimedSpirit respawn this spirit later even when the
        // original is not loaded.
        CompoundTag spiritTypes = tag.contains("claimedSpiritTypes") ? tag.getCompound("claimedSpiritTypes") : new CompoundTag();
        ResourceLocation typeKey = BuiltInRegistries.ENTITY_TYPE.getKey(spirit.getType());
        if (typeKey != null) {
            spiritTypes.putString(spirit.getUUID().toString(), typeKey.toString());
        }
        tag.put("claimedSpiritTypes", spiritTypes);
        // claimEntity toggles, so a spirit the holder already owns is released here while its type
        // record stays.
        claimEntity(spirit, holder);
        if (holder instanceof Player p) {
            p.displayClientMessage(Component.literal(spirit.getName().getString() + " claimed. Open the Spirit Menu to summon them.").withStyle(ChatFormatting.GREEN), true);
        }
    }

    public static boolean summonClaimedSpirit(LivingEntity owner, UUID spiritUUID, String displayName) {
        if (!(owner.level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return false;
        }
        // Cost is taken only once the spirit is loaded or has a recorded type to respawn from.
        Entity found = serverLevel.getEntity(spiritUUID);
        // Missing NBT keys read as an empty compound and an empty string, so this passes only if
        // the spirit is loaded or a type was recorded.
        if (!(found instanceof LivingEntity)
                && owner.getPersistentData().getCompound("claimedSpiritTypes").getString(spiritUUID.toString()).isEmpty()) {
            if (owner instanceof Player p) {
                p.displayClientMessage(Component.literal("Could not summon spirit.").withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // Items are taken only after that check, so a spirit that cannot be found costs nothing.
        if (!paySummonCost(owner, displayName)) {
            return false;
        }

        LivingEntity spirit;
        if (found instanceof LivingEntity le) {
            spirit = le;
            // A loaded spirit is moved, keeping its UUID and state, to one block above the owner.
            spirit.teleportTo(owner.getX(), owner.getY() + 1.0, owner.getZ());
        } else {
            // An unloaded spirit is replaced by a newly created entity of the recorded type, which
            // gets a new UUID.
            spirit = spawnFlatCopy(owner, spiritUUID, serverLevel);
        }
        if (spirit == null) {
            if (owner instanceof Player p) {
                p.displayClientMessage(Component.literal("Could not summon spirit.").withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // A mob summoned during combat targets whoever last hurt the owner, or else whatever the
        // owner last hurt.
        if (spirit instanceof Mob mob && BeyonderUtil.inCombat(owner)) {
            LivingEntity lastHurt = owner.getLastHurtByMob();
            if (lastHurt == null) {
                lastHurt = owner.getLastHurtMob();
            }
            if (lastHurt != null) {
                mob.setTarget(lastHurt);
            }
        }
        if (owner instanceof Player p) {
            p.displayClientMessage(Component.literal(displayName + " summoned!").withStyle(ChatFormatting.GREEN), true);
        }
        return true;
    }

    /**
     * Returns null when no type is recorded for this UUID or the id does not create a living
     * entity; in those cases no records change.
     */
    private static LivingEntity spawnFlatCopy(LivingEntity owner, UUID spiritUUID, net.minecraft.server.level.ServerLevel serverLevel) {
        CompoundTag ownerTag = owner.getPersistentData();
        if (!ownerTag.contains("claimedSpiritTypes")) {
            return null;
        }
        CompoundTag spiritTypes = ownerTag.getCompound("claimedSpiritTypes");
        String typeId = spiritTypes.getString(spiritUUID.toString());
        if (typeId.isEmpty()) {
            return null;
        }
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId));
        if (entityType == null) {
            return null;
        }
        // The entity is created fresh from its type, so it starts with that type's default state,
        // not the spirit's old state.
        Entity entity = entityType.create(serverLevel);
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        living.setPos(owner.getX(), owner.getY() + 1.0, owner.getZ());
        BeyonderUtil.forceAlly(living, owner);
        serverLevel.addFreshEntity(living);

        // The record is re-keyed from the old UUID to the new entity's UUID so the next summon
        // finds it, and the old entry does not linger.
        spiritTypes.remove(spiritUUID.toString());
        ResourceLocation newTypeKey = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());
        if (newTypeKey != null) {
            spiritTypes.putString(living.getUUID().toString(), newTypeKey.toString());
        }
        ownerTag.put("claimedSpiritTypes", spiritTypes);

        // The owner's claimed list is moved to the new UUID before registerClaim, whose addClaimed
        // then writes the same UUID and name again.
        getSpiritHolderData(owner).ifPresent(c -> {
            c.removeClaimed(spiritUUID);
            c.addClaimed(living.getUUID(), living.getName().getString());
        });

        registerClaim(living, owner);
        return living;
    }

    /**
     * Returns true when the summon may go ahead; non-players and names not in the table pay
     * nothing.
     */
    private static boolean paySummonCost(LivingEntity owner, String displayName) {
        if (!(owner instanceof Player player)) {
            return true;
        }

        // Lower-cased with spaces removed, so "Fire Spirit" and "firespirit" both match the first
        // case.
        String name = displayName.toLowerCase().replace(" ", "");
        Item item; int amount; String failMsg;
        switch (name) {
            case "firespirit" -> { item = Items.BLAZE_ROD; amount = 10; failMsg = "You need 10 blaze rods to summon the Fire Spirit!"; }
            case "scoutingspirit" -> { item = Items.SPIDER_EYE; amount = 10; failMsg = "You need 10 spider eyes to summon the Scouting Spirit!"; }
            case "blackdreamtapir" -> { item = Items.PHANTOM_MEMBRANE; amount = 10; failMsg = "You need 10 phantom membranes to summon the Black Dream Tapir!"; }
            case "spirit" -> { item = Items.GHAST_TEAR; amount = 10; failMsg = "You need 10 ghast tears to summon the Spirit!"; }
            case "spiriteater" -> { item = Items.BEEF; amount = 40; failMsg = "You need 40 raw beef to summon the Spirit Eater!"; }
            case "frostspirit" -> { item = Items.SNOWBALL; amount = 64; failMsg = "You need 64 snowballs to summon the Frost Spirit!"; }
            case "earthspirit" -> { item = Items.DIRT; amount = 124; failMsg = "You need 124 dirt to summon the Earth Spirit!"; }
            case "flapjackoctopusspirit" -> { item = Items.COD; amount = 5; failMsg = "You need 5 cod to summon the Flapjack Octopus Spirit!"; }
            default -> { return true; }
        }

        // Only the main inventory list is counted and consumed, not armor or offhand slots.
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        // Everything is counted before anything is taken, so a short player loses no items.
        if (count < amount) {
            player.displayClientMessage(Component.literal(failMsg).withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Stacks are drained in inventory order; needing 10 blaze rods from stacks of 6 and 7
        // empties the first and leaves 3 in the second.
        int toConsume = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item) && toConsume > 0) {
                int consumed = Math.min(stack.getCount(), toConsume);
                stack.shrink(consumed);
                toConsume -= consumed;
            }
        }
        return true;
    }

    // ── Capture ───────────────────────────────────────────────────────────────

    public static void addSpirit(LivingEntity holder, LOTMSpirit spirit) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(data -> {
            // The cap is checked before the roll, so a full holder gets no chance and no cooldown.
            if (data.getStoredSpirits().size() >= SecretsSupplicantClass.getMaxSpirits(holder)) {
                if (holder instanceof Player p) {
                    p.displayClientMessage(Component.literal("Cannot store more spirits"), true);
                }
                return;
            }
            // A spirit the holder already owns is stored without a roll.
            boolean isOwned = spirit.getOwnerUUID().isPresent() && spirit.getOwnerUUID().get().equals(holder.getUUID());
            if (isOwned) {
                data.addSpirit(new SpiritDataHolder(spirit));
                if (holder instanceof Player p) {
                    p.displayClientMessage(Component.literal("Spirit successfully recalled").withStyle(ChatFormatting.GREEN), true);
                }
                spirit.discard();
                return;
            }
            // A spirit at 40 percent health gives base 60; computeCapture then adjusts it for the
            // sequence gap.
            int health = BeyonderUtil.getPercentHealthInt(spirit);
            int chanceOfCapture = computeCapture(100 - health,
                BeyonderUtil.getSequence(spirit),
                BeyonderUtil.getSequence(holder));
            // nextInt(100) returns 0 to 99, so a chance of 100 always succeeds and 0 never does.
            if (holder.level().random.nextInt(100) < chanceOfCapture) {
                data.addSpirit(new SpiritDataHolder(spirit));
                if (holder instanceof Player p) {
                    p.displayClientMessage(Component.literal("Spirit successfully captured")
                        .withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
                }
                spirit.discard();
            } else {
                // A failed attempt puts Spirit Channeling on a 200-tick cooldown.
                SimpleAbilityItem.addCooldown(holder, ItemInit.SPIRIT_CHANNELING.get(), 200);
                if (holder instanceof Player p) {
                    p.displayClientMessage(Component.literal("Failed to capture spirit")
                        .withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
                }
            }
        });
    }

    /**
     * Spirits take the addSpirit path; any other living entity is marked with its capturer and
     * stored as a generic copy after the same capped roll.
     */
    public static void addEntity(LivingEntity holder, LivingEntity target) {
        if (target instanceof LOTMSpirit spirit) {
            addSpirit(holder, spirit);

        } else {
            SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(data -> {
                if (data.getStoredSpirits().size() >= SecretsSupplicantClass.getMaxSpirits(holder)) {
                    if (holder instanceof Player p) {
                        p.displayClientMessage(Component.literal("Cannot store more entities"), true);
                    }
                    return;
                }
                int chanceOfCapture = computeCapture(100 - BeyonderUtil.getPercentHealthInt(target),
                    BeyonderUtil.getSequence(target),
                    BeyonderUtil.getSequence(holder));
                if (holder.level().random.nextInt(100) < chanceOfCapture) {
                    // The tag is written before the copy is built, so it is on the entity when
                    // SpiritDataHolder reads it.
                    target.getPersistentData().putUUID("lotmCapturedBy", holder.getUUID());
                    data.addSpirit(new SpiritDataHolder(target));
                    if (holder instanceof Player p) {
                        p.displayClientMessage(Component.literal(target.getName().getString() + " successfully captured")
                            .withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
                    }
                    target.discard();
                } else {
                    SimpleAbilityItem.addCooldown(holder, ItemInit.SPIRIT_CHANNELING.get(), 200);
                    if (holder instanceof Player p) {
                        p.displayClientMessage(Component.literal("Failed to capture " + target.getName().getString())
                            .withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
                    }
                    if (BeyonderUtil.getSequence(holder) <= 1) {
                    }
                }
            });
        }
    }

    // Capture chance in percent, based on the target's missing health and the sequence gap
    private static int computeCapture(int base, int targetSeq, int holderSeq) {
        // A sequence 1 holder always captures anything above sequence 3, whatever its health.
        if (holderSeq == 1 && targetSeq > 3) {
            return 100;
        }
        // A sequence 0 holder gets fixed chances: 20 against sequence 0, 35 against sequence 1,
        // and certain capture against everything else.
        if (holderSeq == 0) {
            if (targetSeq == 0) {
                return 20;
            }
            if (targetSeq == 1) {
                return 35;
            }
            return 100;
        }
        // Each step that the target's sequence number is above the holder's adds 10, each step
        // below takes 10, clamped to 0 to 100; base 60 with target 7 and holder 5 gives 80.
        return Math.max(0, Math.min(100, base + (targetSeq - holderSeq) * 10));
    }

    /**
     * Death Authority's endpoint: a worthy death joins the owner's Internal Underworld as a copy of
     * the dead entity, restored to full health, with no capture roll. The death is let go when the
     * underworld is already full. The dead entity itself is left to the game.
     */
    public static void addDeadToInternalUnderworld(ServerPlayer owner, LivingEntity dead) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(owner).ifPresent(data -> {
            // The cap here is getMaxStoredEntities, which differs for Corpse Collectors, whereas
            // the other capture paths use the Spirit Seizing count.
            if (data.getStoredSpirits().size() >= getMaxStoredEntities(owner)) return;
            dead.getPersistentData().putUUID("lotmCapturedBy", owner.getUUID());
            SpiritDataHolder stored = dead instanceof LOTMSpirit spirit ? new SpiritDataHolder(spirit) : new SpiritDataHolder(dead);
            // The copy is taken at 0 health, so it is healed up to its base max health.
            stored.heal(dead.getMaxHealth());
            data.addSpirit(stored);
            owner.displayClientMessage(Component.literal(stored.getDisplayName() + " joined your Internal Underworld")
                .withStyle(ChatFormatting.GREEN), true);
        });
    }

    /**
     * No roll and no message; when storage is full the spirit is left in the world untouched.
     */
    public static void addSpiritGuaranteed(LivingEntity holder, LOTMSpirit spirit) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(data -> {
            if (data.getStoredSpirits().size() < SecretsSupplicantClass.getMaxSpirits(holder)) {
                data.addSpirit(new SpiritDataHolder(spirit));
                spirit.discard();
            }
        });
    }

    /**
     * Only the stored copy is removed; no entity is spawned.
     */
    public static void removeSpirit(LivingEntity holder, SpiritDataHolder spirit) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(data -> data.removeSpirit(spirit));
    }

    /**
     * Empties the list that getStoredSpirits returns.
     */
    public static void removeAllSpirits(LivingEntity holder) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(data -> data.getStoredSpirits().clear());
    }

    /**
     * Besides clearing commands this also drops ownership, the same end state as unclaimEntity,
     * but the cache entry is removed before the owner is looked up.
     */
    public static void clearAllCommands(LivingEntity target) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            manipCap.clearAllActiveCommands();
            UUID previousOwner = manipCap.getOwner();
            if (previousOwner != null) {
                ManipulationCache.unregister(target, previousOwner);
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(target.level(), previousOwner);
                if (owner != null) {
                    BeyonderUtil.forceRemoveAlly(target, owner);
                    getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.getUUID()));
                }
            }
            manipCap.setOwner(null);
        });
    }

    /**
     * Returns null on the client or when the stored data cannot be recreated.
     */
    public static LivingEntity releaseEntity(LivingEntity owner, SpiritDataHolder spiritData) {
        if (!(owner.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return null;
        }
        return spiritData.isGenericEntity()
            ? releaseGenericEntity(owner, spiritData, level)
            : releaseSpirit(owner, spiritData, level);
    }

    public static LOTMSpirit releaseSpirit(LivingEntity owner, SpiritDataHolder spiritData, net.minecraft.server.level.ServerLevel level) {
        // Storage is cleared only after recreation succeeds, so a failure leaves the stored spirit
        // in place.
        LOTMSpirit spirit = spiritData.recreateSpirit(level);
        if (spirit == null) {
            return null;
        }
        removeSpirit(owner, spiritData);
        // Setting the spirit's own owner field makes a later addSpirit treat it as owned and
        // recall it without a roll.
        spirit.setOwnerUUID(owner.getUUID());
        BeyonderUtil.forceAlly(spirit, owner);
        spirit.setPos(owner.getX(), owner.getY() + 1.0, owner.getZ());
        level.addFreshEntity(spirit);
        registerClaim(spirit, owner);
        return spirit;
    }

    private static LivingEntity releaseGenericEntity(LivingEntity owner, SpiritDataHolder spiritData, net.minecraft.server.level.ServerLevel level) {
        // Same order as releaseSpirit: recreate, then remove from storage, then place and claim.
        LivingEntity living = spiritData.recreateGenericEntity(level);
        if (living == null) {
            return null;
        }
        removeSpirit(owner, spiritData);
        // The capturer tag is written again, since the recreated entity is new.
        living.getPersistentData().putUUID("lotmCapturedBy", owner.getUUID());
        living.setPos(owner.getX(), owner.getY() + 1.0, owner.getZ());
        BeyonderUtil.forceAlly(living, owner);
        level.addFreshEntity(living);
        registerClaim(living, owner);
        return living;
    }

    /**
     * Nothing is shown when release fails.
     */
    public static void releaseSpiritWithCost(Player player, SpiritDataHolder spiritData) {
        LivingEntity released = releaseEntity(player, spiritData);
        if (released != null) {
            player.displayClientMessage(Component.literal(released.getName().getString() + " released"), true);
        }
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    @Nullable
    public static LivingEntity getOwner(LivingEntity target) {
        // Null when the target has no capability, no owner, or an owner that cannot be found in
        // its level.
        UUID uuid = ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
            .map(IManipulatedEntityCapability::getOwner)
            .orElse(null);
        return uuid == null ? null : BeyonderUtil.getLivingEntityFromUUID(target.level(), uuid);
    }

    /**
     * Picks one usable ability by weight and fires it as if the entity held it; it does nothing
     * for non-players or for entities with no abilities.
     */
    public static void selectAndUseAbilityAsPlayer(LivingEntity player, LivingEntity target) {
        List<Item> availableAbilities = BeyonderUtil.getAbilities(player);
        if (availableAbilities.isEmpty()) {
            return;
        }
        if (!(player instanceof Player)) {
            return;
        }
        
        List<BeyonderEntityData.WeightedAbility> weightedAbilities = new ArrayList<>();
        int currentSpirituality = BeyonderUtil.getSpirituality(player);
        
        for (Item item : availableAbilities) {
            if (!(item instanceof SimpleAbilityItem abilityItem)) {
                continue;
            }
            int currentCooldown = BeyonderUtil.getCooldownsForAbility(player, abilityItem);
            // Abilities on cooldown or costing more spirituality than the entity has are left out.
            if (currentCooldown != 0 || currentSpirituality < abilityItem.getRequiredSpirituality()) {
                continue;
            }
            // A priority of zero or less removes the ability from the draw for this target.
            int priority = abilityItem.getPriority(player, target);
            if (priority <= 0) {
                continue;
            }
            weightedAbilities.add(new BeyonderEntityData.WeightedAbility(abilityItem, priority));
        }
        if (weightedAbilities.isEmpty()) {
            return;
        }
        SimpleAbilityItem selectedAbility = BeyonderEntityData.selectWeightedAbility(weightedAbilities);
        if (selectedAbility == null) {
            return;
        }
        int totalWeight = weightedAbilities.stream().mapToInt(a -> a.weight).sum();
        Level level = player.level();
        if (level instanceof ServerLevel) {
            int selectedWeight = weightedAbilities.stream().filter((a) -> {
               return a.abilityItem == selectedAbility;
            }).mapToInt((a) -> {
               return a.weight;
            }).findFirst().orElse(0);
        }

        // Temporarily hold the ability item in the main hand so it can be used, then restore the original item
        ItemStack originalMainHand = player.getMainHandItem().copy();
        // The held item is saved as NBT in persistent data, so it can be read back after the
        // ability item replaces it.
        if (!originalMainHand.isEmpty()) {
            CompoundTag originalItemTag = new CompoundTag();
            originalItemTag.merge(ItemNbt.saveStack(originalMainHand));
            player.getPersistentData().put("originalMainHandItem", originalItemTag);
        }
        // The default instance carries no NBT of its own, so the ability runs with default
        // settings.
        player.setItemInHand(InteractionHand.MAIN_HAND, selectedAbility.getDefaultInstance());
        BeyonderUtil.useAvailableAbilityAsMob(player);
        // The spirituality spent is getSpirituality, while the check above used
        // getRequiredSpirituality.
        BeyonderUtil.useSpirituality(player, selectedAbility.getSpirituality());
        ItemStack originalItem = player.getPersistentData().contains("originalMainHandItem") 
            ? ItemNbt.parseStack(player.getPersistentData().getCompound("originalMainHandItem")) 
            : ItemStack.EMPTY;
        // The saved key is removed only when an item was restored; an empty original hand leaves
        // the hand empty.
        if (!originalItem.isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, originalItem);
            player.getPersistentData().remove("originalMainHandItem");
        } else {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * The marked entity is the target applyCommand uses for ATTACK_CERTAIN.
     */
    public static void markEntity(LivingEntity player, Entity entity) {
        getSpiritHolderData(player).ifPresent(c -> c.setMarkedEntityUUID(entity.getUUID()));
    }

    /**
     * The marked position is the destination applyCommand uses for MOVE_TO.
     */
    public static void markPos(LivingEntity player, BlockPos pos) {
        getSpiritHolderData(player).ifPresent(c -> c.setMarkedPos(pos));
    }

    /**
     * The switch has no default, so a new CommandType constant makes this method stop compiling
     * until a case is added.
     */
    public static Component getCommandTypeDisplay(CommandType type) {
        MutableComponent component = switch (type) {
            case ATTACK_CERTAIN -> Component.literal("Attack Certain").withStyle(ChatFormatting.YELLOW);
            case ATTACK_AUTO -> Component.literal("Attack Auto").withStyle(ChatFormatting.RED);
            case FOLLOW -> Component.literal("Follow").withStyle(ChatFormatting.AQUA);
            case MOVE_TO -> Component.literal("Move To").withStyle(ChatFormatting.LIGHT_PURPLE);
            case CLEAR_COMMANDS -> Component.literal("Clear Commands").withStyle(ChatFormatting.GRAY);
            case ALL_MODE -> Component.literal("All Mode").withStyle(ChatFormatting.GOLD);
        };
        return component;
    }

    // ── Passives ─────────────────────────────────────────────────────────────

    public static HashSet<LOTMSpiritDefinition> getAllPassives(LivingEntity entity) {
        // A fresh empty set is returned when the capability is missing.
        return getSpiritHolderData(entity).map(ISpiritHolderCapability::getPassives).orElse(new HashSet<>());
    }

    public static boolean havePassive(LivingEntity entity, LOTMSpiritDefinition definition) {
        return getSpiritHolderData(entity).map(d -> d.getPassives().contains(definition)).orElse(false);
    }

    /**
     * True when the entity has at least one passive of any kind.
     */
    public static boolean havePassive(LivingEntity entity) {
        return getSpiritHolderData(entity).map(d -> !d.getPassives().isEmpty()).orElse(false);
    }

    public static void addPassive(LivingEntity entity, LOTMSpiritDefinition definition) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(entity).ifPresent(data -> data.addPassive(definition));
        // The seizing tick is added to the regular loop on every call, even when the capability is
        // missing; removePassive and clearPassives do not touch the loop.
        EventManager.addToRegularLoop(entity, EFunctions.SPIRITS_SEIZING_TICK.get());
    }

    public static void removePassive(LivingEntity entity, LOTMSpiritDefinition definition) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(entity).ifPresent(data -> data.removePassive(definition));
    }

    public static void clearPassives(LivingEntity entity) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(entity).ifPresent(ISpiritHolderCapability::clearPassives);
    }

    /**
     * A summoned creature joins its summoner: allied and claimed, without the toggle of
     * claimEntity. The creature is not added to the level here.
     */
    public static void summonAlly(LivingEntity owner, LivingEntity summoned) {
        BeyonderUtil.forceAlly(summoned, owner);
        registerClaim(summoned, owner);
    }

    /**
     * A player is claimed the way a mob is (claiming an owned player again releases it); while
     * claimed, its manipulation tick keeps it under the owner's control. Returns whether the
     * target was a player that this took, so callers skip their mob rules.
     */
    public static boolean claimPlayerAsMob(LivingEntity user, LivingEntity target) {
        // Only a server-side player other than the user is taken; every other case returns false
        // with no change.
        if (!(target instanceof Player) || target == user || target.level().isClientSide()) return false;
        claimEntity(target, user);
        return true;
    }

    // ── Friends, capacity and groups ──────────────────────────────────────────

    /**
     * Friendly to the owner: the owner itself, an entity the owner has claimed or created, or an
     * ally of the owner. Nothing is friendly to a missing owner.
     */
    public static boolean isFriendlyTo(@Nullable LivingEntity target, @Nullable LivingEntity owner) {
        if (target == null || owner == null) return false;
        // Cheapest tests come first; the creator check compares by identity, so it only matches a
        // loaded owner object.
        if (target == owner || isClaimedBy(target, owner)) return true;
        if (BeyonderUtil.getCreator(target) == owner) return true;
        return BeyonderUtil.areAllies(owner, target);
    }

    /**
     * How many spirits and entities the player can keep stored: a Corpse Collector's Internal
     * Underworld holds its own count, everyone else holds the Spirit Seizing count.
     */
    public static int getMaxStoredEntities(Player player) {
        if (BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.CORPSECOLLECTOR.get())) {
            return InternalUnderworld.getMaxStoredEntities(player);
        }
        return SecretsSupplicantClass.getMaxSpirits(player);
    }

    /**
     * The player's nearest loaded, living, claimed entity of the group, leaving out hypnotized
     * ones (they belong to the hypnosis menu); null when there is none.
     */
    @Nullable
    public static LivingEntity getNearestClaimedOfType(Player player, String groupKey) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return null;
        // The keys are copied to a new list before the lookups below.
        List<UUID> claimed = getSpiritHolderData(player)
                .map(cap -> (List<UUID>) new ArrayList<>(cap.getClaimedEntities().keySet()))
                .orElseGet(ArrayList::new);
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (UUID uuid : claimed) {
            if (serverLevel.getEntity(uuid) instanceof LivingEntity candidate && candidate.isAlive()
                    && !Hypnosis.isHypnotized(candidate)
                    && entityGroupKey(candidate).equals(groupKey)) {
                // Squared distances keep the same order as real distances, so no square root is
                // needed.
                double distance = candidate.distanceToSqr(player);
                if (distance < best) {
                    best = distance;
                    nearest = candidate;
                }
            }
        }
        return nearest;
    }

    /** The group of a living entity: its name, sequence, pathway and whether it is a bound soul. */
    public static String entityGroupKey(LivingEntity entity) {
        BeyonderClass pathway = BeyonderUtil.getPathway(entity);
        // An entity with no pathway, or one not in the registry, gets an empty pathway field.
        ResourceLocation pathwayKey = pathway == null ? null : BeyonderClassInit.getRegistry().getKey(pathway);
        return entityGroupKey(entity.getName().getString(), BeyonderUtil.getSequence(entity),
                pathwayKey == null ? "" : pathwayKey.toString(),
                entity.getPersistentData().hasUUID("corpseCollectorSoulOwner"));
    }

    /**
     * Entities and stored spirits that share a name, sequence, pathway and bound-soul flag share a
     * key: {@code name|sequence|pathway|soul or free}.
     */
    public static String entityGroupKey(String displayName, int sequence, String pathwayId, boolean boundSoul) {
        // A name of Ghoul at sequence 8 with pathway id a:b and no bound-soul tag gives
        // "Ghoul|8|a:b|free".
        return displayName + GROUP_SEPARATOR + sequence + GROUP_SEPARATOR + (pathwayId == null ? "" : pathwayId)
                + GROUP_SEPARATOR + (boundSoul ? "soul" : "free");
    }

    /**
     * The name shown for a group: the entity's name, with its sequence when it has a pathway. The
     * fields are read from the end, so a name holding the separator still comes back whole; a key
     * that is not a group key is shown as it is.
     */
    public static String displayNameFromGroupKey(String groupKey) {
        // The separator is quoted because "|" means alternation in a regex, and the -1 limit keeps
        // trailing empty fields so an empty pathway still yields four parts.
        String[] parts = groupKey.split(java.util.regex.Pattern.quote(GROUP_SEPARATOR), -1);
        if (parts.length < 4) return groupKey;
        // Everything before the last three fields is the name; "A|B|5||soul" gives the name "A|B"
        // and, with no pathway, is shown as just "A|B".
        String name = String.join(GROUP_SEPARATOR, java.util.Arrays.copyOf(parts, parts.length - 3));
        String sequence = parts[parts.length - 3];
        String pathwayId = parts[parts.length - 2];
        return pathwayId.isEmpty() ? name : name + " (Sequence " + sequence + ")";
    }

    /**
     * Every group key built and parsed in this class uses this separator, so changing it changes
     * all keys.
     */
    private static final String GROUP_SEPARATOR = "|";
}
