/*
 * Implements a toggled Bard ability whose state is split between a flag and a rotation index in
 * the user's persistent data and the static believer map keyed by user UUID. Switching on spends
 * spirituality, starts the cooldown, sets the flag, fills the user's believer list and registers
 * the user with the regular event loop. Switching off clears the flag and drops the cached list.
 * The hurt handler reads the flag and the stored index, picks a believer, cancels the incoming hit
 * and punishes that believer instead. A rescan replaces the user's whole list, so the map holds at
 * most one list per user.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.FaithUtil;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

// Incarnation of Order (Bard seq 1): a toggle. While active and in combat, the
// user's believers are cached and every hit the user takes is cancelled and
// passed on to one living believer, taking turns through the list. If no
// believer still lives, the hit lands on the user as normal.
//
// Believers that are purged or are Bard sequence 2 or lower take half the hit
// as direct damage; all others suffer alternating poison or wither, scaled to
// the hit.
public class IncarnationOfOrder extends SimpleAbilityItem {
    /** Per-user believer cache, filled on activation and rescanned when empty. */
    public static final Map<UUID, List<UUID>> BELIEVER_CACHE = new HashMap<>();

    public IncarnationOfOrder(Properties pProperties) {
        // The 1000 matches the spirituality shown in the tooltip, and 200 ticks equal the
        // 10-second cooldown it shows.
        super(pProperties, BeyonderClassInit.BARD, 1, 1000, 200);
    }

    /** Turning it off is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getBoolean("incarnationOfOrderActive") ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity user, InteractionHand hand) {
        // checkAll only gates switching on; while the flag is set it is skipped, so the server
        // always switches the toggle off. The client returns SUCCESS right after and changes no
        // state.
        if (!user.getPersistentData().getBoolean("incarnationOfOrderActive") && !checkAll(user)) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        CompoundTag tag = user.getPersistentData();
        if (tag.getBoolean("incarnationOfOrderActive")) {
            tag.putBoolean("incarnationOfOrderActive", false);
            // Removing the entry keeps the static map from holding a list for a user whose ability
            // is off.
            BELIEVER_CACHE.remove(user.getUUID());
            if (user instanceof Player player) player.displayClientMessage(Component.literal("Incarnation of Order deactivated.")
                    .withStyle(ChatFormatting.GRAY), true);
        } else {
            // Cost and cooldown are paid only when switching on; switching off is free.
            useSpirituality(user);
            addCooldown(user);
            tag.putBoolean("incarnationOfOrderActive", true);
            // Filling the list now means the first intercepted hit does not have to pay for a full
            // scan of the level.
            rescanBelievers(user);
            EventManager.addToRegularLoop(user, EFunctions.INCARNATION_OF_ORDER.get());
            if (user instanceof Player player) player.displayClientMessage(Component.literal(
                    "You embody Order itself — your believers now bear your wounds.")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Caches all living believers of the Sun at this moment. */
    public static void rescanBelievers(LivingEntity user) {
        // On a client level nothing is written, so the map only receives server-side scans.
        if (!(user.level() instanceof ServerLevel serverLevel)) return;
        List<UUID> believers = new ArrayList<>();
        // Walks every entity in the level, so the cost grows with the entity count. A believer
        // must be a living, alive entity other than the user that passes the faith-eligibility
        // check and whose faith is BARD.
        for (Entity entity : serverLevel.getAllEntities()) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (!living.isAlive() || living == user) continue;
            if (!FaithUtil.isFaithEligibleNpc(living)) continue;
            if (FaithUtil.getFaith(living) == Faith.BARD) believers.add(living.getUUID());
        }
        // put replaces any earlier list for this user. An empty list is stored when nobody
        // qualifies, and the hurt handler treats that as a reason to rescan on the next hit.
        BELIEVER_CACHE.put(user.getUUID(), believers);
    }

    /** Cancels the user's hit and relays it to a believer. */
    public static void incarnationOfOrderHurt(LivingHurtEvent event) {
        // An already-cancelled hit is left alone, so nothing is relayed for damage that will not
        // land.
        if (event.isCanceled()) return;
        LivingEntity victim = event.getEntity();
        CompoundTag tag = victim.getPersistentData();
        if (!tag.getBoolean("incarnationOfOrderActive")) return;
        if (!BeyonderUtil.currentPathwayMatchesNoException(victim, BeyonderClassInit.BARD.get())) return;
        // Sequence values above 1 stop the relay even while the flag is still set.
        if (BeyonderUtil.getSequence(victim) > 1) return;
        if (!BeyonderUtil.inCombat(victim)) return;
        if (!(victim.level() instanceof ServerLevel serverLevel)) return;

        List<UUID> cached = BELIEVER_CACHE.get(victim.getUUID());
        // A rescan happens when the cache is empty, or when none of its believers is still valid.
        // Dead believers stay listed until then and are just skipped below.
        if (cached == null || cached.isEmpty()) {
            rescanBelievers(victim);
            // The ServerLevel check above means the rescan has stored a list, so this lookup is
            // not null.
            cached = BELIEVER_CACHE.get(victim.getUUID());
        }
        List<LivingEntity> believers = new ArrayList<>();
        for (UUID uuid : cached) {
            LivingEntity believer = BeyonderUtil.getLivingEntityFromUUID(serverLevel, uuid);
            // Each cached UUID is resolved and checked again, because since the scan a believer
            // may have died, changed faith or stopped being found.
            if (believer != null && believer.isAlive() && FaithUtil.getFaith(believer) == Faith.BARD) {
                believers.add(believer);
            }
        }
        // A second scan runs only when the list had entries but none qualified. If the first scan
        // already came back empty, another scan in the same call would find nothing new.
        if (believers.isEmpty() && !cached.isEmpty()) {
            rescanBelievers(victim);
            for (UUID uuid : BELIEVER_CACHE.get(victim.getUUID())) {
                LivingEntity believer = BeyonderUtil.getLivingEntityFromUUID(serverLevel, uuid);
                if (believer != null && believer.isAlive() && FaithUtil.getFaith(believer) == Faith.BARD) {
                    believers.add(believer);
                }
            }
        }
        // Returning before setCanceled is what lets the hit through to the user.
        if (believers.isEmpty()) return;

        // The amount is read before cancelling, so the believer's punishment is scaled to the full
        // original hit.
        final float amount = event.getAmount();
        event.setCanceled(true);

        int index = tag.getInt("incarnationOfOrderIndex");
        // The stored index is taken modulo the current size because the list may have shrunk since
        // it was saved. For example, a saved index of 4 with 3 believers picks believer 1 and
        // stores 2 for the next hit.
        LivingEntity believer = believers.get(index % believers.size());
        tag.putInt("incarnationOfOrderIndex", (index + 1) % believers.size());

        // Purged believers and high-sequence Bards take half the hit as damage instead of effects.
        long gameTime = serverLevel.getGameTime();
        // Purge counts while the believer's stored end time is at or after the current game time.
        // The Bard test needs both the pathway match and a sequence of 2 or lower.
        boolean effectImmune = believer.getPersistentData().getLong("unshadowedDomainPurgeUntil") >= gameTime
                || (BeyonderUtil.currentPathwayMatchesNoException(believer, BeyonderClassInit.BARD.get())
                && BeyonderUtil.getSequence(believer) <= 2);
        if (effectImmune) {
            // Damage is credited to the user as a magic source at half the hit, so a 12-point hit
            // deals 6.
            believer.hurt(BeyonderUtil.magicSource(victim, believer), amount * 0.5f);
        } else {
            // Alternating poison / wither, scaled by the hit.
            var effect = (index % 2 == 0) ? MobEffects.POISON : MobEffects.WITHER;
            // Duration is ten ticks per point of damage, held between 40 and 400: a 6-point hit
            // gives 60 ticks, a 2-point hit is raised to 40 and a 50-point hit is capped at 400.
            int duration = Mth.clamp((int) (amount * 10), 40, 400);
            // The amplifier rises by one per 8 damage and stops at 3: 20 damage gives 2, while 40
            // damage would give 5 and is cut to 3.
            int level = Mth.clamp((int) (amount / 8f), 0, 3);
            BeyonderUtil.applyMobEffect(believer, effect, duration, level, false, true);
        }
        // A burst of 15 gold dust particles, centred halfway up the believer and spread over about
        // half its width and 40% of its height, marks who took the hit.
        serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.5f),
                believer.getX(), believer.getY() + believer.getBbHeight() * 0.5, believer.getZ(),
                15, believer.getBbWidth() * 0.5, believer.getBbHeight() * 0.4, believer.getBbWidth() * 0.5, 0.05);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Enable or disable Incarnation of Order. While enabled and you are in combat, any damage you take is delegated to your believers, who suffer poison or wither in your stead. Fails only when no believer of the Sun still lives."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000 to activate").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // An active toggle scores 0 because another use would only switch it off; with a target
        // and the flag off it scores 85.
        if (target == null || livingEntity.getPersistentData().getBoolean("incarnationOfOrderActive")) {
            return 0;
        }
        return 85;
    }
}
