/*
 * Checks the flesh-and-blood cloak curio while it is held and charges its upkeep, and also
 * supplies its GeckoLib renderer and looping idle animation. On the server, inventoryTick runs
 * every tenth tick of the holder. It deletes a copy found in a player's main inventory. It strips
 * the first equipped cloak through FleshAndBloodCloak.removeCloak if it sits outside the "back"
 * slot, if the holder can't use the ability, or if spirituality is 40 or less. Otherwise it drains
 * spirituality on each pass and spends flesh and blood every twentieth tick.
 */
package net.prinovan.lotm.armor;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.armor.Renderers.FleshCloakArmorRenderer;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodCloak;
import net.prinovan.lotm.item.OtherItems.CuriosItems.CuriosItem;
import net.prinovan.lotm.util.BeyonderUtil;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public class FleshCloakArmorItem extends CuriosItem implements GeoItem {

    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public FleshCloakArmorItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void inventoryTick(ItemStack pStack, Level pLevel, Entity pEntity, int pSlotId, boolean pIsSelected) {
        // Client copies and non-living holders get only the base tick, so every cloak rule runs on
        // the server.
        if (pEntity.level().isClientSide() || !(pEntity instanceof LivingEntity livingEntity)) {
            super.inventoryTick(pStack, pLevel, pEntity, pSlotId, pIsSelected);
            return;
        }
        // Throttles the checks to every tenth tick of the holder, which is also how often
        // spirituality is drained below.
        if (livingEntity.tickCount % 10 != 0) {
            super.inventoryTick(pStack, pLevel, pEntity, pSlotId, pIsSelected);
            return;
        }
        // The first cloak stack in a player's main inventory is shrunk by its full count, which
        // empties it. The tick then ends without the curio checks or the base tick.
        if (livingEntity instanceof Player playerEntity) {
            for (ItemStack stack : playerEntity.getInventory().items) {
                if (stack.getItem() == ItemInit.FLESH_CLOAK.get()) {
                    stack.shrink(stack.getCount());
                    return;
                }
            }
        }
        // Only the first cloak curio found is checked. If none is worn, nothing is charged.
        Optional<SlotResult> equippedCloak = CuriosApi.getCuriosInventory(livingEntity)
            .flatMap(handler -> handler.findFirstCurio(ItemInit.FLESH_CLOAK.get()));
        if (equippedCloak.isPresent()) {
            SlotResult slotResult = equippedCloak.get();
            String slotIdentifier = slotResult.slotContext().identifier();

            // Each failed requirement hands the slot to removeCloak and returns before any cost is
            // charged.
            if (!"back".equals(slotIdentifier)) {
                FleshAndBloodCloak.removeCloak(livingEntity, slotResult);
                return;
            }
            boolean meetsRequirements = BeyonderUtil.canUseAbility(livingEntity, ItemInit.FLESH_AND_BLOOD_CLOAK.get());
            if (!meetsRequirements) {
                FleshAndBloodCloak.removeCloak(livingEntity, slotResult);
                return;
            }
            // Exactly 40 spirituality already removes the cloak, so the holder needs more than
            // that.
            if (BeyonderUtil.getSpirituality(livingEntity) <= 40) {
                FleshAndBloodCloak.removeCloak(livingEntity, slotResult);
                return;
            }
            if (BeyonderUtil.currentPathwayMatchesNoException(livingEntity, BeyonderClassInit.SECRETSSUPPLICANT.get())) {
                BeyonderUtil.useSpirituality(livingEntity, 40);
            } else {
                BeyonderUtil.useSpirituality(livingEntity, 60);
            }
            // The base cost falls as the sequence rises, from 10 at sequence 0 to 2 at sequence 5.
            // Any other value, including a negative one, costs 1.
            int sequence = BeyonderUtil.getSequence(livingEntity);
            float amountToUse = switch (sequence) {
                case 0 -> { yield 10f; }
                case 1 -> {yield 7f;}
                case 2 -> { yield 5f; }
                case 3 -> { yield 4f; }
                case 4 -> { yield 3f; }
                case 5 -> { yield 2f; }
                default -> { yield 1f; }
            };
            // The cost is scaled by getDamage and then truncated by the int cast below. For
            // example, sequence 4 with a multiplier of 1.5 gives 3 × 1.5 = 4.5, which is charged
            // as 4.
            amountToUse *= BeyonderUtil.getDamage(livingEntity, ItemInit.FLESH_AND_BLOOD_CLOAK.get());
            // This pass only runs on multiples of 10, so this test passes on every other pass.
            if (livingEntity.tickCount % 20 == 0){
                if (BeyonderUtil.useFleshAndBlood(livingEntity, (int)amountToUse)) {
                    // A successful payment refreshes the stored damage value to 22 and queues the
                    // cloak event. A creative holder who can't pay keeps the cloak, and neither
                    // step is taken.
                    livingEntity.getPersistentData().putInt("fleshAndBloodCloakDamage", 22);
                    EventManager.addToRegularLoop(livingEntity, EFunctions.FLESH_AND_BLOOD_CLOAK.get());
                } else if (!BeyonderUtil.isCreative(livingEntity)) {
                    livingEntity.sendSystemMessage(Component.literal("Not enough Flesh and Blood").withStyle(ChatFormatting.RED));
                    FleshAndBloodCloak.removeCloak(livingEntity, slotResult);
                    return;
                }
            }
        }
        super.inventoryTick(pStack, pLevel, pEntity, pSlotId, pIsSelected);
    }

    /**
     * Creates the renderer on the first request and reuses it for later calls through this
     * provider.
     */
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private FleshCloakArmorRenderer renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack,
                                                                                 @Nullable EquipmentSlot equipmentSlot, @Nullable HumanoidModel<T> original) {
                if (this.renderer == null) {
                    this.renderer = new FleshCloakArmorRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<FleshCloakArmorItem> animationState) {
        // Every evaluation sets the same looping "idle" animation, whatever the holder's state,
        // and the controller never stops.
        animationState.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
