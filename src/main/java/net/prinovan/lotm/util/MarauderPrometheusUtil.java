/*
 * Keeps a marauder's theft state in each entity's persistent NBT data and applies the rules for
 * borrowing other beyonders' abilities. Casting an ability records it as observed by nearby
 * players who are watching. A theft then spawns a projectile, and applyTheft adds a timed entry to
 * the thief's borrow list; for player victims it also seals the ability and writes a matching
 * stolen entry on them. Per-tick methods count both lists down, taking abilities back from thieves
 * and returning them to victims, while the release methods end borrows early. Success chances come
 * from the sequence gap, the thief's luck attribute and the ability's priority.
 */
package net.prinovan.lotm.util;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.entity.PrometheusProjectileEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneUtterances;

import org.slf4j.Logger;

/**
 * Every method is static, and all state lives in the entities' persistent data tags, so nothing
 * here is kept between calls except through those tags.
 */
public class MarauderPrometheusUtil {

    private static final Logger LOGGER = LogUtils.getLogger();


    /**
     * 20 × 600 = 12000 ticks, ten minutes at the game's 20 ticks per second. applyTheft scales
     * this by a multiplier clamped to 0.5–2, so a borrow lasts from 6000 to 24000 ticks.
     */
    public static final int DEFAULT_DURATION = 20 * 600;
    /**
     * 25 squared is 625, the squared-distance limit that processThoughtsTheft checks with its own
     * literal.
     */
    public static final int ABILITY_RANGE    = 25;


    /**
     * This luck coefficient is used only in the equal-sequence case of baseRateForDiff. The
     * LOWER_1 and LOWER_2 pairs below give the base and luck slope for abilities one and two
     * sequences above the thief.
     */
    private static final float SUCCESS_SAME_OR_HIGHER_LUCK  = 0.05f;
    private static final float SUCCESS_EQUAL_BASE           = 0.9f;
    private static final float SUCCESS_LOWER_1_BASE         = 0.65f;
    private static final float SUCCESS_LOWER_1_LUCK        = 0.04f;
    private static final float SUCCESS_LOWER_2_BASE         = 0.3f;
    private static final float SUCCESS_LOWER_2_LUCK        = 0.03f;


    /**
     * Priority bands used by priorityFactor: 0 or less keeps the full rate, 1–20 multiplies it by
     * 0.95, 21–50 by 0.85 and anything above 50 by 0.70.
     */
    private static final float PRIORITY_LOW_THRESHOLD   = 20f;
    private static final float PRIORITY_MED_THRESHOLD   = 50f;
    private static final float PRIORITY_LOW_FACTOR        = 0.95f;
    private static final float PRIORITY_MED_FACTOR      = 0.85f;
    private static final float PRIORITY_HIGH_FACTOR     = 0.70f;


    /**
     * The borrow list lives on the thief and the stolen list on the victim. Each holds compounds
     * with "ability" and "timer", plus "from" on borrow entries and "by" and optionally "seal" on
     * stolen entries.
     */
    private static final String KEY_BORROW_LIST       = "marauderBorrowList";
    private static final String KEY_STOLEN_LIST       = "marauderStolenList";
    /**
     * These single-slot keys are only read by migrateLegacySingleSlots and only removed elsewhere.
     * Live state is kept in the two lists above.
     */
    private static final String KEY_BORROWED_ABILITY   = "marauderBorrowAbility";
    private static final String KEY_BORROWED_TIMER     = "marauderBorrowTimer";
    private static final String KEY_BORROWED_FROM      = "marauderBorrowFrom";
    private static final String KEY_STOLEN_ABILITY     = "marauderStolenAbility";
    private static final String KEY_STOLEN_TIMER       = "marauderStolenTimer";
    private static final String KEY_STOLEN_BY          = "marauderStolenBy";
    private static final String KEY_STOLEN_SEAL        = "marauderStolenSeal";
    /**
     * The projectile path keys are only ever removed here, by removeLegacyProjectileKeys and the
     * reset methods.
     */
    private static final String KEY_PROJ_TIME          = "marauderProjTime";
    private static final String KEY_PROJ_MAX           = "marauderProjMax";
    private static final String KEY_PROJ_VICTIM        = "marauderProjVictim";
    private static final String KEY_PROJ_ABILITY       = "marauderProjAbility";
    private static final String KEY_PROJ_SX            = "marauderProjSX";
    private static final String KEY_PROJ_SY            = "marauderProjSY";
    private static final String KEY_PROJ_SZ            = "marauderProjSZ";
    private static final String KEY_PROJ_EX            = "marauderProjEX";
    private static final String KEY_PROJ_EY            = "marauderProjEY";
    private static final String KEY_PROJ_EZ            = "marauderProjEZ";
    private static final String KEY_THEFT_SCREEN       = "marauderTheftScreen";

    private static final String KEY_ATTACK_STEALING   = "marauderAttackStealing";
    private static final String KEY_APPRAISAL_TOGGLE   = "marauderAppraisal";
    private static final String KEY_APPRAISAL_COOLDOWN = "marauderAppraisalCooldown";
    private static final String KEY_RESOURCE_COOLDOWN  = "marauderResourceCooldown";
    private static final String KEY_THOUGHT_MODE       = "marauderThoughtMode";
    private static final String KEY_MISDIRECTION       = "thoughtMisdirectionTimer";
    private static final String KEY_PROJ_ACTIVE        = "marauderProjectileActive";


