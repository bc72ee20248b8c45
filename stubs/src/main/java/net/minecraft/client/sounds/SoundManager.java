// Stand-in for the host's net.minecraft.client.sounds.SoundManager: no audio is played; the sounds asked for are
// kept (what is playing, and every sound started, in order) so they can be read back.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> started = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
        started.add(sound);
    }
}
