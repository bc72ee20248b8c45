// Stand-in for the host's net.minecraft.world.entity.ai.memory.MemoryStatus: what a brain check asks of a memory.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT, VALUE_ABSENT, REGISTERED
}
