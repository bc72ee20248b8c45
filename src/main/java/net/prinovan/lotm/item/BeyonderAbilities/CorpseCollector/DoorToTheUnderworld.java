/*
 * Spawns an ApprenticeDoorEntity that carries this ability's damage, either at the position of an
 * entity the user clicks or where the user's line of sight meets a block within 30 blocks. Both
 * use paths check, charge spirituality and set the cooldown, then pass a position to
 * doorToTheUnderworld, which spawns the door on the server only. The item also adds 30 to
 * main-hand entity and block interaction range, so targets that far away can be clicked directly.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class DoorToTheUnderworld extends SimpleAbilityItem {
    public DoorToTheUnderworld(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 5, 800, 1200);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity livingEntity, LivingEntity interactionTarget, InteractionHand hand) {
        // All checks and costs sit inside the server branch; on the client this returns SUCCESS
        // without them.
        if (!livingEntity.level().isClientSide()) {
            if (!checkAll(livingEntity)) return InteractionResult.FAIL;
            addCooldown(livingEntity);
            useSpirituality(livingEntity);
            // One block is subtracted here and added back in doorToTheUnderworld, so the door ends
            // up exactly at the target's position.
            doorToTheUnderworld(livingEntity, interactionTarget.position().subtract(0,1,0));

        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        useSpirituality(livingEntity);
        addCooldown(livingEntity);

        // Casts a 30-block ray from the eyes along the look direction. It tests against block
        // collision shapes, ignores fluids, and uses the user as the clip context entity.
        Vec3 eye = livingEntity.getEyePosition();
        Vec3 end = eye.add(livingEntity.getLookAngle().scale(30));

        BlockHitResult hit = level.clip(new ClipContext(eye, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            livingEntity));

        // A block hit centers the door on the hit block, and the later +1 lifts it to that block's
        // top face, e.g. a hit at (10,64,-3) gives a door at (10.5,65,-2.5). With no hit the door
        // spawns at the ray's end, since the -1 here cancels the +1.
        Vec3 targetPos = hit.getType() == HitResult.Type.BLOCK ? Vec3.atBottomCenterOf(hit.getBlockPos()) :
            end.subtract(0,1,0);

        doorToTheUnderworld(livingEntity, targetPos);
        return InteractionResult.SUCCESS;

    }

    public static void doorToTheUnderworld(LivingEntity livingEntity, Vec3 blockPos) {
        if (!livingEntity.level().isClientSide()) {
            // The inner cast truncates the damage before scaling and the outer cast truncates
            // again, e.g. 10.9 becomes 10, then 17.5, then 17.
            int damage = (int) ((int) BeyonderUtil.getDamage(livingEntity, ItemInit.DOOR_TO_THE_UNDERWORLD.get()) * 1.75F);
            // The door is given the caster and the caster's yaw turned by 180 degrees.
            ApprenticeDoorEntity underworldDoor = new ApprenticeDoorEntity(livingEntity.level(), livingEntity, damage, livingEntity.getYRot() - 180, 0f, 0);
            underworldDoor.moveTo(blockPos.x(), blockPos.y() + 1, blockPos.z());
            livingEntity.level().addFreshEntity(underworldDoor);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, create a door to the underworld that will suck in any entities inside and place them in the underworld, a part of the spirit world where the dead reside and all living things die."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("800").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1 minute").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        return 0;
    }

    /**
     * Built once on first request and then shared by every stack of this item, since the lazy
     * holder belongs to the item instance.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return this.lazyAttributeMap.get();
    }

    /**
     * Copies every default modifier of the item along with its slot, then adds the two reach
     * bonuses, so the base modifiers are kept rather than replaced. The 30 added to entity and
     * block interaction range matches the 30-block ray in useAbility.
     */
    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        super.getDefaultAttributeModifiers().modifiers().forEach(entry ->
            attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot())
        );
        attributeBuilder.add(
            Attributes.ENTITY_INTERACTION_RANGE,
            new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 30, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND
        );
        attributeBuilder.add(
            Attributes.BLOCK_INTERACTION_RANGE,
            new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 30, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND
        );
        return attributeBuilder.build();
    }
}
