// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerXpEvent: posted when a player picks up an experience orb, or their experience or level changes.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerXpEvent extends PlayerEvent {
    protected PlayerXpEvent(Player player) {
        super(player);
    }

    /** Cancelling leaves the orb where it is. */
    public static class PickupXp extends PlayerXpEvent implements ICancellableEvent {
        /**
         * NeoForge's getOrb is absent in this stub.
         */
        private final ExperienceOrb orb;

        public PickupXp(Player player, ExperienceOrb orb) {
            super(player);
            this.orb = orb;
        }
    }
}
