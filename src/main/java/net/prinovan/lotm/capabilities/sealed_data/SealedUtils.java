package net.prinovan.lotm.capabilities.sealed_data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.init.AttachmentInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Seals on an entity's abilities. Each seal has its own id, so several can be on one entity at once
 * and each is lifted on its own. A timed seal ends by itself once its game time is up; it is
 * dropped the next time the entity's seals are read.
 */
public class SealedUtils {

    /**
     * Seals the target's abilities for the given number of ticks and returns the new seal's id.
     * Returns null when the seal does not land: on the client, on a missing or dead target, for a
     * duration of zero or less, or when the target stands at a stronger (lower) sequence than the
     * seal's.
     *
     * @param abilities the sealed abilities when the type is LIST; ignored (may be null) for ALL
     * @param announce  tell a sealed player, with {@code message} or a default text
     * @param message   what an announced seal tells the player; null for the default text
     */
    @Nullable
    public static UUID seal(LivingEntity target, @Nullable LivingEntity creator, int sequence, int duration,
                            ABILITIES_SEAL_TYPES abilitiesType, @Nullable HashSet<SimpleAbilityItem> abilities,
                            boolean announce, @Nullable Component message, SEAL_TYPES kind) {
        // The end is counted from the current game time: at 1000 with a duration of 200, the seal
        // ends at 1200. The remaining checks are made in addSeal.
        if (duration <= 0 || target == null) return null;
        return addSeal(target, creator, sequence, target.level().getGameTime() + duration, abilitiesType, abilities,
                announce, message, kind);
    }

    /** The same seal without an end: it holds until it is removed. */
    @Nullable
    public static UUID seal(LivingEntity target, @Nullable LivingEntity creator, int sequence,
                            ABILITIES_SEAL_TYPES abilitiesType, @Nullable HashSet<SimpleAbilityItem> abilities,
                            boolean announce, @Nullable Component message, SEAL_TYPES kind) {
        // -1 marks a seal without an end, which Seal.expired never treats as over; no duration
        // check applies.
        return addSeal(target, creator, sequence, -1, abilitiesType, abilities, announce, message, kind);
    }

    @Nullable
    private static UUID addSeal(LivingEntity target, @Nullable LivingEntity creator, int sequence, long expiresAt,
                                ABILITIES_SEAL_TYPES abilitiesType, @Nullable HashSet<SimpleAbilityItem> abilities,
                                boolean announce, @Nullable Component message, SEAL_TYPES kind) {
        // A null abilities type is refused as well, so every stored seal has one.
        if (target == null || target.level().isClientSide() || !target.isAlive() || abilitiesType == null) return null;
        // A weaker seal cannot hold a stronger Beyonder: sequence 5 seals 5 and above, never 4.
        if (BeyonderUtil.isBeyonder(target) && BeyonderUtil.getSequence(target) < sequence) return null;
        // Sealing uses getFrom; the readers use getExisting and never start seal data.
        Optional<SealedDataCapability> data = AttachmentInit.SEALED_DATA.getFrom(target).resolve();
        if (data.isEmpty()) return null;
        UUID id = UUID.randomUUID();
        // The caller's set is copied, so changing it later leaves the seal as it was; an ALL seal
        // stores an empty set.
        HashSet<SimpleAbilityItem> sealed = abilitiesType == ABILITIES_SEAL_TYPES.LIST && abilities != null
                ? new HashSet<>(abilities) : new HashSet<>();
        // A null kind is stored as NONE, so the saved name always loads again.
        data.get().seals().put(id, new SealedDataCapability.Seal(creator == null ? null : creator.getUUID(), sequence,
                expiresAt, abilitiesType, sealed, kind == null ? SEAL_TYPES.NONE : kind));
        if (announce && target instanceof Player player) {
            // With true the message shows above the hotbar instead of in chat.
            player.displayClientMessage(message != null ? message
                    : Component.literal("Your abilities have been sealed.").withStyle(ChatFormatting.RED), true);
        }
        // Keep the id to lift this seal alone later.
        return id;
    }

    /**
     * The entity's seal data with the ended seals already dropped; empty for an entity never
     * sealed, which reads as having no seals.
     */
    private static Optional<SealedDataCapability> getData(LivingEntity entity) {
        Optional<SealedDataCapability> data = AttachmentInit.SEALED_DATA.getExisting(entity).resolve();
        // Ended seals are pruned on every read, so callers never see one and no tick is needed to
        // end them.
        data.ifPresent(d -> d.removeExpired(entity.level().getGameTime()));
        return data;
    }

    @Nullable
    private static SealedDataCapability.Seal getSeal(LivingEntity entity, UUID sealId) {
        if (sealId == null) return null;
        // A null id finds nothing.
        return getData(entity).map(data -> data.seals().get(sealId)).orElse(null);
    }

    /** The ids of the seals in force, as a copy, so seals can be removed while walking it. */
    public static List<UUID> getAllSeals(LivingEntity entity) {
        return getData(entity).map(data -> (List<UUID>) new ArrayList<>(data.seals().keySet())).orElseGet(ArrayList::new);
    }

    public static boolean hasSpecificSeal(LivingEntity entity, UUID sealId) {
        return getSeal(entity, sealId) != null;
    }

    public static void removeSeal(LivingEntity entity, UUID sealId) {
        if (sealId == null) return;
        // An unknown id changes nothing.
        getData(entity).ifPresent(data -> data.seals().remove(sealId));
    }

    public static void removeAllSeals(LivingEntity entity) {
        // Lifts every seal, whoever made it.
        getData(entity).ifPresent(data -> data.seals().clear());
    }

    /** What the seal does to abilities, or null when there is no such seal. */
    @Nullable
    public static ABILITIES_SEAL_TYPES getSealedAbilitiesTypeSingleSeal(LivingEntity entity, UUID sealId) {
        SealedDataCapability.Seal seal = getSeal(entity, sealId);
        return seal == null ? null : seal.abilitiesType();
    }

    /** The abilities a LIST seal holds, as a copy; empty for an ALL seal or a missing one. */
    public static HashSet<SimpleAbilityItem> getSealedAbilitiesSingleSealListType(LivingEntity entity, UUID sealId) {
        SealedDataCapability.Seal seal = getSeal(entity, sealId);
        return seal == null ? new HashSet<>() : new HashSet<>(seal.abilities());
    }

    /** Who made the seal, or null when it has no creator or does not exist. */
    @Nullable
    public static UUID getCreator(LivingEntity entity, UUID sealId) {
        SealedDataCapability.Seal seal = getSeal(entity, sealId);
        return seal == null ? null : seal.creator();
    }

    /** Each kind of ability seal the entity is under. */
    public static Set<ABILITIES_SEAL_TYPES> getSealedAbilitiesTypes(LivingEntity entity) {
        Set<ABILITIES_SEAL_TYPES> types = EnumSet.noneOf(ABILITIES_SEAL_TYPES.class);
        // An EnumSet, so many LIST seals still give a single LIST entry; the set is empty for an
        // entity never sealed.
        getData(entity).ifPresent(data -> data.seals().values().forEach(seal -> types.add(seal.abilitiesType())));
        return types;
    }
}
