/*
 * Lets the user switch a flying ghostly form on and off, and keeps it running while spirituality
 * lasts. The on/off state lives in the "ghastlyTransformation" boolean of the entity's persistent
 * data, which every method here reads or writes. useAbility checks the upkeep threshold and then
 * calls enableDisableGhastlyTransformation, which flips the flag, applies or removes flight and
 * the ghastly state, and adds the entity to EventManager's regular loop. ghastlyTransformationTick
 * then drains spirituality, renews flight and ghastly state and spawns particles on each call. It
 * ends the form and leaves the loop when the flag is off, spirituality runs short or the ability
 * can no longer be used.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class GhastlyTransformation extends SimpleAbilityItem {

    /**
     * Only used as the minimum spirituality needed to switch the form on; the per-tick drain in
     * ghastlyTransformationTick is a separate, smaller amount.
     */
    private static final int UPKEEP_PER_SECOND = 60;

    public GhastlyTransformation(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 4, 0, 600);
    }

    /** Switching off is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getBoolean("ghastlyTransformation") ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;

        // The affordability check only applies when switching on, so switching off works even with
        // no spirituality left.
        boolean turningOn = !player.getPersistentData().getBoolean("ghastlyTransformation");
        // Example: with 59 spirituality the form cannot be started, and no cooldown is added
        // because this returns before addCooldown.
        if (turningOn && !canAffordUpkeep(player)) {
            if (player instanceof Player playerEntity) {
                playerEntity.displayClientMessage(
                        Component.literal("You have too little spirituality left to hold a ghastly form.")
                                .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_GREEN),
                        true);
            }
            return InteractionResult.FAIL;
        }

        addCooldown(player);
        enableDisableGhastlyTransformation(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Checks whether the player can afford the upkeep cost to
     * keep the ghastly form active.
     */
    private static boolean canAffordUpkeep(LivingEntity living) {
        // With 60 the check passes, since the comparison is inclusive.
        return BeyonderUtil.getSpirituality(living) >= UPKEEP_PER_SECOND;
    }

    /**
     * Server-side toggle that reads the old flag value and writes its inverse. The old value then
     * picks which branch runs, so the branches must test currentlyActive and not the freshly
     * written tag.
     */
    public static void enableDisableGhastlyTransformation(LivingEntity player) {
        if (player.level().isClientSide()) return;
        CompoundTag tag = player.getPersistentData();

        boolean currentlyActive = tag.getBoolean("ghastlyTransformation");
        tag.putBoolean("ghastlyTransformation", !currentlyActive);
        // Runs on both switch-on and switch-off; after a switch-off the tick handler sees the
        // cleared flag and takes its else branch, which stops flight and removes the entity from
        // the loop.
        EventManager.addToRegularLoop(player, EFunctions.GHASTLY_TRANSFORMATION.get());

        if (currentlyActive) {
            BeyonderUtil.stopFlying(player);
            BeyonderUtil.setGhastly(player, false, 0);
        } else {
            // Flight speed is taken from the ability's damage value for this entity and narrowed
            // to float.
            float speed = (float) BeyonderUtil.getDamage(player, ItemInit.GHASTLY_TRANSFORMATION.get());
            BeyonderUtil.startFlying(player, speed, 20);
            BeyonderUtil.setGhastly(player, true, 40);
        }

        if (player instanceof Player playerEntity) {
            playerEntity.displayClientMessage(
                    Component.literal("Ghastly Transformation Turned " + (currentlyActive ? "Off" : "On"))
                            .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_GREEN),
                    true);
        }
    }

    /**
     * Each call first checks that the entity can pay the upkeep, then charges it and renews flight
     * and the ghastly state. The renewal uses the same arguments as the switch-on path, so the
     * form stays active for as long as the calls keep coming.
     */
    public static void ghastlyTransformationTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;

        CompoundTag tag = living.getPersistentData();
        if (tag.getBoolean("ghastlyTransformation")) {

            // Bleeding is stripped on every call while the form is active.
            if (BeyonderUtil.hasBleeding(living)) {BeyonderUtil.removeBleeding(living);}

            // A Corpse Collector pays 2 or 3 per call. Since Math.random() > 0.5 is slightly under
            // even odds, 3 is a little more likely than 2.
            int upkeep = 3;
            if (Math.random() > 0.5) {upkeep = 2;}
            // Users of any other pathway pay double, 4 or 6 per call.
            if (!BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get())) {
                upkeep = 6;
                if (Math.random() > 0.5) {upkeep = 4;}
            }
            // The form ends here without charging anything. Example: 5 spirituality against an
            // upkeep of 6 ends it, while the same 5 against an upkeep of 4 would pay and continue.
            if (BeyonderUtil.getSpirituality(living) < upkeep) {
                tag.putBoolean("ghastlyTransformation", false);
                BeyonderUtil.stopFlying(living);
                BeyonderUtil.setGhastly(living, false, 0);
                EventManager.removeFromRegularLoop(living, EFunctions.GHASTLY_TRANSFORMATION.get());
                if (living instanceof Player playerEntity) {
                    playerEntity.displayClientMessage(
                            Component.literal("Your ghastly form dissolves - there is nothing left to hold it together.")
                                    .withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_GREEN),
                            true);
                }
                return;
            }

            float speed = (float) BeyonderUtil.getDamage(living, ItemInit.GHASTLY_TRANSFORMATION.get());
            // The upkeep is charged before the canUseAbility check below, so a call that ends the
            // form for that reason has already paid.
            BeyonderUtil.useSpirituality(living, upkeep);
            BeyonderUtil.startFlying(living, speed, 20);
            BeyonderUtil.setGhastly(living, true, 40);
            spawnGhastlyParticles(living);

            // If the ability becomes unusable while the form is active, the form is shut down the
            // same way as when spirituality runs out, but without a message.
            if (!BeyonderUtil.canUseAbility(living, ItemInit.GHASTLY_TRANSFORMATION.get())){
                tag.putBoolean("ghastlyTransformation", false);
                BeyonderUtil.stopFlying(living);
                BeyonderUtil.setGhastly(living, false, 0);
                EventManager.removeFromRegularLoop(living, EFunctions.GHASTLY_TRANSFORMATION.get());
            }

        } else {
            BeyonderUtil.stopFlying(living);
            BeyonderUtil.setGhastly(living, false, 0);
            EventManager.removeFromRegularLoop(living, EFunctions.GHASTLY_TRANSFORMATION.get());
        }
    }

    /**
     * Sends rising ghastly particles around the user to every player within
     * 100 blocks; the user sees fewer of them than other players. Particles
     * are sent per-client via {@link BeyonderUtil#sendPlayerParticle}.
     */
    private static void spawnGhastlyParticles(LivingEntity living) {
        // On a client level there is no per-player sending, so nothing is spawned.
        if (!(living.level() instanceof ServerLevel serverLevel)) return;
        RandomSource random = serverLevel.getRandom();

        for (Player player : serverLevel.players()) {
            // The 100-block cut-off uses straight-line distance to the user.
            if (player.distanceTo(living) >= 100.0f) continue;
            int count = player == living ? 1 : 6;
            for (int i = 0; i < count; i++) {
                // Example: for a body 0.6 wide, x and z offsets fall within ±0.6 of the centre,
                // and y lies anywhere from the feet up to the top of the bounding box.
                double px = (random.nextDouble() - 0.5) * (living.getBbWidth() + 0.6);
                double py = random.nextDouble() * living.getBbHeight();
                double pz = (random.nextDouble() - 0.5) * (living.getBbWidth() + 0.6);
                BeyonderUtil.sendPlayerParticle(player, ParticleInit.GHASTLY_PARTICLE.get(),
                        living.getX() + px, living.getY() + py, living.getZ() + pz,
                        (random.nextDouble() - 0.5) * 0.02, 0.02 + random.nextDouble() * 0.03, (random.nextDouble() - 0.5) * 0.02);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The stated cost of 50 per second is fixed text and is not derived from UPKEEP_PER_SECOND
        // or the per-tick upkeep.
        tooltipComponents.add(Component.literal("Use in order to enable or disable your ghastly transformation. While active, you take on a ghastly form, becoming see-through and able to fly freely, completely immune to physical attacks but taking more damage from purification and mental attacks."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("50 per second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Ranked at 70 only when there is a target, the form is still off and the upkeep threshold
        // can be met; otherwise 0, so it is never ranked while already active.
        return target != null && !livingEntity.getPersistentData().getBoolean("ghastlyTransformation") && canAffordUpkeep(livingEntity) ? 70 : 0;
    }
}
