// Stand-in for the host's net.minecraft.client.multiplayer.PlayerInfo: a player in the tab list (profile, game mode, latency, skin).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;

    public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public PlayerSkin getSkin() {
        // Always the default skin; Minecraft loads the profile's own.
        return SkinManager.DefaultPlayerSkin.get(profile.getId());
    }
}
