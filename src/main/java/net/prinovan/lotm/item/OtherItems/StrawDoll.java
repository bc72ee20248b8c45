/*
 * Turns a blood-bound item into a remote curse channel: using it with blood binds it to the
 * blood's owner, and adding a woven curse applies those curses to that living victim and records
 * them on the doll. All per-doll state (victim, name, curses, power, strain, capacity, timer,
 * reactions) lives in the stack through StrawDollTag. The doll must be bound before attach will
 * accept a curse. The victim's persistent data carries a "cursed until" game time that the death
 * handler reads to break matching dolls. While a cursed doll is held, a separate tick spreads
 * weaker copies of its curses to onlookers, and the inventory tick counts the doll's timer down
 * until the stored curses are cleared.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseReaction;
import net.prinovan.lotm.util.Curses.CurseWeaver;
import net.prinovan.lotm.util.Curses.StrawDollTag;
import net.prinovan.lotm.util.Curses.WovenCurseTag;

import org.jetbrains.annotations.NotNull;

/**
 * A bound copy of its victim. The doll is bound with the target's blood; a Prisoner of sequence 2 or
 * lower can then attach a Woven Curse to it, which lands on the victim wherever they are and is written
 * into the doll.
 *
 * A doll has a capacity; when the strain of what has been written into it exceeds that capacity, the
 * doll breaks. Whatever is written into the doll expires when its timer runs out.
 *
 * If the victim dies while a curse attached through a doll is still on them, every doll bound to them
 * that an online player carries comes apart.
 */
public class StrawDoll extends Item {

    public StrawDoll(Properties pProperties) {
        super(pProperties);
    }

