// Stand-in for the host's net.minecraft.world.level.material.MapColor: a map colour with an id; packs id and shade into a byte.
package net.minecraft.world.level.material;

public class MapColor {
    private static final MapColor[] MATERIAL_COLORS = new MapColor[64];

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor ICE = new MapColor(5, 0xA0A0FF);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor CLAY = new MapColor(9, 0xA4A8B8);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor QUARTZ = new MapColor(14, 0xFFFCF5);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    /**
     * Ids 16 to 23 and the other gaps up to 61 have no colour in this stub, so byId and packed ids
     * using them give NONE, unlike Minecraft, which defines every id from 0 to 61.
     */
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor COLOR_BLUE = new MapColor(25, 0x334CB2);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_GREEN = new MapColor(27, 0x667F33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor DIAMOND = new MapColor(31, 0x5CDBD5);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);

    public final int col;
    public final int id;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        MATERIAL_COLORS[id] = this;
    }

    public static MapColor byId(int id) {
        // An id outside 0 to 63 gives NONE here, unlike Minecraft's byId, which throws on it.
        MapColor c = id >= 0 && id < MATERIAL_COLORS.length ? MATERIAL_COLORS[id] : null;
        return c == null ? NONE : c;
    }

    /** The colour shaded by the brightness, as ABGR (the byte order maps use). */
    public int calculateRGBColor(Brightness brightness) {
        if (this == NONE) return 0;
        int m = brightness.modifier;
        int r = (col >> 16 & 255) * m / 255;
        int g = (col >> 8 & 255) * m / 255;
        int b = (col & 255) * m / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    public static int getColorFromPackedId(int packed) {
        int id = packed & 255;
        return byId(id >> 2).calculateRGBColor(Brightness.byId(id & 3));
    }

    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id & 3);
    }

    public enum Brightness {
        LOW(0, 180),
        NORMAL(1, 220),
        HIGH(2, 255),
        LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }

        public static Brightness byId(int id) {
            for (Brightness b : values()) if (b.id == id) return b;
            return NORMAL;
        }
    }
}
