/*
 * Checks that the lotm files the mod refers to exist on the classpath under assets/lotm. Both
 * tests pass locations to find, which notes every lotm path with no resource behind it. Each test
 * ends by asserting that this set is empty. The first test asks the live client renderers of
 * entities, block entities and items for their files and draws each entity. The second scans the
 * compiled classes for path constants loaded just after the "lotm" namespace.
 */
package net.prinovan.lotm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.entity.CrossEntity;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Job 12: the art the code loads is shipped, so the client draws the mod's things with no missing file. */
class AssetsTest {
    /**
     * Being a TreeSet, it lists each missing path once and in sorted order, so a failure message
     * is stable. JUnit makes a new test instance for each method by default, so each test starts
     * with an empty set.
     */
    private final TreeSet<String> missing = new TreeSet<>();

    /**
     * Null locations and other namespaces, such as vanilla files, are skipped without a record.
     */
    private void find(ResourceLocation location) {
        if (location != null && location.getNamespace().equals("lotm")
                && getClass().getClassLoader().getResource("assets/lotm/" + location.getPath()) == null) missing.add(location.toString());
    }

    /** The model, animation and texture files of a GeckoLib renderer for the animatable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void findGeoFiles(Object renderer, Object animatable) {
        // A renderer that is not a GeckoLib one adds nothing here. For entities, the caller still
        // checks its texture location separately.
        if (!(renderer instanceof GeoRenderer geo)) return;
        find(geo.getGeoModel().getModelResource((GeoAnimatable) animatable, geo));
        find(geo.getGeoModel().getTextureResource((GeoAnimatable) animatable, geo));
        find(geo.getGeoModel().getAnimationResource((GeoAnimatable) animatable));
    }

    /** Job 12: each lotm entity, block entity and item with a GeckoLib renderer finds its files; each entity draws. */
    @Test
    void everyRendererFindsItsFilesAndEveryEntityDraws() {
        TestHost.host();
        Minecraft mc = Minecraft.getInstance();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("lotm")) continue;
            // Each lotm entity type is created in the client level, added to it, drawn and then
            // discarded in the finally block.
            Entity entity = type.create(mc.level);
            if (entity == null) continue; // A type built with createNothing makes no entity.
            mc.level.addEntity(entity);
            try {
                EntityRenderer<? super Entity> renderer = mc.getEntityRenderDispatcher().getRenderer(entity);
                // Draws the entity at an offset of 3 with the full-bright light value. An
                // exception here fails the test, which is how "each entity draws" is checked.
                mc.getEntityRenderDispatcher().render(entity, 0, 0, 3, 0, 0, new PoseStack(), mc.renderBuffers().bufferSource(), 0xF000F0);
                find(renderer.getTextureLocation(entity));
                findGeoFiles(renderer, entity);
                // The cross builds its file names from its variant.
                for (int variant = 1; entity instanceof CrossEntity cross && variant < 4; variant++) {
                    cross.setVariant(variant);
                    findGeoFiles(renderer, cross);
                }
            } finally {
                entity.discard();
            }
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!(block instanceof EntityBlock entityBlock) || !BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("lotm")) continue;
            BlockEntity blockEntity = entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
            // A null block entity is skipped. A null renderer is handled by the instanceof check
            // in findGeoFiles.
            if (blockEntity != null) findGeoFiles(mc.getBlockEntityRenderDispatcher().getRenderer(blockEntity), blockEntity);
        }
        for (Item item : BuiltInRegistries.ITEM) {
            if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("lotm")) continue;
            // initializeClient hands over the item's client extensions, and their custom renderer
            // is checked only if it is a GeckoLib renderer.
            item.initializeClient(extensions -> findGeoFiles(extensions.getCustomRenderer(), item));
            if (item instanceof GeoItem geoItem) geoItem.createGeoRenderer(provider -> {
                findGeoFiles(provider.getGeoItemRenderer(), item);
                // The armor renderer is asked with nulls for everything except the item's default
                // stack.
                findGeoFiles(provider.getGeoArmorRenderer(null, item.getDefaultInstance(), null, null), item);
            });
        }
        // Comparing with an empty list makes a failure print the missing names.
        assertEquals(List.of(), List.copyOf(missing));
    }

    /** Every lotm texture, model or animation path written in the code (fromNamespaceAndPath("lotm", path)) is shipped. */
    @Test
    void everyNamedPathIsShipped() throws IOException, URISyntaxException {
        List<Path> classes;
        // Walks the directory tree that holds LOTM.class and collects every .class file under it.
        // This works only when the classes sit in a directory on disk.
        try (Stream<Path> walk = Files.walk(Path.of(getClass().getClassLoader().getResource("net/prinovan/lotm/LOTM.class").toURI()).getParent())) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        List<String> named = new ArrayList<>();
        for (Path file : classes) {
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                        return new MethodVisitor(Opcodes.ASM9) {
                            // Holds the constant loaded last in this method. It changes only on
                            // constant loads, so other instructions between the namespace and the
                            // path do not break the pairing.
                            private Object last;

                            @Override
                            public void visitLdcInsn(Object value) {
                                // For example, a load of "lotm" followed by
                                // "textures/entity/x.png" counts, while "lang/en.json" does not
                                // match the pattern. A path built by joining strings at run time
                                // is not seen.
                                if ("lotm".equals(last) && value instanceof String path && path.matches("(textures|geo|animations)/.+\\.(png|json)")) {
                                    named.add(path);
                                    find(ResourceLocation.fromNamespaceAndPath("lotm", path));
                                }
                                last = value;
                            }
                        };
                    }
                }, 0);
            }
        }
        // The scan must find at least one path, so an empty missing set cannot pass just because
        // nothing was read.
        assertFalse(named.isEmpty());
        assertEquals(List.of(), List.copyOf(missing));
    }
}
