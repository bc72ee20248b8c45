/*
 * Implements a toggled Bard aura whose on/off flag lives in the user's persistent data and whose
 * upkeep runs from the regular event loop. Switching on needs a crystallized Justice and pays the
 * activation cost. On each call, the tick method re-checks the flag, ability access and Justice,
 * then drains spirituality, and it shuts the aura down itself when any check or the payment fails.
 * Every 20 user ticks it sorts the living entities in a cube around the user by JusticeUtil's
 * verdict, buffing positive ones and debuffing negative non-allies. Every 10 ticks it draws a ring
 * of gold particles above the user's head.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.JusticeUtil;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

// Justice Halo (Bard seq 3): an aura that judges bystanders by whether they
// follow or defy the crystallized Justice. Those who uphold it are granted
// strength, speed and resistance; those who violate it are pressed down with
// weakness and slowness.
public class JusticeHalo extends SimpleAbilityItem {
    public JusticeHalo(Properties pProperties) {
        // The 150 matches the activation spirituality in the tooltip, and 20 ticks equal the
        // 1-second cooldown it shows.
        super(pProperties, BeyonderClassInit.BARD, 3, 150, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity user, InteractionHand hand) {
        // checkAll gates only switching on; switching off needs no check.
        if (!user.getPersistentData().getBoolean("justiceHaloActive") && !checkAll(user)) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        CompoundTag tag = user.getPersistentData();
        if (tag.getBoolean("justiceHaloActive")) {
            deactivate(user);
            if (user instanceof Player player) player.displayClientMessage(Component.literal("Justice Halo deactivated.")
                    .withStyle(ChatFormatting.GRAY), true);
        } else {
            // This check comes after the client return, so the client still reports SUCCESS while
            // the server refuses before any cost is taken.
            if (JusticeUtil.getLockedJustice(user) == 0) {
                if (user instanceof Player player) player.displayClientMessage(Component.literal(
                        "Your sense of Justice has not yet crystallized.")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            useSpirituality(user);
            addCooldown(user);
            tag.putBoolean("justiceHaloActive", true);
            EventManager.addToRegularLoop(user, EFunctions.JUSTICE_HALO.get());
            if (user instanceof Player player) player.displayClientMessage(Component.literal(
                    "Justice Halo activated: " + JusticeUtil.justiceName(
                            JusticeUtil.getLockedJustice(user), JusticeUtil.isJusticeReversed(user)))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Clearing the flag and leaving the loop together leave the aura fully off. No spirituality is
     * returned.
     */
    private static void deactivate(LivingEntity user) {
        user.getPersistentData().putBoolean("justiceHaloActive", false);
        EventManager.removeFromRegularLoop(user, EFunctions.JUSTICE_HALO.get());
    }

    public static void tickHalo(LivingEntity user) {
        if (user.level().isClientSide) return;
        CompoundTag tag = user.getPersistentData();
        // Losing ability access or the locked Justice while active turns the aura off from inside
        // the tick, not only through the toggle.
        if (!tag.getBoolean("justiceHaloActive")
                || !BeyonderUtil.canUseAbility(user, ItemInit.JUSTICE_HALO.get())
                || JusticeUtil.getLockedJustice(user) == 0) {
            deactivate(user);
            return;
        }
        // Continuous upkeep drained every tick.
        int drain = Math.max(3, (int) BeyonderUtil.getDamage(user, ItemInit.JUSTICE_HALO.get()) / 12);
        // The balance is checked before spending, so the halo turns off instead of taking more
        // than the user has.
        if (BeyonderUtil.getSpirituality(user) < drain) {
            deactivate(user);
            if (user instanceof Player player) player.displayClientMessage(Component.literal(
                    "Justice Halo faded — not enough spirituality.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        BeyonderUtil.useSpirituality(user, drain);
        // The radius grows by 4 per sequence step below 3: sequence 3 gives 20, sequence 1 gives
        // 28 and sequence 0 gives 32.
        float radius = 20 + (3 - BeyonderUtil.getSequence(user)) * 4;

        if (user.tickCount % 20 == 0) {
            // The tier must be 0 to 2 to index these arrays. At tier 2, effects last 100 ticks
            // with blessing 3, weaken 4 and ability weakness 8.
            int t = JusticeUtil.getJusticeTier(user);
            int duration = new int[]{60, 80, 100}[t];
            int blessing = new int[]{1, 2, 3}[t];
            int weaken = new int[]{2, 3, 4}[t];
            int abilityWeaken = new int[]{2, 5, 8}[t];
            // inflate extends the user's bounding box by the radius on every side, so the area is
            // a cube, not a sphere, and its corners reach beyond the radius.
            AABB box = user.getBoundingBox().inflate(radius);
            for (LivingEntity entity : BeyonderUtil.getEntitiesInArea(user, LivingEntity.class, box)) {
                int verdict = JusticeUtil.judge(user, entity);
                // Positive verdicts are blessed whether or not the entity is an ally. Negative
                // verdicts are spared when the entity is allied with the user.
                if (verdict > 0) {
                    // The righteous take heart.
                    BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_BOOST, duration, blessing, true, true);
                    BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_RESISTANCE, duration, blessing, true, true);
                    BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SPEED, duration, blessing, true, true);
                } else if (verdict < 0 && !BeyonderUtil.areAllies(user, entity)) {
                    // The defiant flinch.
                    BeyonderUtil.applyMobEffect(entity, MobEffects.WEAKNESS, duration, weaken, true, true);
                    BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, duration, weaken, true, true);
                    BeyonderUtil.applyMobEffect(entity, ModEffects.ABILITY_WEAKNESS, duration, abilityWeaken, true, true);
                }
                // Neutral souls are left untouched.
            }
        }

        // A faint gold shimmer ring above the head.
        if (user.tickCount % 10 == 0 && user.level() instanceof ServerLevel serverLevel) {
            // The ring has 24 points at 15-degree steps on a 1.4-block circle, 0.4 blocks above
            // the head, with one particle and no spread at each point.
            DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.0f);
            for (int i = 0; i < 24; i++) {
                double angle = (Math.PI * 2 / 24) * i;
                double px = user.getX() + Math.cos(angle) * 1.4;
                double pz = user.getZ() + Math.sin(angle) * 1.4;
                serverLevel.sendParticles(gold, px, user.getY() + user.getBbHeight() + 0.4, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Enable or disable Justice Halo. While active, all around you those who follow your crystallized Justice are blessed with strength, while those who violate it are greatly weakened."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150 to activate, then drains spirituality per second while active").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(itemStack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        if (JusticeUtil.getLockedJustice(livingEntity) == 0) return 0;
        // An active halo scores 0 because another use would only switch it off; otherwise it
        // scores 50 once Justice is locked.
        return livingEntity.getPersistentData().getBoolean("justiceHaloActive") ? 0 : 50;
    }
}
