/*
 * Summons a falling shadow that crushes whatever is beneath it. Each use creates a BlackEntity
 * through crushEntity and moves it 30 blocks above a point: the user, the entity used on, or the
 * clicked block. The entity is then passed to ShadowWorld.conjure and added to the level. Each of
 * the three use paths first runs the same checkAll gate, then charges cooldown and spirituality.
 * Holding the item in the main hand adds 80 to entity and block interaction range, so far-off
 * targets can be picked.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class ShadowCrush extends SimpleAbilityItem {

    public ShadowCrush(Properties pProperties) {
        super(pProperties, BeyonderClassInit.SECRETSSUPPLICANT, 5, 300, 200, 80,80);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The sequence 5 and the 300 passed to the constructor are repeated in every checkAll call
        // in this class.
        if (!checkAll(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 5, 300, true)) {return InteractionResult.FAIL;}
        shadowCrush(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack pStack, LivingEntity player, LivingEntity interactionTarget, InteractionHand pUsedHand) {
        // On the client this returns SUCCESS without any checks. On the server, cooldown and
        // spirituality are charged before the shadow spawns, while useAbility spawns first.
        if (!player.level().isClientSide) {
            if (!checkAll(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 5, 300, true)) {return InteractionResult.FAIL;}
            addCooldown(player);
            useSpirituality(player);
            shadowCrush(player, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        // With no player in the context, the user is the entity the stack reports as its
        // representation. If that is not living, SUCCESS is returned and nothing happens.
        if (context.getPlayer() == null) {
            Entity entity = context.getItemInHand().getEntityRepresentation();
            if (entity instanceof LivingEntity user) {
                if (!checkAll(user, BeyonderClassInit.SECRETSSUPPLICANT.get(), 5, 300, true)) {return InteractionResult.FAIL;}
                // The exact click point is floored to the containing block position.
                shadowCrush(user, BlockPos.containing(context.getClickLocation()));
                addCooldown(user);
                useSpirituality(user);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        if (!checkAll(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 5, 300, true)) {return InteractionResult.FAIL;}
        shadowCrush(player, BlockPos.containing(context.getClickLocation()));
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void shadowCrush(LivingEntity player) {
        if (!player.level().isClientSide()) {
            // Each variant runs the same steps: create, position 30 above, conjure, add to the
            // level. Only the anchor point changes between them.
            BlackEntity blackEntity = BlackEntity.crushEntity(player);
            blackEntity.teleportTo(player.getX(), player.getY() + 30, player.getZ());
            ShadowWorld.conjure(player, blackEntity);
            player.level().addFreshEntity(blackEntity);
        }
    }

    private void shadowCrush(LivingEntity player, LivingEntity interactionTarget) {
        if (!player.level().isClientSide()) {
            BlackEntity blackEntity = BlackEntity.crushEntity(player);
            blackEntity.teleportTo(interactionTarget.getX(), interactionTarget.getY() + 30, interactionTarget.getZ());
            ShadowWorld.conjure(player, blackEntity);
            player.level().addFreshEntity(blackEntity);
        }
    }

    private void shadowCrush(LivingEntity player, BlockPos pos){
        if(!player.level().isClientSide){
            BlackEntity blackEntity = BlackEntity.crushEntity(player);
            // Uses the block's integer corner coordinates. The entity variants use the exact
            // position of the anchor entity.
            blackEntity.teleportTo(pos.getX(), pos.getY() + 30, pos.getZ());
            ShadowWorld.conjure(player, blackEntity);
            player.level().addFreshEntity(blackEntity);
        }
    }

    /**
     * Built on first access and then reused for the life of this item instance.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // Every stack of this item gets the same cached map, whatever the stack's own data.
        return lazyAttributeMap.get();
    }

    /**
     * Copies the base item's modifiers, then adds flat bonuses of 80 to entity and block reach,
     * active only in the main hand. For example, a player's default entity reach of 3 becomes 83.
     */
    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();

        // Add default attributes
        super.getDefaultAttributeModifiers().modifiers().forEach(e -> attributeBuilder.add(
                e.attribute(), e.modifier(), e.slot()
        ));

        // Add entity reach modifier
        attributeBuilder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH),
                        80, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );

        // Add block reach modifier
        attributeBuilder.add(
                Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH),
                        80, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );

        return attributeBuilder.build();
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use on a block, entity, or nothing for it to be around you, to create a large shadow that will press down and crush any entity caught under it as it falls."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence,requiredClass.get()));
        super.baseHoverText(stack,level,tooltipComponents,tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // AI users rate this at 50 whenever a target exists and at 0 otherwise.
        if (target != null) {
            return 50;
        } else {
            return 0;
        }
    }

    @Override
    public int getUsesGranted () {
        // Grants a single use.
        return 1;
    }
}
