package net.prinovan.lotm.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Job 13: the mixins join the game through lotm.mixins.json. The @Mixin annotation is kept only
 * in the class file (the loader reads it there), so the classes are read as bytes.
 */
class MixinConfigTest {
    /**
     * The package as a resource path, with slashes, which getResources needs to find its folders.
     */
    private static final String PACKAGE = "net/prinovan/lotm/mixin";
    /** Mixins kept in the build but not listed: their target methods are not in Minecraft 1.21.1. */
    private static final List<String> UNLISTED = List.of("FriendlyByteBufMixin");

    /** The targets named by the class's @Mixin, or null when the class is not a mixin. */
    private static List<String> mixinTargets(InputStream classFile) throws IOException {
        List<String> targets = new ArrayList<>();
        // An array so the anonymous visitor can set it; a captured local must be effectively
        // final.
        boolean[] mixin = {false};
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Returning null skips the values of every other annotation.
                if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                mixin[0] = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String unused, Object value) {
                                // Class literals arrive as ASM Types and names as strings that may
                                // use slashes; both become dotted class names.
                                targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        // Null sets a non-mixin apart from a mixin whose targets list is empty.
        return mixin[0] ? targets : null;
    }

    /** Targets in the game's client package, GeckoLib's renderers or Xaero's minimap exist only on the client. */
    private static boolean clientOnly(List<String> targets) {
        return targets.stream().anyMatch(t -> t.startsWith("net.minecraft.client.") || t.startsWith("software.bernie.geckolib.renderer.")
                || t.startsWith("xaero."));
    }

    private static List<String> names(JsonObject config, String side) {
        List<String> out = new ArrayList<>();
        // A side missing from the config counts as an empty list.
        if (config.has(side)) for (JsonElement e : config.getAsJsonArray(side)) out.add(e.getAsString());
        return out;
    }

    @Test
    void everyMixinIsListedOnItsSide() throws IOException, URISyntaxException {
        ClassLoader loader = getClass().getClassLoader();
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream("lotm.mixins.json")) {
            assertNotNull(in, "lotm.mixins.json is not on the classpath");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals("net.prinovan.lotm.mixin", config.get("package").getAsString());
        List<String> common = names(config, "mixins");
        List<String> client = names(config, "client");

        // Sorted by name, so the key set can be compared with the sorted config entries.
        Map<String, List<String>> mixins = new TreeMap<>();
        // The package's folders on the class path (the mod's classes and these tests).
        for (URL folder : Collections.list(loader.getResources(PACKAGE))) {
            // The package must be a folder on disk for this; each class path root found adds its
            // own files.
            for (File file : new File(folder.toURI()).listFiles()) {
                // Nested and anonymous classes ($ in the name) are skipped; the config lists
                // top-level classes only.
                if (!file.getName().endsWith(".class") || file.getName().contains("$")) continue;
                try (InputStream in = new FileInputStream(file)) {
                    List<String> targets = mixinTargets(in);
                    if (targets != null && !UNLISTED.contains(file.getName().replace(".class", ""))) mixins.put(file.getName().replace(".class", ""), targets);
                }
            }
        }
        // Without this, a scan that found nothing would pass every check below.
        assertFalse(mixins.isEmpty());

        for (Map.Entry<String, List<String>> mixin : mixins.entrySet()) {
            String expected = clientOnly(mixin.getValue()) ? "client" : "mixins";
            // A name listed on both sides counts as "mixins".
            String listedIn = common.contains(mixin.getKey()) ? "mixins" : client.contains(mixin.getKey()) ? "client" : "nowhere";
            assertEquals(expected, listedIn, mixin.getKey() + " targets " + mixin.getValue());
        }
        // No entry names a class that is not a mixin.
        List<String> listed = new ArrayList<>(common);
        listed.addAll(client);
        // Comparing sorted lists also fails on a name listed twice, on a non-mixin and on an
        // UNLISTED mixin that is listed anyway.
        assertEquals(new ArrayList<>(mixins.keySet()), listed.stream().sorted().toList());
    }
}
