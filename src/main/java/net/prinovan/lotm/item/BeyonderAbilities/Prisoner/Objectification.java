/*
 * Lets a Prisoner-class user turn into an object and later turn back, keeping the state in the
 * entity's persistent data under "puppetObjectified" and "puppetObjectifiedItem". Activation
 * clears other transformations, morphs the user into an armor stand or a copy of the off-hand
 * item, and registers objectificationTick on the regular event loop. That tick holds food full,
 * charges spirituality every second, re-sends the item shape to clients, and calls deactivate once
 * the state or ability check fails. A separate attack handler cancels melee swings while
 * objectified, and syncTo sends the current shape to one player.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncObjectifiedItemS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class Objectification extends SimpleAbilityItem {
    public Objectification(Properties pProperties) {
        super(pProperties, BeyonderClassInit.PRISONER, 4, 100, 200);
    }

    /** Turning back is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return BeyonderUtil.isObjectified(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        // Client calls return before any check, so the toggle, costs and cooldown run only on the
        // server.
        if (level.isClientSide()) return InteractionResult.PASS;
        // Turning back only needs canUseAbility; it skips checkAll and charges no spirituality or
        // cooldown, so a user low on resources can still revert.
        if (BeyonderUtil.isObjectified(livingEntity)) {
            if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.OBJECTIFICATION.get())) {
                return InteractionResult.FAIL;
            }
            deactivate(livingEntity);
            return InteractionResult.SUCCESS;
        }
        // Only the turning-into-an-object branch pays spirituality and starts the cooldown, and
        // only after checkAll passes.
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        activate(livingEntity);
        useSpirituality(livingEntity);
        addCooldown(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Other shapes are cleared first, so the object morph never overlaps a werewolf, partial claw,
     * wraith or earlier morph.
     */
    private static void activate(LivingEntity livingEntity) {
        WerewolfTransformation.untransform(livingEntity);
        PartialTransformation.deactivate(livingEntity);
        WraithTransformation.deactivate(livingEntity);
        if (MorphUtil.hasMorph(livingEntity)) MorphUtil.unmorph(livingEntity);

        // A copy is taken, so later changes to the held stack do not alter the stored or displayed
        // shape.
        ItemStack mirror = livingEntity.getOffhandItem().copy();
        CompoundTag nbt = livingEntity.getPersistentData();

        // An empty off hand gives an armor stand, and the stale item key is removed, so broadcast
        // and syncTo then send nothing.
        if (mirror.isEmpty()) {
            nbt.remove("puppetObjectifiedItem");
            MorphUtil.morph(livingEntity, EntityType.ARMOR_STAND, false);
        } else {
            nbt.put("puppetObjectifiedItem", ItemNbt.saveStack(mirror));
            MorphUtil.morph(livingEntity, EntityType.ITEM, false);
            if (MorphUtil.getMorphEntity(livingEntity) instanceof ItemEntity itemEntity) {

                itemEntity.setItem(mirror);
            }
        }
        nbt.putBoolean("puppetObjectified", true);
        // From here on objectificationTick runs for this entity until it is removed from the loop
        // in deactivate or in the tick itself.
        EventManager.addToRegularLoop(livingEntity, EFunctions.OBJECTIFICATION_TICK.get());
        broadcast(livingEntity);

        if (livingEntity.level() instanceof ServerLevel serverLevel) {
            // 25 poof particles centred at half the bounding-box height, spread 0.3/0.5/0.3.
            serverLevel.sendParticles(ParticleTypes.POOF, livingEntity.getX(), livingEntity.getY() + livingEntity.getBbHeight() * 0.5, livingEntity.getZ(), 25, 0.3, 0.5, 0.3, 0.02);
            serverLevel.playSound(null, livingEntity.blockPosition(), SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 1.0F, 0.4F);
        }
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("You stop being someone. Nothing can reach a thing's mind, because it has none.").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        }
    }

    /**
     * The flag guard makes extra calls harmless, which lets other abilities call this
     * unconditionally before they activate.
     */
    public static void deactivate(LivingEntity livingEntity) {
        CompoundTag nbt = livingEntity.getPersistentData();
        if (!nbt.getBoolean("puppetObjectified")) return;
        nbt.putBoolean("puppetObjectified", false);
        nbt.remove("puppetObjectifiedItem");
        // The false packet goes to every player, not just trackers, so no client keeps showing the
        // item.
        LOTMNetworkHandler.sendToAllPlayers(new SyncObjectifiedItemS2C(false, livingEntity.getUUID(), ItemStack.EMPTY));
        if (MorphUtil.hasMorph(livingEntity)) {
            MorphUtil.unmorph(livingEntity);
        }
        EventManager.removeFromRegularLoop(livingEntity, EFunctions.OBJECTIFICATION_TICK.get());
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("You decide to be someone again.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Runs every tick while registered; each 20 ticks it costs 6 spirituality, e.g. at tickCount
     * 40 and 60 but not 41.
     */
    public static void objectificationTick(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity.level().isClientSide()) return;
        if (!BeyonderUtil.isObjectified(livingEntity)) {
            // If the flag is already false, deactivate returns early without touching the loop, so
            // the explicit removal below is what drops this entry.
            deactivate(livingEntity);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.OBJECTIFICATION_TICK.get());
            return;
        }
        // Losing the right to use the ability, such as running short of what canUseAbility
        // requires, ends the form through deactivate.
        if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.OBJECTIFICATION.get())) {
            deactivate(livingEntity);
            return;
        }
        if (livingEntity instanceof Player player) {
            // Hunger and saturation are pinned to 20 and 10 every tick while objectified.
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(10.0F);
        }
        if (livingEntity.tickCount % 20 == 0) {
            BeyonderUtil.useSpirituality(livingEntity, 6);
            // Resending each second lets players who start tracking the user later still receive
            // the item shape.
            broadcast(livingEntity);
        }
        if (livingEntity.tickCount % 20 == 0 && livingEntity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ASH, livingEntity.getX(), livingEntity.getY() + livingEntity.getBbHeight() * 0.5, livingEntity.getZ(), 2, 0.2, 0.3, 0.2, 0.0);
        }
    }

    /**
     * Uses the stored item, not the current off hand, so the shape stays what it was at
     * activation; it does nothing in armor-stand form.
     */
    private static void broadcast(LivingEntity livingEntity) {
        CompoundTag nbt = livingEntity.getPersistentData();
        if (!nbt.contains("puppetObjectifiedItem")) return;
        ItemStack mirror = ItemNbt.parseStack(nbt.getCompound("puppetObjectifiedItem"));

        if (MorphUtil.getMorphEntity(livingEntity) instanceof ItemEntity itemEntity) {
            itemEntity.setItem(mirror);
        }
        LOTMNetworkHandler.sendToTrackingEntityAndSelf(livingEntity, new SyncObjectifiedItemS2C(true, livingEntity.getUUID(), mirror));
    }

    public static void syncTo(LivingEntity livingEntity, ServerPlayer serverPlayer) {
        CompoundTag nbt = livingEntity.getPersistentData();
        // Both the flag and a stored item are required, so armor-stand users send this player
        // nothing.
        if (!nbt.getBoolean("puppetObjectified") || !nbt.contains("puppetObjectifiedItem")) return;
        ItemStack mirror = ItemNbt.parseStack(nbt.getCompound("puppetObjectifiedItem"));
        LOTMNetworkHandler.sendToPlayer(new SyncObjectifiedItemS2C(true, livingEntity.getUUID(), mirror), serverPlayer);
    }

    /**
     * Attacks are cancelled on the server only; the warning shows only when tickCount is a
     * multiple of 20, so holding attack does not spam it.
     */
    public static void objectifiedCannotAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide() && BeyonderUtil.isObjectified(player)) {
            event.setCanceled(true);
            if (player.tickCount % 20 == 0)
                player.displayClientMessage(Component.literal("A thing has nothing to strike with.").withStyle(ChatFormatting.RED), true);
        }
    }
    @Override
    public void appendHoverText(@NotNull ItemStack pStack, TooltipContext pContext, List<Component> tooltipComponents, TooltipFlag pTooltipFlag) {
        tooltipComponents.add(Component.literal("Use to transform into an object, taking the shape of whatever is in your off hand. You become immune to mental effects and corruption and still move and jump freely, but cannot attack until you turn back. Use again to revert."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal( "100, then 6 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, tooltipComponents, pTooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity user, LivingEntity target) {
        // Always 0, so priority-based selection never favours this ability.
        return 0;
    }
}
