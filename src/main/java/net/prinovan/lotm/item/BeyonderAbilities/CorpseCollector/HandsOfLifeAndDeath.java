/*
 * Toggles a bare-handed mode in which punches curse targets with a withering effect and
 * right-clicks heal them. The mode lives in the "handsOfLifeAndDeath" persistent-data flag, and
 * handsActive also clears that flag once the ability becomes unusable. While it is on, the tick
 * handler spawns green and black wisps at the user's hands. The attack handler spends spirituality
 * and applies the Hands of Death effect, recording its duration and caster on the target. The heal
 * and self-reversal paths instead set a "handsOfLife" value and add the target to EventManager's
 * regular loop under the HANDS_OF_LIFE function.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;

public class HandsOfLifeAndDeath extends SimpleAbilityItem {
    public HandsOfLifeAndDeath(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 3, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Spirituality and cooldown are spent for every successful toggle, both on and off.
        if (!checkAll(player)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        toggleHands(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Both hands must be empty and the mode active; the call is also skipped while this item is on
     * the player's cooldown.
     */
    public static void reverseUndeadTransformation(Player player) {
        if(player.level().isClientSide())return;
        if (bareFisted(player) && handsActive(player)) {
            CompoundTag tag = player.getPersistentData();
            Item handsItem = ItemInit.HANDS_OF_LIFE_AND_DEATH.get();
            if (player.getCooldowns().isOnCooldown(handsItem)) {return;}
            // Costs 200, checked before spending, so the call does nothing at 199 or less.
            if (BeyonderUtil.getSpirituality(player) < 200) {
                return;
            }
            BeyonderUtil.useSpirituality(player, 200);
            int undeadSpiritDays = tag.getInt("undeadSpiritDays");
            // The day counter drops by one per call and is floored at 0, so a missing or zero
            // value stays 0.
            tag.putInt("undeadSpiritDays", Math.max(0, undeadSpiritDays - 1));
            // The cast binds before the multiplication. Example: a spirit-communication damage of
            // 7.8 becomes 7 and then 14.
            tag.putInt("handsOfLife", (int) BeyonderUtil.getDamage(player, ItemInit.SPIRIT_COMMUNICATION.get()) * 2);
            EventManager.addToRegularLoop(player, EFunctions.HANDS_OF_LIFE.get());
            // 20 ticks on this item's cooldown also gates further calls through the check above.
            player.getCooldowns().addCooldown(handsItem, 20);
        }
    }

    public static void toggleHands(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) {return;}
        CompoundTag tag = livingEntity.getPersistentData();
        // The old value picks the branch, so switching on adds the entity to the loop and
        // switching off removes it.
        boolean enabled = tag.getBoolean("handsOfLifeAndDeath");
        tag.putBoolean("handsOfLifeAndDeath", !enabled);
        if (enabled) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.HANDS_OF_LIFE_AND_DEATH.get());
        } else {
            EventManager.addToRegularLoop(livingEntity, EFunctions.HANDS_OF_LIFE_AND_DEATH.get());
        }
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("Hands of Life and Death " + (enabled ? "Off" : "On")).withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD), true);
        }
    }

    public static void handsOfLifeAndDeathTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        // handsActive may clear the flag here, so a mode that became unusable drops out of the
        // loop on the next call.
        if (!handsActive(living)) {
            EventManager.removeFromRegularLoop(living, EFunctions.HANDS_OF_LIFE_AND_DEATH.get());
            return;
        }
        spawnHandParticles(living);
    }

    /**
     * While the hands are active, green life wisps rise from one hand and
     * black death wisps from the other, the sides flipping with the user's
     * main arm. Players within 100 blocks see them; the user sees fewer.
     */
    private static void spawnHandParticles(LivingEntity living) {
        if (!(living.level() instanceof ServerLevel serverLevel)) return;
        RandomSource random = serverLevel.getRandom();

        // At yaw 0 the entity faces +Z, so forward is (0, 0, 1) and rightDir is (1, 0, 0). That is
        // the entity's left side, which is why the right hand uses the negated vector.
        double yawRad = Math.toRadians(living.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
        Vec3 rightDir = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad));
        // For a left-handed user the two vectors swap, so the black wisps always sit at the main
        // arm and the green wisps at the other arm.
        boolean mainIsRight = living.getMainArm() == HumanoidArm.RIGHT;
        Vec3 rightHand = mainIsRight ? rightDir.scale(-1f) : rightDir;
        Vec3 leftHand = mainIsRight ? rightDir : rightDir.scale(-1f);

        float scale = BeyonderUtil.getScale(living);
        // Example at scale 1 with a 0.6-wide, 1.8-tall body: the hands sit 0.45 to each side,
        // about 1.02 above the feet and 0.35 forward.
        double handSpread = living.getBbWidth() * 0.5 + 0.15 * scale;
        double handHeight = living.getY() + living.getBbHeight() * 0.75 - 0.3333333333333333 * scale;
        Vec3 rightPos = new Vec3(living.getX(), handHeight, living.getZ()).add(rightHand.scale(handSpread)).add(forward.scale(0.35 * scale));
        Vec3 leftPos = new Vec3(living.getX(), handHeight, living.getZ()).add(leftHand.scale(handSpread)).add(forward.scale(0.35 * scale));

        for (Player player : serverLevel.players()) {
            if (player.distanceTo(living) >= 100.0f) continue;
            // The user receives one pair of wisps per call and other players three pairs.
            int count = player == living ? 1 : 3;
            for (int i = 0; i < count; i++) {
                spawnRisingWisp(player, ParticleInit.UNDERWORLD_GREEN_PARTICLE.get(), leftPos, random, scale);
                spawnRisingWisp(player, ParticleInit.UNDERWORLD_BLACK_PARTICLE.get(), rightPos, random, scale);
            }
        }
    }

    /**
     * Jitters the origin within a cube of side 0.12 times scale. It sends one particle rising at
     * 0.03 to 0.06 times scale, with sideways drift of up to ±0.005 times scale.
     */
    private static void spawnRisingWisp(Player viewer, ParticleOptions particle, Vec3 origin, RandomSource random, float scale) {
        double spread = 0.12 * scale;
        BeyonderUtil.sendPlayerParticle(viewer, particle,
                origin.x + (random.nextDouble() - 0.5) * spread,
                origin.y + (random.nextDouble() - 0.5) * spread,
                origin.z + (random.nextDouble() - 0.5) * spread,
                (random.nextDouble() - 0.5) * 0.01 * scale, (0.03 + random.nextDouble() * 0.03) * scale, (random.nextDouble() - 0.5) * 0.01 * scale);
    }

    /**
     * The toggle counts as active only while the ability can still be
     * used; otherwise the hands switch themselves off.
     */
    private static boolean handsActive(LivingEntity living) {
        // The ability check also runs from the attack, heal and self-reversal paths, so any of
        // them can switch the mode off as a side effect.
        if (!living.getPersistentData().getBoolean("handsOfLifeAndDeath")) return false;
        if (!BeyonderUtil.canUseAbility(living, ItemInit.HANDS_OF_LIFE_AND_DEATH.get())) {
            living.getPersistentData().putBoolean("handsOfLifeAndDeath", false);
            return false;
        }
        return true;
    }

    private static boolean bareFisted(Player player) {
        return player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty();
    }

    public static void handsOfLifeAndDeathAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if(player.level().isClientSide())return;
        // Only bare-fisted punches with the mode active are handled; any other attack passes
        // through untouched.
        if (!bareFisted(player) || !handsActive(player)){return;}
        // Below 500 spirituality the mode is switched off rather than just skipped, so it has to
        // be toggled on again.
        if (BeyonderUtil.getSpirituality(player) < 500) {
            player.displayClientMessage(Component.literal("Hands of Life and Death disabled due to lack of spirituality").withStyle(ChatFormatting.RED), true);
            player.getPersistentData().putBoolean("handsOfLifeAndDeath", false);
            return;
        }
        // The 500 is spent before the target is checked, so it is also paid when the target is not
        // living, is a sequence-0 target or resists the effect.
        BeyonderUtil.useSpirituality(player, 500);
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (BeyonderUtil.getSequence(target) == 0 && BeyonderUtil.getSequence(player) != 0) {player.displayClientMessage(Component.literal("Unable to use this ability on a True God yet").withStyle(ChatFormatting.RED), true); return;}
        // The allowed resistance rises as the caster's sequence number falls. Example: a
        // sequence-3 caster affects targets with death resistance up to 7 but not 8.
        if (BeyonderUtil.getDeathResistance(target) > (10 - BeyonderUtil.getSequence(player))) return;

        int duration = (int) BeyonderUtil.getDamage(player, ItemInit.HANDS_OF_LIFE_AND_DEATH.get());
        if (duration <= 0) return;
        MobEffectInstance current = target.getEffect(ModEffects.HANDS_OF_DEATH);
        // A fresh application clears any stored ceiling left over from an earlier one.
        if (current == null) target.getPersistentData().remove("handsOfDeathCeiling");
        // Duration and caster are only overwritten when this hit lasts at least as long as what
        // remains. A shorter hit keeps the earlier record even though the effect is still applied
        // below.
        if (current == null || duration >= current.getDuration()) {
            target.getPersistentData().putInt("handsOfDeathDuration", duration);
            target.getPersistentData().putUUID("handsOfDeathCaster", player.getUUID());
        }
        BeyonderUtil.applyMobEffect(target, ModEffects.HANDS_OF_DEATH, duration, 0, false, true);
        // The warning is only shown if the effect is actually present after the apply call.
        if(target instanceof Player targetPlayer && targetPlayer.hasEffect(ModEffects.HANDS_OF_DEATH)){
            targetPlayer.displayClientMessage(Component.literal("You were affected by the Hands of Death, try using an ability that could cleanse it").withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    public static void handsOfLifeAndDeathHeal(PlayerInteractEvent.EntityInteract event) {
        // The interact event is handled for the main hand only, so each right-click is processed
        // once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        Player player = event.getEntity();
        if(player.level().isClientSide())return;
        if (!bareFisted(player) || !handsActive(player)){return;}
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        // The off-hand swing is sent for the animation only; both hands are already known to be
        // empty.
        player.swing(InteractionHand.OFF_HAND, true);
        target.removeEffect(ModEffects.HANDS_OF_DEATH);
        // Same value as in reverseUndeadTransformation, for example damage 7.8 gives 14. Unlike
        // that path it has no spirituality cost or cooldown check.
        target.getPersistentData().putInt("handsOfLife", (int) BeyonderUtil.getDamage(player, ItemInit.SPIRIT_COMMUNICATION.get()) * 2);
        EventManager.addToRegularLoop(target, EFunctions.HANDS_OF_LIFE.get());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Right click to enable or disable the Hands of Life and Death. While enabled, fight bare-fisted: an empty main-hand punch afflicts the target with Hands of Death, slowly withering them as it drains their max health to nothing, making death nearly impossible to avoid."));
        tooltipComponents.add(Component.literal("Right click an entity with empty hands to instead reverse it, healing them to full health and removing the Hand of Death effects."));
        tooltipComponents.add(Component.literal("Hold right click on the air to reverse the effect of turning into a spirit and cast this ability on yourself."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.handsoflifeanddeath")).withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority is fixed at 0 whatever the target.
        return 0;
    }
}
