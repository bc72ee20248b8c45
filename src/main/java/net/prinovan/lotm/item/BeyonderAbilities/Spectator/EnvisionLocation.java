/*
 * Moves the user to the face of the block they look at, and offers static helpers that move any
 * entity to a position. The use path casts a ray up to RANGE blocks on the server, picks the air
 * block in front of the face it hits, and hands the centred point to envisionLocationTeleport. The
 * helpers narrow down to one overload that calls BeyonderUtil.trueTeleportEntity. The rotation
 * overload sets facing afterwards, and the dimension overload first resolves a loaded ServerLevel.
 * Cooldown and spirituality are charged only after a teleport has happened.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Spectator envisions a place and is there: the block they look at, up to 256 blocks away.
 * {@link #envisionLocationTeleport} is the mod's way of moving any entity to a place (across
 * dimensions too), arriving still and without fall damage.
 */
public class EnvisionLocation extends SimpleAbilityItem {

    /**
     * Length of the look ray in blocks. A block farther than this is never hit, so the ray counts
     * as a MISS.
     */
    private static final double RANGE = 256.0;

    public EnvisionLocation(Properties properties) {
        // 500 and 100 agree with the tooltip's 500 spirituality and 5-second cooldown, which is
        // 100 ticks at 20 ticks per second. The tooltip numbers are written out separately, so
        // change both together.
        super(properties, BeyonderClassInit.SPECTATOR, 0, 500, 100);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // The check runs on both sides before the client shortcut, so a failed check also returns
        // FAIL on the client.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client only reports success; the ray, the teleport and the costs all happen on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(RANGE));
        // COLLIDER stops the ray at blocks with a collision shape, and Fluid.NONE lets it pass
        // through water and lava. The entity is passed as the context for shape lookups.
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // Nothing solid within 256 blocks ends the use here, before any cooldown or spirituality
        // is charged. Only players get the action-bar message.
        if (hit.getType() == HitResult.Type.MISS) {
            if (entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("You cannot envision a place that far.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The landing is the block next to the hit one, on the face that was hit. For example, the
        // top of the block at (10, 64, 20) has face UP, so the landing is (10, 65, 20) and the
        // target point is (10.5, 65, 20.5), with feet on the block and centred. Hitting the side
        // of a wall lands the entity beside it.
        BlockPos landing = hit.getBlockPos().relative(hit.getDirection());
        envisionLocationTeleport(entity, level, landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5);
        // Costs are charged only once the teleport has been issued.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Moves the entity within its own level. */
    public static void envisionLocationTeleport(Entity entity, double x, double y, double z) {
        // Uses the entity's current level, so the move stays in its own dimension.
        envisionLocationTeleport(entity, entity.level(), x, y, z);
    }

    /** Moves the entity to the position in the given level. */
    public static void envisionLocationTeleport(Entity entity, Level level, double x, double y, double z) {
        BeyonderUtil.trueTeleportEntity(entity, level, x, y, z);
    }

    /** Moves the entity to the position in the given level, facing the given way. */
    public static void envisionLocationTeleport(Entity entity, Level level, double x, double y, double z, float yRot, float xRot) {
        BeyonderUtil.trueTeleportEntity(entity, level, x, y, z);
        // Rotation is set after the teleport, so these angles are the ones the entity ends with.
        entity.setYRot(yRot);
        entity.setXRot(xRot);
    }

    /** Moves the entity to the position in the dimension; nothing happens if it is not loaded. */
    public static void envisionLocationTeleport(Entity entity, ResourceKey<Level> dimension, double x, double y, double z) {
        // getServer gives null on a client-side level, and getLevel gives null for a dimension
        // that isn't loaded; both cases end with no move.
        MinecraftServer server = entity.level().getServer();
        ServerLevel level = server == null ? null : server.getLevel(dimension);
        if (level != null) {
            envisionLocationTeleport(entity, level, x, y, z);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, envision the place you are looking at, up to 256 blocks away, and be there."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Always 0, whatever the target.
        return 0;
    }
}
