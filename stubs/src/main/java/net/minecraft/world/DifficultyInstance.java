// Stand-in for the host's net.minecraft.world.DifficultyInstance: the local difficulty, from difficulty, world age, chunk time and moon.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    /**
     * Computed as in the game, but unlike the game's class, no getter such as
     * getEffectiveDifficulty reads it back.
     */
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculateDifficulty(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    private static float calculateDifficulty(Difficulty difficulty, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        if (difficulty == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = difficulty == Difficulty.HARD;
        float f = 0.75F;
        float worldAge = clamp(((float) levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        f += worldAge;
        float local = 0.0F;
        local += clamp((float) chunkInhabitedTime / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        local += clamp(moonBrightness * 0.25F, 0.0F, worldAge);
        if (difficulty == Difficulty.EASY) local *= 0.5F;
        f += local;
        return (float) difficulty.getId() * f;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
