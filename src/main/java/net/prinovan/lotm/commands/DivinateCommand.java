/*
 * Registers the /divinate command tree, which only sources backed by a ServerPlayer can use, and
 * sends each branch to a small static handler. Each handler either forwards to the divination
 * subsystem (query handler, task manager, thread cache) or edits a per-player setting. The largest
 * scanning box a player may set is their divination value divided by 2.5 and rounded up, never
 * below 1. The same formula feeds both the tab suggestion and the check in setScanBox. The
 * ribbon-color and thread-listing branches need permission level 2. Handlers return 1 when they
 * act and 0 when they do nothing, except that the thread listing returns how many threads it
 * printed.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.divination.DivinationQueryHandler;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.divination.task.DivinationThreadCache;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Divination command tree:
 *  <ul>
 *    <li>{@code /divinate <query>} &mdash; scan for an item (registry id) or a player (name)</li>
 *    <li>{@code /divinate stop} &mdash; stop a running divination early</li>
 *    <li>{@code /divinate set_divination_scanning_box <size>} &mdash; scanning square side length (size &times; size blocks)</li>
 *    <li>{@code /divinate clear_divination_scanning_box} &mdash; drop the scanning-box override</li>
 *    <li>{@code /divinate set_ribbon_color <player> <#RRGGBB>} (OP) &mdash; ribbon color override</li>
 *    <li>{@code /divinate clear_ribbon_color <player>} (OP) &mdash; drop the ribbon color override</li>
 *    <li>{@code /divinate threads} (OP) &mdash; list every thread within 128 blocks (debug)</li>
 *  </ul>
 */
public final class DivinateCommand {
    /**
     * Holds only static members, so the private constructor keeps anyone from creating an
     * instance.
     */
    private DivinateCommand() {}

    /**
     * Thrown by setRibbonColor when the argument, after one optional leading '#' is removed, is
     * not exactly six hex digits. Brigadier shows the message to the sender as a command error.
     */
    private static final SimpleCommandExceptionType INVALID_HEX_COLOR =
            new SimpleCommandExceptionType(Component.literal("Color must be a 6-digit hex value, e.g. FF2222 or #FF2222."));

