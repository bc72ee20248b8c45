package net.prinovan.lotm.util;

import java.util.List;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * The mod's key mappings, all under the LOTM category of the controls screen. The client setup
 * registers them by calling {@link #register} from its RegisterKeyMappingsEvent listener.
 */
public final class KeyBinding {
    public static final String CATEGORY = "key.categories.lotm";

    /** X/O combination casting: type an X, type an O, clear what was typed. */
    public static final KeyMapping ABILITY_KEY_X = key("ability_key_x", GLFW.GLFW_KEY_X);
    public static final KeyMapping ABILITY_KEY_O = key("ability_key_o", GLFW.GLFW_KEY_O);
    public static final KeyMapping ABILITY_KEY_CLEAR = key("ability_key_clear", GLFW.GLFW_KEY_C);

    /** Held to open the ability wheel (or, in hotbar mode, to arm the slot keys). */
    public static final KeyMapping ABILITY_WHEEL_KEY = key("ability_wheel", GLFW.GLFW_KEY_R);
    /** Casts the ability picked on the wheel. */
    public static final KeyMapping ABILITY_CAST_KEY = key("ability_cast", GLFW.GLFW_KEY_G);
    /** Hides or shows the column of quick-cast slots. */
    public static final KeyMapping ABILITY_HOTBAR_TOGGLE_KEY = key("ability_hotbar_toggle", GLFW.GLFW_KEY_H);
    /** Works the artifact worn in a curio slot. */
    public static final KeyMapping CURIO_ABILITY_KEY = key("curio_ability", GLFW.GLFW_KEY_V);
    /** Crosses into or out of the spirit world. */
    public static final KeyMapping SPIRIT_WORLD_TRAVERSAL = key("spirit_world_traversal", GLFW.GLFW_KEY_N);
    /** Opens the pathway menu. */
    public static final KeyMapping PATHWAY_MENU_KEY = key("pathway_menu", GLFW.GLFW_KEY_J);

    /**
     * The six slot keys of hotbar mode. They default to the number keys, which only cast while the
     * wheel key is held, so the normal hotbar keeps them otherwise.
     */
    public static final List<KeyMapping> SLOT_KEYS = List.of(
            key("ability_slot_1", GLFW.GLFW_KEY_1),
            key("ability_slot_2", GLFW.GLFW_KEY_2),
            key("ability_slot_3", GLFW.GLFW_KEY_3),
            key("ability_slot_4", GLFW.GLFW_KEY_4),
            key("ability_slot_5", GLFW.GLFW_KEY_5),
            key("ability_slot_6", GLFW.GLFW_KEY_6));

    private KeyBinding() {
    }

    private static KeyMapping key(String name, int defaultKey) {
        // The translation key is "key.lotm." plus the name. KEYSYM makes the default a keyboard
        // key, not a scan code or mouse button.
        return new KeyMapping("key.lotm." + name, InputConstants.Type.KEYSYM, defaultKey, CATEGORY);
    }

    /** Registers every mapping; call from the client's RegisterKeyMappingsEvent listener. */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(ABILITY_KEY_X);
        event.register(ABILITY_KEY_O);
        event.register(ABILITY_KEY_CLEAR);
        event.register(ABILITY_WHEEL_KEY);
        event.register(ABILITY_CAST_KEY);
        event.register(ABILITY_HOTBAR_TOGGLE_KEY);
        event.register(CURIO_ABILITY_KEY);
        event.register(SPIRIT_WORLD_TRAVERSAL);
        event.register(PATHWAY_MENU_KEY);
        // The slots are registered in list order, the same 0-based order that slotKeyLabel and
        // slotKeyShort index by.
        for (KeyMapping slotKey : SLOT_KEYS) {
            event.register(slotKey);
        }
    }

    /** The key bound to a 0-based quick-cast slot, as the controls screen names it. */
    public static Component slotKeyLabel(int slot) {
        // A slot outside the six falls back to its 1-based number, so slot 6 shows "7" instead of
        // throwing.
        if (slot < 0 || slot >= SLOT_KEYS.size()) {
            return Component.literal(String.valueOf(slot + 1));
        }
        return SLOT_KEYS.get(slot).getTranslatedKeyMessage();
    }

    /**
     * A short form of the slot key's name for tight labels: names of up to three characters stay
     * as they are, several words become their initials ("Left Shift" gives "LS"), and one long
     * word is cut to three letters. An unbound key gives "".
     */
    public static String slotKeyShort(int slot) {
        // An unbound key gives "" before its name is looked at.
        if (slot < 0 || slot >= SLOT_KEYS.size() || SLOT_KEYS.get(slot).isUnbound()) {
            return "";
        }
        // This is the translated name the controls screen shows, so a rebound key gives its new
        // name.
        String name = slotKeyLabel(slot).getString().trim();
        if (name.length() <= 3) {
            return name;
        }
        // The initials are not cut to three, so a name of four words gives four letters.
        String[] words = name.split("\\s+");
        if (words.length > 1) {
            StringBuilder initials = new StringBuilder();
            for (String word : words) {
                if (!word.isEmpty()) initials.append(Character.toUpperCase(word.charAt(0)));
            }
            return initials.toString();
        }
        // One long word keeps its first three characters: "Escape" gives "Esc".
        return name.substring(0, 3);
    }
}
