/*
 * Defines a usable item that teaches its holder one potion recipe, fixed by a pathway name and a
 * sequence number given when the item is built. On use, the pathway name is turned into a beyonder
 * class through BeyonderClassInit, falling back to SEER, and that class and the sequence go to
 * PotionRecipesUtil.giveRecipe. A green action-bar message then names the learnt sequence. A
 * static lookup goes the other way, from a pathway object and a sequence to the matching
 * registered recipe item. The item's display name is also tinted light purple.
 */
package net.prinovan.lotm.item.OtherItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.ApprenticeClass;
import net.prinovan.lotm.beyonder.BardClass;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.beyonder.MonsterClass;
import net.prinovan.lotm.beyonder.PrisonerClass;
import net.prinovan.lotm.beyonder.SailorClass;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.beyonder.SpectatorClass;
import net.prinovan.lotm.beyonder.WarriorClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;

import org.jetbrains.annotations.NotNull;

public class UnlockRecipeItem extends Item {

    /**
     * Stored as a name, not a class, and resolved again on each use through
     * BeyonderClassInit.getBeyonderClassByName.
     */
    private final String pathway;
    /**
     * Sequence index passed unchanged both to giveRecipe and to sequenceNames().get(...), so it
     * must be a valid index there for the message to build.
     */
    private final int sequence;

    /**
     * The pathway name and sequence are fixed per instance, so each recipe item needs its own
     * construction with its own pair.
     */
    public UnlockRecipeItem(Properties properties, String pathway, int sequence) {
        super(properties);
        this.pathway = pathway;
        this.sequence = sequence;
    }

