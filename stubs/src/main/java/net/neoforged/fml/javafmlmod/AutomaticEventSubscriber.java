// Stand-in for FML's net.neoforged.fml.javafmlmod.AutomaticEventSubscriber: registers @EventBusSubscriber classes' static @SubscribeEvent methods on the game or mod bus.
package net.neoforged.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Finds event-subscriber classes and puts them on an event bus. findClasses turns a package name
 * into class names by walking class folders and jar entries on the classpath, then loads each
 * class without initialising it. inject keeps a class only if it carries either annotation form,
 * names this mod or no mod, includes this side, and declares a static SubscribeEvent method. It
 * then registers the class on the mod's bus or the game bus. FML instead reads the annotations
 * from the mod file's scan data rather than searching the classpath.
 */
public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /**
     * Registers each given class that carries {@code @EventBusSubscriber} (or the older
     * {@code @Mod.EventBusSubscriber}) for this mod and side: on the mod's bus for Bus.MOD, on
     * NeoForge.EVENT_BUS otherwise. Returns the classes registered.
     */
    public static List<Class<?>> inject(ModContainer mod, Collection<Class<?>> classes, Dist dist) {
        List<Class<?>> registered = new ArrayList<>();
        for (Class<?> clazz : classes) {
            String modid;
            boolean modBus;
            Dist[] sides;
            EventBusSubscriber sub = clazz.getAnnotation(EventBusSubscriber.class);
            Mod.EventBusSubscriber old = clazz.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null) {
                modid = sub.modid();
                modBus = sub.bus() == EventBusSubscriber.Bus.MOD;
                sides = sub.value();
            } else if (old != null) {
                modid = old.modid();
                modBus = old.bus() == Mod.EventBusSubscriber.Bus.MOD;
                sides = old.value();
            } else {
                continue;
            }
            if (!modid.isEmpty() && !modid.equals(mod.getModId())) continue;
            if (!Arrays.asList(sides).contains(dist)) continue;
            if (!hasStaticListener(clazz)) continue;
            IEventBus bus = modBus ? mod.getEventBus() : NeoForge.EVENT_BUS;
            bus.register(clazz);
            registered.add(clazz);
        }
        return registered;
    }

    /** Scans the classpath for the classes under a package (not initialising them) and injects those. */
    public static List<Class<?>> inject(ModContainer mod, String packageName, Dist dist) {
        return inject(mod, findClasses(packageName), dist);
    }

    private static boolean hasStaticListener(Class<?> clazz) {
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) return true;
        }
        return false;
    }

    /** Every class in the package and its subpackages, from class folders and jars on the classpath. */
    public static List<Class<?>> findClasses(String packageName) {
        ClassLoader loader = AutomaticEventSubscriber.class.getClassLoader();
        String path = packageName.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    collect(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)), packageName, names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan package " + packageName, e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            try {
                out.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot be loaded here (e.g. a mixin target missing) is skipped.
            }
        }
        return out;
    }

    private static void collect(File dir, String pkg, Collection<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
