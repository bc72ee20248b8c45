/*
 * Static helpers that tie a holder's spirit-holder capability to the manipulation capability on
 * the entities it controls. Capture runs addSpirit or addEntity, then computeCapture, then stores
 * a SpiritDataHolder snapshot and discards the live entity. Release rebuilds the entity from that
 * snapshot, spawns it beside the owner and claims it. A claim is recorded in three places that the
 * claim and unclaim methods keep in step: the target's owner UUID, ManipulationCache, and the
 * owner's claimed-entity map. Commands are built from the owner's current command mode and its
 * marked entity or position, so markEntity or markPos should run before ATTACK_CERTAIN or MOVE_TO
 * is issued.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.prinovan.lotm.LOTM;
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
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.world.worlddata.BeyonderEntityData;

import org.jetbrains.annotations.Nullable;

public class SpiritHolderUtils {

    /**
     * Empty when the entity does not carry the spirit-holder capability, so callers treat a
     * missing capability as having no data.
     */
    public static Optional<ISpiritHolderCapability> getSpiritHolderData(LivingEntity entity) {
        return SpiritHolderProvider.SPIRIT_HOLDER.getFrom(entity).resolve();
    }

    /**
     * Returns a new empty list when the capability is absent. Adding to that list stores nothing
     * anywhere.
     */
    public static List<SpiritDataHolder> getStoredSpirits(LivingEntity entity) {
        return getSpiritHolderData(entity)
            .map(ISpiritHolderCapability::getStoredSpirits)
            .orElse(new ArrayList<>());
    }

    // ==================== ENTITY MANIPULATION ====================

    public static void claimEntity(LivingEntity target, LivingEntity owner) {
        // Acts as a toggle. When the caller already owns the target, it releases the target.
        // Otherwise it takes the target over, whoever owned it before. Nothing happens if the
        // target has no manipulation capability.
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            IManipulatedEntityCapability manipCap = (IManipulatedEntityCapability) cap;
            UUID ownerId = owner.getUUID();

            // The owner UUID is the receiver, so a null stored owner simply counts as not owned.
            if (ownerId.equals(manipCap.getOwner())) {
                // Unclaim
                manipCap.setOwner(null);
                // Commands are cleared with the owner so the released entity does not keep obeying
                // orders from its former owner.
                manipCap.clearAllActiveCommands();
                ManipulationCache.unregister(target, ownerId);
                BeyonderUtil.forceRemoveAlly(target, owner);
                getSpiritHolderData(owner).ifPresent(c -> c.removeClaimed(target.getUUID()));
            } else {
                // Claim
                manipCap.setOwner(ownerId);
                // The claim path registers the cache and the owner's claimed map but does not call
                // any ally method. Only the unclaim path touches the ally relation, through
                // forceRemoveAlly.
                ManipulationCache.register(target, ownerId);
                getSpiritHolderData(owner).ifPresent(c -> c.addClaimed(target.getUUID(), target.getName().getString()));
            }
        });
    }

    /**
     * Registers ownership/claim on a specific entity (used by release methods).
     */
    private static void registerClaim(LivingEntity target, LivingEntity owner) {
        // Unlike claimEntity, this always sets ownership and never toggles. Release uses it so
        // that a freshly spawned entity is owned even though it was never claimed before.
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            IManipulatedEntityCapability manipCap = (IManipulatedEntityCapability) cap;
            manipCap.setOwner(owner.getUUID());
            ManipulationCache.register(target, owner.getUUID());
            getSpiritHolderData(owner).ifPresent(c -> c.addClaimed(target.getUUID(), target.getName().getString()));
        });
    }

    /**
     * Clears ownership without knowing who the owner was. The owner is looked up from the stored
     * UUID so its own records can be cleaned too.
     */
    public static void unclaimEntity(LivingEntity target) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            IManipulatedEntityCapability manipCap = (IManipulatedEntityCapability) cap;
            UUID previousOwner = manipCap.getOwner();
            
            if (previousOwner != null) {
                // The owner may not resolve, for example if it is not present in this level. In
                // that case only the cache entry and the target's own capability are reset, and
                // the owner's claimed map keeps the entry.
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
     * Checks if a specific entity is claimed by anyone.
     */
    public static boolean isClaimed(LivingEntity target) {
        // False both when the target has no manipulation capability and when it has no owner.
        return ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
            .map(cap -> ((IManipulatedEntityCapability) cap).getOwner() != null)
            .orElse(false);
    }

    public static boolean isClaimedBy(LivingEntity target, LivingEntity owner) {
        return ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
            .map(cap -> owner.getUUID().equals(((IManipulatedEntityCapability) cap).getOwner()))
            .orElse(false);
    }

    /**
     * Issues command based on owner's SpiritHolder command mode.
     */
    public static void issueCommand(LivingEntity target, LivingEntity owner) {
        // In broadcast mode the target argument is ignored and every claimed entity gets the
        // current mode. Otherwise only this target does. Nothing happens if the owner has no
        // spirit-holder capability.
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            if (ownerCap.isBroadcastMode()) {
                issueCommandToAll(owner);
            } else {
                applyCommand(target, owner, ownerCap);
            }
        });
    }

    /**
     * Whether this owner is in broadcast / ALL_MODE.
     * CLIENT behavior: always false
     * SERVER behavior: reads capability
     */
    public static boolean isBroadcastMode(LivingEntity livingEntity) {
        // Clients never see broadcast mode here, so client code that calls this always takes the
        // single-target path.
        if (livingEntity.level().isClientSide()) {
            return false;
        }

        return getSpiritHolderData(livingEntity)
                .map(ISpiritHolderCapability::isBroadcastMode)
                .orElse(false);
    }

    /**
     * Issues current command mode action to all claimed entities.
     */
    public static void issueCommandToAll(LivingEntity owner) {
        // Entity lookup by UUID needs a ServerLevel, so on the client this returns without issuing
        // anything.
        if (!(owner.level() instanceof ServerLevel serverLevel)) return;
        
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            // Claimed UUIDs that do not resolve to a loaded living entity in this level are
            // skipped silently. applyCommand still checks ownership for each one.
            for (UUID uuid : ownerCap.getClaimedEntities().keySet()) {
                Entity entity = serverLevel.getEntity(uuid);
                if (entity instanceof LivingEntity le) {
                    applyCommand(le, owner, ownerCap);
                }
            }
        });
    }

    /**
     * Issues one mode without changing the owner's saved mode. It swaps the mode in, applies the
     * command and then puts the previous mode back. The marked entity and marked position still
     * come from the capability. This works because applyCommand reads the mode only from ownerCap.
     */
    public static void issueSpecificCommand(LivingEntity target, LivingEntity owner, CommandType mode) {
        getSpiritHolderData(owner).ifPresent(ownerCap -> {
            CommandType previous = ownerCap.getCommandMode();
            ownerCap.setCommandMode(mode);
            applyCommand(target, owner, ownerCap);
            ownerCap.setCommandMode(previous); // restore original mode
        });
    }

    private static void applyCommand(Entity target, LivingEntity owner, ISpiritHolderCapability ownerCap) {
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target).ifPresent(cap -> {
            IManipulatedEntityCapability manipCap = (IManipulatedEntityCapability) cap;

            // Ownership is checked against the target's own capability, not the owner's claimed
            // map, so a stale map entry cannot pass this check. Players get a red chat message.
            // Other owners fail silently.
            if (!owner.getUUID().equals(manipCap.getOwner())) {
                if (owner instanceof Player p) p.sendSystemMessage(Component.literal("You do not own this entity!").withStyle(ChatFormatting.RED));
                return;
            }

            CommandType mode = ownerCap.getCommandMode();
            LOTM.LOGGER.info("[applyCommand] Issuing {} to {} for owner {}",
                    mode.name(), target.getName().getString(), owner.getName().getString());
            // Each case adds a command object to the target's active commands, except
            // CLEAR_COMMANDS, which empties them. A mode with no case here, such as ALL_MODE, adds
            // nothing.
            switch (mode) {
                case ATTACK_CERTAIN -> {
                    UUID marked = ownerCap.getMarkedEntityUUID();
                    // With nothing marked, the attack target falls back to the commanded entity's
                    // own UUID.
                    manipCap.addActiveCommand(new AttackCertainCommand(marked != null ? marked : target.getUUID()));
                }
                case ATTACK_AUTO  -> manipCap.addActiveCommand(new AttackAutoCommand());
                case FOLLOW       -> manipCap.addActiveCommand(new FollowCommand(owner.getUUID()));
                case MOVE_TO      -> {
                    BlockPos pos = ownerCap.getMarkedPos();
                    // With no marked position, the entity is sent to the block it already stands
                    // on, so it stays in place.
                    manipCap.addActiveCommand(new MoveToCommand(pos != null ? pos : target.blockPosition()));
                }
                case CLEAR_COMMANDS -> manipCap.clearAllActiveCommands();

            }
        });
    }

    // ==================== SPIRIT MANAGEMENT ====================

    /**
     * Stores a spirit. Spirits already owned by the holder are recalled directly;
     * others are captured with a chance from computeCapture (missing health and
     * sequence difference). A failed capture puts Spirit Seizing on cooldown.
     */
    public static void addSpirit(LivingEntity holder, LOTMSpirit spirit) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(cap -> {
            ISpiritHolderCapability data = (ISpiritHolderCapability) cap;

            // The capacity check runs before the ownership test, so even recalling one's own
            // spirit fails when storage is full. The limit comes from
            // SecretsSupplicantClass.getMaxSpirits.
            if (data.getStoredSpirits().size() >= SecretsSupplicantClass.getMaxSpirits(holder)) {
                if (holder instanceof Player p) p.displayClientMessage(Component.literal("Cannot store more spirits"), true);
                return;
            }

            // A spirit counts as owned only when its owner UUID is present and equals the holder's
            // UUID. Owned spirits skip the chance roll and never trigger the cooldown.
            boolean isOwned = spirit.getOwnerUUID().isPresent() && spirit.getOwnerUUID().get().equals(holder.getUUID());

            if (isOwned) {
                data.addSpirit(new SpiritDataHolder(spirit));
                if (holder instanceof Player p) p.displayClientMessage(Component.literal("Spirit successfully recalled").withStyle(ChatFormatting.GREEN), true);
                spirit.discard();
                return;
            }

            // Calculate capture probability based on sequence difference
            int health = BeyonderUtil.getPercentHealthInt(spirit);
            // A weaker spirit is easier to catch. At 30% health the base accuracy is 70, and at
            // full health it is 0 before the sequence adjustment.
            int baseAccuracy = 100 - health;
            int spiritSeq = BeyonderUtil.getSequence(spirit);
            int beyonderSeq = BeyonderUtil.getSequence(holder);
            
            int chanceOfCapture = computeCapture(baseAccuracy, spiritSeq, beyonderSeq);

            // Random check against probability
            if (holder.level().random.nextInt(100) < chanceOfCapture) {
                data.addSpirit(new SpiritDataHolder(spirit));
                if (holder instanceof Player p) p.displayClientMessage(Component.literal("Spirit successfully captured").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
                spirit.discard();
            } else {
                // On failure the Spirit Seizing ability gets a 200-tick cooldown. Success adds
                // none.
                SimpleAbilityItem.addCooldown(holder, ItemInit.SPIRIT_SEIZING.get(), 200);
                if (holder instanceof Player p) p.displayClientMessage(Component.literal("Failed to capture spirit").withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
            }
        });
    }

    public static void addEntity(LivingEntity holder, LivingEntity target) {
        // Spirits go through addSpirit, so the owned-spirit recall rule also applies when the
        // entry point is addEntity.
        if (target instanceof LOTMSpirit spirit) {
            addSpirit(holder, spirit);
            return;
        }

        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(cap -> {
            ISpiritHolderCapability data = (ISpiritHolderCapability) cap;

            if (data.getStoredSpirits().size() >= SecretsSupplicantClass.getMaxSpirits(holder)) {
                if (holder instanceof Player p) p.displayClientMessage(Component.literal("Cannot store more entities"), true);
                return;
            }

            // Calculate capture probability using unified logic
            int baseAccuracy = 100 - BeyonderUtil.getPercentHealthInt(target);
            int targetSeq = BeyonderUtil.getSequence(target);
            int beyonderSeq = BeyonderUtil.getSequence(holder);
            
            int chanceOfCapture = computeCapture(baseAccuracy, targetSeq, beyonderSeq);

            // Random check against probability
            if (holder.level().random.nextInt(100) < chanceOfCapture) {
                // The capturer's UUID goes into the target's persistent data before the
                // SpiritDataHolder is built from the target. releaseGenericEntity writes the same
                // key again on release.
                target.getPersistentData().putUUID("lotmCapturedBy", holder.getUUID());
                data.addSpirit(new SpiritDataHolder(target));
                if (holder instanceof Player p) p.displayClientMessage(Component.literal(target.getName().getString() + " successfully captured").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
                // The live entity is removed only after it has been stored. A failed roll leaves
                // it in the world.
                target.discard();
            } else {
                SimpleAbilityItem.addCooldown(holder, ItemInit.SPIRIT_SEIZING.get(), 200);
                if (holder instanceof Player p) p.displayClientMessage(Component.literal("Failed to capture " + target.getName().getString()).withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
                if (BeyonderUtil.getSequence(holder) <= 1) {}
            }
        });
    }

    /**
     * Sequence numbers are compared so that a lower number beats a higher one. A holder at Seq 0
     * captures any target of Seq 2 or higher outright.
     */
    private static int computeCapture(int baseAccuracy, int targetSeq, int beyonderSeq) {
        // Special tiers
        if (beyonderSeq == 1 && targetSeq > 3) {
            return 100; // Seq 1 holder: 100% vs targets of Seq 4+
        }
        if (beyonderSeq == 0) {
            // These fixed values for Sovereign holders ignore health completely.
            if (targetSeq == 0) return 20;  // Sovereign vs Sovereign (Seq 0)
            if (targetSeq == 1) return 35;  // Sovereign vs Secrets Supplicant (Seq 1)
            return 100;                      // Sovereign (Seq 0) vs Seq 2+
        }
        
        // Base accuracy shifted 10% per sequence of difference, clamped to 0..100
        return Math.max(0, Math.min(100, baseAccuracy + (targetSeq - beyonderSeq) * 10));
    }

    /**
     * Stores the spirit without a chance roll, message or cooldown. When storage is full it does
     * nothing, and the spirit stays in the world.
     */
    public static void addSpiritGuaranteed(LivingEntity holder, LOTMSpirit spirit) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(cap -> {
            ISpiritHolderCapability data = (ISpiritHolderCapability) cap;
            if (data.getStoredSpirits().size() < SecretsSupplicantClass.getMaxSpirits(holder)) {
                data.addSpirit(new SpiritDataHolder(spirit));
                spirit.discard();
            }
        });
    }

    public static void removeSpirit(LivingEntity holder, SpiritDataHolder spirit) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(cap -> {
            ISpiritHolderCapability data = (ISpiritHolderCapability) cap;
            data.removeSpirit(spirit);
        });
    }

    public static void removeAllSpirits(LivingEntity holder) {
        SpiritHolderProvider.SPIRIT_HOLDER.getFrom(holder).ifPresent(cap -> {
            ISpiritHolderCapability data = (ISpiritHolderCapability) cap;
            // Empties the list returned by the capability in place. No released entities are
            // spawned.
            data.getStoredSpirits().clear();
        });
    }

    // ==================== ENTITY RELEASE ====================

    /**
     * Releases any entity (captured from spirits or entities).
     */
    public static LivingEntity releaseEntity(LivingEntity owner, SpiritDataHolder spiritData) {
        // Only a server level can spawn entities, so clients get null. The stored data picks the
        // generic path or the spirit path.
        if (!(owner.level() instanceof ServerLevel serverLevel)) return null;

        return spiritData.isGenericEntity() 
            ? releaseGenericEntity(owner, spiritData, serverLevel)
            : releaseSpirit(owner, spiritData);
    }

    /**
     * Releases a previously captured spirit into the world.
     */
    public static LOTMSpirit releaseSpirit(LivingEntity owner, SpiritDataHolder spiritData) {
        if (!(owner.level() instanceof ServerLevel serverLevel)) return null;

        CompoundTag entityData = spiritData.getEntityData();
        String entityTypeId = entityData.getString("id");
        // EntityType.create reads the type from the "id" key, so a snapshot without one cannot be
        // rebuilt. It returns null and the stored entry is kept.
        if (entityTypeId.isEmpty()) return null;

        Entity entity = EntityType.create(entityData, serverLevel).orElse(null);
        // If the snapshot rebuilds into something that is not an LOTMSpirit, the method returns
        // before removeSpirit runs, so the entry stays stored.
        if (!(entity instanceof LOTMSpirit spirit)) return null;

        // The stored entry is removed only after the entity has been rebuilt successfully. The
        // spirit then spawns one block above the owner's position, owned by the releaser.
        removeSpirit(owner, spiritData);
        spirit.setOwnerUUID(owner.getUUID());
        spirit.setPos(owner.getX(), owner.getY() + 1.0, owner.getZ());
        serverLevel.addFreshEntity(spirit);

        // Saved health is applied after the spirit is added to the world. There is no clamp here,
        // unlike the generic path.
        if (entityData.contains("Health")) {
            spirit.setHealth(entityData.getFloat("Health"));
        }

        registerClaim(spirit, owner);
        return spirit;
    }

    /**
     * Releases a captured generic entity.
     */
    private static LivingEntity releaseGenericEntity(LivingEntity owner, SpiritDataHolder spiritData, ServerLevel serverLevel) {
        String entityTypeId = spiritData.getEntityTypeId();
        if (entityTypeId.isEmpty()) return null;

        ResourceLocation entityKey = ResourceLocation.parse(entityTypeId);
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(entityKey);
        if (entityType == null) return null;

        CompoundTag entityData = spiritData.getEntityData();
        Entity entity = EntityType.create(entityData, serverLevel).orElse(null);
        // If the saved NBT cannot be rebuilt, a fresh default entity of the stored type is made
        // instead, so the saved state is lost but the entity still returns.
        if (entity == null) entity = entityType.create(serverLevel);

        // Non-living results are dropped before anything is removed from storage.
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }

        removeSpirit(owner, spiritData);
        living.getPersistentData().putUUID("lotmCapturedBy", owner.getUUID());
        living.setPos(owner.getX(), owner.getY() + 1.0, owner.getZ());
        serverLevel.addFreshEntity(living);

        // Apply beyonder modifiers if the entity was a beyonder
        BeyonderClass pathway = BeyonderUtil.getPathway(living);
        // Pathway modifiers run before health is restored, so the clamp below uses the modified
        // maximum and not the base one.
        if (pathway != null) {
            pathway.applyAllModifiers(living, BeyonderUtil.getSequence(living));
        }

        if (entityData.contains("Health")) {
            AttributeInstance maxHealthAttr = living.getAttribute(Attributes.MAX_HEALTH);
            float effectiveMax = maxHealthAttr != null ? (float) maxHealthAttr.getValue() : living.getMaxHealth();
            float savedHealth = entityData.getFloat("Health");
            // Example: saved health 60 and a modified max health of 40 give 40. Saved health 25
            // under the same max stays 25.
            living.setHealth(Math.min(savedHealth, effectiveMax));
        }

        registerClaim(living, owner);
        return living;
    }

    /**
     * Releases a stored entity and tells the player which one was released.
     */
    public static void releaseSpiritWithCost(Player player, SpiritDataHolder spiritData) {
        // Null from release, for example on the client or with unusable stored data, means no
        // message is shown.
        LivingEntity released = releaseEntity(player, spiritData);
        
        if (released != null) {
            player.displayClientMessage(Component.literal(released.getName().getString() + " released"), true);
        }
    }

    // ==================== OWNERSHIP QUERY ====================
    @Nullable
    public static LivingEntity getOwner(LivingEntity target) {
        // Returns null when the target has no manipulation capability, has no owner, or has an
        // owner UUID that does not resolve to a living entity in the target's level.
        UUID uuid = ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
            .map(IManipulatedEntityCapability::getOwner)
            .orElse(null);
        if (uuid == null) return null;
        return BeyonderUtil.getLivingEntityFromUUID(target.level(), uuid);
    }

    // Picks a weighted ability off cooldown and affordable, and uses it through the main hand
    public static void selectAndUseAbilityAsPlayer(LivingEntity player, LivingEntity target) {
        // The ability list is read before the Player check, so non-players leave straight after
        // that lookup.
        List<Item> availableAbilities = BeyonderUtil.getAbilities(player);
        if (availableAbilities.isEmpty()) return;
        if (!(player instanceof Player)) return;

        List<BeyonderEntityData.WeightedAbility> weightedAbilities = new ArrayList<>();
        int currentSpirituality = BeyonderUtil.getSpirituality(player);
        for (Item item : availableAbilities) {
            if (item instanceof SimpleAbilityItem abilityItem) {
                int currentCooldown = BeyonderUtil.getCooldownsForAbility(player, abilityItem);
                // An ability qualifies only when its cooldown is exactly 0, the current
                // spirituality covers getRequiredSpirituality, and getPriority for this target is
                // positive. The priority becomes the ability's weight.
                if (currentCooldown == 0 && currentSpirituality >= abilityItem.getRequiredSpirituality()) {  // Spirituality check
                    int priority = abilityItem.getPriority(player, target);
                    if (priority > 0) {
                        weightedAbilities.add(new BeyonderEntityData.WeightedAbility(abilityItem, priority));
                    }
                }
            }
        }
        if (weightedAbilities.isEmpty()) return;
        SimpleAbilityItem selectedAbility = BeyonderEntityData.selectWeightedAbility(weightedAbilities);
        if (selectedAbility == null) return;

        // The total and the chosen weight are used only in the server log line, as a probability
        // such as 3/10.
        int totalPriority = weightedAbilities.stream().mapToInt(a -> a.weight).sum();
        if (player.level() instanceof ServerLevel) {
            int abilityPriority = weightedAbilities.stream()
                .filter(a -> a.abilityItem == selectedAbility)
                .mapToInt(a -> a.weight)
                .findFirst()
                .orElse(0);
            LOTM.LOGGER.info("{} chose ability {} with a {}/{} probability. Current spirituality is {}/{}. Used Spirituality of ability is {}", player.getName().getString(), selectedAbility.getDescription().getString(), abilityPriority, totalPriority, BeyonderUtil.getSpirituality(player), BeyonderUtil.getMaxSpirituality(player), selectedAbility.getSpirituality());
        }

        // The main-hand item is copied into persistent data so it can be put back after the
        // ability item takes its place for one use.
        ItemStack originalMainHand = player.getMainHandItem().copy();
        if (!originalMainHand.isEmpty()) {
            CompoundTag originalItemTag = new CompoundTag();
            originalItemTag.merge(ItemNbt.saveStack(originalMainHand));
            player.getPersistentData().put("originalMainHandItem", originalItemTag);
        }

        player.setItemInHand(InteractionHand.MAIN_HAND, selectedAbility.getDefaultInstance());
        BeyonderUtil.useAvailableAbilityAsMob(player);
        // Spirituality is charged with getSpirituality after the use, while the filter above
        // checked getRequiredSpirituality.
        BeyonderUtil.useSpirituality(player, selectedAbility.getSpirituality());

        // The hand is restored from the saved tag when one exists. Otherwise it is emptied, which
        // matches an originally empty hand.
        ItemStack originalItem = player.getPersistentData().contains("originalMainHandItem") ? ItemNbt.parseStack(player.getPersistentData().getCompound("originalMainHandItem")) : ItemStack.EMPTY;
        if (!originalItem.isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, originalItem);
            player.getPersistentData().remove("originalMainHandItem");
        } else {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    // Marks entity for targeting.
    public static void markEntity(LivingEntity player, Entity entity) {
        // Replaces any earlier mark. ATTACK_CERTAIN reads this UUID when commands are applied.
        getSpiritHolderData(player).ifPresent(cap -> cap.setMarkedEntityUUID(entity.getUUID()));
    }

    // Marks block position for targeting.
    public static void markPos(LivingEntity player, BlockPos pos) {
        // Replaces any earlier position. MOVE_TO reads it when commands are applied.
        getSpiritHolderData(player).ifPresent(cap -> cap.setMarkedPos(pos));
    }

    // Returns display name for a command type (colored)
    public static Component getCommandTypeDisplay(CommandType type) {
        // As a switch expression with no default, this must cover every CommandType constant, so
        // it lists all six of them.
        return switch (type) {
            case ATTACK_CERTAIN  -> Component.literal("Attack Certain").withStyle(ChatFormatting.YELLOW);
            case ATTACK_AUTO     -> Component.literal("Attack Auto").withStyle(ChatFormatting.RED);
            case FOLLOW          -> Component.literal("Follow").withStyle(ChatFormatting.AQUA);
            case MOVE_TO         -> Component.literal("Move To").withStyle(ChatFormatting.LIGHT_PURPLE);
            case CLEAR_COMMANDS  -> Component.literal("Clear Commands").withStyle(ChatFormatting.GRAY);
            case ALL_MODE        -> Component.literal("All Mode").withStyle(ChatFormatting.GOLD);
        };
    }
}
