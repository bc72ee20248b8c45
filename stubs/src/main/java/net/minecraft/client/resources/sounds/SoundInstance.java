// Stand-in for the host's net.minecraft.client.resources.sounds.SoundInstance: a sound to play (event id, source, volume, pitch, place).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation {
        NONE,
        LINEAR
    }

    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    boolean isRelative();

    Attenuation getAttenuation();
}
