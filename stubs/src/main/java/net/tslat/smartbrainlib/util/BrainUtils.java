// Stand-in for SmartBrainLib's net.tslat.smartbrainlib.util.BrainUtils: null-friendly shortcuts for reading and writing an entity's brain memories.
package net.tslat.smartbrainlib.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class BrainUtils {
    private BrainUtils() {
    }

    /** The memory's value, or null when it has none. */
    public static <T> T getMemory(LivingEntity entity, MemoryModuleType<T> memory) {
        return getMemory(entity.getBrain(), memory);
    }

    public static <T> T getMemory(Brain<?> brain, MemoryModuleType<T> memory) {
        return brain.getMemory(memory).orElse(null);
    }

    public static boolean hasMemory(LivingEntity entity, MemoryModuleType<?> memory) {
        return entity.getBrain().hasMemoryValue(memory);
    }

    /** Sets the memory; a null value erases it. */
    public static <T> void setMemory(LivingEntity entity, MemoryModuleType<T> memoryType, T memory) {
        setMemory(entity.getBrain(), memoryType, memory);
    }

    public static <T> void setMemory(Brain<?> brain, MemoryModuleType<T> memoryType, T memory) {
        if (memory == null) {
            brain.eraseMemory(memoryType);
        } else {
            brain.setMemory(memoryType, memory);
        }
    }

    public static <T> void setForgettableMemory(LivingEntity entity, MemoryModuleType<T> memoryType, T memory, int expirationTicks) {
        entity.getBrain().setMemoryWithExpiry(memoryType, memory, expirationTicks);
    }

    public static void clearMemory(LivingEntity entity, MemoryModuleType<?> memory) {
        entity.getBrain().eraseMemory(memory);
    }

    public static LivingEntity getTargetOfEntity(LivingEntity entity) {
        return getMemory(entity, MemoryModuleType.ATTACK_TARGET);
    }
}
