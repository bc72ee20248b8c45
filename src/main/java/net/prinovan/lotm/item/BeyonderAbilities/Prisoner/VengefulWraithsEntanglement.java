/*
 * Summons a ring of spirit entities that hunt one target, then drives each spirit through a
 * per-tick loop until its timer runs out. summon() either takes the clicked target or picks one
 * from nearby non-allies. It writes the spirit's state into persistent NBT and registers the
 * spirit with EventManager. vengefulSpiritTick() reads that NBT every tick to count down, steer
 * the spirit to its own point around the target and hurt it at close range. Both timer expiry and
 * spiritDied() lead to releaseQuarry(), which clears the target's stun and paralysis tags only
 * when no other wraith spirit still holds it.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientShouldntMovePacketS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class VengefulWraithsEntanglement extends SimpleAbilityItem {
    public VengefulWraithsEntanglement(Properties properties) {
        // The tooltip text hardcodes 300 spirituality and a 45 second cooldown, so change it
        // together with these arguments.
        super(properties, BeyonderClassInit.PRISONER, 5, 300, 900);
    }

    /**
     * Releases the pack at a target that summon() picks itself; spirituality and cooldown are
     * charged only after summon() reports success.
     */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        //Right click releases them to hunt the closest non-ally, failing if nothing is close.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // checkAll runs on both sides before this return, so a failed check shows as FAIL on the
        // client too.
        if (level.isClientSide()) return InteractionResult.PASS;
        if (!summon(entity, null)) return InteractionResult.FAIL;
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult interactLivingEntityLivingEntity(ItemStack stack, LivingEntity player, LivingEntity target, InteractionHand usedHand) {
        //A target designates who the pack hunts.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        // This path returns SUCCESS on the client before checking anything, and refuses allies
        // here on the server.
        if (!checkAll(player) || BeyonderUtil.areAllies(player, target)) return InteractionResult.FAIL;
        if (!summon(player, target)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns false without spawning anything when not on a ServerLevel or when no target is
     * found, so callers then skip spirituality and cooldown.
     */
    private static boolean summon(LivingEntity entity, @Nullable LivingEntity designated) {
        if (!(entity.level() instanceof ServerLevel level)) return false;

        float damage = BeyonderUtil.getDamage(entity, ItemInit.VENGEFUL_WRAITHS_ENTANGLEMENT.get());
        //Spirit count and lifetime (in ticks) both grow with potency.
        int count = 3 + (int) (damage / 8.0f);
        // For example, damage 20.9 gives count 3 + (int)2.61 = 5, and duration 300 + 20 * 8 = 460
        // ticks, because damage is cast to int before the multiply.
        int duration = 300 + (int) damage * 8;

        LivingEntity quarry = designated;
        if (quarry == null) {
            // Searches 30 blocks and takes the first entry of the returned list.
            List<LivingEntity> nearby = BeyonderUtil.getNonAlliesNearby(entity, 30.0f);
            quarry = nearby.isEmpty() ? null : nearby.get(0);
        }
        if (quarry == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("Nothing nearby for them to hunt.").withStyle(ChatFormatting.RED), true);
            }
            return false;
        }

        // Spawns the spirits evenly on a 3-block circle around the caster; with 5 spirits they
        // stand 72 degrees apart.
        for (int i = 0; i < count; i++) {
            SpiritEntity spirit = EntityInit.SPIRIT.get().create(level);
            // A failed create skips that slot, but every other spirit still stores the full count,
            // so the berths of the rest keep their spacing.
            if (spirit == null) continue;
            double angle = i * Math.PI * 2.0 / count;
            spirit.moveTo(entity.getX() + Math.cos(angle) * 3.0, entity.getY(), entity.getZ() + Math.sin(angle) * 3.0,
                    level.random.nextFloat() * 360.0f, 0.0f);
            OwnershipUtils.summonAlly(entity, spirit);

            // The tick and the release logic read these keys, and they are written before
            // addFreshEntity so they are in place when the spirit first ticks.
            CompoundTag data = spirit.getPersistentData();
            data.putUUID("dontTargetThem", entity.getUUID());
            data.putBoolean("lotmDontDropLoot", true);
            data.putBoolean("wraithVengefulSpirit", true);
            data.putInt("wraithVengefulTimer", duration);
            data.putFloat("wraithVengefulPower", damage);
            data.putInt("wraithVengefulSlot", i);
            data.putInt("wraithVengefulCount", count);

            spirit.setTarget(quarry);
            // The bind time uses the same value as the NBT timer that vengefulSpiritTick counts
            // down.
            spirit.setBindTime(duration);
            level.addFreshEntity(spirit);
            EventManager.addToRegularLoop(spirit, EFunctions.WRAITH_VENGEFUL_SPIRIT.get());
        }

        level.sendParticles(ParticleTypes.SOUL, entity.getX(), entity.getY() + 0.5, entity.getZ(),
                60, 2.0, 0.5, 2.0, 0.06);
        level.playSound(null, entity.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.2f, 0.4f);
        return true;
    }

    /**
     * The spirit clings to its mark, stunning it and damaging its mind while close,
     * and is removed once its timer runs out.
     */
    public static void vengefulSpiritTick(LivingTickEvent event) {
        // Runs every tick for each spirit registered in summon(), and does nothing on the client
        // or for non-spirit entities.
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof SpiritEntity spirit)) return;

        CompoundTag data = spirit.getPersistentData();
        int timer = data.getInt("wraithVengefulTimer");
        // A missing timer reads as 0, so the spirit is removed on its first tick. When the timer
        // expires, releaseQuarry runs before discard, and that spirit is excluded from its own
        // check.
        if (timer <= 1) {
            EventManager.removeFromRegularLoop(spirit, EFunctions.WRAITH_VENGEFUL_SPIRIT.get());
            releaseQuarry(spirit);
            spirit.discard();
            return;
        }
        data.putInt("wraithVengefulTimer", timer - 1);

        LivingEntity quarry = spirit.getTarget();
        // The timer keeps counting down even while there is no live target.
        if (quarry == null || !quarry.isAlive()) return;

        //Move toward this spirit's point around the mark.
        Vec3 berth = berth(spirit, quarry, data);
        Vec3 toBerth = berth.subtract(spirit.position());
        // Beyond 0.4 blocks, the spirit keeps 35% of its old velocity and adds a 0.55 pull toward
        // its berth, with the vertical pull cut to about 0.19 so it stays low.
        if (toBerth.length() > 0.4) {
            Vec3 approach = toBerth.normalize().scale(0.55);
            spirit.setDeltaMovement(spirit.getDeltaMovement().scale(0.35).add(approach.x, approach.y * 0.35, approach.z));
            spirit.hasImpulse = true;
        }

        // Contact range grows with the target's width: 2.6 blocks for a width of 0.6. Stun is
        // reapplied every 60 ticks, and mental damage of power / 3 every 20 ticks (power 20 gives
        // about 6.67 a second).
        if (spirit.distanceTo(quarry) <= 2.0f + quarry.getBbWidth()) {
            if (spirit.tickCount % 60 == 0) {
                BeyonderUtil.applyStun(quarry, 25);
            }
            if (spirit.tickCount % 20 == 0) {
                BeyonderUtil.applyMentalDamage(spirit, quarry, data.getFloat("wraithVengefulPower") / 3.0f);
            }
        }
    }

    /**
     * When the last spirit holding a mark dies, the mark is freed.
     */
    public static void spiritDied(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof SpiritEntity spirit)) return;
        if (!spirit.getPersistentData().getBoolean("wraithVengefulSpirit")) return;

        EventManager.removeFromRegularLoop(spirit, EFunctions.WRAITH_VENGEFUL_SPIRIT.get());
        releaseQuarry(spirit);
    }

    /**
     * Lifts the hold on a target only when this spirit is the last live wraith spirit within 48
     * blocks that still targets it.
     */
    private static void releaseQuarry(SpiritEntity spirit) {
        LivingEntity quarry = spirit.getTarget();
        if (quarry == null) return;

        // When a whole pack expires on the same tick, the earlier spirits have already been
        // discarded by the time later ones check, so only the last one falls through to the
        // release.
        for (SpiritEntity other : BeyonderUtil.getEntitiesNearby(quarry, SpiritEntity.class, 48.0)) {
            if (other != spirit && other.isAlive() && !other.isRemoved()
                    && other.getPersistentData().getBoolean("wraithVengefulSpirit")
                    && other.getTarget() == quarry) {
                return;
            }
        }

        // Clears the stun and paralysis tags directly, and a player also gets a packet with 0 and
        // a message.
        CompoundTag data = quarry.getPersistentData();
        data.remove("LOTMParalysis");
        data.remove("LOTMStun");
        if (quarry instanceof ServerPlayer player) {
            LOTMNetworkHandler.sendToPlayer(new ClientShouldntMovePacketS2C(0), player);
            player.displayClientMessage(Component.literal("The last of them lets go.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Returns this spirit's moving target point: the slot sets the base angle, and the ring turns
     * 0.03 rad per tick, a full turn in about 209 ticks.
     */
    private static Vec3 berth(SpiritEntity spirit, LivingEntity target, CompoundTag data) {
        int slot = data.getInt("wraithVengefulSlot");
        int count = Math.max(1, data.getInt("wraithVengefulCount"));
        double angle = slot * Math.PI * 2.0 / count + spirit.tickCount * 0.03;
        //Spread the pack around the mark at staggered distances and heights, with a slight wobble.
        double spread = target.getBbWidth() * 0.60 + 0.80 + (slot % 3) * 0.35;
        // For slot 2 at tick 0, height = 0.15 + 2/3 * 0.7 + sin(1.7) * 0.12, about 0.74 of the
        // target's height, and spread = 0.6 * width + 1.5.
        double height = 0.15 + (slot % 4) / 3.0 * 0.70 + Math.sin((spirit.tickCount + slot * 17) * 0.05) * 0.12;
        return target.position().add(
                Math.cos(angle) * spread,
                target.getBbHeight() * height,
                Math.sin(angle) * spread);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Use to raise a pack of spirits that hunt low and fast, holding whatever they catch in place while they tear at its mind. Right click a target to set them on it, or use in the air to send them after whatever is closest."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("45").withStyle(ChatFormatting.DARK_PURPLE)
                        .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Gives 40 whenever a target is passed, with no range or ally check, and 0 otherwise.
        return target != null ? 40 : 0;
    }
}
