/*
 * Runs the divine-kingdom ability, whose state sits in the caster's persistent data: an ownership
 * flag, the dimension name, the cathedral's centre coordinates and a confirmation count. A first
 * use places the cathedral block at the caster's feet, binds its block entity to the caster,
 * records that state and registers EnvisionKingdomLayer. envisionKingdom grants regeneration and
 * resistance once a second while the owner is in the same dimension and within reach of the
 * centre. A use while owning arms the confirmation count and registers
 * EnvisionKingdomConfirmationLayer. A use while that count is above 0 calls dismiss instead, which
 * starts the cathedral's despawn if it can be found, then clears ownership and both loop entries.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.blocks.spectator_blocks.CathedralBlockEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.EnvisionKingdomConfirmationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.EnvisionKingdomLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * The Spectator envisions their divine kingdom, a Corpse Cathedral, where they stand. While they
 * are within its reach they are strengthened. Using the ability again asks for confirmation, and a
 * second use within five seconds dismisses the cathedral.
 */
public class EnvisionKingdom extends SimpleAbilityItem {

    /**
     * Switches useAbility between its two modes: while this is set, uses arm or confirm a
     * dismissal instead of placing a cathedral.
     */
    private static final String OWNS = "ownsCorpseCathedral";
    private static final String DIMENSION = "corpseCathedralDimension";
    private static final String CONFIRMATION = "corpseCathedralDespawnConfirmation";
    private static final String X = "corpseCathedralX";
    private static final String Y = "corpseCathedralY";
    private static final String Z = "corpseCathedralZ";
    /**
     * Straight-line distance from the stored centre in all three axes, so height counts too.
     */
    private static final double KINGDOM_RADIUS = 100.0;

    public EnvisionKingdom(Properties properties) {
        super(properties, BeyonderClassInit.SPECTATOR, 0, 5000, 2400);
    }

    /** Dismissing the kingdom is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Returns null for as long as OWNS is set, which covers both the arming use and the
        // dismissing use.
        return livingEntity.getPersistentData().getBoolean(OWNS) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // checkAll applies only when placing a new cathedral, so an owner can arm and confirm a
        // dismissal even when those checks would fail. On either path the client returns SUCCESS
        // without touching state.
        if (!entity.getPersistentData().getBoolean(OWNS) && !checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        if (tag.getBoolean(OWNS)) {
            // A count above 0 means a confirmation is pending. A missing key reads as 0, so the
            // first use after placing arms the count rather than dismissing.
            if (tag.getInt(CONFIRMATION) > 0) {
                dismiss(entity);
                tell(entity, "Your kingdom fades from the world.");
            } else {
                // 100 ticks is five seconds, matching the message. This class only sets this count
                // and removes it in dismiss.
                tag.putInt(CONFIRMATION, 100);
                EventManager.addToRegularLoop(entity, new EnvisionKingdomConfirmationLayer());
                tell(entity, "Use again within 5 seconds to dismiss your kingdom.");
            }
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = entity.blockPosition();
        // Replaces whatever block stands at the caster's block position.
        level.setBlockAndUpdate(pos, BlockInit.CATHEDRAL_BLOCK.get().defaultBlockState());
        // The owner is recorded only if the placed block produced a CathedralBlockEntity. The
        // ownership flag below is set either way.
        if (level.getBlockEntity(pos) instanceof CathedralBlockEntity cathedral) {
            cathedral.setOwner(entity.getUUID());
        }
        tag.putBoolean(OWNS, true);
        // The dimension is stored as its resource location string, and the coordinates as the
        // block's centre: a cathedral at (10, 64, -3) is recorded as (10.5, 64.5, -2.5).
        tag.putString(DIMENSION, level.dimension().location().toString());
        putCorpseCathedralCoords(entity, Vec3.atCenterOf(pos));
        EventManager.addToRegularLoop(entity, new EnvisionKingdomLayer());
        tell(entity, "Your kingdom takes shape around you.");
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void putCorpseCathedralCoords(LivingEntity entity, Vec3 coords) {
        CompoundTag tag = entity.getPersistentData();
        tag.putDouble(X, coords.x);
        tag.putDouble(Y, coords.y);
        tag.putDouble(Z, coords.z);
    }

    /** While the owner stands within the kingdom's reach, it sustains them. */
    public static void envisionKingdom(LivingEntity entity, Level level) {
        if (level.isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        if (!tag.getBoolean(OWNS)) {
            // With ownership gone, the layer unregisters itself, passing a fresh instance as every
            // call in this class does.
            EventManager.removeFromRegularLoop(entity, new EnvisionKingdomLayer());
            return;
        }
        // A caster in another dimension gets nothing, whatever their coordinates.
        if (!level.dimension().location().toString().equals(tag.getString(DIMENSION))) return;
        Vec3 center = new Vec3(tag.getDouble(X), tag.getDouble(Y), tag.getDouble(Z));
        if (entity.position().distanceTo(center) > KINGDOM_RADIUS) return;
        // Effects are applied only on ticks where tickCount is a multiple of 20, once a second:
        // tickCount 40 applies, while 41 to 59 skip.
        if (entity.tickCount % 20 == 0) {
            net.prinovan.lotm.util.BeyonderUtil.applyMobEffect(entity, MobEffects.REGENERATION, 40, 1, true, false);
            net.prinovan.lotm.util.BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_RESISTANCE, 40, 1, true, false);
        }
    }

    private static void dismiss(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        Level level = entity.level();
        // BlockPos.containing floors the stored centre back to the original block: (10.5, 64.5,
        // -2.5) gives (10, 64, -3).
        BlockPos pos = BlockPos.containing(tag.getDouble(X), tag.getDouble(Y), tag.getDouble(Z));
        // Outside the recorded dimension, or if the block there is no longer a cathedral, no
        // despawn is started, but the cleanup below still runs.
        if (level.dimension().location().toString().equals(tag.getString(DIMENSION))
                && level.getBlockEntity(pos) instanceof CathedralBlockEntity cathedral) {
            cathedral.startDespawn();
        }
        tag.remove(CONFIRMATION);
        CathedralBlockEntity.removeOwnership(entity);
        // Both layers are unregistered here, so neither keeps running after the kingdom is
        // dismissed.
        EventManager.removeFromRegularLoop(entity, new EnvisionKingdomLayer());
        EventManager.removeFromRegularLoop(entity, new EnvisionKingdomConfirmationLayer());
    }

    private static void tell(LivingEntity entity, String message) {
        if (entity instanceof Player player) {
            // Only players get the message. The true argument shows it on the action bar above the
            // hotbar instead of in chat.
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, envision your divine kingdom, a Corpse Cathedral, where you stand. Within its reach you heal and endure. Use twice to dismiss it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("5000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        return 0;
    }
}
