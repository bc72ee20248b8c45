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
import net.minecraftforge.registries.ForgeRegistries;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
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
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worlddata.BeyonderEntityData;

import org.jetbrains.annotations.Nullable;

public class OwnershipUtils {

    // ── Capability helper ─────────────────────────────────────────────────────
    public static Optional<ISpiritHolderCapability> getSpiritHolderData(LivingEntity entity) {
        return entity.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).resolve();
    }

    public static List<SpiritDataHolder> getStoredSpirits(LivingEntity entity) {
        return getSpiritHolderData(entity).map(ISpiritHolderCapability::getStoredSpirits).orElse(new ArrayList<>());
    }

    // ── Claiming / Manipulation ──────────────────────────────────────────────

    /**
     * Claim toggle: claims the target for the owner, or releases it if the owner already holds it.
     * Also keeps the owner's spirit holder capability in sync.
     */
    public static void claimEntity(LivingEntity target, LivingEntity owner) {
        target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            UUID ownerId = owner.m_20148_();

            // Ownership is compared by UUID; a target with no owner or another owner falls through
            // and is claimed, taking it over from any previous owner.
            if (ownerId.equals(manipCap.getOwner())) {
                // Already owned → toggle off
                manipCap.setOwner(null);
                manipCap.clearAllActiveCommands();
                ManipulationCache.unregister(target, ownerId);
                BeyonderUtil.forceRemoveAlly(target, owner);

                // Sync to the owner's spirit holder capability
                getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.m_20148_()));
            } else {
                // Claim it
                manipCap.setOwner(ownerId);
                ManipulationCache.register(target, ownerId);

                // Sync to the owner's spirit holder capability
                getSpiritHolderData(owner).ifPresent(c -> c.addClaimed(target.m_20148_(), target.m_7755_().getString()));
            }
        });
    }

    // Internal helper to claim without toggle (used after summoning and releasing)
    private static void registerClaim(LivingEntity target, LivingEntity owner) {
        target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            manipCap.setOwner(owner.m_20148_());
            ManipulationCache.register(target, owner.m_20148_());
            getSpiritHolderData(owner).ifPresent(c -> c.addClaimed(target.m_20148_(), target.m_7755_().getString()));
        });
    }

    /**
     * Removes the target's owner and clears its active commands.
     */
    public static void unclaimEntity(LivingEntity target) {
        target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            UUID previousOwner = manipCap.getOwner();
            // Owner-side cleanup only happens while the owner is loaded; the cache entry is
            // removed either way.
            if (previousOwner != null) {
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(target.m_9236_(), previousOwner);
                if (owner != null) {
                    BeyonderUtil.forceRemoveAlly(target, owner);
                    getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.m_20148_()));
                }
                ManipulationCache.unregister(target, previousOwner);
            }
            manipCap.setOwner(null);
            manipCap.clearAllActiveCommands();
        });
    }

    public static boolean isClaimed(LivingEntity target) {
        return target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER)
            .map(cap -> ((IManipulatedEntityCapability) cap).getOwner() != null)
            .orElse(false);
    }

    public static boolean isClaimedBy(LivingEntity target, LivingEntity owner) {
        return target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER)
            .map(cap -> owner.m_20148_().equals(((IManipulatedEntityCapability) cap).getOwner()))
            .orElse(false);
    }

    // ── Command system ────────────────────────────────────────────────────────

    public static CommandType getCurrentCommand(LivingEntity player) {
        return getSpiritHolderData(player).map(ISpiritHolderCapability::getCommandMode).orElse(CommandType.ALL_MODE);
    }

    public static void setSpecificCommand(LivingEntity player, CommandType command) {
        getSpiritHolderData(player).ifPresent(data -> data.setCommandMode(command));
    }

    public static void issueCommand(LivingEntity target, LivingEntity owner) {
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            // In broadcast mode the clicked target is ignored and every claimed entity receives
            // the command instead.
            if (ownerCap.isBroadcastMode()) {
                issueCommandToAll(owner);
            } else {
                applyCommand(target, owner, ownerCap);
            }
        });
    }

    public static boolean isBroadcastMode(LivingEntity livingEntity) {
        // Always false on the client, where the capability data is not consulted.
        if (livingEntity.m_9236_().m_5776_()) { return false; }
        return getSpiritHolderData(livingEntity).map(ISpiritHolderCapability::isBroadcastMode).orElse(false);
    }

    public static void issueCommandToAll(LivingEntity owner) {
        // Claimed entities are looked up by UUID through the server level, so nothing happens on
        // the client side.
        if (!(owner.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return;
        }
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            for (UUID uuid : ownerCap.getClaimedEntities().keySet()) {
                Entity entity = serverLevel.m_8791_(uuid);
                if (entity instanceof LivingEntity le) {
                    applyCommand(le, owner, ownerCap);
                }
            }
        });

    }

    public static void issueSpecificCommand(LivingEntity target, LivingEntity owner, CommandType mode) {
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            // The owner's mode is swapped in only for this one application and then restored, so a
            // single targeted command leaves the owner's chosen mode unchanged.
            CommandType previous = ownerCap.getCommandMode();
            ownerCap.setCommandMode(mode);
            applyCommand(target, owner, ownerCap);
            ownerCap.setCommandMode(previous);
        });
    }

    private static void applyCommand(Entity target, LivingEntity owner, ISpiritHolderCapability ownerCap) {
        target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            // Only the recorded owner may command; anyone else gets a chat warning if they are a
            // player and nothing is applied.
            if (!owner.m_20148_().equals(manipCap.getOwner())) {
                if (owner instanceof Player p) {
                    p.m_213846_(Component.m_237113_("You do not own this entity!").m_130940_(ChatFormatting.RED));
                }
                return;
            }
            CommandType mode = ownerCap.getCommandMode();
            switch (mode) {
                case MOVE_TO -> {
                    BlockPos pos = ownerCap.getMarkedPos();
                    // Falls back to the target's own position when nothing is marked, and the
                    // 999999 duration keeps the order effectively open-ended.
                    manipCap.addActiveCommand(new MoveToCommand(pos != null ? pos : target.m_20183_(), 999999));
                    return;
                }
                case ATTACK_CERTAIN -> {
                    UUID marked = ownerCap.getMarkedEntityUUID();
                    // Falls back to the target's own UUID when no entity is marked.
                    manipCap.addActiveCommand(new AttackCertainCommand(marked != null ? marked : target.m_20148_()));
                    return;
                }
                case ATTACK_AUTO -> {
                    manipCap.addActiveCommand(new AttackAutoCommand());
                    return;
                }
                case FOLLOW -> {
                    manipCap.addActiveCommand(new FollowCommand(owner.m_20148_()));
                    return;
                }
                case CLEAR_COMMANDS -> {
                    manipCap.clearAllActiveCommands();
                    return;
                }
                default -> {
                    return;
                }
            }
        });
    }

    public static void forceMoveToPosition(LivingEntity target, BlockPos pos, int duration) {
        target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            // Replaces every queued command, so the move is the only active order.
            manipCap.clearAllActiveCommands();
            manipCap.addActiveCommand(new MoveToCommand(pos, duration));
        });
    }

    // Picks a random standable position within a ring around the entity that is in line of sight of its eyes
    public static void forceMoveToRandomPosition(LivingEntity living, int horizontalRadius, int verticalRadius, int timer) {
        Level level = living.m_9236_();
        Vec3 eye = living.m_146892_();
        List<BlockPos> candidates = new ArrayList<>();
        // Min distance is always 5 blocks less than max, never below 0
        int minH = Math.max(0, horizontalRadius - 5);

        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                double horizDist = Math.sqrt(dx * dx + dz * dz);
                if (horizDist < minH || horizDist > horizontalRadius) {
                    continue;
                }
                for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                    BlockPos candidate = living.m_20183_().m_7918_(dx, dy, dz);
                    BlockPos below = candidate.m_7495_();
                    // A spot needs a solid block beneath and empty collision space at both feet
                    // and head height to be standable.
                    if (!level.m_8055_(below).m_60804_(level, below)) {
                        continue;
                    }
                    if (!level.m_8055_(candidate).m_60812_(level, candidate).m_83281_()) {
                        continue;
                    }
                    if (!level.m_8055_(candidate.m_7494_()).m_60812_(level, candidate.m_7494_()).m_83281_()) {
                        continue;
                    }

                    // Aims at the block centre raised by half a block, roughly body height of a
                    // standing entity.
                    Vec3 target = Vec3.m_82512_(candidate).m_82520_(0.0, 0.5, 0.0);
                    Vec3 dir = target.m_82546_(eye);
                    double len = dir.m_82553_();
                    // Skips a target at the eye itself, which would divide by zero when building
                    // the step.
                    if (len < 0.001) {
                        continue;
                    }

                    boolean clear = true;
                    // Marches from the eye in steps of at most 0.4 blocks; any block with
                    // collision on the way rejects the spot. Example: a length of 6 gives 15 steps
                    // of 0.4.
                    int steps = (int) Math.ceil(len / 0.4);
                    Vec3 step = dir.m_82490_(1.0 / steps);
                    Vec3 cur = eye;
                    for (int i = 0; i < steps; i++) {
                        cur = cur.m_82549_(step);
                        BlockPos probe = BlockPos.m_274446_(cur);
                        if (!level.m_8055_(probe).m_60812_(level, probe).m_83281_()) {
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
        // With no reachable spot the entity is left with its current commands untouched.
        if (candidates.isEmpty()) {
            return;
        }
        BlockPos chosen = candidates.get(level.f_46441_.m_188503_(candidates.size()));
        forceMoveToPosition(living, chosen, timer);
    }

    // ── Spirit lifecycle & summoning ──────────────────────────────────────────

    public static void claimSpiritForSummoning(LivingEntity holder, LOTMSpirit spirit) {
        BeyonderUtil.forceAlly(spirit, holder);
        CompoundTag tag = holder.getPersistentData();
        // Maps spirit UUID string to entity type id so a new copy can be spawned when the original
        // is not loaded at summon time.
        CompoundTag spiritTypes = tag.m_128441_("claimedSpiritTypes") ? tag.m_128469_("claimedSpiritTypes") : new CompoundTag();
        ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(spirit.m_6095_());
        if (typeKey != null) {
            spiritTypes.m_128359_(spirit.m_20148_().toString(), typeKey.toString());
        }
        tag.m_128365_("claimedSpiritTypes", spiritTypes);
        // Runs after the type record is written; because claimEntity toggles, calling this on a
        // spirit the holder already owns releases it.
        claimEntity(spirit, holder);
        if (holder instanceof Player p) {
            p.m_5661_(Component.m_237113_(spirit.m_7755_().getString() + " claimed. Open the Spirit Menu to summon them.").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    public static boolean summonClaimedSpirit(LivingEntity owner, UUID spiritUUID, String displayName) {
        if (!(owner.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return false;
        }
        // Cost is taken before the spirit is looked up, so items are spent even when the summon
        // then fails.
        if (!paySummonCost(owner, displayName)) {
            return false;
        }

        Entity found = serverLevel.m_8791_(spiritUUID);
        LivingEntity spirit;
        if (found instanceof LivingEntity le) {
            spirit = le;
            spirit.m_6021_(owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_());
        } else {
            spirit = spawnFlatCopy(owner, spiritUUID, serverLevel);
        }
        if (spirit == null) {
            if (owner instanceof Player p) {
                p.m_5661_(Component.m_237113_("Could not summon spirit.").m_130940_(ChatFormatting.RED), true);
            }
            return false;
        }
        if (spirit instanceof Mob mob && BeyonderUtil.inCombat(owner)) {
            LivingEntity lastHurt = owner.m_21188_();
            if (lastHurt == null) {
                lastHurt = owner.m_21214_();
            }
            if (lastHurt != null) {
                mob.m_6710_(lastHurt);
            }
        }
        if (owner instanceof Player p) {
            p.m_5661_(Component.m_237113_(displayName + " summoned!").m_130940_(ChatFormatting.GREEN), true);
        }
        return true;
    }

    /**
     * Used when the claimed spirit is not loaded in this level: a fresh entity of the recorded
     * type is spawned, carrying none of the original's state. Returns null when no type was
     * recorded, the id no longer resolves, or the type is not a living entity.
     */
    private static LivingEntity spawnFlatCopy(LivingEntity owner, UUID spiritUUID, net.minecraft.server.level.ServerLevel serverLevel) {
        CompoundTag ownerTag = owner.getPersistentData();
        if (!ownerTag.m_128441_("claimedSpiritTypes")) {
            return null;
        }
        CompoundTag spiritTypes = ownerTag.m_128469_("claimedSpiritTypes");
        String typeId = spiritTypes.m_128461_(spiritUUID.toString());
        if (typeId.isEmpty()) {
            return null;
        }
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(typeId));
        if (entityType == null) {
            return null;
        }
        Entity entity = entityType.m_20615_(serverLevel);
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        living.m_6034_(owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_());
        BeyonderUtil.forceAlly(living, owner);
        serverLevel.m_7967_(living);

        // The spawned copy gets a fresh UUID, so the type map entry and the claimed list are both
        // rekeyed from the stale UUID to the new one; otherwise the next summon would look up a
        // UUID no longer present.
        spiritTypes.m_128473_(spiritUUID.toString());
        ResourceLocation newTypeKey = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        if (newTypeKey != null) {
            spiritTypes.m_128359_(living.m_20148_().toString(), newTypeKey.toString());
        }
        ownerTag.m_128365_("claimedSpiritTypes", spiritTypes);

        getSpiritHolderData(owner).ifPresent(c -> {
            c.removeClaimed(spiritUUID);
            c.addClaimed(living.m_20148_(), living.m_7755_().getString());
        });

        registerClaim(living, owner);
        return living;
    }

    private static boolean paySummonCost(LivingEntity owner, String displayName) {
        if (!(owner instanceof Player player)) {
            return true;
        }

        // Matching ignores case and spaces in the display name; any name outside this list is
        // summoned for free, as is any non-player owner.
        String name = displayName.toLowerCase().replace(" ", "");
        Item item; int amount; String failMsg;
        switch (name) {
            case "firespirit" -> { item = Items.f_42585_; amount = 10; failMsg = "You need 10 blaze rods to summon the Fire Spirit!"; }
            case "scoutingspirit" -> { item = Items.f_42591_; amount = 10; failMsg = "You need 10 spider eyes to summon the Scouting Spirit!"; }
            case "blackdreamtapir" -> { item = Items.f_42714_; amount = 10; failMsg = "You need 10 phantom membranes to summon the Black Dream Tapir!"; }
            case "spirit" -> { item = Items.f_42586_; amount = 10; failMsg = "You need 10 ghast tears to summon the Spirit!"; }
            case "spiriteater" -> { item = Items.f_42579_; amount = 40; failMsg = "You need 40 raw beef to summon the Spirit Eater!"; }
            case "frostspirit" -> { item = Items.f_42452_; amount = 64; failMsg = "You need 64 snowballs to summon the Frost Spirit!"; }
            case "earthspirit" -> { item = Items.f_42329_; amount = 124; failMsg = "You need 124 dirt to summon the Earth Spirit!"; }
            case "flapjackoctopusspirit" -> { item = Items.f_42526_; amount = 5; failMsg = "You need 5 cod to summon the Flapjack Octopus Spirit!"; }
            default -> { return true; }
        }

        // Counts across the whole main inventory first so nothing is consumed unless the full
        // amount is present.
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        if (count < amount) {
            player.m_5661_(Component.m_237113_(failMsg).m_130940_(ChatFormatting.RED), true);
            return false;
        }
        int toConsume = amount;
        // Drains stacks in inventory order until the amount is met; the earlier count guarantees
        // toConsume reaches 0.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item) && toConsume > 0) {
                int consumed = Math.min(stack.m_41613_(), toConsume);
                stack.m_41774_(consumed);
                toConsume -= consumed;
            }
        }
        return true;
    }

    // ── Capture ───────────────────────────────────────────────────────────────

    public static void addSpirit(LivingEntity holder, LOTMSpirit spirit) {
        holder.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> {
            // Capacity counts all stored entries, spirits and generic entities alike.
            if (data.getStoredSpirits().size() >= SecretsSupplicantClass.getMaxSpirits(holder)) {
                if (holder instanceof Player p) {
                    p.m_5661_(Component.m_237113_("Cannot store more spirits"), true);
                }
                return;
            }
            // A spirit already owned by the holder is stored back without a capture roll.
            boolean isOwned = spirit.getOwnerUUID().isPresent() && spirit.getOwnerUUID().get().equals(holder.m_20148_());
            if (isOwned) {
                data.addSpirit(new SpiritDataHolder(spirit));
                if (holder instanceof Player p) {
                    p.m_5661_(Component.m_237113_("Spirit successfully recalled").m_130940_(ChatFormatting.GREEN), true);
                }
                spirit.m_146870_();
                return;
            }
            int health = BeyonderUtil.getPercentHealthInt(spirit);
            int chanceOfCapture = computeCapture(100 - health,
                BeyonderUtil.getSequence(spirit),
                BeyonderUtil.getSequence(holder));
            // nextInt(100) yields 0..99, so a chance of 100 always succeeds and 0 never does.
            if (holder.m_9236_().f_46441_.m_188503_(100) < chanceOfCapture) {
                data.addSpirit(new SpiritDataHolder(spirit));
                if (holder instanceof Player p) {
                    p.m_5661_(Component.m_237113_("Spirit successfully captured")
                        .m_130940_(ChatFormatting.GREEN).m_130940_(ChatFormatting.BOLD), true);
                }
                spirit.m_146870_();
            } else {
                // A failed capture puts spirit channeling on a 200-tick cooldown.
                SimpleAbilityItem.addCooldown(holder, ItemInit.SPIRIT_CHANNELING.get(), 200);
                if (holder instanceof Player p) {
                    p.m_5661_(Component.m_237113_("Failed to capture spirit")
                        .m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.BOLD), true);
                }
            }
        });
    }

    public static void addEntity(LivingEntity holder, LivingEntity target) {
        if (target instanceof LOTMSpirit spirit) {
            addSpirit(holder, spirit);

        } else {
            holder.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> {
                if (data.getStoredSpirits().size() >= SecretsSupplicantClass.getMaxSpirits(holder)) {
                    if (holder instanceof Player p) {
                        p.m_5661_(Component.m_237113_("Cannot store more entities"), true);
                    }
                    return;
                }
                int chanceOfCapture = computeCapture(100 - BeyonderUtil.getPercentHealthInt(target),
                    BeyonderUtil.getSequence(target),
                    BeyonderUtil.getSequence(holder));
                if (holder.m_9236_().f_46441_.m_188503_(100) < chanceOfCapture) {
                    // Tags the entity with its captor before it is stored, so the tag travels with
                    // the saved data and with any later recreation.
                    target.getPersistentData().m_128362_("lotmCapturedBy", holder.m_20148_());
                    data.addSpirit(new SpiritDataHolder(target));
                    if (holder instanceof Player p) {
                        p.m_5661_(Component.m_237113_(target.m_7755_().getString() + " successfully captured")
                            .m_130940_(ChatFormatting.GREEN).m_130940_(ChatFormatting.BOLD), true);
                    }
                    target.m_146870_();
                } else {
                    SimpleAbilityItem.addCooldown(holder, ItemInit.SPIRIT_CHANNELING.get(), 200);
                    if (holder instanceof Player p) {
                        p.m_5661_(Component.m_237113_("Failed to capture " + target.m_7755_().getString())
                            .m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.BOLD), true);
                    }
                    if (BeyonderUtil.getSequence(holder) <= 1) {
                    }
                }
            });
        }
    }

    // Capture chance in percent, based on the target's missing health and the sequence gap
    private static int computeCapture(int base, int targetSeq, int holderSeq) {
        // A rank-1 holder always captures any target whose sequence is above 3; rank 0 gets fixed
        // odds of 20 against 0, 35 against 1 and 100 otherwise, before the general formula
        // applies.
        if (holderSeq == 1 && targetSeq > 3) {
            return 100;
        }
        if (holderSeq == 0) {
            if (targetSeq == 0) {
                return 20;
            }
            if (targetSeq == 1) {
                return 35;
            }
            return 100;
        }
        // Each sequence step the target sits above the holder adds 10 points to the missing-health
        // base, clamped to 0..100. Example: 40% health gives base 60; target 7 against holder 5
        // gives 60 + 20 = 80.
        return Math.max(0, Math.min(100, base + (targetSeq - holderSeq) * 10));
    }

    public static void addSpiritGuaranteed(LivingEntity holder, LOTMSpirit spirit) {
        holder.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> {
            // Skips the roll but still respects capacity; when full, the spirit is left in the
            // world.
            if (data.getStoredSpirits().size() < SecretsSupplicantClass.getMaxSpirits(holder)) {
                data.addSpirit(new SpiritDataHolder(spirit));
                spirit.m_146870_();
            }
        });
    }

    public static void removeSpirit(LivingEntity holder, SpiritDataHolder spirit) {
        holder.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> data.removeSpirit(spirit));
    }

    public static void removeAllSpirits(LivingEntity holder) {
        holder.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> data.getStoredSpirits().clear());
    }

    public static void clearAllCommands(LivingEntity target) {
        target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER).ifPresent(cap -> {
            var manipCap = (IManipulatedEntityCapability) cap;
            manipCap.clearAllActiveCommands();
            UUID previousOwner = manipCap.getOwner();
            if (previousOwner != null) {
                ManipulationCache.unregister(target, previousOwner);
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(target.m_9236_(), previousOwner);
                if (owner != null) {
                    BeyonderUtil.forceRemoveAlly(target, owner);
                    getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.m_20148_()));
                }
            }
            manipCap.setOwner(null);
        });
    }

    public static LivingEntity releaseEntity(LivingEntity owner, SpiritDataHolder spiritData) {
        if (!(owner.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) {
            return null;
        }
        return spiritData.isGenericEntity()
            ? releaseGenericEntity(owner, spiritData, level)
            : releaseSpirit(owner, spiritData, level);
    }

    public static LOTMSpirit releaseSpirit(LivingEntity owner, SpiritDataHolder spiritData, net.minecraft.server.level.ServerLevel level) {
        LOTMSpirit spirit = spiritData.recreateSpirit(level);
        if (spirit == null) {
            return null;
        }
        // The stored entry is removed only after recreation succeeds, so a failed release keeps
        // the spirit stored.
        removeSpirit(owner, spiritData);
        spirit.setOwnerUUID(owner.m_20148_());
        BeyonderUtil.forceAlly(spirit, owner);
        spirit.m_6034_(owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_());
        level.m_7967_(spirit);
        registerClaim(spirit, owner);
        return spirit;
    }

    private static LivingEntity releaseGenericEntity(LivingEntity owner, SpiritDataHolder spiritData, net.minecraft.server.level.ServerLevel level) {
        LivingEntity living = spiritData.recreateGenericEntity(level);
        if (living == null) {
            return null;
        }
        removeSpirit(owner, spiritData);
        living.getPersistentData().m_128362_("lotmCapturedBy", owner.m_20148_());
        living.m_6034_(owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_());
        BeyonderUtil.forceAlly(living, owner);
        level.m_7967_(living);
        registerClaim(living, owner);
        return living;
    }

    public static void releaseSpiritWithCost(Player player, SpiritDataHolder spiritData) {
        LivingEntity released = releaseEntity(player, spiritData);
        if (released != null) {
            player.m_5661_(Component.m_237113_(released.m_7755_().getString() + " released"), true);
        }
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    @Nullable
    public static LivingEntity getOwner(LivingEntity target) {
        UUID uuid = target.getCapability(ManipulatedEntityProvider.MANIPULATED_PLAYER)
            .map(IManipulatedEntityCapability::getOwner)
            .orElse(null);
        return uuid == null ? null : BeyonderUtil.getLivingEntityFromUUID(target.m_9236_(), uuid);
    }

    public static void selectAndUseAbilityAsPlayer(LivingEntity player, LivingEntity target) {
        List<Item> availableAbilities = BeyonderUtil.getAbilities(player);
        if (availableAbilities.isEmpty()) {
            return;
        }
        // Only player entities proceed, despite the LivingEntity parameter.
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
            // Abilities still on cooldown, unaffordable, or with non-positive priority for this
            // target are never picked.
            if (currentCooldown != 0 || currentSpirituality < abilityItem.getRequiredSpirituality()) {
                continue;
            }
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
        Level level = player.m_9236_();
        if (level instanceof ServerLevel) {
            int selectedWeight = weightedAbilities.stream().filter((a) -> {
               return a.abilityItem == selectedAbility;
            }).mapToInt((a) -> {
               return a.weight;
            }).findFirst().orElse(0);
        }

        // Temporarily hold the ability item in the main hand so it can be used, then restore the original item
        ItemStack originalMainHand = player.m_21205_().m_41777_();
        // The held item is saved to persistent data so it can be restored after the ability item
        // is swapped in; an empty hand is restored as empty.
        if (!originalMainHand.m_41619_()) {
            CompoundTag originalItemTag = new CompoundTag();
            originalMainHand.m_41739_(originalItemTag);
            player.getPersistentData().m_128365_("originalMainHandItem", originalItemTag);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, selectedAbility.m_7968_());
        BeyonderUtil.useAvailableAbilityAsMob(player);
        BeyonderUtil.useSpirituality(player, selectedAbility.getSpirituality());
        ItemStack originalItem = player.getPersistentData().m_128441_("originalMainHandItem") 
            ? ItemStack.m_41712_(player.getPersistentData().m_128469_("originalMainHandItem")) 
            : ItemStack.f_41583_;
        if (!originalItem.m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, originalItem);
            player.getPersistentData().m_128473_("originalMainHandItem");
        } else {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    public static void markEntity(LivingEntity player, Entity entity) {
        getSpiritHolderData(player).ifPresent(c -> c.setMarkedEntityUUID(entity.m_20148_()));
    }

    public static void markPos(LivingEntity player, BlockPos pos) {
        getSpiritHolderData(player).ifPresent(c -> c.setMarkedPos(pos));
    }

    public static Component getCommandTypeDisplay(CommandType type) {
        MutableComponent component = switch (type) {
            case ATTACK_CERTAIN -> Component.m_237113_("Attack Certain").m_130940_(ChatFormatting.YELLOW);
            case ATTACK_AUTO -> Component.m_237113_("Attack Auto").m_130940_(ChatFormatting.RED);
            case FOLLOW -> Component.m_237113_("Follow").m_130940_(ChatFormatting.AQUA);
            case MOVE_TO -> Component.m_237113_("Move To").m_130940_(ChatFormatting.LIGHT_PURPLE);
            case CLEAR_COMMANDS -> Component.m_237113_("Clear Commands").m_130940_(ChatFormatting.GRAY);
            case ALL_MODE -> Component.m_237113_("All Mode").m_130940_(ChatFormatting.GOLD);
        };
        return component;
    }

    // ── Passives ─────────────────────────────────────────────────────────────

    public static HashSet<LOTMSpiritDefinition> getAllPassives(LivingEntity entity) {
        return getSpiritHolderData(entity).map(ISpiritHolderCapability::getPassives).orElse(new HashSet<>());
    }

    public static boolean havePassive(LivingEntity entity, LOTMSpiritDefinition definition) {
        return getSpiritHolderData(entity).map(d -> d.getPassives().contains(definition)).orElse(false);
    }

    public static boolean havePassive(LivingEntity entity) {
        return getSpiritHolderData(entity).map(d -> !d.getPassives().isEmpty()).orElse(false);
    }

    public static void addPassive(LivingEntity entity, LOTMSpiritDefinition definition) {
        entity.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> data.addPassive(definition));
        // Registers the seizing tick in the regular loop even when the entity has no spirit holder
        // capability.
        EventManager.addToRegularLoop(entity, EFunctions.SPIRITS_SEIZING_TICK.get());
    }

    public static void removePassive(LivingEntity entity, LOTMSpiritDefinition definition) {
        entity.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(data -> data.removePassive(definition));
    }

    public static void clearPassives(LivingEntity entity) {
        entity.getCapability(SpiritHolderProvider.SPIRIT_HOLDER).ifPresent(ISpiritHolderCapability::clearPassives);
    }
}
