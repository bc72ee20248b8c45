// Stand-in for the host's net.minecraft.world.entity.ai.memory.MemoryModuleType: a kind of value a brain remembers.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = register("attack_target");
    public static final MemoryModuleType<Boolean> ATTACK_COOLING_DOWN = register("attack_cooling_down");
    public static final MemoryModuleType<java.util.UUID> ANGRY_AT = register("angry_at");
    public static final MemoryModuleType<Boolean> UNIVERSAL_ANGER = register("universal_anger");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = register("hurt_by_entity");
    public static final MemoryModuleType<Player> NEAREST_VISIBLE_PLAYER = register("nearest_visible_player");
    public static final MemoryModuleType<Player> NEAREST_VISIBLE_ATTACKABLE_PLAYER = register("nearest_visible_targetable_player");
    /**
     * HOME holds a BlockPos here; in the game it holds a GlobalPos.
     */
    public static final MemoryModuleType<BlockPos> HOME = register("home");
    public static final MemoryModuleType<Unit> DIG_COOLDOWN = register("dig_cooldown");
    public static final MemoryModuleType<LivingEntity> ROAR_TARGET = register("roar_target");
    public static final MemoryModuleType<Unit> IS_SNIFFING = register("is_sniffing");
    public static final MemoryModuleType<Unit> IS_EMERGING = register("is_emerging");
    public static final MemoryModuleType<Unit> ROAR_SOUND_DELAY = register("roar_sound_delay");
    public static final MemoryModuleType<Unit> SONIC_BOOM_COOLDOWN = register("sonic_boom_cooldown");
    public static final MemoryModuleType<Unit> TOUCH_COOLDOWN = register("touch_cooldown");
    public static final MemoryModuleType<Unit> VIBRATION_COOLDOWN = register("vibration_cooldown");

    /**
     * Types are registered here without a codec; in the game some, such as ANGRY_AT and HOME, get
     * one so their values can be saved.
     */
    private static <U> MemoryModuleType<U> register(String name) {
        return Registry.register(BuiltInRegistries.MEMORY_MODULE_TYPE, ResourceLocation.withDefaultNamespace(name), new MemoryModuleType<>());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(this));
    }
}