    /**
     * One observation slot per thief: the last qualifying ability seen, whose caster it came from,
     * and the game time it was seen.
     */
    private static final String KEY_OBSERVED_ABILITY   = "marauderObservedAbility";
    private static final String KEY_OBSERVED_VICTIM    = "marauderObservedVictim";
    private static final String KEY_OBSERVED_TIME      = "marauderObservedTime";

    /**
     * 600 ticks, thirty seconds. After this long, getObservedAbility discards an observation.
     */
    public static final int OBSERVATION_DURATION = 20 * 30;

    /**
     * The range is compared squared (64² = 4096). A dot-product limit of 0.85 between the unit
     * look vector and the direction to the caster is a view cone of roughly 32 degrees either side
     * of the crosshair.
     */
    private static final double OBSERVATION_RANGE = 64.0;
    private static final double OBSERVATION_DOT   = 0.85;


    /**
     * Every getter below reads through this tag, so a missing key yields the NBT defaults: false,
     * 0, 0L or an empty string.
     */
    private static CompoundTag data(LivingEntity entity) {
        return entity.getPersistentData();
    }


    public static boolean isAttackStealingEnabled(Player player) {
        return data(player).getBoolean(KEY_ATTACK_STEALING);
    }

    public static void setAttackStealingEnabled(Player player, boolean enabled) {
        data(player).putBoolean(KEY_ATTACK_STEALING, enabled);
    }


    public static boolean isAppraisalToggled(Player player) {
        return data(player).getBoolean(KEY_APPRAISAL_TOGGLE);
    }

    public static void setAppraisalToggled(Player player, boolean toggled) {
        data(player).putBoolean(KEY_APPRAISAL_TOGGLE, toggled);
    }

    public static int getAppraisalCooldown(Player player) {
        return data(player).getInt(KEY_APPRAISAL_COOLDOWN);
    }

    public static void setAppraisalCooldown(Player player, int cooldown) {
        data(player).putInt(KEY_APPRAISAL_COOLDOWN, cooldown);
    }


    /**
     * Stored as a long, unlike the int appraisal cooldown, and never decremented by tickTimers.
     */
    public static long getResourceTheftCooldown(Player player) {
        return data(player).getLong(KEY_RESOURCE_COOLDOWN);
    }

    public static void setResourceTheftCooldown(Player player, long cooldown) {
        data(player).putLong(KEY_RESOURCE_COOLDOWN, cooldown);
    }

    public static int getThoughtStealMode(Player player) {
        return data(player).getInt(KEY_THOUGHT_MODE);
    }

    public static void setThoughtStealMode(Player player, int mode) {
        data(player).putInt(KEY_THOUGHT_MODE, mode);
    }


    /**
     * Counted down by one per tickTimers call until it reaches 0.
     */
    public static int getMisdirectionTimer(LivingEntity entity) {
        return data(entity).getInt(KEY_MISDIRECTION);
    }

    public static void setMisdirectionTimer(LivingEntity entity, int ticks) {
        data(entity).putInt(KEY_MISDIRECTION, ticks);
    }


    public static int getTargetSequence(LivingEntity target) {
        return BeyonderUtil.getActualSequence(target);
    }

    /**
     * Returns the registry path of a player's current beyonder class. Non-players, players without
     * a holder and players without a class all get "unknown".
     */
    public static String getTargetPathwayName(LivingEntity target) {
        if (target instanceof Player player) {
            var holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            if (holder != null && holder.getCurrentClass() != null) {
                var key = BeyonderClassInit.getRegistry().getKey(holder.getCurrentClass());
                if (key != null) return key.getPath();
            }
        }
        return "unknown";
    }


    /**
     * An absent key yields an empty list. Callers that add or remove entries write the list back
     * through saveBorrowList.
     */
    private static ListTag getBorrowList(Player player) {
        return data(player).getList(KEY_BORROW_LIST, Tag.TAG_COMPOUND);
    }

    /**
     * An empty list is removed rather than stored, so hasBorrowedAbilityData and key-presence
     * checks treat a drained list as no data.
     */
    private static void saveBorrowList(Player player, ListTag list) {
        if (list.isEmpty()) {
            data(player).remove(KEY_BORROW_LIST);
        } else {
            data(player).put(KEY_BORROW_LIST, list);
        }
    }

    /**
     * Lower sequence numbers are stronger. Sequence 0 or below allows 20, 5 allows 2, 4 allows 5,
     * 3 allows 8, 2 allows 12, 1 allows 16, and any other value, such as 6 or 9, allows 1.
     */
    public static int getMaxBorrowedAbilities(Player player) {
        int seq = BeyonderUtil.getActualSequence(player);
        if (seq <= 0) return 20;
        return switch (seq) {
            case 5 -> 2;
            case 4 -> 5;
            case 3 -> 8;
            case 2 -> 12;
            case 1 -> 16;
            default -> 1;
        };
    }

