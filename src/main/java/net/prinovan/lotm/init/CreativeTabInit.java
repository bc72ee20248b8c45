/*
 * Registers five creative-mode inventory tabs under the "lotm" namespace and fills each with
 * stacks drawn from ItemInit, BlockInit, BeyonderClassInit and BeyonderPotion. Each tab is a
 * DeferredHolder whose builder lambda runs only when the creative tab registry is populated. Its
 * displayItems callback runs later still, when the game builds the tab contents, so every get() on
 * another registry holder happens after that holder is bound rather than at class load. The order
 * of accept calls is the slot order players see, and nothing takes effect until register is given
 * the mod event bus.
 */
package net.prinovan.lotm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;

/**
 * Holds only static registry state and is never instantiated. Every tab holder below goes through
 * the one CREATIVE_MODE_TABS register, so that register must exist before any holder is
 * initialised.
 */
public class CreativeTabInit {

    /**
     * Deferred register for the vanilla creative tab registry, so the ids passed to register below
     * become "lotm:potion_recipe_tab", "lotm:mobs_tab" and so on. It must stay above the tab
     * holders: static fields initialise top to bottom, and a holder declared above it would call
     * register on a still-null field and fail during class loading.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lotm");

    /**
     * Recipe tab, grouped by pathway name with sequence numbers counting down from 9 to 0 inside
     * each group. The icon takes the Spectator 9 recipe's default stack, reads its item back and
     * wraps that item in a fresh one-count ItemStack, so the icon is the plain item without any
     * data the default instance might carry. The title is a translation key, so the language file
     * needs "creativetab.potion_recipes_tab" or the raw key shows instead.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> RECIPE_TAB = CREATIVE_MODE_TABS.register("potion_recipe_tab", () -> CreativeModeTab.builder()
            .icon(() -> new ItemStack(ItemInit.SPECTATOR_9_RECIPE.get().getDefaultInstance().getItem()))
            .title(Component.translatable("creativetab.potion_recipes_tab")).displayItems((parameters, output) -> {
                // Each accept adds one one-count stack at the next slot. Vanilla's display builder
                // throws if the same item with the same data is accepted twice in one tab. A
                // copied line left with an unchanged field therefore breaks this tab when its
                // contents are built, not at startup.
                output.accept(ItemInit.SPECTATOR_9_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_8_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_7_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_6_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_5_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_4_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_3_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_2_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_1_RECIPE.get());
                output.accept(ItemInit.SPECTATOR_0_RECIPE.get());

                // Warrior group, in the same 9-to-0 order. Keeping that layout in every group
                // keeps each pathway's recipes together and in sequence in the grid.
                output.accept(ItemInit.WARRIOR_9_RECIPE.get());
                output.accept(ItemInit.WARRIOR_8_RECIPE.get());
                output.accept(ItemInit.WARRIOR_7_RECIPE.get());
                output.accept(ItemInit.WARRIOR_6_RECIPE.get());
                output.accept(ItemInit.WARRIOR_5_RECIPE.get());
                output.accept(ItemInit.WARRIOR_4_RECIPE.get());
                output.accept(ItemInit.WARRIOR_3_RECIPE.get());
                output.accept(ItemInit.WARRIOR_2_RECIPE.get());
                output.accept(ItemInit.WARRIOR_1_RECIPE.get());
                output.accept(ItemInit.WARRIOR_0_RECIPE.get());

                output.accept(ItemInit.APPRENTICE_9_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_8_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_7_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_6_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_5_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_4_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_3_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_2_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_1_RECIPE.get());
                output.accept(ItemInit.APPRENTICE_0_RECIPE.get());

                // The two tabs order their groups differently: here Monster comes before Sailor,
                // while the potion tab puts Sailor first. Reordering one list does not reorder the
                // other.
                output.accept(ItemInit.MONSTER_9_RECIPE.get());
                output.accept(ItemInit.MONSTER_8_RECIPE.get());
                output.accept(ItemInit.MONSTER_7_RECIPE.get());
                output.accept(ItemInit.MONSTER_6_RECIPE.get());
                output.accept(ItemInit.MONSTER_5_RECIPE.get());
                output.accept(ItemInit.MONSTER_4_RECIPE.get());
                output.accept(ItemInit.MONSTER_3_RECIPE.get());
                output.accept(ItemInit.MONSTER_2_RECIPE.get());
                output.accept(ItemInit.MONSTER_1_RECIPE.get());
                output.accept(ItemInit.MONSTER_0_RECIPE.get());

                output.accept(ItemInit.SAILOR_9_RECIPE.get());
                output.accept(ItemInit.SAILOR_8_RECIPE.get());
                output.accept(ItemInit.SAILOR_7_RECIPE.get());
                output.accept(ItemInit.SAILOR_6_RECIPE.get());
                output.accept(ItemInit.SAILOR_5_RECIPE.get());
                output.accept(ItemInit.SAILOR_4_RECIPE.get());
                output.accept(ItemInit.SAILOR_3_RECIPE.get());
                output.accept(ItemInit.SAILOR_2_RECIPE.get());
                output.accept(ItemInit.SAILOR_1_RECIPE.get());
                output.accept(ItemInit.SAILOR_0_RECIPE.get());

                // The recipe fields here spell the name CORPSE_COLLECTOR, but the matching class
                // holder in the potion tab is CORPSECOLLECTOR, so searching for one spelling will
                // not find the other.
                output.accept(ItemInit.CORPSE_COLLECTOR_9_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_8_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_7_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_6_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_5_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_4_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_3_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_2_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_1_RECIPE.get());
                output.accept(ItemInit.CORPSE_COLLECTOR_0_RECIPE.get());

                // Secrets Supplicant and Prisoner groups appear only in this tab. The potion tab
                // has Criminal in their place, so the two tabs do not list the same set of
                // pathways.
                output.accept(ItemInit.SECRETS_SUPPLICANT_9_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_8_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_7_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_6_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_5_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_4_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_3_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_2_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_1_RECIPE.get());
                output.accept(ItemInit.SECRETS_SUPPLICANT_0_RECIPE.get());

                output.accept(ItemInit.BARD_9_RECIPE.get());
                output.accept(ItemInit.BARD_8_RECIPE.get());
                output.accept(ItemInit.BARD_7_RECIPE.get());
                output.accept(ItemInit.BARD_6_RECIPE.get());
                output.accept(ItemInit.BARD_5_RECIPE.get());
                output.accept(ItemInit.BARD_4_RECIPE.get());
                output.accept(ItemInit.BARD_3_RECIPE.get());
                output.accept(ItemInit.BARD_2_RECIPE.get());
                output.accept(ItemInit.BARD_1_RECIPE.get());
                output.accept(ItemInit.BARD_0_RECIPE.get());

                // The Prisoner group lists sequences 9, 8 and 7. Any further entry belongs after
                // PRISONER_7_RECIPE to keep the descending order used by every other group.
                output.accept(ItemInit.PRISONER_9_RECIPE.get());
                output.accept(ItemInit.PRISONER_8_RECIPE.get());
                output.accept(ItemInit.PRISONER_7_RECIPE.get());

            }).build());


    /**
     * Spawn egg tab. The builder keeps only the last icon supplier it receives, so the second icon
     * call decides what is shown. Both calls pass the same egg here, and editing only the first
     * one has no visible effect.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOBS_TAB = CREATIVE_MODE_TABS.register("mobs_tab",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ItemInit.GEM_DEVOURING_WORM_SPAWN_EGG.get()))
                    .title(Component.translatable("creativetab.mobs_tab"))
                    .icon(() -> new ItemStack(ItemInit.GEM_DEVOURING_WORM_SPAWN_EGG.get()))
                    .displayItems((parameters, event) -> {
                        // The second lambda parameter is named event, but it is the tab's output
                        // sink, the same role that output plays in the recipe tab. The list
                        // accepts 29 spawn eggs in this fixed order, each resolved from its
                        // ItemInit holder when the tab is built.
                        event.accept(ItemInit.GEM_DEVOURING_WORM_SPAWN_EGG.get());
                        event.accept(ItemInit.SHADOWLESS_DEMONIC_WOLF_SPAWN_EGG.get());
                        event.accept(ItemInit.ASMANN_SPAWN_EGG.get());
                        event.accept(ItemInit.DRAGON_SPAWN_EGG.get());
                        event.accept(ItemInit.DEEP_SEA_MARLIN_SPAWN_EGG.get());
                        event.accept(ItemInit.INTERDIMENSIONAL_HUNTER_SPAWN_EGG.get());
                        event.accept(ItemInit.WANDERING_SPAWN_EGG.get());
                        event.accept(ItemInit.LAWYER_CAT_SPAWN_EGG.get());
                        event.accept(ItemInit.BONE_WYVERN_SPAWN_EGG.get());
                        event.accept(ItemInit.FLAME_TREANT_SPAWN_EGG.get());
                        event.accept(ItemInit.QUETZACOATL_SPAWN_EGG.get());
                        event.accept(ItemInit.MANHAL_FISH_SPAWN_EGG.get());
                        event.accept(ItemInit.FLAPJACK_OCTOPUS_SPAWN_EGG.get());
                        event.accept(ItemInit.LAVOS_SQUID_SPAWN_EGG.get());
                        event.accept(ItemInit.PLANESWALKER_PHOENIX_SPAWN_EGG.get());
                        event.accept(ItemInit.PHOENIX_SPAWN_EGG.get());
                        event.accept(ItemInit.GIANT_SKELETON_SPAWN_EGG.get());
                        event.accept(ItemInit.GIANT_ZOMBIE_SPAWN_EGG.get());
                        event.accept(ItemInit.FLESH_BLOB_SPAWN_EGG.get());
                        event.accept(ItemInit.FLESH_SERVANT_SPAWN_EGG.get());
                        event.accept(ItemInit.FLESH_CENTAUR_SPAWN_EGG.get());
                        event.accept(ItemInit.FLESH_SPIDER_SPAWN_EGG.get());
                        event.accept(ItemInit.FLESH_MAW_SPAWN_EGG.get());
                        event.accept(ItemInit.BLACK_DREAM_TAPIR_SPAWN_EGG.get());
                        event.accept(ItemInit.SCOUTING_SPIRIT_SPAWN_EGG.get());
                        event.accept(ItemInit.EARTH_SPIRIT_SPAWN_EGG.get());
                        event.accept(ItemInit.FROST_SPIRIT_SPAWN_EGG.get());
                        event.accept(ItemInit.FIRE_SPIRIT_SPAWN_EGG.get());
                        event.accept(ItemInit.SPIRIT_EATER_SPAWN_EGG.get());

                    }).build());

    /**
     * Ingredients tab. The icon is set twice, first to the Gem Devouring Worm item and then to its
     * spawn egg, and the builder keeps the later one, so this tab shows the spawn egg. To show the
     * worm item, the second call is the one to change. Its title key is
     * "creativetab.lotm_ingredients" and needs an entry in the language file.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> INGREDIENTS_TAB = CREATIVE_MODE_TABS.register("ingredients_tab",
            () -> CreativeModeTab.builder().icon(() -> new ItemStack(ItemInit.GEM_DEVOURING_WORM.get()))
                    .title(Component.translatable("creativetab.lotm_ingredients"))
                    .icon(() -> new ItemStack(ItemInit.GEM_DEVOURING_WORM_SPAWN_EGG.get()))

                    .displayItems((parameters, event) -> {
                        // First run of 14 entries. The blank line after it only groups the source:
                        // the tab shows all 26 stacks as one continuous sequence with no gap.
                        event.accept(ItemInit.HARD_LIQUOR.get());
                        event.accept(ItemInit.MIDNIGHT_BEAUTY_PETALS.get());
                        event.accept(ItemInit.GOAT_BEARD_STRAND.get());
                        event.accept(ItemInit.GOAT_BEARD_HYDROSOL.get());
                        event.accept(ItemInit.ILLUSION_CRYSTAL.get());
                        event.accept(ItemInit.ANCIENT_WELL_WATER.get());
                        event.accept(ItemInit.SPIRIT_WORLD_SOIL.get());
                        event.accept(ItemInit.PURE_WATER.get());
                        event.accept(ItemInit.SPIRIT_EATER_STOMACH_POUCH.get());
                        event.accept(ItemInit.DEEP_SEA_MARLINS_BLOOD.get());
                        event.accept(ItemInit.HORNBEAM_ESSENTIALS_OIL.get());
                        event.accept(ItemInit.LAVOS_SQUID_BLOOD.get());
                        event.accept(ItemInit.STRING_GRASS_POWDER.get());
                        event.accept(ItemInit.RED_CHESTNUT_FLOWER.get());

                        // Second run of 12 entries, placed directly after the first run's last
                        // slot. Inserting an item here shifts every later stack by one position.
                        event.accept(ItemInit.GEM_DEVOURING_WORM.get());
                        event.accept(ItemInit.SHADOWLESS_DEMONIC_WOLF_HEART.get());
                        event.accept(ItemInit.ASMANN_BRAIN.get());
                        event.accept(ItemInit.HEARTWOOD_OF_A_FLAME_TREANT.get());
                        event.accept(ItemInit.DREAM_DRAGON_BRAIN.get());
                        event.accept(ItemInit.ELDERLY_MIND_DRAGON_BRAIN.get());
                        event.accept(ItemInit.ADULT_MIND_DRAGON_BRAIN.get());
                        event.accept(ItemInit.WANDERING_SKIN.get());
                        event.accept(ItemInit.INTERDIMENSIONAL_HUNTER_BRAIN.get());
                        event.accept(ItemInit.MANHAL_FISH_EYE.get());
                        event.accept(ItemInit.PHOENIX_EYE.get());
                        event.accept(ItemInit.PLANESWALKER_PHOENIX_EYE.get());

                    }).build());


    /**
     * Potion tab. Each entry is a stack built by BeyonderPotion.createPotion from a
     * BeyonderClassInit value and a sequence number, not from a registered item holder. The icon
     * supplier builds the Apprentice sequence 0 potion. Because vanilla rejects duplicate stacks
     * in a tab, each class and sequence pair here must produce a stack whose item or data differs
     * from all the others.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> POTION_TAB = CREATIVE_MODE_TABS.register("potion_tab",
            () -> CreativeModeTab.builder()
                    .icon(() -> BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 0))
                    .title(Component.translatable("creativetab.potion_tab")).displayItems((parameters, output) -> {
                        // Eight classes with ten sequences each, 9 down to 0, give 80 stacks. The
                        // class holders are read with get() inside this callback, so they must be
                        // bound by the time the tab contents are first built.
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 0));

                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 0));

                        // The Apprentice class used by the icon supplier is also listed here. As a
                        // result, the sequence 0 stack shown as the icon also appears as a slot in
                        // the tab.
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.APPRENTICE.get(), 0));

                        // Sailor precedes Monster in this tab, the reverse of the recipe tab. Keep
                        // the difference in mind when matching a potion slot to its recipe slot.
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 0));

                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.MONSTER.get(), 0));

                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CORPSECOLLECTOR.get(), 0));

                        // Criminal appears only in this tab and has no group among the recipe
                        // entries above.
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.CRIMINAL.get(), 0));

                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 9));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 8));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 7));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 6));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 5));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 4));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 3));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 2));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 1));
                        output.accept(BeyonderPotion.createPotion(BeyonderClassInit.BARD.get(), 0));



                    }).build());

    /**
     * Miscellaneous tab. As in the other tabs, the later icon call wins, so ABILITYICONTAB is what
     * the tab shows, not the COIN given first. ABILITYICONTAB is used only as the icon and is not
     * among the accepted entries.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LOTMC_MISC = CREATIVE_MODE_TABS.register("lotmc_misc",
            () -> CreativeModeTab.builder().icon(() -> new ItemStack(ItemInit.COIN.get()))
                    .title(Component.translatable("creativetab.lotmc_misc"))
                    .icon(() -> new ItemStack(ItemInit.ABILITYICONTAB.get())).displayItems((parameters, event) -> {
                        // Items.BUNDLE is a vanilla static item, so it is passed directly without
                        // get(). Only the mod's own deferred holders need resolving.
                        event.accept(Items.BUNDLE);
                        event.accept(ItemInit.ASTROLABE.get());
                        event.accept(ItemInit.NOTARY_PAPER.get());
                        event.accept(ItemInit.WORM_OF_STAR.get());
                        event.accept(ItemInit.COIN.get());
                        event.accept(ItemInit.BRONZE_COIN.get());

                        // These entries come from BlockInit rather than ItemInit. accept takes any
                        // ItemLike, so each block is added through its item form, in the order
                        // listed.
                        event.accept(BlockInit.SEQUENCE_7_FACTION_CHEST.get());
                        event.accept(BlockInit.SEQUENCE_4_FACTION_CHEST.get());
                        event.accept(BlockInit.SEQUENCE_1_FACTION_CHEST.get());
                    }).build());

    /**
     * Attaches the deferred register to the mod event bus so all five tabs are created when the
     * creative tab registry is populated. It must be called once, during mod construction, before
     * that registry event fires. Until then, get() on any holder above fails because the holders
     * are not yet bound.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
