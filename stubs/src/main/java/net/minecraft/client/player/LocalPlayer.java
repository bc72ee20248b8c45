// Stand-in for the host's net.minecraft.client.player.LocalPlayer: the player this client controls. Each
// client tick reads its movement input from the movement keys; messages it is shown go to the HUD (action
// bar) or its chat list.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input;
    private final List<Component> chatMessages = new ArrayList<>();

    public final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** The client-side part of the player's tick: reads the movement input and starts or stops sprinting. */
    public void tickInput() {
        input.tick(isShiftKeyDown(), 0.3F);
        if (isSprinting() && (input.forwardImpulse <= 1.0E-5F || isShiftKeyDown())) setSprinting(false);
        if (!isSprinting() && input.forwardImpulse > 1.0E-5F && canStartSprinting() && minecraft.options.keySprint.isDown()) {
            setSprinting(true);
        }
    }

    protected boolean canStartSprinting() {
        return !isSprinting() && !isUsingItem() && !isShiftKeyDown();
    }

    @Override
    public boolean isShiftKeyDown() {
        return input != null && input.shiftKeyDown;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            chatMessages.add(message);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        chatMessages.add(message);
    }
}
