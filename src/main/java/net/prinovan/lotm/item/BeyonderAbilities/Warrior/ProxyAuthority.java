/*
 * Marks a targeted ally with a countdown and the user's UUID, then registers a tick layer whose
 * handler, proxyTick, runs on that ally. Each tick the handler looks up the owner by UUID. It
 * clears both keys and unregisters once the countdown is spent or the owner is not found or is
 * dead; otherwise it refreshes Strength and Resistance on the ally. Once a second, an ally that is
 * a Mob is also pointed at whoever the owner last fought. Plain use without a target only shows a
 * hint and costs nothing.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ProxyTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Warrior names an ally their proxy for one minute ("warriorProxy"): the proxy carries the
 * Warrior's authority, fighting with their strength and endurance, and turns on whatever the
 * Warrior fights.
 */
public class ProxyAuthority extends SimpleAbilityItem {

    private static final String TIMER = "warriorProxy";
    /**
     * UUID of the user who named the proxy, stored on the proxy rather than on the user.
     */
    private static final String OWNER = "warriorProxyOwner";
    /**
     * 1200 ticks is one minute at twenty ticks per second.
     */
    private static final int DURATION = 1200;

    public ProxyAuthority(Properties properties) {
        super(properties, BeyonderClassInit.WARRIOR, 1, 1500, 1800, 15, 4.5);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // Non-allies are refused before cooldown or spirituality is spent.
        if (!BeyonderUtil.areAllies(user, target)) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("Only an ally can act as your proxy.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        CompoundTag tag = target.getPersistentData();
        // Naming the same ally again restarts the minute and replaces the stored owner, so a proxy
        // serves one Warrior at a time.
        tag.putInt(TIMER, DURATION);
        tag.putUUID(OWNER, user.getUUID());
        EventManager.addToRegularLoop(target, new ProxyTickLayer());
        if (user instanceof Player player) {
            player.displayClientMessage(Component.literal(target.getName().getString() + " now acts with your authority.").withStyle(ChatFormatting.GOLD), true);
        }
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (entity instanceof Player player && !level.isClientSide()) {
            player.displayClientMessage(Component.literal("Use this on an ally to name them your proxy.").withStyle(ChatFormatting.GRAY), true);
        }
        // PASS, with no cooldown or spirituality charged.
        return InteractionResult.PASS;
    }

    /** Keeps the proxy empowered and set on the Warrior's foe until the time runs out. */
    public static void proxyTick(LivingTickEvent event) {
        LivingEntity proxy = event.getEntity();
        if (proxy.level().isClientSide()) return;
        CompoundTag tag = proxy.getPersistentData();
        int timer = tag.getInt(TIMER);
        // hasUUID guards the read, so a proxy without an owner entry is released on this tick.
        UUID ownerId = tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null;
        LivingEntity owner = ownerId == null ? null : BeyonderUtil.getLivingEntityFromUUID(proxy.level(), ownerId);
        // The owner is looked up fresh each tick, so a dead or unfound owner releases the proxy at
        // once rather than at the end of the minute.
        if (timer <= 0 || owner == null || !owner.isAlive()) {
            tag.remove(TIMER);
            tag.remove(OWNER);
            EventManager.removeFromRegularLoop(proxy, new ProxyTickLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Amplifier 2 gives Strength III and amplifier 1 gives Resistance II; both 5-tick effects
        // are refreshed every tick, so they fade within a quarter second after the proxy ends.
        BeyonderUtil.applyMobEffect(proxy, MobEffects.DAMAGE_BOOST, 5, 2, false, false);
        BeyonderUtil.applyMobEffect(proxy, MobEffects.DAMAGE_RESISTANCE, 5, 1, false, false);
        // Uses the timer from before the decrement, so 1200 retargets on the first tick and then
        // every twenty ticks. Only Mob proxies are steered; a player proxy just gets the effects.
        if (proxy instanceof Mob mob && timer % 20 == 0) {
            // The owner's last attacker is preferred; only when there is none does the mob take
            // the last entity the owner hurt.
            LivingEntity foe = owner.getLastHurtByMob() != null ? owner.getLastHurtByMob() : owner.getLastHurtMob();
            // Skips a dead foe, the proxy itself and any of the owner's allies.
            if (foe != null && foe.isAlive() && foe != proxy && !BeyonderUtil.areAllies(owner, foe)) {
                mob.setTarget(foe);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on an ally, name them your proxy for one minute: they fight with your strength and endurance and turn on whatever you fight."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("90").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Always 0, whatever the target.
        return 0;
    }
}
