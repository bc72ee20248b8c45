package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncPossessedHostS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

// Wraith Possession: a player in wraith form right clicks a living entity to slip inside it.
// The wraith turns invisible and invulnerable and, after a short grace period, steers the host
// until the possession runs out, the wraith sneak-right-clicks out, or a player host struggles
// free. State lives in the persistent data of host and wraith; the host is ticked by the event loop.
// Left clicks while inside strike with the host's own attack.
public final class WraithPossession {

    private WraithPossession() {
    }

    // Right click in wraith form: possess the target, or sneak-right-click to leave the current host.
    public static void wraithPossessOnInteract(PlayerInteractEvent.EntityInteract event) {
        Player wraith = event.getEntity();
        if (wraith.level().isClientSide()) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (!WraithTransformation.isWraithForm(wraith)) return;
        if (!(wraith instanceof ServerPlayer)) return;
        // Wraith form replaces the normal interaction.
        event.setCanceled(true);

        // The event fires once per hand; only the main hand acts so one click does not act twice,
        // yet the off-hand interaction is still cancelled.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // While possessing, a plain right click does nothing; only sneaking leaves.
        if (isPossessing(wraith)) {
            if (wraith.isShiftKeyDown()) releaseFromWraith(wraith);
            return;
        }

        if (target == wraith) return;
        if (BeyonderUtil.areAllies(wraith, target)) {
            wraith.displayClientMessage(Component.literal("You have no quarrel with that one.").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (isPossessed(target)) {
            wraith.displayClientMessage(Component.literal("Something else is already inside it.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Just-expelled wraiths cannot immediately try again.
        if (wraith.getPersistentData().getInt("wraithPossessBlock") >= 1) {
            wraith.displayClientMessage(Component.literal("You are still reeling from being cast out.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Only targets of the wraith's own sequence or weaker; an evil spirit reaches one sequence higher.
        int maxTargetSequence = BeyonderUtil.getActualSequence(wraith) - (WraithTransformation.isEvilSpirit(wraith) ? 1 : 0);
        if (BeyonderUtil.getActualSequence(target) < maxTargetSequence) {
            wraith.displayClientMessage(Component.literal("That one is far too strong to enter.").withStyle(ChatFormatting.RED), true);
            return;
        }

        possess(wraith, target);
    }

    /**
     * The remaining-tick counter doubles as the possessed flag; release removes it, not just
     * zeroes it.
     */
    public static boolean isPossessed(LivingEntity entity) {
        return entity.getPersistentData().getInt("wraithPossessed") >= 1;
    }

    public static boolean isPossessing(LivingEntity entity) {
        return entity.getPersistentData().hasUUID("wraithPossessTarget");
    }

    // Duration grows with the wraith's own strength.
    public static void possess(LivingEntity wraith, LivingEntity host) {
        int sequence = BeyonderUtil.getSequence(wraith);
        // Example: sequence 5 gives 600 ticks, sequence 3 gives 1000; a weaker wraith at sequence
        // 7 gets 200.
        int durationTicks = 600 + (5 - sequence) * 200; // 30 seconds at sequence 5, 10 more per sequence stronger

        CompoundTag hostTag = host.getPersistentData();
        hostTag.putInt("wraithPossessed", durationTicks);
        // The starting total is kept so the tick can compute how far the possession has
        // progressed.
        hostTag.putInt("wraithPossessedTotal", durationTicks);
        hostTag.putUUID("wraithPossessOwner", wraith.getUUID());
        CompoundTag wraithTag = wraith.getPersistentData();
        wraithTag.putUUID("wraithPossessTarget", host.getUUID());
        // Grace is set before registering the tick so the first host tick already sees it.
        wraithTag.putInt("wraithPossessGrace", graceTime(host));

        EventManager.addToRegularLoop(host, EFunctions.WRAITH_POSSESSION_TICK.get());
        if (!(host instanceof Player)) {
            // Player hosts are never claimed, so release only unclaims non-players, keeping the
            // two symmetric.
            OwnershipUtils.claimEntity(host, wraith);
        }

        // Cleared again only in restoreWraith, so every exit path must pass through it.
        wraith.setInvulnerable(true);
        BeyonderUtil.setInvisible(wraith, true, 60);
        placeInside(wraith, host);
        // Hide the host's model from the possessor's own view.
        hideHostFromRider(wraith, host, true);

        if (host.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL, host.getX(), host.getY() + host.getBbHeight() / 2.0f, host.getZ(),
                    40, 0.4, 0.6, 0.4, 0.06);
            serverLevel.playSound(null, host.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.PLAYERS, 1.0f, 0.5f);
        }
        if (host instanceof Player victim) {
            victim.displayClientMessage(Component.literal("Something climbs inside you.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
        if (wraith instanceof Player wraithPlayer) {
            wraithPlayer.displayClientMessage(Component.literal("You settle into " + host.getName().getString() + " - sneak and right click to leave.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    private static int graceTime(LivingEntity host) {
        // Sequence 9 gives 20 ticks, sequence 5 gives 100; stronger hosts hold out longer before
        // being driven.
        return 20 + (9 - BeyonderUtil.getActualSequence(host)) * 20; // 1 second at sequence 9, 1 more per sequence stronger
    }

    // ==================== release ====================

    // Ends the possession of this host and restores its owning wraith.
    public static void release(LivingEntity host) {
        CompoundTag hostTag = host.getPersistentData();
        // Repeated calls, from death and the tick in the same moment, become no-ops once the
        // counter is removed.
        if (!hostTag.contains("wraithPossessed")) return;

        // The owner is resolved before its UUID is removed, otherwise the wraith could not be
        // restored.
        LivingEntity wraith = owner(host);
        hostTag.remove("wraithPossessed");
        hostTag.remove("wraithPossessedTotal");
        hostTag.remove("wraithPossessOwner");
        hostTag.remove("wraithStruggle");
        hostTag.remove("wraithStruggleHeld");
        EventManager.removeFromRegularLoop(host, EFunctions.WRAITH_POSSESSION_TICK.get());
        if (host instanceof Mob mob) {
            // Mobs were frozen by drive; AI comes back only here.
            mob.setNoAi(false);
        }
        if (!(host instanceof Player)) {
            OwnershipUtils.unclaimEntity(host);
        }
        if (host instanceof Player victim) {
            victim.displayClientMessage(Component.literal("Whatever was inside you lets go.").withStyle(ChatFormatting.GRAY), true);
        }

        if (wraith != null) restoreWraith(wraith, host);
    }

    // Eject by the wraith's own command, or when the wraith joins a level again after a logout or
    // level change. If the host can no longer be found here, or no longer holds this wraith, only
    // the wraith's side is cleared.
    public static void releaseFromWraith(LivingEntity wraith) {
        if (!isPossessing(wraith)) return;
        LivingEntity host = possessedHost(wraith);
        if (host != null && owner(host) == wraith) release(host);
        else restoreWraith(wraith, null); // stale target-only state
    }

    private static void restoreWraith(LivingEntity wraith, @Nullable LivingEntity host) {
        CompoundTag wraithTag = wraith.getPersistentData();
        wraithTag.remove("wraithPossessTarget");
        wraithTag.remove("wraithPossessGrace");
        wraith.setInvulnerable(false);
        BeyonderUtil.setInvisible(wraith, false, 0);
        if (host != null) {
            // Set the wraith down at the host and show the host's model again.
            placeInside(wraith, host);
            hideHostFromRider(wraith, host, false);
        }
        if (wraith instanceof Player wraithPlayer) {
            wraithPlayer.displayClientMessage(Component.literal("You pour back out.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    // Move the wraith to the host, eyes level with the host's, keeping its own facing.
    private static void placeInside(LivingEntity wraith, LivingEntity host) {
        // Raised only when the host's eyes are higher than the wraith's; never lowered below the
        // host's feet.
        double y = host.getY() + Math.max(0.0, host.getEyeHeight() - wraith.getEyeHeight());
        if (wraith instanceof ServerPlayer serverPlayer) {
            // Server players need the connection-aware teleport so the client is moved too.
            serverPlayer.teleportTo(serverPlayer.serverLevel(), host.getX(), y, host.getZ(),
                    wraith.getYRot(), wraith.getXRot());
        } else {
            wraith.teleportTo(host.getX(), y, host.getZ());
        }
        wraith.setDeltaMovement(Vec3.ZERO);
        // Cleared so a teleport from a height does not bank fall damage.
        wraith.fallDistance = 0.0f;
    }

    private static void hideHostFromRider(LivingEntity wraith, LivingEntity host, boolean hide) {
        if (wraith instanceof ServerPlayer serverPlayer) {
            // A hide lasting 40 ticks, resent every 10 ticks, never lapses; the unhide sends 0.
            LOTMNetworkHandler.sendToPlayer(new SyncPossessedHostS2C(hide, host.getUUID(), hide ? 40 : 0), serverPlayer);
        }
    }

    // Resolves the owning wraith of a hosted entity, or null if it's gone.
    @Nullable
    public static LivingEntity owner(LivingEntity host) {
        CompoundTag hostTag = host.getPersistentData();
        if (!hostTag.hasUUID("wraithPossessOwner")) return null;
        // UUID lookup needs a server level; on a client this always returns null.
        if (!(host.level() instanceof ServerLevel serverLevel)) return null;
        return serverLevel.getEntity(hostTag.getUUID("wraithPossessOwner")) instanceof LivingEntity living ? living : null;
    }

    // Resolves the host of a possessing wraith, or null if gone.
    @Nullable
    public static LivingEntity possessedHost(LivingEntity wraith) {
        CompoundTag wraithTag = wraith.getPersistentData();
        if (!wraithTag.hasUUID("wraithPossessTarget")) return null;
        if (!(wraith.level() instanceof ServerLevel serverLevel)) return null;
        return serverLevel.getEntity(wraithTag.getUUID("wraithPossessTarget")) instanceof LivingEntity living ? living : null;
    }

    // ==================== host ticker ====================

    // Runs every tick on a possessed host: counts the possession down, lets a player host struggle,
    // weakens the host and, once the grace period is over, drives it.
    public static void possessionTick(LivingTickEvent event) {
        LivingEntity host = event.getEntity();
        if (host.level().isClientSide()) return;
        CompoundTag hostTag = host.getPersistentData();
        int remaining = hostTag.getInt("wraithPossessed");
        // At 1 the possession ends instead of ticking to 0, so the host is never left with a
        // counter of zero.
        if (remaining <= 1) {
            release(host);
            return;
        }
        hostTag.putInt("wraithPossessed", remaining - 1);

        LivingEntity wraith = owner(host);
        // The wraith is gone, dead, out of wraith form or no longer inside this host - free the host.
        if (wraith == null || !wraith.isAlive() || !WraithTransformation.isWraithForm(wraith) || possessedHost(wraith) != host) {
            release(host);
            return;
        }

        // A player host that is not stronger than the wraith can struggle against the possession.
        if (host instanceof Player victim
                && BeyonderUtil.getActualSequence(host) <= BeyonderUtil.getActualSequence(wraith)) {
            // The host has already been released, so nothing below may run on it.
            if (struggle(victim, hostTag, wraith)) return; // released
        }

        CompoundTag wraithTag = wraith.getPersistentData();

        int grace = wraithTag.getInt("wraithPossessGrace");
        // Grace is read before the decrement; driving starts on the tick after it reaches 0.
        if (grace >= 1) wraithTag.putInt("wraithPossessGrace", grace - 1);

        // Keep the wraith hidden while inside.
        BeyonderUtil.setInvisible(wraith, true, 60);
        if (host.tickCount % 10 == 0) hideHostFromRider(wraith, host, true);
        // The longer the possession has lasted, the harder the host is slowed and weakened.
        int total = Math.max(1, hostTag.getInt("wraithPossessedTotal"));
        // Goes from 0 at the start to near 1 at the end; with 600 total and 150 left it is 0.75,
        // giving heavy weakness.
        float resistance = 1.0f - (float) remaining / total;
        if (host.tickCount % 20 == 0) {
            // Amplifier 0 before halfway, 2 after.
            BeyonderUtil.applyMobEffect(host, MobEffects.MOVEMENT_SLOWDOWN, 40, resistance < 0.5f ? 0 : 2, false, true);
            if (resistance >= 0.35f) {
                BeyonderUtil.applyMobEffect(host, MobEffects.WEAKNESS, 40, resistance >= 0.7f ? 2 : 0, false, true);
            }
            if (host instanceof Player) {
                // Player hosts cannot cast abilities while possessed; refreshed each second for 40
                // ticks.
                CorruptionAndLuckHandler.setCantUseAbility(host, hostTag, 40);
            }
        }
        if (grace <= 0) {
            drive(wraith, host);
        }

        if (host.tickCount % 10 == 0 && host.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL, host.getX(), host.getY() + host.getBbHeight() * 0.7, host.getZ(),
                    2, 0.3, 0.3, 0.3, 0.01);
        }
    }

    // Resisting the possession. Returns true if the host threw the wraith out.
    //
    // Each fresh press of sneak adds 20 to the bar, which decays by 5 every 10 ticks. At 400 the
    // wraith is torn out and blocked from possessing again for a while.
    private static boolean struggle(Player host, CompoundTag hostTag, LivingEntity wraith) {
        boolean held = host.isShiftKeyDown();
        // Edge detection: holding sneak counts once, only the press adds progress.
        boolean justPressed = held && !hostTag.getBoolean("wraithStruggleHeld");
        hostTag.putBoolean("wraithStruggleHeld", held);

        int resistance = 400;
        int progress = hostTag.getInt("wraithStruggle");
        if (justPressed) {
            progress += 20;
            
        } else if (host.tickCount % 10 == 0 && progress >= 1) {
            // At 20 a press against 5 per 10 ticks, pressing more than once every 40 ticks on
            // average is needed to make headway; 400 takes at least 20 presses.
            progress = Math.max(0, progress - 5);
        }

        if (progress < resistance) {
            hostTag.putInt("wraithStruggle", progress);
            if (justPressed) {
                // Example: progress 100 of 400 shows 25%.
                host.displayClientMessage(Component.literal("You strain against the thing inside you - " + (progress * 100 / resistance) + "%")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return false;
        }

        // Set before release, which does not touch the wraith's block value.
        wraith.getPersistentData().putInt("wraithPossessBlock", 200);
        release(host);
        host.displayClientMessage(Component.literal("You tear it out of yourself.").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
        if (wraith instanceof Player wraithPlayer) {
            wraithPlayer.displayClientMessage(Component.literal("It throws you out.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
        return true;
    }

    // The wraith steers: the host takes the wraith's facing and walks toward the wraith's position.
    private static void drive(LivingEntity wraith, LivingEntity host) {
        host.setYRot(wraith.getYRot());
        host.setYHeadRot(wraith.getYRot());
        host.yBodyRot = wraith.getYRot();
        host.setXRot(wraith.getXRot());
        if (host instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
            // Stays on until release, which turns the AI back on.
            mob.setNoAi(true); // keep vanilla AI from fighting the movement we set here
        }

        Vec3 offset = wraith.position().subtract(host.position());
        double speed = 0.5; // horizontal step cap per tick
        // Per-axis clamp, so diagonal steps may reach about 0.71 blocks.
        double vx = Mth.clamp(offset.x, -speed, speed);
        double vz = Mth.clamp(offset.z, -speed, speed);
        // Close enough - stop fidgeting in place instead of oscillating across the centre.
        if (Math.abs(vx) < 0.08 && Math.abs(vz) < 0.08) {
            vx = 0.0;
            vz = 0.0;
        }
        // Jump when blocked or when the wraith is well above the host.
        boolean jump = host.onGround() && (host.horizontalCollision || offset.y > 1.5);

        if (host instanceof ServerPlayer) {
            // Player hosts move client-side: flagging hurtMarked sends the new velocity to their client.
            host.setDeltaMovement(vx, jump ? 0.42 : host.getDeltaMovement().y, vz);
            host.hurtMarked = true;
        } else {
            // Mob hosts are moved directly, with collision and simple gravity.
            double vy = host.onGround() ? (jump ? 0.42 : 0.0) : Math.max(-3.92, host.getDeltaMovement().y - 0.08);
            host.move(MoverType.SELF, new Vec3(vx, vy, vz));
            // A vertical hit, landing or head bump, zeroes the vertical speed so it does not build
            // up.
            host.setDeltaMovement(vx, host.verticalCollision ? 0.0 : vy, vz);
        }

        if (wraith.distanceToSqr(host) > 36.0) { // >6 blocks apart - re-seat the wraith
            placeInside(wraith, host);
        }
    }

    // While possessing, a left click strikes with the host's own attack instead of the wraith's.
    public static void possessedAttack(AttackEntityEvent event) {
        Player wraith = event.getEntity();
        if (wraith.level().isClientSide()) return;
        LivingEntity host = possessedHost(wraith);
        if (host == null) return;
        // Cancelled even when the hit is skipped, so the wraith never lands its own blow.
        event.setCanceled(true);

        Entity target = event.getTarget();
        // Attacking the host is ignored.
        if (target == host) return;

        // Only near-fully charged swings count.
        if (wraith.getAttackStrengthScale(0.5f) < 0.9f) return;
        // Reset by hand because the cancelled event skips the vanilla reset.
        wraith.resetAttackStrengthTicker();

        host.swing(InteractionHand.MAIN_HAND);
        // Entities without attack damage still deal a flat 1 damage.
        if (host instanceof Player hostPlayer) {
            hostPlayer.attack(target); // a player host's own melee attack
        } else if (host.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            host.doHurtTarget(target); // the host's own melee attack
        } else {
            target.hurt(BeyonderUtil.genericSource(host, target), 1.0f);
        }
    }

    // ==================== host death ====================

    // When a possessed host dies the wraith is released; unless the killing blow was physical,
    // the wraith also takes mental damage of a fifth of its max health.
    public static void possessedHostDeath(LivingDeathEvent event) {
        LivingEntity host = event.getEntity();
        if (host.level().isClientSide()) return;
        if (!isPossessed(host)) return;
        // Resolved before release, which removes the owner UUID.
        LivingEntity wraith = owner(host);

        // Release first, then hurt the owning wraith.
        release(host);
        if (wraith != null && !BeyonderUtil.isPhysicalDamage(event.getSource())) {
            // Example: a 20 max health wraith takes 4 mental damage, credited to the dead host.
            BeyonderUtil.applyMentalDamage(host, wraith, wraith.getMaxHealth() * 0.2f);
            if (wraith instanceof Player wraithPlayer) {
                wraithPlayer.displayClientMessage(Component.literal("Your host is unmade around you - and it takes part of you with it.")
                        .withStyle(ChatFormatting.DARK_RED), true);
            }
        }
    }
}
