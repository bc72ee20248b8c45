/*
 * Toggles the caster into or out of a werewolf morph, paying 30 sanity to turn, and ties stat
 * changes to the morph. transform() first ends other forms and morphs, then morphs. Only if the
 * morph succeeds does it set a flag and add three attribute modifiers under fixed IDs and register
 * a tick function. transformationTick() heals while the morph and ability stay valid, and
 * otherwise calls untransform(). untransform() removes the modifiers, the flag and the loop entry.
 * forceTransform() offers the same change without the sanity cost.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class WerewolfTransformation extends SimpleAbilityItem {

    /**
     * Fixed UUIDs make the modifier IDs the same on every call, so transform can replace them and
     * untransform can find them.
     */
    private static final UUID WEREWOLF_ATTACK_UUID = UUID.fromString("3f6c9d21-7a4e-4b8f-9d2c-1e5a8b3c7f42");
    private static final String WEREWOLF_ATTACK_NAME = "werewolf_attack_bonus";

    private static final UUID WEREWOLF_SPEED_UUID = UUID.fromString("b2e7a4c9-5d13-4f6a-8c0b-9e2d4a7f1c53");
    private static final String WEREWOLF_SPEED_NAME = "werewolf_speed_bonus";

    private static final UUID WEREWOLF_ATTACK_SPEED_UUID = UUID.fromString("a7d4e2c1-6b39-4f80-9e15-3c8b2f7a4d61");
    private static final String WEREWOLF_ATTACK_SPEED_NAME = "werewolf_attack_speed_sync";

    public WerewolfTransformation(Properties properties) {
        // The tooltip hardcodes a 10 second cooldown and a sanity cost of 30, so keep it in step
        // with these arguments and the check below.
        super(properties, BeyonderClassInit.PRISONER, 7, 0, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;

        // Using the item while already a werewolf reverts the form and sets the cooldown without
        // any sanity check.
        if (MorphUtil.isMorphedAs(entity, EntityInit.WEREWOLF.get())) {
            untransform(entity);
            addCooldown(entity);
            return InteractionResult.SUCCESS;
        }

        // The gate is strict: a sanity of exactly 30 passes.
        if (SanityUtil.getSanity(entity) < 30) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("You don't have enough sanity to transform.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // Sanity is spent before transform() runs, so the cost and cooldown still apply if the
        // morph call fails.
        SanityUtil.decreaseSanityUnresisted(entity, 30);
        transform(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    //Takes the werewolf form without the sanity cost.
    public static void forceTransform(LivingEntity entity) {
        // Server only, and a no-op if already morphed as a werewolf. It also skips checkAll and
        // the cooldown.
        if (entity.level().isClientSide()) return;
        if (MorphUtil.isMorphedAs(entity, EntityInit.WEREWOLF.get())) return;
        transform(entity);
    }

    private static void transform(LivingEntity entity) {
        // Ends the other Prisoner forms and any current morph first, so that only one form holds
        // at a time.
        PartialTransformation.deactivate(entity);
        WraithTransformation.deactivate(entity);
        Objectification.deactivate(entity);
        if (MorphUtil.hasMorph(entity)) {
            MorphUtil.unmorph(entity);
        }
        // If the morph fails, nothing else is applied, so no flag, modifiers or tick loop are left
        // behind.
        if (!MorphUtil.morph(entity, EntityInit.WEREWOLF.get(), false)) {
            return;
        }
        entity.getPersistentData().putBoolean("werewolfTransformed", true);

        // Each modifier is removed before it is added, so repeated transforms replace the bonus
        // instead of stacking it. The attack bonus is taken from BeyonderUtil.getDamage at the
        // moment of transforming.
        AttributeInstance attackDamage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.removeModifier(ModifierIds.of(WEREWOLF_ATTACK_UUID));
            attackDamage.addPermanentModifier(new AttributeModifier(ModifierIds.of(WEREWOLF_ATTACK_UUID),
                    BeyonderUtil.getDamage(entity, ItemInit.WEREWOLF_TRANSFORMATION.get()),
                    AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance movementSpeed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.removeModifier(ModifierIds.of(WEREWOLF_SPEED_UUID));
            movementSpeed.addPermanentModifier(new AttributeModifier(ModifierIds.of(WEREWOLF_SPEED_UUID), 0.05, AttributeModifier.Operation.ADD_VALUE));
        }

        //Lowers attack speed by a flat amount while transformed.
        AttributeInstance attackSpeed = entity.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) {
            attackSpeed.removeModifier(ModifierIds.of(WEREWOLF_ATTACK_SPEED_UUID));
            attackSpeed.addPermanentModifier(new AttributeModifier(ModifierIds.of(WEREWOLF_ATTACK_SPEED_UUID), -3.0, AttributeModifier.Operation.ADD_VALUE));
        }

        // The check stops the tick function from being registered twice when transform runs again.
        if (!EventManager.isInRegularLoop(entity, EFunctions.WEREWOLF_TRANSFORMATION_TICK.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.WEREWOLF_TRANSFORMATION_TICK.get());
        }

        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You transform into a werewolf!").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.0f, 0.6f);
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(), 30, 0.4, 0.7, 0.4, 0.05);
        }
    }

    /**
     * Can be called when the entity is not transformed: the modifier removals then find nothing,
     * and no message is shown because the flag is absent.
     */
    public static void untransform(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (MorphUtil.isMorphedAs(entity, EntityInit.WEREWOLF.get())) {
            MorphUtil.unmorph(entity);
        }
        AttributeInstance attackDamage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.removeModifier(ModifierIds.of(WEREWOLF_ATTACK_UUID));
        }
        AttributeInstance movementSpeed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.removeModifier(ModifierIds.of(WEREWOLF_SPEED_UUID));
        }
        AttributeInstance attackSpeed = entity.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) {
            attackSpeed.removeModifier(ModifierIds.of(WEREWOLF_ATTACK_SPEED_UUID));
        }
        if (entity.getPersistentData().getBoolean("werewolfTransformed")) {
            entity.getPersistentData().remove("werewolfTransformed");
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("You revert to your human form.").withStyle(ChatFormatting.GRAY), true);
            }
        }
        // Removing the loop entry here also stops transformationTick, which calls this method once
        // the form is no longer valid.
        EventManager.removeFromRegularLoop(entity, EFunctions.WEREWOLF_TRANSFORMATION_TICK.get());
    }

    public static void transformationTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // Any tick where canUseAbility fails or the werewolf morph is gone ends the form, whatever
        // removed it.
        if (BeyonderUtil.canUseAbility(entity, ItemInit.WEREWOLF_TRANSFORMATION.get()) && MorphUtil.isMorphedAs(entity, EntityInit.WEREWOLF.get())) {
            // Heals one health every second
            if (entity.tickCount % 20 == 0 && entity.getHealth() < entity.getMaxHealth()) {
                entity.heal(1.0f);
            }
        } else {
            untransform(entity);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Use to transform into a werewolf at the cost of sanity, gaining immense melee strength, speed and rapid healing, with claws that infect victims with Werewolf Kin. With destruction enabled your blows explode, and purification burns this form. Use again to revert."));
        tooltipComponents.add(Component.literal("Sanity Cost: ").append(Component.literal("30").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("10").withStyle(ChatFormatting.DARK_PURPLE)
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
        // Returns 80 only to start a transformation: with a target, not yet morphed and enough
        // sanity to pay. It gives 0 in all other cases, so this never picks the ability to revert.
        if (target != null && !MorphUtil.isMorphedAs(entity, EntityInit.WEREWOLF.get()) && SanityUtil.getSanity(entity) >= 30) {
            return 80;
        }
        return 0;
    }
}
