package net.prinovan.lotm.caps;

import org.jetbrains.annotations.NotNull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.util.CapabilitySyncer.core.CapabilityAttacher;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;

/**
 * Attaches a BeyonderHolder to every player as the data attachment lotm:beyonder_holder. It is
 * saved with the player as NBT, copied to the new player entity on respawn, and sent in full to
 * the player's client whenever it changes.
 */
public class BeyonderHolderAttacher extends CapabilityAttacher {

    public static final ResourceLocation RESOURCE_LOCATION = ResourceLocation.fromNamespaceAndPath("lotm", "beyonder_holder");

    public static final Capability<BeyonderHolder> CAPABILITY = registerPlayerCapability(
            RESOURCE_LOCATION.getPath(),
            BeyonderHolder::new,
            true
    );

    /**
     * The player's holder; the attachment is created on first use, so this never returns null.
     */
    @NotNull
    public static BeyonderHolder getHolderUnwrap(Player player) {
        // An empty result throws NoSuchElementException instead of returning null, so callers
        // never need a null check.
        return CAPABILITY.getFrom(player).orElseThrow();
    }

    /**
     * Lets the status packet fill the client player's holder, and on the game bus regains
     * spirituality each server tick and puts the pathway's bonuses and layers back whenever a
     * player entity joins a level (log-in, respawn, dimension change).
     */
    public static void register() {
        // The retriever is keyed by RESOURCE_LOCATION, so a status packet for this holder must
        // carry that same id to find it.
        SimpleEntityCapabilityStatusPacket.registerRetriever(RESOURCE_LOCATION, BeyonderHolderAttacher::getHolderUnwrap);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, BeyonderHolderAttacher::onServerTick);
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, BeyonderHolderAttacher::onEntityJoinLevel);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Runs after every server tick for each online player in every dimension, so regeneration
        // keeps going wherever the player is.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            getHolderUnwrap(player).tick();
        }
    }

    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Server only, because the client copy is filled by the status packet. reapply runs before
        // updateTracking, so what gets sent already has the restored bonuses and layers.
        if (event.getEntity() instanceof Player player && !event.getLevel().isClientSide()) {
            BeyonderHolder holder = getHolderUnwrap(player);
            holder.reapply();
            holder.updateTracking();
        }
    }
}
