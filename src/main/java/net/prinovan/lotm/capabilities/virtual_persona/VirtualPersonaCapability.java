/*
 * Keeps a player's virtual personas in an ordered list, finds and removes them by id, saves them
 * as a list under one NBT key, and copies them between instances.
 */
package net.prinovan.lotm.capabilities.virtual_persona;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public class VirtualPersonaCapability implements IVirtualPersonaCapability, INBTSerializable<CompoundTag> {
    private final List<VirtualPersonaData> personas = new ArrayList<>();

    @Override
    public List<VirtualPersonaData> getPersonas() {
        return personas;
    }

    /**
     * Linear scan that returns the first persona whose id matches, or null when none does.
     */
    @Override
    @Nullable
    public VirtualPersonaData getPersona(UUID personaId) {
        for (VirtualPersonaData persona : personas) {
            if (persona.getId().equals(personaId)) {
                return persona;
            }
        }
        return null;
    }

    @Override
    public void addPersona(VirtualPersonaData persona) {
        personas.add(persona);
    }

    @Override
    public void removePersona(UUID personaId) {
        // Removes every persona with this id, not just the first one.
        personas.removeIf(persona -> persona.getId().equals(personaId));
    }

    @Override
    public void clearPersonas() {
        personas.clear();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (VirtualPersonaData persona : personas) {
            list.add(persona.serializeNBT());
        }
        tag.put("virtualPersonas", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        personas.clear();
        // A missing key yields an empty list, so loading such a tag leaves no personas.
        ListTag list = tag.getList("virtualPersonas", 10);
        for (int i = 0; i < list.size(); i++) {
            personas.add(VirtualPersonaData.deserializeNBT(list.getCompound(i)));
        }
    }

    /**
     * Each persona is copied through its own copy(), so the two capabilities do not share any
     * VirtualPersonaData objects.
     */
    public void copyFrom(VirtualPersonaCapability other) {
        personas.clear();
        for (VirtualPersonaData persona : other.personas) {
            personas.add(persona.copy());
        }
    }
}
