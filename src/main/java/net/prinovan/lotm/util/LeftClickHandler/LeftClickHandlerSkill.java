package net.prinovan.lotm.util.LeftClickHandler;

import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Ability item that also answers a left click on air: the packet it returns is sent to the server
 * and handled there (usually cycling the ability's mode).
 */
public abstract class LeftClickHandlerSkill extends SimpleAbilityItem {

    /**
     * Uses the superclass's five-argument constructor, leaving reach to SimpleAbilityItem.
     */
    public LeftClickHandlerSkill(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                                 int requiredSpirituality, int cooldown) {
        super(properties, requiredClass, requiredSequence, requiredSpirituality, cooldown);
    }

    /**
     * Same as above, and also passes the entity and block reach on to SimpleAbilityItem.
     */
    public LeftClickHandlerSkill(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                                 int requiredSpirituality, int cooldown, double entityReach, double blockReach) {
        super(properties, requiredClass, requiredSequence, requiredSpirituality, cooldown, entityReach, blockReach);
    }

    /**
     * Behaviour used when the ability is left-clicked on empty air.
     */
    public abstract LeftClickType getleftClickEmpty();
}
