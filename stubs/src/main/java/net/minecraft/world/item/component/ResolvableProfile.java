// Stand-in for the host's net.minecraft.world.item.component.ResolvableProfile: the PROFILE component of a player head.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, GameProfile gameProfile) {
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    /**
     * Ids are saved as strings in this stub, unlike the game's int-array form, and profile
     * properties are not kept.
     */
    public static final Codec<ResolvableProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("name").forGetter(ResolvableProfile::name),
            UUID_CODEC.optionalFieldOf("id").forGetter(ResolvableProfile::id)
    ).apply(instance, (name, id) -> new ResolvableProfile(name, id, new GameProfile(id.orElse(null), name.orElse(null)))));

    public ResolvableProfile(GameProfile gameProfile) {
        this(Optional.ofNullable(gameProfile.getName()), Optional.ofNullable(gameProfile.getId()), gameProfile);
    }
}