    /**
     * Vanilla calls use on both the logical client and the logical server, and nothing here checks
     * the side, so giveRecipe and the message run on both. The stack is not shrunk, so the item
     * stays in the hand after use.
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        // If no class matches the pathway name, the Optional is empty and the recipe is granted
        // for SEER instead. For example, a misspelled name still teaches the SEER recipe at the
        // same sequence.
        PotionRecipesUtil.giveRecipe(pPlayer, BeyonderClassInit.getBeyonderClassByName(pathway).orElse(BeyonderClassInit.SEER.get()), sequence);
        // Looks the class up a second time with the same SEER fallback, so the name shown always
        // matches the class granted. The sequence name is copied before it is appended, and the
        // style is applied to the whole message. The true argument sends it to the action bar
        // rather than to chat.
        pPlayer.displayClientMessage(Component.literal("Successfully learnt the ").append(BeyonderClassInit.getBeyonderClassByName(pathway).orElse(BeyonderClassInit.SEER.get()).sequenceNames().get(sequence).copy()).append(Component.literal(" Potion recipe")).withStyle(ChatFormatting.GREEN), true);
        // The result is left to the base Item.use rather than being set here.
        return super.use(pLevel, pPlayer, pUsedHand);
    }

    /**
     * Returns null when there is no match: for a sequence outside 0 to 9, for PrisonerClass at
     * sequences 0 to 6, and for any pathway class not tested below. Because SEER is not tested,
     * passing the fallback class from use also gives null. Callers must check for null. For
     * example, BardClass with 3 gives BARD_3_RECIPE, and PrisonerClass with 5 falls through to
     * null. Each item is fetched with get() at call time, so this should only run once the items
     * in ItemInit exist.
     */
    public static Item getByPathwayAndSequence(BeyonderClass pathway, int sequence) {
        // The checks use instanceof, so a subclass of one of these classes matches the first
        // branch it passes. If a new pathway class extends another, it must be placed above its
        // parent.
        if (pathway instanceof SpectatorClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.SPECTATOR_0_RECIPE.get();
                case 1:
                    return ItemInit.SPECTATOR_1_RECIPE.get();
                case 2:
                    return ItemInit.SPECTATOR_2_RECIPE.get();
                case 3:
                    return ItemInit.SPECTATOR_3_RECIPE.get();
                case 4:
                    return ItemInit.SPECTATOR_4_RECIPE.get();
                case 5:
                    return ItemInit.SPECTATOR_5_RECIPE.get();
                case 6:
                    return ItemInit.SPECTATOR_6_RECIPE.get();
                case 7:
                    return ItemInit.SPECTATOR_7_RECIPE.get();
                case 8:
                    return ItemInit.SPECTATOR_8_RECIPE.get();
                case 9:
                    return ItemInit.SPECTATOR_9_RECIPE.get();
            }
        } else if (pathway instanceof WarriorClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.WARRIOR_0_RECIPE.get();
                case 1:
                    return ItemInit.WARRIOR_1_RECIPE.get();
                case 2:
                    return ItemInit.WARRIOR_2_RECIPE.get();
                case 3:
                    return ItemInit.WARRIOR_3_RECIPE.get();
                case 4:
                    return ItemInit.WARRIOR_4_RECIPE.get();
                case 5:
                    return ItemInit.WARRIOR_5_RECIPE.get();
                case 6:
                    return ItemInit.WARRIOR_6_RECIPE.get();
                case 7:
                    return ItemInit.WARRIOR_7_RECIPE.get();
                case 8:
                    return ItemInit.WARRIOR_8_RECIPE.get();
                case 9:
                    return ItemInit.WARRIOR_9_RECIPE.get();
            }
        } else if (pathway instanceof ApprenticeClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.APPRENTICE_0_RECIPE.get();
                case 1:
                    return ItemInit.APPRENTICE_1_RECIPE.get();
                case 2:
                    return ItemInit.APPRENTICE_2_RECIPE.get();
                case 3:
                    return ItemInit.APPRENTICE_3_RECIPE.get();
                case 4:
                    return ItemInit.APPRENTICE_4_RECIPE.get();
                case 5:
                    return ItemInit.APPRENTICE_5_RECIPE.get();
                case 6:
                    return ItemInit.APPRENTICE_6_RECIPE.get();
                case 7:
                    return ItemInit.APPRENTICE_7_RECIPE.get();
                case 8:
                    return ItemInit.APPRENTICE_8_RECIPE.get();
                case 9:
                    return ItemInit.APPRENTICE_9_RECIPE.get();
            }
        } else if (pathway instanceof SailorClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.SAILOR_0_RECIPE.get();
                case 1:
                    return ItemInit.SAILOR_1_RECIPE.get();
                case 2:
                    return ItemInit.SAILOR_2_RECIPE.get();
                case 3:
                    return ItemInit.SAILOR_3_RECIPE.get();
                case 4:
                    return ItemInit.SAILOR_4_RECIPE.get();
                case 5:
                    return ItemInit.SAILOR_5_RECIPE.get();
                case 6:
                    return ItemInit.SAILOR_6_RECIPE.get();
                case 7:
                    return ItemInit.SAILOR_7_RECIPE.get();
                case 8:
                    return ItemInit.SAILOR_8_RECIPE.get();
                case 9:
                    return ItemInit.SAILOR_9_RECIPE.get();
            }
        } else if (pathway instanceof MonsterClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.MONSTER_0_RECIPE.get();
                case 1:
                    return ItemInit.MONSTER_1_RECIPE.get();
                case 2:
                    return ItemInit.MONSTER_2_RECIPE.get();
                case 3:
                    return ItemInit.MONSTER_3_RECIPE.get();
                case 4:
                    return ItemInit.MONSTER_4_RECIPE.get();
                case 5:
                    return ItemInit.MONSTER_5_RECIPE.get();
                case 6:
                    return ItemInit.MONSTER_6_RECIPE.get();
                case 7:
                    return ItemInit.MONSTER_7_RECIPE.get();
                case 8:
                    return ItemInit.MONSTER_8_RECIPE.get();
                case 9:
                    return ItemInit.MONSTER_9_RECIPE.get();
            }
        } else if (pathway instanceof CorpseCollectorClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.CORPSE_COLLECTOR_0_RECIPE.get();
                case 1:
                    return ItemInit.CORPSE_COLLECTOR_1_RECIPE.get();
                case 2:
                    return ItemInit.CORPSE_COLLECTOR_2_RECIPE.get();
                case 3:
                    return ItemInit.CORPSE_COLLECTOR_3_RECIPE.get();
                case 4:
                    return ItemInit.CORPSE_COLLECTOR_4_RECIPE.get();
                case 5:
                    return ItemInit.CORPSE_COLLECTOR_5_RECIPE.get();
                case 6:
                    return ItemInit.CORPSE_COLLECTOR_6_RECIPE.get();
                case 7:
                    return ItemInit.CORPSE_COLLECTOR_7_RECIPE.get();
                case 8:
                    return ItemInit.CORPSE_COLLECTOR_8_RECIPE.get();
                case 9:
                    return ItemInit.CORPSE_COLLECTOR_9_RECIPE.get();
            }
        } else if (pathway instanceof SecretsSupplicantClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.SECRETS_SUPPLICANT_0_RECIPE.get();
                case 1:
                    return ItemInit.SECRETS_SUPPLICANT_1_RECIPE.get();
                case 2:
                    return ItemInit.SECRETS_SUPPLICANT_2_RECIPE.get();
                case 3:
                    return ItemInit.SECRETS_SUPPLICANT_3_RECIPE.get();
                case 4:
                    return ItemInit.SECRETS_SUPPLICANT_4_RECIPE.get();
                case 5:
                    return ItemInit.SECRETS_SUPPLICANT_5_RECIPE.get();
                case 6:
                    return ItemInit.SECRETS_SUPPLICANT_6_RECIPE.get();
                case 7:
                    return ItemInit.SECRETS_SUPPLICANT_7_RECIPE.get();
                case 8:
                    return ItemInit.SECRETS_SUPPLICANT_8_RECIPE.get();
                case 9:
                    return ItemInit.SECRETS_SUPPLICANT_9_RECIPE.get();
            }
        } else if (pathway instanceof BardClass) {
            switch (sequence) {
                case 0:
                    return ItemInit.BARD_0_RECIPE.get();
                case 1:
                    return ItemInit.BARD_1_RECIPE.get();
                case 2:
                    return ItemInit.BARD_2_RECIPE.get();
                case 3:
                    return ItemInit.BARD_3_RECIPE.get();
                case 4:
                    return ItemInit.BARD_4_RECIPE.get();
                case 5:
                    return ItemInit.BARD_5_RECIPE.get();
                case 6:
                    return ItemInit.BARD_6_RECIPE.get();
                case 7:
                    return ItemInit.BARD_7_RECIPE.get();
                case 8:
                    return ItemInit.BARD_8_RECIPE.get();
                case 9:
                    return ItemInit.BARD_9_RECIPE.get();
            }
        } else if (pathway instanceof PrisonerClass) {
            // Only sequences 7, 8 and 9 have Prisoner recipe items. Any other value falls through
            // to null.
            switch (sequence) {
                case 7:
                    return ItemInit.PRISONER_7_RECIPE.get();
                case 8:
                    return ItemInit.PRISONER_8_RECIPE.get();
                case 9:
                    return ItemInit.PRISONER_9_RECIPE.get();
            }
        }
        // The shared fallback for unknown pathway types and for sequences that no case covers.
        return null;
    }

    /**
     * Applies to every stack of this item, whatever the name is.
     */
    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // getName returns an immutable Component, so copy() is needed to get a MutableComponent
        // that withStyle can recolour. This also leaves the base name untouched.
        return super.getName(pStack).copy().withStyle(ChatFormatting.LIGHT_PURPLE);
    }
}
