/*
 * Records the latest ability an entity used and tells the listeners about it. The record lives in
 * the entity's persistent data, under fixed keys. Listeners register once into a static list. On
 * each use, recordAbilityUse works out where the ability came from, overwrites the stored record
 * and then calls every listener. getLastAbilityUse rebuilds the record from those keys, and
 * usedAbilityWithinTicks compares its game time with the current one.
 */
package net.prinovan.lotm.capabilities.ability_data;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedUtils;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.MarauderPrometheusUtil;

public class AbilityUseUtils {

    /**
     * These keys must match between the writes in recordAbilityUse and the reads in
     * getLastAbilityUse.
     */
    private static final String KEY_ABILITY = "LOTMLastAbilityItem";
    private static final String KEY_SEQUENCE = "LOTMLastAbilitySequence";
    private static final String KEY_SUCCESS = "LOTMLastAbilitySuccess";
    private static final String KEY_SOURCE = "LOTMLastAbilitySource";
    private static final String KEY_GAME_TIME = "LOTMLastAbilityGameTime";


    /**
     * Shared by all callers and only ever added to. Registering the same listener twice makes it
     * run twice per use.
     */
    private static final List<AbilityUseListener> LISTENERS = new ArrayList<>();

    public static void register(AbilityUseListener listener) {
        LISTENERS.add(listener);
    }

    public static void recordAbilityUse(LivingEntity caster, Item ability, boolean success) {
        // Only the server records uses. Client calls and null arguments return without storing
        // anything or notifying anyone.
        if (caster == null || caster.level().isClientSide()) {
            return;
        }
        if (ability == null) {
            return;
        }
        LOTM.LOGGER.info("[Acting] recordAbilityUse | caster={} item={} success={} listeners={}", caster.getName().getString(), ability, success, LISTENERS.size());
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(ability);
        if (key == null) {
            return;
        }
        // Abilities that are not SimpleAbilityItem get sequence -1.
        int sequence = (ability instanceof SimpleAbilityItem simpleAbilityItem) ? simpleAbilityItem.getRequiredSequence() : -1;
        AbilitySource source = determineSource(caster, ability);
        long gameTime = caster.level().getGameTime();
        // Each call overwrites all five keys, so only the most recent use is ever kept.
        CompoundTag tag = caster.getPersistentData();
        tag.putString(KEY_ABILITY, key.toString());
        tag.putInt(KEY_SEQUENCE, sequence);
        tag.putBoolean(KEY_SUCCESS, success);
        tag.putString(KEY_SOURCE, source.name());
        tag.putLong(KEY_GAME_TIME, gameTime);

        LastAbilityUse lastAbilityUse = new LastAbilityUse(ability, sequence, success, source, gameTime);
        // Listeners run after the data is written, so a listener that calls getLastAbilityUse sees
        // this use.
        for (AbilityUseListener listener : LISTENERS) {
            listener.onAbilityUse(caster, lastAbilityUse);
        }
    }

    public static Optional<LastAbilityUse> getLastAbilityUse(LivingEntity entity) {
        if (entity == null) return Optional.empty();

        CompoundTag tag = entity.getPersistentData();
        if (!tag.contains(KEY_ABILITY)) return Optional.empty();

        Item ability = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString(KEY_ABILITY)));
        if (ability == null) return Optional.empty();

        AbilitySource source;
        try {
            // A missing or unknown source name makes valueOf throw. In that case the record falls
            // back to OWN instead of failing.
            source = AbilitySource.valueOf(tag.getString(KEY_SOURCE));
        } catch (IllegalArgumentException e) {
            source = AbilitySource.OWN;
        }

        return Optional.of(new LastAbilityUse(
            ability,
            tag.getInt(KEY_SEQUENCE),
            tag.getBoolean(KEY_SUCCESS),
            source,
            tag.getLong(KEY_GAME_TIME)
        ));
    }

    /**
     * The check is inclusive. For example, with a current time of 1000, a last use at 950 and
     * ticks of 60, the gap is 50 and 50 <= 60 gives true. An entity with no record gives false.
     */
    public static boolean usedAbilityWithinTicks(LivingEntity entity, int ticks) {
        if (entity == null) return false;
        return getLastAbilityUse(entity)
            .map(last -> (entity.level().getGameTime() - last.gameTime()) <= ticks)
            .orElse(false);
    }

    /**
     * The order of checks sets the priority. A borrowed ability reports THEFT even if it is also
     * grazed or scribed. OWN is returned only when none of the three checks match.
     */
    private static AbilitySource determineSource(LivingEntity caster, Item ability) {
        if (MarauderPrometheusUtil.isBorrowedAbility(caster, ability)) {
            return AbilitySource.THEFT;
        }
        if (GrazedUtils.hasAbility(caster, ability)) {
            return AbilitySource.GRAZED;
        }
        if (ScribedUtils.hasAbility(caster, ability)) {
            return AbilitySource.SCRIBED;
        }
        return AbilitySource.OWN;
    }
}
