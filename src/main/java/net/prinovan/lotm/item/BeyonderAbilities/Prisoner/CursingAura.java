/*
 * Implements a toggled aura ability. While it is on, the caster pays spirituality every second,
 * and twice a second it raises a "disharmony" meter on nearby non-allies whose sequence is not
 * lower than the caster's. All state lives in persistent-data keys: the caster's on/off flag, and
 * each target's meter, expiry time and reverse-control timers. Targets are enrolled in the event
 * manager's regular loop once, when their meter first rises from zero. stageTick then decays the
 * meter and runs escalating player or mob effects until it reaches zero and unenrolls them.
 * misfire lets ability-use code swap or cancel a player's chosen ability based on the same meter.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.DisharmonyS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class CursingAura extends SimpleAbilityItem {
    public CursingAura(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 1, 600, 600);
    }

    /** Toggling the aura off is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isActive(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {

        // Switching off only needs canUseAbility, not checkAll, so it costs no spirituality and
        // adds no cooldown.
        if (isActive(entity)) {
            if (!BeyonderUtil.canUseAbility(entity, ItemInit.CURSING_AURA.get())) {
                return InteractionResult.FAIL;
            }
            // The client stops here with PASS, so the flag and the loop enrollment only change on
            // the server.
            if (level.isClientSide()) {return InteractionResult.PASS;}
            deactivate(entity);
            return InteractionResult.SUCCESS;
        }

        // Switching on must pass checkAll before anything happens; then the server flips the flag,
        // charges spirituality and starts the cooldown, in that order.
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {return InteractionResult.PASS;}

        activate(entity);
        useSpirituality(entity);
        addCooldown(entity);

        return InteractionResult.SUCCESS;
    }

    /**
     * The flag read here is the single source of truth shared by useAbility, activate, deactivate,
     * auraTick and cooldownItem.
     */
    public static boolean isActive(LivingEntity self) {
        return self.getPersistentData().getBoolean("cursingAuraActive");
    }

    public static void activate(LivingEntity self) {
        self.getPersistentData().putBoolean("cursingAuraActive", true);
        // Enrolls the caster under the CURSING_AURA function; deactivate removes the same entry.
        EventManager.addToRegularLoop(self, EFunctions.CURSING_AURA.get());
        if (self.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, self.getX(), self.getEyeY(), self.getZ(), 30, 0.8, 0.6, 0.8, 0.03);
            level.playSound(null, self.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.2f, 0.6f);
        }
        if (self instanceof Player p) {
            p.displayClientMessage(Component.literal("The air around you forgets how bodies are meant to listen.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    public static void deactivate(LivingEntity self) {
        CompoundTag tag = self.getPersistentData();
        // The loop entry is dropped before the flag check, so a caster whose flag is already false
        // is still unenrolled, but gets no message.
        EventManager.removeFromRegularLoop(self, EFunctions.CURSING_AURA.get());
        if (!tag.getBoolean("cursingAuraActive")) {
            return;
        }
        tag.putBoolean("cursingAuraActive", false);
        if (self instanceof Player p) {
            p.displayClientMessage(Component.literal("You draw the curse back in.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    public static void auraTick(LivingTickEvent event) {
        LivingEntity self = event.getEntity();
        if (!(self.level() instanceof ServerLevel level)) {
            return;
        }
        // Stops the aura if the flag was cleared elsewhere or the caster can no longer use the
        // ability.
        if (!isActive(self) || !BeyonderUtil.canUseAbility(self, ItemInit.CURSING_AURA.get())) {
            deactivate(self);
            return;
        }

        // Once a second, 40 spirituality is paid up front. For example, 100 spirituality becomes
        // 60, then 20, and the third second shuts the aura off.
        if (self.tickCount % 20 == 0) {
            if (BeyonderUtil.getSpirituality(self) < 40) {
                deactivate(self);
                if (self instanceof Player p) {
                    p.displayClientMessage(Component.literal("There is nothing left in you to curse with.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(self, 40);
        }

        if (self.tickCount % 10 != 0) {
            return;
        }

        int sequence = BeyonderUtil.getSequence(self);
        // A lower sequence gives a wider radius: sequence 1 gives 200, sequence 0 gives 300 and
        // sequence 2 gives 100.
        float radius = 200 + (1 - sequence) * 100;
        // Each pulse pushes the target's expiry 40 ticks ahead. Pulses come every 10 ticks, so a
        // target that stays in range never starts decaying.
        long until = level.getGameTime() + 40L;

        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(self, radius)) {
            if (target == self || !target.isAlive()) {
                continue;
            }
            if (BeyonderUtil.isCreative(target) || BeyonderUtil.isMentallyImmune(target)) {
                continue;
            }
            int targetSequence = BeyonderUtil.getActualSequence(target);
            int diff = targetSequence - sequence;
            // Only targets with a sequence number at or above the caster's are affected; diff
            // counts how many steps weaker they are.
            if (diff < 0) {
                continue;
            }

            CompoundTag targetTag = target.getPersistentData();
            int current = targetTag.getInt("disharmony");
            // Gain is 3 plus the sequence gap, capped at 8 per pulse, and the meter is capped at
            // 100. For example, a caster at 5 and a target at 7 give diff 2, so 5 per pulse; a gap
            // of 5 or more gives 8.
            int gain = Math.min(8, 3 + diff);
            int newValue = Math.min(100, current + gain);
            targetTag.putInt("disharmony", newValue);
            targetTag.putLong("disharmonyUntil", until);
            // Enrolling only on the rise from zero avoids duplicate loop entries. This relies on
            // stageTick removing the entry and the key when the meter returns to zero.
            if (current <= 0) {
                EventManager.addToRegularLoop(target, EFunctions.DISHARMONY.get());
            }
        }

        level.sendParticles(ParticleTypes.SOUL, self.getX(), self.getY() + 0.5, self.getZ(), 6, 8.0, 0.4, 8.0, 0);
    }

    public static int disharmonyOf(LivingEntity target) {
        return target.getPersistentData().getInt("disharmony");
    }

    public static void stageTick(LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = target.getPersistentData();
        int disharmony = tag.getInt("disharmony");
        int tick = target.tickCount;

        // Once the expiry has passed, the meter loses 2 every 10 ticks. A full 100 therefore
        // drains in 500 ticks.
        if (tag.getLong("disharmonyUntil") < level.getGameTime() && tick % 10 == 0) {
            disharmony = Math.max(0, disharmony - 2);
            tag.putInt("disharmony", disharmony);
        }

        // At zero, every disharmony key is removed. Players get a zeroed packet so their client
        // effects reset, and the target leaves the loop so this method stops running for it.
        if (disharmony <= 0) {
            tag.remove("disharmony");
            tag.remove("disharmonyUntil");
            tag.remove("disharmonyReverseMode");
            tag.remove("disharmonyReverseTicks");
            if (target instanceof ServerPlayer sp) {
                LOTMNetworkHandler.sendToPlayer(new DisharmonyS2C(0, 0, 0), sp);
                sp.displayClientMessage(Component.literal("Your body is your own again.").withStyle(ChatFormatting.GRAY), true);
            }
            EventManager.removeFromRegularLoop(target, EFunctions.DISHARMONY.get());
            return;
        }

        // Counts down the reverse-control timer. Clearing the mode on the last tick makes the mode
        // and the timer expire together.
        int reverseTicks = tag.getInt("disharmonyReverseTicks");
        if (reverseTicks > 0) {
            tag.putInt("disharmonyReverseTicks", reverseTicks - 1);
            if (reverseTicks == 1) {
                tag.remove("disharmonyReverseMode");
            }
        }

        if (target instanceof Player player) {
            playerStages(player, tag, disharmony, tick);
        } else if (target instanceof Mob mob) {
            mobStages(mob, disharmony, tick);
        }

        if (tick % 20 == 0) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 1, 0.2, 0.3, 0.2, 0);
        }
    }

    private static void playerStages(Player player, CompoundTag tag, int disharmony, int tick) {
        // Checked every 60 ticks, and only when no reversal is already running. The chance is
        // (disharmony − 50)%: 10% at 60, 50% at 100. The mode is 1 to 3 and lasts 40 to 80 ticks.
        if (disharmony >= 60 && tick % 60 == 0 && tag.getInt("disharmonyReverseTicks") <= 0) {
            if (player.getRandom().nextFloat() < (disharmony - 50) / 100f) {
                tag.putInt("disharmonyReverseMode", 1 + player.getRandom().nextInt(3));
                tag.putInt("disharmonyReverseTicks", 40 + player.getRandom().nextInt(41));
                player.displayClientMessage(Component.literal("Your legs stop agreeing with you about which way is which.").withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }

        // At 85 or more, every 40 ticks there is a 30% chance of one of four equally likely
        // involuntary actions.
        if (disharmony >= 85 && tick % 40 == 0) {
            if (player.getRandom().nextFloat() < 0.3f) {
                int roll = player.getRandom().nextInt(4);
                if (roll == 0) {
                    player.swing(InteractionHand.MAIN_HAND, true);
                } else if (roll == 1) {
                    if (!player.getMainHandItem().isEmpty()) {
                        // The stack is copied before the hand is emptied, so the dropped item
                        // keeps its full contents.
                        ItemStack drop = player.getMainHandItem().copy();
                        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        player.drop(drop, false);
                    }
                } else if (roll == 2) {
                    if (player.onGround()) {
                        player.setDeltaMovement(player.getDeltaMovement().add(0, 0.42, 0));
                        // Marking the player hurt makes the server push the changed velocity to
                        // the client, so the jump actually happens.
                        player.hurtMarked = true;
                    }
                } else {
                    if (player instanceof ServerPlayer sp) {
                        // Picks a random point within ±5 blocks horizontally and ±3 vertically of
                        // the eyes, and turns the player's view toward it.
                        Vec3 away = sp.getEyePosition().add((player.getRandom().nextDouble() - 0.5) * 10.0, (player.getRandom().nextDouble() - 0.5) * 6.0, (player.getRandom().nextDouble() - 0.5) * 10.0);
                        BeyonderUtil.forceLookAtPosition(sp, away, false);
                    }
                }
            }
        }

        if (tick % 10 == 0 && player instanceof ServerPlayer sp) {
            // Every 10 ticks the client receives the current input delay, reverse mode and
            // remaining reverse ticks.
            LOTMNetworkHandler.sendToPlayer(new DisharmonyS2C(inputDelayFor(disharmony), tag.getInt("disharmonyReverseMode"), tag.getInt("disharmonyReverseTicks")), sp);
        }
    }

    private static void mobStages(Mob mob, int disharmony, int tick) {
        if (tick % 40 != 0) {
            return;
        }
        if (disharmony >= 10 && mob.getRandom().nextFloat() < 0.25f) {
            // Stun length grows with the meter: 5 + disharmony / 10, so 10 at a meter of 50.
            BeyonderUtil.applyStun(mob, 5 + disharmony / 10);
        }
        // The chance to drop the current target is (disharmony − 25)%: 10% at 35, 75% at 100.
        if (disharmony >= 35 && mob.getRandom().nextFloat() < (disharmony - 25) / 100f) {
            mob.setTarget(null);
        }
        if (disharmony >= 60 && mob.getRandom().nextFloat() < 0.4f) {
            // Walks toward a random point up to 8 blocks away on each horizontal axis, at the
            // mob's current height.
            mob.getNavigation().moveTo(mob.getX() + (mob.getRandom().nextDouble() - 0.5) * 16.0, mob.getY(), mob.getZ() + (mob.getRandom().nextDouble() - 0.5) * 16.0, 1.0);
        }
        if (disharmony >= 85 && mob.getRandom().nextFloat() < 0.3f) {
            // Picks the closest living entity within 12 blocks other than the mob itself, ally or
            // not, and makes it the new target.
            LivingEntity nearest = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity e : BeyonderUtil.getEntitiesNearby(mob, LivingEntity.class, 12.0)) {
                if (e == mob || !e.isAlive()) {
                    continue;
                }
                double d = e.distanceToSqr(mob);
                if (d < best) {
                    best = d;
                    nearest = e;
                }
            }
            if (nearest != null) {
                mob.setTarget(nearest);
            }
        }
    }

    public static int inputDelayFor(int disharmony) {
        // Below 10 there is no delay; from 10 up it is disharmony / 10, so 35 gives 3 and 100
        // gives the cap of 10.
        return disharmony >= 10 ? Math.min(10, disharmony / 10) : 0;
    }

    @Nullable
    public static Item misfire(Player player, Item item) {
        int disharmony = disharmonyOf(player);
        if (disharmony < 35 || player.level().isClientSide()) {
            return item;
        }
        if (player.getRandom().nextFloat() >= (disharmony - 35) / 130f) {
            return item;
        }
        if (player.getRandom().nextBoolean()) {
            List<Item> others = new ArrayList<>();
            for (Item other : BeyonderUtil.getAbilities(player)) {
                if (other != item && other != ItemInit.CURSING_AURA.get()) {
                    others.add(other);
                }
            }
            if (!others.isEmpty()) {
                player.displayClientMessage(Component.literal("Your body reaches for something else.").withStyle(ChatFormatting.DARK_PURPLE), true);
                return others.get(player.getRandom().nextInt(others.size()));
            }
        }
        player.displayClientMessage(Component.literal("Your body does not answer.").withStyle(ChatFormatting.DARK_PURPLE), true);
        return null;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your cursing aura. Everyone around you slowly loses the harmony between mind and body. Their movement answers late, then their abilities come out late, fizzle or come out wrong, then their controls cross, and at the end their body acts on its own. Mobs stall, lose track of their target, wander and lash out at whatever is nearest. Anyone stronger than you is unaffected."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("600, then 40 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // The name is copied before styling, so the purple style is applied to a new component.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity user, LivingEntity target) {
        // Gives the ability a priority of 40 when there is a target and 0 when there is none.
        return target != null ? 40 : 0;
    }
}
