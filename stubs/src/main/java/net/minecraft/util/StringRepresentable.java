// Stand-in for the host's net.minecraft.util.StringRepresentable: a value with a lower-case serialized name.
package net.minecraft.util;

/**
 * Declares no getSerializedName here, unlike the game's interface.
 */
public interface StringRepresentable {
}
