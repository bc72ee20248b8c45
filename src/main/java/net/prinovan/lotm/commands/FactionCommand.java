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

public class FactionCommand {

    /**
     * Defined here but not thrown by any of the faction subcommands below.
     */
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_BEYONDER_CLASS = new DynamicCommandExceptionType((beyonderClass) -> {
        return Component.m_237110_("argument.lotm.beyonder_class.id.invalid", beyonderClass);
    });

    public static void register(CommandBuildContext pContext, CommandDispatcher<CommandSourceStack> pDispatcher) {
        pDispatcher.register(Commands.m_82127_("faction")
                .requires(pSource -> pSource.m_6761_(0))

                // Create faction command
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                .executes(context -> {
                                    // Every subcommand repeats this config check at run time, so
                                    // toggling factions takes effect without registering the
                                    // command again.
                                    if (Configs.COMMON.factionsEnabled.get() == false) {
                                        context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }
                                    String factionName = StringArgumentType.getString(context, "name");
                                    ServerPlayer player = context.getSource().m_81375_();
                                    ServerLevel level = context.getSource().m_81372_();

                                    FactionData factionData = FactionData.getInstance(level);
                                    // createFaction returns false both when the player already has
                                    // a faction and when the name is taken; the message cannot
                                    // tell which.
                                    if (factionData.createFaction(factionName, player.m_20148_())) {
                                        context.getSource().m_288197_(() -> Component.m_237113_("Successfully created faction: " + factionName).m_130940_(ChatFormatting.GREEN), false);
                                    } else {
                                        context.getSource().m_81352_(Component.m_237113_("Failed to create faction. You may already be in a faction or the name is taken.").m_130940_(ChatFormatting.RED));
                                    }

                                    return 1;
                                })))


