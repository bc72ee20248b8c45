/*
 * Provides static helpers over an entity's criminal-pathway capability. Demonic attributes are
 * capped by the entity's sequence, and unlockMaxAttributes fills up to that cap from a fixed pool
 * in random order. Devil points are kept at zero or above through setDevilPoints, which every add
 * and remove helper routes through. Each helper degrades to empty or zero values when the entity
 * lacks the capability.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.Devil;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.DevilInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

public class CriminalUtils {

    /**
     * The shared generator is not used by Collections.shuffle below, which draws on its own
     * default source.
     */
    public static Random RANDOM = new Random();
    /**
     * The five items are fetched and cast when this class is first loaded, and they form the only
     * pool unlockMaxAttributes draws from.
     */
    public static List<SimpleAbilityItem> DEMONIC_ATTRIBUTES = new ArrayList<>(List.of(
            (SimpleAbilityItem) ItemInit.DEMONIC_ATTRIBUTE_SLOWNESS.get(),
            (SimpleAbilityItem) ItemInit.DEMONIC_ATTRIBUTE_LANGUAGE_OF_FOULNESS.get(),
            (SimpleAbilityItem) ItemInit.DEMONIC_ATTRIBUTE_POISONOUS_FLAMES.get(),
            (SimpleAbilityItem) ItemInit.DEMONIC_ATTRIBUTE_FEAST_OF_SUFFERING.get(),
            (SimpleAbilityItem) ItemInit.DEMONIC_ATTRIBUTE_TOXIC_SMOKE.get()
    ));

    public static Optional<ICriminalPathwayDataCapability> getCriminalData(LivingEntity entity) {
        return CriminalPathwayDataProvider.CRIMINAL_DATA.getFrom(entity).resolve();
    }

    /*
     *  Demonic Attributes
     */

    public static HashSet<SimpleAbilityItem> getDemonicAttributes(LivingEntity entity) {
        // The entity's live set is returned when present; otherwise a fresh empty set is returned,
        // and changes to it are not stored anywhere.
        return getCriminalData(entity).map(ICriminalPathwayDataCapability::demonicAttributes).orElse(new HashSet<>());
    }

    public static void addAttribute(LivingEntity entity, SimpleAbilityItem ability) {
        CriminalPathwayDataProvider.CRIMINAL_DATA.getFrom(entity).ifPresent(data -> data.addDemonicAttribute(ability));
    }

    public static void removeAttribute(LivingEntity entity, SimpleAbilityItem ability) {
        CriminalPathwayDataProvider.CRIMINAL_DATA.getFrom(entity).ifPresent(data -> data.removeDemonicAttribute(ability));
    }

    public static boolean haveAttribute(LivingEntity entity, SimpleAbilityItem ability, boolean message) {
        boolean haveAttribute = getDemonicAttributes(entity).contains(ability);
        // A bold dark-red notice goes to the action bar only when the attribute is missing, a
        // message was requested, and the entity is a player.
        if(!haveAttribute && message && (entity instanceof Player player)) {
            player.displayClientMessage(Component.literal("You dont posses this Demonic Attribute.").withStyle(ChatFormatting.BOLD).withStyle(ChatFormatting.DARK_RED), true);
        }

        return haveAttribute;
    }

    /**
     * The pool is shuffled in a copy so the shared list keeps its order. Example: at sequence 8
     * the cap is 3, so an entity that already holds 1 attribute gains 2 random ones it lacks.
     */
    public static void unlockMaxAttributes(LivingEntity entity) {

        List<SimpleAbilityItem> pool = new ArrayList<>(DEMONIC_ATTRIBUTES);
        Collections.shuffle(pool);

        for(SimpleAbilityItem attribute : pool) {
            // The cap is rechecked before each addition, so an entity already at or over the cap
            // gains nothing.
            if(haveMaxAttributes(entity)) {
                break;
            }
            if(!haveAttribute(entity,attribute,false)) {
                addAttribute(entity,attribute);
            }
        }
    }

    public static int getAmountUnlockedDemonicAttributes(LivingEntity entity) {
        return getDemonicAttributes(entity).size();
    }

    /**
     * Examples: sequence 9 or above gives 0, sequence 8 gives 3, sequence 7 gives 4, and sequence
     * 6 or lower is capped at 5.
     */
    public static int getMaxAmountUnlockedDemonicAttributes(LivingEntity entity) {

        int sequence = BeyonderUtil.getSequence(entity);
        if(sequence > 8) {
            return 0;
        }else {
            return Math.min(11 - sequence, 5);
        }
    }

    public static boolean haveMaxAttributes(LivingEntity entity) {
        return getAmountUnlockedDemonicAttributes(entity) >= getMaxAmountUnlockedDemonicAttributes(entity);
    }

    /*
     *  Devil Points
     */

    public static HashMap<Devil, Integer> getAllDevilPoints(LivingEntity entity) {
        // Like getDemonicAttributes, a missing capability yields a detached empty map.
        return getCriminalData(entity).map(ICriminalPathwayDataCapability::devilPoints).orElse(new HashMap<>());
    }

    public static int getDevilPoints(LivingEntity entity, Devil devil) {
        return getAllDevilPoints(entity).getOrDefault(devil,0);
    }

    public static void setDevilPoints(LivingEntity entity, Devil devil, int points) {
        // Negative totals are clamped to zero here, so removing more points than exist leaves 0.
        CriminalPathwayDataProvider.CRIMINAL_DATA.getFrom(entity).ifPresent(data -> data.setDevilPoint(devil,Math.max(0,points)));
    }

    public static void addDevilPoint(LivingEntity entity, Devil devil, int points) {
        // Adding works as read, add, then write, which means a negative amount subtracts and still
        // stops at zero.
        setDevilPoints(entity,devil, getDevilPoints(entity,devil) + points);
    }

    public static void addDevilPoint(LivingEntity entity, Devil devil) {
        setDevilPoints(entity,devil, getDevilPoints(entity,devil) + 1);
    }

    public static void removeDevilPoint(LivingEntity entity, Devil devil, int points) {
        setDevilPoints(entity,devil, Math.max(0, getDevilPoints(entity,devil) - points));
    }

    /**
     * One menu icon is built per registered Devil for the given entity, whatever its point count.
     */
    public static Set<ItemStack> getDevilIcons(LivingEntity entity) {
        Set<ItemStack> items = new HashSet<>();

        Collection<Devil> devils = DevilInit.getAllDevils();
        for(Devil devil : devils) {
            items.add(devil.getMenuIcon(entity));
        }

        return items;
    }
}
