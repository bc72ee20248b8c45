/*
 * Reads and updates a player's ritual progress through the ritual data attachment. Damage and
 * death events feed KILL and HURT rituals of the player's next sequence. Finishing a ritual marks
 * it done, and for time-limited rituals it also starts a countdown of 60 and registers the ritual
 * tick in the regular event loop. timerTick then counts each timer down once a second, clears the
 * ritual when its timer runs out, and unregisters itself once no timers remain. State changes
 * happen only on the server.
 */
package net.prinovan.lotm.capabilities.ritual_data;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.api.RitualType;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class RitualUtils {
    /**
     * Empty when the player has no ritual attachment; the callers below then fall back to false or
     * 0.
     */
    public static Optional<IRitualDataCapability> getRitualData(Player player) {
        return RitualDataProvider.RITUAL_DATA.getFrom(player).resolve();
    }
    /**
     * A sequence with no ritual counts as done. ACTION, KILL and HURT rituals are judged by the
     * stored completion flag, because their conditions are met during earlier events. Any other
     * type is evaluated live through compute, with a null second argument.
     */
    public static boolean ritualDone(Player player, SequenceClass sequence) {
        RitualClass ritual = sequence.getRitual();
        if (ritual == null) {
            return true;
        }
        if (ritual.getRitualType() == RitualType.ACTION || ritual.getRitualType() == RitualType.KILL || ritual.getRitualType() == RitualType.HURT) {
            return getRitualData(player).map(data -> data.ritualsDone().contains(sequence.getId())).orElse(false);
        }
        return ritual.compute(player, null);
    }
    /**
     * Does nothing on the client or for sequences without a ritual. For limited-time rituals it
     * also sets the timer to 60 and adds the ritual tick function, so that timerTick starts
     * counting down.
     */
    public static void finishRitual(Player player, SequenceClass sequence) {
        if (player.level().isClientSide)
            return;
        RitualClass ritual = sequence.getRitual();
        if (ritual == null) {
            return;
        }
        RitualDataProvider.RITUAL_DATA.getFrom(player).ifPresent(data -> {
            data.setRitualDone(sequence.getId());
        });
        if (!ritual.isLimitedTime()) {
            player.displayClientMessage(Component.literal("The Ritual for the " + sequence.getName() + " Sequence is done!").withStyle(ChatFormatting.GREEN), false);
        } else {
            player.displayClientMessage(Component.literal("The Ritual for the " + sequence.getName() + " Sequence is done! You have up to a minute to drink the Potion.").withStyle(ChatFormatting.GREEN), false);
            setTimer(player, sequence, 60);
            EventManager.addToRegularLoop(player, EFunctions.RITUAL_TICK.get());
        }
    }
    /**
     * Returns a copy, so callers can iterate it while setTimer and removeRitual modify the stored
     * map; with no attachment the result is an empty map.
     */
    public static HashMap<String, Integer> getAllTimers(Player player) {
        return new HashMap<>(getRitualData(player).map(IRitualDataCapability::ritualsTimer).orElse(new HashMap<>()));
    }
    /**
     * A missing attachment and a missing entry both read as 0.
     */
    public static int getTimer(Player player, SequenceClass sequence) {
        return getRitualData(player).map(data -> data.ritualsTimer().getOrDefault(sequence.getId(), 0)).orElse(0);
    }
    public static void setTimer(Player player, SequenceClass sequence, int timer) {
        if (player.level().isClientSide)
            return;
        RitualDataProvider.RITUAL_DATA.getFrom(player).ifPresent(data -> {
            data.setRitualTimer(sequence.getId(), timer);
        });
    }
    /**
     * Removes both the completion flag and any timer for the sequence, so ritualDone returns false
     * again for stored-flag types. The message flag only controls the red chat notice.
     */
    public static void removeRitual(Player player, SequenceClass sequence, boolean message) {
        if (player.level().isClientSide)
            return;
        RitualClass ritual = sequence.getRitual();
        if (ritual == null) {
            return;
        }
        RitualDataProvider.RITUAL_DATA.getFrom(player).ifPresent(data -> {
            data.removeRitualDone(sequence.getId());
            data.removeRitualTimer(sequence.getId());
        });
        if (message) {
            player.displayClientMessage(Component.literal("The effects of the " + sequence.getName() + " Ritual wore off.").withStyle(ChatFormatting.RED), false);
        }
    }
    /**
     * Checks both the dying player and the player credited with the kill. Each one advances a KILL
     * ritual only if that ritual belongs to the sequence after their current one.
     */
    public static void handleLivingDeathEvent(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player attacked && BeyonderUtil.getSequenceClass(attacked) != null) {
            SequenceClass sequence = BeyonderUtil.getSequenceClass(attacked).getSequenceAfter();
            if (sequence != null && sequence.getRitual() != null && sequence.getRitual().getRitualType() == RitualType.KILL) {
                sequence.computeKillTypeRitualDefault(attacked, event);
            }
        }
        if (getTrueAttacker(event.getSource()) instanceof Player attacker && BeyonderUtil.getSequenceClass(attacker) != null) {
            SequenceClass sequence = BeyonderUtil.getSequenceClass(attacker).getSequenceAfter();
            if (sequence != null && sequence.getRitual() != null && sequence.getRitual().getRitualType() == RitualType.KILL) {
                sequence.computeKillTypeRitualDefault(attacker, event);
            }
        }
    }
    /**
     * Mirrors the death handler for HURT rituals, checking both the damaged player and the
     * resolved attacker.
     */
    public static void handleLivingHurtEvent(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player attacked && BeyonderUtil.getSequenceClass(attacked) != null) {
            SequenceClass sequence = BeyonderUtil.getSequenceClass(attacked).getSequenceAfter();
            if (sequence != null && sequence.getRitual() != null && sequence.getRitual().getRitualType() == RitualType.HURT) {
                sequence.computeHurtTypeRitualDefault(attacked, event);
            }
        }
        if (getTrueAttacker(event.getSource()) instanceof Player attacker && BeyonderUtil.getSequenceClass(attacker) != null) {
            SequenceClass sequence = BeyonderUtil.getSequenceClass(attacker).getSequenceAfter();
            if (sequence != null && sequence.getRitual() != null && sequence.getRitual().getRitualType() == RitualType.HURT) {
                sequence.computeHurtTypeRitualDefault(attacker, event);
            }
        }
    }
    /**
     * A projectile is replaced by its owner, and then a clone PlayerMobEntity is replaced by its
     * creator, so an arrow shot by a clone is credited to that clone's creator. The result is null
     * when the damage source has no entity.
     */
    private static Entity getTrueAttacker(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Projectile projectile && projectile.getOwner() != null) {
            attacker = projectile.getOwner();
        }
        if (attacker instanceof PlayerMobEntity pme && pme.getIsClone()) {
            attacker = pme.getCreator();
        }
        return attacker;
    }
    public static void timerTick(Player player) {
        if (player.level().isClientSide) {
            return;
        }
        // Runs once every 20 ticks, which is about once per second at the normal tick rate and
        // matches the one-minute message for a start value of 60.
        if (player.tickCount % 20 != 0) {
            return;
        }
        // Timers are paused while the player is advancing.
        if (AdvancingSequenceLayer.isAdvancing(player)) {
            return;
        }
        // Iterates a copy because setTimer and removeRitual write into the stored map. Example: a
        // timer set to 60 goes 60, 59, and so on down to 0 over sixty runs, and the next run finds
        // 0 and removes the ritual.
        HashMap<String, Integer> timers = RitualUtils.getAllTimers(player);
        for (Map.Entry<String, Integer> entrySet : timers.entrySet()) {
            SequenceClass sequence = SequenceInit.getById(entrySet.getKey());
            // Ids with no matching sequence are skipped and left unchanged.
            if (sequence == null) {
                continue;
            }
            if (entrySet.getValue() > 0) {
                setTimer(player, sequence, entrySet.getValue() - 1);
            } else {
                removeRitual(player, sequence, true);
            }
        }
        // Rereads the stored map after the updates. Once it is empty the tick function is
        // unregistered, and finishRitual adds it back when it is needed.
        if (RitualUtils.getAllTimers(player).isEmpty()) {
            EventManager.removeFromRegularLoop(player, EFunctions.RITUAL_TICK.get());
        }
    }
}
