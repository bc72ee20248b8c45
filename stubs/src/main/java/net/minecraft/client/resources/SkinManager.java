// Stand-in for the host's net.minecraft.client.resources.SkinManager: players' skins. No skins are downloaded,
// so every profile has its default skin, chosen from the profile id as the game does (wide or slim).
package net.minecraft.client.resources;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return DefaultPlayerSkin.get(profile.getId());
    }

    /** The default skins: wide Steve and slim Alex, picked by the id's hash. */
    public static final class DefaultPlayerSkin {
        private static final PlayerSkin WIDE = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
                null, null, null, PlayerSkin.Model.WIDE, true);
        private static final PlayerSkin SLIM = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"),
                null, null, null, PlayerSkin.Model.SLIM, true);

        private DefaultPlayerSkin() {
        }

        public static PlayerSkin get(UUID id) {
            // SkinManager: Only two skins here; the game picks among more default skins by the
            // id's hash.
            return id == null || (id.hashCode() & 1) == 0 ? WIDE : SLIM;
        }
    }
}
