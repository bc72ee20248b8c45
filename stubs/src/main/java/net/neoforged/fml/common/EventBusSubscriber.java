// Stand-in for NeoForge's net.neoforged.fml.common.EventBusSubscriber: marks a class whose static @SubscribeEvent methods the host registers (see AutomaticEventSubscriber).
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides on which the class is registered. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The mod whose bus receives it; empty means any mod that scans it. */
    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge.EVENT_BUS, the game event bus. */
        GAME,
        /** The mod's own event bus (ModContainer.getEventBus()). */
        MOD
    }
}
