package net.prinovan.lotm.capabilities.spirit_data;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.BlackDreamTapirDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.EarthSpiritDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.FlameSpiritDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.FlapjackOctopusSpiritDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.FrostSpiritDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.ScoutingSpiritDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.SpiritEaterDefinition;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions.SpiritEntityDefinition;

/**
 * The one shared definition of every spirit kind, looked up by its id when saved spirit data is
 * read back. Spirit entities take theirs from the constants here, so an entity and the data made
 * from it share the same definition object.
 */
public final class SpiritDefinitionInit {
    /**
     * Must be declared before the constants below: static fields initialize in order, and add
     * would otherwise meet a null map.
     */
    private static final Map<String, LOTMSpiritDefinition> BY_ID = new LinkedHashMap<>();

    /**
     * This declaration order is the order getAllDefinitions returns.
     */
    public static final LOTMSpiritDefinition SPIRIT = add(new SpiritEntityDefinition());
    public static final LOTMSpiritDefinition SCOUTING_SPIRIT = add(new ScoutingSpiritDefinition());
    public static final LOTMSpiritDefinition EARTH_SPIRIT = add(new EarthSpiritDefinition());
    public static final LOTMSpiritDefinition FROST_SPIRIT = add(new FrostSpiritDefinition());
    public static final LOTMSpiritDefinition FLAME_SPIRIT = add(new FlameSpiritDefinition());
    public static final LOTMSpiritDefinition FLAPJACK_OCTOPUS_SPIRIT = add(new FlapjackOctopusSpiritDefinition());
    public static final LOTMSpiritDefinition BLACK_DREAM_TAPIR = add(new BlackDreamTapirDefinition());
    public static final LOTMSpiritDefinition SPIRIT_EATER = add(new SpiritEaterDefinition());

    private SpiritDefinitionInit() {}

    private static LOTMSpiritDefinition add(LOTMSpiritDefinition definition) {
        // When two definitions share an id, the later one replaces the earlier in the lookup,
        // though both constants remain.
        BY_ID.put(definition.getId(), definition);
        return definition;
    }

    /** The definition with this id, or null when no spirit kind has it (an empty id included). */
    public static LOTMSpiritDefinition getById(String id) {
        return BY_ID.get(id);
    }

    /** Every definition, in the order declared above. */
    public static Collection<LOTMSpiritDefinition> getAllDefinitions() {
        // A read-only view of the live map: callers cannot add or remove kinds through it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
