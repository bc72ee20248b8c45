/*
 * Implements a Marauder ability item with five selectable modes, stored per player as an ordinal
 * through MarauderPrometheusUtil. Using the item, or using it on an entity, dispatches on the
 * current mode: it stamps a game-time deadline into the victim's persistent data, deals damage,
 * steals an observed ability, or banks attack-theft stacks on the thief. The static handlers are
 * called from damage events. handleAttackTheft spends stacks to reflect projectiles or pays
 * spirituality to cancel hits, clampReflectedDamage limits what a reflected projectile deals, and
 * handleVictimHurt lifts thought locks. Most durations and costs scale with dmg, the user's damage
 * multiplier floored at 1.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.OpenStolenAbilitiesScreenS2C;
import net.prinovan.lotm.networking.packet.ThoughtStealModeS2C;
import net.prinovan.lotm.networking.packet.ThoughtsStolenS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.MarauderClientData.ClientThoughtStealModeData;
import net.prinovan.lotm.util.MarauderPrometheusUtil;
import net.prinovan.lotm.util.MarauderTargetingUtil;

public class ThoughtsTheftAbility extends SimpleAbilityItem {

public ThoughtsTheftAbility(Properties properties) {
// The 5 and 120 given here are the same values passed to every checkAll call in this class.
super(properties, () -> (BeyonderClass) BeyonderClassInit.MARAUDER.get(), 5, 120, 400);
}

@Override
public int getPriority(LivingEntity user, LivingEntity target) {
    // Returns 50 only when a player uses the item with a non-null target; any other user, or a
    // missing target, gives 0.
    if (user instanceof Player && target != null) return 50;
    return 0;
}

/**
 * Modes are saved and synced as ordinals, so reordering these constants changes what stored values
 * mean and the order cycleMode steps through.
 */
public enum ThoughtStealMode {
    MEMORIES,
    ABILITIES,
    ATTACKS,
    THOUGHTS,
    ORGANS
}

/**
 * Stored on the thief as an int count of prepared charges; prepareAttackTheft raises it and each
 * reflected projectile lowers it by one.
 */
public static final String TAG_ATTACK_STEAL_STACKS = "marauderAttackStealStacks";
/**
 * Set on a reflected projectile; clampReflectedDamage reads it on every later hit that projectile
 * deals.
 */
public static final String TAG_REFLECTED_DAMAGE_CAP = "marauderReflectedDamageCap";
/**
 * Distance in blocks; interactLivingEntity compares squared distance against 25 × 25 = 625.
 */
public static final double THEFT_RANGE = 25.0;
/**
 * The three deadline tags hold absolute game times; a missing tag reads as 0, so it never counts
 * as active.
 */
public static final String TAG_MEMORIES_STOLEN_UNTIL = "marauderMemoriesStolenUntil";
public static final String TAG_THOUGHTS_STOLEN_UNTIL = "marauderThoughtsStolenUntil";
public static final String TAG_MOB_NO_TARGET_UNTIL = "marauderNoTargetUntil";

/**
 * Flooring at 1 means dividing a base cost by this value never raises the cost above the base.
 */
private static float dmg(LivingEntity entity) {
    return Math.max(1.0f, BeyonderUtil.getDamage(entity, ItemInit.THOUGHTS_THEFT.get()));
}

private static ThoughtStealMode getMode(Player player) {
    return fromOrdinal(MarauderPrometheusUtil.getThoughtStealMode(player));
}

private static ThoughtStealMode fromOrdinal(int ordinal) {
    ThoughtStealMode[] values = ThoughtStealMode.values();
    // An out-of-range stored value such as 7 or -1 falls back to MEMORIES rather than throwing.
    return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ThoughtStealMode.MEMORIES;
}

public static void syncMode(Player player) {
    // Does nothing on the client side; only server players get the packet.
    if (!(player instanceof ServerPlayer serverPlayer)) return;
    LOTMNetworkHandler.sendToPlayer(new ThoughtStealModeS2C(MarauderPrometheusUtil.getThoughtStealMode(player)), serverPlayer);
}

