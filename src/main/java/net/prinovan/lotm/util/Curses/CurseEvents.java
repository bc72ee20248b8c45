/*
 * Turns curse state into gameplay through game event handlers and a few direct calls: each one
 * asks CurseWeaver whether the entity involved carries a given effect or reaction, then scales,
 * cancels or adds to what would otherwise happen. The hurt and heal handlers change incoming
 * damage and healing. The repair handlers block anvils and Mending. The place handlers stop
 * teleports, jumps and dimension travel. The held-item tick lets a cursed item pass its curses to
 * whoever holds it. Most handlers return early on the client, so their effects run on the server,
 * and detonate is the blast shared by the hurt and ability handlers.
 */
package net.prinovan.lotm.util.Curses;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Binding;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

/**
 * Event handlers through which active curses act on the entities carrying them.
 */
public final class CurseEvents {
    private CurseEvents() {
    }

    // --- incoming ----------------------------------------------------------------------------------

    public static void onHurt(LivingHurtEvent event) {
        LivingEntity soul = event.getEntity();
        // Cancelled hits and hits of zero or less are ignored, so they cannot scale damage, wear a
        // weapon or set off an explosion.
        if (soul.level().isClientSide() || event.isCanceled() || event.getAmount() <= 0.0f) return;

        // Multiplier for the incoming damage. It starts neutral and is adjusted by the checks
        // below.
        float taken = 1.0f;

        // Fragility makes the target take 1.4 times the damage, or 1.7 times once Paper Skin has
        // formed.
        if (CurseWeaver.has(soul, CurseEffect.FRAGILITY)) {
            // Paper Skin, when it has formed, raises the extra damage taken.
            taken += CurseWeaver.hasReaction(soul, CurseReaction.PAPER_SKIN) ? 0.7f : 0.4f;
        }

        Entity attacker = event.getSource().getEntity();

        // This is applied after the target's bonus. A target with plain Fragility hit by a Paper
        // Skin attacker gets 1.4 × 0.5 = 0.7, so 10 damage becomes 7.
        if (attacker instanceof LivingEntity ally && CurseWeaver.hasReaction(ally, CurseReaction.PAPER_SKIN)) {
            // Their own weakness leaks into what they deal.
            taken *= 0.5f;
        }

        // The amount is written back only when some curse changed the multiplier.
        if (taken != 1.0f) {
            event.setAmount(event.getAmount() * taken);
        }

        // Weapon wear does not depend on the multiplier. It happens on every counted hit from a
        // Splintering attacker.
        if (attacker instanceof LivingEntity weaponed && CurseWeaver.has(weaponed, CurseEffect.SPLINTERING)) {
            // Every hit wears down the attacker's weapon.
            ItemStack held = weaponed.getItemBySlot(EquipmentSlot.MAINHAND);
            // Empty hands and items without durability are skipped. Each hit takes 4 durability,
            // which can break the item.
            if (!held.isEmpty() && held.isDamageableItem()) {
                held.hurtAndBreak(4, weaponed, EquipmentSlot.MAINHAND);
            }
        }

        if (CurseWeaver.has(soul, CurseEffect.EXPLOSIONS)) {
            // The blast roll only happens when Explosions is present. Powderkeg raises the chance
            // per hit from 25% to 60%.
            float chance = CurseWeaver.hasReaction(soul, CurseReaction.POWDERKEG) ? 0.6f : 0.25f;
            if (soul.getRandom().nextFloat() < chance) {
                detonate(soul);
            }
        }
    }

    public static void onHeal(LivingHealEvent event) {
        LivingEntity soul = event.getEntity();
        if (soul.level().isClientSide()) return;
        // The heal is cancelled whatever its source, so Grave Mold blocks every heal that goes
        // through this event.
        if (CurseWeaver.hasReaction(soul, CurseReaction.GRAVE_MOLD)) {
            // Nothing reaches them.
            event.setCanceled(true);
        }
    }

    // --- repair -----------------------------------------------------------------------------------

