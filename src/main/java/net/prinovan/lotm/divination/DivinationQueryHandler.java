/*
 * Turns divination requests, either a chat line starting with "Position: " or the divination
 * command, into a target name and resolves it in order: entity type, online player, then block,
 * biome, structure and point-of-interest registries. Most matches start an asynchronous search
 * through DivinationTaskManager, charged in spirituality only once a task exists. The Position
 * command acts immediately on a named player, or on the nearest entity of a type when an action
 * suffix is given: it can teleport either side, open a space tear or seal the target. Divination
 * attempts cost sanity, and successes are reported to the Astrologer sequence.
 */
package net.prinovan.lotm.divination;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.prinovan.lotm.beyonder.pathway.apprentice.AstrologerSequence;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.entity.SpaceTearEntity;
import net.prinovan.lotm.entity.SpatialCageEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.PsychologicalInvisibility;
import net.prinovan.lotm.item.divination.DivinationQuery;
import net.prinovan.lotm.item.divination.DivinationTargetType;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.PositionUtils;

/**
 * Routes divination queries (the "Position: X" chat command and the divination command)
 * to an asynchronous search or, for the "Position: X" command, an immediate
 * positional action (teleport, seal, space tear).
 */
public final class DivinationQueryHandler {

    /**
     * Sequence threshold passed to the Apprentice pathway check in canCommandPosition; the refusal
     * message tells players this means Sequence 1 or above.
     */
    private static final int POSITION_MIN_SEQUENCE = 1;

    /**
     * Static helpers only; never instantiated.
     */
    private DivinationQueryHandler() {
    }

    /**
     * registryOrThrow throws when the registry is absent, so callers wrap this in try/catch.
     */
    private static Registry<Structure> getStructureRegistry(ServerLevel level) {
        return level.registryAccess().registryOrThrow(Registries.STRUCTURE);
    }

