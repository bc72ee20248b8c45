/*
 * Sets a living entity's attribute bonuses from per-sequence tables, where index 0 holds the
 * largest values and index 9 the smallest. applyAll reads every table at the same seq index and
 * passes each value, with an inherited modifier ID and a name, to the inherited apply helper, one
 * attribute at a time. Only the health value is scaled by the common config multiplier; the other
 * values are passed as listed. If the entity lacks an attribute, that one is skipped and the rest
 * still apply.
 */
package net.prinovan.lotm.attributes.PathwayAttributes;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.prinovan.lotm.attributes.BaseAttributes;
import net.prinovan.lotm.attributes.ModAttributes;
import net.prinovan.lotm.client.Configs;

public class WarriorAttributes extends BaseAttributes {
    /**
     * Each table has ten entries, one per sequence index 0 to 9. A seq outside that range makes
     * List.get throw IndexOutOfBoundsException at the first lookup, the health one, so nothing is
     * applied.
     */
    public static final List<Double> healthList = List.of(165D, 110D, 84D, 64D, 52D, 42D, 32D, 28D, 28D, 25D);
    public static final List<Double> speedList = List.of(0.12D, 0.1D, 0.08D, 0.08D, 0.07D, 0.06D, 0.06D, 0.04D, 0.04D, 0.02D);
    public static final List<Double> attackList = List.of(20D, 18D, 16D, 14D, 12D, 10D, 8D, 6D, 4D, 2D);
    public static final List<Double> jumpList = List.of(0.225D, 0.2D, 0.175D, 0.175D, 0.15D, 0.15D, 0.125D, 0.125D, 0.1D, 0D);
    public static final List<Double> armorList = List.of(26D, 19D, 16D, 14D, 12D, 10D, 8D, 6D, 4D, 2D);

    public static final List<Double> armorToughnessList = List.of(20D, 15D, 14D, 13D, 12D, 10D, 8D, 6D, 4D, 2D);

    public static final List<Double> digSpeedList = List.of(12D, 11D, 10D, 9D, 8D, 7D, 6D, 5D, 4D, 2D);

    /**
     * From index 5 onward the value is 0, so those sequences still pass a fire resistance value,
     * just 0.
     */
    public static final List<Double> fireResistanceList = List.of(3D, 3D, 3D, 2D, 1D, 0D, 0D, 0D, 0D, 0D);

    public static void applyAll(LivingEntity entity, int seq) {
        // getAttribute returns null when the entity's attribute map lacks the attribute, hence the
        // null check before every apply.
        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        // The multiplier applies before 20 (the vanilla player's base max health) is subtracted.
        // With multiplier 1.0, seq 9 gives 25 - 20 = 5 and seq 0 gives 165 - 20 = 145. With 0.5 at
        // seq 9 the result is 12.5 - 20 = -7.5, so a low multiplier can pass a negative value.
        if (healthAttr != null) apply(healthAttr, healthBoostID, healthList.get(seq) * Configs.COMMON.healthMultiplier.get() - 20, "HealthBoost");

        AttributeInstance fireResistanceAttr = entity.getAttribute(ModAttributes.FIRE_RESISTANCE);
        if (fireResistanceAttr != null) apply(fireResistanceAttr,fireResistanceID, fireResistanceList.get(seq), "FireResistance");

        AttributeInstance speedAttr = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) apply(speedAttr, speedID, speedList.get(seq), "SpeedBoost");

        AttributeInstance attackAttr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) apply(attackAttr, attackID, attackList.get(seq), "AttackBoost");

        AttributeInstance armorAttr = entity.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) apply(armorAttr, armorID, armorList.get(seq), "ArmorBoost");

        AttributeInstance armorToughnessAttr = entity.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (armorToughnessAttr != null) apply(armorToughnessAttr, armorToughnessID, armorToughnessList.get(seq), "ArmorToughnessBoost");

        AttributeInstance jumpAttr = entity.getAttribute(ModAttributes.JUMP_BOOST);
        if (jumpAttr != null) apply(jumpAttr, jumpID, jumpList.get(seq), "JumpBoost");

        AttributeInstance digSpeedAttr = entity.getAttribute(ModAttributes.DIG_SPEED);
        if (digSpeedAttr != null) apply(digSpeedAttr, digSpeedID, digSpeedList.get(seq), "DigSpeed");

    }

}
