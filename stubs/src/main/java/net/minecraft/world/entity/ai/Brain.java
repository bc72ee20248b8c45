// Stand-in for the host's net.minecraft.world.entity.ai.Brain: the memories a living entity has modules for, with optional expiry in ticks.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    // Only memories with a module are kept, as in the game; a plain mob's brain has none.
    private final Set<MemoryModuleType<?>> registered = new HashSet<>();

    public Brain() {
    }

    public Brain(Collection<? extends MemoryModuleType<?>> memoryModules) {
        registered.addAll(memoryModules);
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        return switch (status) {
            case REGISTERED -> registered.contains(type);
            case VALUE_PRESENT -> memories.containsKey(type);
            case VALUE_ABSENT -> registered.contains(type) && !memories.containsKey(type);
        };
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // The game throws when it fetches a memory the brain has no module for; this stub returns
        // an empty Optional.
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (!registered.contains(type)) {
            return;
        }
        if (value == null) {
            eraseMemory(type);
        } else {
            memories.put(type, value);
            expiries.remove(type);
        }
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        if (!registered.contains(type)) {
            return;
        }
        memories.put(type, value);
        expiries.put(type, ticks);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    /** Counts the expiring memories down and forgets those that run out. */
    public void tick() {
        // The game's brain tick also runs sensors and behaviours; this stub only counts expiries
        // down.
        expiries.replaceAll((type, left) -> left - 1);
        expiries.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) {
                memories.remove(e.getKey());
                return true;
            }
            return false;
        });
    }
}
