/*
 * Holds the client settings as static ModConfigSpec values, all defined in one static block across
 * three sections (abilities, divination, overlays) before SPEC is built from the same builder.
 * Callers read a setting with get(). cycleAbilityInputMode changes and stores the input mode, and
 * the two input helpers turn that one mode into separate on/off flags for combination casting and
 * quick casting.
 */
package net.prinovan.lotm.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's client config: how abilities are cast and which overlays show. Registered on the
 * client with {@code modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfigs.SPEC)}.
 */
public class ClientConfigs {

    /** How the quick-cast slots are reached: a wheel in the middle of the screen, or slot keys. */
    public enum AbilityUiMode {
        WHEEL,
        HOTBAR
    }

    /** Which ways of casting are on: X/O combinations, the quick-cast wheel/hotbar, or both. */
    public enum AbilityInputMode {
        BOTH,
        COMBINATION,
        QUICK
    }

    /** The corner the luck overlays sit in. */
    public enum OverlayPosition {
        TOP_LEFT,
        TOP_RIGHT
    }

    /**
     * Built last in the static block. Every value field below is therefore assigned by the time
     * this spec exists and can be registered.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<AbilityInputMode> ABILITY_INPUT_MODE;
    public static final ModConfigSpec.EnumValue<AbilityUiMode> ABILITY_UI_MODE;
    public static final ModConfigSpec.BooleanValue SHOW_ABILITY_HOTBAR;
    /**
     * Range is -1000 to 1000, default 0, so by default the quick-cast column sits at the vertical
     * middle.
     */
    public static final ModConfigSpec.IntValue ABILITY_HOTBAR_Y_OFFSET;

    public static final ModConfigSpec.BooleanValue DIVINATION_RIBBON_ENABLED;
    public static final ModConfigSpec.BooleanValue SHOW_ANTI_DIV_BUBBLES;
    public static final ModConfigSpec.BooleanValue DIVINATION_RADIUS_SLIDER;

    public static final ModConfigSpec.EnumValue<OverlayPosition> LUCK_OVERLAY_POSITION;
    /**
     * Range is 0 to 100, default 5.
     */
    public static final ModConfigSpec.IntValue SHOW_PROPHECY_AMOUNT;
    public static final ModConfigSpec.BooleanValue SHOW_FAITH_IN_MENU;
    public static final ModConfigSpec.BooleanValue SHOW_ACTING_DEBUG_OVERLAY;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push and pop nest the keys under a section name, so this key is
        // abilities.abilityInputMode. Each push must be closed by pop before the next section
        // starts, or later keys would nest inside it.
        builder.push("abilities");
        ABILITY_INPUT_MODE = builder
                .comment("Which ways of casting are on: BOTH, COMBINATION (X/O codes only) or QUICK (wheel or hotbar only).")
                .defineEnum("abilityInputMode", AbilityInputMode.BOTH);
        ABILITY_UI_MODE = builder
                .comment("WHEEL: hold the wheel key and aim. HOTBAR: hold the wheel key and press a slot key.")
                .defineEnum("abilityUiMode", AbilityUiMode.WHEEL);
        SHOW_ABILITY_HOTBAR = builder
                .comment("Whether the column of quick-cast slots is shown on the left of the screen.")
                .define("showAbilityHotbar", true);
        ABILITY_HOTBAR_Y_OFFSET = builder
                .comment("Pixels the quick-cast column is moved up from the middle of the screen; negative moves it down.")
                .defineInRange("abilityHotbarYOffset", 0, -1000, 1000);
        builder.pop();

        builder.push("divination");
        DIVINATION_RIBBON_ENABLED = builder
                .comment("Whether divination ribbons and anti-divination bubbles are drawn at all.")
                .define("divinationRibbonEnabled", true);
        SHOW_ANTI_DIV_BUBBLES = builder
                .comment("Whether anti-divination bubbles are drawn.")
                .define("showAntiDivBubbles", true);
        DIVINATION_RADIUS_SLIDER = builder
                .comment("Whether the divination search radius is set with a slider instead of preset buttons.")
                .define("divinationRadiusSlider", false);
        builder.pop();

        builder.push("overlays");
        LUCK_OVERLAY_POSITION = builder
                .comment("Corner of the luck perception and prophecy overlays.")
                .defineEnum("luckOverlayPosition", OverlayPosition.TOP_LEFT);
        SHOW_PROPHECY_AMOUNT = builder
                .comment("Most prophecies shown at once. 0 shows them all.")
                .defineInRange("showProphecyAmount", 5, 0, 100);
        SHOW_FAITH_IN_MENU = builder
                .comment("Whether the pathway menu shows faith.")
                .define("showFaithInMenu", true);
        SHOW_ACTING_DEBUG_OVERLAY = builder
                .comment("Whether digestion and immersion numbers are shown on screen.")
                .define("showActingDebugOverlay", false);
        builder.pop();

        // Must follow every define, since values defined after build would not be part of this
        // spec.
        SPEC = builder.build();
    }

    /** BOTH, then COMBINATION, then QUICK, then back to BOTH; the choice is saved. */
    public static void cycleAbilityInputMode() {
        AbilityInputMode[] modes = AbilityInputMode.values();
        // Steps to the next constant by declaration order and wraps with the modulo. BOTH (0) goes
        // to COMBINATION (1), and QUICK (2) gives (2 + 1) % 3 = 0, which is BOTH. Reordering or
        // adding constants changes the cycle.
        ABILITY_INPUT_MODE.set(modes[(ABILITY_INPUT_MODE.get().ordinal() + 1) % modes.length]);
        // set only changes the value in memory; save writes it to the config file afterwards.
        ABILITY_INPUT_MODE.save();
    }

    /** X/O combination casting is on in BOTH and COMBINATION. */
    public static boolean combinationInputEnabled() {
        // Both helpers are true in BOTH, and each of the other two modes turns exactly one of them
        // off.
        return ABILITY_INPUT_MODE.get() != AbilityInputMode.QUICK;
    }

    /** Wheel/hotbar casting is on in BOTH and QUICK. */
    public static boolean quickInputEnabled() {
        return ABILITY_INPUT_MODE.get() != AbilityInputMode.COMBINATION;
    }
}
