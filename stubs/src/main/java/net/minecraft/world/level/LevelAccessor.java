// Stand-in for the host's net.minecraft.world.level.LevelAccessor: a level as seen by game code: server, random, time, sounds and particles (which do nothing).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkSource;

public interface LevelAccessor extends LevelReader, LevelWriter {
    MinecraftServer getServer();

    RandomSource getRandom();

    ChunkSource getChunkSource();

    long getGameTime();

    long getDayTime();

    Difficulty getDifficulty();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    // Sound and particles reach no one in the stand-in: these do nothing.
    default void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** As the Player form; a sound made by any entity (it plays nothing here). */
    default void playSound(net.minecraft.world.entity.Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * In the game a server level sends this event to nearby players; here it does nothing.
     */
    default void levelEvent(Player except, int type, BlockPos pos, int data) {
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }
}
