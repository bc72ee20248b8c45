// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level (a real
// Level of its own: entities, blocks, time). Particles added to it are made by the client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;
    private net.minecraft.world.item.crafting.RecipeManager recipeManager;
    private net.minecraft.world.item.alchemy.PotionBrewing potionBrewing;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        super(dimension, dimensionType, true, RandomSource.create());
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /**
     * How bright the sky is (0.2 at night to 1 at noon), dimmed by rain and thunder: from the sun's angle at
     * this time of day.
     */
    public float getSkyDarken(float partialTick) {
        float timeOfDay = getTimeOfDay(partialTick);
        float light = 1.0F - ((float) Math.cos(timeOfDay * Math.PI * 2) * 2.0F + 0.2F);
        light = 1.0F - Math.max(0.0F, Math.min(1.0F, light));
        light *= 1.0F - getRainLevel(partialTick) * 5.0F / 16.0F;
        light *= 1.0F - getThunderLevel(partialTick) * 5.0F / 16.0F;
        return light * 0.8F + 0.2F;
    }

    /**
     * The recipes the server sends the client: the same data recipes, read with this level's registries on first
     * use.
     */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new net.minecraft.world.item.crafting.RecipeManager(registryAccess);
        return recipeManager;
    }

    /** The brewing ingredients the server sends the client: the game's own. */
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        if (potionBrewing == null) potionBrewing = net.minecraft.world.item.alchemy.PotionBrewing.bootstrap();
        return potionBrewing;
    }

    /** One client tick: the level's clock moves on, and the time of day with it unless the daylight cycle is off. */
    public void tick() {
        gameTime++;
        if (getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    /** Adds an entity the server told about. */
    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        // Force is ignored and every particle is made, unlike Minecraft, which drops unforced ones
        // beyond 32 blocks of the camera or by the particles setting.
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, false, x, y, z, dx, dy, dz);
    }
}
