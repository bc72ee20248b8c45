/*
 * Contract for the criminal-pathway capability: a mutable set of demonic-attribute abilities and a
 * point count per Devil, both exposed directly.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data;

import java.util.HashMap;
import java.util.HashSet;

import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.Devil;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

public interface ICriminalPathwayDataCapability {
    HashSet<SimpleAbilityItem> demonicAttributes();

    void addDemonicAttribute(SimpleAbilityItem ability);

    void removeDemonicAttribute(SimpleAbilityItem ability);

    /**
     * The returned map is the backing map, not a copy.
     */
    HashMap<Devil, Integer> devilPoints();

    void setDevilPoint(Devil devil, int points);
}
