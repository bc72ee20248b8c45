/*
 * Client-to-server request with no payload that makes the server build and send back a faction
 * screen for the sender. The handler queues `sendFactionScreen` onto the main thread. That method
 * checks three things in order: factions enabled in config, player in a faction, faction still
 * present. Each failed check sends a plain message payload built by `OpenFactionScreenS2C.message`
 * and stops. On success it fills four parallel lists (text, ARGB color, bold flag, kind) through
 * `add`/`card`, so each index describes one screen line: first the info cards, then members
 * grouped by rank. It sends them with the chat-toggle and leader flags.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class OpenFactionMenuC2S {
    /**
     * Opaque white, the fallback color wherever a formatting, pathway or rank gives no color.
     */
    private static final int WHITE = 0xFFFFFFFF;

    public OpenFactionMenuC2S() {
    }

    /**
     * Decoding constructor. The packet carries no fields, so nothing is read, matching `encode`
     * writing nothing.
     */
    public OpenFactionMenuC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    /**
     * The screen is built later on the main thread through `enqueueWork`, while the packet is
     * marked handled at once and `true` is returned.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // No sender means no player to answer, so the queued work does nothing.
            if (player == null) {
                return;
            }
            sendFactionScreen(player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }

    /**
     * Build and send the faction screen payload for the given player's current
     * faction state.
     */
    public static void sendFactionScreen(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The config switch is checked before any faction data is read, so a disabled server never
        // touches `FactionData`.
        if (!Configs.COMMON.factionsEnabled.get()) {
            LOTMNetworkHandler.sendToPlayer(OpenFactionScreenS2C.message(false, "", List.of("Factions are disabled on this server.")), player);
            return;
        }
        FactionData factionData = FactionData.getInstance(level);
        String factionName = factionData.getPlayerFaction(player.getUUID());
        // A null faction name is how "not in a faction" is detected here.
        if (factionName == null) {
            LOTMNetworkHandler.sendToPlayer(OpenFactionScreenS2C.message(false, "", List.of(
                    "You are not in a faction.",
                    "Use /faction create <name> to start one."
            )), player);
            return;
        }
        FactionData.Faction faction = factionData.getFaction(factionName);
        // The player still maps to a name, but that name no longer resolves to a faction.
        if (faction == null) {
            LOTMNetworkHandler.sendToPlayer(OpenFactionScreenS2C.message(false, "", List.of("Your faction no longer exists.")), player);
            return;
        }

        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<Boolean> bold = new ArrayList<>();
        List<Integer> kinds = new ArrayList<>();

        // The leader is looked up only among online players. An offline leader shows as "Offline"
        // and, through `pathwayColor(null)`, in white.
        ServerPlayer leaderPlayer = level.getServer().getPlayerList().getPlayer(faction.getLeader());
        String leaderName = leaderPlayer != null ? leaderPlayer.getName().getString() : "Offline";
        Map<UUID, FactionData.FactionRank> members = faction.getAllMembersWithRanks();
        FactionData.FactionRank yourRank = faction.getPlayerRank(player.getUUID());
        long coins = faction.getCoins();
        int hourlyUpkeep = factionData.getHourlyUpkeep(factionName);
        boolean protectionActive = factionData.isProtectionActive(factionName);
        long hoursBanked = factionData.getHoursOfUpkeepBanked(factionName);
        int claimedChunks = factionData.getClaimedChunkCount(factionName);
        int factionLevel = factionData.getFactionLevel(factionName);
        int maxChunks = factionData.getMaxChunks(factionName);
        int maxMembers = factionData.getMaxMembers(factionName);
        int upgradeCost = factionData.getUpgradeCost(factionName);
        // The reduction fraction is scaled to a rounded whole percent, e.g. 0.25 becomes 25 and
        // 0.333 becomes 33.
        int dmgReductionPct = (int) Math.round(factionData.getTerritoryDamageReduction(factionName) * 100.0);
        boolean uncapped = factionData.isFactionUncapped(factionName);

        // Info cards
        card(lines, colors, bold, kinds, "Level: " + factionLevel + (uncapped ? " (Uncapped)" : "/10"), argb(ChatFormatting.AQUA), true);
        // A negative upgrade cost is shown as "MAX", meaning no further upgrade price is listed.
        card(lines, colors, bold, kinds, "Next Upgrade: " + (upgradeCost >= 0 ? upgradeCost + "c" : "MAX"), argb(ChatFormatting.AQUA), false);
        card(lines, colors, bold, kinds, "Leader: " + leaderName, pathwayColor(leaderPlayer), false);
        card(lines, colors, bold, kinds, "Your Rank: " + (yourRank != null ? yourRank.getDisplayName() : "Unknown"), rankColor(yourRank), true);
        card(lines, colors, bold, kinds, "Treasury: " + coins + " c", argb(ChatFormatting.YELLOW), true);
        card(lines, colors, bold, kinds, "Upkeep: " + (uncapped ? "Free" : (hourlyUpkeep + "/hr")), argb(ChatFormatting.YELLOW), false);
        // Uncapped factions show free protection regardless of upkeep. Otherwise an active shield
        // shows the banked hours, e.g. 12 banked hours gives "ON ~12h".
        card(lines, colors, bold, kinds, "Protection: " + (uncapped ? "ON (Free)" : (protectionActive ? "ON ~" + hoursBanked + "h" : "OFF")),
                argb(protectionActive ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        card(lines, colors, bold, kinds, "Chunks: " + claimedChunks + "/" + (uncapped ? "∞" : maxChunks), argb(ChatFormatting.BLUE), false);
        card(lines, colors, bold, kinds, "Territory Defense: " + dmgReductionPct + "% dmg cut", argb(ChatFormatting.GREEN), false);
        card(lines, colors, bold, kinds, "Members: " + members.size() + "/" + maxMembers, WHITE, false);
        card(lines, colors, bold, kinds, "Kill Points: " + factionData.getFactionKillPoints(factionName), argb(ChatFormatting.RED), false);
        FactionData.HeadquartersLocation hq = faction.getHeadquarters();
        // The headquarters is shown by chunk coordinates, or "None" when the faction has none.
        card(lines, colors, bold, kinds, "HQ: " + (hq == null ? "None" : "(" + hq.chunkX + ", " + hq.chunkZ + ")"), WHITE, true);

        // Ranks are walked in enum declaration order, rescanning all members for each rank. A
        // header line (kind 1) is written only before the first member of that rank, so ranks with
        // no members produce no header. The header pluralises by appending "s" to the display
        // name.
        for (FactionData.FactionRank rank : FactionData.FactionRank.values()) {
            boolean headerWritten = false;
            for (Map.Entry<UUID, FactionData.FactionRank> entry : members.entrySet()) {
                if (entry.getValue() != rank) {
                    continue;
                }
                if (!headerWritten) {
                    add(lines, colors, bold, kinds, rank.getDisplayName() + "s", rankColor(rank), true, 1);
                    headerWritten = true;
                }
                // Members are resolved only among online players. Offline ones are listed as
                // "Offline" in white.
                ServerPlayer memberPlayer = level.getServer().getPlayerList().getPlayer(entry.getKey());
                String memberName = memberPlayer != null ? memberPlayer.getName().getString() : "Offline";
                add(lines, colors, bold, kinds, memberName, pathwayColor(memberPlayer), false, 2);
            }
        }

        // A player who never set the flag reads as `false`, since a missing boolean tag defaults
        // to `false`.
        boolean factionChatEnabled = player.getPersistentData().getBoolean("factionChatEnabled");
        // Leadership is decided by comparing the faction's leader UUID with the sender's.
        boolean isLeader = faction.getLeader().equals(player.getUUID());
        LOTMNetworkHandler.sendToPlayer(new OpenFactionScreenS2C(true, factionName, lines, colors, bold, kinds, factionChatEnabled, isLeader), player);
    }

    /**
     * Appends a line of kind `KIND_INFO`, the kind used for every stat card above the member list.
     */
    private static void card(List<String> lines, List<Integer> colors, List<Boolean> bold, List<Integer> kinds, String text, int color, boolean isBold) {
        add(lines, colors, bold, kinds, text, color, isBold, OpenFactionScreenS2C.KIND_INFO);
    }

    /**
     * Appends one entry to each of the four lists, keeping them the same length.
     * `OpenFactionScreenS2C.encode` reads colors, bold and kinds by each index of `lines`, so
     * adding to only some of them would break encoding.
     */
    private static void add(List<String> lines, List<Integer> colors, List<Boolean> bold, List<Integer> kinds, String text, int color, boolean isBold, int kind) {
        lines.add(text);
        colors.add(color);
        bold.add(isBold);
        kinds.add(kind);
    }

    /** 0xAARRGGBB from an opaque RGB ChatFormatting (alpha always 0xFF). */
    private static int argb(ChatFormatting fmt) {
        // `getColor` is null for non-color formats such as `BOLD`, which fall back to white.
        // Otherwise the alpha byte is forced on, e.g. `0x55FFFF` becomes `0xFF55FFFF`.
        Integer rgb = fmt.getColor();
        return rgb == null ? WHITE : (0xFF000000 | rgb);
    }

    /** ARGB of a player's pathway color, white if no pathway/no color. */
    private static int pathwayColor(ServerPlayer player) {
        // A null player is how offline leaders and members arrive here.
        if (player == null) {
            return WHITE;
        }
        BeyonderClass pathway = BeyonderUtil.getPathway(player);
        if (pathway == null) {
            return WHITE;
        }
        ChatFormatting fmt = pathway.getColorFormatting();
        return fmt == null ? WHITE : argb(fmt);
    }

    /** ARGB for a faction rank, white by default. */
    private static int rankColor(FactionData.FactionRank rank) {
        // Only the three named ranks get colors. Any other rank, and a null rank, fall through to
        // white.
        if (rank == FactionData.FactionRank.LEADER) {
            return argb(ChatFormatting.DARK_RED);
        }
        if (rank == FactionData.FactionRank.VICE_LEADER) {
            return argb(ChatFormatting.RED);
        }
        if (rank == FactionData.FactionRank.OFFICER) {
            return argb(ChatFormatting.YELLOW);
        }
        return WHITE;
    }
}
