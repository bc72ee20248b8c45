/*
 * Turns nearby non-allied living entities into morphed servants of the caster for a set time, and
 * provides the static hooks that keep that state running and end it. useAbility scans and filters
 * targets with canBeDeviant, then calls turn on each one. turn writes the deviantTimer,
 * deviantShape and deviantOwner keys into the entity's persistent data, morphs and claims it, and
 * registers the deviant tick on the regular loop. deviantTick counts the timer down on the server
 * and calls revert when the timer runs out or the owner is gone; revert clears those keys. The
 * persistent-data keys are the only state these methods share.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Conceptualization;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class Deviants extends SimpleAbilityItem {
    public Deviants(Properties properties) {
        // The 2500 and 1800 match the tooltip's 2500 spirituality and 90-second cooldown, which is
        // 1800 ticks at 20 ticks per second.
        super(properties, BeyonderClassInit.PRISONER, 1, 2500, 1800);
    }

    /**
     * Durations are in ticks at 20 per second, so this is a 15-second base with a 10-second bonus.
     */
    private static final int BASE_DURATION_TICKS = 20 * 15;
    private static final int SEQ_DURATION_BONUS_TICKS = 20 * 10;
    private static final float BASE_RADIUS = 30.0f;
    private static final float SEQ_RADIUS_BONUS = 10.0f;

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }

        int sequence = BeyonderUtil.getSequence(livingEntity);
        // The bonus factor is (1 - sequence). At sequence 1 this gives a 30-block radius and 300
        // ticks (15 s); at sequence 0 it gives 40 blocks and 500 ticks (25 s), which is the
        // Sequence 0 figure in the tooltip.
        float radius = BASE_RADIUS + SEQ_RADIUS_BONUS * (1 - sequence);
        int duration = BASE_DURATION_TICKS + SEQ_DURATION_BONUS_TICKS * (1 - sequence);

        int turned = 0;
        for (LivingEntity candidate : BeyonderUtil.getNonAlliesNearby(livingEntity, radius)) {
            // Skips the caster in case the nearby list contains it, and skips dead entities.
            if (candidate == livingEntity || !candidate.isAlive()) {
                continue;
            }
            if (!canBeDeviant(livingEntity, candidate)) {
                continue;
            }

            turn(candidate, livingEntity, duration);
            turned++;
        }

        // Returns before spirituality and cooldown are charged, so a use with no valid targets
        // costs nothing.
        if (turned == 0) {
            if (livingEntity instanceof Player p) {
                p.displayClientMessage(Component.literal(
                        "Nothing around you has anything left to lose control of.")
                    .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // Only the server reaches this point, because the client returned PASS earlier; the cast
        // gives access to sendParticles.
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SCULK_SOUL, livingEntity.getX(), livingEntity.getEyeY(), livingEntity.getZ(),
                60, 1.5, 0.8, 1.5, 0.1);
            s.playSound(null, livingEntity.blockPosition(), SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        if (livingEntity instanceof Player p) {
            p.displayClientMessage(Component.literal(turned + " of them stop being people.")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        }

        // Spirituality and cooldown are charged only after at least one target has been turned.
        useSpirituality(livingEntity);
        addCooldown(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /**
     * A lower sequence number counts as stronger here. With a caster at sequence 1, a target at
     * sequence 0 is rejected and a target at sequence 1 or above passes. Targets that are already
     * deviant, mentally immune, conceptualized or claimed are also rejected, so turning an entity
     * a second time is blocked.
     */
    public static boolean canBeDeviant(LivingEntity caster, LivingEntity target) {
        if (BeyonderUtil.getSequence(target) < BeyonderUtil.getSequence(caster)) {
            return false;
        }
        if (isDeviant(target)) {
            return false;
        }
        if (BeyonderUtil.isMentallyImmune(target)) {
            return false;
        }
        if (Conceptualization.isConceptualized(target)) {
            return false;
        }
        if (OwnershipUtils.isClaimed(target)) {
            return false;
        }
        return true;
    }

    public static boolean isDeviant(LivingEntity entity) {
        // getInt returns 0 when the key is missing, so an entity that was never turned reads as
        // not deviant.
        return entity.getPersistentData().getInt("deviantTimer") > 0;
    }

    public static EntityType<?> shapeFor(int sequence, RandomSource random) {
        // Clamps the sequence to 1..9. Sequence 0 uses the case 1 pool, and anything above 9 falls
        // to the default pool.
        int seq = Math.max(1, Math.min(9, sequence));
        EntityType<?>[] pool;
        switch (seq) {
            case 1 -> pool = new EntityType<?>[] {
                EntityType.WARDEN,
                EntityInit.BONE_WYVERN.get(),
                EntityInit.FLESH_MAW.get()
            };
            case 2 -> pool = new EntityType<?>[] {
                EntityType.WARDEN,
                EntityInit.BONE_WYVERN.get(),
                EntityInit.GIANT_ZOMBIE.get()
            };
            case 3 -> pool = new EntityType<?>[] {
                EntityInit.GIANT_ZOMBIE.get(),
                EntityInit.FLESH_MAW.get(),
                EntityInit.BONE_WYVERN.get()
            };
            case 4 -> pool = new EntityType<?>[] {
                EntityInit.FLESH_CENTAUR.get(),
                EntityInit.GIANT_SKELETON.get(),
                EntityInit.SHADOWLESS_DEMONIC_WOLF.get()
            };
            case 5 -> pool = new EntityType<?>[] {
                EntityType.RAVAGER,
                EntityInit.FLESH_SERVANT.get(),
                EntityType.EVOKER
            };
            case 6 -> pool = new EntityType<?>[] {
                EntityType.WITHER_SKELETON,
                EntityInit.FLESH_SPIDER.get(),
                EntityType.PIGLIN_BRUTE
            };
            case 7 -> pool = new EntityType<?>[] {
                EntityInit.WEREWOLF.get(),
                EntityInit.FLESH_BLOB.get(),
                EntityType.ZOGLIN
            };
            case 8 -> pool = new EntityType<?>[] {
                EntityType.DROWNED,
                EntityType.STRAY,
                EntityType.SPIDER
            };
            default -> pool = new EntityType<?>[] {
                EntityType.ZOMBIE,
                EntityType.HUSK,
                EntityType.ZOMBIE_VILLAGER
            };
        }
        // Picks one of the three entries uniformly, using the random source that was passed in.
        return pool[random.nextInt(pool.length)];
    }

    public static boolean keepsOwnEyes(LivingEntity entity) {
        return isDeviant(entity) || DeviantForm.isInForm(entity);
    }

    public static void turn(LivingEntity target, LivingEntity master, int durationTicks) {
        // The shape depends on the target's own sequence, not the caster's.
        EntityType<?> shape = shapeFor(BeyonderUtil.getSequence(target), target.getRandom());
        CompoundTag data = target.getPersistentData();

        data.putInt("deviantTimer", durationTicks);
        // The shape is stored as its registry key string so that revert can look it up again
        // later.
        data.putString("deviantShape", net.minecraft.world.entity.EntityType.getKey(shape).toString());
        data.putUUID("deviantOwner", master.getUUID());

        // Any existing morph is removed first, so the deviant shape replaces it.
        if (MorphUtil.hasMorph(target)) MorphUtil.unmorph(target);
        MorphUtil.morph(target, shape, false);
        OwnershipUtils.claimEntity(target, master);
        // Registers the DEVIANT_TICK function for this entity. The tick does nothing once
        // deviantShape has been removed.
        EventManager.addToRegularLoop(target, EFunctions.DEVIANT_TICK.get());

        // Players are forced into auto-attack for the whole duration. Other mobs are given an
        // ATTACK_AUTO command through their new owner.
        if (target instanceof Player player) {
            BeyonderUtil.forceAutoAttack(player, durationTicks, false);
            player.displayClientMessage(Component.literal(
                    "You lose control, and what is left of you answers to someone else.")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        } else {
            OwnershipUtils.issueSpecificCommand(target, master, CommandType.ATTACK_AUTO);
        }

        if (target.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                target.getZ(), 25, 0.4, 0.6, 0.4, 0.05);
        }
    }

    public static void revert(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // Returns early when the entity has no deviantShape key, so calling revert a second time
        // does nothing.
        if (!data.contains("deviantShape")) {
            return;
        }

        net.minecraft.world.entity.EntityType<?> shape = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
            .get(net.minecraft.resources.ResourceLocation.parse(data.getString("deviantShape")));

        // The keys are removed before unmorphing, so isDeviant already reads false during the rest
        // of the cleanup.
        data.remove("deviantTimer");
        data.remove("deviantShape");
        data.remove("deviantOwner");

        // Unmorphs only if the entity is still morphed as the stored shape, so a different morph
        // applied later is left in place.
        if (shape != null && MorphUtil.isMorphedAs(entity, shape)) {
            MorphUtil.unmorph(entity);
        }
        OwnershipUtils.unclaimEntity(entity);

        if (entity instanceof Player p) {
            // Players also have the lotmAutoAttack persistent key removed.
            data.remove("lotmAutoAttack");
            p.displayClientMessage(Component.literal("You are yourself again.").withStyle(ChatFormatting.GRAY), true);
        }

        if (entity.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5,
                entity.getZ(), 20, 0.3, 0.4, 0.3, 0.02);
        }
    }

    @Nullable
    private static LivingEntity ownerOf(LivingEntity entity) {
        // Returns null when no owner was recorded. deviantTick treats a null owner the same as a
        // dead one.
        if (!entity.getPersistentData().hasUUID("deviantOwner")) {
            return null;
        }
        return BeyonderUtil.getLivingEntityFromUUID(entity.level(), entity.getPersistentData().getUUID("deviantOwner"));
    }

    public static void deviantTick(LivingTickEvent livingTickEvent) {
        LivingEntity entity = livingTickEvent.getEntity();
        if (entity.level().isClientSide) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.contains("deviantShape")) {
            return;
        }

        // With a 300-tick start, each tick reads the timer and then writes the timer minus one.
        // The tick that reads 0 reverts, so the effect lasts about 300 ticks after turn.
        int timer = data.getInt("deviantTimer");
        if (timer <= 0) {
            revert(entity);
            return;
        }

        // The owner is looked up only when the timer is a multiple of 20, about once per second. A
        // missing or dead owner ends the effect early.
        if (timer % 20 == 0) {
            LivingEntity owner = ownerOf(entity);
            if (owner == null || !owner.isAlive()) {
                revert(entity);
                return;
            }
        }

        // The decrement happens after the owner check, so a revert on this tick leaves the timer
        // unchanged.
        data.putInt("deviantTimer", timer - 1);

        // Emits a single particle every 10 ticks as a visible marker while the effect lasts.
        if (timer % 10 == 0 && entity.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
        }
    }

    /**
     * Handles attacks made by players only. A turned player's attack is cancelled when the target
     * counts as friendly to the player's recorded owner.
     */
    public static void deviantCannotHurtMaster(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !isDeviant(player)) {
            return;
        }

        Entity target = event.getTarget();
        if (target instanceof LivingEntity living && OwnershipUtils.isFriendlyTo(living, ownerOf(player))) {
            event.setCanceled(true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Reads the sequence from client-side data; the Sequence 0 duration line is shown only
        // when that value is 0 or below.
        int seq = ClientSequenceData.getCurrentSequence();
        tooltip.add(Component.literal(
            "Use to make everyone around you lose control, turning them into monsters for 15 seconds. "
          + "What they become depends on their sequence. While turned they can use no ability and fight your "
          + "enemies for you. Anything stronger than you, or with no mind left to take hold of, is unaffected."));
        if (seq <= 0) {
            tooltip.add(Component.literal(
                "At Sequence 0 they stay monsters for 25 seconds instead.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        tooltip.add(Component.translatable("itemdescription.sprituality")
            .append(Component.literal("2500").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltip.add(Component.translatable("itemdescription.cooldown")
            .append(Component.literal("90").withStyle(ChatFormatting.DARK_PURPLE)
            .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltip.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltip.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, context, tooltip, flag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() puts the dark purple style on a new component instead of changing the one
        // returned by super.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
