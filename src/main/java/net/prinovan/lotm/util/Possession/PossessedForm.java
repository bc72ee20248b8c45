/*
 * Classifies a possessed block into one of a fixed set of forms, each with an id, a display label,
 * a chat colour, a weight and a flavour line. forBlock runs an ordered series of tag and block
 * checks and, when none match, falls back to the block's hardness, so every state gets some form.
 * byId resolves a stored id through a map built once when the enum loads, defaulting to STONE.
 * BlockPossessionUtil uses the weight to scale ram damage and slow flight, and the colour and
 * description for the message shown on possession.
 */
package net.prinovan.lotm.util.Possession;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Constants run from heaviest to lightest. Weight multiplies ram damage and lowers flight speed,
 * so 1.0 leaves damage unscaled; TNT, sand, light and stone share that value.
 */
public enum PossessedForm {
    ANVIL("anvil", "Anvil", ChatFormatting.DARK_GRAY, 2.2F, "It lands the way an anvil lands, and armour is what it lands on."),
    OBSIDIAN("obsidian", "Obsidian", ChatFormatting.DARK_PURPLE, 2.0F, "Nothing anyone has thrown at it has ever moved it."),
    METAL("metal", "Worked Metal", ChatFormatting.GRAY, 1.7F, "A block of something somebody went to the trouble of smelting."),
    CACTUS("cactus", "Thorns", ChatFormatting.DARK_GREEN, 1.4F, "It arrives point first, and a guard is very little use against a point."),
    MAGMA("magma", "Magma", ChatFormatting.GOLD, 1.3F, "Warm to stand on, worse to be hit by."),
    ICE("ice", "Ice", ChatFormatting.AQUA, 1.2F, "It has no intention of stopping where you would like it to."),
    AMETHYST("amethyst", "Amethyst", ChatFormatting.LIGHT_PURPLE, 1.2F, "It rings on impact, and the ringing goes somewhere other than the body."),
    SOUL("soul", "Soul Sand", ChatFormatting.DARK_AQUA, 1.1F, "Whatever is in it is still hungry."),
    REDSTONE("redstone", "Redstone", ChatFormatting.RED, 1.1F, "The charge does not stop at the first thing it touches."),
    TNT("tnt", "Live Charge", ChatFormatting.RED, 1.0F, "You get to be this shape exactly once."),
    SAND("sand", "Sand", ChatFormatting.YELLOW, 1.0F, "It comes apart on impact, all of it into their eyes."),
    LIGHT("light", "Lantern", ChatFormatting.YELLOW, 1.0F, "Nothing that hides from the sun enjoys being hit with it."),
    STONE("stone", "Stone", ChatFormatting.GRAY, 1.0F, "A plain heavy thing, and heavy is most of what matters."),
    SLIME("slime", "Slime", ChatFormatting.GREEN, 0.8F, "It does not hurt them so much as send them somewhere else."),
    HONEY("honey", "Honey", ChatFormatting.GOLD, 0.8F, "They stay exactly where it puts them."),
    SPONGE("sponge", "Sponge", ChatFormatting.YELLOW, 0.7F, "It takes something out of them and puts it into you."),
    WOOD("wood", "Timber", ChatFormatting.DARK_RED, 0.7F, "Light enough to drift, light enough to be shrugged off."),
    GLASS("glass", "Glass", ChatFormatting.WHITE, 0.6F, "Barely there, and barely there is hard to get out of the way of."),
    WEB("web", "Cobweb", ChatFormatting.WHITE, 0.6F, "It does not need to hurt them if they cannot leave."),
    WOOL("wool", "Wool", ChatFormatting.WHITE, 0.5F, "It makes no sound at all, which is the only thing it is good for.");

    /**
     * Key used by byId; the twenty ids are distinct, so no entry in BY_ID overwrites another.
     */
    private final String id;
    private final String label;
    private final ChatFormatting colour;
    /**
     * Ranges from 0.5 to 2.2 across the constants and feeds ram damage and flight speed.
     */
    private final float weight;
    private final String description;

    PossessedForm(String id, String label, ChatFormatting colour, float weight, String description) {
        this.id = id;
        this.label = label;
        this.colour = colour;
        this.weight = weight;
        this.description = description;
    }

    public String id() {
        return this.id;
    }

    public String label() {
        return this.label;
    }

    public ChatFormatting colour() {
        return this.colour;
    }

    public float weight() {
        return this.weight;
    }

    public String description() {
        return this.description;
    }

    /**
     * Filled in the static block rather than the constructor because an enum constructor cannot
     * touch the enum's non-constant static fields; the constants exist before this map does.
     */
    private static final Map<String, PossessedForm> BY_ID = new HashMap<>();

    static {
        for (PossessedForm form : values()) {
            BY_ID.put(form.id, form);
        }
    }

    /**
     * Unknown ids, null included, fall back to STONE instead of returning null.
     */
    public static PossessedForm byId(String id) {
        return BY_ID.getOrDefault(id, STONE);
    }

