/*
 * GeckoLib-animated sword tied to the Secrets Supplicant pathway. On the server, once every twenty
 * ticks, inventoryTick re-checks the holder's pathway and sequence. It then either takes the saber
 * out of their hand, swaps it for the Cull of Spiritual Flesh sword, or leaves it alone. Each hit
 * adds a separate magic damage instance plus slowness, wither and corruption scaled by the
 * attacker's sequence. On the client the sword is drawn by a ShadowSaberRenderer that is created
 * lazily.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.Renderer.ShadowSaberRenderer;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ShadowSaber extends SwordItem implements GeoItem {
    public ShadowSaber(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier, Properties pProperties) {
        // The attack damage and speed modifiers are combined with the tier and folded into the
        // item's attributes through SwordItem.createAttributes.
        super(pTier, pProperties.attributes(SwordItem.createAttributes(pTier, pAttackDamageModifier, pAttackSpeedModifier)));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof LivingEntity livingEntity) {
            if (!level.isClientSide()) {
                // tickCount % 20 limits the checks to one tick in twenty for each holder, for
                // example ticks 0, 20 and 40.
                if (livingEntity.tickCount % 20 == 0) {
                    if (!livingEntity.level().isClientSide()) {
                        // The sequence 7 check runs first: anyone who fails it loses the saber,
                        // and only holders who pass it reach the sequence 4 check and the upgrade.
                        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.SECRETSSUPPLICANT.get(), 7)) {
                            removeItemFromSlot(livingEntity, stack);
                        }else if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.SECRETSSUPPLICANT.get(), 4)) {
                            upgradeToCullOfSpiritualFlesh(livingEntity, stack);
                        }
                    }
                }
            }
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    private void upgradeToCullOfSpiritualFlesh(LivingEntity entity, ItemStack shadowSaberStack) {
        ItemStack cullStack = new ItemStack(ItemInit.CULL_OF_SPIRITUAL_FLESH_SWORD.get());
        // Comparing with == finds the exact stack being ticked, so an equal saber in the other
        // hand is not replaced by mistake.
        if (entity.getItemBySlot(EquipmentSlot.MAINHAND) == shadowSaberStack) {
            entity.setItemSlot(EquipmentSlot.MAINHAND, cullStack);
        } else if (entity.getItemBySlot(EquipmentSlot.OFFHAND) == shadowSaberStack) {
            entity.setItemSlot(EquipmentSlot.OFFHAND, cullStack);
        } else if (entity instanceof Player player) {
            player.getInventory().removeItem(shadowSaberStack);
            if (!player.getInventory().add(cullStack)) {
                player.drop(cullStack, false);
            }
        }
    }

    private void removeItemFromSlot(LivingEntity entity, ItemStack shadowSaberStack) {
        // Only hand slots are cleared, so a saber that fails the check while elsewhere in a
        // player's inventory stays where it is.
        if (entity.getItemBySlot(EquipmentSlot.MAINHAND) == shadowSaberStack) {
            entity.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        } else if (entity.getItemBySlot(EquipmentSlot.OFFHAND) == shadowSaberStack) {
            entity.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }

    @Override
    public boolean hurtEnemy(ItemStack pStack, LivingEntity pTarget, LivingEntity pAttacker) {
        // Both levels are checked so the extra effects run only on the server.
        if (!pTarget.level().isClientSide() && !pAttacker.level().isClientSide()) {
            // The damage comes from BeyonderUtil for this item and attacker, not from the tier,
            // and is dealt as a second hit with a magic source on top of the normal sword hit.
            float shadowSaberDamage = BeyonderUtil.getDamage(pAttacker, ItemInit.SHADOW_SABER.get());
            int sequence = BeyonderUtil.getSequence(pAttacker);

            pTarget.hurt(BeyonderUtil.magicSource(pAttacker, pTarget), shadowSaberDamage);
            // Both effects receive damage × 5 and 7 − sequence as their numeric arguments; for
            // example, damage 10 at sequence 5 passes 50 and 2. The corruption below is (10 −
            // sequence) × 4, which is 20 at sequence 5.
            BeyonderUtil.applyMobEffect(pTarget, MobEffects.MOVEMENT_SLOWDOWN, (int)(shadowSaberDamage * 5), 7 - sequence, true, true);
            BeyonderUtil.applyMobEffect(pTarget, MobEffects.WITHER, (int)(shadowSaberDamage * 5), 7 - sequence, true, true);
            BeyonderUtil.addCorruption(pTarget, BeyonderClassInit.SECRETSSUPPLICANT.get(), (10 - sequence) * 4);
        }
        return super.hurtEnemy(pStack, pTarget, pAttacker);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("A saber made of shadows which will bypass all armor and armor toughness as well as slow down,wither, and lightly corrupt enemies on hit.").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The predicate of the only controller always returns STOP, so it never plays an
        // animation.
        controllers.add(new AnimationController(this, "Activation", 0, state -> PlayState.STOP));
    }

    /**
     * GeoItem needs this cache, and getAnimatableInstanceCache returns it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ShadowSaberRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is made on the first request and reused after that, so it is built
                // only where the client asks for it.
                if (this.renderer == null) {
                    this.renderer = new ShadowSaberRenderer();
                }
                return this.renderer;
            }
        });
    }
}
