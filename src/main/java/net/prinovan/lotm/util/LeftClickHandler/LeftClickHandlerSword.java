/*
 * Abstract sword item that records its combined attack damage and makes each subclass supply the
 * action for a left click on empty space.
 */
package net.prinovan.lotm.util.LeftClickHandler;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public abstract class LeftClickHandlerSword extends SwordItem {

    private final float attackDamage;

    public float getDamage() {
        return attackDamage;
    }

    public LeftClickHandlerSword(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier, Item.Properties pProperties) {
        super(pTier, pProperties.attributes(createAttributes(pTier, pAttackDamageModifier, pAttackSpeedModifier)));
        // Stored as modifier plus tier bonus: modifier 3 on a tier with bonus 2.0 gives 5.0, which
        // getDamage returns.
        this.attackDamage = pAttackDamageModifier + pTier.getAttackDamageBonus();
    }

    public abstract LeftClickType getleftClickEmpty();

}
