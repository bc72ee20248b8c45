package net.prinovan.lotm.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Anything the world's ability entities can meet in combat. Any two
 * LOTMInteractables colliding resolve through {@link #resolveClash}: lower
 * {@linkplain #lotmStrength() strength} is discarded (strictly greater wins;
 * ties destroy neither), and entities with allied owners never clash.
 */
public interface LOTMInteractable {
    int lotmSequence();

    int lotmHealth();

    int lotmMaxHealth();

    Entity lotmOwner();

    Entity lotmEntity();

    /**
     * Comparable rank: current health dominates and maxHealth breaks ties.
     */
    default long lotmStrength() {
        // Health is multiplied by 1,000,000 so it dominates; maxHealth decides only when health is
        // equal. For example, health 3/max 50 outranks 2/max 999. The long product avoids int
        // overflow.
        return lotmHealth() * 1_000_000L + lotmMaxHealth();
    }

    /** Applies damage to this entity. Does nothing by default. */
    default void lotmHurt(int amount) {
    }

    static boolean sameOwner(Entity a, Entity b) {
        if (a == null || b == null) return false;
        // The UUID comparison also matches two different instances that represent the same entity.
        return a == b || a.getUUID().equals(b.getUUID());
    }

    /** Same owner, or owners linked via {@link BeyonderUtil#areAllies}. */
    static boolean alliedOwners(Entity a, Entity b) {
        if (sameOwner(a, b)) return true;
        // Null owners never count as allies, so unowned entities can clash with anything.
        return a instanceof LivingEntity la && b instanceof LivingEntity lb
                && BeyonderUtil.areAllies(la, lb);
    }

    /**
     * Applies the clash rule to a pair: allies never harm allies (neither side is
     * touched), otherwise the weaker side is discarded with no damage exchange.
     *
     * @return true when {@code self} was discarded and should stop iterating;
     * false when it survives and may keep scanning candidates.
     */
    static boolean resolveClash(LOTMInteractable self, LOTMInteractable other) {
        // Either side having sequence -1 exempts the whole pair from clashing.
        if (self.lotmSequence() == -1 || other.lotmSequence() == -1) return false;
        Entity selfEntity = self.lotmEntity();
        Entity otherEntity = other.lotmEntity();
        // A partner that was already removed earlier in the same tick is ignored, so one loser is
        // not discarded twice.
        if (selfEntity == otherEntity || otherEntity.isRemoved()) return false;
        if (alliedOwners(self.lotmOwner(), other.lotmOwner())) return false;
        long mine = self.lotmStrength();
        long theirs = other.lotmStrength();
        if (mine < theirs) {
            selfEntity.discard();
            return true;
        }
        // A tie in strength leaves both entities alive.
        if (theirs < mine) {
            otherEntity.discard();
        }
        return false;
    }
}