public static void cycleMode(Player player) {
    ThoughtStealMode current = getMode(player);
    ThoughtStealMode[] values = ThoughtStealMode.values();
    // Wraps around, so ORGANS (ordinal 4) becomes (4 + 1) % 5 = 0, which is MEMORIES.
    ThoughtStealMode next = values[(current.ordinal() + 1) % values.length];
    MarauderPrometheusUtil.setThoughtStealMode(player, next.ordinal());
    syncMode(player);
    // The key is built from the lowercase constant name, for example
    // "mode.lotm.marauder.thought_steal.organs".
    Component modeName = Component.translatable("mode.lotm.marauder.thought_steal." + next.name().toLowerCase());
    player.displayClientMessage(
            Component.literal("[").withStyle(ChatFormatting.GOLD)
                    .append(Component.translatable("item.lotm.theft").withStyle(ChatFormatting.GOLD))
                    .append(Component.literal("] ").withStyle(ChatFormatting.GOLD))
                    .append(Component.translatable("mode.lotm.marauder.thought_steal.switched").withStyle(ChatFormatting.WHITE))
                    .append(modeName),
            true);
}

@Override
public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
    if (!(entity instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
    // Shift-use opens the stolen-abilities screen before checkAll runs, so it costs nothing and
    // starts no cooldown.
    if (serverPlayer.isShiftKeyDown()) return openStolenAbilitiesMenu(serverPlayer);

    if (!checkAll(serverPlayer, BeyonderClassInit.MARAUDER.get(), 5, 120, true)) return InteractionResult.FAIL;
    // Attack theft needs no target, so it is handled before any target search.
    if (getMode(serverPlayer) == ThoughtStealMode.ATTACKS) return prepareAttackTheft(serverPlayer);

    // A player in range is preferred; mobs are only searched when no player target is found.
    Player playerTarget = MarauderTargetingUtil.findPlayerTarget(serverPlayer, THEFT_RANGE);
    if (playerTarget != null) return applyModeEffect(serverPlayer, playerTarget);

    LivingEntity mobTarget = MarauderTargetingUtil.findMobTarget(serverPlayer, THEFT_RANGE);
    if (mobTarget != null) return applyModeEffect(serverPlayer, mobTarget);

    // With no target at all, ABILITIES mode can still steal an already observed ability, passing a
    // null target.
    if (getMode(serverPlayer) == ThoughtStealMode.ABILITIES && MarauderPrometheusUtil.getObservedAbility(serverPlayer) != null) {
        return AbilityTheftAbility.stealObservedAbility(serverPlayer, null);
    }

    serverPlayer.displayClientMessage(Component.translatable("message.lotm.marauder.no_theft_target").withStyle(ChatFormatting.RED), true);
    return InteractionResult.FAIL;
}

private static InteractionResult openStolenAbilitiesMenu(ServerPlayer player) {
    List<MarauderPrometheusUtil.BorrowedEntry> entries = MarauderPrometheusUtil.getActiveBorrowedEntries(player);
    // The two lists are index-aligned, so the screen pairs ids[i] with timers[i].
    List<String> ids = new ArrayList<>(entries.size());
    List<Integer> timers = new ArrayList<>(entries.size());
    for (MarauderPrometheusUtil.BorrowedEntry entry : entries) {
        ids.add(entry.abilityId());
        timers.add(entry.remainingTicks());
    }
    LOTMNetworkHandler.sendToPlayer(new OpenStolenAbilitiesScreenS2C(ids, timers), player);
    return InteractionResult.SUCCESS;
}

@Override
public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
    // The client only reports success; all effects run on the server, where the player is cast to
    // ServerPlayer.
    if (player.level().isClientSide()) return InteractionResult.SUCCESS;
    ServerPlayer serverPlayer = (ServerPlayer) player;
    if (serverPlayer.isShiftKeyDown()) return openStolenAbilitiesMenu(serverPlayer);
    if (!checkAll(player, BeyonderClassInit.MARAUDER.get(), 5, 120, true)) return InteractionResult.FAIL;
    if (getMode(serverPlayer) == ThoughtStealMode.ATTACKS) return prepareAttackTheft(serverPlayer);
    // Unlike useAbility, the clicked entity is checked here against the squared range and line of
    // sight.
    if (serverPlayer.distanceToSqr(target) > THEFT_RANGE * THEFT_RANGE || !serverPlayer.hasLineOfSight(target)) {
        serverPlayer.sendSystemMessage(Component.translatable("message.lotm.marauder.target_too_far_ability").withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }
    return applyModeEffect(serverPlayer, target);
}

/**
 * ATTACKS maps to FAIL because both callers handle that mode before reaching this switch.
 */
private InteractionResult applyModeEffect(ServerPlayer thief, LivingEntity target) {
    return switch (getMode(thief)) {
        case MEMORIES -> stealMemories(thief, target);
        case ABILITIES -> AbilityTheftAbility.stealObservedAbility(thief, target);
        case THOUGHTS -> stealThoughts(thief, target);
        case ORGANS -> stealOrgans(thief, target);
        case ATTACKS -> InteractionResult.FAIL;
    };
}

private void chargeUse(ServerPlayer thief) {
    addCooldown(thief);
    // The spirituality cost is 120 ÷ dmg truncated: 120 at dmg 1, 48 at dmg 2.5 and 40 at dmg 3.
    BeyonderUtil.useSpirituality(thief, (int) (120.0f / dmg(thief)));
}

private InteractionResult stealMemories(ServerPlayer thief, LivingEntity victim) {
    // At dmg 2 this gives 266 ticks, which are added to the current game time to form the
    // deadline.
    int duration = (int) (133.0f * dmg(thief));
    victim.getPersistentData().putLong(TAG_MEMORIES_STOLEN_UNTIL, thief.level().getGameTime() + duration);
    if (victim instanceof Player victimPlayer) {
        victimPlayer.displayClientMessage(Component.translatable("message.lotm.marauder.memories_stolen").withStyle(ChatFormatting.DARK_PURPLE), false);
    }
    chargeUse(thief);
    return InteractionResult.SUCCESS;
}

public static boolean hasMemoriesStolen(LivingEntity living, long gameTime) {
    // The comparison is strict, so the effect ends on the tick equal to the stored deadline.
    return living.getPersistentData().getLong(TAG_MEMORIES_STOLEN_UNTIL) > gameTime;
}

private InteractionResult prepareAttackTheft(ServerPlayer thief) {
    CompoundTag tag = thief.getPersistentData();
    // At dmg 2.6 the cap is (int) 5.2 = 5 stacks; because dmg is at least 1, the cap is at least
    // 2.
    int maxStacks = Math.max(1, (int) (dmg(thief) * 2.0f));
    int current = tag.getInt(TAG_ATTACK_STEAL_STACKS);
    // When the cap is reached, the player gets a message and no cooldown or spirituality is
    // charged.
    if (current >= maxStacks) {
        thief.displayClientMessage(Component.translatable("message.lotm.marauder.attack_theft_max").withStyle(ChatFormatting.RED), true);
        return InteractionResult.SUCCESS;
    }
    tag.putInt(TAG_ATTACK_STEAL_STACKS, current + 1);
    thief.displayClientMessage(Component.translatable("message.lotm.marauder.attack_theft_prepared", current + 1).withStyle(BeyonderUtil.getStyle(thief)), true);
    chargeUse(thief);
    return InteractionResult.SUCCESS;
}

/** While attack-theft stacks are prepared, reflects a projectile or spends spirituality to cancel a hit. Call from LivingIncomingDamageEvent. */
public static void handleAttackTheft(LivingIncomingDamageEvent event) {
    LivingEntity attacked = event.getEntity();
    if (attacked.level().isClientSide()) return;
    // Skipping already-canceled events keeps a stack from being spent on a hit that was blocked
    // elsewhere.
    if (event.isCanceled()) return;

    CompoundTag tag = attacked.getPersistentData();
    int stacks = tag.getInt(TAG_ATTACK_STEAL_STACKS);
    if (stacks <= 0) return;
    // Losing the ability clears every banked stack, not just one.
    if (!BeyonderUtil.canUseAbility(attacked, ItemInit.THOUGHTS_THEFT.get())) {
        tag.remove(TAG_ATTACK_STEAL_STACKS);
        return;
    }

    Entity direct = event.getSource().getDirectEntity();
    if (direct instanceof Projectile projectile) {
        // An allied projectile is ignored and the stack is kept, so the hit goes through normally.
        if (projectile.getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(attacked, owner)) return;

        // The sequence is taken from the LOTMProjectile itself, then from its living owner, and
        // defaults to 9.
        int projSeq = -1;
        if (projectile instanceof LOTMProjectile lotmProjectile) projSeq = lotmProjectile.getSequence();
        if (projSeq < 0 && projectile.getOwner() instanceof LivingEntity caster) projSeq = BeyonderUtil.getSequence(caster);
        if (projSeq < 0) projSeq = 9;

        // Example: an attacked sequence of 5 gives a threshold of 4, so projectiles of sequence 4
        // to 9 are reflected; a sequence 3 projectile hits and keeps the stack.
        if (projSeq >= BeyonderUtil.getSequence(attacked) - 1) {
            // Weaker or near-equal sequence projectile: reflect it, capping its damage at the incoming amount.
            event.setCanceled(true);
            tag.putInt(TAG_ATTACK_STEAL_STACKS, stacks - 1);
            var originalOwner = projectile.getOwner();
            // The cap is recorded before the owner changes, and it holds the damage this hit would
            // have dealt.
            projectile.getPersistentData().putFloat(TAG_REFLECTED_DAMAGE_CAP, event.getAmount());
            projectile.setOwner(attacked);
            if (originalOwner != null && originalOwner.isAlive()) {
                // Send it back toward the original owner's eyes, at least at speed 0.8.
                Vec3 direction = originalOwner.getEyePosition().subtract(projectile.position()).normalize();
                double speed = Math.max(projectile.getDeltaMovement().length(), 0.8);
                projectile.setDeltaMovement(direction.scale(speed));
            } else {
                projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-1));
            }
            // Marks the projectile so its new velocity is sent to clients.
            projectile.hurtMarked = true;
            if (attacked instanceof Player player) {
                player.displayClientMessage(Component.translatable("message.lotm.marauder.attack_reflected", stacks - 1).withStyle(ChatFormatting.GREEN), true);
            }
        }
        // Projectiles that were not reflected return here, so they never reach the spirituality
        // path below.
        return;
    }

    // Other attacks: pay spirituality to cancel the hit.
    var attackerEntity = event.getSource().getEntity();
    if (attackerEntity instanceof LivingEntity attacker && attacker != attacked) {
        if (BeyonderUtil.areAllies(attacked, attacker)) return;
        // Example: 10 damage at dmg 2 costs (int) (30 ÷ 2) = 15; 0.3 damage at dmg 1 truncates to
        // 0, so the hit lands.
        int cost = (int) (event.getAmount() * 3.0f / dmg(attacked));
        if (cost <= 0) return;
        // If spirituality is short, the hit lands. This path never spends a stack.
        if (BeyonderUtil.getSpirituality(attacked) >= cost) {
            BeyonderUtil.useSpirituality(attacked, cost);
            event.setCanceled(true);
        }
    }
}

