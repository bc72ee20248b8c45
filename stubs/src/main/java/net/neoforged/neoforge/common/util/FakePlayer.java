// Stand-in for NeoForge's net.neoforged.neoforge.common.util.FakePlayer: a server player with no client, used by code that needs a player; it takes no damage, gets no messages and does not tick.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.getServer(), level, name);
    }

    @Override
    public void displayClientMessage(Component chatComponent, boolean actionBar) {
    }

    @Override
    public void sendSystemMessage(Component message, boolean actionBar) {
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    @Override
    public void die(DamageSource source) {
    }

    @Override
    public void tick() {
    }
}
