/*
 * Names the persistent-data keys, and families of keys, that removeAll strips from a living
 * entity. removeAll first deletes each exact name in the list. It then scans the keys left and
 * deletes those starting with one of its prefixes or accepted by ActingUtils.isActingKey. A key
 * written elsewhere is cleared only if it appears here by exact name or passes one of those tests,
 * so new keys need adding here to be reset.
 */
package net.prinovan.lotm.util;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public final class WorldTags {
    private WorldTags() {}

    /**
     * Exact, case-sensitive key names, so "BarrierRadius" and "barrierRadius" would count as
     * different keys. List.of makes the list unmodifiable and rejects null entries. Numbered
     * variants such as "witheringWindOriginX2" through "witheringWindDirZ4" match no prefix, so
     * each one must be written out in full. A name an entity doesn't carry costs nothing, since
     * removing a missing key leaves the compound as it was.
     */
    public static final List<String> WORLD_TAGS = List.of(
            "shadowSummonedMob", "spiritChannelingCommanding",
            "sacrificeWallX", "sacrificeWallY", "sacrificeWallZ", "sacrificeWallDim",
            "allConsumingRing", "allConsumingX", "allConsumingY", "allConsumingZ",
            "darknessDomainX", "darknessDomainY", "darknessDomainZ", "darknessDomainRadius",
            "werewolfKinDuration", "werewolfKinOwner", "werewolfKinTurned",
            "darkHorrorStayTicks", "darkHorrorTouch",
            "zombieIceMode", "iceMagicMode",
            "instigation_pool", "isFallenPersona", "fallenPersonaOwnerUuid",
            "fallenPersonaOwnerName", "canAttackOwner",
            "zombieDecayMode", "zombieSummonTimer", "zombieSummonRising",
            "wraithGlassHome", "wraithSafeSpot", "wraithPossessOwner", "wraithPossessTarget",
            "puppetLinkTarget", "puppetLinkOwner", "puppetRestrictOwner",
            "puppetSwordDashMark", "puppetSwordTarget",
            "puppetSwordDirX", "puppetSwordDirY", "puppetSwordDirZ",
            "puppetFormType",
            "wovenCurseIds", "wovenCurseReactions", "wovenCurseSequence", "wovenCursePower",
            "wovenCurseOwner", "wovenCurseAnchorX", "wovenCurseAnchorY", "wovenCurseAnchorZ",
            "wovenCurseNoRepairUntil", "wovenCurseTetherAnchors", "wovenCurseTetherUntil",
            "transfiguredAnimal",
            "deviantShape", "deviantOwner",
            "deviantFormPathway", "deviantFormSequence", "deviantFormShape",
            "deviantFormOptions", "deviantFormIndex",
            "maxScribedAbilities",
            "bindingChainOwner",
            "objectControlHeldUUIDs", "objectControlMarked", "objectControlHostileOwner",
            "disharmony", "disharmonyUntil", "disharmonyReverseMode", "disharmonyReverseTicks",
            "abominationDistorted", "abominationMutationTimer",
            "abominationMutationHeight", "abominationMutationWidth",
            "blockPossessionState", "blockPossessionLastX", "blockPossessionLastY",
            "blockPossessionLastZ", "blockPossessionRamTick", "dwellingSpaceAnchors",
            "evilSpiritBodyUUID", "evilSpiritBodyOwner", "evilSpiritBodyLoc",
            "evilSpiritPendingConsume", "evilSpiritReclaimCounter", "evilSpiritReclaimSequence",
            "evilSpiritMarkCooldown",
            "puppetPoltergeistMode", "puppetPerformanceSequence", "puppetPerformanceChoice",
            "puppetObjectifiedItem",
            "angelWingsActive",
            "divineKingdomDimension", "kingdomOfLightDimension",
            "divineKingdomX", "divineKingdomY", "divineKingdomZ", "divineKingdomRadius",
            "divineKingdomCorruptedRadius", "divineKingdomPalette",
            "divineKingdomBlockPos", "divineKingdomBlockIdx", "divineKingdomSlowedUntil",
            "thornParadiseSnagUntil", "thornParadiseBinding", "thornParadiseBindingTick",
            "thornParadiseBindingStage", "thornParadiseLashAt", "thornParadiseEscapeUntil",
            "divineKingdomAnchorPos",
            "lotmCreatorUUID", "nationOfTheDeadDecay", "nationOfTheDeadSpawn",
            "lotmControlledActive", "lotmControlOwner", "lotmEnslavedControl",
            "hypnosisCasterUUID",
            "virtualPersonaOwnerUUID", "virtualPersonaID", "virtualPersonaCustomMode",
            "virtualPersonaPossessing", "virtualPersonaShellUUID", "virtualPersonaShellOwnerUUID",
            "ageDecay",
            "languageOfTheDeadChoice",
            "corpseCollectorReincarnationSequenceAdder", "corpseCollectorDaysLived",
            "corpseCollectorDayTimer", "daytimeLastX", "daytimeLastZ",
            "warriorProxyHealthCap", "monsterCorruptionMessages",
            "affectedByLanguageCooldown", "affectedByLanguageOfTheDead",
            "dreamWalkingTargetUUID",
            "consciousnessStrollActivatedX", "consciousnessStrollActivatedY",
            "consciousnessStrollActivatedZ",
            "consciousnessStrollDimension", "consciousnessStrollGamemode",
            "consciousnessStrollChoice",
            "soulboundMobUUID",
            "languageOfTheDeadOldTarget", "languageOfTheDeadRandomTarget",
            "languageOfTheDeadRetarget", "languageOfTheDeadVictims",
            "insideKeyOfStarsProtectiveSeal", "insideProtectiveStructure",
            "pallorDrainedAt", "shouldSpawnLanguageOfTheDeadMob",
            "fleshAndBloodEffectiveness",
            "affectedByGravityManipulation", "spaceFragmentationCopies",
            "invisibleHandDistance", "travelBlinkDistance",
            "ignoreAttackEvent", "lotmUnpreventableDeath", "lotmTwilightDeath", "lotmUndyingSpared",
            "monsterCyclePotionEffectsCount", "monsterCycleOfFateUser",
            "monsterReincarnationCounter", "releasedGrazedSoul",
            "depravedDependantOwner", "depravedDependantSoul", "depravedDependantsOut", "depravedDependantCooldowns",
            "fleshAndBloodAmount", "fleshAndBloodCloakDamage",
            "monsterRebootAllData", "monsterRebootAge", "monsterRebootHealth", "monsterRebootSpirituality",
            "monsterRebootPotionEffectsCount", "monsterRebootCorruption",
            "monsterRebootLuck", "monsterRebootMisfortune", "monsterRebootSanity",
            "dawnStoredArmorData", "shadowStoredArmorData",
            "BarrierRadius", "BlinkDistance",
            "manipulateMovementX", "manipulateMovementY", "manipulateMovementZ", "manipulateMovementBoolean",
            "tyrantMentionedInChat",
            "ownsCorpseCathedral", "corpseCathedralDimension",
            "mindscapePlayerLocationX", "mindscapePlayerLocationY", "mindscapePlayerLocationZ",
            "mercuryLiqueficationTrapped",
            "luckStoneDamageImmunity", "luckStoneDamage", "luckMeteorDamage", "calamityMeteorImmunity",
            "luckLightningMCDamage", "luckMCLightningImmunity", "calamityExplosionOccurrence",
            "luckLightningLOTMDamage", "calamityLightningBoltMonsterResistance",
            "calamityLightningStormResistance", "luckTornadoResistance", "luckTornadoImmunity",
            "calamityLOTMLightningImmunity", "calamityLightningStormImmunity",
            "separateEntitySequence", "separateEntityPathway",
            "wormOfStarChoice", "blinkStateNoWorms",
            "doorBlinkStateDistance", "doorLayeringDamage", "underworldTraversalDistance",
            "undeadSpiritDays", "undeadBattlefieldDecay", "claimedSpiritTypes",
            "lotmCapturedBy",
            "lotmMorphProvokedBy", "lotmMorphProvokedUntil",
            "LOTMNoRegeneration", "noRegenerationEffectHealth",
            "LOTMFlySpeed",
            "undeadBattlefieldDamage", "undeadBattlefieldRadius", "undeadBattlefieldCorruptedRadius",
            "undeadBattlefieldMobs", "undeadBattlefieldPalette", "undeadBattlefieldBlocks",
            "sovereignOfSoulsUUID", "deathSealOwnerUUID",
            "alteredByUUID",
            "witheringWindCap", "witheringWindOriginX", "witheringWindOriginY",
            "witheringWindOriginZ",
            "witheringWindOriginX2", "witheringWindOriginY2", "witheringWindOriginZ2",
            "witheringWindOriginX3", "witheringWindOriginY3", "witheringWindOriginZ3",
            "witheringWindOriginX4", "witheringWindOriginY4", "witheringWindOriginZ4",
            "warriorLightEvasionDistance", "sleeplessNightBuff", "blinkAfterimageMaxDistance",
            "alliedWithDeathTimer",
            "witheringWindDirX", "witheringWindDirY", "witheringWindDirZ",
            "witheringWindDirX2", "witheringWindDirY2", "witheringWindDirZ2",
            "witheringWindDirX3", "witheringWindDirY3", "witheringWindDirZ3",
            "witheringWindDirX4", "witheringWindDirY4", "witheringWindDirZ4",
            "purificationTargetUUID", "purificationTargetSeq", "servantOfFaithTargetUUID",
            "justiceKilledHostile", "justiceKilledNonHostile",
            "justiceKilledStronger", "justiceKilledWeaker",
            "justiceKilledEvil", "justiceKilledGood",
            "justiceKilledRecently", "justiceSparedRecently",
            "justiceMercyCandidate", "justiceMercyCandidateOwner",
            "sunlightPassHitUntil", "sunlightTrailLastX", "sunlightTrailLastY", "sunlightTrailLastZ",
            "factionTerritoryLast",
            "inSpawnProtection",
            "accommodatedCharacteristics", "accommodatedPathway",
            "apotheosisTicks", "apotheosisAnchorX", "apotheosisAnchorY", "apotheosisAnchorZ",
            "spiritVisionElapsedSeconds", "spiritVisionDrainAccum",
            "spiritVisionCorruptionWarned"
    );

    /**
     * Calling this on an entity with none of these keys leaves its data unchanged, so repeated
     * calls are harmless.
     */
    public static void removeAll(LivingEntity livingEntity) {
        // The entity's own persistent compound is edited in place, so the removals take effect on
        // the entity directly.
        CompoundTag tag = livingEntity.getPersistentData();
        // Exact names go first; the order doesn't change the result, because the prefix pass only
        // sees keys still present.
        for (String key : WORLD_TAGS) {
            tag.remove(key);
        }
        // Matches are collected into a list before anything is removed, so the key set isn't
        // changed while it is still being streamed. The prefixes cover keys with varying suffixes:
        // "monsterRebootPotionEffect_3" matches the first one, but
        // "monsterRebootPotionEffectsCount" doesn't, since an "s" stands where the underscore is
        // expected; the exact list removes it instead. Likewise "spiritVisionCorruptionAccum" is a
        // prefix while "spiritVisionCorruptionWarned" is listed by name. Prefixes without an
        // underscore, such as "corpseCollectorEye", also match the bare key itself.
        tag.getAllKeys().stream()
                .filter(key -> key.startsWith("monsterRebootPotionEffect_")
                        || key.startsWith("monsterRebootCorruption_")
                        || key.startsWith("monsterRebootCooldownItem_")
                        || key.startsWith("monsterRebootCooldownTicks_")
                        || key.startsWith("monsterRebootCleanse_")
                        || key.startsWith("monsterCycleCleanse_")
                        || key.startsWith("corpseCollectorEye")
                        || key.startsWith("corpseCollectorDamageBoost")
                        || key.startsWith("spiritVisionCorruptionAccum")
                        || ActingUtils.isActingKey(key))
                .toList()
                .forEach(tag::remove);
    }
}