    /**
     * Suggests the largest side length the sender may set, plus the fixed values 5 and 9. For
     * example, a divination of 12 gives 12 / 2.5 = 4.8, which rounds up to 5. A divination of 0
     * gives 0, which max raises to 1. A source with no player gets no suggestions, only an empty
     * future.
     */
    private static final SuggestionProvider<CommandSourceStack> DIVINATION_SCAN_BOX_SUGGESTIONS = (ctx, builder) -> {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null) {
            int recommended = Math.max(1, Mth.ceil(BeyonderUtil.getDivination(player) / 2.5F));
            builder.suggest(Integer.toString(recommended), Component.literal("Max size you can sustain"));
            builder.suggest("5");
            builder.suggest("9");
        }
        return builder.buildFuture();
    };

    /**
     * Brigadier prefers a matching literal child over an argument, so words such as stop or
     * threads reach their own branches instead of being read as a query. The greedy query argument
     * takes the rest of the line, spaces included. A bare /divinate runs usage. The root requires
     * a ServerPlayer entity, so the whole tree is hidden from other sources.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("divinate")
                .requires(source -> source.getEntity() instanceof ServerPlayer)
                .then(Commands.literal("stop")
                        .executes(ctx -> stop(ctx.getSource())))
                .then(Commands.literal("set_divination_scanning_box")
                        .then(Commands.argument("size", IntegerArgumentType.integer(1))
                                .suggests(DIVINATION_SCAN_BOX_SUGGESTIONS)
                                .executes(ctx -> setScanBox(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "size")))))
                .then(Commands.literal("clear_divination_scanning_box")
                        .executes(ctx -> clearScanBox(ctx.getSource())))
                .then(Commands.literal("set_ribbon_color")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("hex", StringArgumentType.word())
                                        .executes(ctx -> setRibbonColor(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                StringArgumentType.getString(ctx, "hex"))))))
                .then(Commands.literal("clear_ribbon_color")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> clearRibbonColor(ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("threads")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> listThreads(ctx.getSource())))
                .then(Commands.argument("query", StringArgumentType.greedyString())
                        .executes(ctx -> execute(ctx.getSource(), StringArgumentType.getString(ctx, "query"))))
                .executes(ctx -> usage(ctx.getSource())));
    }

    /**
     * Passes the full query text to DivinationQueryHandler and sends no message of its own. The
     * result is 1 or 0 depending on whether the handler reported the query as handled.
     */
    private static int execute(CommandSourceStack source, String rawQuery) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean handled = DivinationQueryHandler.handleDivinationCommand(player, rawQuery);
        return handled ? 1 : 0;
    }

    /**
     * Asks the task manager to stop the sender's running divination. When it reports nothing was
     * stopped, the sender gets a failure line and the result is 0.
     */
    private static int stop(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean stopped = DivinationTaskManager.get().stopTask(player);
        if (!stopped) {
            source.sendFailure(Component.literal("No active divination to stop."));
            return 0;
        }
        return 1;
    }

    /**
     * Runs only for a bare /divinate. It sends three failure lines with the syntax and returns 0,
     * so the command counts as not having run.
     */
    private static int usage(CommandSourceStack source) {
        source.sendFailure(Component.literal("Usage: /divinate <registry id | player name> [radius]"));
        source.sendFailure(Component.literal("Utilities: '/divinate stop', '/divinate set_divination_scanning_box <n>', '/divinate clear_divination_scanning_box'."));
        source.sendFailure(Component.literal("Admin: '/divinate set_ribbon_color <player> <hex>', '/divinate clear_ribbon_color <player>', '/divinate threads'."));
        return 0;
    }

    // ------------------------------------------------------------------ threads

    private static int listThreads(CommandSourceStack source) throws CommandSyntaxException {
        // Collects threads from the task manager's shared thread cache that lie within 128 blocks
        // of the sender's eye position, in the sender's own level.
        ServerPlayer player = source.getPlayerOrException();
        Vec3 eye = player.getEyePosition();
        List<DivinationThreadCache.ThreadEntry> threads = DivinationTaskManager.get().threadCache()
                .threadsNear(player.serverLevel(), eye, 128.0);
        if (threads.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No divination threads within 128 blocks."), false);
            return 0;
        }
        // Prints a header line, then one line per thread. The method returns the number of
        // threads, so an empty result returns 0 after the message above.
        source.sendSuccess(() -> Component.literal(threads.size() + " thread(s) within 128 blocks:"), false);
        for (DivinationThreadCache.ThreadEntry thread : threads) {
            // Owners who are not online on this server cannot be resolved, so their UUID string is
            // shown in place of a name.
            ServerPlayer owner = player.server.getPlayerList().getPlayer(thread.ownerId);
            String ownerName = owner != null ? owner.getName().getString() : thread.ownerId.toString();
            // The in-view test uses the sender's eye position and look direction, with 45.0 and
            // the ribbon share radius as its limits. The result sets the text and color of the
            // line: aqua for in view, gray otherwise.
            boolean inView = thread.isInView(eye, player.getLookAngle(), 45.0, DivinationConfig.RIBBON_SHARE_RADIUS);
            String line = String.format(Locale.ROOT, "%s %s%s: %d points, %.1f long, nearest %.1f, %s",
                    ownerName,
                    thread.kind.name().toLowerCase(Locale.ROOT),
                    thread.decoy ? " (decoy)" : "",
                    thread.points.size(),
                    thread.length(),
                    thread.distanceTo(eye),
                    inView ? "in view" : "not in view");
            source.sendSuccess(() -> Component.literal(line).withStyle(inView ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
        }
        return threads.size();
    }

    // ------------------------------------------------------------------ utilities

    private static int setRibbonColor(CommandSourceStack source, ServerPlayer target, String hex) throws CommandSyntaxException {
        // Strips one leading '#' and requires exactly six hex digits in either case, so the parsed
        // value always lies between 0 and 0xFFFFFF and cannot overflow an int. For example,
        // "#ff2222" parses to 16720418.
        String cleaned = hex.startsWith("#") ? hex.substring(1) : hex;
        if (cleaned.length() != 6 || !cleaned.matches("[0-9a-fA-F]{6}")) {
            throw INVALID_HEX_COLOR.create();
        }
        int rgb = Integer.parseInt(cleaned, 16);
        // Without the capability, the override is left unchanged and 0 is returned.
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(target);
        if (holder == null) {
            source.sendFailure(Component.literal("Unable to set ribbon color; capability missing."));
            return 0;
        }
        holder.setRibbonColorOverride(rgb);
        // Reformats the stored value rather than echoing the input, so "00ff00" is shown as
        // "#00FF00", uppercase and zero-padded.
        String shown = String.format(Locale.ROOT, "#%06X", rgb);
        // Passing true also broadcasts the change to operators, as the clear command does.
        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString() + "'s divination ribbon color to " + shown + "."), true);
        return 1;
    }

    /**
     * Removes the target's ribbon color override through the same capability lookup as
     * setRibbonColor, and fails with 0 when the capability is missing.
     */
    private static int clearRibbonColor(CommandSourceStack source, ServerPlayer target) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(target);
        if (holder == null) {
            source.sendFailure(Component.literal("Unable to clear ribbon color; capability missing."));
            return 0;
        }
        holder.clearRibbonColorOverride();
        source.sendSuccess(() -> Component.literal("Reset " + target.getName().getString() + "'s divination ribbon color to default."), true);
        return 1;
    }

    private static int setScanBox(CommandSourceStack source, int requestedSize) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        float divination = BeyonderUtil.getDivination(player);
        // Same cap as the tab suggestion. For example, a divination of 20 gives a cap of 8, so a
        // request of 9 fails with "Maximum permitted is 8". The lower bound of 1 comes from the
        // argument type, integer(1).
        int maxSide = Math.max(1, Mth.ceil(divination / 2.5F));
        if (requestedSize > maxSide) {
            source.sendFailure(Component.literal("Scanning box too large. Maximum permitted is " + maxSide + "."));
            return 0;
        }
        // The override is stored in the task manager under the player's UUID, not on the player
        // entity.
        DivinationTaskManager.get().setScanBoxOverride(player.getUUID(), requestedSize);
        source.sendSuccess(() -> Component.literal("Divination scanning square set to " + requestedSize + " blocks."), false);
        return 1;
    }

    private static int clearScanBox(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Reports success and returns 1 without checking whether an override was set.
        DivinationTaskManager.get().clearScanBoxOverride(player.getUUID());
        source.sendSuccess(() -> Component.literal("Divination scanning square reset to default."), false);
        return 1;
    }
}
