// Stand-in for the host's net.minecraft.util.Unit: the single "no value" value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
