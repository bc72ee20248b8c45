/*
 * Builds the common settings in the Common constructor, which fills six sections (beyonders, mobs,
 * divination, faith, factions, worlds) on the builder it is given. The static block creates COMMON
 * before building SPEC, so every value is defined first. isSequenceLocked is a shortcut over the
 * lockedSequences list.
 */
package net.prinovan.lotm.client;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config, the same on server and client. The mod constructor registers it with
 * {@code modContainer.registerConfig(ModConfig.Type.COMMON, Configs.SPEC)}; values are read with
 * {@code Configs.COMMON.<value>.get()}.
 */
public class Configs {

    /** Who besides allies sees another player's anti-divination bubble. */
    public enum BubbleVisibility {
        /** Allies of the owner only. */
        ALLIES_ONLY,
        /** Allies, and watchers the given number of sequences below a stronger owner. */
        ALLIES_AND_STRONGER,
        /** Every watcher in range. */
        EVERYONE
    }

    /**
     * The only Common instance, made once in the static block.
     */
    public static final Common COMMON;
    /**
     * Built from the same builder COMMON defined its values on, so it covers every field of
     * Common.
     */
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        COMMON = new Common(builder);
        SPEC = builder.build();
    }

    /** Whether potions of this sequence are refused outright, by the lockedSequences list. */
    public static boolean isSequenceLocked(int sequence) {
        // A linear scan of the configured list; an empty list locks nothing.
        for (Integer locked : COMMON.lockedSequences.get()) {
            // The null check comes before locked == sequence, which unboxes the Integer and
            // compares by value rather than identity. With the list [0, 1], sequence 1 returns
            // true and sequence 5 returns false.
            if (locked != null && locked == sequence) {
                return true;
            }
        }
        return false;
    }

    /**
     * The constructor is package-private, so outside this package the settings are reached only
     * through COMMON.
     */
    public static class Common {
        // Beyonders
        public final ModConfigSpec.BooleanValue actingAndRitualsEnabled;
        public final ModConfigSpec.BooleanValue lossOfControlEnabled;
        public final ModConfigSpec.DoubleValue healthMultiplier;
        /**
         * A list of boxed integers, checked element by element by the validator in the
         * constructor.
         */
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> lockedSequences;
        public final ModConfigSpec.BooleanValue alliesCantDamageEachOther;

        // Mobs
        public final ModConfigSpec.BooleanValue shouldMobsDestroyBlocks;
        public final ModConfigSpec.IntValue maxLotmMobsPerDimension;
        public final ModConfigSpec.IntValue maxPlayerMobsPerDimension;
        public final ModConfigSpec.IntValue lotmMobSpawnSpacing;

        // Divination
        public final ModConfigSpec.BooleanValue divinationThreadFuzz;
        public final ModConfigSpec.EnumValue<BubbleVisibility> antiDivBubbleVisibility;
        public final ModConfigSpec.IntValue antiDivBubbleStrongerGap;

        // Faith
        public final ModConfigSpec.BooleanValue faithEnabled;
        public final ModConfigSpec.BooleanValue faithPlayersOnly;
        public final ModConfigSpec.DoubleValue faithActionBase;
        public final ModConfigSpec.DoubleValue faithSpreadChance;
        public final ModConfigSpec.IntValue faithConversionLikeness;

        // Factions and chat
        public final ModConfigSpec.BooleanValue factionsEnabled;
        public final ModConfigSpec.BooleanValue shouldHaveProximityChat;
        public final ModConfigSpec.BooleanValue showCombatTimer;

        // Worlds
        public final ModConfigSpec.IntValue spiritWorldNoise;
        public final ModConfigSpec.IntValue pocketDimensionBorderRadius;

        /**
         * Each section is pushed, filled and popped before the next one. Field order here sets the
         * key layout, such as beyonders.healthMultiplier.
         */
        Common(ModConfigSpec.Builder builder) {
            builder.push("beyonders");
            actingAndRitualsEnabled = builder
                    .comment("Whether acting and rituals digest potions. When off, no digestion or immersion is gained.")
                    .define("actingAndRitualsEnabled", true);
            lossOfControlEnabled = builder
                    .comment("Whether low sanity and failed advancements can make a Beyonder lose control.",
                            "When off, a failed advancement kills outright and sanity collapse does nothing.")
                    .define("lossOfControlEnabled", true);
            // Default 1.0, limited to 0.1 to 10.0, so it can scale health down as well as up.
            healthMultiplier = builder
                    .comment("Multiplier on the maximum health each pathway's sequences grant.")
                    .defineInRange("healthMultiplier", 1.0, 0.1, 10.0);
            // The validator accepts only Integer elements from 0 to 9. The default is an empty
            // list, so no sequence is locked out of the box.
            lockedSequences = builder
                    .comment("Sequences no potion can advance a Beyonder to, e.g. [0, 1].")
                    .defineList("lockedSequences", List.of(), value -> value instanceof Integer i && i >= 0 && i <= 9);
            alliesCantDamageEachOther = builder
                    .comment("Whether area abilities spare the caster's allies.")
                    .define("alliesCantDamageEachOther", true);
            builder.pop();

            builder.push("mobs");
            shouldMobsDestroyBlocks = builder
                    .comment("Whether Beyonder mobs' abilities may destroy blocks.")
                    .define("shouldMobsDestroyBlocks", true);
            // The lower bound is -1 so that the uncapped setting fits in the range; the default is
            // 40.
            maxLotmMobsPerDimension = builder
                    .comment("Most naturally spawned Beyonder mobs per dimension. 0 stops them spawning; -1 removes the cap.")
                    .defineInRange("maxLotmMobsPerDimension", 40, -1, 10000);
            // Same bounds as maxLotmMobsPerDimension, with a default of 10.
            maxPlayerMobsPerDimension = builder
                    .comment("Most naturally spawned player-like Beyonders per dimension. 0 stops them spawning; -1 removes the cap.")
                    .defineInRange("maxPlayerMobsPerDimension", 10, -1, 10000);
            // Range is 0 to 1024 blocks, default 32.
            lotmMobSpawnSpacing = builder
                    .comment("Blocks a natural Beyonder mob spawn must keep from loaded mobs of its family. 0 turns the check off.")
                    .defineInRange("lotmMobSpawnSpacing", 32, 0, 1024);
            builder.pop();

            builder.push("divination");
            divinationThreadFuzz = builder
                    .comment("Whether divination threads are drawn with an inaccuracy that shrinks as divination grows.")
                    .define("divinationThreadFuzz", true);
            antiDivBubbleVisibility = builder
                    .comment("Who besides allies sees another player's anti-divination bubble.")
                    .defineEnum("antiDivBubbleVisibility", BubbleVisibility.ALLIES_AND_STRONGER);
            // The range -10 to 10 allows a negative gap as well as a positive one; the default is
            // 2.
            antiDivBubbleStrongerGap = builder
                    .comment("For ALLIES_AND_STRONGER: how many sequences stronger than the watcher the bubble's owner must be.")
                    .defineInRange("antiDivBubbleStrongerGap", 2, -10, 10);
            builder.pop();

            builder.push("faith");
            faithEnabled = builder
                    .comment("Whether villagers and other NPCs hold faiths and grant faith to Beyonders they see.")
                    .define("faithEnabled", true);
            faithPlayersOnly = builder
                    .comment("Whether only real players earn faith, not player-like Beyonder mobs.")
                    .define("faithPlayersOnly", true);
            // Range is 0 to 100, default 1.0; at 0 a witnessed ability earns no faith before
            // scaling.
            faithActionBase = builder
                    .comment("Faith earned by a witnessed ability, before sequence, likeness and devotion scale it.")
                    .defineInRange("faithActionBase", 1.0, 0.0, 100.0);
            // A probability from 0 to 1, default 0.05.
            faithSpreadChance = builder
                    .comment("Chance that a devoted witness converts another witness nearby. 0 turns spreading off.")
                    .defineInRange("faithSpreadChance", 0.05, 0.0, 1.0);
            // Default 80, on the same -100 to 100 scale as likeness, so the full range is allowed.
            faithConversionLikeness = builder
                    .comment("Likeness (-100 to 100) an NPC must reach toward a Beyonder to take up that Beyonder's faith.")
                    .defineInRange("faithConversionLikeness", 80, -100, 100);
            builder.pop();

            builder.push("factions");
            factionsEnabled = builder
                    .comment("Whether factions, their claims, treasury and faction chat are enabled.")
                    .define("factionsEnabled", true);
            shouldHaveProximityChat = builder
                    .comment("Whether chat only reaches nearby players. When on, honorific-name chat is not rerouted.")
                    .define("shouldHaveProximityChat", false);
            showCombatTimer = builder
                    .comment("Whether players see how long they stay in combat.")
                    .define("showCombatTimer", true);
            builder.pop();

            builder.push("worlds");
            // Range is 1 to 320, default 75.
            spiritWorldNoise = builder
                    .comment("Height of the spirit world terrain.")
                    .defineInRange("spiritWorldNoise", 75, 1, 320);
            // At least 64 blocks, default 500. The upper bound of 29999984 allows borders far
            // beyond the default.
            pocketDimensionBorderRadius = builder
                    .comment("Radius in blocks of the world border of pocket dimensions (all mod dimensions but the spirit world).")
                    .defineInRange("pocketDimensionBorderRadius", 500, 64, 29999984);
            builder.pop();
        }
    }
}