/** Clamps damage from a reflected projectile to the amount it carried when it was reflected. */
public static void clampReflectedDamage(LivingHurtEvent event) {
    var direct = event.getSource().getDirectEntity();
    if (direct == null) return;
    CompoundTag projectileTag = direct.getPersistentData();
    // The tag stays on the projectile, so every later hit it deals is clamped, and a cap of 0 or
    // less is ignored.
    if (!projectileTag.contains(TAG_REFLECTED_DAMAGE_CAP)) return;
    float cap = projectileTag.getFloat(TAG_REFLECTED_DAMAGE_CAP);
    if (cap > 0 && event.getAmount() > cap) event.setAmount(cap);
}

/**
 * Cancels a mental effect outright if attack-theft stacks are prepared. {@code duration} is the
 * effect's duration in ticks. Each nullification costs duration×3÷multiplier spirituality.
 * Returns {@code true} when nullified.
 */
public static boolean tryNullifyMentalEffect(LivingEntity living, int duration) {
    // No stack is spent here; stacks only need to be present and the ability usable.
    if (living.level().isClientSide()) return false;
    if (duration <= 0) return false;
    CompoundTag tag = living.getPersistentData();
    if (tag.getInt(TAG_ATTACK_STEAL_STACKS) <= 0) return false;
    if (!BeyonderUtil.canUseAbility(living, ItemInit.THOUGHTS_THEFT.get())) {
        tag.remove(TAG_ATTACK_STEAL_STACKS);
        return false;
    }
    // Example: a 100-tick effect at dmg 2 costs 150. A cost that truncates to 0, such as 1 tick at
    // dmg 4, nullifies for free.
    int cost = (int) (duration * 3.0f / dmg(living));
    if (cost > 0 && BeyonderUtil.getSpirituality(living) < cost) return false;
    BeyonderUtil.useSpirituality(living, cost);

    if (living instanceof Player player) {
        player.displayClientMessage(Component.translatable("message.lotm.marauder.effect_nullified", cost).withStyle(ChatFormatting.GREEN), true);
    }
    return true;
}

