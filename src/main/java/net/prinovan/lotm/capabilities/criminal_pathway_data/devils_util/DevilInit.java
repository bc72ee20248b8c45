/*
 * Keeps a static id-to-Devil map that fills while the class initializes, since each content field
 * calls register; calling the empty init forces that initialization, and lookups by an unknown id
 * return null.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.devils.TestDevil;

public class DevilInit {

    // region registry

    public static final Map<String, Devil> REGISTRY = new HashMap<>();
    public static Collection<Devil> getAllDevils() { return Collections.unmodifiableCollection(REGISTRY.values()); }
    public static Devil getById(String id) { return REGISTRY.getOrDefault(id, null); }
    /**
     * Throws on a repeated id so that a second Devil cannot silently replace the first.
     */
    private static Devil register(Devil devil) {
        if (REGISTRY.containsKey(devil.getId())) {
            throw new IllegalStateException("Duplicate Devil ID: " + devil.getId());
        }
        REGISTRY.put(devil.getId(), devil);
        return devil;
    }

    // endregion

    // region content

    public static final Devil TEST_DEVIL = register(new TestDevil("test"));

    // endregion

    // region init

    @SuppressWarnings("EmptyMethod")
    public static void init() { }

    // endregion
}
