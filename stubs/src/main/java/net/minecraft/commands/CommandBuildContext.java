// Stand-in for the host's net.minecraft.commands.CommandBuildContext: the registries command arguments look things up
// in; registries the given provider lacks are found among the built-in ones.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface CommandBuildContext extends HolderLookup.Provider {
    static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                return registries.listRegistries();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                Optional<HolderLookup.RegistryLookup<T>> found = registries.lookup(key);
                if (found.isPresent()) return found;
                // Falling back to the built-in registries happens only in this stub; the game's
                // simple context asks just the given provider.
                Registry<T> builtIn = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
                return Optional.ofNullable(builtIn).map(Registry::asLookup);
            }
        };
    }
}
