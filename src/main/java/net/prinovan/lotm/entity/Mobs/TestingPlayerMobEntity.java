/*
 * Abstract base for passive debug mobs that each own a server-side FakePlayer proxy, created
 * lazily on a server tick and moved to the mob's position and rotation every tick after.
 * Subclasses supply the display name, the profile key, one-time stat setup and per-tick tester
 * logic, and refreshProxyStats is an optional per-tick hook. The proxy is registered in
 * TestingPlayerRegistry when it is created and unregistered when the mob is removed. The mob
 * itself never despawns.
 */
package net.prinovan.lotm.entity.Mobs;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;

import org.jetbrains.annotations.Nullable;

/** Debug mob backed by a FakePlayer proxy. */
public abstract class TestingPlayerMobEntity extends PlayerMobEntity {

    @Nullable
    private FakePlayer proxyPlayer;

    /**
     * The entity type is cast unchecked to fit the parent constructor, and persistence is required
     * so the mob is not despawned.
     */
    protected TestingPlayerMobEntity(EntityType<? extends PlayerMobEntity> type, Level level) {
        super((EntityType<PlayerMobEntity>) type, level);
        this.setPersistenceRequired();
    }

    @Override
    protected void registerGoals() {
        // Debug actors stay passive.
    }

    @Override
    public void checkDespawn() {
        // Debug NPCs never despawn automatically.
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // On the server the name is refreshed and the proxy ensured before use; if ensureProxy
        // leaves the proxy null, the tester hooks are skipped for that tick.
        if (!this.level().isClientSide()) {
            updateDebugName();
            ensureProxy();
            if (this.proxyPlayer != null) {
                syncProxyWithEntity();
                refreshProxyStats(this.proxyPlayer);
                tickTesterServer(this.proxyPlayer);
            }
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        if (!this.level().isClientSide()) {
            cleanupProxy();
        }
    }

    /**
     * Returns early once a proxy exists, so configureProxyStats runs once per proxy; the proxy is
     * registered before its stats are configured.
     */
    private void ensureProxy() {
        if (this.proxyPlayer != null) {
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        GameProfile profile = new GameProfile(generateProfileId(), generateProfileName());
        this.proxyPlayer = FakePlayerFactory.get(serverLevel, profile);
        this.proxyPlayer.setCustomName(Component.literal(debugEntityName()));
        this.proxyPlayer.setCustomNameVisible(false);
        this.proxyPlayer.setYBodyRot(this.getYRot());
        TestingPlayerRegistry.register(this.proxyPlayer);
        configureProxyStats(this.proxyPlayer);
    }

    /**
     * Hashes the profile key and this entity's UUID into a name-based UUID, so the same entity and
     * key always yield the same proxy id.
     */
    private UUID generateProfileId() {
        String seed = "lotm:test:" + profileKey() + ":" + this.getUUID();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Trimmed to 16 characters, the player name length limit; for example, a 20-character key
     * keeps its first 16.
     */
    private String generateProfileName() {
        String base = profileKey();
        if (base.length() > 16) {
            return base.substring(0, 16);
        }
        return base;
    }

    private void updateDebugName() {
        Component desired = Component.literal(debugEntityName());
        if (!desired.equals(this.getCustomName())) {
            this.setCustomName(desired);
        }
        this.setCustomNameVisible(true);
    }

    /**
     * Moves the proxy onto the mob, clears its motion and refills its health to max each tick, so
     * it stays aligned with the mob and at full health.
     */
    private void syncProxyWithEntity() {
        if (this.proxyPlayer == null) {
            return;
        }
        var pos = this.position();
        this.proxyPlayer.absMoveTo(pos.x, pos.y, pos.z, this.getYRot(), this.getXRot());
        this.proxyPlayer.setDeltaMovement(Vec3.ZERO);
        this.proxyPlayer.setYBodyRot(this.getYRot());
        this.proxyPlayer.setXRot(this.getXRot());
        this.proxyPlayer.setHealth(this.proxyPlayer.getMaxHealth());
    }

    /**
     * Removes the proxy from the registry and drops the reference; this does nothing if no proxy
     * was ever created.
     */
    private void cleanupProxy() {
        if (this.proxyPlayer != null) {
            TestingPlayerRegistry.unregister(this.proxyPlayer.getUUID());
            this.proxyPlayer = null;
        }
    }

    @Nullable
    protected FakePlayer getProxyPlayer() {
        return this.proxyPlayer;
    }

    /** Optional hook for recalculating stats every tick. */
    protected void refreshProxyStats(FakePlayer proxyPlayer) {
    }

    protected abstract void configureProxyStats(FakePlayer proxyPlayer);

    protected abstract void tickTesterServer(FakePlayer proxyPlayer);

    /** Entity name shown in-game. */
    protected abstract String debugEntityName();

    /** Deterministic key used when generating the FakePlayer profile/UUID. */
    protected abstract String profileKey();
}
