/*
 * Creates the block entity types for the mod's stations, special blocks, faction chests and light
 * block, and hooks the condensation chamber's item handler into NeoForge's capability system. Both
 * steps start from register: it hands the deferred register to the mod bus and adds a listener for
 * the capability event, which reads a registered type back through its holder.
 */
package net.prinovan.lotm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.blocks.DivineKingdomBlockEntity;
import net.prinovan.lotm.blocks.LOTMLightBlockEntity;
import net.prinovan.lotm.blocks.NationOfTheDeadBlockEntity;
import net.prinovan.lotm.blocks.faction_chest.FactionChestBlockEntity;
import net.prinovan.lotm.blocks.spectator_blocks.CathedralBlockEntity;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlockEntity;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldronBlockEntity;
import net.prinovan.lotm.blocks.stations.ritual_table.block.RitualTableBlockEntity;

/**
 * Registers the mod's block entity types under the "lotm" namespace. Each type is valid only on
 * the blocks listed for it, so the blocks must be registered (BlockInit) before these are built.
 */
public class BlockEntityInit {
    /**
     * Types are built only when this register's event fires, after the block registry has been
     * filled, which is what lets each supplier below read its block.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "lotm");

    /**
     * BlockInit.RITUAL_TABLE.get() must resolve inside the supplier; outside the registry event
     * the block holder is unbound and get() throws. build(null) leaves the type without a
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualTableBlockEntity>> RITUAL_TABLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("ritual_table_block_entity", () -> BlockEntityType.Builder.of(
                    RitualTableBlockEntity::new, BlockInit.RITUAL_TABLE.get()).build(null));

    /**
     * The other station and special block types follow the ritual table's pattern, each valid on
     * exactly one block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CondensationChamberBlockEntity>> CONDENSATION_CHAMBER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("condensation_chamber_block_entity", () -> BlockEntityType.Builder.of(
                    CondensationChamberBlockEntity::new, BlockInit.CONDENSATION_CHAMBER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PotionCauldronBlockEntity>> POTION_CAULDRON_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("potion_cauldron_block_entity", () -> BlockEntityType.Builder.of(
                    PotionCauldronBlockEntity::new, BlockInit.POTION_CAULDRON.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CathedralBlockEntity>> CATHEDRAL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("cathedral_block_entity", () -> BlockEntityType.Builder.of(
                    CathedralBlockEntity::new, BlockInit.CATHEDRAL_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NationOfTheDeadBlockEntity>> NATION_OF_THE_DEAD_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("nation_of_the_dead_block_entity", () -> BlockEntityType.Builder.of(
                    NationOfTheDeadBlockEntity::new, BlockInit.NATION_OF_THE_DEAD_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DivineKingdomBlockEntity>> DIVINE_KINGDOM_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("divine_kingdom_block_entity", () -> BlockEntityType.Builder.of(
                    DivineKingdomBlockEntity::new, BlockInit.DIVINE_KINGDOM_BLOCK.get()).build(null));

    /** One type shared by the three faction chest tiers. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FactionChestBlockEntity>> FACTION_CHEST_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("faction_chest_block_entity", () -> BlockEntityType.Builder.of(
                    FactionChestBlockEntity::new, BlockInit.SEQUENCE_7_FACTION_CHEST.get(),
                    BlockInit.SEQUENCE_4_FACTION_CHEST.get(), BlockInit.SEQUENCE_1_FACTION_CHEST.get()).build(null));

    /** The light Sunshine leaves behind keeps its state in this block entity. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LOTMLightBlockEntity>> LOTM_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("lotm_light_block_entity", () -> BlockEntityType.Builder.of(
                    LOTMLightBlockEntity::new, BlockInit.LOTM_LIGHT_BLOCK.get()).build(null));

    /**
     * Must be called with the mod event bus while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        // This must run before the registry events fire; the register then builds every type
        // above.
        BLOCK_ENTITIES.register(eventBus);
        // registerCapabilities is attached to the mod bus for RegisterCapabilitiesEvent, which is
        // raised after registration, so it can read the chamber's type through its holder.
        eventBus.addListener(RegisterCapabilitiesEvent.class, BlockEntityInit::registerCapabilities);
    }

    /** Pipes and hoppers reach the condensation chamber's inventory through any part of it. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // CondensationChamberBlockEntity::getItemHandler is called for each item handler lookup on
        // this block entity type and decides which handler, if any, to return; the registration
        // covers only the condensation chamber's type.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CONDENSATION_CHAMBER_BLOCK_ENTITY.get(), CondensationChamberBlockEntity::getItemHandler);
    }
}
