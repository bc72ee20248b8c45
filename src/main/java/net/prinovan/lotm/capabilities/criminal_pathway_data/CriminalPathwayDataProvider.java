/*
 * Attaches a single lazily created CriminalPathwayDataCapability to its holder and exposes it only
 * for the CRIMINAL_DATA capability. Both NBT methods delegate to that same instance.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.capabilities.compat.CapabilityManager;
import net.prinovan.lotm.capabilities.compat.CapabilityToken;
import net.prinovan.lotm.capabilities.compat.ICapabilityProvider;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.prinovan.lotm.capabilities.compat.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CriminalPathwayDataProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    /**
     * The handle is obtained from a type token and compared by identity in getCapability.
     */
    public static Capability<ICriminalPathwayDataCapability> CRIMINAL_DATA = CapabilityManager.get(new CapabilityToken<ICriminalPathwayDataCapability>(){});

    private CriminalPathwayDataCapability criminalData = null;
    /**
     * The supplier goes through createCriminalData, so capability access and the NBT methods all
     * share one instance.
     */
    private final LazyOptional<ICriminalPathwayDataCapability> optional = LazyOptional.of(this::createCriminalData);

    private CriminalPathwayDataCapability createCriminalData() {
        if(this.criminalData == null) {
            this.criminalData = new CriminalPathwayDataCapability();
        }
        return this.criminalData ;
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability, or any side, yields an empty result.
        if(cap == CRIMINAL_DATA) {
            return optional.cast();
        }else {
            return LazyOptional.empty();
        }
    }

    @Override
    public CompoundTag serializeNBT() {
        // Saving or loading creates the data on first use, even if it was never requested.
        return createCriminalData().serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        createCriminalData().deserializeNBT(nbt);
    }
}
