/*
 * Registers the player-facing "/faction" command tree on the server and turns each subcommand into
 * calls against the FactionData store fetched from the command's level. Each executor follows the
 * same order: it rejects the call if factions are off in the common config, resolves the calling
 * player (and any target player or argument), asks FactionData for the caller's faction name, and
 * then hands the real rule checks to a FactionData method whose boolean or result object picks a
 * green success or red failure message. Claiming is shared by two branches through
 * executeClaimCommand, which takes the radius. The particle helpers draw vertical walls of
 * particles along chunk edges and are reached only from each other.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

/**
 * Holds only static members, so the tree is built by calling register once with the dispatcher; it
 * keeps no state of its own between command runs.
 */
public class FactionCommand {

    /**
     * Builds a translatable error whose message key receives the offending value as its argument;
     * calling create on this type yields a CommandSyntaxException that Brigadier reports to the
     * sender.
     */
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_BEYONDER_CLASS = new DynamicCommandExceptionType((beyonderClass) -> {
        return Component.translatable("argument.lotm.beyonder_class.id.invalid", beyonderClass);
    });

    /**
     * Adds one literal root "faction" whose children are the subcommands; every executor looks the
     * faction state up again on each run rather than caching it, so changes made by one subcommand
     * are seen by the next.
     */
    public static void register(CommandBuildContext pContext, CommandDispatcher<CommandSourceStack> pDispatcher) {
        // Permission level 0 is the lowest level, so any command source passes this check and each
        // subcommand does its own faction-role checks through FactionData.
        pDispatcher.register(Commands.literal("faction")
                .requires(pSource -> pSource.hasPermission(0))

                // Create faction command
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .executes(context -> {
                                    // The config value is read on every execution, so toggling the
                                    // option takes effect without re-registering commands; the
                                    // early return of 0 marks the command as failed to Brigadier.
                                    if (Configs.COMMON.factionsEnabled.get() == false) {
                                        context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    // StringArgumentType.string() accepts either a single unquoted
                                    // word or a quoted phrase, so names with spaces need quotes,
                                    // for example /faction create "Red Dawn".
                                    String factionName = StringArgumentType.getString(context, "name");
                                    // Throws a CommandSyntaxException when the source is not a
                                    // player, such as the server console, so the rest of the
                                    // executor always has a real player.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    ServerLevel level = context.getSource().getLevel();

                                    FactionData factionData = FactionData.getInstance(level);
                                    // The creator's UUID is passed as the owner; a false result
                                    // covers every refusal FactionData makes, so the message below
                                    // can only list likely reasons rather than the exact one.
                                    if (factionData.createFaction(factionName, player.getUUID())) {
                                        context.getSource().sendSuccess(() -> Component.literal("Successfully created faction: " + factionName).withStyle(ChatFormatting.GREEN), false);
                                    } else {
                                        context.getSource().sendFailure(Component.literal("Failed to create faction. You may already be in a faction or the name is taken.").withStyle(ChatFormatting.RED));
                                    }

                                    // The result is 1 whether or not FactionData accepted the
                                    // request, so only the early rejections above report 0 to
                                    // Brigadier.
                                    return 1;
                                })))


                // Disband faction command
                .then(Commands.literal("disband")
                        .executes(context -> {
                            // Same config gate as every other subcommand; it is repeated inline in
                            // each executor rather than shared.
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            // A null name means the caller belongs to no faction, which is checked
                            // before any FactionData mutation so the mutating call never receives
                            // a null faction name.
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            // Both the faction name and the caller's UUID are passed, letting
                            // FactionData decide whether this caller may disband it; the failure
                            // text assumes the refusal is about leadership.
                            if (factionData.disbandFaction(factionName, player.getUUID())) {
                                context.getSource().sendSuccess(() -> Component.literal("Successfully disbanded faction: " + factionName).withStyle(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().sendFailure(Component.literal("Failed to disband faction. You must be the leader.").withStyle(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Invite player command
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> {
                                    // Config gate for invites, checked before the target argument
                                    // is resolved.
                                    if (Configs.COMMON.factionsEnabled.get() == false) {
                                        context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    ServerPlayer leader = context.getSource().getPlayerOrException();
                                    // EntityArgument.player() resolves to exactly one online
                                    // player, so an offline or unknown name is rejected by
                                    // Brigadier before this executor runs.
                                    ServerPlayer invitee = EntityArgument.getPlayer(context, "player");
                                    ServerLevel level = context.getSource().getLevel();

                                    FactionData factionData = FactionData.getInstance(level);
                                    String factionName = factionData.getPlayerFaction(leader.getUUID());

                                    if (factionName == null) {
                                        context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }

                                    // The invitee is passed as a ServerPlayer rather than a UUID,
                                    // so FactionData can act on the online player directly; the
                                    // inviter's UUID lets it check the inviter's rank.
                                    if (factionData.sendInviteToPlayer(factionName, leader.getUUID(), invitee)) {
                                        context.getSource().sendSuccess(() ->
                                                Component.literal("Successfully invited " + invitee.getName().getString() + " to faction: " + factionName)
                                                        .withStyle(ChatFormatting.GREEN), false);
                                    } else {
                                        context.getSource().sendFailure(Component.literal("Failed to invite player. They may already be in a faction or you don't have permission.").withStyle(ChatFormatting.RED));
                                    }

                                    // Returns 1 on both branches; the chat message is the only
                                    // signal of whether the invite went out.
                                    return 1;
                                })))

                // Leave faction command
                .then(Commands.literal("leave")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            // The faction name is captured before leaving so it is still available
                            // for the messages and member lookup after the player is removed.
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            // A false result is reported as the leader case in the failure message
                            // below, since that is the refusal the message names.
                            if (factionData.playerLeavesFaction(factionName, player.getUUID())) {
                                context.getSource().sendSuccess(() -> Component.literal("You have left faction: " + factionName).withStyle(ChatFormatting.YELLOW), false);

                                // Notify all online members
                                FactionData.Faction faction = factionData.getFaction(factionName);
                                // The faction is looked up again after the leave succeeded and may
                                // be null, so notification is skipped instead of failing.
                                if (faction != null) {
                                    // Notifies whoever getAllMembers returns after the leave;
                                    // offline members get nothing because the player list returns
                                    // null for them.
                                    for (java.util.UUID memberUuid : faction.getAllMembers()) {
                                        // Looks the UUID up among currently connected players
                                        // only, so a member who is offline yields null.
                                        ServerPlayer member = level.getServer().getPlayerList().getPlayer(memberUuid);
                                        if (member != null) {
                                            member.sendSystemMessage(Component.literal(player.getName().getString() + " has left the faction.")
                                                    .withStyle(ChatFormatting.YELLOW));
                                        }
                                    }
                                }
                            } else {
                                context.getSource().sendFailure(Component.literal("Failed to leave faction. Leaders must disband the faction or transfer leadership first.").withStyle(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Promote player command
                .then(Commands.literal("promote")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("rank", StringArgumentType.string())
                                        .executes(context -> {
                                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                                return 0;
                                            }
                                            ServerPlayer promoter = context.getSource().getPlayerOrException();
                                            // Both player arguments must be online players; the
                                            // rank is a free-form string parsed further down.
                                            ServerPlayer target = EntityArgument.getPlayer(context, "player");
                                            // Read as a plain string because the rank is parsed by
                                            // FactionRank.fromString instead of a dedicated
                                            // argument type.
                                            String rankString = StringArgumentType.getString(context, "rank");
                                            ServerLevel level = context.getSource().getLevel();

                                            FactionData factionData = FactionData.getInstance(level);
                                            String factionName = factionData.getPlayerFaction(promoter.getUUID());

                                            if (factionName == null) {
                                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // Check if target is in the same faction
                                            String targetFaction = factionData.getPlayerFaction(target.getUUID());
                                            // Called on the non-null caller faction name, so a
                                            // target in no faction (null) simply fails the
                                            // equality and is rejected here without a null check.
                                            if (!factionName.equals(targetFaction)) {
                                                context.getSource().sendFailure(Component.literal("Target player is not in your faction.").withStyle(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // A null result means the text matched no rank, which
                                            // is turned into a failure before any change is
                                            // attempted.
                                            FactionData.FactionRank newRank = FactionData.FactionRank.fromString(rankString);
                                            if (newRank == null) {
                                                context.getSource().sendFailure(Component.literal("Invalid rank. Valid ranks: Leader, Vice-Leader, Officer, Member").withStyle(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // FactionData receives both the promoter and the
                                            // target, so rank permissions such as who may grant
                                            // which rank are decided there, not in this command.
                                            if (factionData.setPlayerRank(factionName, promoter.getUUID(), target.getUUID(), newRank)) {
                                                context.getSource().sendSuccess(() ->
                                                        Component.literal("Successfully set " + target.getName().getString() + "'s rank to " + newRank.getDisplayName())
                                                                .withStyle(ChatFormatting.GREEN), false);
                                                // The target is told directly because sendSuccess
                                                // only reaches the player who ran the command.
                                                target.sendSystemMessage(Component.literal("Your rank in faction " + factionName + " has been set to " + newRank.getDisplayName())
                                                        .withStyle(ChatFormatting.YELLOW));
                                            } else {
                                                context.getSource().sendFailure(Component.literal("Failed to set rank. You may not have permission or the operation is invalid.").withStyle(ChatFormatting.RED));
                                            }

                                            return 1;
                                        }))))

                // Kick player command
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> {
                                    if (Configs.COMMON.factionsEnabled.get() == false) {
                                        context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    // The kicker's faction is the one the removal applies to; the
                                    // target is checked against it below.
                                    ServerPlayer kicker = context.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(context, "player");
                                    ServerLevel level = context.getSource().getLevel();

                                    FactionData factionData = FactionData.getInstance(level);
                                    String factionName = factionData.getPlayerFaction(kicker.getUUID());

                                    if (factionName == null) {
                                        context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }

                                    // Check if target is in the same faction
                                    String targetFaction = factionData.getPlayerFaction(target.getUUID());
                                    // Same membership check as promote: a target in another
                                    // faction or in none is refused before FactionData is asked to
                                    // remove anyone.
                                    if (!factionName.equals(targetFaction)) {
                                        context.getSource().sendFailure(Component.literal("Target player is not in your faction.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }

                                    // The kicker's UUID lets FactionData check permission; a false
                                    // result is reported as a permission problem.
                                    if (factionData.removePlayer(factionName, kicker.getUUID(), target.getUUID())) {
                                        context.getSource().sendSuccess(() ->
                                                Component.literal("Successfully removed " + target.getName().getString() + " from faction: " + factionName)
                                                        .withStyle(ChatFormatting.GREEN), false);
                                        // Sent only after a successful removal so a refused kick
                                        // does not alarm the target.
                                        target.sendSystemMessage(Component.literal("You have been removed from faction: " + factionName)
                                                .withStyle(ChatFormatting.RED));
                                    } else {
                                        context.getSource().sendFailure(Component.literal("Failed to remove player. You may not have permission.").withStyle(ChatFormatting.RED));
                                    }

                                    return 1;
                                })))

                // Claim chunk command with optional radius
                .then(Commands.literal("claim")
                        .executes(context -> {
                            // Default radius of 1 when no argument is provided
                            return executeClaimCommand(context, 1);
                        })
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 10))
                                .executes(context -> {
                                    // Get the radius from the argument
                                    int radius = IntegerArgumentType.getInteger(context, "radius");
                                    // The integer argument is bounded to 1 through 10 by
                                    // Brigadier, so executeClaimCommand never sees a radius
                                    // outside that range from this branch; the argument-free
                                    // branch above passes 1.
                                    return executeClaimCommand(context, radius);
                                })))

                // Unclaim chunk command
                .then(Commands.literal("unclaim")
                        .executes(context -> {
                            // Unclaim is gated like the rest, but unlike most subcommands it does
                            // not first look up the caller's faction; FactionData works that out
                            // from the UUID.
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            // The chunk is taken from the player's block position, which maps
                            // block coordinates to chunk coordinates by dividing by 16 and
                            // rounding down, so block x = -1 lies in chunk x = -1 and block x = 17
                            // in chunk x = 1.
                            ChunkPos chunkPos = new ChunkPos(player.blockPosition());

                            // The dimension key is passed with the chunk position because the same
                            // chunk coordinates exist separately in each dimension.
                            if (factionData.unclaimChunk(chunkPos, level.dimension(), player.getUUID())) {
                                context.getSource().sendSuccess(() -> Component.literal("Successfully unclaimed chunk at " + chunkPos.x + ", " + chunkPos.z).withStyle(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().sendFailure(Component.literal("Failed to unclaim chunk. This chunk may not belong to your faction or you lack permission.").withStyle(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Faction info command
                .then(Commands.literal("info")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            // Checked for null before building the report; when the faction is
                            // missing nothing is sent but the command still returns 1.
                            FactionData.Faction faction = factionData.getFaction(factionName);
                            if (faction != null) {
                                StringBuilder info = new StringBuilder();
                                info.append("=== Faction Info ===\n");
                                info.append("Name: ").append(faction.getName()).append("\n");

                                // Get leader name
                                ServerPlayer leaderPlayer = level.getServer().getPlayerList().getPlayer(faction.getLeader());
                                // Only an online leader can be named, because the name comes from
                                // the connected player list; an offline leader is shown as
                                // "Unknown".
                                String leaderName = leaderPlayer != null ? leaderPlayer.getName().getString() : "Unknown";
                                info.append("Leader: ").append(leaderName).append("\n");

                                // Count members by rank
                                Map<UUID, FactionData.FactionRank> allMembers = faction.getAllMembersWithRanks();
                                // These tallies cover only the three non-leader ranks; the switch
                                // has no LEADER case, so a leader is left out of them but still
                                // counted in the total below.
                                int viceLeaderCount = 0;
                                int officerCount = 0;
                                int memberCount = 0;

                                // For example, ranks {LEADER, OFFICER, MEMBER, MEMBER} give 0
                                // vice-leaders, 1 officer, 2 members and a total of 4.
                                for (FactionData.FactionRank rank : allMembers.values()) {
                                    switch (rank) {
                                        case VICE_LEADER:
                                            viceLeaderCount++;
                                            break;
                                        case OFFICER:
                                            officerCount++;
                                            break;
                                        case MEMBER:
                                            memberCount++;
                                            break;
                                    }
                                }

                                info.append("Vice-Leaders: ").append(viceLeaderCount).append("\n");
                                info.append("Officers: ").append(officerCount).append("\n");
                                info.append("Members: ").append(memberCount).append("\n");
                                // The total is the size of the rank map, so it includes every
                                // rank, leader included.
                                info.append("Total Members: ").append(allMembers.size());

                                // The whole report goes out as one multi-line component, using the
                                // newlines appended above; false keeps it from being broadcast to
                                // server operators.
                                context.getSource().sendSuccess(() -> Component.literal(info.toString()).withStyle(ChatFormatting.AQUA), false);
                            }

                            return 1;
                        }))

                // Faction members command
                .then(Commands.literal("members")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            if (faction != null) {
                                StringBuilder membersList = new StringBuilder();
                                membersList.append("=== Faction Members ===\n");

                                Map<UUID, FactionData.FactionRank> allMembers = faction.getAllMembersWithRanks();

                                // Group by rank
                                for (FactionData.FactionRank rank : FactionData.FactionRank.values()) {
                                    // hasRank delays writing the rank heading until the first
                                    // member of that rank is found, so ranks with nobody in them
                                    // produce no heading at all.
                                    boolean hasRank = false;
                                    StringBuilder rankSection = new StringBuilder();

                                    // The full member map is scanned once for each rank in
                                    // FactionRank.values(), so sections come out in the enum's
                                    // declaration order and members within a section in the map's
                                    // iteration order.
                                    for (Map.Entry<UUID, FactionData.FactionRank> entry : allMembers.entrySet()) {
                                        if (entry.getValue() == rank) {
                                            if (!hasRank) {
                                                rankSection.append(rank.getDisplayName()).append("s:\n");
                                                hasRank = true;
                                            }
                                            // Names come only from online players; anyone not
                                            // connected is listed as "Offline" because their name
                                            // is not looked up elsewhere.
                                            ServerPlayer memberPlayer = level.getServer().getPlayerList().getPlayer(entry.getKey());
                                            String memberName = memberPlayer != null ? memberPlayer.getName().getString() : "Offline";
                                            rankSection.append("  - ").append(memberName).append("\n");
                                        }
                                    }

                                    // Only non-empty sections are appended; a rank heading is the
                                    // display name plus "s:", for example "Officers:".
                                    if (hasRank) {
                                        membersList.append(rankSection);
                                    }
                                }

                                // Sent as one yellow component; if the faction lookup returned
                                // null, no list is sent and the command still returns 1.
                                context.getSource().sendSuccess(() -> Component.literal(membersList.toString()).withStyle(ChatFormatting.YELLOW), false);
                            }

                            return 1;
                        }))

                // Here command for checking territory ownership
                .then(Commands.literal("here")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            ChunkPos chunkPos = new ChunkPos(player.blockPosition());
                            // Ownership is looked up by chunk and dimension only, so this works
                            // for players who belong to no faction.
                            String owner = factionData.getChunkOwner(chunkPos, level.dimension());

                            // A null owner is treated as unclaimed; both outcomes are reported as
                            // success because this is a query, not an action.
                            if (owner != null) {
                                context.getSource().sendSuccess(() -> Component.literal("This chunk is claimed by faction: " + owner).withStyle(ChatFormatting.YELLOW), false);
                            } else {
                                context.getSource().sendSuccess(() -> Component.literal("This chunk is unclaimed.").withStyle(ChatFormatting.GREEN), false);
                            }

                            return 1;
                        }))

                // Set headquarters command
                .then(Commands.literal("sethq")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            // Rank is read straight from the faction object, and only the LEADER
                            // rank passes the check below, so vice-leaders and officers are
                            // refused.
                            FactionData.FactionRank playerRank = faction.getPlayerRank(player.getUUID());
                            // The rank check comes before the territory check, so a non-leader
                            // standing in claimed land gets the leadership message first.
                            if (playerRank != FactionData.FactionRank.LEADER) {
                                context.getSource().sendFailure(Component.literal("Only the faction leader can set the headquarters.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            // Check if player is standing in their faction's chunk
                            ChunkPos chunkPos = new ChunkPos(player.blockPosition());
                            // Owner lookup for the chunk the leader stands in, within the current
                            // dimension.
                            String chunkOwner = factionData.getChunkOwner(chunkPos, level.dimension());

                            // Called on the caller's non-null faction name, so an unclaimed chunk
                            // (null owner) fails the equality and is refused without a separate
                            // null check.
                            if (!factionName.equals(chunkOwner)) {
                                context.getSource().sendFailure(Component.literal("You can only set headquarters in a chunk claimed by your faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            // Stores the chunk and dimension rather than an exact block position,
                            // which is why the hq report below can only show chunk coordinates.
                            if (factionData.setHeadquarters(factionName, chunkPos, level.dimension())) {
                                context.getSource().sendSuccess(() -> Component.literal("Successfully set faction headquarters at chunk " + chunkPos.x + ", " + chunkPos.z).withStyle(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().sendFailure(Component.literal("Failed to set headquarters.").withStyle(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Show headquarters location command
                .then(Commands.literal("hq")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            // A null headquarters means none has been set yet, which is reported
                            // as a normal outcome rather than a failure.
                            FactionData.HeadquartersLocation hqLocation = faction.getHeadquarters();

                            if (hqLocation == null) {
                                context.getSource().sendSuccess(() -> Component.literal("Your faction has not set a headquarters yet.").withStyle(ChatFormatting.YELLOW), false);
                            } else {
                                // The dimension is shown by its resource location, such as
                                // minecraft:overworld, taken from the stored dimension key.
                                context.getSource().sendSuccess(() -> Component.literal("Faction headquarters is at chunk " + hqLocation.chunkX + ", " + hqLocation.chunkZ +
                                        " in dimension " + hqLocation.dimension.location()).withStyle(ChatFormatting.AQUA), false);
                            }

                            return 1;
                        }))
                .then(Commands.literal("bypass")
                        .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 1440))
                                                        .executes(context -> {
                                                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                                                return 0;
                                                            }
                                                            ServerPlayer requester = context.getSource().getPlayerOrException();
                                                            ServerPlayer target = EntityArgument.getPlayer(context, "player");
                                                            // Brigadier bounds minutes to 1 through 1440 before
                                                            // execution, so FactionData never receives zero or
                                                            // negative durations from here.
                                                            int minutes = IntegerArgumentType.getInteger(context, "minutes");
                                                            ServerLevel level = context.getSource().getLevel();

                                                            FactionData factionData = FactionData.getInstance(level);
                                                            String factionName = factionData.getPlayerFaction(requester.getUUID());

                                                            if (factionName == null) {
                                                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                                                return 0;
                                                            }

                                                            // All conditions for granting, such as the
                                                            // requester's permission, faction power and the
                                                            // target's membership, are decided inside
                                                            // FactionData; this command only checks that the
                                                            // requester is in a faction.
                                                            if (factionData.grantProtectionBypass(factionName, requester.getUUID(), target, minutes)) {
                                                                context.getSource().sendSuccess(() ->
                                                                                Component.literal("Successfully granted " + minutes + " minutes of faction protection bypass to " + target.getName().getString())
                                                                                        .withStyle(ChatFormatting.GREEN), false);
                                                                // The target is notified only on success; a refused
                                                                // request is reported solely to the requester.
                                                                target.sendSystemMessage(Component.literal("You have been granted " + minutes + " minutes of faction protection bypass")
                                                                        .withStyle(ChatFormatting.YELLOW));
                                                            } else {
                                                                context.getSource().sendFailure(Component.literal("Failed to grant protection bypass. You may not have permission, insufficient power, or the target is not in your faction.").withStyle(ChatFormatting.RED));
                                                            }

                                                            return 1;
                                                        }))))

                // Faction power command
                .then(Commands.literal("power")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().sendFailure(Component.literal("This command doesn't work as factions are disabled.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = context.getSource().getLevel();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.getUUID());

                            if (factionName == null) {
                                context.getSource().sendFailure(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            if (faction != null) {
                                // Reads the stored power value as is; this command computes
                                // nothing and changes nothing.
                                int currentPower = faction.getPower();

                                context.getSource().sendSuccess(() ->
                                        Component.literal("Faction Power: " + currentPower)
                                                .withStyle(ChatFormatting.GOLD), false);
                            }

                            return 1;
                        }))
        );
    }


    // Claims the chunks around the player within the given radius
    private static int executeClaimCommand(CommandContext<CommandSourceStack> context, int radius) {
        // Check if factions are enabled in config
        if (!Configs.COMMON.factionsEnabled.get()) {
            context.getSource().sendFailure(
                    Component.literal("This command doesn't work as factions are disabled.")
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }

        // The try block covers the player lookup as well, so a non-player source such as the
        // console gets the generic error here instead of Brigadier's usual message.
        try {
            ServerPlayer player = context.getSource().getPlayerOrException();
            ServerLevel level = context.getSource().getLevel();

            FactionData factionData = FactionData.getInstance(level);
            // The claim area is centred on the chunk holding the player's current block position.
            ChunkPos centerChunk = new ChunkPos(player.blockPosition());

            // Claim chunks in the specified radius
            FactionData.ClaimResult result = factionData.claimChunksInRadius(centerChunk, level.dimension(), player.getUUID(), radius);

            // When the claim succeeds, radius 1 is reported as a single chunk; larger radii report
            // how many chunks were actually taken out of the expected square.
            if (result.isSuccess()) {
                if (radius == 1) {
                    // Single chunk claim message
                    context.getSource().sendSuccess(() ->
                            Component.literal("Successfully claimed chunk at " + centerChunk.x + ", " + centerChunk.z)
                                    .withStyle(ChatFormatting.GREEN), false);
                } else {
                    // Regional claim message
                    int totalArea = (2 * radius - 1) * (2 * radius - 1);
                    // The expected area is a square of side 2 * radius - 1 chunks, so radius 1
                    // gives 1, radius 3 gives 5 * 5 = 25, and the largest allowed radius 10 gives
                    // 19 * 19 = 361; the claimed count may be lower when some chunks were skipped.
                    context.getSource().sendSuccess(() ->
                            Component.literal("Successfully claimed " + result.getClaimedCount() + "/" + totalArea + " chunks in a " +
                                            radius + "x" + radius + " area around " + centerChunk.x + ", " + centerChunk.z)
                                    .withStyle(ChatFormatting.GREEN), false);
                }
            } else {
                // Error messages for regional claims
                String errorMessage = result.getMessage();
                // The conflict count is appended only when positive, for example a base message
                // followed by "(4 chunks already claimed by others)".
                if (result.getConflictCount() > 0) {
                    errorMessage += " (" + result.getConflictCount() + " chunks already claimed by others)";
                }
                context.getSource().sendFailure(
                        Component.literal(errorMessage).withStyle(ChatFormatting.RED)
                );
            }

            // Returned both after a successful claim and after a refused one reported above; only
            // the disabled-config and exception paths return 0.
            return 1;

        } catch (Exception e) {
            // Any exception, including the CommandSyntaxException from a non-player source,
            // collapses into this one generic message, so the real cause is not shown to the
            // sender.
            context.getSource().sendFailure(
                    Component.literal("An error occurred while claiming chunks.")
                            .withStyle(ChatFormatting.RED)
            );
            return 0;
        }
    }

    // Particle effects for territory claiming
    private static void summonClaimParticles(ServerLevel level, Set<ChunkPos> claimedChunks) {
        // Null and empty sets both return before any particles are sent.
        if (claimedChunks == null || claimedChunks.isEmpty()) {
            return;
        }

        // Create particles around the border of each chunk
        for (ChunkPos chunkPos : claimedChunks) {
            // Each chunk gets its own four border walls, so two neighbouring claimed chunks draw
            // their shared edge twice.
            createChunkBorderParticles(level, chunkPos);
        }
    }

    private static void createChunkBorderParticles(ServerLevel level, ChunkPos chunkPos) {
        // Chunk coordinates times 16 give the block coordinate of the chunk's west and north
        // edges; chunk (2, -1) starts at block x 32, z -16.
        int startX = chunkPos.x * 16;
        int startZ = chunkPos.z * 16;
        // The end is one full chunk further, which is the first block of the next chunk, so for
        // chunk (2, -1) the walls run x 32 to 48 and z -16 to 0, exactly on the chunk boundary
        // lines.
        int endX = startX + 16;
        int endZ = startZ + 16;

        // Get the height at the center of the chunk to match terrain
        int groundY = level.getHeight(Heightmap.Types.WORLD_SURFACE, startX + 8, startZ + 8);

        // Particle type used for the claim borders
        ParticleOptions particles = ParticleTypes.HAPPY_VILLAGER;

        // Vertical particle walls along the chunk edges
        double particleHeight = 3.0; // Height of the particle walls
        // With 16-block edges and 0.5 spacing each wall gets 33 columns of particles, as traced in
        // createParticleLine.
        double particleSpacing = 0.5; // Space between particles

        // North edge - vertical wall
        createParticleLine(level, startX, startZ, endX, startZ, groundY, particleHeight, particleSpacing, particles);

        // South edge - vertical wall
        createParticleLine(level, startX, endZ, endX, endZ, groundY, particleHeight, particleSpacing, particles);

        // West edge - vertical wall
        createParticleLine(level, startX, startZ, startX, endZ, groundY, particleHeight, particleSpacing, particles);

        // East edge - vertical wall
        createParticleLine(level, endX, startZ, endX, endZ, groundY, particleHeight, particleSpacing, particles);
    }

    /**
     * Walks from (x1, z1) towards (x2, z2) in steps of the given spacing and, at each step, stacks
     * particles from groundY upward, so the wall has a flat base at the single height passed in
     * rather than following the terrain along the line.
     */
    private static void createParticleLine(ServerLevel level, double x1, double z1, double x2, double z2, int groundY,
                                           double height, double spacing, ParticleOptions particles) {
        double deltaX = x2 - x1;
        double deltaZ = z2 - z1;
        // The Euclidean length lets the same routine handle any direction; for the axis-aligned
        // chunk edges it is simply 16.
        double lineLength = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

        // A zero-length line would make the direction division below produce NaN, so a line whose
        // ends coincide draws nothing.
        if (lineLength == 0) return;

        // Calculate particle positions along the line
        double stepX = (deltaX / lineLength) * spacing;
        // The unit direction scaled by spacing gives the per-step offset; for the north edge from
        // (32, -16) to (48, -16) that is stepX = 0.5 and stepZ = 0.
        double stepZ = (deltaZ / lineLength) * spacing;

        // Rounding up means the last step reaches or slightly passes the end point; for length 16
        // and spacing 0.5 this is exactly 32 steps.
        int steps = (int) Math.ceil(lineLength / spacing);

        // The loop is inclusive of steps, so both endpoints get a column: i from 0 to 32 gives 33
        // columns, the last one at x1 + 16 = x2.
        for (int i = 0; i <= steps; i++) {
            double currentX = x1 + (stepX * i);
            double currentZ = z1 + (stepZ * i);

            // Create vertical wall of particles
            for (double yOffset = groundY; yOffset < groundY + height; yOffset += 0.3) {
                // One particle per call with a 0.1 spread on x and z and none on y lets it drift
                // slightly around the column while staying at its height; the vertical loop starts
                // at groundY and adds 0.3 while below groundY plus height.
                level.sendParticles(particles, currentX, yOffset, currentZ, 1, 0.1, 0.0, 0.1, 0.0);
            }
        }
    }
}
