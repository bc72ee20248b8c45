/*
 * Turns a living entity into a door mirage that absorbs a fixed number of blows from attackers.
 * useAbility marks the entity with a flag and a dodge count in its persistent data, morphs it into
 * the apprentice door entity and adds the DOOR_MIRAGE function to its regular loop. Using it again
 * while the flag is set ends the mirage instead. mirageDodge, fed by incoming-damage events,
 * cancels each blow that has an attacking entity and counts the dodges down. endMirage undoes the
 * morph and clears both keys, whether it is reached by the last dodge or by a second use.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Door Mirage: the user becomes the mirage of a door ("doorMirageIsActive"), and the next three
 * blows from attackers pass through it ("doorMirageDodgeCounter"). Once they are spent, or the
 * ability is used again, the user takes back their own shape.
 */
public class DoorMirage extends SimpleAbilityItem {

    private static final String FLAG = "doorMirageIsActive";
    private static final String DODGES = "doorMirageDodgeCounter";

    public DoorMirage(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 4, 200, 400);
    }

    /** Ending the mirage is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Keyed on the flag, which endMirage removes, so only an active mirage skips the cooldown.
        return livingEntity.getPersistentData().getBoolean(FLAG) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Checked before checkAll, so ending the mirage never needs spirituality and never charges
        // it.
        if (entity.getPersistentData().getBoolean(FLAG)) {
            endMirage(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        tag.putBoolean(FLAG, true);
        // Set fresh on each start, so every new mirage begins with three dodges.
        tag.putInt(DODGES, 3);
        MorphUtil.morph(entity, EntityInit.APPRENTICE_DOOR_ENTITY.get(), false);
        // The layer takes itself out once the flag is cleared.
        EventManager.addToRegularLoop(entity, EFunctions.DOOR_MIRAGE.get());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You become the mirage of a door.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** A blow from an attacker passes through the mirage and spends one of its dodges. */
    public static void mirageDodge(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag tag = entity.getPersistentData();
        // Returns early on the client and for blows another handler already cancelled, so those
        // spend no dodge. Damage with no source entity, such as falling or drowning, still lands.
        // A missing flag reads as false.
        if (entity.level().isClientSide() || event.isCanceled() || event.getSource().getEntity() == null || !tag.getBoolean(FLAG)) return;
        event.setCanceled(true);
        tag.putInt(DODGES, tag.getInt(DODGES) - 1);
        // The count runs 3, 2, 1, 0, so the third blow is still cancelled and then ends the
        // mirage. A count missing while the flag is set reads 0, falls to -1 and ends it at once.
        if (tag.getInt(DODGES) <= 0) endMirage(entity);
    }

    /** Takes the door's shape off and clears the mirage. */
    public static void endMirage(LivingEntity entity) {
        // The morph is removed only while it is the door's, so a different shape taken on since is
        // left in place.
        if (MorphUtil.isMorphedAs(entity, EntityInit.APPRENTICE_DOOR_ENTITY.get())) MorphUtil.removeMorph(entity);
        // Removing the keys makes getBoolean read false, which stops mirageDodge and lets the
        // cooldown apply again.
        entity.getPersistentData().remove(FLAG);
        entity.getPersistentData().remove(DODGES);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, become the mirage of a door: the next three blows pass through you. Use again to take back your shape."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Weighted 20 with a target while no mirage is active. A running mirage scores 0.
        return target != null && !livingEntity.getPersistentData().getBoolean(FLAG) ? 20 : 0;
    }
}
