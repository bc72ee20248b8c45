/*
 * Keeps the client's Minecraft instance, fetched once when this class loads.
 */
package net.prinovan.lotm.util.Morph.Util;

import net.minecraft.client.Minecraft;

public class MorphClientUtil {
    public static final Minecraft MC = Minecraft.getInstance();

}
