// Stand-in for the host's net.minecraft.world.item.TooltipFlag: whether a tooltip is advanced and the viewer creative.
package net.minecraft.world.item;

/**
 * Has no methods in this stub, unlike the game's, which has isAdvanced and isCreative.
 */
public interface TooltipFlag {
}
