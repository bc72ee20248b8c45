// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleData: one entity's scale of one type: the base scale now and last tick, and an eased change toward a target over a number of ticks.
package virtuoel.pehkui.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public class ScaleData {
    private final ScaleType scaleType;
    private final Entity entity;
    private float baseScale;
    private float prevBaseScale;
    private float initialScale;
    private float targetScale;
    private int scaleTicks;
    private int totalScaleTicks;

    public ScaleData(ScaleType scaleType, Entity entity) {
        this.scaleType = scaleType;
        this.entity = entity;
        float base = scaleType.getDefaultBaseScale();
        this.baseScale = base;
        this.prevBaseScale = base;
        this.initialScale = base;
        this.targetScale = base;
        this.totalScaleTicks = scaleType.getDefaultTickDelay();
        this.scaleTicks = totalScaleTicks;
    }

    /** The scale with the types that modify this one multiplied in. */
    public float getScale() {
        return getScale(1.0F);
    }

    public float getScale(float delta) {
        float scale = delta == 1.0F ? baseScale : prevBaseScale + (baseScale - prevBaseScale) * delta;
        for (ScaleType modifier : scaleType.getDefaultBaseValueModifiers()) {
            scale *= modifier.getScaleData(entity).getScale(delta);
        }
        return scale;
    }

    public float getBaseScale() {
        return baseScale;
    }

    /** Sets the base scale at once (last tick's too, so there is no easing). */
    public void setScale(float scale) {
        setBaseScale(scale);
    }

    public void setBaseScale(float scale) {
        this.prevBaseScale = scale;
        this.baseScale = scale;
    }

    /** Starts easing from the current base scale to the target over the tick delay (at once if it is 0). */
    public void setTargetScale(float targetScale) {
        this.initialScale = baseScale;
        this.targetScale = targetScale;
        this.scaleTicks = 0;
        if (totalScaleTicks <= 0) {
            this.baseScale = targetScale;
            this.scaleTicks = totalScaleTicks;
        }
    }

    public void setScaleTickDelay(int ticks) {
        this.totalScaleTicks = ticks;
    }

    /** One step of the easing; the entity's tick calls it. */
    public void tick() {
        prevBaseScale = baseScale;
        if (scaleTicks < totalScaleTicks) {
            scaleTicks++;
            // Always linear here; Pehkui puts this tick fraction through an easing function.
            baseScale = scaleTicks >= totalScaleTicks ? targetScale
                    : initialScale + (targetScale - initialScale) * scaleTicks / totalScaleTicks;
        }
    }

    /** Whether it is at its type's default (and so need not be saved). */
    public boolean isReset() {
        float base = scaleType.getDefaultBaseScale();
        return baseScale == base && targetScale == base && totalScaleTicks == scaleType.getDefaultTickDelay();
    }

    public CompoundTag writeNbt(CompoundTag tag) {
        tag.putFloat("scale", baseScale);
        tag.putFloat("previous", prevBaseScale);
        tag.putFloat("initial", initialScale);
        tag.putFloat("target", targetScale);
        tag.putInt("ticks", scaleTicks);
        tag.putInt("total_ticks", totalScaleTicks);
        return tag;
    }

    public void readNbt(CompoundTag tag) {
        baseScale = tag.contains("scale") ? tag.getFloat("scale") : scaleType.getDefaultBaseScale();
        prevBaseScale = tag.contains("previous") ? tag.getFloat("previous") : baseScale;
        initialScale = tag.contains("initial") ? tag.getFloat("initial") : baseScale;
        targetScale = tag.contains("target") ? tag.getFloat("target") : baseScale;
        totalScaleTicks = tag.contains("total_ticks") ? tag.getInt("total_ticks") : scaleType.getDefaultTickDelay();
        scaleTicks = tag.contains("ticks") ? tag.getInt("ticks") : totalScaleTicks;
    }
}