/** Steal thoughts: for mobs, clears the target and blocks retargeting for a while. Other victims get their thoughts locked, and players are notified. */
private InteractionResult stealThoughts(ServerPlayer thief, LivingEntity victim) {
    // Players are not Mob instances, so they always take the thought-lock branch below.
    long gameTime = thief.level().getGameTime();

    if (victim instanceof Mob mob) {
        mob.setTarget(null);
        // Mobs lose their current target and get a no-retarget deadline of 133 × dmg ticks.
        mob.getPersistentData().putLong(TAG_MOB_NO_TARGET_UNTIL, gameTime + (int) (133.0f * dmg(thief)));
    } else {
        // At dmg 2 the lock is 80 ticks; the same tick count is sent to a victim player's client.
        int lockTicks = (int) (40.0f * dmg(thief));
        victim.getPersistentData().putLong(TAG_THOUGHTS_STOLEN_UNTIL, gameTime + lockTicks);
        if (victim instanceof ServerPlayer victimPlayer) {
            LOTMNetworkHandler.sendToPlayer(new ThoughtsStolenS2C(lockTicks), victimPlayer);
            victimPlayer.displayClientMessage(Component.translatable("message.lotm.marauder.thoughts_stolen").withStyle(ChatFormatting.DARK_PURPLE), false);
        }
    }

    thief.displayClientMessage(Component.translatable("message.lotm.marauder.thoughts_stolen_success", victim.getName().copy().withStyle(ChatFormatting.YELLOW)).withStyle(ChatFormatting.GREEN), true);
    chargeUse(thief);
    return InteractionResult.SUCCESS;
}

