package net.prinovan.lotm.util.LeftClickHandler;

import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Ability item whose left click on air depends on where it is held: the click hands over the
 * held slot, and the returned packet usually swaps the item in that slot.
 */
public abstract class LeftClickHandlerSkillP extends SimpleAbilityItem {

    /**
     * Uses the superclass's five-argument constructor, leaving reach to SimpleAbilityItem.
     */
    public LeftClickHandlerSkillP(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                                  int requiredSpirituality, int cooldown) {
        super(properties, requiredClass, requiredSequence, requiredSpirituality, cooldown);
    }

    /**
     * Same as above, and also passes the entity and block reach on to SimpleAbilityItem.
     */
    public LeftClickHandlerSkillP(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                                  int requiredSpirituality, int cooldown, double entityReach, double blockReach) {
        super(properties, requiredClass, requiredSequence, requiredSpirituality, cooldown, entityReach, blockReach);
    }

    /**
     * Behaviour used when the ability is left-clicked on empty air; {@code item} is the held slot.
     */
    public abstract <T> LeftClickType getleftClickEmpty(T item);
}
