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
}
