/*
 * Turns two left clicks within ten game ticks, made while holding the Nation of the Dead item in
 * the main hand, into a call that dismisses the player's domains. The time of the pending first
 * click is kept in the player's persistent data.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.NationOfTheDead;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

public class NationOfTheDeadLeftClickC2S implements LeftClickType{

    private static final long DOUBLE_CLICK_TICKS = 10;

    public NationOfTheDeadLeftClickC2S(){

    }

    public NationOfTheDeadLeftClickC2S(FriendlyByteBuf buf){
    }

    public void toByte(FriendlyByteBuf buf){
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier){
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(()->{
            if(player == null || player.level().isClientSide()) return;
            if(!(player.getMainHandItem().getItem() instanceof NationOfTheDead)) return;
            CompoundTag tag = player.getPersistentData();
            long now = player.level().getGameTime();
            long last = tag.getLong("nationOfTheDeadLastLeftClick");

            // A stored 0 means no click is pending. For example, a click at tick 100 stores 100. A
            // click at tick 108 is 8 ticks later, so domains are dismissed and the mark is reset
            // to 0, which stops a third click from counting as another double click. A click at
            // tick 115 would instead just store 115.
            if(last != 0 && now - last <= DOUBLE_CLICK_TICKS){
                tag.putLong("nationOfTheDeadLastLeftClick", 0);
                NationOfTheDead.dismissDomains(player);
            }else{
                tag.putLong("nationOfTheDeadLastLeftClick", now);
            }
        });
        return true;
    }
}
