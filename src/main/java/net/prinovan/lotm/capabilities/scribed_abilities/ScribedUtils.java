package net.prinovan.lotm.capabilities.scribed_abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/**
 * Reads and changes the abilities an entity has scribed. Entities without the data read as having
 * none.
 */
public class ScribedUtils {

    /** Read only: an entity that never scribed anything gets no data made for it. */
    public static Optional<IScribedAbilitiesCapability> getScribedData(LivingEntity entity) {
        return ScribedAbilitiesProvider.SCRIBED_ABILITIES.getExisting(entity).resolve();
    }

    /** A copy of the recorded abilities, in the order they were first recorded. */
    public static List<Item> getAllAbilities(LivingEntity entity) {
        // The keys are copied, so callers may change the list without touching the stored map.
        return getScribedData(entity).map(data -> (List<Item>) new ArrayList<>(data.getScribedAbilities().keySet()))
                .orElseGet(ArrayList::new);
    }

    /**
     * False for an entity that has no scribed data.
     */
    public static boolean hasAbility(LivingEntity entity, Item ability) {
        return getScribedData(entity).map(data -> data.getScribedAbilities().containsKey(ability)).orElse(false);
    }

    /** How many different abilities are recorded. */
    public static int getAbilitiesCount(LivingEntity entity) {
        return getScribedData(entity).map(data -> data.getScribedAbilities().size()).orElse(0);
    }

    /** Records a copy of the ability; a null item records nothing. */
    public static void copyAbility(LivingEntity entity, Item ability) {
        if (ability == null) return;
        // Writes go through getFrom, unlike the readers, which use the read-only getExisting.
        ScribedAbilitiesProvider.SCRIBED_ABILITIES.getFrom(entity).ifPresent(data -> data.addAbility(ability));
    }

    /**
     * Drops every copy at once; a null item or one never recorded changes nothing.
     */
    public static void removeAbility(LivingEntity entity, Item ability) {
        if (ability == null) return;
        ScribedAbilitiesProvider.SCRIBED_ABILITIES.getFrom(entity).ifPresent(data -> data.removeAbility(ability));
    }
}