    public static void onAnvil(AnvilUpdateEvent event) {
        // The event may carry no player, and cannotRepair is never asked about null.
        if (event.getPlayer() == null) return;
        // Cancelling the anvil update leaves the output slot empty, so nothing can be repaired or
        // combined.
        if (CurseWeaver.cannotRepair(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * XP pickup is blocked only while repair is forbidden and Mending has something to fix.
     * Otherwise orbs are collected as usual.
     */
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!CurseWeaver.cannotRepair(player)) return;
        if (!hasMending(player)) return;
        event.setCanceled(true);
    }

    // True if any equipped, damaged item carries Mending.
    private static boolean hasMending(Player player) {
        // Every equipment slot is checked, armour and off hand included. Undamaged items do not
        // count, because Mending would not spend XP on them.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamaged() && EnchantmentInit.getLevel(stack, Enchantments.MENDING) > 0) {
                return true;
            }
        }
        return false;
    }

    // --- place ------------------------------------------------------------------------------------

    public static void onTeleport(EntityTeleportEvent event) {
        Entity subject = event.getEntity();
        // Non-living entities teleport normally.
        if (!(subject instanceof LivingEntity living)) return;
        // There is no side check here, so the teleport is cancelled wherever the event fires.
        // Players are also told why in the action bar.
        if (CurseWeaver.has(living, CurseEffect.ANCHORING)) {
            event.setCanceled(true);
            if (living instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("You are pinned to where you stand.").withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }
    }

    public static void onJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity living = event.getEntity();
        if (!CurseWeaver.hasReaction(living, CurseReaction.LEADFOOT)) return;
        // Only the vertical speed from the jump is replaced, with a slight downward pull, so the
        // jump gives no lift while horizontal motion is kept.
        living.setDeltaMovement(living.getDeltaMovement().x, -0.05, living.getDeltaMovement().z);
    }

    // --- act --------------------------------------------------------------------------------------

    /**
     * Applies the curse reactions that trigger whenever the given entity uses an ability.
     */
    public static void onAbilityUse(@Nullable LivingEntity user) {
        // A null user, for an ability with no entity behind it, is accepted and ignored, as are
        // client-side calls.
        if (user == null || user.level().isClientSide()) return;

        // A 45% roll on each ability use. It is independent of the Explosions roll made when hurt.
        if (CurseWeaver.hasReaction(user, CurseReaction.POWDERKEG) && user.getRandom().nextFloat() < 0.45f) {
            detonate(user);
        }

        // A tethered user leaves another anchor where they stand each time they use an ability.
        if (CurseWeaver.isTethered(user)) {
            // Each use adds one more anchor, so repeated use while tethered builds them up.
            CurseWeaver.addTetherAnchor(user);
            if (user instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("The power leaves a thread behind, tied to where you stand.")
                                .withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }

        if (CurseWeaver.has(user, CurseEffect.ECHOES)) {
            // Echoes costs 3 sanity and 100 spirituality on every ability use.
            SanityUtil.decreaseSanity(user, 3);
            BeyonderUtil.useSpirituality(user, 100);
        }
    }

    // --- hold ------------------------------------------------------------------------------------

    public static void onHeldTick(LivingEntity living) {
        if (living.level().isClientSide()) return;
        // Checks run once every 20 ticks, which is once a second at the normal tick rate, and only
        // for living holders.
        if (living.tickCount % 20 != 0 || !living.isAlive()) return;
        // The cooldown is a game-time deadline kept in persistent data. triggerCursedItem sets it
        // 200 ticks ahead, so after one trigger no held item fires for ten seconds.
        if (living.getPersistentData().getLong("cursedItemTriggeredUntil") > living.level().getGameTime()) return;

        // The main hand is checked before the off hand, so if both hands hold cursed items the
        // main-hand item gets the first chance.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = living.getItemInHand(hand);
            // Items without any tag data are rejected before the cursed check runs.
            if (stack.isEmpty() || !ItemNbt.hasTag(stack) || !CursedItemTag.isCursed(stack)) continue;
            if (triggerCursedItem(living, stack)) {
                // One per moment, so holding two or more is not a way of setting several of them off
                // all at once.
                return;
            }
        }
    }

    /**
     * Returns true only when a curse actually took hold. Only that spends a charge, starts the
     * cooldown and ends the loop in onHeldTick.
     */
    private static boolean triggerCursedItem(LivingEntity holder, ItemStack stack) {
        UUID ownerId = CursedItemTag.owner(stack);
        // An item never curses its own owner.
        if (ownerId != null && ownerId.equals(holder.getUUID())) return false;

        // Items owned by an ally of the holder do not trigger.
        LivingEntity owner = ownerId == null ? null : BeyonderUtil.getLivingEntityFromUUID(holder.level(), ownerId);
        if (owner != null && BeyonderUtil.areAllies(owner, holder)) return false;

        // Holders who are already cursed, or in creative mode, are skipped.
        if (CurseWeaver.isCursed(holder) || BeyonderUtil.isCreative(holder)) return false;

        EnumSet<CurseEffect> curses = CursedItemTag.curses(stack);
        // An item with no curses does nothing and spends no charge.
        if (curses.isEmpty()) return false;

        // The duration always comes from durationFor(0), whatever the item's power.
        CurseWeaver.applyTo(holder, owner, curses, CursedItemTag.power(stack), CurseWeaver.durationFor(0));
        // If the curse did not take, no charge is spent and no cooldown starts, so the item tries
        // again at the next one-second check.
        if (!CurseWeaver.isCursed(holder)) return false;

        // 200 ticks is ten seconds of cooldown, read back by onHeldTick.
        holder.getPersistentData().putLong("cursedItemTriggeredUntil", holder.level().getGameTime() + 200L);

        // Once the curse has set, the item spends a charge.
        int left = CursedItemTag.charges(stack) - 1;
        // With 3 charges, 2 are stored. With 1 charge, the count reaches 0 and the curse data is
        // cleared from the item.
        if (left <= 0) {
            CursedItemTag.clear(stack);
        } else {
            CursedItemTag.setCharges(stack, left);
        }

        // Particles and sound are sent only from a server level. The null player argument to
        // playSound lets everyone nearby hear it, the holder included.
        if (holder.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SOUL, holder.getX(), holder.getY() + holder.getBbHeight() * 0.6, holder.getZ(),
                    20, 0.3, 0.5, 0.3, 0.04);
            level.playSound(null, holder.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8f, 0.5f);
        }

        if (holder instanceof Player player) {
            player.displayClientMessage(Component.literal("Something was already waiting in what you picked up.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        return true;
    }

    public static void appendCursedItemTooltip(ItemStack stack, List<Component> tips,
                                               @Nullable BeyonderClass viewerPathway, int viewerSequence) {
        // Items that are not cursed get no extra lines.
        if (!CursedItemTag.isCursed(stack)) return;

        // Viewers who fail canSeeCurses get no lines at all, not even a hint that the item is
        // cursed.
        if (!CurseWeaver.canSeeCurses(viewerPathway, viewerSequence)) {
            return;
        }

        tips.add(Component.literal("Something is worked into this:").withStyle(ChatFormatting.DARK_PURPLE));
        // One line is added per woven curse, then one per reaction below, each after a grey dash.
        for (CurseEffect effect : CursedItemTag.curses(stack)) {
            tips.add(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(effect.label()));
        }

        for (CurseReaction reaction : CursedItemTag.reactions(stack)) {
            tips.add(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(reaction.label()));
        }

        int charges = CursedItemTag.charges(stack);
        // The singular "hold" is used only for exactly one charge, so 0 and 2 read "holds".
        tips.add(Component.literal("It has " + charges + (charges == 1 ? " hold" : " holds") + " left in it.")
                .withStyle(ChatFormatting.GRAY));
    }

    // --- space -------------------------------------------------------------------------------------

    public static void onTravelDimension(EntityTravelToDimensionEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living)) return;
        if (living.level().isClientSide()) return;

        // Both dimension checks compare against the spirit world key by reference.
        boolean isTryingToEnterSpiritWorld = event.getDimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY;
        boolean isCurrentlyInSpiritWorld = (living.level().dimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        // Binding's severed state only affects the spirit world. A severed entity inside it cannot
        // leave, one outside cannot enter, and travel between other dimensions goes ahead.
        boolean severedFromSpiritWorld = Binding.isSevered(living) && (isTryingToEnterSpiritWorld || isCurrentlyInSpiritWorld);

        // Severance blocks every dimension change. Without it, only the severed case above is
        // cancelled.
        if (!CurseWeaver.has(living, CurseEffect.SEVERANCE) && !severedFromSpiritWorld) return;
        event.setCanceled(true);
        if (living instanceof Player player) {
            player.displayClientMessage(
                    Component.literal("This world will not let go of you.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    // --- shared -----------------------------------------------------------------------------------

    public static void detonate(LivingEntity soul) {
        // Power 2.5, centred at half the entity's height, with no source entity.
        // ExplosionInteraction.NONE leaves blocks intact.
        soul.level().explode(null, soul.getX(), soul.getY() + soul.getBbHeight() * 0.5, soul.getZ(), 2.5f,
                Level.ExplosionInteraction.NONE);

        if (soul instanceof Player player) {
            player.displayClientMessage(
                    Component.literal("Something in you goes off.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }
}
