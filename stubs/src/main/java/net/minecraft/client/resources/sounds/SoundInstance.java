// Stand-in for the host's net.minecraft.client.resources.sounds.SoundInstance: a sound to play (event id, source, volume, pitch, place).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation {
        NONE,
        LINEAR
    }
}
