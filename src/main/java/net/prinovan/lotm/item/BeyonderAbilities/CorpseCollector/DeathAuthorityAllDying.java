/*
 * Toggled aura that pushes every non-allied entity within 1000 blocks toward death. allDying flips
 * the allDying flag in the user's persistent data and registers allDyingTick in the regular event
 * loop. While the flag holds, allDyingTick drains spirituality on each call. Every 10 ticks it
 * scans entities in all loaded dimensions, raises each one's allDyingTimer, and kills those whose
 * timer has reached getDeathThreshold. Affected living entities are also registered for
 * affectedByAllDying, which decays the timer and shows ash and a percentage to players. The timer
 * and owner UUID live in each target's persistent data, shared between the two tick handlers.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DeathAuthorityAllDying extends SimpleAbilityItem {

    /**
     * This factor multiplies every base threshold in getDeathThreshold before the projectile and
     * pathway adjustments.
     */
    private static final float THRESHOLD_MULTIPLIER = 2.5F;

    public DeathAuthorityAllDying(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 0, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;

        useSpirituality(player);
        addCooldown(player);
        allDying(player);
        return InteractionResult.SUCCESS;
    }

    public static void allDying(LivingEntity player) {
        if (player.level().isClientSide()) return;

        CompoundTag tag = player.getPersistentData();
        // The message uses the value before the toggle, so a flag that was false prints "On".
        boolean allDying = tag.getBoolean("allDying");
        tag.putBoolean("allDying", !allDying);

        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(
                    Component.literal("All Dying " + (allDying ? "Off" : "On"))
                            .withStyle(ChatFormatting.DARK_GRAY)
                            .withStyle(ChatFormatting.BOLD),
                    true
            );
        }

        // Registration happens on both toggles. When the flag was just turned off, the next
        // allDyingTick call sees false and removes itself.
        EventManager.addToRegularLoop(player, EFunctions.ALL_DYING.get());
    }

    public static void allDyingTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.level() instanceof ServerLevel serverLevel)) return;

        CompoundTag tag = living.getPersistentData();
        boolean allDying = tag.getBoolean("allDying");
        // The aura stops when the flag is off or the user can no longer use this ability. Both the
        // flag and the loop entry are cleared.
        if (!allDying || !BeyonderUtil.canUseAbility(living, ItemInit.DEATH_AUTHORITY_ALL_DYING.get())) {
            tag.putBoolean("allDying", false);
            EventManager.removeFromRegularLoop(living, EFunctions.ALL_DYING.get());
            return;
        }

        // The cost is the damage value divided by 20, charged on every call before the 10-tick
        // gate. For example, a damage value of 2000 costs 100 per call.
        int amount = ((int) BeyonderUtil.getDamage(living, ItemInit.DEATH_AUTHORITY_ALL_DYING.get())) / 20;
        if (BeyonderUtil.getSpirituality(living) < amount) {
            tag.putBoolean("allDying", false);
            // Running out of spirituality only clears the flag. The loop entry is removed on the
            // next call by the check above.
            return;
        }
        BeyonderUtil.useSpirituality(living, amount);

        // The costly all-dimension scan runs only on ticks divisible by 10.
        if (living.tickCount % 10 != 0) return;

        MinecraftServer server = serverLevel.getServer();
        Vec3 origin = living.position();
        // 1000 blocks, squared
        double rangeSqr = 1_000_000.0D;

        List<Entity> allLiving = new ArrayList<>();
        // Every loaded dimension is searched. Positions are compared with the user's coordinates
        // whatever dimension the entity is in. Item entities, allies, creative-mode entities, and
        // entities for which spawnShields returns true are left out.
        for (ServerLevel dimension : server.getAllLevels()) {
            for (Entity entity : dimension.getAllEntities()) {
                if (entity == living) continue;
                if (entity.position().distanceToSqr(origin) > rangeSqr) continue;
                if (entity instanceof LivingEntity livingEntity &&
                        (BeyonderUtil.areAllies(livingEntity, living) || BeyonderUtil.isCreative(livingEntity))) continue;
                if (entity instanceof ItemEntity) continue;
                if (BeyonderUtil.spawnShields(living, entity)) continue;
                allLiving.add(entity);
            }
        }

        for (Entity entity : allLiving) {
            // The unshadowedDomainPurgeUntil immunity is checked here, at apply time.
            if (entity.getPersistentData().getLong("unshadowedDomainPurgeUntil") >= entity.level().getGameTime()) continue;
            if (entity instanceof LivingEntity livingEntity) {
                EventManager.addToRegularLoop(livingEntity, EFunctions.AFFECTED_BY_ALL_DYING.get());
            }

            // The stored timer is read before this scan's increment. Both the percentage and the
            // kill check use this older value, so the kill lands on the scan after the timer has
            // reached the threshold.
            int allDyingTimer = entity.getPersistentData().getInt("allDyingTimer");
            entity.getPersistentData().putUUID("allDyingOwnerUUID", living.getUUID());
            int resistance = 0;
            if (entity instanceof LivingEntity livingEntity) {
                resistance = BeyonderUtil.getDeathResistance(livingEntity);
            }
            // Each scan adds (10 - death resistance) scaled by pallor effectiveness, then rounded.
            // With resistance 2 and effectiveness 1, the timer grows by 8 per scan. Entities that
            // are not living count as resistance 0.
            int increment = Math.round((10 - resistance) * BeyonderUtil.getPallorEffectiveness(entity));
            entity.getPersistentData().putInt("allDyingTimer", allDyingTimer + increment);

            int maxAmount = getDeathThreshold(entity);
            int percent = getDeathPercent(allDyingTimer, maxAmount);

            if (allDyingTimer >= maxAmount) {
                // The owner UUID was just written as the user's UUID, so this lookup finds the
                // user in whichever dimension they are in.
                UUID ownerUUID = entity.getPersistentData().getUUID("allDyingOwnerUUID");
                LivingEntity owner = null;
                for (ServerLevel dimension : server.getAllLevels()) {
                    if (dimension.getEntity(ownerUUID) instanceof LivingEntity ownerEntity) {
                        owner = ownerEntity;
                        break;
                    }
                }
                if (entity instanceof LivingEntity livingTarget && owner != null) {
                    // A player owner produces a player-attack damage source, and any other owner a
                    // mob-attack source.
                    DamageSource source = owner instanceof Player ownerPlayer
                            ? entity.damageSources().playerAttack(ownerPlayer)
                            : entity.damageSources().mobAttack(owner);
                    BeyonderUtil.killIgnoringAttackEvents(livingTarget, source);
                } else {
                    // Entities that are not living, or whose owner was not found, are killed with
                    // ignoreAttackEvent set. The finally block removes that flag even if kill
                    // throws.
                    entity.getPersistentData().putBoolean("ignoreAttackEvent", true);
                    try {
                        entity.kill();
                    } finally {
                        entity.getPersistentData().remove("ignoreAttackEvent");
                    }
                }
                // Killed entities skip the aggro and underworld effects below.
                continue;
            }

            if (entity instanceof LivingEntity livingTarget) {
                // Mobs without a current target are turned against the user.
                if (entity instanceof Mob mob && mob.getTarget() == null) {
                    mob.setTarget(living);
                }
                SpiritWorldLayer.applyUnderworldEffects(livingTarget, percent, true);
            }
        }
    }

    /**
     * Sequence comes from a LOTM projectile, a LOTM mob or a living entity's Beyonder data, and
     * defaults to 9 for anything else. A negative or unlisted sequence falls to the base value 10.
     * Example: sequence 9 gives 25 × 2.5 = 62.5, which rounds to 63. A projectile at sequence 9
     * gets 63 / 10 = 6. A sequence 3 CORPSECOLLECTOR gets 200 × 2.5 × 4 = 2000. The result is
     * never below 1, which keeps getDeathPercent from dividing by zero.
     */
    public static int getDeathThreshold(Entity entity) {
        int sequence = 9;
        if (entity instanceof LOTMProjectile lotmProjectile) {
            sequence = lotmProjectile.getSequence();
        } else if (entity instanceof LOTMob lotMob) {
            sequence = lotMob.getCurrentSequence();
        } else if (entity instanceof LivingEntity livingEntity) {
            sequence = BeyonderUtil.getSequence(livingEntity);
        }
        int maxAmount = switch (sequence) {
            case 0 -> 600;
            case 1 -> 450;
            case 2 -> 300;
            case 3 -> 200;
            case 4 -> 150;
            case 5 -> 100;
            case 6 -> 75;
            case 7 -> 50;
            case 8 -> 35;
            case 9 -> 25;
            default -> 10;
        };
        maxAmount = Math.round(maxAmount * THRESHOLD_MULTIPLIER);
        if (entity instanceof Projectile) {
            maxAmount /= 10;
        } else if (entity instanceof LivingEntity livingEntity) {
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get(), 3)) {
                maxAmount *= 4;
            } else if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.WARRIOR.get(), 2)) {
                maxAmount *= 4;
            }
        }
        return Math.max(1, maxAmount);
    }

    private static int getDeathPercent(int allDyingTimer, int maxAmount) {
        // The multiplication is done in long to avoid int overflow, and the result is capped at
        // 100. Example: timer 30 against threshold 63 gives 3000 / 63 = 47.
        return (int) Math.min(100, (long) allDyingTimer * 100 / maxAmount);
    }

    private static ChatFormatting getDeathColor(int percent) {
        // The colour bands climb from white below 25% to dark red at 90% and above.
        if (percent >= 90) return ChatFormatting.DARK_RED;
        if (percent >= 75) return ChatFormatting.RED;
        if (percent >= 50) return ChatFormatting.YELLOW;
        if (percent >= 25) return ChatFormatting.GRAY;
        return ChatFormatting.WHITE;
    }

    /**
     * Players with a positive timer see ash on every tick and the percentage every 30 ticks. Every
     * 10 ticks the timer drops by 1. The entity leaves the loop once the timer reads 0 on one of
     * those ticks. The decay is far slower than the growth of up to 10 per scan, so the timer only
     * falls once the aura stops reaching the entity.
     */
    public static void affectedByAllDying(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.level() instanceof ServerLevel serverLevel)) return;

        CompoundTag tag = living.getPersistentData();

        if (living instanceof Player && tag.getInt("allDyingTimer") > 0) {
            spawnAshRain(serverLevel, living);
        }

        if (living instanceof Player player && living.tickCount % 30 == 0) {
            int allDyingTimer = tag.getInt("allDyingTimer");
            if (allDyingTimer > 0) {
                int percent = getDeathPercent(allDyingTimer, getDeathThreshold(player));
                player.displayClientMessage(
                        Component.literal("You are being brought closer to Death: " + percent + "%")
                                .withStyle(getDeathColor(percent)),
                        true
                );
            }
        }

        if (living.tickCount % 10 == 0) {
            int allDyingTimer = tag.getInt("allDyingTimer");
            if (allDyingTimer == 0) {
                EventManager.removeFromRegularLoop(living, EFunctions.AFFECTED_BY_ALL_DYING.get());
                return;
            }
            tag.putInt("allDyingTimer", allDyingTimer - 1);
        }
    }

    /**
     * Three ash particles spawn per call. They fall within ±1.75 blocks horizontally and 2 to 4.5
     * blocks above the entity's head. With a count of 0, the three offsets act as a downward
     * motion of 0.1, scaled by speed 1.
     */
    private static void spawnAshRain(ServerLevel level, LivingEntity living) {
        RandomSource random = living.getRandom();
        double radius = 1.75D;
        for (int i = 0; i < 3; i++) {
            double x = living.getX() + (random.nextDouble() * 2.0D - 1.0D) * radius;
            double z = living.getZ() + (random.nextDouble() * 2.0D - 1.0D) * radius;
            double y = living.getY() + living.getBbHeight() + 2.0D + random.nextDouble() * 2.5D;
            level.sendParticles(ParticleTypes.ASH, x, y, z, 0, 0.0D, -0.1D, 0.0D, 1.0D);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal(
                "Upon use, enable or disable your ability to let all things die. While enabled, every non-allied entity within 1000 blocks throughout all dimensions is steadily brought to their end - the longer they remain, the closer to Death they fall, until their life gives out entirely and they perish. Stronger beings resist for longer, and allies are spared."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400 per second.").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority is 30 when a target exists and 0 otherwise.
        return (target != null) ? 30 : 0;
    }
}
