package net.prinovan.lotm.attributes.PathwayAttributes;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.prinovan.lotm.attributes.BaseAttributes;
import net.prinovan.lotm.attributes.ModAttributes;
import net.prinovan.lotm.client.Configs;

/**
 * Each list holds one value per sequence, from index 0 for sequence 0 to index 9 for sequence 9.
 * Secrets Supplicants grow sturdier as they take in the shadows, and from sequence 4 (Black
 * Night) on they no longer need to breathe under water.
 */
public class SecretsSupplicantAttributes extends BaseAttributes {
    /**
     * With a multiplier of 1, sequence 0 gives max health 135 (a bonus of +115), and sequence 9
     * gives 22 (a bonus of +2).
     */
    public static final List<Double> healthList = List.of(135D, 92D, 68D, 54D, 45D, 37D, 31D, 26D, 24D, 22D);
    /**
     * Sequence 9 adds no speed, so apply only removes an earlier speed bonus.
     */
    public static final List<Double> speedList = List.of(0.06D, 0.05D, 0.04D, 0.04D, 0.03D, 0.03D, 0.02D, 0.02D, 0.01D, 0D);
    public static final List<Double> attackList = List.of(12D, 10D, 9D, 8D, 7D, 6D, 4D, 3D, 2D, 1D);
    public static final List<Double> armorList = List.of(16D, 12D, 10D, 9D, 8D, 6D, 5D, 4D, 2D, 1D);
    public static final List<Double> armorToughnessList = List.of(12D, 9D, 8D, 7D, 6D, 4D, 3D, 2D, 1D, 0D);

    /**
     * 1 means the entity breathes under water; AttributeHelper.getWaterBreathing reads it.
     */
    public static final List<Double> waterBreathingList = List.of(1D, 1D, 1D, 1D, 1D, 0D, 0D, 0D, 0D, 0D);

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

        // Only players have this attribute. At sequences 5 to 9 the 0 only removes any earlier
        // water breathing bonus.
        AttributeInstance waterBreathingAttr = entity.getAttribute(ModAttributes.WATER_BREATHING);
        if (waterBreathingAttr != null) apply(waterBreathingAttr, waterBreathingID, waterBreathingList.get(seq), "WaterBreathing");
    }
}
