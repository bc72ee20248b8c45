package net.prinovan.lotm.world.worlddata;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Ability choice shared by the code that lets an entity pick its own abilities: players under
 * auto-attack, owned spirits and the like.
 */
public final class BeyonderEntityData {

    private BeyonderEntityData() {
    }

    /** An ability with the weight it is drawn with (its positive priority). */
    public static class WeightedAbility {
        public final SimpleAbilityItem abilityItem;
        public final int weight;

        public WeightedAbility(SimpleAbilityItem abilityItem, int weight) {
            this.abilityItem = abilityItem;
            this.weight = weight;
        }
    }

    /**
     * Draws one ability with a chance of its weight over the total weight; weights 3 and 1 give the
     * first a 3/4 chance. Null when the list is empty or the total is not positive.
     */
    public static SimpleAbilityItem selectWeightedAbility(List<WeightedAbility> weightedAbilities) {
        int totalWeight = 0;
        for (WeightedAbility ability : weightedAbilities) {
            // Negative weights count as zero, so such an ability is never drawn.
            totalWeight += Math.max(0, ability.weight);
        }
        if (totalWeight <= 0) {
            return null;
        }
        // The roll runs from 0 to totalWeight - 1.
        int roll = ThreadLocalRandom.current().nextInt(totalWeight);
        int running = 0;
        for (WeightedAbility ability : weightedAbilities) {
            running += Math.max(0, ability.weight);
            // With weights 3 and 1, rolls 0 to 2 take the first ability and a roll of 3 takes the
            // second.
            if (roll < running) {
                return ability.abilityItem;
            }
        }
        // The second pass always returns, because the roll is below the total it adds up to again.
        // This line just ends the method.
        return weightedAbilities.get(weightedAbilities.size() - 1).abilityItem;
    }
}
