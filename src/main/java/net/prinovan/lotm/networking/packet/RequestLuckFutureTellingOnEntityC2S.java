/*
 * Client asks the server to read prophecies for one entity, named by its network id. The server
 * looks the id up in the sender's own level and builds the result with
 * LuckFutureTelling.displayProphecies. It returns that result to the sender alone in a
 * ClientLuckFutureTellingOnEntityS2C. On the wire the message is an int id followed by a boolean;
 * the buffer constructor and decode both read them in the order encode writes them.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.LuckFutureTelling;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class RequestLuckFutureTellingOnEntityC2S {
    private final int entityId;
    /**
     * Passed unchanged to displayProphecies as its second argument.
     */
    private final boolean isThirdPerson;

    public RequestLuckFutureTellingOnEntityC2S(int entityId, boolean isThirdPerson) {
        this.entityId = entityId;
        this.isThirdPerson = isThirdPerson;
    }

    public RequestLuckFutureTellingOnEntityC2S(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.isThirdPerson = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeBoolean(isThirdPerson);
    }

    public static RequestLuckFutureTellingOnEntityC2S decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        boolean isThirdPerson = buf.readBoolean();
        return new RequestLuckFutureTellingOnEntityC2S(entityId, isThirdPerson);
    }

    public static void handle(RequestLuckFutureTellingOnEntityC2S msg, Supplier<NetworkEvent.Context> ctx) {
        // The lookup and reply run later through enqueueWork, while the handled flag below is set
        // straight away, before that work runs.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            ServerLevel level = sender.serverLevel();

            // Only the sender's current level is searched, so an id from another level or an
            // entity that has since gone gives null and the request ends with no reply. A
            // non-living entity is dropped the same way.
            Entity entity = level.getEntity(msg.entityId);
            if (!(entity instanceof LivingEntity living)) return;

            LOTMNetworkHandler.sendToPlayer(
                    new ClientLuckFutureTellingOnEntityS2C(
                            LuckFutureTelling.displayProphecies(living, msg.isThirdPerson)
                    ),
                    sender
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
