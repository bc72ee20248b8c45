// Stand-in for the host's net.minecraft.world.entity.LightningBolt: strikes the entities around it once (unless only visual), then goes.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private float damage = 5.0F;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noCulling = true;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike the game, entities are struck on the first tick only, with no fire, sound or
        // struck-by-lightning event.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel serverLevel) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(3.0, 3.0, 3.0), Entity::isAlive)) {
                entity.thunderHit(serverLevel, this);
            }
        }
        if (--life < 0) {
            discard();
        }
    }

    @Override
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
    }
}
