// Stand-in for the host's net.minecraft.client.particle.ParticleEngine: makes particles with the providers
// registered for their types (RegisterParticleProvidersEvent), keeps the live ones and ticks them, dropping
// the dead. A sprite-set provider gets its type's sprite set, read from assets/<ns>/particles/<name>.json when
// that file is on the classpath.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    /** Makes a type's provider from its sprite set (how sprite-based providers are registered). */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A type's sprites, in the order its particle definition lists them. */
    public static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            // An empty set gives null here; the game's sprite set passes the size to nextInt,
            // which throws on zero.
            return sprites.isEmpty() ? null : sprites.get(random.nextInt(sprites.size()));
        }

        public void rebuild(List<TextureAtlasSprite> newSprites) {
            sprites.clear();
            sprites.addAll(newSprites);
        }
    }

    private final Minecraft minecraft;
    private final Map<ParticleType<?>, Object> registrations;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> toAdd = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine(Minecraft minecraft, Map<ParticleType<?>, Object> registrations) {
        this.minecraft = minecraft;
        this.registrations = registrations;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
        toAdd.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ParticleProvider<?> providerFor(ParticleType<?> type) {
        ParticleProvider<?> known = providers.get(type);
        if (known != null) return known;
        Object registration = registrations.get(type);
        ParticleProvider<?> provider = null;
        if (registration instanceof ParticleProvider<?> p) {
            provider = p;
        } else if (registration instanceof SpriteParticleRegistration<?> r) {
            provider = r.create(spriteSet(type));
        } else if (registration instanceof ParticleProvider.Sprite<?> s) {
            MutableSpriteSet set = spriteSet(type);
            ParticleProvider.Sprite raw = s;
            provider = (opts, lvl, x, y, z, dx, dy, dz) -> {
                TextureSheetParticle particle = raw.createParticle(opts, lvl, x, y, z, dx, dy, dz);
                if (particle != null) particle.pickSprite(set);
                return particle;
            };
        }
        if (provider != null) providers.put(type, provider);
        return provider;
    }

    /** The type's sprite set, filled from its particle definition. */
    public MutableSpriteSet spriteSet(ParticleType<?> type) {
        return spriteSets.computeIfAbsent(type, t -> {
            MutableSpriteSet set = new MutableSpriteSet();
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(t);
            if (id != null) set.rebuild(loadSprites(id));
            return set;
        });
    }

    private List<TextureAtlasSprite> loadSprites(ResourceLocation id) {
        List<TextureAtlasSprite> out = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return out;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("textures")) return out;
            TextureAtlas atlas = minecraft.getModelManager().getAtlas(TextureAtlas.LOCATION_PARTICLES);
            for (JsonElement e : json.getAsJsonArray("textures")) {
                out.add(atlas.getSprite(ResourceLocation.parse(e.getAsString())));
            }
        } catch (java.io.IOException | RuntimeException e) {
            throw new IllegalStateException("Bad particle definition " + path, e);
        }
        return out;
    }

    /** Makes and adds a particle for the options, if its type has a provider; returns it (or null). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // The game's engine passes its own level even when that level is null; this stub falls
        // back to the client's level and makes nothing when both are null.
        ClientLevel lvl = level != null ? level : minecraft.level;
        if (lvl == null) return null;
        ParticleProvider provider = providerFor(options.getType());
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, lvl, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        toAdd.add(particle);
    }

    public void tick() {
        // The game's engine ticks the live particles first and then adds the queued ones, into
        // per-render-type queues capped at 16384. Here queued particles join first, are ticked in
        // the same tick, and have no cap.
        particles.addAll(toAdd);
        toAdd.clear();
        List<Particle> alive = new ArrayList<>(particles.size());
        for (Particle p : particles) {
            p.tick();
            if (p.isAlive()) alive.add(p);
        }
        particles.clear();
        particles.addAll(alive);
    }
}
