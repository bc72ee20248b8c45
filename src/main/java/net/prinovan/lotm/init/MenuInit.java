package net.prinovan.lotm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberMenu;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldronBlockEntity;
import net.prinovan.lotm.menu.TeleportationAbilitySelectionMenu;
import net.prinovan.lotm.util.BeyonderAbilitiesItemMenu;

/**
 * Registers the mod's menu types under the "lotm" namespace. The type of an opened menu tells the
 * client which screen to show; each builds the client's copy of its menu from the extra data the
 * server sends with it.
 */
public class MenuInit {
    /**
     * Entries are created only once this register is attached to the mod bus in register; calling
     * get on a holder before that throws.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "lotm");

    /**
     * IMenuTypeExtension.create makes the client build the menu from window id, inventory and the
     * buffer the server wrote, so each constructor must read that buffer in the order it was
     * written.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CondensationChamberMenu>> CONDENSATION_CHAMBER_MENU =
            MENUS.register("condensation_chamber_menu", () -> IMenuTypeExtension.create(CondensationChamberMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PotionCauldronBlockEntity.Menu>> POTION_CAULDRON_MENU =
            MENUS.register("potion_cauldron_menu", () -> IMenuTypeExtension.create(PotionCauldronBlockEntity.Menu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<BeyonderAbilitiesItemMenu>> BEYONDER_ABILITIES_ITEM_MENU =
            MENUS.register("beyonder_abilities_item_menu", () -> IMenuTypeExtension.create(BeyonderAbilitiesItemMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TeleportationAbilitySelectionMenu>> TELEPORTATION_ABILITY_SELECTION_MENU =
            MENUS.register("teleportation_ability_selection_menu", () -> IMenuTypeExtension.create(TeleportationAbilitySelectionMenu::new));

    /**
     * Call once, with the mod event bus, while the mod is constructed.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
