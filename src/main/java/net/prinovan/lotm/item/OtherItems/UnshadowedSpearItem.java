/*
 * The spear is thrown on use. On the server throwSpear spawns an UnshadowedSpearEntity just below
 * the thrower's eyes, moving along their look at a fixed speed, and the held stack loses one item.
 * throwSpear is static and takes any LivingEntity, so a spear can be launched without the item
 * being held. On the client GeckoLib draws the item through an UnshadowedSpearRenderer, with no
 * animation controllers.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.prinovan.lotm.entity.UnshadowedSpearEntity;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.Renderer.UnshadowedSpearRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Unshadowed Spear a Bard summons into their hand: using it hurls it where they look, and it
 * is gone from the hand.
 */
public class UnshadowedSpearItem extends Item implements GeoItem {

    /**
     * This is the spear's speed in blocks per tick, applied to the unit look vector. For example,
     * a level look along +X gives a velocity of (2.5, 0, 0).
     */
    private static final double SPEED = 2.5;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public UnshadowedSpearItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            throwSpear(level, player);
            // There is no instant-build check, so the spear is used up even in creative mode. The
            // shrink happens only on the server, while the client branch just reports success.
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Hurls an Unshadowed Spear from the thrower's eyes along their look. */
    public static void throwSpear(Level level, LivingEntity thrower) {
        // The method can be called from either side, but only the server spawns the entity.
        if (level.isClientSide()) return;
        UnshadowedSpearEntity spear = new UnshadowedSpearEntity(EntityInit.UNSHADOWED_SPEAR_ENTITY.get(), level);
        Vec3 look = thrower.getLookAngle();
        // The spear starts 0.1 below eye height, at the thrower's own x and z.
        spear.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        spear.setOwner(thrower);
        // The velocity is set directly rather than through a shoot call, so no random spread is
        // added.
        spear.setDeltaMovement(look.scale(SPEED));
        level.addFreshEntity(spear);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, hurl the spear where you look.").withStyle(ChatFormatting.YELLOW));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * No controllers are added, and UnshadowedSpearModel returns no animation file either.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is built the first time it is asked for and reused for every later draw.
        consumer.accept(new IClientItemExtensions() {
            private UnshadowedSpearRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new UnshadowedSpearRenderer();
                }
                return this.renderer;
            }
        });
    }
}