    /**
     * The client only reports success so the hand animates, and all state changes happen on the
     * server. The offhand is checked for a woven curse first, so a woven curse there is attached
     * even if blood could also be used. Anything that is neither a woven curse nor blood ends with
     * a message and a fail result.
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player,
        @NotNull InteractionHand hand) {
        ItemStack thisItem = player.getItemInHand(hand);
        if (level.isClientSide()) {
            return InteractionResultHolder.success(thisItem);
        }

        ItemStack otherHand = player.getOffhandItem();
        if (otherHand.is(ItemInit.WOVEN_CURSE.get())) {
            return attach(thisItem, otherHand, player) ? InteractionResultHolder.success(thisItem)
                : InteractionResultHolder.fail(thisItem);
        }
        if (!(otherHand.getItem() instanceof BloodItem)) {
            player.displayClientMessage(Component.literal("You need somebody's blood in your other hand.")
                .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(thisItem);
        }

        return bind(thisItem, otherHand, player) ? InteractionResultHolder.success(thisItem)
            : InteractionResultHolder.fail(thisItem);
    }

    /** Give the straw a shape. The name goes with it. */
    private static boolean bind(ItemStack doll, ItemStack blood, Player player) {
        // Each failed check returns before the blood is consumed, so a refused bind costs nothing.
        // A null blood name is stored as an empty string, which later makes getName fall back to
        // the plain item name.
        if (StrawDollTag.isBound(doll)) {
            player.displayClientMessage(Component.literal("This one is already somebody.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }

        var target = BloodItem.getOwnerUUID(blood);
        if (target == null) {
            player.displayClientMessage(Component.literal("There is nobody in that blood.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        String name = BloodItem.getBloodName(blood);
        StrawDollTag.bind(doll, target, name == null ? "" : name);
        blood.shrink(1);

        // The effects use the player's level only when it is a ServerLevel, so a client-side call
        // would still bind and message but show nothing.
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + player.getBbHeight() * 0.6,
                player.getZ(), 20, 0.3, 0.4, 0.3, 0.05);
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0f,
                0.5f);
        }
        player.displayClientMessage(Component.literal("The straw takes their shape, and their name with it.")
            .withStyle(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    /** Right click a Woven Curse onto the doll in your inventory to attach it. */
    @Override
    public boolean overrideOtherStackedOnMe(@NotNull ItemStack thisItem, @NotNull ItemStack other,
        @NotNull Slot slot, @NotNull ClickAction action, @NotNull Player player, @NotNull SlotAccess access) {
        // Only a secondary (right) click with a woven curse on the cursor is taken over; any other
        // click returns false and keeps the normal slot behaviour.
        if (action != ClickAction.SECONDARY || !other.is(ItemInit.WOVEN_CURSE.get())) {
            return false;
        }
        // Returning true on both sides consumes the click so the cursor stack is not swapped into
        // the slot. The result of attach is ignored here, so a refused attach still swallows the
        // click.
        if (!player.level().isClientSide()) {
            attach(thisItem, other, player);
        }
        return true;
    }

    /** Apply what is under the Woven Curse to the doll's victim, and write it into the doll. */
    public static boolean attach(ItemStack doll, ItemStack wovenCurse, Player player) {
        // The checks run in order (bound doll, woven item, Prisoner at sequence 2 or lower,
        // reachable living victim, not self or ally, curse immunity), and each one returns before
        // anything is applied or consumed.
        if (!StrawDollTag.isBound(doll)) {
            player.displayClientMessage(Component.literal("This is straw and nothing else. Give it somebody first.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!WovenCurseTag.isWoven(wovenCurse)) {
            player.displayClientMessage(Component.literal("There is nothing woven into this.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }

        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.PRISONER.get())
            || BeyonderUtil.getSequence(player) > 2) {
            player.displayClientMessage(Component.literal("The doll does not answer to you.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }

        UUID targetId = StrawDollTag.victim(doll);
        // The victim is looked up in the player's own level, so a victim who cannot be resolved
        // there counts as out of reach, as does a dead one.
        LivingEntity target = targetId == null ? null : BeyonderUtil.getLivingEntityFromUUID(player.level(), targetId);
        if (target == null || !target.isAlive()) {
            player.displayClientMessage(Component.literal("You cannot feel them from here.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (target == player || BeyonderUtil.areAllies(player, target)) {
            player.displayClientMessage(Component.literal("You will not put this on an ally.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // A curse-immune victim can only be reached by a curse-immune weaver.
        if (CurseWeaver.isCurseImmune(target) && !CurseWeaver.isCurseImmune(player)) {
            player.displayClientMessage(Component.literal("The straw holds nothing they will answer to.")
                .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The curses land on the victim before the doll's capacity is checked, so a doll that
        // breaks below still delivers this attach, and the woven curse is used up either way.
        int sequence = BeyonderUtil.getSequence(player);
        var effects = WovenCurseTag.curses(wovenCurse);
        int power = WovenCurseTag.power(wovenCurse);
        CurseWeaver.applyTo(target, player, effects, power);
        // Marks the victim so their death while still cursed breaks the doll.
        target.getPersistentData().putLong("strawDollCursedUntil",
            target.level().getGameTime() + CurseWeaver.durationFor(sequence));
        // Capacity is stamped from the weaver's sequence before the new curses add their strain,
        // so the comparison below uses a capacity tied to this weaver rather than the tooltip's
        // fallback.
        StrawDollTag.stampCapacity(doll, sequence);
        StrawDollTag.addCurses(doll, effects, power, sequence, CurseWeaver.durationFor(sequence));
        wovenCurse.shrink(1);

        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, player.getX(),
                player.getY() + player.getBbHeight() * 0.6, player.getZ(), 20, 0.3, 0.4, 0.3, 0.1);
            serverLevel.sendParticles(ParticleTypes.SOUL, target.getX(),
                target.getY() + target.getBbHeight() * 0.6, target.getZ(), 20, 0.3, 0.4, 0.3, 0.05);
        }
        player.displayClientMessage(Component.literal("It goes into the straw, and out the other side into "
            + StrawDollTag.victimName(doll) + ".").withStyle(ChatFormatting.DARK_PURPLE), true);

        // Past its capacity the item comes apart.
        if (StrawDollTag.strain(doll) > StrawDollTag.capacity(doll)) {
            breakDoll(doll, player, Component.literal("There was more in it than straw can hold. It comes apart.")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
        return true;
    }

    /** The straw has come apart. */
    private static void breakDoll(ItemStack doll, Player holder, Component message) {
        // Shrinking by one removes a single doll from the stack; the effects and the action-bar
        // message use the holder's position and screen.
        doll.shrink(1);
        if (holder.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.POOF, holder.getX(), holder.getY() + holder.getBbHeight() * 0.6,
                holder.getZ(), 25, 0.3, 0.4, 0.3, 0.05);
            serverLevel.playSound(null, holder.blockPosition(), SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 1.0f,
                0.6f);
        }
        holder.displayClientMessage(message, true);
    }

    /**
     * The thing the doll copied is dead while a curse attached through a doll is still on it. Every
     * doll bound to it in the main inventory or offhand of an online player breaks.
     */
    public static void breakOnVictimDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        // A cancelled death means the victim did not die, so nothing breaks; client levels are
        // skipped as well.
        if (event.isCanceled() || !(target.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // A missing key reads as 0, which is never after the current game time, so a victim never
        // cursed through a doll returns here. Both an unexpired mark and an active curse are
        // needed.
        if (target.getPersistentData().getLong("strawDollCursedUntil") <= serverLevel.getGameTime()
            || !CurseWeaver.isCursed(target)) {
            return;
        }

        MinecraftServer server = serverLevel.getServer();
        Component message = Component.literal("The straw has nobody left to be. It comes apart in your hands.")
            .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);

        // Only online players' main inventory and offhand lists are scanned; dolls in armor slots,
        // containers or dropped on the ground are left untouched.
        for (ServerPlayer holder : server.getPlayerList().getPlayers()) {
            for (ItemStack stack : holder.getInventory().items) {
                // Dolls are matched by the victim UUID stored on the stack, so every doll bound to
                // the dead entity breaks, whoever made it.
                if (stack.getItem() instanceof StrawDoll && target.getUUID().equals(StrawDollTag.victim(stack))) {
                    breakDoll(stack, holder, message);
                }
            }
            for (ItemStack stack : holder.getInventory().offhand) {
                if (stack.getItem() instanceof StrawDoll && target.getUUID().equals(StrawDollTag.victim(stack))) {
                    breakDoll(stack, holder, message);
                }
            }
        }
    }

    /** Counts down the doll's timer; when it runs out, everything written into the doll is cleared. */
    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity,
        int slot, boolean isSelected) {
        // This runs once per tick for each stack in an inventory, so the timer is counted in
        // ticks; dolls with no curses are left alone and keep whatever timer they have.
        if (level.isClientSide() || !StrawDollTag.hasCurses(stack)) {
            return;
        }
        // Worked example: a timer of 1 becomes 0, so the curses are cleared on this tick instead
        // of storing 0; a timer of 2 is only lowered to 1.
        int timeLeft = StrawDollTag.timer(stack) - 1;
        if (timeLeft > 0) {
            StrawDollTag.setTimer(stack, timeLeft);
            return;
        }
        StrawDollTag.clearCurses(stack);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The doll goes quiet.")
                .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Anything woven into a held doll passes to non-allies nearby who look at the holder, at a third of
     * the doll's power.
     */
    public static void gazeTick(LivingEntity holder) {
        if (holder.level().isClientSide()) {
            return;
        }
        ItemStack doll = heldDoll(holder);
        if (doll.isEmpty()) {
            return;
        }
        var curses = StrawDollTag.curses(doll);
        if (curses.isEmpty()) {
            return;
        }
        UUID victimId = StrawDollTag.victim(doll);
        // A third of the doll's power with integer division, floored at 1: power 7 gives 2, and
        // power 2 gives 0, which is raised to 1.
        int power = Math.max(1, StrawDollTag.power(doll) / 3);
        int sequence = BeyonderUtil.getSequence(holder);
        long now = holder.level().getGameTime();

        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(holder, 16)) {
            // The doll's own victim is skipped so the onlooker spread never stacks on the curse
            // already sent through the doll.
            if (target == holder || !target.isAlive() || target.getUUID().equals(victimId)) {
                continue;
            }
            // The onlooker must both face the holder within the 45 passed to isLookingAt and have
            // an unobstructed line of sight; either alone is not enough.
            if (!BeyonderUtil.isLookingAt(target, holder, 45) || !target.hasLineOfSight(holder)) {
                continue;
            }
            // Only onlookers of the holder's sequence or weaker are affected.
            if (BeyonderUtil.getSequence(target) < sequence) {
                continue;
            }
            // Each onlooker gets at most one application per 100 ticks, and never while any curse
            // is already on them.
            if (target.getPersistentData().getLong("strawDollGazeUntil") > now
                || CurseWeaver.isCursed(target)) {
                continue;
            }
            // The onlooker curse is applied with 100 as its extra argument, matching the 100-tick
            // cooldown stamped next, and costs the holder 10 spirituality for each onlooker hit.
            CurseWeaver.applyTo(target, holder, curses, power, 100);
            target.getPersistentData().putLong("strawDollGazeUntil", now + 100);
            BeyonderUtil.useSpirituality(holder, 10);
            if (target instanceof Player player) {
                player.displayClientMessage(Component.literal("You should not have looked at what they are holding.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }
    }

    /**
     * Main hand is checked before the offhand, and a doll only counts if it currently carries
     * curses; otherwise the shared empty stack is returned so callers can test isEmpty.
     */
    private static ItemStack heldDoll(LivingEntity holder) {
        ItemStack main = holder.getMainHandItem();
        if (main.getItem() instanceof StrawDoll && StrawDollTag.hasCurses(main)) {
            return main;
        }
        ItemStack off = holder.getOffhandItem();
        if (off.getItem() instanceof StrawDoll && StrawDollTag.hasCurses(off)) {
            return off;
        }
        return ItemStack.EMPTY;
    }

    /**
     * The tooltip is built on the client, so any fallback capacity comes from the viewer's own
     * client-side sequence and not from the doll's maker.
     */
    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context,
        List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        if (!StrawDollTag.isBound(stack)) {
            tooltipComponents.add(Component.literal("Straw, and nothing in it yet. Hold somebody's blood in your other hand and use this to bind it to them.")
                .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Bound dolls always show the victim name, the usage hint and the strain line; the curse
        // lists and timer appear only while curses are stored.
        tooltipComponents.add(Component.literal("Made of ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(StrawDollTag.victimName(stack)).withStyle(ChatFormatting.DARK_RED)));
        tooltipComponents.add(Component.literal("A Disciple of Silence can right click a Woven Curse onto this in " +
            "your inventory, or hold one in their other hand and use it, and the curse lands on them wherever " +
            "they are.").withStyle(ChatFormatting.GRAY));
        // A stamped capacity wins; otherwise show what the viewer's own sequence would give.
        int capacity = StrawDollTag.hasCapacity(stack) ? StrawDollTag.capacity(stack)
            : StrawDollTag.capacityFor(ClientSequenceData.getCurrentSequence());
        tooltipComponents.add(Component.literal("Straw holds " + StrawDollTag.strain(stack) + " of "
            + capacity + " potency, and comes apart past that or if they die with its curse still on them.")
            .withStyle(ChatFormatting.RED));
        if (!StrawDollTag.hasCurses(stack)) {
            return;
        }
        tooltipComponents.add(Component.literal("Carrying:").withStyle(ChatFormatting.DARK_PURPLE));
        for (CurseEffect curse : StrawDollTag.curses(stack)) {
            tooltipComponents.add(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)
                .append(curse.label()));
        }
        // The reactions are copied into a fixed list before the empty check and the loop, so both
        // see the same entries.
        java.util.List<CurseReaction> reactions = java.util.List.copyOf(StrawDollTag.reactions(stack));
        if (!reactions.isEmpty()) {
            tooltipComponents.add(Component.literal("They have turned into:").withStyle(ChatFormatting.DARK_PURPLE));
            for (CurseReaction reaction : reactions) {
                tooltipComponents.add(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(reaction.label()));
            }
        }
        tooltipComponents.add(Component.literal("Anyone who looks at you holding this catches a thin version " +
            "of it for as long as they keep watching.").withStyle(ChatFormatting.DARK_PURPLE));
        // The timer is in ticks, so dividing by 20 gives whole seconds, with the remainder
        // dropped: 610 ticks shows 30. The max keeps a negative timer from showing below zero.
        tooltipComponents.add(Component.literal("It holds what is in it for " + Math.max(0, StrawDollTag.timer(stack) / 20)
            + " more seconds.").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Bound dolls with a non-empty stored name read as the name with a possessive before the
     * translated item name; an unbound doll or an empty name falls back to the default name, both
     * in the same colour.
     */
    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        String victim = StrawDollTag.victimName(stack);
        if (StrawDollTag.isBound(stack) && !victim.isEmpty()) {
            return Component.literal(victim + "'s ").append(Component.translatable(this.getDescriptionId(stack)))
                .withStyle(ChatFormatting.DARK_PURPLE);
        }
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    /**
     * The enchantment glint follows whether curses are stored, so it disappears as soon as the
     * timer clears them.
     */
    @Override
    public boolean isFoil(@NotNull ItemStack stack) {
        return StrawDollTag.hasCurses(stack);
    }
}
