// Stand-in for the host's net.minecraft.world.item.Rarity: an item's rarity and the colour of its name.
package net.minecraft.world.item;

import java.util.Locale;

import com.mojang.serialization.Codec;
import net.minecraft.ChatFormatting;

/**
 * Item rarities and name colours; unknown names decode to COMMON, where vanilla's codec fails.
 */
public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(Rarity::byName, Rarity::getSerializedName);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public static Rarity byName(String name) {
        for (Rarity rarity : values()) {
            if (rarity.name().equalsIgnoreCase(name)) {
                return rarity;
            }
        }
        return COMMON;
    }

    public ChatFormatting color() {
        return color;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
