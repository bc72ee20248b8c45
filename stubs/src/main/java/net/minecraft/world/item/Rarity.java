// Stand-in for the host's net.minecraft.world.item.Rarity: an item's rarity and the colour of its name.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import net.minecraft.ChatFormatting;

public final class Rarity {
    private static final List<Rarity> VALUES = new ArrayList<>();

    public static final Rarity COMMON = create("COMMON", ChatFormatting.WHITE);
    public static final Rarity UNCOMMON = create("UNCOMMON", ChatFormatting.YELLOW);
    public static final Rarity RARE = create("RARE", ChatFormatting.AQUA);
    public static final Rarity EPIC = create("EPIC", ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(Rarity::byName, Rarity::getSerializedName);

    private final int id;
    private final String name;
    private final ChatFormatting color;

    private Rarity(int id, String name, ChatFormatting color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    /** The rarity of that name, made with the colour the first time it is asked for. */
    private static synchronized Rarity create(String name, ChatFormatting color) {
        for (Rarity rarity : VALUES) {
            if (rarity.name.equals(name)) {
                return rarity;
            }
        }
        Rarity rarity = new Rarity(VALUES.size(), name, color);
        VALUES.add(rarity);
        return rarity;
    }

    public static Rarity byName(String name) {
        for (Rarity rarity : VALUES) {
            if (rarity.name.equalsIgnoreCase(name)) {
                return rarity;
            }
        }
        return COMMON;
    }

    public ChatFormatting color() {
        return color;
    }

    public String getSerializedName() {
        return name.toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return name;
    }
}
