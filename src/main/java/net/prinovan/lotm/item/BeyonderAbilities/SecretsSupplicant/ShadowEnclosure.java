/*
 * Traps a chosen entity inside a ShadowEnclosureEntity that the caster spawns at the target.
 * useAbilityOnEntity works only on the server. It rejects self and allies, then calls enclose
 * either normally or, for a shadow ruler who can turn the shadow, with roles reversed so the
 * caster is trapped and the ruler owns the cage. enclose sizes and times the cage, passes it to
 * ShadowWorld.conjure with its owner, adds it to the level and plays a sound. The item also
 * lengthens main-hand reach through a lazily built attribute map, and getPriority scores eligible
 * targets in that reach.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.ShadowEnclosureEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class ShadowEnclosure extends SimpleAbilityItem {
    /**
     * Used as both reach arguments to the superclass and, minus 3, as the amount added to the
     * reach attributes.
     */
    private static final double REACH = 80;

    public ShadowEnclosure(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 4, 350, 500, REACH, REACH);
    }

    @Override
    public @NotNull InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity target, InteractionHand hand) {
        // PASS on the client lets the server-side call decide the outcome without charging costs
        // twice.
        if (player.level().isClientSide()) return InteractionResult.PASS;
        if (!checkAll(player)) return InteractionResult.FAIL;
        // Fails without charging cooldown or spirituality when the target is the user or an ally.
        if (target == player || BeyonderUtil.areAllies(player, target)) return InteractionResult.FAIL;
        if (SecretsSupplicantClass.isShadowRuler(target)) {
            if (!SecretsSupplicantClass.canTurnShadow(player, target)) return InteractionResult.FAIL;
            // Reversed roles: the caster is caged and the shadow ruler becomes the owner.
            enclose(player, target, player);
            if (player instanceof Player caster) {
                caster.displayClientMessage(Component.literal(target.getName().getString() + "'s shadow closes around you instead.")
                        .withStyle(ChatFormatting.DARK_GRAY), true);
            }
        } else {
            enclose(player, player, target);
        }
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Builds a cage around target that belongs to owner; caster is used only to compute the
     * duration.
     */
    private static void enclose(LivingEntity caster, LivingEntity owner, LivingEntity target) {
        // Duration is at least 20, even if the damage value is lower or negative.
        int duration = Math.max(20, (int) BeyonderUtil.getDamage(caster, ItemInit.SHADOW_ENCLOSURE.get()));
        // The sequence is clamped to 0..9, so the size below ranges from 5 for sequence 9 or
        // higher to 14 for sequence 0 or lower.
        int targetSequence = Math.max(0, Math.min(9, BeyonderUtil.getSequence(target)));

        ShadowEnclosureEntity enclosure = new ShadowEnclosureEntity(target.level());
        enclosure.setMaxSize(5 + (9 - targetSequence));
        enclosure.setMaxLife(duration);
        enclosure.setOwner(owner);
        enclosure.setTargetUUID(target.getUUID());
        // Centres the cage at half the target's bounding-box height.
        enclosure.setPos(target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ());

        // conjure receives the fully configured entity before it is added to the level.
        ShadowWorld.conjure(owner, enclosure);

        target.level().addFreshEntity(enclosure);

        // A null player means the sound is played to every nearby player, including the caster.
        target.level().playSound(null, target.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 1.5f, 0.4f);
    }

    /**
     * The modifier map is built on first request and then reused for every stack.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {

        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();

        // Copies the inherited modifiers first, so the reach bonuses are added on top of them
        // rather than replacing them.
        super.getDefaultAttributeModifiers().modifiers()
                .forEach(entry -> builder.add(entry.attribute(), entry.modifier(), entry.slot()));

        // Adds REACH - 3, which is 77, to the main-hand entity reach; the block reach below gets
        // the same bonus.
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(
                        ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH),
                        REACH - 3,
                        AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND);
        builder.add(
                Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(
                        ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH),
                        REACH - 3,
                        AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND);

        return builder.build();
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on an entity, trap it in a cage made of its own " +
                "shadow that it cannot leave or break." +
                " Damage dealt to the cage is dealt to the trapped entity instead, and you can pass through the walls freely."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("350").withStyle(ChatFormatting.DARK_RED)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Shadow rulers score 0 because useAbilityOnEntity would turn the cage onto the user. A
        // null target also scores 0, and so does any target out of reach.
        if(target != null
                && !BeyonderUtil.areAllies(livingEntity, target)
                && !SecretsSupplicantClass.isShadowRuler(target)
                && target.distanceTo(livingEntity) <= getEntityReach()) {
            return 75;

        }
        return 0;
    }
}
