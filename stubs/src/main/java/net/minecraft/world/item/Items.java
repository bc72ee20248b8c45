// Stand-in for the host's net.minecraft.world.item.Items: the vanilla items the mod names, each registered in
// BuiltInRegistries.ITEM; a block's item is a BlockItem when the block is registered.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers each listed vanilla item in BuiltInRegistries.ITEM when the class loads, naming block
 * items after their block; many items that vanilla builds from dedicated subclasses are plain Item
 * or BlockItem here.
 */
public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR, new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    /**
     * Cod, salmon, beef, rotten flesh, spider eye, pufferfish, tropical fish and the golden apples
     * carry no food properties here, unlike vanilla.
     */
    public static final Item COD = register("cod", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye", new Item(new Item.Properties()));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item INK_SAC = register("ink_sac", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item ITEM_FRAME = register("item_frame", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PUFFERFISH = register("pufferfish", new Item(new Item.Properties()));
    public static final Item RABBIT_FOOT = register("rabbit_foot", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item SALMON = register("salmon", new Item(new Item.Properties()));
    public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    /**
     * Vanilla makes this a BedItem; here it is a BlockItem, or a plain Item when the block is not
     * registered.
     */
    public static final Item BLACK_BED = registerBlock("black_bed", new Item.Properties());
    public static final Item BLACK_CONCRETE = registerBlock("black_concrete", new Item.Properties());
    public static final Item BRAIN_CORAL = registerBlock("brain_coral", new Item.Properties());
    public static final Item BREWING_STAND = registerBlock("brewing_stand", new Item.Properties());
    public static final Item CANDLE = registerBlock("candle", new Item.Properties());
    public static final Item CHAIN = registerBlock("chain", new Item.Properties());
    public static final Item CHAIN_COMMAND_BLOCK = registerBlock("chain_command_block", new Item.Properties());
    public static final Item CYAN_STAINED_GLASS_PANE = registerBlock("cyan_stained_glass_pane", new Item.Properties());
    public static final Item DIRT = registerBlock("dirt", new Item.Properties());
    public static final Item ENDER_CHEST = registerBlock("ender_chest", new Item.Properties());
    public static final Item ICE = registerBlock("ice", new Item.Properties());
    public static final Item LECTERN = registerBlock("lectern", new Item.Properties());
    public static final Item OAK_SAPLING = registerBlock("oak_sapling", new Item.Properties());
    public static final Item POPPY = registerBlock("poppy", new Item.Properties());
    public static final Item SAND = registerBlock("sand", new Item.Properties());
    public static final Item SOUL_LANTERN = registerBlock("soul_lantern", new Item.Properties());
    public static final Item SOUL_SAND = registerBlock("soul_sand", new Item.Properties());
    /**
     * Vanilla gives sunflowers and warped doors a DoubleHighBlockItem; here they are BlockItems or
     * plain Items.
     */
    public static final Item SUNFLOWER = registerBlock("sunflower", new Item.Properties());
    public static final Item TNT = registerBlock("tnt", new Item.Properties());
    public static final Item WARPED_DOOR = registerBlock("warped_door", new Item.Properties());
    public static final Item WHITE_WOOL = registerBlock("white_wool", new Item.Properties());
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    // The stations' recipe files (data/lotm/recipe) brew into glass bottles and distil from water buckets.
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().rarity(Rarity.EPIC).durability(250)));
    /**
     * Vanilla shields are ShieldItem; here only the durability is kept.
     */
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().fireResistant().durability(ArmorItem.Type.HELMET.getDurability(37))));
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    /**
     * Ender pearls, snowballs, potions, bundles, spyglasses, minecarts and the books are plain
     * Items here, where vanilla uses a dedicated item class for each.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item GOAT_HORN = register("goat_horn", new Item(new Item.Properties().rarity(Rarity.UNCOMMON).stacksTo(1)));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item MINECART = register("minecart", new Item(new Item.Properties().stacksTo(1)));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));
    /**
     * Vanilla uses BannerItem for banners and StandingAndWallBlockItem for heads and skulls; here
     * each is a BlockItem or plain Item.
     */
    public static final Item RED_BANNER = registerBlock("red_banner", new Item.Properties().stacksTo(16));
    public static final Item PLAYER_HEAD = registerBlock("player_head", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ZOMBIE_HEAD = registerBlock("zombie_head", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item SKELETON_SKULL = registerBlock("skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item WITHER_SKELETON_SKULL = registerBlock("wither_skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item TWISTING_VINES = registerBlock("twisting_vines", new Item.Properties());

    private Items() {
    }

    /** Makes sure the vanilla items are registered (loading this class registers them). */
    public static void bootstrap() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item registerBlock(Block block, Item.Properties properties) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, properties));
    }

    /** The item of the block of that name: a BlockItem when the block is registered, a plain item otherwise. */
    private static Item registerBlock(String name, Item.Properties properties) {
        // A name with no registered block, or one that resolves to air, gives a plain Item here,
        // whereas vanilla builds each such item from its block.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(name));
        boolean registered = block != null && block != Blocks.AIR;
        return register(name, registered ? new BlockItem(block, properties) : new Item(properties));
    }
}