    /**
     * Checks run top to bottom and the first match wins, so a block fitting two groups takes the
     * earlier form. A block added to a later group must stay out of every earlier one. Tags such
     * as ANVIL, SAND, WOOL and LOGS cover whole families, while the other checks name single
     * blocks.
     */
    public static PossessedForm forBlock(BlockState state) {
        if (state.is(BlockTags.ANVIL)) {
            return ANVIL;
        }
        if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN) || state.is(Blocks.ANCIENT_DEBRIS)
                || state.is(Blocks.RESPAWN_ANCHOR) || state.is(Blocks.ENDER_CHEST)) {
            return OBSIDIAN;
        }
        if (state.is(Blocks.IRON_BLOCK) || state.is(Blocks.GOLD_BLOCK) || state.is(Blocks.DIAMOND_BLOCK)
                || state.is(Blocks.EMERALD_BLOCK) || state.is(Blocks.LAPIS_BLOCK) || state.is(Blocks.NETHERITE_BLOCK)
                || state.is(Blocks.COPPER_BLOCK) || state.is(Blocks.EXPOSED_COPPER) || state.is(Blocks.WEATHERED_COPPER)
                || state.is(Blocks.OXIDIZED_COPPER) || state.is(Blocks.RAW_IRON_BLOCK) || state.is(Blocks.RAW_GOLD_BLOCK)
                || state.is(Blocks.RAW_COPPER_BLOCK) || state.is(Blocks.IRON_BARS) || state.is(Blocks.CHAIN)
                || state.is(Blocks.BELL)) {
            return METAL;
        }
        if (state.is(Blocks.CACTUS) || state.is(Blocks.POINTED_DRIPSTONE) || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.DRIPSTONE_BLOCK) || state.is(BlockTags.CORAL_BLOCKS)) {
            return CACTUS;
        }
        if (state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.NETHERRACK) || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE) || state.is(Blocks.BLACKSTONE) || state.is(Blocks.BASALT)
                || state.is(Blocks.SMOOTH_BASALT) || state.is(Blocks.POLISHED_BASALT) || state.is(Blocks.CRIMSON_NYLIUM)
                || state.is(Blocks.WARPED_NYLIUM)) {
            return MAGMA;
        }
        if (state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)
                || state.is(Blocks.FROSTED_ICE) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)) {
            return ICE;
        }
        if (state.is(Blocks.AMETHYST_BLOCK) || state.is(Blocks.BUDDING_AMETHYST) || state.is(Blocks.AMETHYST_CLUSTER)
                || state.is(Blocks.CALCITE) || state.is(Blocks.SCULK) || state.is(Blocks.SCULK_CATALYST)
                || state.is(Blocks.SCULK_SENSOR) || state.is(Blocks.SCULK_SHRIEKER)) {
            return AMETHYST;
        }
        if (state.is(Blocks.SOUL_SAND) || state.is(Blocks.SOUL_SOIL) || state.is(Blocks.SOUL_LANTERN)
                || state.is(Blocks.BONE_BLOCK)) {
            return SOUL;
        }
        if (state.is(Blocks.REDSTONE_BLOCK) || state.is(Blocks.REDSTONE_LAMP) || state.is(Blocks.LIGHTNING_ROD)
                || state.is(Blocks.TARGET) || state.is(Blocks.NOTE_BLOCK) || state.is(Blocks.OBSERVER)) {
            return REDSTONE;
        }
        // Only the TNT block reaches this form; the hardness fallback below never produces it.
        if (state.is(Blocks.TNT)) {
            return TNT;
        }
        // The instanceof test catches every concrete powder colour without naming each block.
        if (state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.getBlock() instanceof ConcretePowderBlock
                || state.is(Blocks.SUSPICIOUS_SAND) || state.is(Blocks.SUSPICIOUS_GRAVEL)) {
            return SAND;
        }
        if (state.is(Blocks.GLOWSTONE) || state.is(Blocks.SEA_LANTERN) || state.is(Blocks.BEACON)
                || state.is(Blocks.SHROOMLIGHT) || state.is(Blocks.JACK_O_LANTERN) || state.is(Blocks.LANTERN)
                || state.is(Blocks.OCHRE_FROGLIGHT) || state.is(Blocks.VERDANT_FROGLIGHT)
                || state.is(Blocks.PEARLESCENT_FROGLIGHT)) {
            return LIGHT;
        }
        // Slime, sponge and cobweb forms come only from their named blocks, never from the
        // fallback.
        if (state.is(Blocks.SLIME_BLOCK)) {
            return SLIME;
        }
        if (state.is(Blocks.HONEY_BLOCK) || state.is(Blocks.BEE_NEST) || state.is(Blocks.BEEHIVE)) {
            return HONEY;
        }
        if (state.is(Blocks.SPONGE) || state.is(Blocks.WET_SPONGE)) {
            return SPONGE;
        }
        if (state.is(Blocks.COBWEB)) {
            return WEB;
        }
        if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS) || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.MOSS_CARPET) || state.is(BlockTags.BEDS)) {
            return WOOL;
        }
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOODEN_SLABS) || state.is(BlockTags.WOODEN_STAIRS)
                || state.is(BlockTags.WOODEN_FENCES) || state.is(BlockTags.WOODEN_DOORS)
                || state.is(Blocks.BAMBOO_BLOCK) || state.is(Blocks.HAY_BLOCK)) {
            return WOOD;
        }
        if (state.is(Blocks.GLASS) || state.is(Blocks.TINTED_GLASS) || state.is(BlockTags.IMPERMEABLE)) {
            return GLASS;
        }

        // Blocks not listed above are classified by their hardness.
        float hardness = state.getBlock().defaultDestroyTime();
        // A block of hardness 5.0 or more counts as METAL, 0.5 or less as WOOD, and anything
        // between as STONE. Hardness 1.5 therefore gives STONE and 0.3 gives WOOD. Negative
        // hardness would also land in WOOD, though canPossess refuses such blocks.
        if (hardness >= 5.0F) {
            return METAL;
        }
        if (hardness <= 0.5F) {
            return WOOD;
        }
        return STONE;
    }
}
