/*
 * Two-step armor buff kept in entity persistent data and driven by EventManager tick layers. On
 * the server, useAbility sets a 25-tick forming timer, adds HolyEquipmentFormationTickLayer to the
 * regular loop, and charges the cost at once. The armor itself comes from equipHolyArmor, which
 * adds two transient attribute modifiers, sets a 1200-tick timer and adds HolyEquipmentTickLayer.
 * holyEquipmentTickEvent counts that timer down and, at the end, removes both modifiers and the
 * layer. The two fixed ResourceLocation ids tie the add and remove steps together.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyEquipmentFormationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyEquipmentTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModArmorMaterials;

import org.jetbrains.annotations.NotNull;

/**
 * Light gathers around the Bard for a moment (HolyEquipmentFormationTickLayer) and then settles
 * as holy armor: the holy material's protection over the whole body, stronger at lower sequences,
 * for one minute.
 */
public class HolyEquipment extends SimpleAbilityItem {

    /**
     * Key for the forming countdown; nothing in this class reads it back.
     */
    private static final String FORMING = "holyEquipmentFormingTimer";
    /**
     * Key for the remaining armor ticks, also read by getPriority.
     */
    private static final String TIMER = "holyEquipmentTimer";
    private static final int FORMING_TICKS = 25;
    /**
     * 1200 ticks is the tooltip's one minute at 20 ticks per second.
     */
    private static final int DURATION = 1200;
    /**
     * Fixed ids let a later cast replace these modifiers and let the tick handler remove exactly
     * them.
     */
    private static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath("lotm", "holy_equipment_armor");
    private static final ResourceLocation TOUGHNESS_ID = ResourceLocation.fromNamespaceAndPath("lotm", "holy_equipment_toughness");

    public HolyEquipment(Properties properties) {
        // The tooltip's 300 spirituality and 60-second cooldown are literals kept apart from these
        // arguments.
        super(properties, BeyonderClassInit.BARD, 4, 300, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        entity.getPersistentData().putInt(FORMING, FORMING_TICKS);
        // Cost and cooldown are charged here, before the armor exists.
        EventManager.addToRegularLoop(entity, new HolyEquipmentFormationTickLayer());
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Puts the holy armor on the entity for a minute (called when the light has gathered). */
    public static void equipHolyArmor(LivingEntity living) {
        if (living.level().isClientSide()) return;
        int sequence = BeyonderUtil.getSequence(living);
        double armor = 0;
        for (ArmorItem.Type type : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
            // Armor is summed over all four slots as the holy material's defense plus its sequence
            // bonus. For example, defenses of 3, 8, 6 and 3 with no bonus give 20. Toughness,
            // below, is taken once rather than per slot.
            armor += ModArmorMaterials.HOLY.getDefenseForType(type) + ModArmorMaterials.getHolyArmorBonus(type, sequence);
        }
        double toughness = ModArmorMaterials.HOLY.getToughness();
        setModifier(living.getAttribute(Attributes.ARMOR), ARMOR_ID, armor);
        setModifier(living.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_ID, toughness);
        // Setting the timer back to DURATION restarts a running minute rather than adding to it.
        living.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(living, new HolyEquipmentTickLayer());
        if (living instanceof Player player) {
            player.displayClientMessage(Component.literal("Holy armor settles over you.").withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** Counts the armor's time down and takes it off when it runs out. */
    public static void holyEquipmentTickEvent(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        int timer = tag.getInt(TIMER);
        // Counts down until the timer is 1: from 1200 that is 1199 decrements, and the tick that
        // finds 1 removes the armor, for 1200 ticks in all. A missing key reads as 0 and removes
        // the armor at once.
        if (timer > 1) {
            tag.putInt(TIMER, timer - 1);
            return;
        }
        tag.remove(TIMER);
        AttributeInstance armor = living.getAttribute(Attributes.ARMOR);
        // Null attribute instances are skipped, so an entity without these attributes still clears
        // its timer and layer.
        if (armor != null) armor.removeModifier(ARMOR_ID);
        AttributeInstance toughness = living.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) toughness.removeModifier(TOUGHNESS_ID);
        EventManager.removeFromRegularLoop(living, new HolyEquipmentTickLayer());
    }

    private static void setModifier(AttributeInstance instance, ResourceLocation id, double amount) {
        if (instance == null) return;
        // Removing the old modifier first matters because AttributeInstance rejects adding a
        // modifier whose id is already present. Without it, a second cast would throw instead of
        // refreshing the armor.
        instance.removeModifier(id);
        // ADD_VALUE adds the amount flat to the attribute's base value.
        instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, gather light into holy armor that protects you for one minute, stronger the higher your sequence."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 40 only while a target exists and no armor timer is running. During the 25-tick
        // forming time TIMER is still unset, so the score stays 40 then.
        return target != null && livingEntity.getPersistentData().getInt(TIMER) <= 0 ? 40 : 0;
    }
}
