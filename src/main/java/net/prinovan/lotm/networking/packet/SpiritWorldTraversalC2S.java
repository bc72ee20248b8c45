/*
 * Starts a player's traversal to the Spirit World on request. The packet carries no data. On the
 * server thread, handle checks for a pathway, an accepted sequence, a sequence low enough for that
 * pathway according to getRequiredSequence, and no stun. It then marks traversal in progress in
 * the player's persistent data and adds the SPIRIT_WORLD_TRAVERSAL_TICK function to the player's
 * regular event loop. A repeated request while the flag is set only shows a notice.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritWorldTraversalC2S {
    public SpiritWorldTraversalC2S() {
    }

    public SpiritWorldTraversalC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf){
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier){
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;

            int sequence = BeyonderUtil.getSequence(player);
            if (BeyonderUtil.getPathway(player) == null) return;
            // Sequences 10 and -1 are rejected outright, before the pathway threshold is checked.
            if (sequence == 10) return;
            if (sequence == -1) return;
            int requiredSequence = getRequiredSequence(player);
            if (requiredSequence == -1) return;

            // Lower sequence numbers pass: a Seer needs 3, so a player at sequence 4 returns here,
            // while sequences 3 and below continue.
            if (BeyonderUtil.getSequence(player) > getRequiredSequence(player)) return;
            if (BeyonderUtil.hasStun(player)){
                return;
            }

            CompoundTag tag = player.getPersistentData();
            int spiritWorldTraversal = tag.getInt("spiritWorldTraversal");

            // Any positive value counts as a traversal already underway. A new one starts only
            // when the value is zero or the key is absent (getInt gives 0 for a missing key), so
            // this path never adds the tick function a second time while the flag is set.
            if (spiritWorldTraversal > 0) {
                player.displayClientMessage(Component.literal("Already travelling to the Spirit World.").withStyle(ChatFormatting.YELLOW), true);
            } else {
                tag.putInt("spiritWorldTraversal", 1);
                // Sets the hurt amount counter to zero for the traversal being started.
                tag.putInt("spiritWorldTraversalHurtAmount", 0);

                // Register the traversal tick in the player's regular event loop
                EventManager.addToRegularLoop(player, EFunctions.SPIRIT_WORLD_TRAVERSAL_TICK.get());
            }
        });
        return true;
    }

    /**
     * Maps a pathway to the highest sequence number allowed to traverse, comparing by identity
     * against the registered class instances. Most pathways give 2, Seer and Marauder give 3, and
     * Apprentice, Corpsecollector and Prisoner give 5. A null or unlisted pathway gives -1, which
     * handle treats as not allowed.
     */
    public static int getRequiredSequence(Player player) {
        BeyonderClass pathway = BeyonderUtil.getPathway(player);
        if (pathway == null) return -1;
        if (pathway == BeyonderClassInit.MONSTER.get()) return 2;
        if (pathway == BeyonderClassInit.SPECTATOR.get()) return 2;
        if (pathway == BeyonderClassInit.SAILOR.get()) return 2;
        if (pathway == BeyonderClassInit.SEER.get()) return 3;
        if (pathway == BeyonderClassInit.APPRENTICE.get()) return 5;
        if (pathway == BeyonderClassInit.MARAUDER.get()) return 3;
        if (pathway == BeyonderClassInit.SECRETSSUPPLICANT.get()) return 2;
        if (pathway == BeyonderClassInit.BARD.get()) return 2;
        if (pathway == BeyonderClassInit.READER.get()) return 2;
        if (pathway == BeyonderClassInit.SLEEPLESS.get()) return 2;
        if (pathway == BeyonderClassInit.WARRIOR.get()) return 2;
        if (pathway == BeyonderClassInit.HUNTER.get()) return 2;
        if (pathway == BeyonderClassInit.ASSASSIN.get()) return 2;
        if (pathway == BeyonderClassInit.SAVANT.get()) return 2;
        if (pathway == BeyonderClassInit.MYSTERYPRYER.get()) return 2;
        if (pathway == BeyonderClassInit.CORPSECOLLECTOR.get()) return 5;
        if (pathway == BeyonderClassInit.LAWYER.get()) return 2;
        if (pathway == BeyonderClassInit.APOTHECARY.get()) return 2;
        if (pathway == BeyonderClassInit.PLANTER.get()) return 2;
        if (pathway == BeyonderClassInit.ARBITER.get()) return 2;
        if (pathway == BeyonderClassInit.PRISONER.get()) return 5;
        if (pathway == BeyonderClassInit.CRIMINAL.get()) return 2;
        return -1;
    }

}
