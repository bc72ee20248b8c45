/*
 * Runs the solar-form ability on the server while the persistent "solarEnvoyActive" flag holds and
 * the ability is usable. During that time it charges spirituality every 10 ticks, keeps the entity
 * flying and morphed into the flaring sun entity, and burns non-allies every 15 ticks; at sequence
 * 1 or lower it also destroys nearby projectiles every 5 ticks. When the flag or the cost check
 * fails, it clears the flag, unmorphs the entity and removes itself from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

public class SolarEnvoyTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        if (player.level().isClientSide()) return;

        CompoundTag tag = player.getPersistentData();
        // Either failure shuts the form down the same way. Writing false here also turns a missing
        // flag into an explicit false, so the layer leaves the loop on the first pass after the
        // ability is lost.
        if (!tag.getBoolean("solarEnvoyActive") || !BeyonderUtil.canUseAbility(player, ItemInit.SOLAR_ENVOY.get())) {
            tag.putBoolean("solarEnvoyActive", false);
            MorphUtil.unmorph(player);
            EventManager.removeFromRegularLoop(player, EFunctions.SOLAR_ENVOY.get());
            return;
        }

        if (player.tickCount % 10 == 0) {
            // The cost is 100 spirituality per 10 ticks. With 150 left, one payment succeeds, and
            // the next check 10 ticks later ends the form and shows a message to players.
            if (BeyonderUtil.getSpirituality(player) >= 100) {
                BeyonderUtil.useSpirituality(player, 100);
            } else {
                tag.putBoolean("solarEnvoyActive", false);
                MorphUtil.unmorph(player);
                EventManager.removeFromRegularLoop(player, EFunctions.SOLAR_ENVOY.get());
                if (player instanceof Player p) {
                    p.displayClientMessage(Component.literal("Your solar form fades — not enough spirituality.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
        }

        BeyonderUtil.startFlyingNoForceFlying(player, 0.1f, 30);

        if (player.tickCount % 2 == 0 && player.level() instanceof ServerLevel serverLevel) {
            // The morph is rechecked every other tick and reapplied if it was lost, rather than
            // being set only once.
            if (!MorphUtil.hasMorph(player)) {
                MorphUtil.morph(player, EntityInit.FLARING_SUN_ENTITY.get());
            }
        }

        int sequence = BeyonderUtil.getSequence(player);

        if (player.tickCount % 15 == 0) {
            float damage = BeyonderUtil.getDamage(player, ItemInit.SOLAR_ENVOY.get());
            // Sequence 1 or lower widens the burn radius from 7 to 12 and scales the damage. With
            // damage 10, a non-purifiable target of 100 max health takes 10*8 + 100*0.3 = 110,
            // while purifiable targets take 40 purification damage.
            if (sequence <= 1) {
                for (LivingEntity nearby : BeyonderUtil.getNonAlliesNearby(player, 12f)) {
                    if (BeyonderUtil.isPurifiable(nearby)) {
                        BeyonderUtil.applyPurificationDamage(player, nearby, damage * 4f, 100f);
                    } else {
                        nearby.hurt(BeyonderUtil.holyFireSource(player, nearby), damage * 8f + nearby.getMaxHealth() * 0.3f);
                    }
                    BeyonderUtil.applyHolyBurn(player, nearby, 10, 1f);
                }
            } else {
                for (LivingEntity nearby : BeyonderUtil.getNonAlliesNearby(player, 7.0f)) {
                    if (BeyonderUtil.isPurifiable(nearby)) {
                        // The last purification argument shrinks as the sequence number rises but
                        // never goes below 4. Sequence 5 gives 12 - 5 = 7, and sequence 9 gives
                        // max(4, 3) = 4.
                        BeyonderUtil.applyPurificationDamage(player, nearby, damage, Math.max(4f, 12f - sequence));
                    } else {
                        nearby.hurt(BeyonderUtil.holyFireSource(player, nearby), damage);
                    }
                    BeyonderUtil.applyHolyBurn(player, nearby, 5, 1f);
                }
            }
        }

        if (sequence <= 1 && player.tickCount % 5 == 0) {
            for (Projectile proj : BeyonderUtil.getEntitiesNearby(player, Projectile.class, 12.0)) {
                // Projectiles fired by this entity, and those whose living owner is at sequence 0,
                // survive. Every other projectile within 12 blocks gets a flame burst and is
                // discarded.
                if (proj.getOwner() == player) continue;
                if (proj.getOwner() instanceof LivingEntity owner && BeyonderUtil.getSequence(owner) == 0) continue;
                if (player.level() instanceof ServerLevel sl) {
                    BeyonderUtil.sendForcedParticles(sl, ParticleTypes.FLAME, proj.getX(), proj.getY(), proj.getZ(), 10, 0.2, 0.2, 0.2, 0.05);
                }
                proj.discard();
            }
        }
    }

    @Override
    public String getID() {
        return "SolarEnvoyTick";
    }
}
