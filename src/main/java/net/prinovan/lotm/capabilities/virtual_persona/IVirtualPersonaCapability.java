/*
 * Declares the persona store operations: lookup by id may return null, and removal works by id.
 */
package net.prinovan.lotm.capabilities.virtual_persona;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

public interface IVirtualPersonaCapability {
    List<VirtualPersonaData> getPersonas();
    @Nullable VirtualPersonaData getPersona(UUID personaId);
    void addPersona(VirtualPersonaData persona);
    void removePersona(UUID personaId);
    void clearPersonas();
}
