/*
 * Single-method action run with a network context, returning a boolean result.
 */
package net.prinovan.lotm.util.LeftClickHandler;

import java.util.function.Supplier;

import net.prinovan.lotm.networking.compat.NetworkEvent;

public interface LeftClickType {
    boolean handle(Supplier<NetworkEvent.Context> contextSupplier);
}
