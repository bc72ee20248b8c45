/*
 * On a hit against a purifiable living target, and only when the attacker is in a server level,
 * deals purification damage whose amount is read from the weapon's own stored data. It then draws
 * a diagonal slash of light particles across the target. The level argument is not used here.
 */
package net.prinovan.lotm.enchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class CleaveOfPurificationEnchantment {
    public static void onHit(LivingEntity attacker, Entity target, int level, ItemStack weapon) {
        if (!(target instanceof LivingEntity livingTarget) || !(attacker.level() instanceof ServerLevel server)) return;
        if (!BeyonderUtil.isPurifiable(livingTarget)) return;
        // The amount is stored per weapon under the cleaveOfPurificationDamage key, so different
        // weapons carrying this enchantment can hit for different amounts.
        float purificationdamage = ItemNbt.read(weapon).getInt("cleaveOfPurificationDamage");
        BeyonderUtil.applyPurificationDamage(attacker, livingTarget, purificationdamage, 0f);
        spawnDiagonalCleave(server, livingTarget);
    }
    private static void spawnDiagonalCleave(ServerLevel level, LivingEntity target) {
        double x = target.getX();
        double y = target.getY();
        double z = target.getZ();
        // The slash is scaled to the target's doubled box height. For a 1.8-tall target, height is
        // 3.6, so the slash runs from y + 5.76 down to y - 1.44.
        double height = target.getBbHeight() * 2;
        double width = target.getBbWidth();
        double startX = x + width * 1.2;
        double startY = y + height * 1.6;
        double endX = x - width * 1.2;
        double endY = y + height * -0.4;
        // t = i / 44 runs from 0 to 1 inclusive, so the first and last particles sit exactly on
        // the start and end points.
        int points = 45;
        for (int i = 0; i < points; i++) {
            double t = (double) i / (points - 1);
            double px = startX + (endX - startX) * t;
            double py = startY + (endY - startY) * t;
            // The slash lies in the plane of the target's z, so it only runs diagonally in x and
            // y.
            double pz = z + 0.0 * t;
            // Each point picks one of three light particle types with roughly equal odds. Each
            // call sends 6 particles with zero spread and zero speed.
            double random = Math.random();
            if (random < 0.33) {
                level.sendParticles(ParticleInit.HURRICANE_OF_LIGHT_PARTICLE_3.get(),px, py, pz,6,0, 0, 0, 0);
            } else if (random < 0.66) {
                level.sendParticles(ParticleInit.HURRICANE_OF_LIGHT_PARTICLE_2.get(),px,py,pz,6,0,0,0,0);
            } else {
                level.sendParticles(ParticleInit.HURRICANE_OF_LIGHT_PARTICLE_1.get(),px,py,pz,6,0,0,0,0);
            }
        }
    }
    }
