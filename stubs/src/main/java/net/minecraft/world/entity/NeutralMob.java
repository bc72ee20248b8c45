// Stand-in for the host's net.minecraft.world.entity.NeutralMob: a mob that becomes angry at whoever attacks it, for a time.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface NeutralMob {
    void setRemainingPersistentAngerTime(int time);

    void setPersistentAngerTarget(@Nullable UUID target);

    void startPersistentAngerTimer();

    /**
     * Unlike the game, this leaves the mob's target and last attacker set.
     */
    default void stopBeingAngry() {
        setRemainingPersistentAngerTime(0);
        setPersistentAngerTarget(null);
    }
}
