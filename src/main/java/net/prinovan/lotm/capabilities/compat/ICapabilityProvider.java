package net.prinovan.lotm.capabilities.compat;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

/**
 * An object that hands out capabilities by handle. A provider stored as an entity's attachment is
 * asked by {@link Capability#getFrom} for the capabilities bound to it.
 */
public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side);

    /**
     * Shorthand for a lookup with no side, the same way Capability.getFrom asks.
     */
    default <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
