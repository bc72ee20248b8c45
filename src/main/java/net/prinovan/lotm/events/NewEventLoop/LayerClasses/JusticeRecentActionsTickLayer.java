/*
 * Counts down short-lived justice records in an entity's persistent data by one each tick and
 * deletes each record once it has reached zero. It also runs a separate mercy countdown: when that
 * countdown ends with the spared entity still alive, the entity that spared it is rewarded. All
 * state is in NBT keys on the ticking entity. The layer takes itself out of the regular loop on
 * the first tick where no counter is still above zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.JusticeUtil;

public class JusticeRecentActionsTickLayer implements IFunction {
    /**
     * Each key holds a remaining tick count. Missing keys read as 0 through getInt, so an absent
     * record and an expired record are handled the same way.
     */
    private static final String[] RECENT_ACTION_TAGS = {
            "justiceKilledHostile",
            "justiceKilledNonHostile",
            "justiceKilledStronger",
            "justiceKilledWeaker",
            "justiceKilledEvil",
            "justiceKilledGood",
            "justiceKilledRecently",
            "justiceSparedRecently"
    };

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();

        boolean anyActive = false;
        // A counter that reaches zero on this tick still sets anyActive, so its key is removed on
        // the next tick. For example, a value of 1 becomes 0 here, and then the else branch
        // removes the key one tick later.
        for (String key : RECENT_ACTION_TAGS) {
            int value = tag.getInt(key);
            if (value > 0) {
                tag.putInt(key, value - 1);
                anyActive = true;
            } else if (tag.contains(key)) {
                tag.remove(key);
            }
        }

        // The mercy countdown lives on the spared entity. For example, a value of 3 runs 3→2, 2→1
        // and then 1→0, and the reward is checked on that last tick.
        int mercyCandidate = tag.getInt("justiceMercyCandidate");
        if (mercyCandidate > 0) {
            anyActive = true;
            tag.putInt("justiceMercyCandidate", mercyCandidate - 1);

            // The reward requires four things: the final tick, a living entity, a server level
            // (needed to resolve the UUID) and a recorded owner. If any is missing, the candidate
            // simply expires.
            if (mercyCandidate == 1 && living.isAlive() && living.level() instanceof net.minecraft.server.level.ServerLevel serverLevel && tag.contains("justiceMercyCandidateOwner")) {
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(serverLevel, tag.getUUID("justiceMercyCandidateOwner"));
                if (owner != null) {
                    // This gives the owner a 1200-tick spared record, which is one of the keys
                    // this layer counts down.
                    owner.getPersistentData().putInt("justiceSparedRecently", 1200);
                    JusticeUtil.startRecentActionsLoop(owner);
                    JusticeUtil.score(owner, 4, 2);
                }
            }

            // Both keys are cleared on the final tick whether or not an owner was found, so the
            // reward can be granted at most once.
            if (mercyCandidate == 1) {
                tag.remove("justiceMercyCandidate");
                tag.remove("justiceMercyCandidateOwner");
            }
        } else if (tag.contains("justiceMercyCandidateOwner")) {
            tag.remove("justiceMercyCandidateOwner");
        }

        if (!anyActive) {
            EventManager.removeFromRegularLoop(living, EFunctions.JUSTICE_RECENT_ACTIONS.get());
        }
    }

    @Override
    public String getID() { return "JusticeRecentActionsTick"; }
}
