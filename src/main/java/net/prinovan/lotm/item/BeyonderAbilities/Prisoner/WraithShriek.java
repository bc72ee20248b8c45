/*
 * Runs a server-side expanding ring attack. Using the item stores a timer, a damage snapshot and a
 * per-cast id in the caster's persistent data, then registers the caster with the regular event
 * loop. Each tick, shriekTick grows the ring by half a block and hits entities in a
 * three-block-wide band around its edge. Each entity is hit at most once per cast, and harder the
 * closer it is to the caster. When the timer reaches zero, the stored keys are removed and the
 * caster is taken off the loop.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Path: Prisoner, Sequence 5. A shriek no ear catches, but that rolls out as a
 * ring and tears through the minds of everything in it. The ring widens and
 * thins, so it is loudest as it is born and fades with the distance travelled.
 * Stuns everything it washes over.
 */
public class WraithShriek extends SimpleAbilityItem {
    public WraithShriek(Properties pProperties) {
        super(pProperties, BeyonderClassInit.PRISONER, 5, 150, 300);
    }

    @Override
    public InteractionResult useAbility(Level pLevel, LivingEntity pPlayer, InteractionHand pUsedHand) {
        // The checkAll test comes before the side check, so a failed check returns FAIL on both
        // client and server. Spirituality and cooldown are charged only on the server, after the
        // shriek has started.
        if (!checkAll(pPlayer)) return InteractionResult.FAIL;
        if (pLevel.isClientSide()) return InteractionResult.PASS;
        shriek(pPlayer);
        useSpirituality(pPlayer);
        addCooldown(pPlayer);
        return InteractionResult.SUCCESS;
    }

    /** The ring's maximum radius, growing with each sequence above 5. */
    private static float maxRadius(LivingEntity player) {
        // Sequence 5 gives 14 blocks and sequence 3 gives 19, at 2.5 blocks per step.
        int sequence = BeyonderUtil.getSequence(player);
        return 14.0f + (5 - sequence) * 2.5f;
    }

    public static void shriek(LivingEntity player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        CompoundTag data = player.getPersistentData();
        // Two ticks per block, so a 14-block ring runs for 28 ticks.
        int ticks = (int) (maxRadius(player) * 2.0f);
        data.putInt("wraithShriekTimer", ticks);
        // Power is read once here, so later changes to the caster do not alter a shriek already
        // running.
        data.putFloat("wraithShriekPower", (float) BeyonderUtil.getDamage(player, ItemInit.WRAITH_SHRIEK.get()));
        // OR-ing with 1 makes the id odd and never zero. An unmarked entity reads 0 from getInt,
        // so it can never look already hit.
        data.putInt("wraithShriekCast", (int) (player.level().getGameTime() * 31 + player.getId()) | 1);
        EventManager.addToRegularLoop(player, EFunctions.WRAITH_SHRIEK.get());

        serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, player.getX(), player.getEyeY(), player.getZ(),
                3, 0.2, 0.4, 0.2, 0.0);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.2f, 0.5f);
    }

    /** Expands the ring: each entity it sweeps over takes mental damage and is stunned. */
    public static void shriekTick(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        if (player.level().isClientSide()) return;
        CompoundTag data = player.getPersistentData();
        int timer = data.getInt("wraithShriekTimer");
        if (timer <= 0) {
            data.remove("wraithShriekTimer");
            data.remove("wraithShriekPower");
            data.remove("wraithShriekCast");
            EventManager.removeFromRegularLoop(player, EFunctions.WRAITH_SHRIEK.get());
            return;
        }
        data.putInt("wraithShriekTimer", timer - 1);

        float maxRadius = maxRadius(player);
        // The radius grows as the timer counts down. With a max of 14, a timer of 28 gives 0, a
        // timer of 26 gives 1 and a timer of 1 gives 13.5. The tick that reads 0 only cleans up,
        // so the ring never reaches the full max.
        float radius = maxRadius - timer / 2.0f;
        // On the first ticks after casting the ring is under one block, so no one is hit and no
        // particles are sent.
        if (radius < 1.0f) return;
        float power = data.getFloat("wraithShriekPower");
        int castId = data.getInt("wraithShriekCast");
        int stun = 40 + (5 - BeyonderUtil.getSequence(player)) * 10;

        // The search reaches out to the band's outer edge. The distance check below then drops
        // entities closer than the band's inner edge.
        for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(player, radius + 1.5f)) {
            if (entity == player) continue;
            float dist = player.distanceTo(entity);
            if (dist < radius - 1.5f || dist > radius + 1.5f) continue;
            var entityData = entity.getPersistentData();
            // The ring moves half a block per tick while the band is three blocks wide, so an
            // entity stays in the band for several ticks. The mark limits it to one hit per cast.
            if (entityData.getInt("wraithShriekMark") == castId) continue;
            entityData.putInt("wraithShriekMark", castId);

            // the shriek is loudest as it is born and fades with the distance it travels
            float fade = 1.0f - Math.min(1.0f, dist / maxRadius) * 0.6f;
            BeyonderUtil.applyMentalDamage(player, entity, power * fade);
            BeyonderUtil.applyStun(entity, (int) (stun * fade));
        }

        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // A ring of radius 1 gets 16 points and a ring of radius 10 gets 120, which keeps the
        // spacing of the particles roughly even.
        int points = Math.max(16, (int) (radius * 12));
        for (int i = 0; i < points; i++) {
            double angle = 2.0 * Math.PI * i / points;
            serverLevel.sendParticles(ParticleTypes.SOUL,
                    player.getX() + Math.cos(angle) * radius, player.getY() + 0.4,
                    player.getZ() + Math.sin(angle) * radius, 1, 0.0, 0.05, 0.0, 0.0);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.literal("Use to let out a shriek no ear catches, rolling outwards as a ring that damages the mind of everything it washes over and leaves them unable to move. It thins as it travels, so those closest come off worst."));
        // The spirituality and cooldown figures are typed in by hand here rather than read from
        // the item.
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // The name is copied before styling, so the component returned by the parent is left
        // unchanged.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity abilityUser, LivingEntity target) {
        // The priority is 35 when there is a target and 0 when there is none.
        return target != null ? 35 : 0;
    }
}
