/*
 * Death Seal ability for a sequence 1 Corpse Collector, costing 6000 spirituality with a 1800-tick
 * cooldown. Using it on an entity spawns a seal creature above the user that follows that target.
 * A plain use spawns the seal ahead of the user's eyes and launches it straight along the look
 * direction. applyDeathSeal marks a victim with a flag, a countdown sized by the victim's sequence
 * and the owner's UUID, and registers the victim in the regular event loop. deathSealTick then
 * counts the timer down every 10 ticks, raising underworld effects as it goes, and tries to kill
 * the victim when the timer reaches zero. The persistent-data keys are the state these methods
 * share.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.entity.Mobs.QuetzacoatlEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class DeathSeal extends SimpleAbilityItem {

    public DeathSeal(Properties properties) {
        // The arguments are pathway, sequence 1, spirituality cost 6000 and cooldown 1800 ticks.
        // That cooldown is the 90 seconds shown in the tooltip.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 1, 6000, 1800);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        useSpirituality(player);
        deathSeal(player, interactionTarget);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Unlike the entity path, there is no client-side early return here. On the client,
        // deathSealStraight does nothing because the level is not a ServerLevel.
        if (!checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        useSpirituality(player);
        deathSealStraight(player);
        return InteractionResult.SUCCESS;
    }

    public static void deathSeal(LivingEntity player, LivingEntity target) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        QuetzacoatlEntity seal = EntityInit.QUETZACOATL.get().create(serverLevel);
        if (seal == null) return;
        // The seal appears 2 blocks above the user's feet, with the user's yaw and zero pitch,
        // before it turns to follow the target.
        seal.moveTo(player.getX(), player.getY() + 2, player.getZ(), player.getYRot(), 0f);
        seal.setOwner(player);
        seal.setFollowTarget(target);
        seal.setFollowMode(true);
        CompoundTag sealTag = seal.getPersistentData();
        // Both tags are written before addFreshEntity, so they are already present when the seal
        // enters the level.
        sealTag.putBoolean("deathSealEntity", true);
        sealTag.putBoolean("lotmDontDropLoot", true);
        serverLevel.addFreshEntity(seal);
    }

    public static void deathSealStraight(LivingEntity player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        QuetzacoatlEntity seal = EntityInit.QUETZACOATL.get().create(serverLevel);
        if (seal == null) return;
        Vec3 look = player.getLookAngle().normalize();
        // The spawn point is 3 blocks out along the normalised look vector, measured from the
        // eyes. The same vector then sets the launch direction.
        Vec3 spawnPos = player.getEyePosition().add(look.scale(3.0));
        seal.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, player.getYRot(), player.getXRot());
        seal.setOwner(player);
        seal.launchStraight(look);
        CompoundTag sealTag = seal.getPersistentData();
        sealTag.putBoolean("deathSealEntity", true);
        sealTag.putBoolean("lotmDontDropLoot", true);
        serverLevel.addFreshEntity(seal);
    }

    public static void applyDeathSeal(LivingEntity target, @Nullable LivingEntity owner) {
        if (target.level().isClientSide()) return;
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(target, BeyonderClassInit.APPRENTICE.get(), 2)) return;
        // The resistance bar depends on the owner's sequence. An owner at sequence 1 is stopped by
        // a death resistance of 9 or more, and an owner at sequence 0 by 10 or more.
        if (BeyonderUtil.getDeathResistance(target) >= 10 - BeyonderUtil.getSequence(owner)) return;
        // The target is immune while the stored purge time is at or after the current game time.
        if (target.getPersistentData().getLong("unshadowedDomainPurgeUntil") >= target.level().getGameTime()) return;
        CompoundTag tag = target.getPersistentData();
        tag.putBoolean("deathSealActive", true);
        // The countdown comes from the target's own sequence, so a sequence 3 target starts at
        // 200.
        tag.putInt("deathSealTimer", deathSealMaxAmount(BeyonderUtil.getSequence(target)));
        if (owner != null) tag.putUUID("deathSealOwnerUUID", owner.getUUID());
        EventManager.addToRegularLoop(target, EFunctions.DEATH_SEAL_AFFECTED.get());
        // A hit mob is turned to attack the seal's owner.
        if (target instanceof Mob mob) mob.setTarget(owner);
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("You have been affected by the Death Seal and will be brought to Death.").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD), false);
        }
    }

    public static void deathSealTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.level() instanceof ServerLevel serverLevel)) return;
        CompoundTag tag = living.getPersistentData();
        if (!tag.getBoolean("deathSealActive")) {
            EventManager.removeFromRegularLoop(living, EFunctions.DEATH_SEAL_AFFECTED.get());
            return;
        }
        if (!living.isAlive()) {
            tag.putBoolean("deathSealActive", false);
            tag.putInt("deathSealTimer", 0);
            EventManager.removeFromRegularLoop(living, EFunctions.DEATH_SEAL_AFFECTED.get());
            return;
        }
        // Everything below runs only on every 10th tick. A timer of 200 therefore lasts about 2000
        // ticks, or roughly 100 seconds.
        if (living.tickCount % 10 != 0) return;
        int sequence = BeyonderUtil.getSequence(living);
        // The maximum is recomputed from the current sequence on every pass. If the sequence
        // changes mid-seal, the percentage below rescales against the new maximum.
        int maxAmount = deathSealMaxAmount(sequence);
        int timer = tag.getInt("deathSealTimer");
        if (timer <= 0) {
            UUID ownerUUID = tag.hasUUID("deathSealOwnerUUID") ? tag.getUUID("deathSealOwnerUUID") : null;
            LivingEntity owner = ownerUUID == null ? null : BeyonderUtil.getLivingEntityFromUUID(serverLevel, ownerUUID);
            // The damage source is chosen in three steps: a player attack if the owner resolves to
            // a player, a mob attack if it resolves to another entity, and magic if there is no
            // stored UUID or the lookup finds no one.
            DamageSource source = owner instanceof Player ownerPlayer ? living.damageSources().playerAttack(ownerPlayer) : (owner != null ? living.damageSources().mobAttack(owner) : living.damageSources().magic());
            BeyonderUtil.killIgnoringAttackEvents(living, source);
            // Targets that survive the kill keep the seal at full strength
            if (living.isAlive()) {
                // The timer stays at 0 and the flag stays set, so the kill is tried again on every
                // 10th tick.
                SpiritWorldLayer.applyUnderworldEffects(living, 100, true);
            } else {
                tag.putBoolean("deathSealActive", false);
                tag.putInt("deathSealTimer", 0);
                EventManager.removeFromRegularLoop(living, EFunctions.DEATH_SEAL_AFFECTED.get());
            }
            return;
        }
        tag.putInt("deathSealTimer", timer - 1);
        // The fraction of the countdown used so far, as a percentage clamped to 0–100. For
        // example, with max 200 and timer 150, (200−150)·100/200 gives 25. If the timer exceeds a
        // smaller new maximum, the negative product is clamped to 0.
        int percent = (int) Math.min(100L, Math.max(0L, (long) (maxAmount - timer) * 100L) / maxAmount);
        SpiritWorldLayer.applyUnderworldEffects(living, percent, true);
    }

    /**
     * Lower sequence values get longer countdowns. Sequence 0 gets 600 steps of 10 ticks, and any
     * value not listed, such as 9, gets 25.
     */
    private static int deathSealMaxAmount(int sequence) {
        return switch (sequence) {
            case 0 -> 600;
            case 1 -> 450;
            case 2 -> 300;
            case 3 -> 200;
            case 4 -> 150;
            case 5 -> 100;
            case 6 -> 75;
            case 7 -> 50;
            case 8 -> 35;
            default -> 25;
        };
    }

    @Override public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Shoot out a seal in the form of a creature embodying Death that chases down your target, causing any entity it touches along the way to approach Death as well. Upon reaching the target, they are very slowly corroded to Death and are nearly incapable of resisting, the seal only disappearing once they reach Death. The seal can be hurt like an entity and can be killed."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("6000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("90").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @NotNull @Override
    public Component getName(@NotNull ItemStack stack) {return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);}

    /**
     * With a target present the ability reports priority 30, otherwise 0.
     */
    @Override public int getPriority(LivingEntity livingEntity, LivingEntity target) {return target != null ? 30 : 0;}

    /**
     * The map is built on the first call and then reused by this item instance.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        // The parent's default modifiers are copied first, so the reach bonuses below are added to
        // them rather than replacing them.
        super.getDefaultAttributeModifiers().modifiers().forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        // While held in the main hand, entity and block interaction range each gain a flat 80, so
        // the seal can be aimed at distant targets.
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 80, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 80, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }
}
