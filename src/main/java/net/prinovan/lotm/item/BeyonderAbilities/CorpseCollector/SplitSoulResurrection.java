/*
 * Lets a Corpse Collector owner plant soul fragments in living non-player bodies and later cheat
 * death by being revived into one of them. Fragment bookkeeping lives in the owner's persistent
 * NBT: a UUID list, a count kept equal to its size, a per-vessel last-known location, and a
 * pending-consume list for vessels that were unloaded when chosen. Vessels carry their owner's
 * UUID, so death and load handlers can find the owner again. When a vessel dies while its owner is
 * offline, server-wide saved data holds the death until the owner's next resurrection attempt or
 * location refresh. On the owner's death, spirits stored in the Internal Underworld are tried
 * before any split-soul vessel.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDataHolder;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class SplitSoulResurrection extends SimpleAbilityItem {

    /**
     * Compound on the owner mapping each vessel UUID string to its dimension id and X/Y/Z, written
     * by recordFragmentLocation.
     */
    private static final String FRAGMENT_LOC_TAG = "corpseCollectorSplitSoulLocs";
    /**
     * UUID list of vessels already used for a resurrection while unloaded, so they are discarded
     * once they load again.
     */
    private static final String PENDING_CONSUME_TAG = "corpseCollectorPendingConsume";

    public SplitSoulResurrection(Properties properties) {
        // The tooltip shows 1500 spirituality and a 30-second cooldown, which matches 600 ticks at
        // 20 ticks per second, so edit both places together.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 1, 1500, 600);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand interactionHand) {
        // The client reports success without doing anything; all state changes happen on the
        // server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (interactionTarget instanceof Player) {
            player.sendSystemMessage(Component.literal("You cannot use this ability on a player").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        if (BeyonderUtil.getPathway(interactionTarget) != null) {
            player.sendSystemMessage(Component.literal("You cannot use this ability on an entity with a pathway.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // Targets whose sequence is 4 or lower are refused, so only sequences 5 and up can hold a
        // fragment.
        if (BeyonderUtil.getSequence(interactionTarget) <= 4) {
            player.sendSystemMessage(Component.literal("You cannot use this ability on an entity of this strength.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        CompoundTag tag = player.getPersistentData();
        // The cap is read from the stored count rather than the list size; splitSoul and
        // removeSplitSoul keep the two equal.
        int splitCount = tag.getInt("corpseCollectorSplitSoulCount");
        if (splitCount >= 10) {
            player.sendSystemMessage(Component.literal("Your soul cannot be split into more than 10 fragments.").withStyle(ChatFormatting.DARK_GRAY));
            return InteractionResult.FAIL;
        }
        // This runs after the cap check, so the cap message can appear even for a self or dead
        // target; both of these fail silently.
        if (interactionTarget == player || !interactionTarget.isAlive()) return InteractionResult.FAIL;
        CompoundTag targetTag = interactionTarget.getPersistentData();
        // A body can hold only one fragment from a given owner. A body tagged by a different owner
        // passes this check, and splitSoul then overwrites that tag.
        if (targetTag.hasUUID("corpseCollectorSoulOwner") && targetTag.getUUID("corpseCollectorSoulOwner").equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("This body already carries a fragment of your soul.").withStyle(ChatFormatting.DARK_GRAY));
            return InteractionResult.FAIL;
        }
        // Cooldown and spirituality are charged only after every check has passed, so a refused
        // use costs nothing.
        addCooldown(player);
        useSpirituality(player);
        splitSoul(player, interactionTarget);
        return InteractionResult.SUCCESS;
    }

    /**
     * Does not check the cap or duplicate targets itself, so any caller other than
     * useAbilityOnEntity must do that first.
     */
    public static void splitSoul(LivingEntity owner, LivingEntity target) {
        if (owner.level().isClientSide()) return;
        CompoundTag tag = owner.getPersistentData();
        // Type 11 is the NBT int-array tag that NbtUtils.createUUID produces. getList returns a
        // fresh list when the key is missing, which is why the list is put back afterwards.
        ListTag list = tag.getList("corpseCollectorSplitSouls", 11);
        list.add(NbtUtils.createUUID(target.getUUID()));
        tag.put("corpseCollectorSplitSouls", list);
        tag.putInt("corpseCollectorSplitSoulCount", list.size());
        target.getPersistentData().putUUID("corpseCollectorSoulOwner", owner.getUUID());
        // Marks the mob so it never despawns on its own, because a despawned vessel would leave
        // its fragment stranded.
        if (target instanceof Mob mob) mob.setPersistenceRequired();
        OwnershipUtils.claimEntity(target, owner);
        // Saves the vessel's position so it can still be chosen for resurrection while its chunk
        // is unloaded.
        recordFragmentLocation(owner, target);
        if (owner instanceof ServerPlayer) {
            // The reported weakening is 10% per fragment held; for example, a fourth fragment
            // gives 4/10 and 40%.
            owner.sendSystemMessage(Component.literal("You split a fragment of your soul into another body. (" +
                    list.size() + "/10) Your abilities are now weakened by " + (list.size() * 10) + "%.")
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    public static void onSoulBodyDeath(LivingDeathEvent event) {
        LivingEntity body = event.getEntity();
        if (body.level().isClientSide()) return;
        CompoundTag bodyTag = body.getPersistentData();
        // Only bodies tagged with a soul owner are handled. The tag is removed before the owner
        // lookup, so the body gives up its claim even when the owner is offline. An offline
        // owner's list cannot be updated now, so the death is kept on the server until it is.
        if (!bodyTag.hasUUID("corpseCollectorSoulOwner")) return;
        UUID ownerId = bodyTag.getUUID("corpseCollectorSoulOwner");
        bodyTag.remove("corpseCollectorSoulOwner");
        // The owner is found only if they are loaded in some level; an offline player yields null.
        LivingEntity owner = getLivingAcrossLevels(body.getServer(), ownerId);
        if (owner != null) {
            removeSplitSoul(owner, body.getUUID());
            owner.sendSystemMessage(Component.literal("A fragment of your soul has returned to you.")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            OfflineVesselDeaths.get(body.getServer()).record(ownerId, body.getUUID());
        }
        // The claim is released in both branches, after the owner's list has been handled.
        OwnershipUtils.unclaimEntity(body);
    }

    /**
     * Returns true and cancels the death event when the owner is revived; false lets the death
     * proceed. A stored spirit takes priority over any vessel.
     */
    public static boolean trySplitSoulResurrection(LivingDeathEvent event) {
        LivingEntity owner = event.getEntity();
        if (owner.level().isClientSide()) return false;
        MinecraftServer server = owner.getServer();
        if (server == null) return false;

        // Spirits stored in the Internal Underworld are tried first.
        if (tryStoredSoulResurrection(event)) return true;

        // Offline vessel deaths are applied first, so a vessel that died while the owner was away
        // cannot be picked.
        returnFragmentsLostWhileAway(server, owner);
        CompoundTag tag = owner.getPersistentData();
        ListTag list = tag.getList("corpseCollectorSplitSouls", 11);
        if (list.isEmpty()) return false;
        List<UUID> resurrectable = new ArrayList<>();
        List<UUID> stale = new ArrayList<>();
        // Loaded, valid vessels qualify. Loaded bodies that are dead or no longer tagged to this
        // owner are stale and get removed. Unloaded vessels qualify only if a location was
        // recorded; without one they stay in the list but are skipped.
        for (Tag t : list) {
            UUID id = NbtUtils.loadUUID(t);
            LivingEntity body = getLivingAcrossLevels(server, id);
            if (isValidVessel(body, owner)) {
                resurrectable.add(id);
            } else if (body != null) {
                stale.add(id);
            } else if (hasFragmentLocation(owner, id)) {
                resurrectable.add(id);
            }
        }
        // Stale entries are removed after the loop, so the tag list being iterated is not replaced
        // mid-walk.
        for (UUID id : stale) removeSplitSoul(owner, id);
        if (resurrectable.isEmpty()) return false;

        // A uniformly random pick among every still-viable vessel, loaded or not.
        UUID chosenId = resurrectable.get(owner.getRandom().nextInt(resurrectable.size()));
        // Cancelling the death event stops the owner from dying, and the revival below restores
        // their state.
        event.setCanceled(true);
        // The vessel is looked up again, and isValidVessel decides between consuming it now and
        // teleporting to its recorded location.
        LivingEntity chosen = getLivingAcrossLevels(server, chosenId);
        if (isValidVessel(chosen, owner)) {
            removeSplitSoul(owner, chosenId);
            OwnershipUtils.unclaimEntity(chosen);
            // The owner tag is removed before discarding, so the vessel's own death handler does
            // not also try to return the fragment.
            chosen.getPersistentData().remove("corpseCollectorSoulOwner");
            // The level and coordinates are captured before discardVessel removes the entity,
            // since the teleport needs them afterwards.
            ServerLevel destination = (ServerLevel) chosen.level();
            double x = chosen.getX();
            double y = chosen.getY();
            double z = chosen.getZ();
            discardVessel(chosen);
            reviveOwner(owner);
            EnvisionLocation.envisionLocationTeleport(owner, destination, x, y, z);
        } else {
            // Vessel is not loaded: move the owner to its recorded location and defer the
            // discard until the vessel loads again.
            resurrectIntoUnloaded(server, owner, chosenId);
        }
        owner.sendSystemMessage(Component.literal("Your body dies, but a fragment of your soul drags you into another vessel.")
                .withStyle(ChatFormatting.DARK_GREEN));
        return true;
    }

    /**
     * Removes fragment {@code id}, marks it as pending-consume, revives the owner and teleports
     * them to the vessel's recorded location if its dimension can be resolved.
     */
    private static void resurrectIntoUnloaded(MinecraftServer server, LivingEntity owner, UUID id) {
        // The location must be read before removeSplitSoul, because that call also deletes the
        // recorded location entry.
        CompoundTag loc = owner.getPersistentData().getCompound(FRAGMENT_LOC_TAG).getCompound(id.toString());
        double x = loc.getDouble("X");
        double y = loc.getDouble("Y");
        double z = loc.getDouble("Z");
        ServerLevel level = resolveLevel(server, loc.getString("Dim"));
        removeSplitSoul(owner, id);
        // The vessel still exists unloaded with its owner tag, so it is queued here for
        // cleanupConsumedVesselOnLoad to discard once it loads.
        markPendingConsume(owner, id);
        reviveOwner(owner);
        // When the dimension id cannot be resolved, the owner is still revived but stays where
        // they died.
        if (level != null) {
            EnvisionLocation.envisionLocationTeleport(owner, level, x, y, z);
        }
    }

    private static ServerLevel resolveLevel(MinecraftServer server, String dimId) {
        // tryParse returns null for a malformed id instead of throwing, and getLevel returns null
        // for a dimension the server does not have.
        ResourceLocation dim = ResourceLocation.tryParse(dimId);
        return dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
    }

    public static boolean tryStoredSoulResurrection(LivingDeathEvent event) {
        LivingEntity owner = event.getEntity();
        if (owner.level().isClientSide()) return false;
        SpiritDataHolder storedVessel = pickStoredVessel(owner);
        if (storedVessel == null) return false;
        // The matching split-soul entry is keyed by the spirit's UUID, so a fragment in the list
        // for that body is dropped too.
        event.setCanceled(true);
        OwnershipUtils.removeSpirit(owner, storedVessel);
        removeSplitSoul(owner, storedVessel.getSpiritUUID());
        reviveOwnerCleansed(owner);
        owner.sendSystemMessage(Component.literal("A fragment of your soul stirs within your Internal Underworld and drags you back from death, whole again.")
            .withStyle(ChatFormatting.DARK_GREEN));
        return true;
    }

    /**
     * Like {@link #reviveOwner}, but also cleanses the owner and applies no blindness.
     */
    private static void reviveOwnerCleansed(LivingEntity owner) {
        // Restores full health, clears fire and effects, refills food for players and resets fall
        // distance, so the owner does not die again at once.
        owner.setHealth(owner.getMaxHealth());
        owner.clearFire();
        owner.removeAllEffects();
        BeyonderUtil.cleanse(owner);
        BeyonderUtil.easeCorruptionOnRevive(owner);
        if (owner instanceof ServerPlayer serverPlayer) {
            serverPlayer.getFoodData().setFoodLevel(20);
            serverPlayer.getFoodData().setSaturation(5f);
            serverPlayer.fallDistance = 0f;
        }
    }

    private static void reviveOwner(LivingEntity owner) {
        owner.setHealth(owner.getMaxHealth());
        owner.clearFire();
        owner.removeAllEffects();
        BeyonderUtil.easeCorruptionOnRevive(owner);
        if (owner instanceof ServerPlayer serverPlayer) {
            serverPlayer.getFoodData().setFoodLevel(20);
            serverPlayer.getFoodData().setSaturation(5f);
            serverPlayer.fallDistance = 0f;
        }
        // Blindness for 100 ticks (5 seconds) at amplifier 0 is the only difference from the
        // cleansed revival.
        BeyonderUtil.applyMobEffect(owner, MobEffects.BLINDNESS, 100, 0, true, true);
    }

    private static boolean isValidVessel(LivingEntity body, LivingEntity owner) {
        // Both isAlive and isDeadOrDying are checked, so a body that is still present but at zero
        // health counts as dying and is rejected.
        if (body == null || body == owner || !body.isAlive() || body.isDeadOrDying()) return false;
        CompoundTag bodyTag = body.getPersistentData();
        // The vessel must still carry this owner's UUID; a body re-split by another owner fails
        // here and becomes stale.
        return bodyTag.hasUUID("corpseCollectorSoulOwner")
                && bodyTag.getUUID("corpseCollectorSoulOwner").equals(owner.getUUID());
    }

    /**
     * Picks a random stored spirit whose soul belongs to {@code owner}, or null if there is none.
     */
    private static SpiritDataHolder pickStoredVessel(LivingEntity owner) {
        List<SpiritDataHolder> matches = new ArrayList<>();
        for (SpiritDataHolder holder : OwnershipUtils.getStoredSpirits(owner)) {
            UUID soulOwner = holder.getSoulOwner();
            // Spirits with no soul owner, or another owner, are skipped; the choice among matches
            // is uniformly random.
            if (soulOwner != null && soulOwner.equals(owner.getUUID())) matches.add(holder);
        }
        if (matches.isEmpty()) return null;
        return matches.get(owner.getRandom().nextInt(matches.size()));
    }

    /**
     * Runs {@code clearingAction} and then restores the split-soul NBT if any fragments were
     * held before it ran.
     */
    public static void preserveFragmentsThrough(LivingEntity owner, Runnable clearingAction) {
        CompoundTag tag = owner.getPersistentData();
        // Copies are taken because clearingAction may mutate or replace the same tag objects that
        // getList and getCompound return.
        ListTag fragments = tag.getList("corpseCollectorSplitSouls", 11).copy();
        int count = tag.getInt("corpseCollectorSplitSoulCount");
        CompoundTag locations = tag.getCompound(FRAGMENT_LOC_TAG).copy();
        clearingAction.run();
        // Restoring happens only when fragments existed before, so an owner without fragments is
        // left exactly as clearingAction left them. The pending-consume list is not saved or
        // restored here.
        if (!fragments.isEmpty()) {
            tag.put("corpseCollectorSplitSouls", fragments);
            tag.putInt("corpseCollectorSplitSoulCount", count);
            if (!locations.isEmpty()) tag.put(FRAGMENT_LOC_TAG, locations);
        }
    }

    /**
     * Removes the fragment from the owner's list, updates the count and clears its recorded
     * location.
     */
    private static void removeSplitSoul(LivingEntity owner, UUID uuid) {
        CompoundTag tag = owner.getPersistentData();
        // Rebuilding the list drops every entry equal to uuid, duplicates included; an unknown
        // uuid just rewrites the same list, and a missing list becomes an empty one.
        ListTag old = tag.getList("corpseCollectorSplitSouls", 11);
        ListTag updated = new ListTag();
        for (Tag t : old) {
            if (!NbtUtils.loadUUID(t).equals(uuid)) updated.add(t);
        }
        tag.put("corpseCollectorSplitSouls", updated);
        // The count is reset from the rebuilt list so the cap check in useAbilityOnEntity stays
        // accurate.
        tag.putInt("corpseCollectorSplitSoulCount", updated.size());
        removeFragmentLocation(owner, uuid);
    }

    private static void recordFragmentLocation(LivingEntity owner, LivingEntity body) {
        // getCompound gives a detached empty compound when the key is missing, so the root is put
        // back explicitly at the end.
        CompoundTag root = owner.getPersistentData().getCompound(FRAGMENT_LOC_TAG);
        CompoundTag loc = new CompoundTag();
        loc.putString("Dim", body.level().dimension().location().toString());
        loc.putDouble("X", body.getX());
        loc.putDouble("Y", body.getY());
        loc.putDouble("Z", body.getZ());
        // Overwrites any earlier entry for this vessel, keeping only its latest position.
        root.put(body.getUUID().toString(), loc);
        owner.getPersistentData().put(FRAGMENT_LOC_TAG, root);
    }

    private static void removeFragmentLocation(LivingEntity owner, UUID uuid) {
        CompoundTag root = owner.getPersistentData().getCompound(FRAGMENT_LOC_TAG);
        // Writes back only when an entry was actually removed, so a missing root is not created
        // needlessly.
        if (root.contains(uuid.toString())) {
            root.remove(uuid.toString());
            owner.getPersistentData().put(FRAGMENT_LOC_TAG, root);
        }
    }

    private static boolean hasFragmentLocation(LivingEntity owner, UUID uuid) {
        return owner.getPersistentData().getCompound(FRAGMENT_LOC_TAG).contains(uuid.toString());
    }

    /**
     * Updates the recorded location of every held fragment whose vessel is currently loaded
     * and alive.
     */
    public static void refreshFragmentLocations(LivingEntity owner) {
        // Runs on the server only and exits early when the owner holds no fragments.
        if (owner.level().isClientSide()) return;
        ListTag list = owner.getPersistentData().getList("corpseCollectorSplitSouls", 11);
        if (list.isEmpty()) return;
        MinecraftServer server = owner.getServer();
        if (server == null) return;
        // This call can replace the stored fragment list, but the loop below walks the list that
        // was read before it.
        returnFragmentsLostWhileAway(server, owner);
        for (Tag t : list) {
            UUID id = NbtUtils.loadUUID(t);
            LivingEntity body = getLivingAcrossLevels(server, id);
            // Only vessels that are loaded and alive update their position; the others keep their
            // last recorded one.
            if (body != null && body.isAlive()) recordFragmentLocation(owner, body);
        }
    }

    /** Drops from the owner's list every fragment whose vessel died while the owner was offline. */
    private static void returnFragmentsLostWhileAway(MinecraftServer server, LivingEntity owner) {
        // take clears the owner's record, so each offline death is applied only once.
        for (Tag t : OfflineVesselDeaths.get(server).take(owner.getUUID())) removeSplitSoul(owner, NbtUtils.loadUUID(t));
    }

    /**
     * Vessels that died while their owner was offline, as lists of vessel UUIDs keyed by the
     * owner's UUID. Kept on the overworld so it outlasts a restart.
     */
    private static final class OfflineVesselDeaths extends SavedData {
        private final CompoundTag deaths;

        private OfflineVesselDeaths(CompoundTag deaths) {
            this.deaths = deaths;
        }

        static OfflineVesselDeaths get(MinecraftServer server) {
            // The data lives in the overworld's storage under a fixed name. The first lambda
            // creates empty data, the second loads the "Deaths" compound, and null means no data
            // fixer is applied.
            return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                    () -> new OfflineVesselDeaths(new CompoundTag()),
                    (tag, registries) -> new OfflineVesselDeaths(tag.getCompound("Deaths")), null), "lotm_split_soul_offline_deaths");
        }

        void record(UUID ownerId, UUID vesselId) {
            // Deaths for the same owner accumulate in one list until take is called.
            ListTag list = deaths.getList(ownerId.toString(), 11);
            list.add(NbtUtils.createUUID(vesselId));
            deaths.put(ownerId.toString(), list);
            // Marking the data dirty makes the server write it out on its next save.
            setDirty();
        }

        /** The owner's recorded deaths, which are forgotten here. */
        ListTag take(UUID ownerId) {
            // Returns an empty list when nothing was recorded, and marks the data dirty only if an
            // entry was actually removed.
            ListTag list = deaths.getList(ownerId.toString(), 11);
            if (!list.isEmpty()) {
                deaths.remove(ownerId.toString());
                setDirty();
            }
            return list;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Saves a copy so later edits to the live compound do not change what was handed to
            // the save.
            tag.put("Deaths", deaths.copy());
            return tag;
        }
    }

    /**
     * Marks {@code owner} as committed to consuming fragment {@code id} once its vessel is
     * loaded again; used when the jump destination was an unloaded vessel.
     */
    private static void markPendingConsume(LivingEntity owner, UUID id) {
        ListTag list = owner.getPersistentData().getList(PENDING_CONSUME_TAG, 11);
        // Appends without checking for an existing entry; clearPendingConsume removes every copy.
        list.add(NbtUtils.createUUID(id));
        owner.getPersistentData().put(PENDING_CONSUME_TAG, list);
    }

    private static boolean isPendingConsume(LivingEntity owner, UUID id) {
        for (Tag t : owner.getPersistentData().getList(PENDING_CONSUME_TAG, 11)) {
            if (NbtUtils.loadUUID(t).equals(id)) return true;
        }
        return false;
    }

    private static void clearPendingConsume(LivingEntity owner, UUID id) {
        ListTag old = owner.getPersistentData().getList(PENDING_CONSUME_TAG, 11);
        ListTag updated = new ListTag();
        for (Tag t : old) {
            if (!NbtUtils.loadUUID(t).equals(id)) updated.add(t);
        }
        owner.getPersistentData().put(PENDING_CONSUME_TAG, updated);
    }

    /**
     * If this vessel's fragment is pending consumption by its loaded owner, clears the mark,
     * releases the vessel and discards the body. Vessels with no owner, or ones not selected
     * for consumption, return immediately.
     */
    public static void cleanupConsumedVesselOnLoad(LivingEntity body) {
        if (body.level().isClientSide()) return;
        CompoundTag bodyTag = body.getPersistentData();
        // Untagged bodies, including vessels already consumed on the loaded path, are ignored.
        if (!bodyTag.hasUUID("corpseCollectorSoulOwner")) return;
        LivingEntity owner = getLivingAcrossLevels(body.getServer(), bodyTag.getUUID("corpseCollectorSoulOwner"));
        // If the owner is offline the vessel stays tagged, and the check runs again the next time
        // it loads.
        if (owner == null) return;
        if (isPendingConsume(owner, body.getUUID())) {
            clearPendingConsume(owner, body.getUUID());
            // The tag is removed before discarding so the death handler does not treat the vessel
            // as a lost fragment.
            bodyTag.remove("corpseCollectorSoulOwner");
            OwnershipUtils.unclaimEntity(body);
            discardVessel(body);
        }
    }

    public static void discardVessel(Entity vessel) {
        BeyonderUtil.discardWithClientCleanup(vessel);
    }

    private static LivingEntity getLivingAcrossLevels(MinecraftServer server, UUID uuid) {
        // ServerLevel.getEntity finds only loaded entities, so null means unloaded, offline or
        // gone, not necessarily dead.
        if (server == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(uuid) instanceof LivingEntity living) return living;
        }
        return null;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.@NotNull TooltipContext level, @NotNull List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use on an entity to split a fragment of your soul into its body. " +
                "Upon truly dying, you resurrect in a random body holding part of your soul, consuming it. " +
                "If a body holding part of your soul dies, that fragment returns to you."));
        tooltipComponents.add(Component.literal("You may split your soul up to 10 times, but each active fragment weakens your abilities by 10%.")
                .withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1500").withStyle(ChatFormatting.YELLOW)));
        // Shows 30 seconds, matching the 600-tick cooldown passed to the constructor.
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 30 when a target is given and 0 otherwise.
        return target != null ? 30 : 0;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() is taken first so styling does not change the component the superclass returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }
}
