/*
 * Toggles a light-based area attack using a flag in the user's persistent data and a regular-loop
 * tick function. lightAuthorityTick charges spirituality every tick while the flag is set. Every
 * tenth tick it damages lit, non-allied targets, raising each living victim's melt timer and
 * registering affectedByLightAuthority on that victim. That handler counts the timer down and
 * unregisters itself once the timer runs out or the victim leaves the light. isLit is shared by
 * both handlers, so darkness ends both the damage and the build-up.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class LightAuthority extends SimpleAbilityItem {
    public LightAuthority(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 0, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Spirituality and cooldown are charged on every use, whether the use turns the ability on
        // or off.
        if (!checkAll(player)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        lightAuthority(player);
        return InteractionResult.SUCCESS;
    }

    public static void lightAuthority(LivingEntity player) {
        if (!player.level().isClientSide()) {
            boolean isActive = player.getPersistentData().getBoolean("lightAuthorityActive");
            player.getPersistentData().putBoolean("lightAuthorityActive", !isActive);
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("Light Authority " + (isActive ? "Off" : "On")).withStyle(ChatFormatting.YELLOW).withStyle(ChatFormatting.BOLD), true);
            }
            // Registration happens on both the on and the off toggle. Turning off relies on
            // lightAuthorityTick seeing the false flag and unregistering itself.
            EventManager.addToRegularLoop(player, EFunctions.LIGHT_AUTHORITY.get());
        }
    }

    /**
     * While active, drains spirituality every tick; every 10 ticks, each non-allied, non-creative
     * living entity or projectile within 1000 blocks that is lit (see {@link #isLit}) is hurt.
     * Living victims accumulate {@code lightAuthorityMeltTimer}, which raises the damage, and
     * have their armor melted. Turns itself off when the user runs out of spirituality.
     */
    public static void lightAuthorityTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.level() instanceof ServerLevel serverLevel)) return;
        CompoundTag tag = living.getPersistentData();
        // This is the only place the tick function removes itself: when the flag is false or
        // BeyonderUtil.canUseAbility refuses.
        if (!tag.getBoolean("lightAuthorityActive") || !BeyonderUtil.canUseAbility(living, ItemInit.LIGHT_AUTHORITY.get())) {
            tag.putBoolean("lightAuthorityActive", false);
            EventManager.removeFromRegularLoop(living, EFunctions.LIGHT_AUTHORITY.get());
            return;
        }
        // The cast applies before the division, and the division is integer, so the remainder is
        // dropped. For example, a damage value of 8000 charges 400 each tick.
        final int spirituality = (int) BeyonderUtil.getDamage(living, ItemInit.LIGHT_AUTHORITY.get()) / 20;
        if (BeyonderUtil.getSpirituality(living) < spirituality) {
            // Running out only clears the flag. The next tick then takes the branch above and
            // unregisters.
            tag.putBoolean("lightAuthorityActive", false);
            return;
        }
        BeyonderUtil.useSpirituality(living, spirituality);
        // The drain happens every tick, but damage is dealt only on ticks where the user's
        // tickCount is a multiple of 10.
        if (living.tickCount % 10 != 0) return;
        Vec3 origin = living.position();
        // The inflated box only gathers candidates within a cube. The squared-distance check then
        // trims them to a 1000-block sphere.
        double rangeSqr = 1_000_000; // 1000 blocks
        AABB everywhere = living.getBoundingBox().inflate(1000);
        List<Entity> targets = new ArrayList<>();
        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(living, everywhere)) {
            if (entity.position().distanceToSqr(origin) > rangeSqr) continue;
            if (entity instanceof LivingEntity livingEntity && (BeyonderUtil.areAllies(livingEntity, living) || BeyonderUtil.isCreative(livingEntity))) continue;
            // Item entities, and anything that is neither living nor an LOTMProjectile, are
            // skipped. Allies and creative-mode entities were already dropped by the line above.
            if (entity instanceof ItemEntity || (!(entity instanceof LivingEntity) && !(entity instanceof LOTMProjectile))) continue;
            targets.add(entity);
        }
        int sequence = BeyonderUtil.getSequence(living);
        for (Entity entity : targets) {
            if (!isLit(entity)) continue;
            // One tenth of the ability damage is dealt per pulse. With a pulse every 10 ticks,
            // that adds up to one fifth of the damage value each second.
            float base = BeyonderUtil.getDamage(living, ItemInit.LIGHT_AUTHORITY.get()) / 10.0f; // every half second
            if (entity instanceof LOTMProjectile projectile) {
                // Projectiles take the base damage truncated to an int and get no melt timer.
                projectile.lotmHurt((int) base);
                continue;
            }
            if (entity instanceof LivingEntity victim) {
                CompoundTag victimTag = victim.getPersistentData();
                // The multiplier uses the timer value from before this hit's +10. A first hit with
                // a timer of 0 deals 1.0× base damage, while a timer of 50 gives 1.5× and a
                // purification value of 10 + 1 = 11.
                int existing = victimTag.getInt("lightAuthorityMeltTimer");
                victimTag.putInt("lightAuthorityMeltTimer", existing + 10);
                EventManager.addToRegularLoop(victim, EFunctions.AFFECTED_BY_LIGHT_AUTHORITY.get());

                // The longer something stays in light, the more damage it takes.
                float mult = 1.0f + existing / 100f;
                // Purifiable victims take purification damage. All other victims take holy-fire
                // damage plus a holy burn.
                if (BeyonderUtil.isPurifiable(victim)) {
                    BeyonderUtil.applyPurificationDamage(living, victim, base * mult, 10.0f + existing / 50.0f);
                } else {
                    victim.hurt(BeyonderUtil.holyFireSource(living, victim), base * mult);
                    BeyonderUtil.applyHolyBurn(living, victim, 5, 1.0f);
                }
                FlaringSunEntity.meltArmor(victim, sequence);
                // This uses the caster's tickCount, so the message is shown on every second damage
                // pulse.
                if (victim instanceof Player player && living.tickCount % 20 == 0) {
                    player.displayClientMessage(Component.literal("The light itself is melting you away").withStyle(ChatFormatting.YELLOW), true);
                }
            }
        }
    }

    public static boolean isLit(Entity entity) {
        // Block light of 8 or more counts as lit, as does sunlight for living entities. The third
        // check below uses an inKingdomOfLight game-time stamp, which keeps an entity lit up to
        // that tick; a missing key reads as 0.
        if (entity.level().getBrightness(LightLayer.BLOCK, entity.blockPosition()) >= 8) return true;
        if (entity instanceof LivingEntity livingEntity && BeyonderUtil.isInSunlight(livingEntity)) return true;
        return entity.getPersistentData().getLong("inKingdomOfLight") >= entity.level().getGameTime();
    }

    /** Counts the melt timer down while lit, and clears it once it runs out or the entity is no longer lit. */
    public static void affectedByLightAuthority(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        // The timer drops by 1 every 10 ticks, while each damage pulse adds 10. This keeps the
        // timer, and the damage multiplier, climbing for as long as the victim stays lit.
        if (living.tickCount % 10 != 0) return;
        CompoundTag tag = living.getPersistentData();
        int meltTimer = tag.getInt("lightAuthorityMeltTimer");
        // Stepping into darkness clears the timer at once, so a victim who returns to the light
        // starts again at 1.0× damage.
        if (meltTimer <= 0 || !isLit(living)) {
            tag.remove("lightAuthorityMeltTimer");
            EventManager.removeFromRegularLoop(living, EFunctions.AFFECTED_BY_LIGHT_AUTHORITY.get());
            return;
        }
        tag.putInt("lightAuthorityMeltTimer", meltTimer - 1);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your authority over light. While enabled, anywhere with light is a place where you exist: every non-allied entity within 1000 blocks throughout all dimensions that stands in torchlight or sunlight is melted away, burning hotter the longer they remain lit. Only darkness offers shelter."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400 per second.").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 30 whenever a target is given, whether the ability is on or off.
        return target != null ? 30 : 0;
    }
}
