/*
 * Registers the /faith command, which reads and writes faith values through FaithUtil: a player's
 * accumulated faith, and an entity's faith, devotion and likeness toward players. Anyone may run
 * /faith amount for themselves. Naming another player, and every other branch, needs permission
 * level 2. The NPC branches require a LivingEntity target, and the branches that write NPC values
 * (setnpc, setlikeness and devotion with an amount) also require FaithUtil.isFaithEligibleNpc to
 * accept it. Every handler except showAmount catches any exception, shows its message in red and
 * returns 0. Successful writes broadcast to operators and return 1.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.util.FaithUtil;

/**
 * Has no state; all behavior is in the static suggestion provider and handlers.
 */
public class FaithCommand {

    /**
     * Rebuilds the list on every request: "none" first, then each faith's pathway name except
     * NONE, in enum order. SharedSuggestionProvider.suggest then keeps only the entries that match
     * what has been typed so far.
     */
    private static final SuggestionProvider<CommandSourceStack> FAITH_SUGGESTIONS = (context, builder) -> {
        List<String> names = new ArrayList<>();
        names.add("none");
        for (Faith faith : Faith.values()) {
            if (faith != Faith.NONE) {
                names.add(faith.getPathwayName());
            }
        }
        return SharedSuggestionProvider.suggest(names, builder);
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier enforces the numeric ranges before any handler runs: set amount must be at
        // least 0 with no upper bound, likeness must be from -100 to 100, and devotion from 0 to
        // 100. Under devotion, naming only an entity shows the value, while adding an amount sets
        // it. On amount, the permission check sits on the player argument, so only the branch that
        // names another player is restricted.
        dispatcher.register(Commands.literal("faith")
                .then(Commands.literal("amount")
                        .executes(context -> showAmount(context, context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> showAmount(context, EntityArgument.getPlayer(context, "player")))
                        )
                )
                .then(Commands.literal("set")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                        .executes(FaithCommand::setAmount)
                                )
                        )
                )
                .then(Commands.literal("npc")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("entity", EntityArgument.entity())
                                .executes(FaithCommand::showNpcFaith)
                        )
                )
                .then(Commands.literal("setnpc")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("entity", EntityArgument.entity())
                                .then(Commands.argument("faith", StringArgumentType.word())
                                        .suggests(FAITH_SUGGESTIONS)
                                        .executes(FaithCommand::setNpcFaith)
                                )
                        )
                )
                .then(Commands.literal("likeness")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("entity", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FaithCommand::showLikeness)
                                )
                        )
                )
                .then(Commands.literal("setlikeness")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("entity", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(-100, 100))
                                                .executes(FaithCommand::setLikeness)
                                        )
                                )
                        )
                )
                .then(Commands.literal("devotion")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("entity", EntityArgument.entity())
                                .executes(FaithCommand::showDevotion)
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100))
                                        .executes(FaithCommand::setDevotion)
                                )
                        )
                )
        );
    }

    /**
     * Has no try/catch. When the sender is not a player, getPlayerOrException in the tree throws,
     * and Brigadier reports the error. String.format here uses the JVM default locale, so the
     * decimal separator follows that locale.
     */
    private static int showAmount(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        double amount = FaithUtil.getAccumulatedFaith(target);
        context.getSource().sendSuccess(() -> Component.literal(String.format("%s has %.2f accumulated faith", target.getScoreboardName(), amount))
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * Because CommandSyntaxException is an Exception, selector errors from getPlayer are caught
     * here. They are shown as "Failed to set faith: ..." rather than as Brigadier's usual error.
     * There is no eligibility check, because the target is always a player.
     */
    private static int setAmount(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer target = EntityArgument.getPlayer(context, "player");
            double amount = DoubleArgumentType.getDouble(context, "amount");
            FaithUtil.setAccumulatedFaith(target, amount);
            context.getSource().sendSuccess(() -> Component.literal(String.format("Set %s's accumulated faith to %.2f", target.getScoreboardName(), amount))
                    .withStyle(ChatFormatting.GREEN), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to set faith: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Shows faith, devotion and accumulated faith in one line, with NONE printed as "none". No
     * eligibility check is made, so players and other living entities can also be read.
     */
    private static int showNpcFaith(CommandContext<CommandSourceStack> context) {
        try {
            Entity entity = EntityArgument.getEntity(context, "entity");
            if (entity instanceof LivingEntity living) {
                Faith faith = FaithUtil.getFaith(living);
                String faithName = faith == Faith.NONE ? "none" : faith.getPathwayName();
                double accumulated = FaithUtil.getAccumulatedFaith(living);
                int devotion = FaithUtil.getDevotion(living);
                context.getSource().sendSuccess(() -> Component.literal(String.format(
                                "%s: faith = %s, devotion = %d, accumulated faith = %.2f", living.getName().getString(), faithName, devotion, accumulated))
                        .withStyle(ChatFormatting.GOLD), false);
                return 1;
            } else {
                context.getSource().sendFailure(Component.literal("Target is not a living entity").withStyle(ChatFormatting.RED));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to read NPC faith: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Shows the likeness the entity holds toward the given player. As with the other read
     * branches, any LivingEntity is accepted.
     */
    private static int showLikeness(CommandContext<CommandSourceStack> context) {
        try {
            Entity entity = EntityArgument.getEntity(context, "entity");
            ServerPlayer player = EntityArgument.getPlayer(context, "player");
            if (entity instanceof LivingEntity living) {
                int likeness = FaithUtil.getLikeness(living, player);
                context.getSource().sendSuccess(() -> Component.literal(String.format(
                                "%s's likeness toward %s: %d", living.getName().getString(), player.getScoreboardName(), likeness))
                        .withStyle(ChatFormatting.GOLD), false);
                return 1;
            } else {
                context.getSource().sendFailure(Component.literal("Target is not a living entity").withStyle(ChatFormatting.RED));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to read likeness: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Checks in a fixed order: both arguments are read first, then the living-entity check, then
     * eligibility, and only then the write. A rejected target is therefore never changed. Likeness
     * is stored under the player's UUID, not the player object.
     */
    private static int setLikeness(CommandContext<CommandSourceStack> context) {
        try {
            Entity entity = EntityArgument.getEntity(context, "entity");
            ServerPlayer player = EntityArgument.getPlayer(context, "player");
            int amount = IntegerArgumentType.getInteger(context, "amount");
            if (!(entity instanceof LivingEntity living)) {
                context.getSource().sendFailure(Component.literal("Target is not a living entity").withStyle(ChatFormatting.RED));
                return 0;
            }
            if (!FaithUtil.isFaithEligibleNpc(living)) {
                context.getSource().sendFailure(Component.literal(
                                "Target cannot hold likeness (players, LOTMobs and player mob clones are not eligible)")
                        .withStyle(ChatFormatting.RED));
                return 0;
            }
            FaithUtil.setLikeness(living, player.getUUID(), amount);
            context.getSource().sendSuccess(() -> Component.literal(String.format("Set %s's likeness toward %s to %d",
                            living.getName().getString(), player.getScoreboardName(), amount))
                    .withStyle(ChatFormatting.GREEN), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to set likeness: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Reads a single devotion value for any LivingEntity; it is the no-amount form of the devotion
     * branch.
     */
    private static int showDevotion(CommandContext<CommandSourceStack> context) {
        try {
            Entity entity = EntityArgument.getEntity(context, "entity");
            if (entity instanceof LivingEntity living) {
                int devotion = FaithUtil.getDevotion(living);
                context.getSource().sendSuccess(() -> Component.literal(String.format("%s's devotion: %d",
                                living.getName().getString(), devotion))
                        .withStyle(ChatFormatting.GOLD), false);
                return 1;
            } else {
                context.getSource().sendFailure(Component.literal("Target is not a living entity").withStyle(ChatFormatting.RED));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to read devotion: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Runs the same living-entity and eligibility checks as setLikeness before writing. The amount
     * is already limited to 0 to 100 by the argument type.
     */
    private static int setDevotion(CommandContext<CommandSourceStack> context) {
        try {
            Entity entity = EntityArgument.getEntity(context, "entity");
            int amount = IntegerArgumentType.getInteger(context, "amount");
            if (!(entity instanceof LivingEntity living)) {
                context.getSource().sendFailure(Component.literal("Target is not a living entity").withStyle(ChatFormatting.RED));
                return 0;
            }
            if (!FaithUtil.isFaithEligibleNpc(living)) {
                context.getSource().sendFailure(Component.literal(
                                "Target cannot hold devotion (players, LOTMobs and player mob clones are not eligible)")
                        .withStyle(ChatFormatting.RED));
                return 0;
            }
            FaithUtil.setDevotion(living, amount);
            context.getSource().sendSuccess(() -> Component.literal(String.format("Set %s's devotion to %d",
                            living.getName().getString(), amount))
                    .withStyle(ChatFormatting.GREEN), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to set devotion: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int setNpcFaith(CommandContext<CommandSourceStack> context) {
        try {
            Entity entity = EntityArgument.getEntity(context, "entity");
            if (!(entity instanceof LivingEntity living)) {
                context.getSource().sendFailure(Component.literal("Target is not a living entity").withStyle(ChatFormatting.RED));
                return 0;
            }
            if (!FaithUtil.isFaithEligibleNpc(living)) {
                context.getSource().sendFailure(Component.literal(
                                "Target cannot hold a faith (players, LOTMobs and player mob clones are not eligible)")
                        .withStyle(ChatFormatting.RED));
                return 0;
            }
            String name = StringArgumentType.getString(context, "faith");
            // "none" in any case maps to NONE. Any other name is lowercased and looked up by
            // pathway name. For example, "Fool" is looked up as "fool".
            Faith faith = name.equalsIgnoreCase("none") ? Faith.NONE : Faith.byPathwayName(name.toLowerCase());
            // A NONE result for a name other than "none" is treated as unknown, so nothing is
            // written. Eligibility is checked before the name is parsed, so an ineligible target
            // reports that error even when the name is also bad.
            if (faith == Faith.NONE && !name.equalsIgnoreCase("none")) {
                context.getSource().sendFailure(Component.literal("Unknown faith: " + name).withStyle(ChatFormatting.RED));
                return 0;
            }
            FaithUtil.setFaith(living, faith);
            String faithName = faith == Faith.NONE ? "none" : faith.getPathwayName();
            context.getSource().sendSuccess(() -> Component.literal(String.format("Set %s's faith to %s", living.getName().getString(), faithName))
                    .withStyle(ChatFormatting.GREEN), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to set NPC faith: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }
}