    /**
     * Only entries with a non-empty ability id and a positive timer count, so blank or zeroed
     * entries left in the list do not use up a slot.
     */
    public static int getBorrowedCount(Player player) {
        int count = 0;
        ListTag list = getBorrowList(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.getString("ability").isEmpty() && entry.getInt("timer") > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * For example, a sequence-4 thief with five active entries has a limit of 5, so 5 ≥ 5 blocks a
     * further borrow.
     */
    public static boolean isBorrowLimitReached(Player player) {
        return getBorrowedCount(player) >= getMaxBorrowedAbilities(player);
    }

    /**
     * Unlike getBorrowedCount, this is true for any entry at all, including blank or expired ones.
     */
    public static boolean hasBorrowedAbilityData(Player player) {
        return !getBorrowList(player).isEmpty();
    }

    public record BorrowedEntry(String abilityId, int remainingTicks) {
    }

    public static List<BorrowedEntry> getActiveBorrowedEntries(Player player) {
        List<BorrowedEntry> entries = new ArrayList<>();
        ListTag list = getBorrowList(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.getString("ability").isEmpty() && entry.getInt("timer") > 0) {
                entries.add(new BorrowedEntry(entry.getString("ability"), entry.getInt("timer")));
            }
        }
        return entries;
    }

    /**
     * Releases and removes only the first entry whose id matches, then saves the shortened list.
     * If no entry matches, nothing changes and no message is sent.
     */
    public static void releaseSingleBorrowedAbility(ServerPlayer player, String abilityId) {
        ListTag list = getBorrowList(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getString("ability").equals(abilityId)) {
                releaseBorrowEntry(player, entry);
                // The entry is removed after releaseBorrowEntry has read its ability and "from"
                // fields.
                list.remove(i);
                saveBorrowList(player, list);
                player.displayClientMessage(Component.translatable("message.lotm.marauder.borrowed_released").withStyle(ChatFormatting.RED), true);
                return;
            }
        }
    }


    private static ListTag getStolenList(Player player) {
        return data(player).getList(KEY_STOLEN_LIST, Tag.TAG_COMPOUND);
    }

    private static void saveStolenList(Player player, ListTag list) {
        if (list.isEmpty()) {
            data(player).remove(KEY_STOLEN_LIST);
        } else {
            data(player).put(KEY_STOLEN_LIST, list);
        }
    }

    /**
     * The item is turned into its full registry id string, the same form stored in "ability" by
     * applyTheft.
     */
    public static boolean isBorrowedAbility(LivingEntity living, net.minecraft.world.item.Item item) {
        if (!(living instanceof Player player)) return false;
        if (item == null) return false;
        var key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return false;
        return isBorrowedAbilityId(player, key.toString());
    }

