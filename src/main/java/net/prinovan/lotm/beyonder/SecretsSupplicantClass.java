/*
 * Defines the Secrets Supplicant pathway's data: per-sequence names, ids, stat tables and ability
 * items, plus static helpers that event handlers call. The attack helper arms a per-victim shadow
 * curse, and the kill helper credits the killer's controller, clearing a pending corruption flag
 * and adding flesh and blood. The Shadow Ruler helpers cancel shadow damage, block darkness
 * effects and move shadow mobs to a new master. The Hanged Man helpers turn shadow damage into
 * depravity. State lives in entity persistent data and a per-thread counter that callers raise and
 * lower in pairs around ability damage.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.prinovan.lotm.attributes.PathwayAttributes.SecretsSupplicantAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents.SecretsSupplicantPassiveEvents;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.OtherItems.ShadowSaber;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;

public class SecretsSupplicantClass implements BeyonderClass {
    public static final String SHADOW_SUMMONED_TAG = "shadowSummonedMob";
    public static final float SHADOW_RULER_PURIFICATION_BONUS = 0.50F;

    /**
     * Each per-sequence list below is indexed by sequence number, so index 0 is sequence 0 (Hanged
     * Man) and index 9 is sequence 9. All must keep ten entries in this order.
     */
    @Override
    public List<Component> sequenceNames() {
        return List.of(Component.translatable("pathway.secretssupplicant.sequence0"),
                Component.translatable("pathway.secretssupplicant.sequence1"),
                Component.translatable("pathway.secretssupplicant.sequence2"),
                Component.translatable("pathway.secretssupplicant.sequence3"),
                Component.translatable("pathway.secretssupplicant.sequence4"),
                Component.translatable("pathway.secretssupplicant.sequence5"),
                Component.translatable("pathway.secretssupplicant.sequence6"),
                Component.translatable("pathway.secretssupplicant.sequence7"),
                Component.translatable("pathway.secretssupplicant.sequence8"),
                Component.translatable("pathway.secretssupplicant.sequence9"));
    }

    @Override
    public List<String> sequenceIds() {
        return List.of("hanged_man", "dark_angel", "profane_presbyter", "trinity_templar", "black_night", "shepherd", "rose_bishop", "shadow_ascetic", "listener", "secrets_supplicant");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.HANGED_MAN,
                SequenceInit.DARK_ANGEL,
                SequenceInit.PROFANE_PRESBYTER,
                SequenceInit.TRINITY_TEMPLAR,
                SequenceInit.BLACK_NIGHT,
                SequenceInit.SHEPHERD,
                SequenceInit.ROSE_BISHOP,
                SequenceInit.SHADOW_ASCETIC,
                SequenceInit.LISTENER,
                SequenceInit.SECRETS_SUPPLICANT
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // Values shrink as the index grows, so sequence 0 gets 20 and sequences 6 to 9 get 1.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(40, 33, 27, 20, 16, 8, 5, 4, 2, 2);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        return List.of(45000, 18000, 11000, 5400, 3500, 1700, 950, 680, 370, 260);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(450, 320, 210, 175, 150, 110, 80, 70, 50, 33);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(52, 34, 26, 17, 12, 8, 7, 6, 4, 3);
    }


    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        SecretsSupplicantAttributes.applyAll(entity, seq);
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are sequence numbers. A HashMultimap keeps each sequence/item pair once, so putting
        // the same pair again has no effect.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        items.put(7, ItemInit.SHADOW_SUMMON.get());
        items.put(7, ItemInit.SHADOW_CURSE.get());
        items.put(7, ItemInit.SHADOW_MANIPULATION.get());
        items.put(7, ItemInit.SHADOW_ASCETIC.get());
        items.put(7, ItemInit.LISTENING.get());
        items.put(6, ItemInit.FLESH_AND_BLOOD_MEND.get());
        items.put(6, ItemInit.FLESH_AND_BLOOD_SOFTENING.get());
        items.put(6, ItemInit.FLESH_AND_BLOOD_BOMB.get());
        items.put(6, ItemInit.FLESH_AND_BLOOD_SERVANTS.get());
        items.put(6, ItemInit.FLESH_AND_BLOOD_CLOAK.get());
        items.put(5, ItemInit.GRAZING.get());
        items.put(5, ItemInit.SHADOW_MELTING.get());
        items.put(5, ItemInit.SHADOW_CRUSH.get());
        items.put(5, ItemInit.FLESH_AND_BLOOD_DEVOURING.get());
        items.put(4, ItemInit.SHADOW_ARMOR.get());
        items.put(4, ItemInit.SHADOW_OF_DEPRIVATION.get());
        items.put(4, ItemInit.SHADOW_ENCLOSURE.get());
        items.put(3, ItemInit.FLESH_AND_BLOOD_IMMORTALITY.get());
        items.put(3, ItemInit.TRINITY_BODY.get());
        items.put(3, ItemInit.SHADOW_SUBSTITUTE.get());
        items.put(2, ItemInit.PROFANE_LANGUAGE.get());
        items.put(1, ItemInit.DEGENERATE_AND_DEPRAVE.get());
        items.put(1, ItemInit.DARKNESS.get());
        items.put(0, ItemInit.SACRIFICE.get());
        items.put(0, ItemInit.SIN_BEARING.get());
        items.put(0, ItemInit.DARKNESS_DOMAIN.get());
        items.put(0, ItemInit.GRAZING_AUTHORITY_ALL_CONSUMING.get());
        items.put(0, ItemInit.SEED_OF_FILTH.get());
        items.put(0, ItemInit.DIVINE_KINGDOM_WORLD_OF_SHADOWS.get());
        items.put(0, ItemInit.MUTATION_AUTHORITY_CHANGE.get());
        items.put(0, ItemInit.MUTATION_AUTHORITY_MONSTER_CREATION.get());
        items.put(0, ItemInit.DEPRAVITY_AUTHORITY.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.DARK_RED;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        SecretsSupplicantPassiveEvents.removeAllEvents(entity);
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        SecretsSupplicantPassiveEvents.addAllEvents(entity, sequence);
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {
    }

    public static void secretsSupplicantAttackEvent(LivingEntity attacked, LivingEntity attacker) {
        // Both sides must be server-side, so client copies of the event never write curse data.
        if (attacked.level().isClientSide() || attacker.level().isClientSide()) return;
        if (BeyonderUtil.canUseAbility(attacker, ItemInit.SHADOW_CURSE.get())) {
            // The key holds the victim's UUID, so each victim has its own entry, and a new hit
            // resets that entry to 500.
            attacker.getPersistentData().putInt("shadowCurse" + attacked.getUUID(), 500);
            // Adding only when the tick function is absent keeps one loop entry per attacker,
            // however many victims it curses.
            if (!EventManager.isInRegularLoop(attacker, EFunctions.SHADOW_CURSE_TICK.get()))
                EventManager.addToRegularLoop(attacker, EFunctions.SHADOW_CURSE_TICK.get());
        }
    }

    public static void secretsSupplicantKillEvent(LivingDeathEvent event) {
        LivingEntity livingEntity = event.getEntity();
        Entity entityAttacker = event.getSource().getEntity();
        Level level = livingEntity.level();
        // Only projectiles owned by a player are traced back to their shooter; those from other
        // owners stay as the attacker.
        if (entityAttacker instanceof Projectile projectile) {
            if (projectile.getOwner() != null) {
                if (projectile.getOwner() instanceof Player) {
                    entityAttacker = projectile.getOwner();
                }
            }
        }
        if (!level.isClientSide() && !event.isCanceled() && entityAttacker instanceof LivingEntity attacker) {
            LivingEntity entityResponsible;
            // Credit goes first to a LOTMob's owner, then to the UUID in a mob's
            // responsibleForDeath tag, and otherwise to the attacker itself. The UUID lookup can
            // return null, which skips the rest.
            if (attacker instanceof LOTMob lotMob && lotMob.getOwner() != null) {
                entityResponsible = lotMob.getOwner();
            } else if (attacker instanceof Mob mob && mob.getPersistentData().contains("responsibleForDeath")) {
                entityResponsible = BeyonderUtil.getLivingEntityFromUUID(level, mob.getPersistentData().getUUID("responsibleForDeath"));
            } else {
                entityResponsible = attacker;
            }
            if (entityResponsible != null) {
                // A pending must-kill flag is spent on this kill: it is cleared and a 1200-tick
                // (60 second at 20 ticks per second) kill timer starts.
                if (entityResponsible.getPersistentData().getBoolean("ssCorruptionMustKill")) {
                    entityResponsible.getPersistentData().putInt("ssCorruptionKillTimer", 20 * 60);
                    entityResponsible.getPersistentData().putBoolean("ssCorruptionMustKill", false);
                }
                if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(entityResponsible, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6)) {
                    CompoundTag tag = entityResponsible.getPersistentData();
                    int sequence = BeyonderUtil.getSequence(entityResponsible);
                    int fleshAndBlooodAmount = tag.getInt("fleshAndBloodAmount");
                    // The cap is checked before adding, so an amount at the cap still grows. At
                    // sequence 6 with 100 stored, killing a sequence 9 victim adds 20.
                    if (fleshAndBlooodAmount <= getMaxFleshAndBlood(sequence)) {
                        // The reward depends on the victim's sequence, not the killer's.
                        BeyonderUtil.addFleshAndBlood(entityResponsible, getFleshAndBloodAddition(livingEntity));
                    }
                }
            }
        }
    }

    /**
     * Sequences 7 to 9 allow 5 spirits, and 6, 5 and 4 allow 10, 16 and 30. Sequence 3 and below,
     * including any negative value, fall through to 45.
     */
    public static int getMaxSpirits(LivingEntity livingEntity) {
        int sequence = BeyonderUtil.getSequence(livingEntity);
        if (sequence >= 7) return 5;
        else if (sequence == 6) return 10;
        else if (sequence == 5) return 16;
        else if (sequence == 4) return 30;
        return 45;
    }

    /**
     * Sequences 7 to 9 and any other value map to 0.
     */
    public static int getMaxFleshAndBlood(int sequence) {
        return switch (sequence) {
            case 0 -> 5000;
            case 1 -> 2000;
            case 2 -> 1200;
            case 3 -> 750;
            case 4 -> 400;
            case 5 -> 180;
            case 6 -> 100;
            default -> 0;
        };
    }

    /**
     * A victim with no pathway, or a sequence outside 0 to 9, is worth 10. Lower sequences are
     * worth more, e.g. sequence 5 gives 200.
     */
    public static int getFleshAndBloodAddition(LivingEntity living) {
        int sequence = BeyonderUtil.getSequence(living);
        if (BeyonderUtil.getPathway(living) == null || sequence > 9 || sequence < 0) return 10;
        return switch (sequence) {
            case 0 -> 3500;
            case 1 -> 2000;
            case 2 -> 1000;
            case 3 -> 800;
            case 4 -> 500;
            case 5 -> 200;
            case 6 -> 150;
            case 7 -> 80;
            case 8 -> 35;
            case 9 -> 20;
            default -> 10;
        };
    }

    // ------------------------------------------------------------------
    // Shadow Ruler mastery (seq 1)
    // ------------------------------------------------------------------

    // --- Shadow isolation -------------------------------------------------

    public static boolean isHiddenByShadow(@Nullable Entity entity) {
        // The instanceof test also handles null, returning false. The check is made against
        // sequence 0.
        return entity instanceof LivingEntity living
                && BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.SECRETSSUPPLICANT.get(), 0);
    }

    /**
     * A one-element array lets the per-thread count change in place. Each thread has its own
     * count, so work on another thread does not see it.
     */
    private static final ThreadLocal<int[]> SHADOW_ABILITY_DEPTH = ThreadLocal.withInitial(() -> new int[]{0});

    /**
     * Calls may nest, since each enter adds one. Every enter needs a matching exit, otherwise this
     * thread treats all later damage as shadow damage.
     */
    public static void enterShadowAbility() {
        SHADOW_ABILITY_DEPTH.get()[0]++;
    }

    public static void exitShadowAbility() {
        int[] depth = SHADOW_ABILITY_DEPTH.get();
        // Flooring at zero means an extra exit cannot push the count negative and cancel a later
        // enter.
        depth[0] = Math.max(0, depth[0] - 1);
    }

    public static boolean isShadowEntity(@Nullable Entity entity) {
        if (entity == null) return false;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) return false;
        // Only the registry path is checked, lower-cased and ignoring the namespace. Any path
        // containing "shadow" matches unless it also contains "shadowless" or "unshadowed".
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return path.contains("shadow") && !path.contains("shadowless") && !path.contains("unshadowed");
    }

    public static boolean isShadowDamage(DamageSource source) {
        // The checks run in order: an active shadow ability on this thread, a shadow entity type
        // as attacker or direct source, a shadow-summoned attacker, and finally a melee hit with a
        // ShadowSaber.
        if (SHADOW_ABILITY_DEPTH.get()[0] > 0) return true;
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        if (isShadowEntity(attacker) || isShadowEntity(direct)) return true;
        if (attacker != null && attacker.getPersistentData().getBoolean(SHADOW_SUMMONED_TAG)) return true;
        // Requiring direct == attacker limits the saber case to hand-to-hand hits, so a projectile
        // fired by someone holding a saber does not count.
        return direct instanceof LivingEntity striker
                && direct == attacker
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO))
                && striker.getMainHandItem().getItem() instanceof ShadowSaber;
    }

    // --- Shadow turning ---------------------------------------------------

    public static boolean canTurnShadow(@Nullable LivingEntity caster, @Nullable LivingEntity target) {
        // turnShadowMob passes the mob's current master as caster and the would-be new master as
        // target. The master must be alive and not a Shadow Ruler, and the target must be one. A
        // null on either side returns false.
        return caster != null && target != null
                && caster != target
                && caster.isAlive()
                && isShadowRuler(target)
                && !isShadowRuler(caster);
    }

    public static boolean isShadowMob(Mob mob) {
        return mob.getPersistentData().getBoolean(SHADOW_SUMMONED_TAG) || isShadowEntity(mob);
    }

    @Nullable
    public static LivingEntity shadowMobOwner(Mob mob) {
        CompoundTag tag = mob.getPersistentData();
        // The responsibleForDeath tag is checked before the LOTMob owner, so the two can disagree.
        if (tag.hasUUID("responsibleForDeath")) {
            return BeyonderUtil.getLivingEntityFromUUID(mob.level(), tag.getUUID("responsibleForDeath"));
        }
        return mob instanceof LOTMob lotMob ? lotMob.getOwner() : null;
    }

    /**
     * Transfers a shadow mob's allegiance from its owner to a shadow ruler.
     *
     * @return the previous master when the mob changed sides, otherwise null
     */
    @Nullable
    public static LivingEntity turnShadowMob(Mob mob, LivingEntity ruler) {
        LivingEntity oldMaster = shadowMobOwner(mob);
        // The check comes before any change, so a refused turn leaves the mob's allies and tags
        // untouched.
        if (!canTurnShadow(oldMaster, ruler)) return null;

        CompoundTag tag = mob.getPersistentData();
        BeyonderUtil.forceRemoveAlly(mob, oldMaster);
        BeyonderUtil.forceAlly(mob, ruler);
        // Both tags are pointed at the ruler, so code that reads them, including shadowMobOwner,
        // now reports the ruler.
        tag.putUUID("dontTargetThem", ruler.getUUID());
        tag.putUUID("responsibleForDeath", ruler.getUUID());

        // The owner is replaced only if it was the master that was swapped. If the owner came
        // second to a responsibleForDeath tag and differs, it is kept.
        if (mob instanceof LOTMob lotMob && lotMob.getOwner() == oldMaster) {
            lotMob.setOwnerUUID(ruler.getUUID());
        }
        // A Warden's anger is driven by its brain rather than ally data. Its anger at the ruler is
        // dropped, and its anger at the old master is raised by 150 and remembered for 600 ticks.
        if (mob instanceof Warden warden) {
            warden.clearAnger(ruler);
            warden.increaseAngerAt(oldMaster, 150, true);
            warden.getBrain().setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, oldMaster.getUUID(), 20 * 30);
        }
        return oldMaster;
    }

    public static boolean isShadowRuler(@Nullable LivingEntity living) {
        return living != null
                && BeyonderUtil.currentPathwayAndSequenceMatchesNoException(
                    living, BeyonderClassInit.SECRETSSUPPLICANT.get(), 1);
    }

    public static void shadowRulerAttackEvent(LivingIncomingDamageEvent event) {
        // The whole damage event is cancelled, not reduced, whenever a Shadow Ruler takes shadow
        // damage.
        if (isShadowRuler(event.getEntity()) && isShadowDamage(event.getSource())) event.setCanceled(true);
    }

    public static void darknessImmunityEvent(MobEffectEvent.Applicable event) {
        LivingEntity living = event.getEntity();
        // Only blindness and darkness are blocked; other effects still apply. Holders are compared
        // by reference, which works because MobEffects exposes one registered holder per effect.
        if (!living.level().isClientSide() && isShadowRuler(living)) {
            Holder<MobEffect> effect = event.getEffectInstance().getEffect();
            if (effect == MobEffects.BLINDNESS || effect == MobEffects.DARKNESS) {
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            }
        }
    }

    /**
     * The applicability event only stops new effects, so this removes any already active.
     */
    public static void clearDarkness(LivingEntity living) {
        if (living.hasEffect(MobEffects.BLINDNESS)) {
            living.removeEffect(MobEffects.BLINDNESS);
        }
        if (living.hasEffect(MobEffects.DARKNESS)) {
            living.removeEffect(MobEffects.DARKNESS);
        }
    }

    public static boolean servesTheShadows(@Nullable LivingEntity living) {
        if (living == null) return false;
        if (isShadowRuler(living)) return true;
        // One allied Shadow Ruler is enough; a null input returns false before the ally lookup.
        for (LivingEntity ally : BeyonderUtil.getAllies(living)) {
            if (isShadowRuler(ally)) return true;
        }
        return false;
    }

    public static float purifiedDamage(LivingEntity target, float normalDamage, float purifiedDamage) {
        // The input is returned unchanged when the target is not a Shadow Ruler or purification
        // does not raise damage.
        if (!isShadowRuler(target) || purifiedDamage <= normalDamage) return purifiedDamage;
        // A Shadow Ruler takes only half of the extra damage: normal 10 and purified 20 give 10 +
        // 10 × 0.5 = 15.
        return normalDamage + (purifiedDamage - normalDamage) * SHADOW_RULER_PURIFICATION_BONUS;
    }

    // --- Hanged Man corruption (seq 0) ------------------------------------

    /** Darkness depravity: one point per ten damage, never less than one. */
    private static final int DARKNESS_DEPRAVITY_MINIMUM = 1;
    private static final int DARKNESS_DEPRAVITY_DIVISOR = 10;

    public static boolean isHangedMan(@Nullable LivingEntity living) {
        return living != null
                && BeyonderUtil.currentPathwayAndSequenceMatchesNoException(
                    living, BeyonderClassInit.SECRETSSUPPLICANT.get(), 0);
    }

    /**
     * Converts darkness damage into depravity on the victim, scaled by the damage amount.
     */
    public static void depraveWithDarkness(@Nullable LivingEntity caster, @Nullable LivingEntity victim, float amount) {
        // The cast truncates. Damage 25 gives 2 points, while damage 7 gives 0, which the minimum
        // raises to 1.
        depraveDirectly(caster, victim, Math.max(DARKNESS_DEPRAVITY_MINIMUM, (int) (amount / DARKNESS_DEPRAVITY_DIVISOR)));
    }

    /** Applies the given depravity amount when the caster is a Hanged Man and not allied to the victim. */
    public static void depraveDirectly(@Nullable LivingEntity caster, @Nullable LivingEntity victim, int amount) {
        // Null sides, self-targeting, client-side victims and dead victims add nothing. So does a
        // shadowDamageCaster result of null.
        if (caster == null || victim == null || victim == caster
                || victim.level().isClientSide() || !victim.isAlive()) return;
        if (isHangedMan(caster) && !BeyonderUtil.areAllies(caster, victim)) {
            ProfaneDepravity.add(victim, caster, amount);
        }
    }

    public static void darknessDepravityHurtEvent(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Any shadow damage counts here, including everything dealt while a shadow ability is
        // active on this thread.
        if (victim.level().isClientSide() || !isShadowDamage(event.getSource())) return;
        depraveWithDarkness(shadowDamageCaster(event.getSource()), victim, event.getAmount());
    }

    @Nullable
    private static LivingEntity shadowDamageCaster(DamageSource source) {
        Entity attacker = source.getEntity();
        // A shadow mob's damage is credited to its owner, so depravity follows the owner's
        // sequence and alliances. A mob with no resolvable owner is credited itself.
        if (attacker instanceof Mob mob && isShadowMob(mob)) {
            LivingEntity owner = shadowMobOwner(mob);
            if (owner != null) return owner;
        }
        // Otherwise the credit goes to the attacking entity, then the direct entity if living, or
        // null when neither is living.
        return attacker instanceof LivingEntity living
                ? living
                : source.getDirectEntity() instanceof LivingEntity direct ? direct : null;
    }
}
