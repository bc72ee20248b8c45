package net.prinovan.lotm.init;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.blocks.IceSheetBlock;
import net.prinovan.lotm.blocks.IllusionCrystalOre;
import net.prinovan.lotm.blocks.LOTMLightBlock;
import net.prinovan.lotm.blocks.NationOfTheDeadBlock;
import net.prinovan.lotm.blocks.faction_chest.FactionChestBlock;
import net.prinovan.lotm.blocks.spectator_blocks.CathedralBlock;
import net.prinovan.lotm.blocks.spectator_blocks.MindscapeBlock;
import net.prinovan.lotm.blocks.spectator_blocks.MindscapeOutsideBlock;
import net.prinovan.lotm.blocks.spectator_blocks.VisionaryBB;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlock;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldron;
import net.prinovan.lotm.blocks.stations.ritual_table.block.RitualTableBlock;

/**
 * Registers the mod's blocks under the "lotm" namespace. Most blocks also get a plain block item
 * of the same name in ItemInit.ITEMS; the two stations have block items of their own there, and
 * the fluid blocks have none.
 */
public class BlockInit {
    /**
     * Ids must be lower-case paths. Each name is also the block item's name and the key the game
     * saves placed blocks under, so renaming one loses those blocks from existing worlds.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "lotm");

    /**
     * Every block registered here, in registration order. The Corpse Cathedral clears these (and a
     * few vanilla blocks) when it despawns. Declared before the blocks so it exists when they add
     * themselves; each entry is a plain Block holder for the same id, so the list reads as blocks.
     */
    public static final List<DeferredHolder<Block, Block>> BLOCK_LIST = new ArrayList<>();

    // Ground and filler blocks.

    /** The shadow ground laid down by Secrets Supplicant abilities; it is temporary and drops nothing. */
    public static final DeferredHolder<Block, Block> BLACK = registerBlock("black",
            () -> new Block(BlockBehaviour.Properties.of().strength(1.5F).noLootTable()));

