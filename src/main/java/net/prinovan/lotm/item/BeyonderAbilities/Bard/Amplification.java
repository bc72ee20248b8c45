/*
 * Notarizes a Beyonder's powers by writing timed values into the target's persistent data and
 * registering the target in the event manager's AMPLIFICATION regular loop. Both cast paths run
 * checkAll, stop early on the client, then call amplify, useSpirituality and addCooldown in that
 * order, so a refused target costs nothing. handleChatCast lets a server chat line of "effective"
 * trigger the same paths: getLookTarget picks what the player faces within reach, choosing the
 * entity path if something is found and the self path if not.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Bard ability: Amplification.
 *
 * Notarizes a Beyonder's powers as valid, setting the persistent-data tag
 * {@code "abilityStrengthened"} on the caster or an allied Beyonder.
 * Notarizing yourself also sets {@code "amplificationPurificationBoost"}.
 * Can also be cast by saying "effective" in chat.
 */
public class Amplification extends SimpleAbilityItem {

    public Amplification(Properties properties) {
        // The last two arguments line up with the tooltip's 150 spirituality and 30-second
        // cooldown (600 ticks at 20 per second).
        super(properties, BeyonderClassInit.BARD, 6, 150, 600);
    }

    @Override
    public double getEntityReach() {
        // Also bounds the look ray in handleChatCast, so the chat cast only finds targets within
        // 12 blocks.
        return 12;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity entity, LivingEntity target, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client reports SUCCESS without touching data; the persistent data, loop registration
        // and costs all happen on the server.
        if (entity.level().isClientSide) return InteractionResult.SUCCESS;

        // A target counts as a Beyonder only when it has a non-null pathway; ordinary mobs are
        // refused before any cost is paid.
        boolean targetIsBeyonder = BeyonderUtil.getPathway(target) != null;

        if (!targetIsBeyonder) {
            if (entity instanceof Player player) {
                player.sendSystemMessage(Component.literal("That entity has no Beyonder powers to notarize.")
                        .withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        // The caster always passes this check for itself, even though it is not its own ally.
        boolean validTarget = target == entity || BeyonderUtil.areAllies(entity, target);
        if (!validTarget) {
            if (entity instanceof Player player) {
                player.sendSystemMessage(Component.literal("You can only notarize your own powers or those of an ally.")
                        .withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        // Costs and cooldown come after amplify and only on this success path, so both refusal
        // branches above leave spirituality and cooldown untouched.
        amplify(entity, target);
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // Unlike the entity path, the client returns PASS here; the chat cast only calls this on
        // the server, so it still sees SUCCESS.
        if (level.isClientSide) return InteractionResult.PASS;

        amplify(entity, entity);
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Both values are set to 300 outright rather than added, so recasting resets them instead of
     * stacking; only a self-cast writes the purification boost.
     */
    private static void amplify(LivingEntity caster, LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        data.putInt("abilityStrengthened", 300);
        if (target == caster) {
            data.putInt("amplificationPurificationBoost", 300);
        }

        // Registration is skipped when the target is already in the loop, so a recast only
        // rewrites the two values.
        if (!EventManager.isInRegularLoop(target, EFunctions.AMPLIFICATION.get())) {
            EventManager.addToRegularLoop(target, EFunctions.AMPLIFICATION.get());
        }

        if (caster instanceof Player player) {
            player.displayClientMessage(
                Component.literal("\"Effective!\"")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }

        // The second message only goes to a different player, so a self-cast shows the caster one
        // line.
        if (target != caster && target instanceof Player targetPlayer) {
            targetPlayer.displayClientMessage(
                Component.literal("Your Beyonder powers have been notarized as valid — they surge with strength!")
                    .withStyle(ChatFormatting.GOLD), true);
        }

        if (target.level() instanceof ServerLevel serverLevel) {
            // Twenty particles centred at half the target's bounding-box height, spread 0.4, 0.5
            // and 0.4 blocks on x, y and z, with speed 0.05.
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.5d,
                target.getZ(),
                20, 0.4d, 0.5d, 0.4d,
                0.05d);
        }
    }

    public static void handleChatCast(ServerChatEvent event) {
        // The text is trimmed and compared case-insensitively, so " Effective " and "EFFECTIVE"
        // both cast; any other text leaves the event alone.
        if (!event.getMessage().getString().trim().equalsIgnoreCase("effective")) return;
        ServerPlayer player = event.getPlayer();
        // Assumes the registered item is an Amplification instance; the ability methods are called
        // on it directly, not on a held stack.
        Amplification ability = (Amplification) ItemInit.AMPLIFICATION.get();
        LivingEntity target = getLookTarget(player, ability.getEntityReach());
        // When a non-Beyonder or non-ally is in view, the entity path fails and there is no
        // fallback to the self-cast.
        InteractionResult result = target != null
            ? ability.useAbilityOnEntity(new ItemStack(ability), player, target, InteractionHand.MAIN_HAND)
            : ability.useAbility(player.level(), player, InteractionHand.MAIN_HAND);
        // The chat line is suppressed only on a successful cast; failed attempts still appear in
        // chat.
        if (result == InteractionResult.SUCCESS) {
            event.setCanceled(true);
        }
    }

    /**
     * Casts a ray from the eye to eye plus look times reach; with reach 12 facing straight along
     * +x the end point is the eye plus (12, 0, 0). The candidate box is the player's box grown by
     * reach on every side, the filter drops spectators and unpickable entities, and a hit on a
     * non-living entity yields null.
     */
    static LivingEntity getLookTarget(ServerPlayer player, double reach) {
        Vec3 eyePosition = player.getEyePosition();
        Vec3 lookVector = player.getLookAngle();
        Vec3 reachVector = eyePosition.add(
                lookVector.x * reach,
                lookVector.y * reach,
                lookVector.z * reach
        );
        AABB searchBox = player.getBoundingBox().inflate(reach);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player.level(),
                player,
                eyePosition,
                reachVector,
                searchBox,
                (entity -> !entity.isSpectator() && entity.isPickable()),
                0f
        );
        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Proclaim a Beyonder power as valid, temporarily strengthening your own or an ally's abilities. Notarizing yourself also greatly enhances your Purification."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 70 only when there is a target and the caster's own timer is 0 or below; a
        // missing key reads as 0, so a caster that has never been notarized scores 70.
        if (target != null && livingEntity.getPersistentData().getInt("abilityStrengthened") <= 0) return 70;
        return 0;
    }
}
