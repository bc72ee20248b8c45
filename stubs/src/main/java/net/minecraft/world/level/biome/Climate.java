// Stand-in for the host's net.minecraft.world.level.biome.Climate: climate points; the sampler gives temperature and humidity from seeded value noise.
package net.minecraft.world.level.biome;

import java.util.List;
import com.mojang.datafixers.util.Pair;

public class Climate {
    /** Where a biome sits in climate space. */
    public record ParameterPoint(float temperature, float humidity) {
        double distanceSq(TargetPoint t) {
            double dt = temperature - t.temperature(), dh = humidity - t.humidity();
            return dt * dt + dh * dh;
        }
    }

    /** A sampled climate at one place, each value in [-1, 1]. */
    public record TargetPoint(float temperature, float humidity) {
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        /** The value whose point is nearest the target. */
        public T findValue(TargetPoint target) {
            T best = null;
            double bestD = Double.MAX_VALUE;
            for (Pair<ParameterPoint, T> p : values) {
                double d = p.getFirst().distanceSq(target);
                if (d < bestD) {
                    bestD = d;
                    best = p.getSecond();
                }
            }
            return best;
        }
    }

    public static class Sampler {
        private final long seed;

        public Sampler(long seed) {
            this.seed = seed;
        }

        /** Smooth value noise over 64-block cells, one field for temperature and one for humidity. */
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            // Only temperature and humidity come from hashed value noise, and quartY is ignored;
            // vanilla samples six climate parameters from the noise router's density functions.
            double x = quartX / 16.0, z = quartZ / 16.0;
            return new TargetPoint((float) (noise(x, z, seed) * 2 - 1), (float) (noise(x, z, seed ^ 0x5DEECE66DL) * 2 - 1));
        }

        private static double noise(double x, double z, long seed) {
            long ix = (long) Math.floor(x), iz = (long) Math.floor(z);
            double fx = x - ix, fz = z - iz;
            fx = fx * fx * (3 - 2 * fx);
            fz = fz * fz * (3 - 2 * fz);
            double a = hash(ix, iz, seed), b = hash(ix + 1, iz, seed), c = hash(ix, iz + 1, seed), d = hash(ix + 1, iz + 1, seed);
            return a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
        }

        private static double hash(long x, long z, long seed) {
            long h = x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL + seed;
            h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
            h ^= h >>> 29;
            return (h & 0xFFFFFFL) / (double) 0xFFFFFF;
        }
    }
}
