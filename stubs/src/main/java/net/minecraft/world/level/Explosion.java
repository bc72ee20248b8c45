// Stand-in for the host's net.minecraft.world.level.Explosion: an explosion in a level: finds the blocks it breaks and the entities it hits, then applies both.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, getIndirectSourceEntity(source));
        this.damageCalculator = calculator != null ? calculator : new ExplosionDamageCalculator();
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    /**
     * Collects the blocks inside the radius whose resistance the (randomly varied) power beats,
     * posts ExplosionEvent.Detonate, then hurts and pushes the entities within twice the radius.
     */
    public void explode() {
        // The game casts rays from the center that lose power at each step, so blocks shield those
        // behind them; this stub tests each block in the sphere once, and its entity damage and
        // push ignore line of sight, knockback resistance and ignoreExplosion.
        int r = Mth.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist > radius) continue;
                    BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                    if (level.isOutsideBuildHeight(pos)) continue;
                    BlockState state = level.getBlockState(pos);
                    Optional<Float> resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, state.getFluidState());
                    if (resistance.isEmpty()) continue;
                    float power = radius * (0.7F + level.random.nextFloat() * 0.6F) - (float) dist;
                    power -= (resistance.get() + 0.3F) * 0.3F;
                    if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) toBlow.add(pos);
                }
            }
        }
        float diameter = radius * 2.0F;
        AABB area = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = level.getEntities(source, area, e -> true);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, entities));
        Vec3 c = center();
        for (Entity e : entities) {
            double dist = Math.sqrt(e.distanceToSqr(c)) / diameter;
            if (dist > 1.0) continue;
            Vec3 push = e.position().subtract(c);
            if (push.lengthSqr() < 1.0E-8) continue;
            if (damageCalculator.shouldDamageEntity(this, e)) e.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, e));
            double impact = 1.0 - dist;
            Vec3 knock = push.normalize().scale(impact);
            e.setDeltaMovement(e.getDeltaMovement().add(knock));
            if (e instanceof Player p && !p.isSpectator()) hitPlayers.put(p, knock);
        }
    }

    /** Breaks the collected blocks (dropping them when asked) and sets fire when the explosion makes fire. */
    public void finalizeExplosion(boolean spawnParticles) {
        // spawnParticles is ignored here. DESTROY_WITH_DECAY never drops, and TRIGGER_BLOCK breaks
        // and drops like DESTROY; in the game, decay drops by chance and TRIGGER_BLOCK only
        // triggers blocks without breaking them.
        if (interactsWithBlocks()) {
            for (BlockPos pos : toBlow) {
                if (!level.getBlockState(pos).isAir()) level.destroyBlock(pos, blockInteraction != BlockInteraction.DESTROY_WITH_DECAY, source);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                }
            }
        }
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    /** Who caused it: a living source itself, or the owner of a projectile. */
    public static LivingEntity getIndirectSourceEntity(Entity source) {
        // The game also credits the owner of a primed TNT; this stub returns null for TNT.
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
