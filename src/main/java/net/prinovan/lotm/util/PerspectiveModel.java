package net.prinovan.lotm.util;

import net.minecraft.client.resources.model.BakedModel;

/**
 * A baked model whose look is decided by the perspective it is drawn in (hand, GUI, ground...),
 * so its drawing is left to code rather than to fixed quads.
 */
public interface PerspectiveModel extends BakedModel {
}