    /** Bedrock-like: cannot be mined or blown up. Floors and walls of the spirit world use it. */
    public static final DeferredHolder<Block, Block> UNBREAKABLE_BLOCK = registerBlock("unbreakable_block",
            () -> new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));

    /** Fills concealed spaces; as unbreakable as bedrock. */
    public static final DeferredHolder<Block, Block> VOID_BLOCK = registerBlock("void_block",
            () -> new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));

    /**
     * A single strength value sets hardness and blast resistance alike, 0.6 each. With no
     * noLootTable, its drops come from its loot table data file.
     */
    public static final DeferredHolder<Block, Block> UNDERWORLD_GRASS_BLOCK = registerBlock("underworld_grass_block",
            () -> new Block(BlockBehaviour.Properties.of().strength(0.6F)));

    public static final DeferredHolder<Block, Block> UNDERWORLD_DIRT = registerBlock("underworld_dirt",
            () -> new Block(BlockBehaviour.Properties.of().strength(0.5F)));

    // World generation.

    public static final DeferredHolder<Block, IllusionCrystalOre> ILLUSION_CRYSTAL_ORE = registerBlock("illusion_crystal_ore",
            () -> new IllusionCrystalOre(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));

    /** A flower: no collision and broken at once. */
    public static final DeferredHolder<Block, Block> MIDNIGHT_BEAUTY = registerBlock("midnight_beauty",
            () -> new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));

    // Blocks placed by abilities.

    /** The light that Sunshine leaves where it shines. */
    public static final DeferredHolder<Block, LOTMLightBlock> LOTM_LIGHT_BLOCK = registerBlock("lotm_light_block",
            () -> new LOTMLightBlock(BlockBehaviour.Properties.of().noCollission().instabreak().noLootTable()));

    /**
     * Anchor of the Divine Kingdom (Land of the Forgotten). The mod holds no block class of its own
     * for it, so it is a plain unbreakable block.
     */
    public static final DeferredHolder<Block, Block> DIVINE_KINGDOM_BLOCK = registerBlock("divine_kingdom_block",
            () -> new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));

    /**
     * Unbreakable like bedrock. noOcclusion stops it from hiding the faces of neighbouring blocks,
     * so those faces are still drawn against it.
     */
    public static final DeferredHolder<Block, NationOfTheDeadBlock> NATION_OF_THE_DEAD_BLOCK = registerBlock("nation_of_the_dead_block",
            () -> new NationOfTheDeadBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noLootTable().noOcclusion()));

    public static final DeferredHolder<Block, IceSheetBlock> ICE_SHEET_BLOCK = registerBlock("ice_sheet_block",
            () -> new IceSheetBlock(BlockBehaviour.Properties.of().strength(0.5F).noOcclusion()));

    // Spectator mindscape and cathedral blocks.

    /** Sets its own hardness (it cannot be mined or blown up). */
    public static final DeferredHolder<Block, CathedralBlock> CATHEDRAL_BLOCK = registerBlock("cathedral_block",
            () -> new CathedralBlock(BlockBehaviour.Properties.of()));

    /**
     * The three mindscape blocks set no strength, so the default hardness of 0 applies unless the
     * block class sets its own.
     */
    public static final DeferredHolder<Block, MindscapeBlock> MINDSCAPE_BLOCK = registerBlock("mindscape_block",
            () -> new MindscapeBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, MindscapeOutsideBlock> MINDSCAPE_OUTSIDE_BLOCK = registerBlock("mindscape_outside_block",
            () -> new MindscapeOutsideBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, VisionaryBB> VISIONARY_BB = registerBlock("visionary_bb",
            () -> new VisionaryBB(BlockBehaviour.Properties.of().noOcclusion()));

    // Stations. The condensation chamber and ritual table get their block items from ItemInit.

    public static final DeferredHolder<Block, CondensationChamberBlock> CONDENSATION_CHAMBER = registerBlockOnly("condensation_chamber",
            () -> new CondensationChamberBlock(BlockBehaviour.Properties.of().strength(3.5F).noOcclusion()));

    /**
     * Registered without a block item, so ItemInit must register one under "ritual_table" or the
     * block has no item form. It still goes into BLOCK_LIST.
     */
    public static final DeferredHolder<Block, RitualTableBlock> RITUAL_TABLE = registerBlockOnly("ritual_table",
            () -> new RitualTableBlock(BlockBehaviour.Properties.of().strength(2.5F).noOcclusion()));

    /**
     * Unlike the other two stations, the cauldron takes a plain block item from registerBlock.
     */
    public static final DeferredHolder<Block, PotionCauldron> POTION_CAULDRON = registerBlock("potion_cauldron",
            () -> new PotionCauldron(BlockBehaviour.Properties.of().strength(2.5F).noOcclusion()));

    /** Faction chests, one for each sequence tier that may open them. */
    public static final DeferredHolder<Block, FactionChestBlock> SEQUENCE_7_FACTION_CHEST = registerBlock("sequence_7_faction_chest",
            () -> new FactionChestBlock(7, BlockBehaviour.Properties.of().strength(2.5F)));
    /**
     * The number is the sequence tier handed to the chest. All three tiers share
     * FACTION_CHEST_BLOCK_ENTITY, so a new tier must also be listed there or its block entity is
     * not valid on it.
     */
    public static final DeferredHolder<Block, FactionChestBlock> SEQUENCE_4_FACTION_CHEST = registerBlock("sequence_4_faction_chest",
            () -> new FactionChestBlock(4, BlockBehaviour.Properties.of().strength(2.5F)));
    public static final DeferredHolder<Block, FactionChestBlock> SEQUENCE_1_FACTION_CHEST = registerBlock("sequence_1_faction_chest",
            () -> new FactionChestBlock(1, BlockBehaviour.Properties.of().strength(2.5F)));

    // Fluid blocks. Their fluids are registered by FluidInit before any block.

    public static final DeferredHolder<Block, LiquidBlock> PURPLE_SLUDGE_BLOCK = registerBlockOnly("purple_sludge_block",
            () -> new LiquidBlock(FluidInit.PURPLE_SLUDGE.get(), BlockBehaviour.Properties.of().noCollission().strength(100.0F).noLootTable()));

    /**
     * The fluid is read inside the supplier, which runs during block registration. FluidInit's
     * fluids must already be registered by then, or get() throws. Like the sludge block, it has no
     * block item.
     */
    public static final DeferredHolder<Block, LiquidBlock> DARKNESS_LIQUID = registerBlockOnly("darkness_liquid",
            () -> new LiquidBlock(FluidInit.DARKNESS.get(), BlockBehaviour.Properties.of().noCollission().strength(100.0F).noLootTable()));

    /** Registers a block and a plain block item of the same name. */
    private static <T extends Block> DeferredHolder<Block, T> registerBlock(String name, Supplier<T> block) {
        // The block is registered first so that its holder exists for the item supplier below.
        DeferredHolder<Block, T> holder = registerBlockOnly(name, block);
        // holder.get() runs only when the item registry fires, after blocks, so the block is built
        // by then. The item is registered under the block's name.
        ItemInit.ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }

    /**
     * Every block, with or without an item, passes through here, which keeps BLOCK_LIST complete.
     */
    private static <T extends Block> DeferredHolder<Block, T> registerBlockOnly(String name, Supplier<T> block) {
        DeferredHolder<Block, T> holder = BLOCKS.register(name, block);
        // A new holder typed as Block for the same key. The key is known at once, while the value
        // resolves after registration. This lets one list hold every Block subclass without a
        // cast.
        BLOCK_LIST.add(DeferredHolder.create(holder.getKey()));
        return holder;
    }

    /**
     * Must be called with the mod event bus while the mod is constructed. The block items go
     * through ItemInit.ITEMS, which ItemInit.register attaches.
     */
    public static void register(IEventBus eventBus) {
        // Attaches blocks only. The fluid and item registers are attached by their own init
        // classes; without them the fluid blocks and block items fail to resolve.
        BLOCKS.register(eventBus);
    }
}
