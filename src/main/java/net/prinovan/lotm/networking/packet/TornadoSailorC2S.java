/*
 * Server-side handler for a client-to-server packet that carries no data and casts a tornado. On
 * the server thread it drops the request for absent or spectator senders, for players with any
 * matter-acceleration timer running, and for players failing Wind Manipulation's ability, cooldown
 * or readiness checks. Otherwise it spawns a tornado ahead of the player, moving along their look
 * direction, then charges that ability's cooldown and spirituality.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;

public class TornadoSailorC2S {
    public TornadoSailorC2S() {

    }

    /**
     * Decoding reads nothing because toByte writes nothing, so any added field must be written and
     * read in the same order in both.
     */
    public TornadoSailorC2S(FriendlyByteBuf buf) {

    }

    public void toByte(FriendlyByteBuf buf) {
    }

    public static void handle(TornadoSailorC2S msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The world and player data are touched only inside this queued task, which runs on the
        // server's main thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.isSpectator()) {
                return;
            }
            // A nonzero value in any of the three keys blocks the cast; absent keys read as 0.
            if (player.getPersistentData().getInt("matterAccelerationBlockTimer") != 0 ||
                    player.getPersistentData().getInt("matterAccelerationTimer") != 0 ||
                    player.getPersistentData().getInt("matterAccelerationExecution") != 0) {
                return;
            }
            // The Wind-Blessed's tornado is Wind Manipulation's: its pathway, sequence, cost and cooldown.
            SimpleAbilityItem wind = (SimpleAbilityItem) ItemInit.WIND_MANIPULATION.get();
            if (!BeyonderUtil.canUseAbility(player, wind) || SimpleAbilityItem.isOnCooldown(player, wind) || !wind.checkAll(player)) {
                return;
            }
            TornadoEntity tornadoEntity = new TornadoEntity((EntityType) EntityInit.TORNADO_ENTITY.get(), player.level());
            tornadoEntity.setSequence(6);
            tornadoEntity.setPickupEntities(false);
            tornadoEntity.setPickupBlock(false);
            // Radius and height shrink as the sequence number grows: sequence 5 gives 3 and 3,
            // sequence 2 gives 6 and 6.
            tornadoEntity.setTornadoRadius(8 - BeyonderUtil.getSequence(player));
            tornadoEntity.setDespawnAfterOneHit(true);
            tornadoEntity.setTornadoHeight(8 - BeyonderUtil.getSequence(player));
            tornadoEntity.setTornadoLifecount(50 - (BeyonderUtil.getSequence(player) * 5));
            // The unit look vector scaled to length 4 sets the tornado's motion, and half of it
            // places the spawn 2 blocks ahead of the player's feet.
            Vec3 lookVec = player.getLookAngle().scale(4);
            tornadoEntity.teleportTo(player.getX() + lookVec.scale(0.5).x, player.getY() + lookVec.scale(0.5).y, player.getZ() + lookVec.scale(0.5).z);
            tornadoEntity.setTornadoMov(lookVec.toVector3f());
            tornadoEntity.hurtMarked = true;
            tornadoEntity.setOwner(player);
            tornadoEntity.setMaxHealth(500);
            tornadoEntity.setTornadoRandom(false);
            tornadoEntity.setTickCheck(6);
            tornadoEntity.setTornadoLifecount(60);
            player.level().addFreshEntity(tornadoEntity);
            // Cooldown and spirituality are charged only once the entity has been added.
            wind.addCooldown(player);
            wind.useSpirituality(player);
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