    private static boolean canCommandPosition(ServerPlayer player) {
        return BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.APPRENTICE.get(), POSITION_MIN_SEQUENCE);
    }

    /**
     * Chat event hook. Messages without the prefix are left alone. An Apprentice below the
     * threshold gets a refusal and the message is cancelled, while any other player's message goes
     * through as ordinary chat.
     */
    public static void positionChatMessage(ServerChatEvent event) {
        String msg = event.getMessage().getString();
        if (!msg.startsWith("Position: ")) {
            return;
        }

        ServerPlayer player = event.getPlayer();
        if (!canCommandPosition(player)) {
            if (BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.APPRENTICE.get())) {
                player.displayClientMessage(Component.literal("Commanding position takes a Sequence 1 Key of Stars or above.").withStyle(ChatFormatting.RED), true);
                event.setCanceled(true);
            }
            return;
        }
        // Cancelled so the command text is not broadcast as chat.
        event.setCanceled(true);

        // {"Position: x action"} {"Position: x"}
        String query = msg.substring(10).toLowerCase(Locale.ROOT);
        // Strips the first matching action suffix. For example, the query "steve to me" gives
        // action "to me" and name "steve", and "zombie seal" gives "seal" and "zombie". Without a
        // suffix, action stays null and the whole query is the name.
        String entityName = query;
        String action = null;
        for (final String candidate : new String[]{" to me", " to them", " tear", " seal", " cage"}) {
            if (entityName.endsWith(candidate)) {
                action = candidate.trim();
                entityName = entityName.substring(0, entityName.length() - candidate.length()).trim();
                break;
            }
        }

        // Spaces become underscores so "iron golem" parses as the resource id iron_golem.
        String resolvableName = entityName.replace(' ', '_');
        // Search radius for immediate entity actions is divination times 75: a divination of 4
        // gives 300 blocks.
        int maxDistance = (int) (BeyonderUtil.getDivination(player) * 30.0 * 2.5);
        // The requested radius is 0 here because the Position command takes no trailing number.
        if (!resolveAndSubmit(player, query, resolvableName, action, true, player.getPersistentData(), maxDistance, 0)) {
            player.sendSystemMessage(Component.literal("No target found with " + query).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Returns true when the query resolved to something the player was told about. It returns
     * false for a blank query, a failed checkCanDivinate, or no match.
     */
    public static boolean handleDivinationCommand(ServerPlayer player, String rawQuery) {
        // A null query is treated like an empty one.
        String query = rawQuery == null ? "" : rawQuery.trim();
        if (query.isEmpty()) {
            player.sendSystemMessage(Component.literal("Specify what you wish to divine.").withStyle(ChatFormatting.RED));
            return false;
        }

        if (!DivinationTaskManager.checkCanDivinate(player)) {
            return false;
        }

        // An optional trailing number is the requested search radius
        int requestedRadius = 0;
        // For "diamond_ore 50", the radius becomes 50 and the query becomes "diamond_ore". For
        // "iron golem", the last word fails to parse, so the query is kept whole and the radius
        // stays 0.
        int space = query.lastIndexOf(' ');
        if (space > 0) {
            try {
                requestedRadius = Integer.parseInt(query.substring(space + 1));
                query = query.substring(0, space).trim();
            } catch (NumberFormatException ignored) {
            }
        }

        String target = query.toLowerCase(Locale.ROOT);
        String resolvedName = target.replace(' ', '_');

        int maxDistance = (int) (BeyonderUtil.getDivination(player) * 30.0);
        boolean positionSent = resolveAndSubmit(player, target, resolvedName, null, false, player.getPersistentData(), maxDistance, requestedRadius);
        if (!positionSent) {
            player.sendSystemMessage(Component.literal("No divination target found with " + target).withStyle(ChatFormatting.RED));
        }
        return positionSent;
    }

    /**
     * The first match wins and returns true. Entity types and players use the action-stripped
     * name. rawId comes from the full query, so in a Position command a suffix such as " seal"
     * stays part of the id used for the block, biome, structure and POI lookups. Unqualified names
     * parse into the minecraft namespace, so "zombie" becomes minecraft:zombie.
     */
    private static boolean resolveAndSubmit(ServerPlayer player, String query, String resolvableName, @Nullable String action, boolean isPositionCommand, CompoundTag persistentData, int maxDistance, int radiusPercent) {
        ResourceLocation rawId = tryParse(query.replace(' ', '_'));
        ResourceLocation id = tryParse(resolvableName);

        // Entity types
        if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return handleEntitySearch(player, id, action, isPositionCommand, maxDistance, radiusPercent);
        }

        // Online players
        MinecraftServer server = player.getServer();
        if (server != null) {
            ServerPlayer they = findOnlinePlayer(server, resolvableName);
            // Returns true so the caller does not add a "no target" message on top of this
            // refusal.
            if (they == player) {
                player.sendSystemMessage(Component.literal("You can't divine your own whereabouts.").withStyle(ChatFormatting.RED));
                return true;
            }
            if (they != null) {
                if (isPositionCommand) {
                    return handlePositionOnPlayer(player, they, action == null ? "" : action);
                }
                // Searches by the player's profile name, not by the casing the caster typed.
                return submitAsyncSearch(player, DivinationTargetType.PLAYER, they.getGameProfile().getName(), radiusPercent);
            }
            // "Player what" question
            int space = query.indexOf(' ');
            if (!isPositionCommand && space > 0 && findOnlinePlayer(server, query.substring(0, space)) != null) {
                player.sendSystemMessage(Component.literal("Divination can only locate a person for now, not answer questions about them.").withStyle(ChatFormatting.RED));
                return true;
            }
        }

        // Other targets are resolved through registry membership.
        if (rawId == null) // If the target was, for example, not in a valid format for a name
            return false;
        if (BuiltInRegistries.BLOCK.containsKey(rawId)) {
            return submitAsyncSearch(player, DivinationTargetType.BLOCK, rawId.toString(), radiusPercent);
        }
        if (player.level().registryAccess().registryOrThrow(Registries.BIOME).containsKey(ResourceKey.create(Registries.BIOME, rawId))) {
            return submitAsyncSearch(player, DivinationTargetType.BIOME, rawId.toString(), radiusPercent);
        }
        if (player.level() instanceof ServerLevel serverLevel) {
            try {
                Registry<Structure> structures = getStructureRegistry(serverLevel);
                ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, rawId);
                // Matches an exact key, or any structure whose path equals the typed path in any
                // namespace. The id passed on is still rawId, so the search gets the typed
                // namespace, minecraft by default.
                if (structures.containsKey(key) || structures.entrySet().stream().anyMatch(e -> e.getKey().location().getPath().equalsIgnoreCase(rawId.getPath()))) {
                    return submitAsyncSearch(player, DivinationTargetType.STRUCTURE, rawId.toString(), radiusPercent);
                }
            } catch (Exception ignored) {
            }
        }
        try {
            Registry<?> pois = player.level().registryAccess().registryOrThrow(Registries.POINT_OF_INTEREST_TYPE);
            if (pois.containsKey(rawId)) {
                return submitAsyncSearch(player, DivinationTargetType.POI, rawId.toString(), radiusPercent);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Nullable
    private static ServerPlayer findOnlinePlayer(MinecraftServer server, String name) {
        // Case-insensitive match; the first match in player-list order is returned.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    private static ResourceLocation tryParse(String path) {
        // Any parse failure becomes null instead of an exception.
        try {
            return ResourceLocation.parse(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An immediate action only happens for a Position command with an action suffix. Everything
     * else starts an asynchronous entity search. The method returns false only when the level is
     * not a ServerLevel or the type is null.
     */
    private static boolean handleEntitySearch(ServerPlayer player, ResourceLocation entityId, @Nullable String action, boolean isPositionCommand, int maxDistance, int radiusPercent) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);
        if (!(player.level() instanceof ServerLevel serverLevel) || type == null) {
            return false;
        }
        if (action != null && isPositionCommand) { // Checks to see if a user is using the "Position: {Entity} {action}" command
            List<Entity> nearby = PositionUtils.getEntitiesInRadius(serverLevel, player.blockPosition(), Entity.class, maxDistance);
            // Picks the nearest entity of exactly this type by squared distance. It skips the
            // caster and anything concealed from the caster.
            Entity closest = nearby.stream()
                    .filter(e -> e.getType() == type)
                    .filter(e -> !e.equals(player))
                    .filter(e -> !BeyonderUtil.isConcealedFrom(e, player))
                    .min(Comparator.comparingDouble(player::distanceToSqr))
                    .orElse(null);
            if (closest == null) {
                // A failed lookup costs the larger failure sanity penalty, yet returns true
                // because the player has already been told.
                divinationSanity(player, false);
                player.sendSystemMessage(Component.literal("No " + type.getDescription().getString() + " found within range").withStyle(ChatFormatting.RED));
                return true;
            }
            performEntityAction(player, closest, action, maxDistance);
            // The Astrologer is notified with the type path, for example "zombie", even if
            // performEntityAction then refused the action.
            astrologerDivined(player, entityId.getPath());
            return true;
        }
        return submitAsyncSearch(player, DivinationTargetType.ENTITY, entityId.toString(), radiusPercent);
    }

    public static int maxSearchRadius(ServerPlayer player, DivinationTargetType type) {
        return computeRangeForType(BeyonderUtil.getDivination(player), type);
    }

    /**
     * Starts an asynchronous search for the target, charging spirituality when it starts.
     */
    private static boolean submitAsyncSearch(ServerPlayer player, DivinationTargetType type, String targetId, int radiusPercent) {
        // DivinationConfig chooses the radius from the requested value and this type's maximum
        // range.
        int radius = DivinationConfig.chooseSearchRadius(radiusPercent, maxSearchRadius(player, type));
        // At least 1024 scan points, or four per block of radius: radius 200 gives 1024, radius
        // 500 gives 2000.
        int scanPoints = Math.max(1024,
                radius * 4);
        int perTick = 256;
        int minTicks = 40;
        DivinationQuery query = new DivinationQuery(type, targetId, radius, scanPoints, perTick, minTicks);
        DivinationFocus focus = DivinationFocus.resolve(player);
        int cost = DivinationConfig.computeSubmitCost(radius, focus.costMultiplier());
        // Affordability is checked before starting, so no task begins that cannot be paid for.
        if (BeyonderUtil.getSpirituality(player) < cost) {
            player.sendSystemMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED));
            return false;
        }
        DivinationSearchTask task = DivinationTaskManager.get().start(player, query);
        // A null task means no charge, no sanity loss and no start message, but the query still
        // counts as handled.
        if (task == null) {
            // The manager didn't start a search; nothing is charged.
            return true;
        }
        // The charge is recorded on the task and only deducted after the task exists.
        task.submitCost = cost;
        BeyonderUtil.useSpirituality(player, cost);
        divinationSanity(player, true);
        player.sendSystemMessage(Component.literal("Divination started: ").withStyle(ChatFormatting.LIGHT_PURPLE).append(Component.literal(type.name() + " " + targetId).withStyle(ChatFormatting.GREEN)));
        return true;
    }

    /**
     * Maximum distance for a divination of the given target type.
     */
    private static int computeRangeForType(double divinationLevel, DivinationTargetType type) {
        // This switch expression has no default, so every DivinationTargetType constant must
        // appear here. A new constant needs a case.
        double coefficient = switch (type) {
            case BLOCK, ENTITY -> DivinationConfig.BLOCK_ENTITY_RANGE_COEFFICIENT;
            case POI, STRUCTURE, BIOME, PLAYER -> DivinationConfig.LARGE_TARGET_RANGE_COEFFICIENT;
        };
        return Math.max(1, computeRange(divinationLevel, coefficient));
    }

    private static int computeRange(double divinationLevel, double coefficient) {
        // At or above the maximum level, range jumps straight to the flat maximum distance.
        if (divinationLevel >= DivinationConfig.MAX_DIVINATION_LEVEL) {
            return DivinationConfig.MAX_DIVINATION_DISTANCE;
        }
        // Levels below 1 count as 1, so range is never below the coefficient. For example, with
        // coefficient 10 and exponent 2, level 3 gives 90. The result is capped at the maximum
        // distance and rounded up.
        final double range = coefficient * Math.pow(Math.max(1, divinationLevel), DivinationConfig.RANGE_EXPONENT);
        return Math.max(1, (int) Math.ceil(Math.min(range, DivinationConfig.MAX_DIVINATION_DISTANCE)));
    }

    // Divination costs a little sanity, more on failure
    private static void divinationSanity(ServerPlayer player, boolean success) {
        // Success costs 2 sanity, failure 6.
        SanityUtil.decreaseSanity(player, success ? 2 : 6);
    }

    /**
     * Notifies the Astrologer sequence of a successful divination and, if given, of the divined subject.
     */
    public static void astrologerDivined(ServerPlayer player, @Nullable String subjectKey) {
        // The cast throws ClassCastException if ASTROLOGER is not an AstrologerSequence.
        AstrologerSequence astrologer = (AstrologerSequence) SequenceInit.ASTROLOGER;
        // Success is always counted; a subject is recorded only when the key is non-empty.
        astrologer.computeDivinationSuccess(player);
        if (subjectKey != null && !subjectKey.isEmpty()) {
            astrologer.computeDivinedSubject(player, subjectKey);
        }
    }

    @Nullable
    public static String unreachableReason(ServerPlayer caster, ServerPlayer target) { // Checks if a player is unreachable from divination
        if (BeyonderUtil.isConcealedFrom(target, caster)) {
            return "The target is concealed and can't be divined about.";
        }
        if (PsychologicalInvisibility.hidesFromDivination(target, caster)) {
            return "You don't seem to be able to locate where " + target.getName().getString() + " is.";
        }
        // Apprentice targets matching Sequence 3 can only be divined by Sequence 0 or 1 casters.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(target, BeyonderClassInit.APPRENTICE.get(), 3) && BeyonderUtil.getSequence(caster) != 0 && BeyonderUtil.getSequence(caster) != 1) {
            return "The target can't have divination used against them at your sequence.";
        }
        return null;
    }

    /**
     * Always returns true, so the chat handler never adds "No target found" after a player match.
     * Sanity and Astrologer bookkeeping happen before the spawn-protection and spirituality
     * checks. With an empty message they are the only effects.
     */
    private static boolean handlePositionOnPlayer(ServerPlayer player, ServerPlayer targetPlayer, String message) {
        String reason = unreachableReason(player, targetPlayer);
        if (reason != null) {
            player.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
            divinationSanity(player, false);
            // This prefix must match the third message in unreachableReason to count as an
            // overreach.
            if (reason.startsWith("The target can't have divination")) {
                ((AstrologerSequence) SequenceInit.ASTROLOGER).computeDivinationOverreach(player);
            }
            return true;
        }
        int targetSeq = BeyonderUtil.getSequence(targetPlayer);

        // Sequence 1 casters must pass the player gate
        boolean hasBiography = false;
        // Only Sequence 1 casters face the gate; Sequence 0 casters skip it.
        if (BeyonderUtil.getSequence(player) == 1) {
            hasBiography = DivinationTaskManager.get().passesPlayerGate(player, targetPlayer, targetPlayer.getBoundingBox().getCenter());
            if (!hasBiography) {
                divinationSanity(player, false);
                ((AstrologerSequence) SequenceInit.ASTROLOGER).computeDivinationOverreach(player);
                return true;
            }
        }
        // Recorded as a success before any action is paid for or refused.
        divinationSanity(player, true);

        astrologerDivined(player, null);
        ((AstrologerSequence) SequenceInit.ASTROLOGER).recordDivinedTarget(player, targetPlayer);

        if (BeyonderUtil.refuseForSpawnProtection(player, targetPlayer)) {
            return true;
        }

        int playerSeq = BeyonderUtil.getSequence(player);
        // Base cost falls with the target's sequence. Sequence 0 costs 10000, 1 costs 7500, 2
        // costs 5000, 3 costs 2500, and 4 or higher costs 1000. The 25% Sequence 0 discount, for
        // example 7500 to 5625, survives only in the tear and seal branches, because the teleport
        // branches recompute cost.
        float cost = Math.max(1000, 10000 - (targetSeq * 2500));
        if (playerSeq == 0) {
            cost *= 0.75f;
        }

        String lower = message.toLowerCase(Locale.ROOT);
        // When a tear is asked for but is on cooldown, no later branch matches "tear", so nothing
        // happens and no message is sent.
        if (lower.contains("tear") && !SimpleAbilityItem.isOnCooldown(player, ItemInit.SPATIAL_TEARING.get())) {
            // A tear costs 2500 on top of the base. A Sequence 2 target and Sequence 1 caster need
            // 7500; a Sequence 0 caster needs 6250.
            if (BeyonderUtil.getSpirituality(player) >= 2500 + cost) {
                BeyonderUtil.useSpirituality(player, 2500 + (int) cost);
                SpaceTearEntity rift = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), targetPlayer.level());
                rift.setOwner(player);
                SimpleAbilityItem.addCooldown(player, ItemInit.SPATIAL_TEARING.get(), 900);
                rift.teleportTo(targetPlayer.getX(), targetPlayer.getY(), targetPlayer.getZ());
                // Scale is 4 minus the caster's sequence: 3 at Sequence 1, 4 at Sequence 0.
                BeyonderUtil.setScale(rift, (4 - BeyonderUtil.getSequence(player)));
                rift.setDestroyBlocks(false);
                // The rift lives for 60% of the ability's damage value, truncated.
                rift.setMaxLife((int) ((int) BeyonderUtil.getDamage(player, ItemInit.SPATIAL_TEARING.get()) * 0.6f));
                targetPlayer.level().addFreshEntity(rift);
                return true;
            }
            player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
        } else if (lower.contains("to me")) {
            cost = Math.max(1000, 10000 - (targetSeq * 2500));
            if (BeyonderUtil.getSpirituality(player) < cost) {
                player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
            } else {
                // Here the target moves first and the charge follows; the "to them" branch charges
                // before moving.
                BeyonderUtil.teleportEntity(targetPlayer, player.level(), player.getX(), player.getY(), player.getZ());
                BeyonderUtil.useSpirituality(player, (int) (cost));
            }
        } else if (lower.contains("to them")) {
            cost = Math.max(1000, 10000 - (targetSeq * 2500));
            if (BeyonderUtil.getSpirituality(player) < cost) {
                player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
            } else {
                BeyonderUtil.useSpirituality(player, (int) cost);
                var level = targetPlayer.level();
                BeyonderUtil.teleportEntity(player, level, targetPlayer.getX(), targetPlayer.getY(), targetPlayer.getZ());
            }
        } else if (lower.contains("seal") || lower.contains("cage")) {
            // Needs strictly more than 1.5 times the cost. A Sequence 2 target and Sequence 1
            // caster need more than 7500; a Sequence 0 caster needs more than 5625.
            if (BeyonderUtil.getSpirituality(player) > cost * 1.5) {
                BeyonderUtil.useSpirituality(player, (int) (cost * 1.5));
                SpatialCageEntity.setSealed(targetPlayer, player, BeyonderUtil.getSequence(player) - 1, (int) (BeyonderUtil.getDamage(player, ItemInit.SPATIAL_CAGE.get())));
            } else {
                player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
            }
        }
        return true;
    }

    /**
     * Non-living targets count as sequence 9, so they cost the 1000 floor. The action is one of
     * the exact suffix words. Seal and cage do nothing for non-living entities.
     */
    private static void performEntityAction(ServerPlayer player, Entity target, String action, int maxDistance) {
        if (BeyonderUtil.refuseForSpawnProtection(player, target)) {
            return;
        }
        int targetSeq = (target instanceof LivingEntity le) ? BeyonderUtil.getSequence(le) : 9;
        float cost = Math.max(1000, 10000 - (targetSeq * 2500));
        switch (action) {
            case "tear" -> {
                // Returns silently while the tear is on cooldown, without a message.
                if (SimpleAbilityItem.isOnCooldown(player, ItemInit.SPATIAL_TEARING.get())) {
                    return;
                }
                if (BeyonderUtil.getSpirituality(player) >= 2500 + cost) {
                    BeyonderUtil.useSpirituality(player, 2500 + (int) cost);
                    SpaceTearEntity rift = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), target.level());
                    rift.setOwner(player);
                    SimpleAbilityItem.addCooldown(player, ItemInit.SPATIAL_TEARING.get(), 900);
                    rift.teleportTo(target.getX(), target.getY(), target.getZ());
                    // Scale is 6 minus the caster's sequence, larger than the 4-based scale used
                    // on players.
                    BeyonderUtil.setScale(rift, (6 - BeyonderUtil.getSequence(player)));
                    // Lives for the full damage value, unlike the 60% used on players.
                    rift.setMaxLife((int) (BeyonderUtil.getDamage(player, ItemInit.SPATIAL_TEARING.get())));
                    target.level().addFreshEntity(rift);
                } else {
                    player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
                }
            }
            case "to me" -> { // Teleports entity to astrologer
                if (BeyonderUtil.getSpirituality(player) >= cost) {
                    BeyonderUtil.useSpirituality(player, (int) cost);
                    // The target was found in the caster's level, so a plain teleportTo is enough.
                    target.teleportTo(player.getX(), player.getY(), player.getZ());
                } else {
                    player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
                }
            }
            case "to them" -> { // Teleports astrologer to entity
                if (BeyonderUtil.getSpirituality(player) >= cost) {
                    BeyonderUtil.useSpirituality(player, (int) cost);
                    var level = target.level();
                    BeyonderUtil.teleportEntity(player, level, target.getX(), target.getY(), target.getZ());
                } else {
                    player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
                }
            }
            case "seal", "cage" -> {
                if (target instanceof LivingEntity le) {
                    if (BeyonderUtil.getSpirituality(player) >= cost * 1.5f) {
                        BeyonderUtil.useSpirituality(player, (int) (cost * 1.5f));
                        SpatialCageEntity.setSealed(le, player, BeyonderUtil.getSequence(player) - 1, (int) (BeyonderUtil.getDamage(player, ItemInit.SPATIAL_CAGE.get())));
                    } else {
                        player.displayClientMessage(Component.literal("You don't have enough spirituality for this.").withStyle(ChatFormatting.RED), true);
                    }
                }
            }
        }
    }
}
