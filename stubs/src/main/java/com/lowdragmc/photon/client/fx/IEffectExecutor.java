// Stand-in for Photon's com.lowdragmc.photon.client.fx.IEffectExecutor: what runs an effect: the level it is in,
// told of each tick and frame of the effect's objects.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import net.minecraft.world.level.Level;

public interface IEffectExecutor {
    Level getLevel();

    default void updateFXObjectTick(IFXObject fxObject) {
    }

    default void updateFXObjectFrame(IFXObject fxObject, float partialTicks) {
    }
}
