/*
 * Provides a Corpse Collector ability item with two uses: used on the air it opens the
 * stored-spirit menu, and used on an entity it tries to seize that entity into the user's
 * ownership through OwnershipUtils. Both paths must first pass checkAll, then spend spirituality
 * and start the cooldown before acting, so a seizure on a non-spirit still costs both. While the
 * item is held in the main hand it also adds 40 to entity and block interaction range; that
 * modifier map is built once and then cached.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritMenuOpener;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class SpiritSeizing extends SimpleAbilityItem {
    public SpiritSeizing(Item.Properties properties) {
        // Binds the ability to the Corpse Collector class; the remaining numbers go to
        // SimpleAbilityItem unchanged and are interpreted there.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 7, 0, 20, 40.0, 40.0);
    }


    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // This path has no client check of its own; the menu only opens where spiritMenu finds a
        // server-side ServerPlayer.
        if (!checkAll(player)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        spiritMenu(player);
        return InteractionResult.SUCCESS;
    }


    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        // Only the server checks, charges and seizes, while the client skips all of that and still
        // returns SUCCESS so the interaction counts as handled.
        if (!player.level().isClientSide()) {
            if (!checkAll(player)) return InteractionResult.FAIL;
            addCooldown(player);
            useSpirituality(player);
            spiritSeize(player, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Static, so it can be called without an item instance. It acts only when both entities are on
     * the server and the target is an LOTMSpirit. Any other target leaves ownership untouched, and
     * a player user gets a red notice on the action bar (the true flag) instead of in chat.
     */
    public static void spiritSeize(LivingEntity livingEntity, LivingEntity interactionTarget) {
        if (!livingEntity.level().isClientSide() && !interactionTarget.level().isClientSide()) {
            if (!(interactionTarget instanceof LOTMSpirit)) {
                if (livingEntity instanceof Player player) {
                    player.displayClientMessage(Component.literal("You are unable to seize non-spirits").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            // The cast cannot fail because of the instanceof check just above.
            OwnershipUtils.addSpirit(livingEntity, ((LOTMSpirit) interactionTarget));
        }
    }

    /**
     * A menu can only be opened for a ServerPlayer, so a mob or any other living entity using this
     * gets nothing.
     */
    public static void spiritMenu(LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide() && livingEntity instanceof ServerPlayer serverPlayer) {
            SpiritMenuOpener.openSpiritMenu(serverPlayer);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on an entity, attempt to capture them. If successful, they will be stored in your body, if not successful, this ability will go on cooldown for 10 seconds. Use on the air to open the menu of stored spirits."));
        tooltipComponents.add(Component.literal("Can currently capture only spirits.").withStyle(ChatFormatting.GREEN));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns the same value, 0, for every user and target.
        return 0;
    }

    /**
     * Built on first access and then shared by every stack of this item, since the map does not
     * depend on the stack.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    /**
     * Copies the parent item's default modifiers with their slots, then adds +40 to entity and
     * block interaction range for the main hand only. ADD_VALUE adds to the base value, so the
     * player's default entity reach of 3 becomes 43 and block reach of 4.5 becomes 44.5.
     */
    private ItemAttributeModifiers createAttributeMap() {
        var attributeBuilder = ItemAttributeModifiers.builder();
        super.getDefaultAttributeModifiers().modifiers()
                .forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 40.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 40.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }
}
