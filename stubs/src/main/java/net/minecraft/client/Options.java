// Stand-in for the host's net.minecraft.client.Options: the client's options (camera type, HUD hidden,
// particles, GUI scale, text background ...) and its key mappings, the game's own and those mods register.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Holds its defaults in memory only: unlike the game's Options, nothing is read from or written to
 * an options file, and the built-in key list leaves out several of the game's mappings, such as
 * screenshot, fullscreen and spectator outlines.
 */
public class Options {
    public boolean hideGui;
    /**
     * Fixed at first person, because the game's setCameraType is not present in this stub.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final OptionInstance<Integer> guiScale;
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>("options.accessibility.text_background_opacity", 0.5);
    private final OptionInstance<Boolean> backgroundForChatOnly = new OptionInstance<>("options.accessibility.text_background", true);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.KEY_LCONTROL, KeyMapping.CATEGORY_MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, KeyMapping.CATEGORY_INVENTORY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.KEY_F, KeyMapping.CATEGORY_INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.KEY_Q, KeyMapping.CATEGORY_INVENTORY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, KeyMapping.CATEGORY_GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, KeyMapping.CATEGORY_GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_MIDDLE, KeyMapping.CATEGORY_GAMEPLAY);
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.KEY_T, KeyMapping.CATEGORY_MULTIPLAYER);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", InputConstants.KEY_TAB, KeyMapping.CATEGORY_MULTIPLAYER);
    public final KeyMapping keyCommand = new KeyMapping("key.command", InputConstants.KEY_SLASH, KeyMapping.CATEGORY_MULTIPLAYER);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.KEY_F5, KeyMapping.CATEGORY_MISC);
    public final KeyMapping[] keyHotbarSlots = {
            new KeyMapping("key.hotbar.1", InputConstants.KEY_1, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.2", InputConstants.KEY_2, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.3", InputConstants.KEY_3, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.4", InputConstants.KEY_4, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.5", InputConstants.KEY_5, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.6", InputConstants.KEY_6, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.7", InputConstants.KEY_7, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.8", InputConstants.KEY_8, KeyMapping.CATEGORY_INVENTORY),
            new KeyMapping("key.hotbar.9", InputConstants.KEY_9, KeyMapping.CATEGORY_INVENTORY)};
    /** Every key mapping, the game's followed by those mods registered. */
    public KeyMapping[] keyMappings;

    public Options(Runnable onGuiScaleChange) {
        guiScale = new OptionInstance<>("options.guiScale", 0, v -> onGuiScaleChange.run());
        List<KeyMapping> all = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift,
                keySprint, keyDrop, keyInventory, keyChat, keyPlayerList, keyPickItem, keyCommand, keyTogglePerspective, keySwapOffhand));
        all.addAll(Arrays.asList(keyHotbarSlots));
        keyMappings = all.toArray(new KeyMapping[0]);
    }

    /** Adds key mappings (those a mod registered) to the list. */
    public void addKeyMappings(List<KeyMapping> extra) {
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(keyMappings));
        for (KeyMapping k : extra) if (!all.contains(k)) all.add(k);
        keyMappings = all.toArray(new KeyMapping[0]);
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    /** 0 means automatic: the largest scale the window fits. */
    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    /**
     * Gives the client setting alone, while the game also caps it by the view distance a server
     * sends.
     */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    /** The text background opacity, or the given one when the background is for chat only. */
    public float getBackgroundOpacity(float fallback) {
        return backgroundForChatOnly.get() ? fallback : textBackgroundOpacity.get().floatValue();
    }
}
