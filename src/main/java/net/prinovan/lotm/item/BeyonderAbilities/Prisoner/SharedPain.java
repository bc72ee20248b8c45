/*
 * Toggles an ability that, while on, pushes the user's suffering onto nearby non-allies.
 * useAbility flips the state through activate and deactivate. These store an active flag and
 * baseline sanity and corruption in the entity's persistent data, and add or remove the
 * SHARED_PAIN function on the event manager's regular loop. painTick runs once every 20 ticks: it
 * spends 150 spirituality and copies harmful effects, mental states, sanity lost and corruption
 * gained since the last pass onto each victim. sharedPainHurt splits each hit evenly between the
 * user and up to MAX_SHARERS victims, with the static sharingPain set stopping the split from
 * re-entering itself.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class SharedPain extends SimpleAbilityItem {

    /**
     * Caps how many victims share one hit, so with all four present the user keeps only a fifth of
     * the damage.
     */
    public static final int MAX_SHARERS = 4;
    public static final float RADIUS = 32.0F;

    /**
     * UUIDs of entities that are currently taking a split share. While one is in the set, its own
     * hurt event is not split again and it cannot be picked as a sharer, which stops two active
     * users from bouncing damage back and forth.
     */
    private static final Set<UUID> sharingPain = new HashSet<>();

    public SharedPain(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 0, 800, 0);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Turning the ability off only needs canUseAbility, not checkAll, and does not call
        // useSpirituality.
        if (isActive(entity)) {
            if (!BeyonderUtil.canUseAbility(entity, ItemInit.SHARED_PAIN.get())) return InteractionResult.FAIL;
            // The client returns before any state changes, so the flag, baselines and loop
            // registration are only touched on the server.
            if (level.isClientSide()) return InteractionResult.PASS;
            deactivate(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;
        activate(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isActive(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("sharedPainActive");
    }

    public static void activate(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        tag.putBoolean("sharedPainActive", true);
        // Baselines are taken at activation, so the first tick passes on only what was lost or
        // gained after the ability was switched on.
        tag.putInt("sharedPainSanity", SanityUtil.getSanity(entity));
        tag.putInt("sharedPainCorruption", ownCorruption(entity));
        EventManager.addToRegularLoop(entity, EFunctions.SHARED_PAIN.get());

        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getEyeY(), entity.getZ(), 40, 1.0, 0.8, 1.0, 0.04);
            serverLevel.playSound(null, entity.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("What is done to you stops being only yours.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    public static void deactivate(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // The loop entry is removed before the flag is checked, so a leftover registration is
        // cleared even when the ability is already off; the early return then skips the message.
        EventManager.removeFromRegularLoop(entity, EFunctions.SHARED_PAIN.get());
        if (!tag.getBoolean("sharedPainActive")) return;
        tag.putBoolean("sharedPainActive", false);
        tag.remove("sharedPainSanity");
        tag.remove("sharedPainCorruption");
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You take it all back onto yourself.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    public static void painTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        // The tick ends its own registration once the flag is cleared or the ability can no longer
        // be used.
        if (!isActive(entity) || !BeyonderUtil.canUseAbility(entity, ItemInit.SHARED_PAIN.get())) {
            deactivate(entity);
            return;
        }
        // tickCount % 20 makes everything below run once per second.
        if (entity.tickCount % 20 != 0) return;

        // If spirituality is under 150 the ability shuts off before anything is spent, so a full
        // 150 is always available for the charge below.
        if (BeyonderUtil.getSpirituality(entity) < 150) {
            deactivate(entity);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing left in you to hand out.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        BeyonderUtil.useSpirituality(entity, 150);

        List<LivingEntity> victims = victimsAround(entity);
        // With no victims the spirituality is still spent, but the baselines are left alone.
        // Sanity lost while alone therefore builds up and is passed on later: baseline 100, drop
        // to 90 with nobody near, then a victim arrives and loses 10.
        if (!victims.isEmpty()) {
            shareEffects(entity, victims);
            shareMentalStates(entity, victims);
            shareSanity(entity, victims);
            shareCorruption(entity, victims);
        }

        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + 0.5, entity.getZ(),
                8, 3.0, 0.5, 3.0, 0.0);
    }

    private static List<LivingEntity> victimsAround(LivingEntity entity) {
        List<LivingEntity> victims = new ArrayList<>();
        for (LivingEntity other : BeyonderUtil.getNonAlliesNearby(entity, RADIUS)) {
            // The user, dead entities and creative-mode entities are never victims.
            if (other != entity && other.isAlive() && !BeyonderUtil.isCreative(other)) {
                victims.add(other);
            }
        }
        return victims;
    }

    private static void shareEffects(LivingEntity entity, List<LivingEntity> victims) {
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) continue;
            // Copied durations are clamped to 40–200 ticks, so a 1000-tick poison is passed on as
            // 200 and a 10-tick one as 40.
            int duration = Math.min(200, Math.max(40, instance.getDuration()));
            for (LivingEntity victim : victims) {
                BeyonderUtil.applyMobEffect(victim, instance.getEffect(), duration, instance.getAmplifier(), false, true);
            }
        }
    }

    private static void shareMentalStates(LivingEntity entity, List<LivingEntity> victims) {
        boolean awe = BeyonderUtil.hasAwe(entity);
        boolean frenzy = BeyonderUtil.hasFrenzy(entity);
        boolean stun = BeyonderUtil.hasStun(entity);
        // Returns early when the user has none of the three states, so no victim is checked.
        if (!awe && !frenzy && !stun) return;
        for (LivingEntity victim : victims) {
            // Mentally immune victims skip all three states; the others get 40 ticks of each state
            // the user has.
            if (BeyonderUtil.isMentallyImmune(victim)) continue;
            if (awe) BeyonderUtil.applyAwe(victim, 40);
            if (frenzy) BeyonderUtil.applyFrenzy(victim, 40);
            if (stun) BeyonderUtil.applyStun(victim, 40);
        }
    }

    private static void shareSanity(LivingEntity entity, List<LivingEntity> victims) {
        CompoundTag tag = entity.getPersistentData();
        int sanity = SanityUtil.getSanity(entity);
        // Loss is the baseline minus current sanity, e.g. baseline 80 and now 70 gives 10. The
        // baseline is updated even when sanity rose, so regained sanity is never later counted as
        // loss.
        int lost = tag.getInt("sharedPainSanity") - sanity;
        tag.putInt("sharedPainSanity", sanity);
        if (lost <= 0) return;
        for (LivingEntity victim : victims) {
            if (BeyonderUtil.isMentallyImmune(victim)) continue;
            SanityUtil.decreaseSanity(victim, lost);
        }
    }

    private static void shareCorruption(LivingEntity entity, List<LivingEntity> victims) {
        CompoundTag tag = entity.getPersistentData();
        int current = ownCorruption(entity);
        // Gained is current corruption minus the baseline. Victims without a pathway are skipped,
        // and the gain is added to each victim's own pathway.
        int gained = current - tag.getInt("sharedPainCorruption");
        tag.putInt("sharedPainCorruption", current);
        if (gained <= 0) return;
        for (LivingEntity victim : victims) {
            BeyonderClass pathway = BeyonderUtil.getPathway(victim);
            if (pathway == null) continue;
            BeyonderUtil.addCorruption(victim, pathway, gained);
            BeyonderUtil.addCorruptionEFunction(victim, pathway);
        }
    }

    private static int ownCorruption(LivingEntity entity) {
        BeyonderClass pathway = BeyonderUtil.getPathway(entity);
        // An entity with no pathway counts as 0 corruption.
        return pathway == null ? 0 : BeyonderUtil.getCorruption(entity, pathway);
    }

    public static void sharedPainHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // Cancelled hits, hits of zero or less, and the client side are never split.
        if (entity.level().isClientSide() || event.isCanceled() || event.getAmount() <= 0) return;
        // If this entity is itself taking a share right now, its hit is not split again.
        if (!isActive(entity) || sharingPain.contains(entity.getUUID())) return;

        List<LivingEntity> sharers = new ArrayList<>();
        for (LivingEntity victim : victimsAround(entity)) {
            if (sharingPain.contains(victim.getUUID())) continue;
            sharers.add(victim);
            // Victims are taken in the order getNonAlliesNearby returns them until four are
            // picked.
            if (sharers.size() >= MAX_SHARERS) break;
        }
        if (sharers.isEmpty()) return;

        // The user counts as one of the parts, e.g. 30 damage with 3 sharers gives 7.5 to each of
        // the four.
        float share = event.getAmount() / (sharers.size() + 1);
        // Lowering the event amount is how the user's own damage is reduced.
        event.setAmount(share);

        for (LivingEntity victim : sharers) {
            sharingPain.add(victim.getUUID());
            // finally removes the UUID even if hurt throws, so a victim is never left stuck in the
            // set and cut off from future splits.
            try {
                victim.hurt(BeyonderUtil.genericSource(entity, victim), share);
            } finally {
                sharingPain.remove(victim.getUUID());
            }
            if (victim instanceof Player player) {
                player.displayClientMessage(Component.literal("A wound you did not take opens anyway.")
                        .withStyle(ChatFormatting.DARK_RED), true);
            }
        }

        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(), 12, 0.4, 0.5, 0.4, 0.06);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, Item.TooltipContext pLevel, @NotNull List<Component> pTooltipComponents, @NotNull TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.literal("Upon use, enable or disable your authority. All damage you take is split between you and up to four non-allies within 32 blocks."));
        pTooltipComponents.add(Component.literal("Any harmful effect, awe, frenzy, stun, sanity loss or corruption on you is placed on them as well.").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("800, then 150 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Priority is 50 when there is a target and 0 otherwise.
        return target != null ? 50 : 0;
    }
}
