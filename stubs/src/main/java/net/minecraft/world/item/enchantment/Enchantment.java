// Stand-in for the host's net.minecraft.world.item.enchantment.Enchantment: a data-driven enchantment (held as holders
// in the server's registry) with its name and level range.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
    public static final int MAX_LEVEL = 255;
}