    public static boolean isBorrowedAbilityId(Player player, String registryName) {
        ListTag list = getBorrowList(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getInt("timer") > 0 && entry.getString("ability").equals(registryName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStolenAbility(LivingEntity living, net.minecraft.world.item.Item item) {
        if (!(living instanceof Player player)) return false;
        // The contains check returns early for players who have never had an ability stolen.
        if (item == null || !data(player).contains(KEY_STOLEN_LIST)) return false;
        var key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return false;
        ListTag list = getStolenList(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getInt("timer") > 0 && entry.getString("ability").equals(key.toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Set by startTheftProjectile; the shown code only clears it through the reset methods.
     */
    public static boolean isProjectileActive(Player player) {
        return data(player).getBoolean(KEY_PROJ_ACTIVE);
    }

    public static void setProjectileActive(Player player, boolean active) {
        data(player).putBoolean(KEY_PROJ_ACTIVE, active);
    }


    /**
     * Priority is queried with a null victim and caster. Items that are not SimpleAbilityItem keep
     * the full rate.
     */
    public static float getPriorityFactor(net.minecraft.world.item.Item abilityItem) {
        if (!(abilityItem instanceof SimpleAbilityItem sai)) return 1.0f;
        int priority = sai.getPriority(null, null);
        return priorityFactor(priority);
    }

    /**
     * Example: thief sequence 5, ability sequence 6, priority 30 gives diff 1, base 1.15, factor
     * 0.85, so 0.9775. Thief 5, ability 4, luck 2, priority 10 gives 0.65 + 0.08 = 0.73, times
     * 0.95, so 0.6935.
     */
    public static float calculateSuccessRate(int thiefSeq, int abilitySeq, float luck, int abilityPriority) {
        int diff = abilitySeq - thiefSeq;
        float baseRate = baseRateForDiff(diff, luck);

        float priorityFactor = priorityFactor(abilityPriority);
        return clamp(baseRate * priorityFactor);
    }

    /**
     * Items that are not SimpleAbilityItem can never be stolen through this overload (rate 0).
     * Priority is taken in the victim-versus-thief context.
     */
    public static float calculateSuccessRate(LivingEntity thief, net.minecraft.world.item.Item abilityItem, LivingEntity victim) {
        if (!(abilityItem instanceof SimpleAbilityItem sai)) return 0.0f;
        int thiefSeq   = BeyonderUtil.getActualSequence(thief);
        int abilitySeq = sai.getRequiredSequence();
        float luck     = (float) thief.getAttributeValue(Attributes.LUCK);
        return calculateSuccessRate(thiefSeq, abilitySeq, luck, sai.getPriority(victim, thief));
    }

    /**
     * No priority factor applies here, so any weaker target (diff ≥ 1) gives at least 1.15, which
     * clamps to a certain success.
     */
    public static float calculateThoughtsTheftSuccessRate(int thiefSeq, int targetSeq, float luck) {
        int diff = targetSeq - thiefSeq;
        return clamp(baseRateForDiff(diff, luck));
    }

    // diff > 0 means the target is weaker than the thief (higher sequence number)
    private static float baseRateForDiff(int diff, float luck) {
        // Weaker abilities start above 1 so they survive the priority factor. Diff 1 with factor
        // 0.70 gives 0.805, while diff 3 gives 1.45 × 0.70 = 1.015, which clamps to 1.
        if (diff >= 1) {
            return 1.0f + (diff * 0.15f);
        } else if (diff == 0) {
            return SUCCESS_EQUAL_BASE + luck * SUCCESS_SAME_OR_HIGHER_LUCK;
        } else if (diff == -1) {
            return SUCCESS_LOWER_1_BASE + luck * SUCCESS_LOWER_1_LUCK;
        } else if (diff == -2) {
            return SUCCESS_LOWER_2_BASE + luck * SUCCESS_LOWER_2_LUCK;
        } else {
            return 0.0f;
        }
    }

    /**
     * The int priority is compared against float thresholds, so 20 falls in the low band and 21 in
     * the medium band.
     */
    private static float priorityFactor(int abilityPriority) {
        if (abilityPriority <= 0) return 1.0f;
        if (abilityPriority <= PRIORITY_LOW_THRESHOLD) return PRIORITY_LOW_FACTOR;
        if (abilityPriority <= PRIORITY_MED_THRESHOLD) return PRIORITY_MED_FACTOR;
        return PRIORITY_HIGH_FACTOR;
    }

    /**
     * Keeps rates within 0–1, for example 1.15 becomes 1 and -0.1 becomes 0.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }


    /**
     * The target must be within 25 blocks and be a player with a beyonder class, a LOTMob or a
     * PlayerMobEntity. On success every ability of the victim is sealed and the skill gets a
     * 1200-tick cooldown. A failed roll costs 120 spirituality and a 600-tick cooldown. A seal
     * that returns no UUID fails without either cost.
     */
    public static InteractionResult processThoughtsTheft(ServerPlayer thief, LivingEntity victim) {
        if (thief.distanceToSqr(victim) >= 625) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_too_far_ability").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        if (victim instanceof Player player) {
            var holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            if (holder == null || holder.getCurrentClass() == null) {
                thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_not_beyonder").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
        } else if (!(victim instanceof LOTMob) && !(victim instanceof PlayerMobEntity)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_not_beyonder").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        int thiefSeq = BeyonderUtil.getActualSequence(thief);
        int targetSeq = BeyonderUtil.getActualSequence(victim);
        float thiefLuck = (float) thief.getAttributeValue(Attributes.LUCK);
        float successRate = calculateThoughtsTheftSuccessRate(thiefSeq, targetSeq, thiefLuck);
        // The seal lasts 100 ticks per unit of the skill's damage multiplier, truncated. A
        // multiplier of 1.5 gives 150 ticks.
        int sealTimer = (int) (100 * BeyonderUtil.getDamage(thief, ItemInit.THOUGHTS_THEFT.get()));

        // nextFloat is in [0, 1), so a rate of 1 always succeeds and 0 never does.
        boolean success = thief.getRandom().nextFloat() < Math.max(0.0f, Math.min(1.0f, successRate));
        if (success) {
            UUID sealUUID = SealedUtils.seal(
                    victim,
                    thief,
                    thiefSeq,
                    sealTimer,
                    ABILITIES_SEAL_TYPES.ALL,
                    null,
                    false,
                    null,
                    SEAL_TYPES.PLANES_WALKER_SEAL
            );
            if (sealUUID != null) {
                SimpleAbilityItem.addCooldown(thief, ItemInit.THOUGHTS_THEFT.get(), 20 * 60);
                return InteractionResult.SUCCESS;
            }
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.seal_failed").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        BeyonderUtil.useSpirituality(thief, 120);
        SimpleAbilityItem.addCooldown(thief, ItemInit.THOUGHTS_THEFT.get(), 20 * 30);
        thief.sendSystemMessage(Component.translatable("message.lotm.marauder.mind_theft_failed").withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }


    /**
     * Only items registered under the "lotm" namespace qualify as stealable or observable
     * abilities.
     */
    private static boolean isLOTMAbility(net.minecraft.world.item.Item item) {
        ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return key != null && "lotm".equals(key.getNamespace());
    }

    /**
     * Gives the abilities a victim offers for theft: only lotm-namespace SimpleAbilityItems, minus
     * the excluded kinds.
     */
    public static List<net.minecraft.world.item.Item> getVictimAbilityPool(LivingEntity victim) {

        // Non-LOTMob victims use their possessed abilities.
        if (!(victim instanceof LOTMob mob)) {
            return BeyonderUtil.getAbilitiesInPossession(victim).stream()
                .filter(item -> item instanceof SimpleAbilityItem)
                .filter(MarauderPrometheusUtil::isLOTMAbility)
                .filter(MarauderPrometheusUtil::isNotGrazingAbility)
                .toList();
        }
        // LOTMob victims combine their mob ability list with their scribed abilities. distinct
        // below drops items present in both while keeping first-seen order.
        List<net.minecraft.world.item.Item> abilities = new java.util.ArrayList<>(mob.getAbilities());
        abilities.addAll(ScribedUtils.getAllAbilities(victim));
        return abilities.stream()
                .filter(item -> item instanceof SimpleAbilityItem)
                .filter(MarauderPrometheusUtil::isLOTMAbility)
                .filter(MarauderPrometheusUtil::isNotGrazingAbility)
                .distinct()
                .toList();
    }


    /**
     * Excludes GRAZING, SCRIBEABILITIES and any divine-kingdom item from theft and observation.
     */
    private static boolean isNotGrazingAbility(net.minecraft.world.item.Item item) {
        if (item == ItemInit.GRAZING.get()) return false;
        if (item == ItemInit.SCRIBEABILITIES.get()) return false;
        if (BeyonderUtil.isDivineKingdom(item)) return false;
        return true;
    }


    // Prevents the theft screen from being opened again within 40 ticks
    public static boolean tryClaimTheftScreen(ServerPlayer thief) {
        // Compares game times. With the key absent lastOpen is 0. If the screen opened at 1000, a
        // claim at 1030 fails (30 < 40) and one at 1040 succeeds and stamps 1040.
        CompoundTag tag = data(thief);
        long lastOpen = tag.getLong(KEY_THEFT_SCREEN);
        long now = thief.level().getGameTime();
        if (now - lastOpen < 40) return false;
        tag.putLong(KEY_THEFT_SCREEN, now);
        return true;
    }

    /**
     * Writing 0 lets the next claim succeed at once; startTheftProjectile calls this before
     * anything else.
     */
    public static void releaseTheftScreen(ServerPlayer thief) {
        data(thief).putLong(KEY_THEFT_SCREEN, 0L);
    }


    public record ObservedAbility(UUID victimUUID, String abilityId, long gameTime) {}

    /**
     * Runs only on the server. ProfaneUtterances.onCast sees every SimpleAbilityItem cast, even
     * ones later filtered out as non-lotm or excluded. Each other living player within 64 blocks
     * who is watching gets a sighting recorded. Only those able to use ABILITY_THEFT also store
     * the ability as observed.
     */
    public static void recordAbilityUse(LivingEntity caster, net.minecraft.world.item.Item ability) {
        if (caster == null || caster.level().isClientSide()) return;
        if (!(ability instanceof SimpleAbilityItem)) return;

        ProfaneUtterances.onCast(caster, ability);

        if (!isLOTMAbility(ability)) return;
        if (!isNotGrazingAbility(ability)) return;

        var key = BuiltInRegistries.ITEM.getKey(ability);
        if (key == null) return;
        var abilityId = key.toString();

        for (var playerEntry : caster.level().players()) {
            if (!(playerEntry instanceof ServerPlayer thief)) continue;
            if (thief == caster) continue;
            if (!thief.isAlive()) continue;
            if (thief.distanceToSqr(caster) > OBSERVATION_RANGE * OBSERVATION_RANGE) continue;

            boolean marauder = BeyonderUtil.canUseAbility(thief, ItemInit.ABILITY_THEFT.get());

            boolean watching = isWatching(thief, caster);
            if (!watching) continue;

            // The sighting is recorded before the marauder check, so non-marauder watchers are
            // still reported to TinderUtil.
            TinderUtil.recordSighting(thief, caster);

            if (!marauder) continue;

            setObservedAbility(thief, caster, ability, abilityId);
        }
    }

    // True if the caster lies within the thief's view cone and line of sight
    private static boolean isWatching(ServerPlayer thief, LivingEntity caster) {
        net.minecraft.world.phys.Vec3 thiefEye = thief.getEyePosition();
        net.minecraft.world.phys.Vec3 casterEye = caster.getEyePosition();
        net.minecraft.world.phys.Vec3 toCaster = casterEye.subtract(thiefEye);
        double dist = toCaster.length();
        // Coinciding eyes count as watching and also avoid dividing by a near-zero length.
        if (dist < 0.0001) return true;
        // Normalising makes the dot product below the cosine of the angle between the look vector
        // and the caster.
        net.minecraft.world.phys.Vec3 direction = toCaster.scale(1.0 / dist);

        net.minecraft.world.phys.Vec3 thiefLook = thief.getLookAngle();
        double dot = direction.dot(thiefLook);
        // The cheap cone test runs before the line-of-sight ray cast.
        if (dot < OBSERVATION_DOT) return false;

        return thief.hasLineOfSight(caster);
    }

    /**
     * A new observation overwrites the previous one. The chat notice only appears when the ability
     * or the caster differs, so repeated casts of the same ability just refresh the time quietly.
     */
    private static void setObservedAbility(ServerPlayer thief, LivingEntity caster,
                                            net.minecraft.world.item.Item ability, String abilityId) {
        CompoundTag tag = data(thief);
        boolean isNew = !abilityId.equals(tag.getString(KEY_OBSERVED_ABILITY))
                || !tag.hasUUID(KEY_OBSERVED_VICTIM) || !tag.getUUID(KEY_OBSERVED_VICTIM).equals(caster.getUUID());

        tag.putString(KEY_OBSERVED_ABILITY, abilityId);
        tag.putUUID(KEY_OBSERVED_VICTIM, caster.getUUID());
        tag.putLong(KEY_OBSERVED_TIME, thief.level().getGameTime());

        if (isNew) {
            thief.displayClientMessage(
                    Component.translatable("message.lotm.marauder.ability_observed",
                            caster.getName().copy().withStyle(ChatFormatting.YELLOW),
                            ability.getName(new net.minecraft.world.item.ItemStack(ability)).copy().withStyle(ChatFormatting.YELLOW)
                    ).withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Returns null when nothing is stored or when it has expired, and expiry also clears the keys.
     * Observed at 5000, it is still valid at 5600 (600 is not > 600) and cleared at 5601.
     */
    @Nullable
    public static ObservedAbility getObservedAbility(Player thief) {
        CompoundTag tag = data(thief);
        String abilityId = tag.getString(KEY_OBSERVED_ABILITY);
        if (abilityId.isEmpty() || !tag.hasUUID(KEY_OBSERVED_VICTIM)) return null;

        long observedAt = tag.getLong(KEY_OBSERVED_TIME);
        if (thief.level().getGameTime() - observedAt > OBSERVATION_DURATION) {
            clearObservedAbility(thief);
            return null;
        }
        return new ObservedAbility(tag.getUUID(KEY_OBSERVED_VICTIM), abilityId, observedAt);
    }

    public static void clearObservedAbility(Player thief) {
        CompoundTag tag = data(thief);
        tag.remove(KEY_OBSERVED_ABILITY);
        tag.remove(KEY_OBSERVED_VICTIM);
        tag.remove(KEY_OBSERVED_TIME);
    }

    /**
     * The screen lock is released first, so it is freed even when the theft is refused. A theft is
     * refused when the borrow limit is reached or the same id is already actively borrowed.
     */
    public static void startTheftProjectile(ServerPlayer thief, LivingEntity victim, String abilityRegistryName) {
        releaseTheftScreen(thief);

        if (isBorrowLimitReached(thief) || isBorrowedAbilityId(thief, abilityRegistryName)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.already_borrowed").withStyle(ChatFormatting.RED));
            return;
        }

        PrometheusProjectileEntity.createAndSpawn(thief.level(), thief, victim, abilityRegistryName);
        setProjectileActive(thief, true);
    }

    private static void removeLegacyProjectileKeys(CompoundTag tag) {
        tag.remove(KEY_PROJ_TIME);
        tag.remove(KEY_PROJ_MAX);
        tag.remove(KEY_PROJ_VICTIM);
        tag.remove(KEY_PROJ_ABILITY);
        tag.remove(KEY_PROJ_SX);
        tag.remove(KEY_PROJ_SY);
        tag.remove(KEY_PROJ_SZ);
        tag.remove(KEY_PROJ_EX);
        tag.remove(KEY_PROJ_EY);
        tag.remove(KEY_PROJ_EZ);
    }


    public static void applyTheft(ServerPlayer thief, LivingEntity victim, net.minecraft.world.item.Item abilityItem, String abilityRegistryName) {
        float durMult = BeyonderUtil.getDamage(thief, ItemInit.ABILITY_THEFT.get());
        // The multiplier is clamped to 0.5–2. A multiplier of 3 gives 24000 ticks, and 0.2 gives
        // 6000.
        int duration = (int) (DEFAULT_DURATION * Math.max(0.5f, Math.min(2.0f, durMult)));

        CompoundTag borrowEntry = new CompoundTag();
        borrowEntry.putString("ability", abilityRegistryName);
        borrowEntry.putInt("timer", duration);
        if (victim.getUUID() != null) borrowEntry.putUUID("from", victim.getUUID());
        ListTag borrowList = getBorrowList(thief);
        // The new entry is appended; the duplicate and limit checks live in startTheftProjectile.
        borrowList.add(borrowEntry);
        saveBorrowList(thief, borrowList);

        // Player victims get the ability sealed for the same duration
        if (victim instanceof Player victimPlayer) {
            // "by" lets releaseBorrowEntry find this entry again. "seal" is stored only when a
            // seal was created, so tickStolenTimer knows which seal to lift.
            CompoundTag stolenEntry = new CompoundTag();
            stolenEntry.putString("ability", abilityRegistryName);
            stolenEntry.putInt("timer", duration);
            stolenEntry.putUUID("by", thief.getUUID());
            if (abilityItem instanceof SimpleAbilityItem simpleAbility) {
                HashSet<SimpleAbilityItem> abilitiesToSeal = new HashSet<>();
                abilitiesToSeal.add(simpleAbility);
                UUID sealUUID = SealedUtils.seal(
                        victimPlayer,
                        thief,
                        BeyonderUtil.getActualSequence(thief),
                        ABILITIES_SEAL_TYPES.LIST,
                        abilitiesToSeal,
                        false,
                        null,
                        SEAL_TYPES.PLANES_WALKER_SEAL
                );
                if (sealUUID != null) {
                    stolenEntry.putUUID("seal", sealUUID);
                }
            }
            ListTag stolenList = getStolenList(victimPlayer);
            stolenList.add(stolenEntry);
            saveStolenList(victimPlayer, stolenList);
        }

        // The thief gets the ability both as a scribed copy and as an item. If the inventory is
        // full, the item is dropped at the thief's position with no pickup delay.
        ScribedUtils.copyAbility(thief, abilityItem);

        if (!thief.getInventory().add(new ItemStack(abilityItem))) {
            var itemEntity = new ItemEntity(thief.level(), thief.getX(), thief.getY(), thief.getZ(), new ItemStack(abilityItem));
            itemEntity.setPickUpDelay(0);
            thief.level().addFreshEntity(itemEntity);
        }
    }


    /**
     * Releases every entry, then removes the list and the single-slot keys. The message is sent
     * even when the list was empty.
     */
    public static void releaseBorrowedAbility(ServerPlayer player) {
        ListTag list = getBorrowList(player);
        for (int i = 0; i < list.size(); i++) {
            releaseBorrowEntry(player, list.getCompound(i));
        }
        data(player).remove(KEY_BORROW_LIST);
        clearBorrowed(data(player));
        player.displayClientMessage(Component.translatable("message.lotm.marauder.borrowed_released").withStyle(ChatFormatting.RED), true);
    }

    // Removes the borrowed ability from the thief and lifts the matching seal on an online victim
    private static void releaseBorrowEntry(ServerPlayer player, CompoundTag entry) {
        String borrowedAbility = entry.getString("ability");
        if (borrowedAbility.isEmpty()) return;
        // The stored id is parsed back into a registry item; only a non-null item is taken back
        // from the thief.
        var abilityItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(borrowedAbility));
        if (abilityItem != null) {
            ScribedUtils.removeAbility(player, abilityItem);
            removeOneFromInventory(player, abilityItem);
        }

        // Only an online victim is restored here. For an offline victim, the stolen entry and seal
        // are left to that victim's own timer.
        if (entry.hasUUID("from") && player.getServer() != null) {
            ServerPlayer victim = player.getServer().getPlayerList().getPlayer(entry.getUUID("from"));
            if (victim != null) {
                if (abilityItem instanceof SimpleAbilityItem stolenAbilityItem) {
                    // Any list-type seal on the victim that contains this ability is removed, not
                    // only the one recorded in the stolen entry.
                    for (UUID sealUUID : SealedUtils.getAllSeals(victim)) {
                        ABILITIES_SEAL_TYPES sealType = SealedUtils.getSealedAbilitiesTypeSingleSeal(victim, sealUUID);
                        if (sealType == ABILITIES_SEAL_TYPES.LIST) {
                            HashSet<SimpleAbilityItem> sealedAbilities = SealedUtils.getSealedAbilitiesSingleSealListType(victim, sealUUID);
                            if (sealedAbilities.contains(stolenAbilityItem)) {
                                SealedUtils.removeSeal(victim, sealUUID);
                            }
                        }
                    }
                }
                // The stolen entry is removed even when the item is not a SimpleAbilityItem and no
                // seal was checked.
                removeStolenEntry(victim, borrowedAbility, player.getUUID());
                if (abilityItem != null) {
                    victim.sendSystemMessage(Component.translatable("message.lotm.marauder.stolen_recovered",
                            abilityItem.getName(new ItemStack(abilityItem)).copy().withStyle(ChatFormatting.YELLOW)));
                }
            }
        }
    }

    /**
     * Shrinks the first matching stack by one, matching the single item that applyTheft handed
     * out.
     */
    private static void removeOneFromInventory(Player player, net.minecraft.world.item.Item abilityItem) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(abilityItem)) {
                stack.shrink(1);
                break;
            }
        }
    }

    /**
     * Removes only the first entry that matches both the ability and the thief's UUID. The list is
     * saved even when nothing matched.
     */
    private static void removeStolenEntry(Player victim, String abilityId, UUID by) {
        ListTag list = getStolenList(victim);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getString("ability").equals(abilityId) && entry.hasUUID("by") && entry.getUUID("by").equals(by)) {
                list.remove(i);
                break;
            }
        }
        saveStolenList(victim, list);
    }

    private static void clearBorrowed(CompoundTag tag) {
        tag.remove(KEY_BORROWED_ABILITY);
        tag.remove(KEY_BORROWED_TIMER);
        tag.remove(KEY_BORROWED_FROM);
    }

    private static void clearStolen(CompoundTag tag) {
        tag.remove(KEY_STOLEN_ABILITY);
        tag.remove(KEY_STOLEN_TIMER);
        tag.remove(KEY_STOLEN_BY);
        tag.remove(KEY_STOLEN_SEAL);
    }


    /**
     * If the player can no longer use ABILITY_THEFT, all borrows are released on the server, while
     * a client-side call just returns. Otherwise each entry's timer drops by one per call.
     */
    public static void tickBorrowedTimer(Player player) {
        ListTag list = getBorrowList(player);
        if (list.isEmpty()) return;

        if (!BeyonderUtil.canUseAbility(player, ItemInit.ABILITY_THEFT.get())) {
            if (player instanceof ServerPlayer sp) {
                releaseBorrowedAbility(sp);
            }
            return;
        }

        // Iterating backwards lets entries be removed without skipping the next one.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = list.getCompound(i);
            int timer = entry.getInt("timer");
            // A timer of 2 becomes 1 this call and expires on the next, so a timer of N lasts N
            // calls. A timer of 0 or a missing timer expires at once.
            if (timer > 1) {
                entry.putInt("timer", timer - 1);
            } else {
                // Expiry takes the ability from the thief but does not touch the victim; the
                // victim's stolen entry runs down on its own timer.
                String borrowed = entry.getString("ability");
                if (!borrowed.isEmpty()) {
                    var abilityItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(borrowed));
                    if (abilityItem != null) {
                        ScribedUtils.removeAbility(player, abilityItem);
                        removeOneFromInventory(player, abilityItem);
                    }
                }
                list.remove(i);
                player.sendSystemMessage(Component.translatable("message.lotm.marauder.borrowed_expired"));
            }
        }
        saveBorrowList(player, list);
    }

    /**
     * Runs on the victim. Timers count down like tickBorrowedTimer, and on expiry the ability is
     * scribed back onto the player and the recorded seal is lifted if still present.
     */
    public static void tickStolenTimer(Player player) {
        ListTag list = getStolenList(player);
        if (list.isEmpty()) return;

        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = list.getCompound(i);
            int timer = entry.getInt("timer");
            if (timer > 1) {
                entry.putInt("timer", timer - 1);
            } else {
                // Entries with a blank id or a null item are simply dropped, with no message.
                String stolen = entry.getString("ability");
                if (!stolen.isEmpty()) {
                    var abilityItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(stolen));
                    if (abilityItem != null) {
                        ScribedUtils.copyAbility(player, abilityItem);
                        UUID sealUUID = entry.hasUUID("seal") ? entry.getUUID("seal") : null;
                        if (sealUUID != null && SealedUtils.hasSpecificSeal(player, sealUUID)) {
                            SealedUtils.removeSeal(player, sealUUID);
                        }
                        Component abilityName = abilityItem.getName(new ItemStack(abilityItem));
                        player.sendSystemMessage(Component.translatable("message.lotm.marauder.stolen_recovered", abilityName.copy().withStyle(ChatFormatting.YELLOW)));
                    }
                }
                list.remove(i);
            }
        }
        saveStolenList(player, list);
    }

    /**
     * Migration runs on every call before the counters are read. Misdirection and the appraisal
     * cooldown drop by one, stopping at 0. The borrow and stolen lists are ticked by their own
     * methods.
     */
    public static void tickTimers(Player player) {
        CompoundTag tag = data(player);
        migrateLegacySingleSlots(player, tag);

        int misdirection = tag.getInt(KEY_MISDIRECTION);
        if (misdirection > 0) {
            tag.putInt(KEY_MISDIRECTION, misdirection - 1);
        }
        int appraisalCD = tag.getInt(KEY_APPRAISAL_COOLDOWN);
        if (appraisalCD > 0) {
            tag.putInt(KEY_APPRAISAL_COOLDOWN, appraisalCD - 1);
        }
    }

    // Moves data from the old single-slot keys into the list format
    private static void migrateLegacySingleSlots(Player player, CompoundTag tag) {
        // A non-empty single-slot ability becomes a list entry, and clearing the slot keys
        // afterwards keeps it from being migrated twice.
        if (tag.contains(KEY_BORROWED_ABILITY) && !tag.getString(KEY_BORROWED_ABILITY).isEmpty()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("ability", tag.getString(KEY_BORROWED_ABILITY));
            entry.putInt("timer", tag.getInt(KEY_BORROWED_TIMER));
            if (tag.hasUUID(KEY_BORROWED_FROM)) entry.putUUID("from", tag.getUUID(KEY_BORROWED_FROM));
            ListTag list = getBorrowList(player);
            list.add(entry);
            saveBorrowList(player, list);
            clearBorrowed(tag);
        }
        if (tag.contains(KEY_STOLEN_ABILITY) && !tag.getString(KEY_STOLEN_ABILITY).isEmpty()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("ability", tag.getString(KEY_STOLEN_ABILITY));
            entry.putInt("timer", tag.getInt(KEY_STOLEN_TIMER));
            if (tag.hasUUID(KEY_STOLEN_BY)) entry.putUUID("by", tag.getUUID(KEY_STOLEN_BY));
            if (tag.hasUUID(KEY_STOLEN_SEAL)) entry.putUUID("seal", tag.getUUID(KEY_STOLEN_SEAL));
            ListTag list = getStolenList(player);
            list.add(entry);
            saveStolenList(player, list);
            clearStolen(tag);
        }
    }


    /**
     * Borrows must be released before the borrow list key is removed, because releasing reads that
     * list to restore victims and take items back.
     */
    public static void resetAllData(Player player) {
        if (player instanceof ServerPlayer sp && hasBorrowedAbilityData(sp)) {
            releaseBorrowedAbility(sp);
        }
        CompoundTag tag = data(player);
        tag.remove(KEY_ATTACK_STEALING);
        tag.remove(KEY_APPRAISAL_TOGGLE);
        tag.remove(KEY_APPRAISAL_COOLDOWN);
        tag.remove(KEY_RESOURCE_COOLDOWN);
        tag.remove(KEY_THOUGHT_MODE);
        tag.remove(KEY_MISDIRECTION);
        tag.remove(KEY_PROJ_ACTIVE);
        removeLegacyProjectileKeys(tag);
        tag.remove(KEY_BORROW_LIST);
        tag.remove(KEY_STOLEN_LIST);
        clearBorrowed(tag);
        clearStolen(tag);
        clearObservedAbility(player);
        tag.remove(KEY_THEFT_SCREEN);
        tag.remove("marauderAttackStealStacks");
    }

    /**
     * Only entries with an ability id and a positive timer count.
     */
    public static boolean hasStolenAbility(Player player) {
        ListTag list = getStolenList(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.getString("ability").isEmpty() && entry.getInt("timer") > 0) return true;
        }
        return false;
    }

    public static boolean isHoldingStolenAbility(Player player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        return isStolenAbility(player, stack.getItem());
    }


    /**
     * Works on any living entity, but only a ServerPlayer has its borrows released first. It
     * removes the same keys as resetAllData plus several extra projectile and timer keys.
     */
    public static void removeTags(LivingEntity livingEntity) {
        if (livingEntity instanceof ServerPlayer sp && hasBorrowedAbilityData(sp)) {
            releaseBorrowedAbility(sp);
        }
        CompoundTag tag = livingEntity.getPersistentData();
        tag.remove(KEY_ATTACK_STEALING);
        tag.remove(KEY_APPRAISAL_TOGGLE);
        tag.remove(KEY_APPRAISAL_COOLDOWN);
        tag.remove(KEY_RESOURCE_COOLDOWN);
        tag.remove(KEY_THOUGHT_MODE);
        tag.remove(KEY_MISDIRECTION);
        tag.remove(KEY_PROJ_ACTIVE);
        tag.remove(KEY_BORROW_LIST);
        tag.remove(KEY_STOLEN_LIST);
        clearBorrowed(tag);
        clearStolen(tag);
        removeLegacyProjectileKeys(tag);
        tag.remove("marauderProjX");
        tag.remove("marauderProjY");
        tag.remove("marauderProjZ");
        tag.remove("marauderProjUUID");
        tag.remove(KEY_OBSERVED_ABILITY);
        tag.remove(KEY_OBSERVED_VICTIM);
        tag.remove(KEY_OBSERVED_TIME);
        tag.remove(KEY_THEFT_SCREEN);
        tag.remove("appraisalTimer");
        tag.remove("marauderAttackStealStacks");
    }
}