/** Clears thought-theft locks when the victim is hurt. Call from LivingHurtEvent. */
public static void handleVictimHurt(LivingHurtEvent event) {
    // Any hurt event ends both locks early, but only if they are still active at the current game
    // time.
    LivingEntity living = event.getEntity();
    if (living.level().isClientSide()) return;
    CompoundTag tag = living.getPersistentData();
    long gameTime = living.level().getGameTime();
    if (tag.getLong(TAG_THOUGHTS_STOLEN_UNTIL) > gameTime) {
        tag.remove(TAG_THOUGHTS_STOLEN_UNTIL);
        if (living instanceof ServerPlayer serverPlayer) {
            // A tick count of 0 tells the victim's client the lock has ended.
            LOTMNetworkHandler.sendToPlayer(new ThoughtsStolenS2C(0), serverPlayer);
        }
    }
    if (tag.getLong(TAG_MOB_NO_TARGET_UNTIL) > gameTime) {
        tag.remove(TAG_MOB_NO_TARGET_UNTIL);
    }
}

/** Steal organs: deals 25% max HP, clamped between 15 and 250 times the multiplier. */
private InteractionResult stealOrgans(ServerPlayer thief, LivingEntity victim) {
    float multiplier = dmg(thief);
    float damage = victim.getMaxHealth() * 0.25f;
    // Example at dmg 1: 20 max HP gives 5, raised to 15; 2000 max HP gives 500, lowered to 250.
    damage = Math.max(15.0f * multiplier, Math.min(250.0f * multiplier, damage));
    // The player-attack source credits the thief with the hit.
    victim.hurt(thief.damageSources().playerAttack(thief), damage);
    // The no-regeneration time is 100 × dmg ticks, truncated.
    BeyonderUtil.applyNoRegeneration(victim, (int) (100.0f * multiplier));
    // The message shows the computed damage truncated, not the amount the victim actually lost
    // after armor or cancellation.
    thief.displayClientMessage(Component.translatable("message.lotm.marauder.organs_stolen", victim.getName().copy().withStyle(ChatFormatting.YELLOW), (int) damage).withStyle(ChatFormatting.GREEN), true);
    chargeUse(thief);
    return InteractionResult.SUCCESS;
}

@Override
public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
    super.appendHoverText(stack, level, tooltip, flag);
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc2").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc3").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc4").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc5").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc6").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.desc7").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.range", (int) THEFT_RANGE).withStyle(ChatFormatting.GRAY));
    // The mode line is added only on the client, reading the value that syncMode sends;
    // fromOrdinal guards against a bad ordinal.
    if (level.level() != null && level.level().isClientSide()) {
        ThoughtStealMode mode = fromOrdinal(ClientThoughtStealModeData.mode);
        tooltip.add(Component.translatable("tooltip.lotm.marauder.theft.mode").append(Component.translatable("mode.lotm.marauder.thought_steal." + mode.name().toLowerCase())).withStyle(ChatFormatting.YELLOW));
    }
}


}
