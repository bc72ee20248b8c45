/*
 * Registers the /justice command tree, which fixes a Bard's Justice in one of two ways: from the
 * player's accumulated deeds through JusticeUtil.lockJustice, or to one named principle through
 * JusticeUtil.setLockedJustice. Each principle name becomes its own literal under "principle",
 * with a numeric id, an optional reversed flag and an optional target player. Both executors first
 * run the same Bard and sequence check. If it fails they report to the source and return 0;
 * otherwise they apply the change and return 1.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.JusticeUtil;

/**
 * {@code /justice [<player>]}         — locks the Justice formed from that
 * player's accumulated deeds.
 * {@code /justice principle <name> …} — locks that specific principle (and its
 * reversed form). All variants require OP level 2.
 */
public class JusticeCommand {

    /**
     * Maps each principle's command literal to the id handed to JusticeUtil. LinkedHashMap keeps
     * insertion order, so the literals are registered in the order they are put below, ids 1 to 5.
     */
    private static final Map<String, Integer> PRINCIPLES = new LinkedHashMap<>();

    static {
        PRINCIPLES.put("non_hostile", 1);
        PRINCIPLES.put("protect_weak", 2);
        PRINCIPLES.put("good_prevails", 3);
        PRINCIPLES.put("mercy", 4);
        PRINCIPLES.put("stand_alone", 5);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> principle = Commands.literal("principle");

        for (Map.Entry<String, Integer> entry : PRINCIPLES.entrySet()) {
            // Copied into a local so each lambda below captures its own entry's id; for example,
            // the "mercy" branch always passes 4.
            int id = entry.getValue();
            // Without a reversed argument the caller is the target, so running the bare form from
            // the console fails in getPlayerOrException. A target player can only be named after
            // an explicit reversed value.
            principle.then(Commands.literal(entry.getKey())
                    // /justice principle <name> — non-reversed, applied to the caller
                    .executes(ctx -> setPrinciple(ctx, ctx.getSource().getPlayerOrException(), id, false))
                    // /justice principle <name> <reversed> [<player>]
                    .then(Commands.argument("reversed", BoolArgumentType.bool())
                            .executes(ctx -> setPrinciple(ctx, ctx.getSource().getPlayerOrException(), id,
                                    BoolArgumentType.getBool(ctx, "reversed")))
                            .then(Commands.argument("target", EntityArgument.player())
                                    .executes(ctx -> setPrinciple(ctx, EntityArgument.getPlayer(ctx, "target"), id,
                                            BoolArgumentType.getBool(ctx, "reversed"))))));
        }

        // The root's own executor and the "target" argument both lead to setJustice, while the
        // principle subtree built above is attached as a sibling of "target".
        dispatcher.register(Commands.literal("justice")
                .requires(src -> src.hasPermission(2))
                // /justice — lock the Justice formed from that player's accumulated behaviour
                .executes(ctx -> setJustice(ctx, ctx.getSource().getPlayerOrException()))
                // /justice <player>
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> setJustice(ctx, EntityArgument.getPlayer(ctx, "target"))))
                .then(principle));
    }

    /**
     * Handles both /justice and /justice <player>. Once the Bard check passes, JusticeUtil derives
     * the lock from that player's recorded deeds, and a gold confirmation goes only to the command
     * source because the broadcast flag is false.
     */
    private static int setJustice(CommandContext<CommandSourceStack> ctx, Player player) {
        if (!isJusticeCapableBard(ctx, player)) {
            return 0;
        }

        JusticeUtil.lockJustice(player);
        ctx.getSource().sendSuccess(() -> Component.literal("Locked " + player.getName().getString()
                + "'s Justice from their accumulated deeds").withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * Locks one principle id (1 to 5 from PRINCIPLES) with its reversed flag. The confirmation
     * quotes JusticeUtil.justiceName for the same id and flag, so the text shows the reversed form
     * when reversed is true.
     */
    private static int setPrinciple(CommandContext<CommandSourceStack> ctx, Player player, int principleId,
                                    boolean reversed) {
        if (!isJusticeCapableBard(ctx, player)) {
            return 0;
        }

        JusticeUtil.setLockedJustice(player, principleId, reversed);
        ctx.getSource().sendSuccess(() -> Component.literal("Set " + player.getName().getString()
                + "'s Justice to \"" + JusticeUtil.justiceName(principleId, reversed) + "\"")
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /** Justice only exists on Bards of sequence 3 (Justice Mentor) or beyond. */
    private static boolean isJusticeCapableBard(CommandContext<CommandSourceStack> ctx, Player player) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        // Lower sequence numbers are higher here: a Bard at sequence 3, 2, 1 or 0 passes, while a
        // Bard at sequence 4 or any player of another class gets the failure message and false.
        if (holder.getCurrentClass() != BeyonderClassInit.BARD.get() || holder.getSequence() > 3) {
            ctx.getSource().sendFailure(Component.literal(player.getName().getString()
                    + " must be a Bard of Sequence 3 (Justice Mentor) or beyond to hold a Justice"));
            return false;
        }
        return true;
    }
}
