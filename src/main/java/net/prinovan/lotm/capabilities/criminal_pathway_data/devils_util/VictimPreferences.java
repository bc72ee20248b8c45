/*
 * Pairs a test on a death event with the text players see, so Devil can both check a kill through
 * matches and list the rule in its menu icon lore.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util;

import java.util.function.Predicate;

import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class VictimPreferences {
    private final Predicate<LivingDeathEvent> matcher;
    private final String description;

    public VictimPreferences(Predicate<LivingDeathEvent> matcher, String description) {
        this.matcher = matcher;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean matches(LivingDeathEvent event) {
        return matcher.test(event);
    }
}
