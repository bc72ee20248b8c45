// Stand-in for the host's net.minecraft.client.sounds.SoundManager: no audio is played; the sounds asked for are
// kept (what is playing, and every sound started, in order) so they can be read back.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> started = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
        started.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        play(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }

    public void stop(ResourceLocation location, net.minecraft.sounds.SoundSource source) {
        playing.removeIf(s -> (location == null || s.getLocation().equals(location)) && (source == null || s.getSource() == source));
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Every sound started so far, oldest first. */
    public List<SoundInstance> getStartedSounds() {
        return Collections.unmodifiableList(started);
    }
}
