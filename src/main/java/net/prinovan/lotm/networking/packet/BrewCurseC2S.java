/*
 * Receives the curse ids the client picked and turns them into a set of curse effects. After the
 * server-side checks pass, it spends the sender's spirituality and gives them a woven curse item.
 * The ids travel as a VarInt count followed by that many strings. Each refusal except the silent
 * first one sends a red action-bar message through fail and stops before any spirituality is
 * spent.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SilentCurseBrewing;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseWeaver;
import net.prinovan.lotm.util.Curses.WovenCurseTag;

/**
 * Client-to-server: weave the chosen curses into a woven curse item for the sender.
 */
public class BrewCurseC2S {
    private final List<String> curseIds;

    public BrewCurseC2S(List<String> curseIds) {
        this.curseIds = curseIds;
    }

    public BrewCurseC2S(FriendlyByteBuf buf) {
        // The count comes first on the wire, and the loop reads exactly that many strings. A
        // writer that drops the count or writes it late breaks the read.
        int size = buf.readVarInt();
        this.curseIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            curseIds.add(buf.readUtf());
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(curseIds.size());
        for (String id : curseIds) {
            buf.writeUtf(id);
        }
    }

    /**
     * Every rule of the bench is checked again here: the ability, each curse's sequence and the
     * potency budget, the carry limit and the spirituality cost. The brew's power is its potency
     * cost; unknown ids are dropped.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // An EnumSet drops repeats, so ids "a", "a" give one effect, and its cost is counted
            // once.
            EnumSet<CurseEffect> effects = EnumSet.noneOf(CurseEffect.class);
            for (String id : curseIds) {
                CurseEffect effect = CurseEffect.byId(id);
                if (effect != null) {
                    effects.add(effect);
                }
            }
            // With no known ids, or when the sender cannot handle the brew, the handler returns
            // with no message and spends nothing.
            if (effects.isEmpty() || !CurseWeaver.canHandleBrew(player)) return;
            if (!CurseWeaver.canWeave(player, effects)) {
                fail(player, "Those curses will not hold together at your sequence.");
                return;
            }
            // The check uses >=, so with a carry limit of 3 a player already carrying 3 curses is
            // refused.
            int carryLimit = CurseWeaver.carryLimitFor(BeyonderUtil.getSequence(player));
            if (SilentCurseBrewing.carriedCurses(player) >= carryLimit) {
                fail(player, "You have all the curses you can carry - " + carryLimit + " at this sequence.");
                return;
            }
            int cost = CurseWeaver.spiritualityCostOf(effects);
            // Creative players skip both the check and the deduction. For everyone else the check
            // comes first, so a short balance leaves spirituality untouched.
            if (!BeyonderUtil.isCreative(player)) {
                if (BeyonderUtil.getSpirituality(player) < cost) {
                    fail(player, "You need " + cost + " spirituality to weave these curses.");
                    return;
                }
                BeyonderUtil.useSpirituality(player, cost);
            }
            ItemStack brew = new ItemStack(ItemInit.WOVEN_CURSE.get());
            // The item's tag records the effects, their potency cost (as distinct from the
            // spirituality cost) and the weaver's UUID.
            WovenCurseTag.write(brew, effects, CurseWeaver.costOf(effects), player.getUUID());
            // add returns false when the stack did not fully fit, and the brew is then dropped in
            // the world instead of lost.
            if (!player.getInventory().add(brew)) {
                player.drop(brew, false);
            }
            player.displayClientMessage(Component.literal("The curse is woven.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        });
        context.setPacketHandled(true);
        return true;
    }

    /**
     * The true flag shows the red text on the action bar rather than in chat.
     */
    private static void fail(ServerPlayer player, String message) {
        player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
    }
}
