// Stand-in for NeoForge's net.neoforged.fml.common.Mod: marks the class the host constructs for a mod id (with the older nested EventBusSubscriber form).
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** Only construct the mod on these sides. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The older form of {@link net.neoforged.fml.common.EventBusSubscriber}; FORGE is the game bus. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            FORGE,
            MOD
        }
    }
}
