/*
 * A sealed-artifact glove worn as a curio, whose behaviour is delegated to TinderUtil. Its curio
 * ability calls TinderUtil.openSteal and each worn tick calls TinderUtil.wornTick, both only from
 * the "hands" slot. The item keeps no per-wearer state of its own. It supplies a fixed risk value,
 * a GeckoLib armor renderer built lazily, and a tooltip describing the steal rules. No animation
 * controllers are registered, so the model plays no GeckoLib animation.
 */
package net.prinovan.lotm.armor;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.prinovan.lotm.armor.Renderers.TinderArmorRenderer;
import net.prinovan.lotm.item.OtherItems.CuriosItems.CuriosItem;
import net.prinovan.lotm.item.SealedArtifacts.SealedArtifact;
import net.prinovan.lotm.util.TinderUtil;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Tinder glove sealed artifact, worn in the Curios "hands" slot. Its curio ability opens
 * the steal picker, and while worn it ticks {@link TinderUtil#wornTick}.
 */
public class TinderArmorItem extends CuriosItem implements GeoItem, SealedArtifact {
    /**
     * The risk level reported through SealedArtifact is fixed at 4 for every stack.
     */
    @Override
    public int risk() {
        return 4;
    }

    /**
     * This cache is handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public TinderArmorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The provider creates one TinderArmorRenderer on its first call and returns that same
        // renderer afterwards. It ignores the entity, stack, slot and original model arguments.
        consumer.accept(new GeoRenderProvider() {
            private TinderArmorRenderer renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack,
                                                                                @Nullable EquipmentSlot equipmentSlot, @Nullable HumanoidModel<T> original) {
                if (this.renderer == null) {
                    this.renderer = new TinderArmorRenderer();
                }
                return this.renderer;
            }
        });
    }

    /** Opens the steal picker for the wearer. Only works when worn in the hands slot. */
    @Override
    public boolean useCurioAbility(ServerPlayer wearer, ItemStack stack, SlotContext slotContext) {
        // Returning false reports that the ability did not fire. From the hands slot, the result
        // is whatever openSteal returns.
        if (!"hands".equals(slotContext.identifier())) return false;
        return TinderUtil.openSteal(wearer);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Non-player wearers and other slots skip the worn effect. Only a player in the "hands"
        // slot reaches wornTick, once per curio tick.
        if (!(slotContext.entity() instanceof Player player)) return;
        if (!"hands".equals(slotContext.identifier())) return;
        TinderUtil.wornTick(player);
    }

    /**
     * Adds six fixed lines, and the first is both gold and bold. The durations, cooldowns and
     * discount are literal text, so a change to the steal rules in TinderUtil has to be copied
     * here by hand.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A glove that steals abilities. Wear it, look at a Beyonder and press the worn artifact key to pick one of their abilities to take.").withStyle(ChatFormatting.GOLD).withStyle(ChatFormatting.BOLD));
        tooltip.add(Component.literal("Steal: Your chance is higher the more you've seen them use abilities and the luckier you are, and lower for stronger abilities").withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.literal("Stolen: You can use it for 5 minutes while wearing Tinder, and they can't use it for 30. Right click it in your abilities menu to forfeit control of the ability.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Worn: Villagers trade with you at a discount.").withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.literal("Limit: Each target can only be robbed once every 30 minutes. 1 minute cooldown").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Drawback: Each use locks one of your own abilities for 30 minutes, and while worn you drop a random item about once a minute.").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Left empty, so GeckoLib has no controller to drive for this item.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
