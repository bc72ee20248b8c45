/*
 * Empty client request that starts the Dark Horror effect for a Prisoner-pathway player morphed as
 * a werewolf. The server runs a chain of gates in order and stops silently at the first one that
 * fails. If all pass, it charges 75 spirituality and writes a 600-tick cooldown and a 200-tick
 * timer into the player's persistent data. It then registers DARK_HORROR_TICK in the player's
 * regular event loop, shows a message and plays a roar.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

public class DarkHorrorC2S {
    public DarkHorrorC2S() {
    }

    public DarkHorrorC2S(FriendlyByteBuf friendlyByteBuf) {
    }

    /**
     * Writes nothing: the packet has no payload, and the buffer constructor reads none.
     */
    public static void encode(DarkHorrorC2S msg, FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The sender is read before the work is queued and captured by the lambda.
        ServerPlayer user = context.getSender();
        context.enqueueWork(() -> {
            if (user == null) return;

            // Gates
            if (!BeyonderUtil.currentPathwayMatchesNoException(user, (BeyonderClass) BeyonderClassInit.PRISONER.get())) return;
            // Lower sequence numbers are stronger here: sequence 7 or below passes, while 8 and 9
            // return.
            if (BeyonderUtil.getSequence(user) > 7) return;
            if (!MorphUtil.isMorphedAs(user, (EntityType) EntityInit.WEREWOLF.get())) return;
            // This key is set to 600 below. While it is above zero, the request is dropped before
            // spirituality is checked or spent.
            if (user.getPersistentData().getInt("darkHorrorCooldown") > 0) return;
            if (!BeyonderUtil.canUseAbility(user, (Item) ItemInit.WEREWOLF_TRANSFORMATION.get())) return;
            if (!SimpleAbilityItem.checkAll(user, (BeyonderClass) BeyonderClassInit.PRISONER.get(), 7, 75, true)) return;

            SimpleAbilityItem.useSpirituality(user, 75);
            user.getPersistentData().putInt("darkHorrorCooldown", 600);
            user.getPersistentData().putInt("darkHorrorTimer", 200);
            // The membership check keeps a repeat activation from adding the tick function to the
            // loop a second time.
            if (!EventManager.isInRegularLoop(user, EFunctions.DARK_HORROR_TICK.get())) {
                EventManager.addToRegularLoop(user, EFunctions.DARK_HORROR_TICK.get());
            }
            user.displayClientMessage(
                    Component.literal("Darkness pours out around you.")
                            .withStyle(ChatFormatting.DARK_PURPLE), true);
            // With a null player argument, the roar plays for everyone nearby including the user,
            // at pitch 0.6.
            user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                    SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1.0F, 0.6F);
        });
    }
}
