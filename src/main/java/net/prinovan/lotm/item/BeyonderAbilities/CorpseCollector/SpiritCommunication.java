/*
 * Ability item for the corpse collector pathway that uses nearby spirit mobs either to chase an
 * entity or to report where players are. Both use paths first pass checkAll, then spend
 * spirituality and start the cooldown before the effect runs. The radius for finding spirits comes
 * from BeyonderUtil.getDamage for this item, so both effects share the same reach. Spirit
 * targeting only recruits spirits that have no target yet, while communication reports each nearby
 * player once. Held in the main hand, the item also adds 50 to entity and block interaction range,
 * from a modifier set built once on demand.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class SpiritCommunication extends SimpleAbilityItem {

    public SpiritCommunication(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 8, 70, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed check returns FAIL before any spirituality or cooldown is spent.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        useSpirituality(player);
        addCooldown(player);
        // The effect call does nothing on the client, so the messages come from the server-side
        // call only.
        spiritCommunicate(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        // All work runs on the server; the client returns SUCCESS without checking or spending
        // anything.
        if (!player.level().isClientSide()) {
            if (!checkAll(player)) {
                return InteractionResult.FAIL;
            }
            addCooldown(player);
            useSpirituality(player);
            spiritTarget(player, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    public static void spiritTarget(LivingEntity livingEntity, LivingEntity interactionTarget) {
        for (LOTMSpirit lotmSpirit : BeyonderUtil.getEntitiesNearby(livingEntity, LOTMSpirit.class, BeyonderUtil.getDamage(livingEntity, ItemInit.SPIRIT_COMMUNICATION.get()))) {
            // The requirement is the caster's sequence plus two, capped at 9. For example,
            // sequence 5 needs spirits at 7 or higher, while sequence 8 gives min(9, 10) = 9. Only
            // spirits whose sequence number is at least this value qualify.
            int sequenceRequirement = Math.min(9, BeyonderUtil.getSequence(livingEntity) + 2);
            // Spirits that already have a target keep it, so one use can't pull them off an
            // earlier target.
            if (BeyonderUtil.getSequence(lotmSpirit) >= sequenceRequirement && lotmSpirit.getTarget() == null) {
                lotmSpirit.setTarget(interactionTarget);
                lotmSpirit.setBindTime(200);
            }
        }
    }

    public static void spiritCommunicate(LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide()) {
            // This list holds players already reported, so a player near several spirits appears
            // in only one message.
            ArrayList<Player> players = new ArrayList<>();
            for (LOTMSpirit spirit : BeyonderUtil.getEntitiesNearby(livingEntity, LOTMSpirit.class, BeyonderUtil.getDamage(livingEntity, ItemInit.SPIRIT_COMMUNICATION.get()))) {
                // Each spirit looks for players within a radius of 20 around itself, not around
                // the caster, so the reach grows with spirits spread far apart.
                for (Player player : BeyonderUtil.getEntitiesNearby(spirit, Player.class, 20)) {
                    // The caster is skipped so they never receive their own position.
                    if (!players.contains(player) && player != livingEntity) {
                        // The int casts truncate toward zero, so an x of -3.7 is shown as -3.
                        livingEntity.sendSystemMessage(Component.literal(player.getName().getString() + " is at " + (int) player.getX() + ", " + (int) player.getY() + ", " + (int) player.getZ()).withStyle(ChatFormatting.GRAY));
                        players.add(player);

                    }
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The spirituality and cooldown figures shown below are fixed literals, not read from the
        // values passed to the constructor.
        tooltipComponents.add(Component.literal("Upon use on an entity, any nearby spirits weaker or equal to you in strength will attempt to restrain the target by getting close to them. If used on the air, use this and if there are any nearby spirits, they will tell you of any player near them."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("75").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("12").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // A non-null target gives priority 15, and no target gives 0.
        if (target != null) {
            return 15;
        } else return 0;
    }

    /**
     * Lazy runs createAttributeMap on the first get and returns the same modifier set on every
     * later call.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }
    private ItemAttributeModifiers createAttributeMap() {

        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        // The parent's modifiers are copied first so the reach bonuses extend the defaults rather
        // than replace them.
        super.getDefaultAttributeModifiers().modifiers().forEach(entry -> {
            attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot());
        });
        // ADD_VALUE adds a flat 50 to the base entity interaction range while the item is in the
        // main hand.
        attributeBuilder.add(
                Attributes.ENTITY_INTERACTION_RANGE, // What attribute is being modified
                new AttributeModifier(
                        ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), // The ID of the modifier, can be anything as long as its static
                        50d, // The amount of the modifier
                        AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND// When in the player's main hand
        );
        // Block reach gets the same flat +50 under its own modifier ID, so the two bonuses don't
        // overwrite each other.
        attributeBuilder.add(
                Attributes.BLOCK_INTERACTION_RANGE, // What attribute is being modified
                new AttributeModifier(
                        ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), // The ID of the modifier, can be anything as long as its static
                        50d, // The amount of the modifier
                        AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND// When in the player's main hand
        );
        return attributeBuilder.build();
    }
}
