// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants: key and mouse-button ids (the GLFW
// values), Key objects by type and value, and which keys are held down (set by the stand-in KeyboardHandler).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_A = 65;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_F = 70;
    public static final int KEY_H = 72;
    public static final int KEY_N = 78;
    public static final int KEY_Q = 81;
    public static final int KEY_R = 82;
    public static final int KEY_S = 83;
    public static final int KEY_T = 84;
    public static final int KEY_W = 87;
    public static final int KEY_Z = 90;
    public static final int KEY_F1 = 290;
    public static final int KEY_F5 = 294;
    public static final int KEY_DOWN = 264;
    public static final int KEY_LEFT = 263;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_UP = 265;
    public static final int KEY_GRAVE = 96;
    public static final int KEY_SLASH = 47;
    public static final int KEY_SPACE = 32;
    public static final int KEY_TAB = 258;
    public static final int KEY_LALT = 342;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RALT = 346;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RETURN = 257;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int PRESS = 1;
    public static final int RELEASE = 0;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys and buttons held down now, by GLFW id (keyboard keys; mouse buttons under their own type). */
    private static final Set<Integer> DOWN_KEYS = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    /**
     * Ignores the window and reads the set that setKeyDown fills, where the game asks GLFW whether
     * the key is held in that window.
     */
    public static boolean isKeyDown(long window, int key) {
        return DOWN_KEYS.contains(key);
    }

    /** Marks a keyboard key held or released (the stand-in's keyboard does this as keys are pressed). */
    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN_KEYS.add(key);
        else DOWN_KEYS.remove(key);
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            synchronized (map) {
                return map.computeIfAbsent(value, v -> new Key(nameOf(v), this, v));
            }
        }

        private String nameOf(int value) {
            if (this == MOUSE) {
                return switch (value) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (value + 1);
                };
            }
            if (this == KEYSYM) {
                if (value == -1) return "key.keyboard.unknown";
                if (value >= KEY_A && value <= KEY_Z || value >= KEY_0 && value <= KEY_9) {
                    return "key.keyboard." + Character.toLowerCase((char) value);
                }
                // Only these keys, letters, digits and F1 to F25 get names here. Any other key
                // code falls back to key.keyboard.<code>, where the game registers names for the
                // rest of the keyboard.
                return switch (value) {
                    case KEY_SPACE -> "key.keyboard.space";
                    case KEY_RETURN -> "key.keyboard.enter";
                    case KEY_ESCAPE -> "key.keyboard.escape";
                    case KEY_TAB -> "key.keyboard.tab";
                    case KEY_BACKSPACE -> "key.keyboard.backspace";
                    case KEY_LSHIFT -> "key.keyboard.left.shift";
                    case KEY_RSHIFT -> "key.keyboard.right.shift";
                    case KEY_LCONTROL -> "key.keyboard.left.control";
                    case KEY_RCONTROL -> "key.keyboard.right.control";
                    case KEY_LALT -> "key.keyboard.left.alt";
                    case KEY_RALT -> "key.keyboard.right.alt";
                    case KEY_UP -> "key.keyboard.up";
                    case KEY_DOWN -> "key.keyboard.down";
                    case KEY_LEFT -> "key.keyboard.left";
                    case KEY_RIGHT -> "key.keyboard.right";
                    case KEY_GRAVE -> "key.keyboard.grave.accent";
                    default -> value >= KEY_F1 && value <= KEY_F1 + 24 ? "key.keyboard.f" + (value - KEY_F1 + 1)
                            : defaultPrefix + "." + value;
                };
            }
            return defaultPrefix + "." + value;
        }
    }

    public static final class Key {
        private static final Map<String, Key> NAME_MAP = new ConcurrentHashMap<>();

        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            NAME_MAP.put(name, this);
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The key's label: its letter or digit, else its translation key. */
        public Component getDisplayName() {
            // Takes the letter or digit straight from the key code, so it follows a US layout. The
            // game asks GLFW for the key's name in the current layout, which also covers
            // punctuation keys.
            if (type == Type.KEYSYM && (value >= KEY_A && value <= KEY_Z || value >= KEY_0 && value <= KEY_9)) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
