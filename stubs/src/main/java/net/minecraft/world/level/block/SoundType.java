// Stand-in for the host's net.minecraft.world.level.block.SoundType: the sounds of a block (volume, pitch, events); nothing is played.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    // The stand-in plays no sound, so the shared types carry volume and pitch and no events.
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
}
