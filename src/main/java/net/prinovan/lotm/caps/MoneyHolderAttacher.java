/*
 * Registers a per-player money capability under the path of "lotm:money" and gives two lookups for
 * it. getHolder returns the player's optional holder, and getHolderUnwrap turns it into a value
 * that is never null. register() passes getHolderUnwrap to the entity capability status packet so
 * that packet can find the holder by RESOURCE_LOCATION.
 */
package net.prinovan.lotm.caps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.capabilities.compat.LazyOptional;
import net.prinovan.lotm.util.CapabilitySyncer.core.CapabilityAttacher;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;

import org.jetbrains.annotations.NotNull;

public class MoneyHolderAttacher extends CapabilityAttacher {

    public static final ResourceLocation RESOURCE_LOCATION = ResourceLocation.fromNamespaceAndPath("lotm", "money");

    /**
     * Only the path "money" is passed here, not the "lotm" namespace.
     */
    public static final Capability<MoneyHolder> CAPABILITY = registerPlayerCapability(
        RESOURCE_LOCATION.getPath(),
        MoneyHolder::new,
        true
    );

    @NotNull
    public static MoneyHolder getHolderUnwrap(Player player) {
        LazyOptional<MoneyHolder> holder = getHolder(player);
        if (holder.isPresent()) {
            return holder.resolve().get();
        }
        // When the player has no capability, a new holder is built here; this class does not store
        // it, so a later call builds another.
        return new MoneyHolder(player);
    }

    public static LazyOptional<MoneyHolder> getHolder(Player player) {
        return CAPABILITY.getFrom(player);
    }

    public static void register() {
        // Until this runs, the status packet has no retriever for RESOURCE_LOCATION.
        SimpleEntityCapabilityStatusPacket.registerRetriever(RESOURCE_LOCATION, MoneyHolderAttacher::getHolderUnwrap);
    }
}
