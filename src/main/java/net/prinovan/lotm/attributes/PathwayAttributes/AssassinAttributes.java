package net.prinovan.lotm.attributes.PathwayAttributes;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.prinovan.lotm.attributes.BaseAttributes;
import net.prinovan.lotm.client.Configs;

/**
 * Each list holds one value per sequence, from index 0 for sequence 0 to index 9 for sequence 9.
 * Assassins trade toughness for speed: the speed bonus is the highest after the Warrior's, health and armor stay low.
 */
public class AssassinAttributes extends BaseAttributes {
    /**
     * With a multiplier of 1, sequence 0 gives max health 120 (a bonus of +100), and sequence 9
     * gives 21 (a bonus of +1).
     */
    public static final List<Double> healthList = List.of(120D, 80D, 60D, 48D, 40D, 34D, 28D, 24D, 22D, 21D);
    /**
     * These amounts are added to the player's base speed of 0.1, so sequence 0 doubles it.
     */
    public static final List<Double> speedList = List.of(0.1D, 0.09D, 0.08D, 0.07D, 0.06D, 0.05D, 0.04D, 0.03D, 0.02D, 0.01D);
    public static final List<Double> attackList = List.of(12D, 10D, 9D, 8D, 7D, 6D, 4D, 3D, 2D, 1D);
    public static final List<Double> armorList = List.of(14D, 11D, 9D, 8D, 7D, 6D, 4D, 3D, 2D, 1D);
    public static final List<Double> armorToughnessList = List.of(10D, 8D, 7D, 6D, 5D, 4D, 3D, 2D, 1D, 0D);

    /**
     * seq must lie in 0..9. Attributes the entity lacks are skipped.
     */
    public static void applyAll(LivingEntity entity, int seq) {
        // An out-of-range seq throws IndexOutOfBoundsException at the first list read, before any
        // modifier changes.
        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        // As for the Warrior, the base 20 is subtracted so that base plus bonus equals the list
        // value times the configured multiplier.
        if (healthAttr != null) apply(healthAttr, healthBoostID, healthList.get(seq) * Configs.COMMON.healthMultiplier.get() - 20, "HealthBoost");

        AttributeInstance speedAttr = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) apply(speedAttr, speedID, speedList.get(seq), "SpeedBoost");

        AttributeInstance attackAttr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) apply(attackAttr, attackID, attackList.get(seq), "AttackBoost");

        AttributeInstance armorAttr = entity.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) apply(armorAttr, armorID, armorList.get(seq), "ArmorBoost");

        AttributeInstance armorToughnessAttr = entity.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (armorToughnessAttr != null) apply(armorToughnessAttr, armorToughnessID, armorToughnessList.get(seq), "ArmorToughnessBoost");
    }
}
