/*
 * Keeps an active Kingdom of Light running on the server, and shuts it down when its flag, ability
 * access, dimension or spirituality fails. On every tick it drains spirituality and keeps the
 * stored center loaded. On every 20th tick it applies the domain, maintains four suns and keeps
 * one wall entity sized to the kingdom radius. Suns and wall are tracked by UUIDs in the user's
 * persistent data, so they are found again on later updates or respawned if they can no longer be
 * resolved.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.entity.UnshadowedDomainEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.KingdomOfLight;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.UnshadowedDomain;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ChunkLoadingUtil;

public class KingdomOfLightTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity user = event.getEntity();
        if (user.level().isClientSide()) return;

        CompoundTag tag = user.getPersistentData();
        // Deactivation is checked before any drain, so a disabled kingdom costs nothing.
        if (!tag.getBoolean("kingdomOfLightActive") || !BeyonderUtil.canUseAbility(user, ItemInit.KINGDOM_OF_LIGHT.get())) {
            KingdomOfLight.deactivate(user);
            return;
        }
        if (!KingdomOfLight.isInKingdomDimension(user)) {
            KingdomOfLight.deactivate(user);
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("The Kingdom of Light fades as you leave its world.")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        float kolDamage = BeyonderUtil.getDamage(user, ItemInit.KINGDOM_OF_LIGHT.get());
        // The cast applies before the division, so integer division floors the result, and the
        // minimum is 6. For example, a damage of 50 gives 8 per tick, and a damage of 30 gives 5,
        // which is raised to 6.
        int drainPerTick = Math.max(6, (int) kolDamage / 6);
        if (BeyonderUtil.getSpirituality(user) < drainPerTick) {
            KingdomOfLight.deactivate(user);
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("The Kingdom of Light crumbles — not enough spirituality.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        BeyonderUtil.useSpirituality(user, drainPerTick);

        int sequence = BeyonderUtil.getSequence(user);
        float radius = KingdomOfLight.getKingdomRadius(user);
        // The center comes from the coordinates stored in NBT, not from the user's current
        // position.
        Vec3 center = new Vec3(tag.getDouble("kingdomOfLightX"),
                tag.getDouble("kingdomOfLightY"),
                tag.getDouble("kingdomOfLightZ"));

        if (!(user.level() instanceof ServerLevel serverLevel)) return;

        // The center is kept ticking on every tick, not only on update ticks, so that the sun and
        // wall checks for a loaded center can pass.
        keepCenterLoaded(serverLevel, center);

        if (!tag.getBoolean("kingdomOfLightLightSpawned")) {
            tag.putBoolean("kingdomOfLightLightSpawned", true);
        }

        // Once per 20 ticks, the domain, suns and wall are refreshed.
        if (user.tickCount % 20 == 0) {
            UnshadowedDomain.applyDomain(user, center, sequence, radius, kolDamage, true);
            tickSuns(user, tag, center, radius, kolDamage);

            net.minecraft.world.entity.Entity wall = tag.hasUUID("kingdomOfLightWall")
                    ? serverLevel.getEntity(tag.getUUID("kingdomOfLightWall"))
                    : null;
            // An existing wall only has its radius updated. A new wall is spawned only when the
            // center block is loaded, and its UUID replaces the stale one.
            if (wall instanceof UnshadowedDomainEntity domainWall) {
                domainWall.setRadius(radius);
            } else if (serverLevel.isLoaded(BlockPos.containing(center))) {
                UnshadowedDomainEntity newWall = new UnshadowedDomainEntity(serverLevel, user, radius);
                newWall.setPos(center.x, center.y, center.z);
                newWall.setCenter(center.x, center.y, center.z);
                serverLevel.addFreshEntity(newWall);
                tag.putUUID("kingdomOfLightWall", newWall.getUUID());
            }
        }
    }

    private static void keepCenterLoaded(ServerLevel level, Vec3 center) {
        ChunkLoadingUtil.keepAreaTicking(level, BlockPos.containing(center), 128.0);
    }

    /**
     * Called once per 20-tick update. It uses a respawn cooldown, a shared growing scale and four
     * UUID slots, which it either resolves or refills.
     */
    private static void tickSuns(LivingEntity user, CompoundTag tag, Vec3 center, float radius, float kolDamage) {
        if (!(user.level() instanceof ServerLevel serverLevel)) return;
        if (!serverLevel.isLoaded(BlockPos.containing(center))) return;

        int respawn = tag.getInt("kingdomOfLightSunRespawn");
        // The cooldown drops by 20 because this method runs every 20 ticks, and the result is
        // clamped at 0. For example, 50 becomes 30, then 10, then 0, so three updates are skipped.
        if (respawn >= 1) {
            tag.putInt("kingdomOfLightSunRespawn", Math.max(0, respawn - 20));
            return;
        }

        // Grow the shared sun scale by 3 per update until it reaches its cap
        float sunScale = tag.getFloat("kingdomOfLightSunScale");
        // Starting from 0, the scale goes 3, 6, … 36 and is then clamped to 37.5, so it takes 13
        // updates to reach the cap.
        if (sunScale < 75 * 0.5f) {
            sunScale = Math.min(75 * 0.5f, sunScale + 3);
            tag.putFloat("kingdomOfLightSunScale", sunScale);
        }

        for (int i = 0; i < 4; i++) {
            FlaringSunEntity sun = null;
            if (tag.hasUUID("kingdomOfLightSun" + i)) {
                net.minecraft.world.entity.Entity resolved = serverLevel.getEntity(tag.getUUID("kingdomOfLightSun" + i));
                if (resolved instanceof FlaringSunEntity resolvedSun) {
                    sun = resolvedSun;
                }
            }
            // A missing or unresolvable sun is respawned at a quarter-turn angle for its slot, 110
            // blocks above the center. For example, with a radius of 200 the distance is min(200,
            // 100) × 0.7 = 70, so slot 1 sits at offset (≈0, 110, 70).
            if (sun == null) {
                double distance = Math.min(radius, 100.0) * 0.7;
                double angle = i * (Math.PI / 2);
                double xOffset = Math.cos(angle) * distance;
                double zOffset = Math.sin(angle) * distance;
                double yOffset = 110;
                Vec3 pos = center.add(xOffset, yOffset, zOffset);
                sun = KingdomOfLight.spawnKingdomSun(serverLevel, pos, user, kolDamage * 0.5f, 75 * 0.5f);
                tag.putUUID("kingdomOfLightSun" + i, sun.getUUID());
            } else {
                sun.setOwner(user);
                // An existing sun's max life is pushed to 100 ticks past its current age on each
                // update.
                sun.setMaxLife(sun.tickCount + 100);
            }
            BeyonderUtil.setTargetScale(sun, sunScale);
        }
    }

    @Override
    public String getID() { return "KingdomOfLightTick"; }
}