                // Disband faction command
                .then(Commands.m_82127_("disband")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            // A null name means the player has no faction; every member-only
                            // subcommand rejects that case before touching faction data.
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            if (factionData.disbandFaction(factionName, player.m_20148_())) {
                                context.getSource().m_288197_(() -> Component.m_237113_("Successfully disbanded faction: " + factionName).m_130940_(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().m_81352_(Component.m_237113_("Failed to disband faction. You must be the leader.").m_130940_(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Invite player command
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> {
                                    if (Configs.COMMON.factionsEnabled.get() == false) {
                                        context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }
                                    ServerPlayer leader = context.getSource().m_81375_();
                                    ServerPlayer invitee = EntityArgument.m_91474_(context, "player");
                                    ServerLevel level = context.getSource().m_81372_();

                                    FactionData factionData = FactionData.getInstance(level);
                                    String factionName = factionData.getPlayerFaction(leader.m_20148_());

                                    if (factionName == null) {
                                        context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }

                                    // The leader's faction name is passed with the leader UUID, so
                                    // permission to invite is decided inside sendInviteToPlayer.
                                    if (factionData.sendInviteToPlayer(factionName, leader.m_20148_(), invitee)) {
                                        context.getSource().m_288197_(() ->
                                                Component.m_237113_("Successfully invited " + invitee.m_7755_().getString() + " to faction: " + factionName)
                                                        .m_130940_(ChatFormatting.GREEN), false);
                                    } else {
                                        context.getSource().m_81352_(Component.m_237113_("Failed to invite player. They may already be in a faction or you don't have permission.").m_130940_(ChatFormatting.RED));
                                    }

                                    return 1;
                                })))

                // Leave faction command
                .then(Commands.m_82127_("leave")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            if (factionData.playerLeavesFaction(factionName, player.m_20148_())) {
                                context.getSource().m_288197_(() -> Component.m_237113_("You have left faction: " + factionName).m_130940_(ChatFormatting.YELLOW), false);

                                // Notify all online members
                                FactionData.Faction faction = factionData.getFaction(factionName);
                                if (faction != null) {
                                    for (java.util.UUID memberUuid : faction.getAllMembers()) {
                                        // Offline members resolve to null and are skipped, so they
                                        // get no notice.
                                        ServerPlayer member = level.m_7654_().m_6846_().m_11259_(memberUuid);
                                        if (member != null) {
                                            member.m_213846_(Component.m_237113_(player.m_7755_().getString() + " has left the faction.")
                                                    .m_130940_(ChatFormatting.YELLOW));
                                        }
                                    }
                                }
                            } else {
                                context.getSource().m_81352_(Component.m_237113_("Failed to leave faction. Leaders must disband the faction or transfer leadership first.").m_130940_(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Promote player command
                .then(Commands.m_82127_("promote")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("rank", StringArgumentType.string())
                                        .executes(context -> {
                                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                                return 0;
                                            }
                                            ServerPlayer promoter = context.getSource().m_81375_();
                                            ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                            String rankString = StringArgumentType.getString(context, "rank");
                                            ServerLevel level = context.getSource().m_81372_();

                                            FactionData factionData = FactionData.getInstance(level);
                                            String factionName = factionData.getPlayerFaction(promoter.m_20148_());

                                            if (factionName == null) {
                                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // Check if target is in the same faction
                                            String targetFaction = factionData.getPlayerFaction(target.m_20148_());
                                            // factionName is known non-null here, so calling
                                            // equals on it handles a target with no faction (null)
                                            // as a mismatch.
                                            if (!factionName.equals(targetFaction)) {
                                                context.getSource().m_81352_(Component.m_237113_("Target player is not in your faction.").m_130940_(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // An unknown rank string yields null and is rejected
                                            // here, before setPlayerRank is called.
                                            FactionData.FactionRank newRank = FactionData.FactionRank.fromString(rankString);
                                            if (newRank == null) {
                                                context.getSource().m_81352_(Component.m_237113_("Invalid rank. Valid ranks: Leader, Vice-Leader, Officer, Member").m_130940_(ChatFormatting.RED));
                                                return 0;
                                            }

                                            if (factionData.setPlayerRank(factionName, promoter.m_20148_(), target.m_20148_(), newRank)) {
                                                context.getSource().m_288197_(() ->
                                                        Component.m_237113_("Successfully set " + target.m_7755_().getString() + "'s rank to " + newRank.getDisplayName())
                                                                .m_130940_(ChatFormatting.GREEN), false);
                                                // The target is told only when setPlayerRank
                                                // succeeds; a failure reports solely to the
                                                // promoter.
                                                target.m_213846_(Component.m_237113_("Your rank in faction " + factionName + " has been set to " + newRank.getDisplayName())
                                                        .m_130940_(ChatFormatting.YELLOW));
                                            } else {
                                                context.getSource().m_81352_(Component.m_237113_("Failed to set rank. You may not have permission or the operation is invalid.").m_130940_(ChatFormatting.RED));
                                            }

                                            return 1;
                                        }))))

                // Kick player command
                .then(Commands.m_82127_("kick")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> {
                                    if (Configs.COMMON.factionsEnabled.get() == false) {
                                        context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }
                                    ServerPlayer kicker = context.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                    ServerLevel level = context.getSource().m_81372_();

                                    FactionData factionData = FactionData.getInstance(level);
                                    String factionName = factionData.getPlayerFaction(kicker.m_20148_());

                                    if (factionName == null) {
                                        context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }

                                    // Check if target is in the same faction
                                    String targetFaction = factionData.getPlayerFaction(target.m_20148_());
                                    // factionName is non-null here, so equals treats a target with
                                    // no faction as not in this faction.
                                    if (!factionName.equals(targetFaction)) {
                                        context.getSource().m_81352_(Component.m_237113_("Target player is not in your faction.").m_130940_(ChatFormatting.RED));
                                        return 0;
                                    }

                                    if (factionData.removePlayer(factionName, kicker.m_20148_(), target.m_20148_())) {
                                        context.getSource().m_288197_(() ->
                                                Component.m_237113_("Successfully removed " + target.m_7755_().getString() + " from faction: " + factionName)
                                                        .m_130940_(ChatFormatting.GREEN), false);
                                        // The removed player is told only when removePlayer
                                        // succeeds.
                                        target.m_213846_(Component.m_237113_("You have been removed from faction: " + factionName)
                                                .m_130940_(ChatFormatting.RED));
                                    } else {
                                        context.getSource().m_81352_(Component.m_237113_("Failed to remove player. You may not have permission.").m_130940_(ChatFormatting.RED));
                                    }

                                    return 1;
                                })))

                // Claim chunk command with optional radius
                .then(Commands.m_82127_("claim")
                        .executes(context -> {
                            // Default radius of 1 when no argument is provided
                            return executeClaimCommand(context, 1);
                        })
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 10))
                                .executes(context -> {
                                    // Get the radius from the argument
                                    int radius = IntegerArgumentType.getInteger(context, "radius");
                                    return executeClaimCommand(context, radius);
                                })))

                // Unclaim chunk command
                .then(Commands.m_82127_("unclaim")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            ChunkPos chunkPos = new ChunkPos(player.m_20183_());

                            // Ownership and permission are both checked inside unclaimChunk, so
                            // any failure gives the same message.
                            if (factionData.unclaimChunk(chunkPos, level.m_46472_(), player.m_20148_())) {
                                context.getSource().m_288197_(() -> Component.m_237113_("Successfully unclaimed chunk at " + chunkPos.f_45578_ + ", " + chunkPos.f_45579_).m_130940_(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().m_81352_(Component.m_237113_("Failed to unclaim chunk. This chunk may not belong to your faction or you lack permission.").m_130940_(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Faction info command
                .then(Commands.m_82127_("info")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            if (faction != null) {
                                StringBuilder info = new StringBuilder();
                                info.append("=== Faction Info ===\n");
                                info.append("Name: ").append(faction.getName()).append("\n");

                                // Get leader name
                                ServerPlayer leaderPlayer = level.m_7654_().m_6846_().m_11259_(faction.getLeader());
                                // The leader is looked up among online players only, so an offline
                                // leader shows as Unknown.
                                String leaderName = leaderPlayer != null ? leaderPlayer.m_7755_().getString() : "Unknown";
                                info.append("Leader: ").append(leaderName).append("\n");

                                // Count members by rank
                                Map<UUID, FactionData.FactionRank> allMembers = faction.getAllMembersWithRanks();
                                int viceLeaderCount = 0;
                                int officerCount = 0;
                                int memberCount = 0;

                                // LEADER has no case and is not counted in any of the three lines,
                                // but it is still included in the total below.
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
                                // The total is the size of the whole map, so it can exceed the sum
                                // of the three rank lines by the leader entries.
                                info.append("Total Members: ").append(allMembers.size());

                                context.getSource().m_288197_(() -> Component.m_237113_(info.toString()).m_130940_(ChatFormatting.AQUA), false);
                            }

                            return 1;
                        }))

                // Faction members command
                .then(Commands.m_82127_("members")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            if (faction != null) {
                                StringBuilder membersList = new StringBuilder();
                                membersList.append("=== Faction Members ===\n");

                                Map<UUID, FactionData.FactionRank> allMembers = faction.getAllMembersWithRanks();

                                // Group by rank
                                for (FactionData.FactionRank rank : FactionData.FactionRank.values()) {
                                    boolean hasRank = false;
                                    StringBuilder rankSection = new StringBuilder();

                                    for (Map.Entry<UUID, FactionData.FactionRank> entry : allMembers.entrySet()) {
                                        if (entry.getValue() == rank) {
                                            // The heading is written once, just before the first
                                            // member of that rank.
                                            if (!hasRank) {
                                                rankSection.append(rank.getDisplayName()).append("s:\n");
                                                hasRank = true;
                                            }
                                            ServerPlayer memberPlayer = level.m_7654_().m_6846_().m_11259_(entry.getKey());
                                            // Members who are not online are listed as Offline,
                                            // since only online players can be resolved to a name.
                                            String memberName = memberPlayer != null ? memberPlayer.m_7755_().getString() : "Offline";
                                            rankSection.append("  - ").append(memberName).append("\n");
                                        }
                                    }

                                    if (hasRank) {
                                        membersList.append(rankSection);
                                    }
                                }

                                context.getSource().m_288197_(() -> Component.m_237113_(membersList.toString()).m_130940_(ChatFormatting.YELLOW), false);
                            }

                            return 1;
                        }))

                // Here command for checking territory ownership
                .then(Commands.m_82127_("here")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            ChunkPos chunkPos = new ChunkPos(player.m_20183_());
                            // A null owner means the chunk is unclaimed.
                            String owner = factionData.getChunkOwner(chunkPos, level.m_46472_());

                            if (owner != null) {
                                context.getSource().m_288197_(() -> Component.m_237113_("This chunk is claimed by faction: " + owner).m_130940_(ChatFormatting.YELLOW), false);
                            } else {
                                context.getSource().m_288197_(() -> Component.m_237113_("This chunk is unclaimed.").m_130940_(ChatFormatting.GREEN), false);
                            }

                            return 1;
                        }))

                // Set headquarters command
                .then(Commands.m_82127_("sethq")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            // faction is used without a null check here, unlike info and members,
                            // so this relies on getFaction returning a faction for any name
                            // getPlayerFaction gives.
                            FactionData.FactionRank playerRank = faction.getPlayerRank(player.m_20148_());
                            if (playerRank != FactionData.FactionRank.LEADER) {
                                context.getSource().m_81352_(Component.m_237113_("Only the faction leader can set the headquarters.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            // Check if player is standing in their faction's chunk
                            ChunkPos chunkPos = new ChunkPos(player.m_20183_());
                            String chunkOwner = factionData.getChunkOwner(chunkPos, level.m_46472_());

                            // chunkOwner is null for unclaimed chunks; calling equals on the
                            // non-null faction name turns that into a rejection.
                            if (!factionName.equals(chunkOwner)) {
                                context.getSource().m_81352_(Component.m_237113_("You can only set headquarters in a chunk claimed by your faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            // Rank and chunk ownership were already checked above, so a failure
                            // here comes from setHeadquarters itself.
                            if (factionData.setHeadquarters(factionName, chunkPos, level.m_46472_())) {
                                context.getSource().m_288197_(() -> Component.m_237113_("Successfully set faction headquarters at chunk " + chunkPos.f_45578_ + ", " + chunkPos.f_45579_).m_130940_(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().m_81352_(Component.m_237113_("Failed to set headquarters.").m_130940_(ChatFormatting.RED));
                            }

                            return 1;
                        }))

                // Show headquarters location command
                .then(Commands.m_82127_("hq")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            // As in sethq, faction is dereferenced without a null check and relies
                            // on the name from getPlayerFaction still resolving.
                            FactionData.HeadquartersLocation hqLocation = faction.getHeadquarters();

                            if (hqLocation == null) {
                                context.getSource().m_288197_(() -> Component.m_237113_("Your faction has not set a headquarters yet.").m_130940_(ChatFormatting.YELLOW), false);
                            } else {
                                context.getSource().m_288197_(() -> Component.m_237113_("Faction headquarters is at chunk " + hqLocation.chunkX + ", " + hqLocation.chunkZ +
                                        " in dimension " + hqLocation.dimension.m_135782_()).m_130940_(ChatFormatting.AQUA), false);
                            }

                            return 1;
                        }))
                .then(Commands.m_82127_("bypass")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 1440))
                                                        .executes(context -> {
                                                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                                                return 0;
                                                            }
                                                            ServerPlayer requester = context.getSource().m_81375_();
                                                            ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                            int minutes = IntegerArgumentType.getInteger(context, "minutes");
                                                            ServerLevel level = context.getSource().m_81372_();

                                                            FactionData factionData = FactionData.getInstance(level);
                                                            String factionName = factionData.getPlayerFaction(requester.m_20148_());

                                                            if (factionName == null) {
                                                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                                                return 0;
                                                            }

                                                            // Permission, faction power and target membership
                                                            // are all checked inside grantProtectionBypass, so
                                                            // one combined error covers every refusal.
                                                            if (factionData.grantProtectionBypass(factionName, requester.m_20148_(), target, minutes)) {
                                                                context.getSource().m_288197_(() ->
                                                                                Component.m_237113_("Successfully granted " + minutes + " minutes of faction protection bypass to " + target.m_7755_().getString())
                                                                                        .m_130940_(ChatFormatting.GREEN), false);
                                                                target.m_213846_(Component.m_237113_("You have been granted " + minutes + " minutes of faction protection bypass")
                                                                        .m_130940_(ChatFormatting.YELLOW));
                                                            } else {
                                                                context.getSource().m_81352_(Component.m_237113_("Failed to grant protection bypass. You may not have permission, insufficient power, or the target is not in your faction.").m_130940_(ChatFormatting.RED));
                                                            }

                                                            return 1;
                                                        }))))

                // Faction power command
                .then(Commands.m_82127_("power")
                        .executes(context -> {
                            if (Configs.COMMON.factionsEnabled.get() == false) {
                                context.getSource().m_81352_(Component.m_237113_("This command doesn't work as factions are disabled.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            ServerPlayer player = context.getSource().m_81375_();
                            ServerLevel level = context.getSource().m_81372_();

                            FactionData factionData = FactionData.getInstance(level);
                            String factionName = factionData.getPlayerFaction(player.m_20148_());

                            if (factionName == null) {
                                context.getSource().m_81352_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
                                return 0;
                            }

                            FactionData.Faction faction = factionData.getFaction(factionName);
                            if (faction != null) {
                                // The power is read once into a local so the message lambda
                                // reports the value at command time.
                                int currentPower = faction.getPower();

                                context.getSource().m_288197_(() ->
                                        Component.m_237113_("Faction Power: " + currentPower)
                                                .m_130940_(ChatFormatting.GOLD), false);
                            }

                            return 1;
                        }))
        );
    }


    // Claims the chunks around the player within the given radius
    private static int executeClaimCommand(CommandContext<CommandSourceStack> context, int radius) {
        // Check if factions are enabled in config
        if (!Configs.COMMON.factionsEnabled.get()) {
            context.getSource().m_81352_(
                    Component.m_237113_("This command doesn't work as factions are disabled.")
                            .m_130940_(ChatFormatting.RED)
            );
            return 0;
        }

        // Any exception from claiming becomes a generic error and returns 0, so the player gets a
        // message instead of the command failing with an unhandled error.
        try {
            ServerPlayer player = context.getSource().m_81375_();
            ServerLevel level = context.getSource().m_81372_();

            FactionData factionData = FactionData.getInstance(level);
            ChunkPos centerChunk = new ChunkPos(player.m_20183_());

            // Claim chunks in the specified radius
            FactionData.ClaimResult result = factionData.claimChunksInRadius(centerChunk, level.m_46472_(), player.m_20148_(), radius);

            if (result.isSuccess()) {
                // Radius 1 is the single-chunk case and also the default when no radius is given,
                // so it gets the short message with just the centre chunk.
                if (radius == 1) {
                    // Single chunk claim message
                    context.getSource().m_288197_(() ->
                            Component.m_237113_("Successfully claimed chunk at " + centerChunk.f_45578_ + ", " + centerChunk.f_45579_)
                                    .m_130940_(ChatFormatting.GREEN), false);
                } else {
                    // Regional claim message
                    int totalArea = (2 * radius - 1) * (2 * radius - 1);
                    context.getSource().m_288197_(() ->
                            Component.m_237113_("Successfully claimed " + result.getClaimedCount() + "/" + totalArea + " chunks in a " +
                                            radius + "x" + radius + " area around " + centerChunk.f_45578_ + ", " + centerChunk.f_45579_)
                                    .m_130940_(ChatFormatting.GREEN), false);
                }
            } else {
                // Error messages for regional claims
                String errorMessage = result.getMessage();
                // The conflict count is appended only on failure, so chunks held by other factions
                // show up in the error rather than the success message.
                if (result.getConflictCount() > 0) {
                    errorMessage += " (" + result.getConflictCount() + " chunks already claimed by others)";
                }
                context.getSource().m_81352_(
                        Component.m_237113_(errorMessage).m_130940_(ChatFormatting.RED)
                );
            }

            // Returns 1 even when the claim result is a failure; only the disabled check and an
            // exception return 0.
            return 1;

        } catch (Exception e) {
            context.getSource().m_81352_(
                    Component.m_237113_("An error occurred while claiming chunks.")
                            .m_130940_(ChatFormatting.RED)
            );
            return 0;
        }
    }

    // Particle effects for territory claiming
    private static void summonClaimParticles(ServerLevel level, Set<ChunkPos> claimedChunks) {
        // Null and an empty set are both treated as nothing to draw.
        if (claimedChunks == null || claimedChunks.isEmpty()) {
            return;
        }

        // Create particles around the border of each chunk
        for (ChunkPos chunkPos : claimedChunks) {
            // Each chunk gets its own four walls, so two adjacent claimed chunks both draw along
            // their shared edge.
            createChunkBorderParticles(level, chunkPos);
        }
    }

    private static void createChunkBorderParticles(ServerLevel level, ChunkPos chunkPos) {
        // Chunk coordinates times 16 give the block origin, so chunk -2 starts at block -32 and
        // ends at -16; endX and endZ are the next chunk's origin, so neighbouring borders share an
        // edge.
        int startX = chunkPos.f_45578_ * 16;
        int startZ = chunkPos.f_45579_ * 16;
        int endX = startX + 16;
        int endZ = startZ + 16;

        // Get the height at the center of the chunk to match terrain
        int groundY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, startX + 8, startZ + 8);

        // Particle type used for the claim borders
        ParticleOptions particles = ParticleTypes.f_123748_;

        // Vertical particle walls along the chunk edges
        double particleHeight = 3.0; // Height of the particle walls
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

    private static void createParticleLine(ServerLevel level, double x1, double z1, double x2, double z2, int groundY,
                                           double height, double spacing, ParticleOptions particles) {
        double deltaX = x2 - x1;
        double deltaZ = z2 - z1;
        double lineLength = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

        // A zero-length line would divide by zero when building the unit direction below, so it
        // draws nothing.
        if (lineLength == 0) return;

        // Calculate particle positions along the line
        double stepX = (deltaX / lineLength) * spacing;
        double stepZ = (deltaZ / lineLength) * spacing;

        // Rounding up keeps the last point at or past the far corner, so a 16-block edge with 0.5
        // spacing gives 32 steps and, with i running to steps inclusive, 33 points covering both
        // ends.
        int steps = (int) Math.ceil(lineLength / spacing);

        for (int i = 0; i <= steps; i++) {
            double currentX = x1 + (stepX * i);
            double currentZ = z1 + (stepZ * i);

            // Create vertical wall of particles
            for (double yOffset = groundY; yOffset < groundY + height; yOffset += 0.3) {
                level.m_8767_(particles, currentX, yOffset, currentZ, 1, 0.1, 0.0, 0.1, 0.0);
            }
        }
    }
}
