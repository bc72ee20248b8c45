/*
 * Reads an entity store's tables keyed by numeric id and by UUID.
 */
package net.prinovan.lotm.util.Morph.Util;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public interface ILevelEntityGetterAdapter {
    Int2ObjectMap<Entity> byId();

    Map<UUID, Entity> byUuid();
}
