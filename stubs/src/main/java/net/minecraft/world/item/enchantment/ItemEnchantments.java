// Stand-in for the host's net.minecraft.world.item.enchantment.ItemEnchantments: the ENCHANTMENTS component, each
// enchantment holder with its level.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>(), true);
    /**
     * Saved as {enchantment id: level}. Ids are read back against the running server's enchantment
     * registry; an id it does not hold (or no server) is left out.
     */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(ResourceLocation.CODEC, Codec.intRange(1, Enchantment.MAX_LEVEL))
            .xmap(ItemEnchantments::resolve, ItemEnchantments::byId);

    private final Map<Holder<Enchantment>, Integer> enchantments;
    final boolean showInTooltip;

    ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    private static ItemEnchantments resolve(Map<ResourceLocation, Integer> levels) {
        Map<Holder<Enchantment>, Integer> resolved = new LinkedHashMap<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            var registry = server.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            levels.forEach((id, level) -> registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id))
                    .ifPresent(holder -> resolved.put(holder, level)));
        }
        // Always true: this codec neither writes nor reads the tooltip flag, while the game's
        // component codec also accepts a full form with show_in_tooltip.
        return new ItemEnchantments(resolved, true);
    }

    private Map<ResourceLocation, Integer> byId() {
        Map<ResourceLocation, Integer> levels = new LinkedHashMap<>();
        enchantments.forEach((holder, level) -> holder.unwrapKey().ifPresent(key -> levels.put(key.location(), level)));
        return levels;
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return Collections.unmodifiableSet(enchantments.entrySet());
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ItemEnchantments other && showInTooltip == other.showInTooltip && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return 31 * enchantments.hashCode() + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{enchantments=" + enchantments + ", showInTooltip=" + showInTooltip + "}";
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments from) {
            this.enchantments.putAll(from.enchantments);
            this.showInTooltip = from.showInTooltip;
        }

        /** Sets the level; 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> key = find(enchantment);
            if (level <= 0) {
                enchantments.remove(key);
            } else {
                enchantments.put(key, Math.min(level, Enchantment.MAX_LEVEL));
            }
        }

        /** Raises the level to the given one if it is higher. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                Holder<Enchantment> key = find(enchantment);
                enchantments.merge(key, Math.min(level, Enchantment.MAX_LEVEL), Integer::max);
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new LinkedHashMap<>(enchantments), showInTooltip);
        }

        private Holder<Enchantment> find(Holder<Enchantment> enchantment) {
            for (Holder<Enchantment> held : enchantments.keySet()) {
                if (held.is(enchantment)) {
                    return held;
                }
            }
            return enchantment;
        }
    }
}
