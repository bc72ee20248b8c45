/*
 * Drives a shadow curse kept in the entity's persistent data: "curseShadow" is a countdown,
 * "curseShadowDamage" is the damage per hit, and "curseShadowUser" is the UUID of the entity
 * credited with the damage. Each server tick lowers the countdown. While the entity is near
 * shadow, the tick refreshes shadow ground, and once every 20 ticks of the entity's age it deals
 * the damage and spawns a short-lived BlackEntity. A shadow ruler has the curse cleared at once.
 * When no countdown is left, the layer removes itself from the entity's loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class ShadowCurseHurtLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        if (living.level().isClientSide()) {
            return;
        }
        int curse = tag.getInt("curseShadow");
        // A shadow ruler is immune: the countdown becomes 0, so control falls to the else branch
        // and the layer removes itself on this same tick.
        if (curse >= 1 && SecretsSupplicantClass.isShadowRuler(living)) {
            curse = 0;
            tag.remove("curseShadow");
        }
        // The countdown drops on every tick whether or not the entity is near shadow, so time
        // spent away from shadow still uses up the curse.
        if (curse >= 1) {
            curse--;
            tag.putInt("curseShadow", curse);
            int damage = tag.getInt("curseShadowDamage");
            if (BeyonderUtil.closeToShadow(living)) {
                BeyonderUtil.setShadowGroundServer(living, 12, 40);
                if (tag.contains("curseShadowUser")) {
                    LivingEntity livingEntity = BeyonderUtil.getLivingEntityFromUUID(living.level(), tag.getUUID("curseShadowUser"));
                    // A hit needs the user to be loaded in this level, and tickCount % 20 limits
                    // hits to one tick in twenty.
                    if (livingEntity != null && living.tickCount % 20 == 0) {
                        living.hurt(BeyonderUtil.genericSource(livingEntity, living), damage);
                        SecretsSupplicantClass.depraveWithDarkness(livingEntity, living, damage);
                        int random = (int) BeyonderUtil.getPositiveRandomInRange(6);
                        // The random value picks a direction in steps of 72 degrees: 2 gives 4π/5,
                        // which is 144 degrees, and 5 would land on the same point as 0.
                        double angle = 2 * Math.PI * random / 5;
                        float entityWidth = living.getBbWidth();
                        double entityX = living.getX();
                        double entityZ = living.getZ();
                        double entityHeight = living.getBbHeight();
                        double entityY = living.getY();
                        int surfaceY = (int) BeyonderUtil.findSurfaceY(living, entityX, entityZ, living.level().dimension());
                        // The spawn point sits two bounding-box widths from the entity, so the
                        // horizontal gap is 2 * width at any angle, which is 1.2 for an entity 0.6
                        // wide.
                        double spawnX = entityX + Math.cos(angle) * entityWidth * 2;
                        double spawnZ = entityZ + Math.sin(angle) * entityWidth * 2;
                        double spawnY = surfaceY + entityHeight;
                        BlackEntity blackEntity = new BlackEntity(EntityInit.BLACK_ENTITY.get(), living.level());
                        // The BlackEntity is placed at surface height, not at spawnY; spawnY only
                        // feeds the pitch.
                        blackEntity.teleportTo(spawnX, surfaceY, spawnZ);
                        blackEntity.setCube();
                        blackEntity.setShadow(true);
                        // An entity 1.8 tall that stands at surface height gives a length of 1.8 *
                        // 4 = 7.2.
                        blackEntity.setLength((float) ((float) (entityHeight * 4) + entityY - surfaceY));
                        blackEntity.setWidth(entityWidth * 0.3f);
                        blackEntity.setHeight(entityWidth * 0.3f);
                        double dx = entityX - spawnX;
                        double dz = entityZ - spawnZ;
                        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
                        // dy always works out to -height / 2, so for height 1.8 and width 0.6 the
                        // pitch is atan2(-0.9, 1.2), about -36.9 degrees.
                        double dy = surfaceY + entityHeight / 2 - spawnY;
                        float pitch = (float) Math.toDegrees(Math.atan2(dy, horizontalDistance));
                        blackEntity.setCustomYaw(yaw);
                        // A tilt of random * 9 degrees is added, made negative for even values: 3
                        // gives +27 and 2 gives -18.
                        float blackAngle = random * 9;
                        if (random % 2 == 0) {
                            blackAngle *= -1.0f;
                        }
                        blackEntity.setCustomPitch(pitch + blackAngle);
                        blackEntity.setCustomRoll(0.0f);
                        blackEntity.setMaxLife(5);
                        living.level().addFreshEntity(blackEntity);
                    }
                }
            }
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.SHADOW_CURSE_HURT_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "ShadowCurseHurtEventID";
    }
}
