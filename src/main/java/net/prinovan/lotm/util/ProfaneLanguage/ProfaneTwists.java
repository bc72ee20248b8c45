package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaData;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaUtils;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.util.effect.ModEffects;

/**
 * The lasting effects of the Profane Language: Separation, empowerment, Displacement,
 * Imprisonment, Depravity and Betrayal. Every effect is kept as a timer in the
 * entity's persistent data and counted down by the shared affliction tick.
 */
public final class ProfaneTwists {

    private ProfaneTwists() {
    }

    // ----- persistent-effect keys ---------------------------------------------------

    /** The identity flavour ("weak", "sick" or "sorry"). */
    public static final String IDENTITY_FLAVOR = "profaneIdentityFlavor";
    /** Remaining ticks of the identity. */
    public static final String IDENTITY_TIMER = "profaneIdentityTimer";
    /** Shaken: abilities weakened. */
    public static final String SHAKEN_TIMER = "profaneShakenTimer";
    /** Alone: allegiances with everyone severed. */
    public static final String ALONE_TIMER = "profaneAloneTimer";
    /** Remaining ticks while a Lonely Traveler is split off. */
    public static final String SEPARATED_TIMER = "profaneSeparatedTimer";
    /** The Lonely Traveler's UUID. */
    public static final String SEPARATED_TRAVELER = "profaneSeparatedTraveler";
    /** Teleport suppression. */
    public static final String TELEPORT_LOCK = "profaneTeleportLock";
    /** Imprisonment: the departure seal's handle. */
    public static final String CELL_SEAL = "profaneCellSeal";
    /** Imprisonment cell centre X/Y/Z and dimension. */
    public static final String CELL_X = "profaneCellX";
    public static final String CELL_Y = "profaneCellY";
    public static final String CELL_Z = "profaneCellZ";
    public static final String CELL_DIM = "profaneCellDim";
    /** Servants severed from their owner, and whether they turned on them. */
    public static final String SEVERED_TIMER = "profaneSeveredTimer";
    public static final String SEVERED_FROM = "profaneSeveredFrom";
    public static final String BETRAYAL = "profaneBetrayal";
    /** Empowerment, and the Lonely Traveler's owner and lifetime. */
    public static final String EMPOWERED_TIMER = "profaneEmpoweredTimer";
    public static final String TRAVELER_OF = "profaneTravelerOf";
    public static final String TRAVELER_TIMER = "profaneTravelerTimer";

    // ----- scaling ------------------------------------------------------------------

    private static final double CELL_RADIUS = 5.0;
    private static final double SERVANT_RADIUS = 48.0;

    private static final float SHAKEN_ABILITY = 0.8f;
    private static final float WEAK_ABILITY = 0.5f;
    private static final float WEAK_MELEE = 0.5f;
    private static final float TRAVELER_ABILITY = 0.5f;
    private static final float EMPOWERED_ABILITY = 1.5f;
    private static final float EMPOWERED_MELEE = 1.5f;
    private static final float SORRY_FLIGHT = 0.2f;

    /**
     * Duration scaling by the caster's sequence (clamped to 0-2) and the utterance's weight.
     */
    public static int duration(LivingEntity caster, int weight) {
        // Sequences above 2 are clamped to 2, so every weaker caster gets the same base of 400
        // ticks.
        int sequence = Mth.clamp(BeyonderUtil.getSequence(caster), 0, 2);
        int base = 400 + (2 - sequence) * 100;
        // Each point of weight above 1 adds 15%, and a weight below 1 counts as 1. For example, a
        // sequence 0 caster has a base of 600; at weight 3 that becomes 600 * 1.3 = 780 ticks. A
        // sequence 2 caster at weight 1 gets exactly 400.
        return Math.round(base * (1.0f + 0.15f * (Math.max(1, weight) - 1)));
    }

    /** The longer durations used by Separation and empowerment. */
    public static int separationDuration(LivingEntity caster, int weight) {
        int sequence = Mth.clamp(BeyonderUtil.getSequence(caster), 0, 2);
        int base = 600 + (2 - sequence) * 200;
        // Same scaling on a larger base: sequence 0 gives 1000, and at weight 3 that becomes 1000
        // * 1.3 = 1300 ticks. Sequence 2 or weaker at weight 1 gives 600.
        return Math.round(base * (1.0f + 0.15f * (Math.max(1, weight) - 1)));
    }

    /**
     * Adds the affliction tick to the regular event loop if it is not already there.
     */
    public static void ensureAfflictionLoop(LivingEntity target) {
        if (!EventManager.isInRegularLoop(target, EFunctions.PROFANE_AFFLICTION.get())) {
            EventManager.addToRegularLoop(target, EFunctions.PROFANE_AFFLICTION.get());
        }
    }

    // ----- scrolls ------------------------------------------------------------------

    /** What the last Separation stripped from its target; cleared when taken. */
    private static List<String> lastTorn = List.of();

    /**
     * This hands over what the last Separation stripped and resets it to empty, so each result is
     * read at most once. The field is static, so only the most recent call's list is kept.
     */
    public static List<String> takeLastTorn() {
        List<String> torn = lastTorn;
        lastTorn = List.of();
        return torn;
    }

    // ----- Separation ---------------------------------------------------------------

    /** Separation: strips second selves, severs servants, shakes the target and applies the detail's state. */
    public static boolean separation(LivingEntity caster, LivingEntity target, ProfaneUtterances.Utterance u) {
        int duration = separationDuration(caster, u.weight());
        String detail = u.detail();
        // A morph detail keeps the disguise slot, because the transfiguration below replaces it.
        boolean morph = detail.startsWith("morph:");

        // Personas, forms, clones and disguises are torn away.
        List<String> torn = stripSecondSelves(target, morph, duration);

        // Servants forget their owner for the duration.
        severServants(caster, target, duration, false);

        CompoundTag tag = target.getPersistentData();
        // Shaken keeps whichever is longer, the existing timer or the new duration. ALONE_TIMER
        // and IDENTITY_TIMER below are overwritten instead.
        tag.putInt(SHAKEN_TIMER, Math.max(tag.getInt(SHAKEN_TIMER), duration));

        if (morph) {
            // The text after "morph:" is parsed as a registry id. If no form is found under it,
            // the target is shaken and stripped but not transfigured.
            EntityType<?> form = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(
                    detail.substring("morph:".length())));
            if (form != null) {
                TransfigurationCurse.transfigure(target, duration, form);
            }
        } else if (detail.equals("self:strong")) {
            splitLonelyTraveler(target, duration);
        } else if (detail.equals("alone")) {
            tag.putInt(ALONE_TIMER, duration);
        } else if (detail.equals("weak") || detail.equals("sick") || detail.equals("sorry")) {
            tag.putString(IDENTITY_FLAVOR, detail);
            tag.putInt(IDENTITY_TIMER, duration);
            identityOnset(caster, target, detail, u.weight(), duration);
        }

        ensureAfflictionLoop(target);
        // The result is stored last, after every effect of this Separation has been applied.
        lastTorn = torn;

        if (target instanceof Player player) {
            player.sendSystemMessage(Component.literal("\"" + u.text() + "\" - your own words are turned on you.")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        }
        if (target.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + target.getBbHeight() / 2.0, target.getZ(),
                    120, 0.6, 0.9, 0.6, 1.2);
            sl.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.2f, 0.4f);
        }
        return true;
    }

    /**
     * Separation's counterpart on an ally: empowers abilities and melee for the duration.
     */
    public static boolean empower(LivingEntity caster, LivingEntity ally, ProfaneUtterances.Utterance u) {
        int duration = separationDuration(caster, u.weight());
        CompoundTag tag = ally.getPersistentData();
        tag.putInt(EMPOWERED_TIMER, Math.max(tag.getInt(EMPOWERED_TIMER), duration));
        ensureAfflictionLoop(ally);

        if (ally instanceof Player player) {
            player.sendSystemMessage(Component.literal("\"" + u.text() + "\" - and so you are.")
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.ITALIC));
        }
        if (ally.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT, ally.getX(), ally.getY() + ally.getBbHeight() / 2.0, ally.getZ(),
                    80, 0.5, 0.9, 0.5, 1.0);
            sl.playSound(null, ally.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        return true;
    }

    /**
     * Strips second selves: virtual personas (whose ability is then held on cooldown),
     * forms, nearby copies and the disguise. The disguise stays when the detail is itself
     * a morph, the target is transfigured, or it is a werewolf-kin turning.
     * Returns the names of what was stripped.
     */
    private static List<String> stripSecondSelves(LivingEntity target, boolean keepMorphSlot, int holdTicks) {
        List<String> torn = new ArrayList<>();
        CompoundTag tag = target.getPersistentData();

        if (target instanceof ServerPlayer player) {
            boolean personas = false;
            if (VirtualPersonaUtils.isPossessing(player) && VirtualPersonaUtils.endPossession(player)) {
                personas = true;
            }
            // The persona list is copied, because recall can change the underlying list while it
            // is being iterated.
            for (VirtualPersonaData persona : List.copyOf(VirtualPersonaUtils.getPersonas(player))) {
                if (VirtualPersonaUtils.isSeparated(persona)) {
                    VirtualPersonaUtils.recall(player, persona);
                    personas = true;
                }
            }
            // The ability is held for at least the Separation's duration, so the personas cannot
            // be brought straight back.
            if (personas) {
                holdAbility(target, ItemInit.VIRTUAL_PERSONA.get(), holdTicks);
                torn.add("Virtual Persona");
            }
        }

        torn.addAll(ProfaneForms.stripAll(target, holdTicks));

        // Nearby copies of the target, unless soul-bound or persona shells.
        int clones = 0;
        for (net.prinovan.lotm.entity.Mobs.PlayerMobEntity mob :
                BeyonderUtil.getEntitiesNearby(target, net.prinovan.lotm.entity.Mobs.PlayerMobEntity.class, 64.0)) {
            CompoundTag mt = mob.getPersistentData();
            // Only unbound copies are discarded. Soul-bound mobs and persona shells are left in
            // place.
            if (net.prinovan.lotm.entity.Mobs.PlayerMobEntity.isCopyOf(target, mob) && !mob.getSoulBound()
                    && !mt.hasUUID("virtualPersonaOwnerUUID") && !mt.hasUUID("virtualPersonaShellOwnerUUID")) {
                mob.discard();
                clones++;
            }
        }
        if (clones > 0) {
            torn.add(clones + (clones == 1 ? " clone" : " clones"));
        }

        // The werewolfKinTurned flag protects a turning that is stored as a morph from being
        // undone here.
        if (!keepMorphSlot && MorphUtil.hasMorph(target) && !TransfigurationCurse.isTransfigured(target)
                && !tag.getBoolean("werewolfKinTurned")) {
            MorphUtil.unmorph(target);
            torn.add("Disguise");
        }
        return torn;
    }

    /** Puts an ability on cooldown for at least holdTicks. */
    private static void holdAbility(LivingEntity living, Item ability, int holdTicks) {
        // The cooldown is the longer of the ability's own cooldown and the hold.
        int duration = ability instanceof SimpleAbilityItem simple ? Math.max(simple.getCooldown(), holdTicks) : holdTicks;
        SimpleAbilityItem.addCooldown(living, ability, duration);
    }

    // ----- servants -----------------------------------------------------------------

    /** Whether entity is owned by or claimed by owner. */
    private static boolean isServantOf(LivingEntity entity, LivingEntity owner) {
        java.util.UUID ownerId = owner.getUUID();
        if (entity instanceof LOTMob lotmob
                && lotmob.getOwnerUUID().map(ownerId::equals).orElse(false)) {
            return true;
        }
        if (entity instanceof OwnableEntity ownable && ownerId.equals(ownable.getOwnerUUID())) {
            return true;
        }
        return OwnershipUtils.isClaimedBy(entity, owner);
    }

    private static java.util.List<LivingEntity> servantsOf(LivingEntity owner) {
        // Only living servants within 48 blocks count. The owner itself is excluded.
        return BeyonderUtil.getEntitiesNearby(owner, LivingEntity.class, SERVANT_RADIUS,
                entity -> entity != owner && entity.isAlive() && isServantOf(entity, owner));
    }

    /**
     * Severs every nearby servant from owner. With betray, the servants gain depravity, are
     * disowned and turn on owner; without, they only drop their current target.
     * Returns the number severed.
     */
    private static int severServants(LivingEntity caster, LivingEntity owner, int duration, boolean betray) {
        int count = 0;
        java.util.UUID ownerId = owner.getUUID();
        for (LivingEntity servant : servantsOf(owner)) {
            CompoundTag tag = servant.getPersistentData();
            // A second severing restarts the timer and replaces the former owner.
            tag.putInt(SEVERED_TIMER, duration);
            tag.putUUID(SEVERED_FROM, ownerId);
            if (betray) {
                tag.putBoolean(BETRAYAL, true);
                // Betrayal adds 40 depravity per servant, credited to the caster.
                ProfaneDepravity.add(servant, caster, 40);
                disown(servant, owner);
                turnOn(servant, owner);
            } else if (servant instanceof Mob mob && mob.getTarget() != null) {
                mob.setTarget(null);
            }
            // Every severed servant joins the betrayal loop, which clears its keys once the timer
            // runs out.
            EventManager.addToRegularLoop(servant, EFunctions.PROFANE_BETRAYAL.get());
            count++;
            if (servant.level() instanceof ServerLevel sl) {
                sl.sendParticles(betray ? ParticleTypes.SCULK_SOUL : ParticleTypes.ENCHANT,
                        servant.getX(), servant.getEyeY(), servant.getZ(), 15, 0.3, 0.3, 0.3, betray ? 0.03 : 0.8);
            }
        }
        return count;
    }

    /** Removes every ownership link - owner UUIDs, taming, claims and the ally list. */
    private static void disown(LivingEntity servant, LivingEntity owner) {
        java.util.UUID ownerId = owner.getUUID();
        if (servant instanceof LOTMob lotmob
                && lotmob.getOwnerUUID().map(ownerId::equals).orElse(false)) {
            lotmob.setOwnerUUID(null);
        }
        if (servant instanceof TamableAnimal tame && ownerId.equals(tame.getOwnerUUID())) {
            tame.setOrderedToSit(false);
            tame.setInSittingPose(false);
            // Sitting is cleared before untaming, so an untamed animal does not stay sat.
            tame.setTame(false, true);
            tame.setOwnerUUID(null);
        } else if (servant instanceof AbstractHorse horse && ownerId.equals(horse.getOwnerUUID())) {
            horse.setTamed(false);
            horse.setOwnerUUID(null);
        }
        if (OwnershipUtils.isClaimedBy(servant, owner)) {
            OwnershipUtils.unclaimEntity(servant);
        }
        BeyonderUtil.forceRemoveAlly(servant, owner);
    }

    /** Makes the servant target owner right away, including brain memory and neutral-mob anger. */
    public static void turnOn(LivingEntity servant, LivingEntity owner) {
        // Only Mobs can hold a target, and a dead owner is never targeted.
        if (!(servant instanceof Mob mob) || !owner.isAlive()) {
            return;
        }
        mob.setLastHurtByMob(owner);
        mob.setTarget(owner);
        // Brain-driven mobs read ATTACK_TARGET from memory instead of from setTarget, so the
        // memory is set as well when that module exists.
        if (mob.getBrain().checkMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET,
                net.minecraft.world.entity.ai.memory.MemoryStatus.REGISTERED)) {
            mob.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, owner);
        }
        // Neutral mobs need a persistent anger target; otherwise they would calm down and stop
        // attacking.
        if (mob instanceof net.minecraft.world.entity.NeutralMob neutral) {
            neutral.setPersistentAngerTarget(owner.getUUID());
            neutral.startPersistentAngerTimer();
        }
    }

    // ----- the Lonely Traveler ------------------------------------------------------

    /** The Lonely Traveler: a gray copy of the target with its pathway and sequence, hunting it. */
    private static void splitLonelyTraveler(LivingEntity target, int duration) {
        // Only players and player-mob copies can be split. Otherwise Separation still shakes the
        // target but spawns no traveler.
        if (!(target.level() instanceof ServerLevel level)
                || !(target instanceof Player || target instanceof net.prinovan.lotm.entity.Mobs.PlayerMobEntity)) {
            return;
        }
        net.prinovan.lotm.entity.Mobs.PlayerMobEntity traveler = new net.prinovan.lotm.entity.Mobs.PlayerMobEntity(
                net.prinovan.lotm.init.EntityInit.PLAYER_MOB_ENTITY.get(), level);
        // The traveler spawns 2.5 blocks from the target at a random angle.
        double angle = target.getRandom().nextDouble() * Math.PI * 2;
        traveler.moveTo(target.getX() + Math.cos(angle) * 2.5, target.getY(), target.getZ() + Math.sin(angle) * 2.5,
                target.getYRot(), 0.0f);

        String skin = target instanceof net.prinovan.lotm.entity.Mobs.PlayerMobEntity mob
                ? mob.getUsername().getSkinName() : target.getScoreboardName();
        traveler.setUsername(skin);
        net.prinovan.lotm.beyonder.api.BeyonderClass pathway = BeyonderUtil.getPathway(target);
        if (pathway != null) {
            traveler.setPathway(pathway);
        }
        traveler.setSequence(BeyonderUtil.getSequence(target));
        traveler.setColorMode(net.prinovan.lotm.entity.Mobs.PlayerMobEntity.ColorMode.GRAY);
        traveler.setAttackChance(100);
        traveler.setCustomName(Component.literal(target.getName().getString() + ", a Lonely Traveler")
                .withStyle(ChatFormatting.GRAY));
        var maxHealth = traveler.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // Max health is 75% of the target's, but never under 20. For example, a target with 40
            // max health gives a traveler with 30.
            maxHealth.setBaseValue(Math.max(20.0, target.getMaxHealth() * 0.75));
        }
        traveler.setHealth(traveler.getMaxHealth());
        traveler.setPersistenceRequired();
        CompoundTag mobTag = traveler.getPersistentData();
        mobTag.putBoolean("lotmDontDropLoot", true);
        mobTag.putBoolean("lotmIsCopy", true);
        mobTag.putUUID(TRAVELER_OF, target.getUUID());
        mobTag.putInt(TRAVELER_TIMER, duration);
        // The traveler is conjured before it is added to the level, and it is given its target
        // only after it has been added.
        ShadowWorld.conjure(target, traveler);
        level.addFreshEntity(traveler);
        traveler.setTarget(target);
        EventManager.addToRegularLoop(traveler, EFunctions.PROFANE_TRAVELER.get());

        CompoundTag tag = target.getPersistentData();
        tag.putInt(SEPARATED_TIMER, duration);
        tag.putUUID(SEPARATED_TRAVELER, traveler.getUUID());
        level.sendParticles(ParticleTypes.LARGE_SMOKE, traveler.getX(), traveler.getY() + 1, traveler.getZ(),
                30, 0.4, 0.8, 0.4, 0.02);
    }

    // ----- identities ---------------------------------------------------------------

    /** Bleeding ticks for the sick identity: eight per strike it takes to drain max health, capped by the duration. */
    private static int sickBleedTicks(LivingEntity target, int duration, int amplifier) {
        // A target with 20 max health at amplifier 2 takes 10 strikes, which gives 80 bleed ticks.
        // The result is at least 8 and never more than the identity's duration.
        int strikes = Mth.floor(target.getMaxHealth() / Math.max(1, amplifier));
        return Math.max(8, Math.min(duration, strikes * 8));
    }

    /** Applies the Hobbled effect. */
    public static void hobble(LivingEntity living, int ticks) {
        BeyonderUtil.applyMobEffect(living, ModEffects.HOBBLED, ticks, 0, false, false);
    }

    /** The immediate effects when an identity is applied. */
    private static void identityOnset(LivingEntity caster, LivingEntity target, String flavor, int weight, int duration) {
        switch (flavor) {
            case "weak" -> {
                BeyonderUtil.applyMobEffect(target, MobEffects.WEAKNESS, 60, 1, false, false);
                hobble(target, 60);
            }
            case "sick" -> {
                // A weight of 4 or more raises bleeding from amplifier 2 to 3.
                int amplifier = weight >= 4 ? 3 : 2;
                BeyonderUtil.applyBleeding(target, sickBleedTicks(target, duration, amplifier), amplifier);
                BeyonderUtil.applyNoRegeneration(target, duration);
                BeyonderUtil.applyMobEffect(target, MobEffects.CONFUSION, 160, 0, false, false);
            }
            case "sorry" -> {
                int sequence = Mth.clamp(BeyonderUtil.getSequence(caster), 0, 2);
                // The kneel lasts 140 ticks at sequence 0 and 100 at sequence 2. The full ability
                // seal lasts 100 ticks longer than the kneel.
                int kneel = 100 + (2 - sequence) * 20;
                BeyonderUtil.applyStun(target, kneel);
                SealedUtils.seal(target, caster, BeyonderUtil.getSequence(caster), kneel + 100,
                        ABILITIES_SEAL_TYPES.ALL, null, false, null, SEAL_TYPES.PROFANE_WORD);
                hobble(target, 60);
            }
            default -> {
            }
        }
    }

    /**
     * Counts the identity down and reapplies its effects every 40 ticks.
     * Returns whether it is still active.
     */
    private static boolean identityTick(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        int timer = tag.getInt(IDENTITY_TIMER);
        // A timer at zero or missing removes both identity keys together, so the flavour never
        // outlives its timer.
        if (timer <= 0) {
            if (tag.contains(IDENTITY_FLAVOR)) {
                tag.remove(IDENTITY_FLAVOR);
                tag.remove(IDENTITY_TIMER);
            }
            return false;
        }
        tag.putInt(IDENTITY_TIMER, timer - 1);
        String flavor = tag.getString(IDENTITY_FLAVOR);
        // Effects are reapplied on the entity's tick count, so the first refresh can come up to 40
        // ticks after onset. The 60-tick effects overlap each refresh.
        if (living.tickCount % 40 == 0) {
            switch (flavor) {
                case "weak" -> {
                    BeyonderUtil.applyMobEffect(living, MobEffects.WEAKNESS, 60, 1, false, false);
                    BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, false);
                    BeyonderUtil.applyMobEffect(living, MobEffects.DIG_SLOWDOWN, 60, 1, false, false);
                    hobble(living, 60);
                }
                case "sick" -> BeyonderUtil.applyMobEffect(living, MobEffects.CONFUSION, 120, 0, false, false);
                case "sorry" -> {
                    BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 60, 3, false, false);
                    BeyonderUtil.applyMobEffect(living, MobEffects.DIG_SLOWDOWN, 60, 1, false, false);
                    hobble(living, 60);
                }
                default -> {
                }
            }
        }
        return true;
    }

    /** The sorry identity's flight penalty. */
    public static float flightMultiplier(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        // Flight is cut to 20% only while the sorry identity is active.
        return tag.getInt(IDENTITY_TIMER) > 0 && "sorry".equals(tag.getString(IDENTITY_FLAVOR)) ? SORRY_FLIGHT : 1.0f;
    }

    /** Counts one tick down; removes the key once spent. True while the hold runs. */
    private static boolean countDown(CompoundTag tag, String key) {
        // A missing key reads as 0, so an absent timer simply reports no work.
        int timer = tag.getInt(key);
        if (timer <= 0) {
            if (tag.contains(key)) {
                tag.remove(key);
            }
            return false;
        }
        tag.putInt(key, timer - 1);
        return true;
    }

    /**
     * Counts the separation down and clears its keys once spent. True while it runs.
     */
    private static boolean separatedTick(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        int timer = tag.getInt(SEPARATED_TIMER);
        if (timer <= 0) {
            // Stale keys are removed even if only the traveler UUID remains.
            if (tag.contains(SEPARATED_TIMER) || tag.hasUUID(SEPARATED_TRAVELER)) {
                tag.remove(SEPARATED_TIMER);
                tag.remove(SEPARATED_TRAVELER);
            }
            return false;
        }
        tag.putInt(SEPARATED_TIMER, timer - 1);
        return true;
    }

    /**
     * The traveler's tick: dissolves when its time runs out or its original dies,
     * and keeps targeting the original otherwise.
     */
    public static void travelerTick(LivingEntity traveler) {
        CompoundTag tag = traveler.getPersistentData();
        int timer = tag.getInt(TRAVELER_TIMER);
        // A traveler with no recorded original dissolves right away.
        if (timer <= 0 || !tag.hasUUID(TRAVELER_OF)) {
            dissolveTraveler(traveler);
            return;
        }
        tag.putInt(TRAVELER_TIMER, timer - 1);
        // The original is resolved every 10 ticks. If the original cannot be found, for example
        // because it is unloaded, the traveler keeps its current target.
        if (traveler.tickCount % 10 == 0 && traveler instanceof net.minecraft.world.entity.Mob mob) {
            LivingEntity original = BeyonderUtil.getLivingEntityFromUUID(traveler.level(), tag.getUUID(TRAVELER_OF));
            if (original != null && !original.isAlive()) {
                dissolveTraveler(traveler);
            } else if (original != null && mob.getTarget() != original) {
                mob.setTarget(original);
            }
        }
    }

    private static void dissolveTraveler(LivingEntity traveler) {
        if (traveler.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, traveler.getX(), traveler.getY() + 1, traveler.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
        }
        // The traveler is removed from its loop before being discarded, so the loop never ticks a
        // discarded entity.
        EventManager.removeFromRegularLoop(traveler, EFunctions.PROFANE_TRAVELER.get());
        traveler.discard();
    }

    // ----- Displacement -------------------------------------------------------------

    /**
     * Moves the target 64-160 blocks (farther with weight) in a random direction onto
     * standable ground and locks its teleports. Targets of sequence 3 or stronger are
     * first tried in another dimension. Returns false if no landing was found.
     */
    public static boolean displacement(LivingEntity caster, LivingEntity target, ProfaneUtterances.Utterance u) {
        if (!(target.level() instanceof ServerLevel level)) {
            return false;
        }
        // The base reach is 64-160 blocks. At weight 3 it is multiplied by 1.5, giving 96-240.
        double reach = (64.0 + target.getRandom().nextDouble() * 96.0) * (1.0 + 0.25 * (u.weight() - 1));
        int lock = teleportLockDuration(caster);

        spiritualBurst(level, target);

        // Strong targets are thrown into another dimension.
        if (BeyonderUtil.getSequence(target) <= 3) {
            List<ServerLevel> others = otherDimensions(level);
            for (ServerLevel dimension : others) {
                boolean theEnd = dimension.dimension() == Level.END;
                // Six random angles are tried per dimension before moving on to the next dimension
                // in the shuffled list.
                for (int attempt = 0; attempt < 6; attempt++) {
                    double theta = target.getRandom().nextDouble() * Math.PI * 2;
                    // In the End, land 15-50 blocks from the origin.
                    double dist = theEnd
                            ? 15.0 + target.getRandom().nextDouble() * 35.0
                            : reach;
                    // Coordinates are scaled between dimensions; the End is centred on the origin.
                    double sx = theEnd ? 0
                            : target.getX() * dimension.dimensionType().coordinateScale()
                                    / level.dimensionType().coordinateScale();
                    double sz = theEnd ? 0
                            : target.getZ() * dimension.dimensionType().coordinateScale()
                                    / level.dimensionType().coordinateScale();
                    BlockPos spot = findLanding(dimension,
                            Mth.floor(sx + Math.cos(theta) * dist),
                            Mth.floor(sz + Math.sin(theta) * dist),
                            dimension.getSeaLevel() + 30);
                    if (spot != null) {
                        // The lock is applied before the cross-dimension teleport, so the target
                        // cannot teleport straight back.
                        lockTeleports(target, lock);
                        net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation
                                .envisionLocationTeleport(target, dimension,
                                        spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                                        target.getYRot(), target.getXRot());
                        return true;
                    }
                }
                // No standable ground found here - try the next dimension.
            }
        }

        // Eight random angles at the same reach are tried in the current dimension. If none finds
        // ground, nothing moves and no teleport lock is applied.
        for (int attempt = 0; attempt < 8; attempt++) {
            double theta = target.getRandom().nextDouble() * Math.PI * 2;
            BlockPos spot = findLanding(level,
                    Mth.floor(target.getX() + Math.cos(theta) * reach),
                    Mth.floor(target.getZ() + Math.sin(theta) * reach),
                    target.getY());
            if (spot != null) {
                target.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                // Resetting fall distance stops the drop onto the landing from being counted as a
                // fall.
                target.fallDistance = 0;  // arriving is not falling
                lockTeleports(target, lock);
                spiritualBurst(level, target);
                return true;
            }
        }
        return false;
    }

    /**
     * How long the target's teleports stay locked: scales with the caster's Profane
     * Language damage, at least 200 ticks.
     */
    public static int teleportLockDuration(LivingEntity caster) {
        float damage = BeyonderUtil.getDamage(caster, ItemInit.PROFANE_LANGUAGE.get());
        // 100 ticks per point of damage, with a floor of 200. For example, damage 6 gives 600
        // ticks, while damage 1 would give 100 and is raised to 200.
        return Math.max(200, Math.round(600f * damage / 6f));
    }

    /** Suppresses teleports for duration ticks, keeping any longer lock. */
    public static void lockTeleports(LivingEntity target, int duration) {
        CompoundTag tag = target.getPersistentData();
        // A shorter new lock never cuts an existing longer one.
        tag.putInt(TELEPORT_LOCK, Math.max(tag.getInt(TELEPORT_LOCK), duration));
        ensureAfflictionLoop(target);
        if (target instanceof Player player) {
            player.sendSystemMessage(Component.literal("You do not know where you are - and nowhere else will take you.")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
        }
    }

    /** Enchant particles and a teleport sound around the target. */
    private static void spiritualBurst(ServerLevel level, LivingEntity target) {
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + target.getBbHeight() / 2.0,
                target.getZ(), 60, 0.5, 0.8, 0.5, 1.2);
        level.playSound(null, target.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /**
     * Every loaded level except the current one, shuffled. The mod's own dimensions are
     * skipped, except the Spirit World.
     */
    private static List<ServerLevel> otherDimensions(ServerLevel current) {
        List<ServerLevel> others = new ArrayList<>();
        MinecraftServer server = current.getServer();
        for (ServerLevel level : server.getAllLevels()) {
            // Every namespace other than "lotm" is kept, and within "lotm" only the Spirit World
            // is kept. The result is shuffled so the first dimension tried is random.
            ResourceKey<Level> key = level.dimension();
            if (level == current
                    || (key.location().getNamespace().equals("lotm")
                    && key != net.prinovan.lotm.world.worldgen.dimension.DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) {
                continue;
            }
            others.add(level);
        }
        java.util.Collections.shuffle(others);
        return others;
    }

    /**
     * A standable feet position at (x, z), or null. Dimensions without a ceiling use the
     * surface heightmap when it is not far above the reference height; otherwise the
     * column is scanned from the reference height.
     */
    @Nullable
    static BlockPos findLanding(ServerLevel level, int x, int z, double referenceY) {
        // Columns outside the world border are rejected before the chunk is loaded.
        if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, 0, z))) {
            return null;
        }
        // x >> 4 and z >> 4 give the chunk coordinates; x & 15 and z & 15 below give the column
        // inside that chunk. Both stay correct for negative coordinates.
        LevelChunk chunk = level.getChunk(x >> 4, z >> 4);
        int minY = level.getMinBuildHeight() + 1;
        // The top is kept 3 blocks under the logical height so the feet block and the two clear
        // blocks above it stay inside the level.
        int maxY = level.getMinBuildHeight() + level.getLogicalHeight() - 3; // feet + column must fit
        boolean ceiling = level.dimensionType().hasCeiling();

        if (!ceiling) {
            int surface = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
            if (surface < minY) {
                return null;   // the chunk is void for this height map
            }
            // Only use the surface when it is at most 64 blocks above the reference height.
            if (surface - referenceY <= 64.0) {
                BlockPos top = new BlockPos(x, surface + 1, z);
                return isStandable(level, top) ? top : null;
            }
        }

        // In dimensions with a ceiling the scan starts at least 5 below the top, which keeps it
        // out of the roof layer.
        int start = Mth.clamp(Mth.floor(referenceY), minY, maxY - (ceiling ? 5 : 0));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, start, z);
        // Starting in air, the scan walks down to the first non-air block and tests only the spot
        // directly above it. Starting inside a block, it walks up to the first standable spot.
        if (level.getBlockState(pos).isAir()) {
            while (pos.getY() > minY) {
                pos.move(0, -1, 0);
                if (!level.getBlockState(pos).isAir()) {
                    BlockPos feet = pos.above().immutable();
                    return isStandable(level, feet) ? feet : null;
                }
            }
            return null;
        }
        while (pos.getY() < maxY) {
            pos.move(0, 1, 0);
            BlockPos feet = pos.immutable();
            if (isStandable(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    /** Solid ground under, and no collision or lava in the two blocks above; water is fine. */
    private static boolean isStandable(ServerLevel level, BlockPos feet) {
        BlockState below = level.getBlockState(feet.below());
        boolean water = below.getFluidState().is(FluidTags.WATER);
        // Water counts as ground even without a collision shape, so landings on a water surface
        // are allowed. Lava underfoot or overhead is always refused.
        boolean solidBelow = !below.isAir() && !below.getFluidState().is(FluidTags.LAVA)
                && (!below.getCollisionShape(level, feet.below()).isEmpty() || water);
        if (!solidBelow) {
            return false;
        }
        for (BlockPos clear : new BlockPos[]{feet, feet.above()}) {
            BlockState state = level.getBlockState(clear);
            if (!state.getCollisionShape(level, clear).isEmpty()
                    || state.getFluidState().is(FluidTags.LAVA)) {
                return false;
            }
        }
        return true;
    }

    // ----- Imprisonment -------------------------------------------------------------

    /**
     * A cell of words: seals the departure abilities and keeps the target within the cell
     * around its current position. Returns whether the seal landed.
     */
    public static boolean imprisonment(LivingEntity caster, LivingEntity target, ProfaneUtterances.Utterance u) {
        int ticks = duration(caster, u.weight());
        UUID handle = SealedUtils.seal(target, caster, BeyonderUtil.getSequence(caster), ticks,
                ABILITIES_SEAL_TYPES.LIST, departureAbilities(), false, null, SEAL_TYPES.PROFANE_WORD);
        // A null handle means the seal did not land. In that case no cell data is written and the
        // caller gets false.
        if (handle == null) {
            return false;
        }
        CompoundTag tag = target.getPersistentData();
        tag.putUUID(CELL_SEAL, handle);
        tag.putDouble(CELL_X, target.getX());
        tag.putDouble(CELL_Y, target.getY());
        tag.putDouble(CELL_Z, target.getZ());
        tag.putString(CELL_DIM, target.level().dimension().location().toString());
        ensureAfflictionLoop(target);

        if (target.level() instanceof ServerLevel sl) {
            cellRing(sl, target, 60);
            sl.playSound(null, target.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.5f, 0.4f);
        }
        return true;
    }

    /** The departure casts registered as SimpleAbilityItems, for the seal to hold. */
    private static HashSet<SimpleAbilityItem> departureAbilities() {
        HashSet<SimpleAbilityItem> held = new HashSet<>();
        for (String key : ProfaneUtterances.DEPARTURE_CASTS) {
            // Envision Location is left out of the seal on purpose: it is the prisoner's route to
            // escapeCell.
            if (key.equals("envisionlocation")) {
                continue;   // the self-cast alone stays on offer - the way out
            }
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lotm", key));
            // Keys that do not resolve to a SimpleAbilityItem are silently skipped.
            if (item instanceof SimpleAbilityItem staff) {
                held.add(staff);
            }
        }
        return held;
    }

    /** Whether a cell holds the entity. */
    public static boolean isImprisoned(LivingEntity living) {
        return living.getPersistentData().hasUUID(CELL_SEAL);
    }

    /** Whether a cell or a teleport lock keeps this entity from leaving. */
    public static boolean blocksDeparture(LivingEntity living) {
        return isImprisoned(living) || isTeleportLocked(living);
    }

    /** Whether the entity's teleports are locked. */
    public static boolean isTeleportLocked(LivingEntity living) {
        return living.getPersistentData().getInt(TELEPORT_LOCK) > 0;
    }

    /**
     * The prisoner's way out: clears the cell and removes its seal.
     */
    public static void escapeCell(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        if (!tag.hasUUID(CELL_SEAL)) {
            return;
        }
        UUID handle = tag.getUUID(CELL_SEAL);
        // The cell data is cleared before the seal is removed, so a lookup of the seal handle
        // during removal no longer finds a prisoner.
        clearCell(tag);
        if (SealedUtils.hasSpecificSeal(living, handle)) {
            SealedUtils.removeSeal(living, handle);
        }
        if (living instanceof Player player) {
            player.displayClientMessage(Component.literal("You envision yourself elsewhere - and the words hold nobody.")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** The creator of the prisoner's cell seal, or null. */
    @Nullable
    public static LivingEntity jailerOf(LivingEntity prisoner) {
        CompoundTag tag = prisoner.getPersistentData();
        if (!tag.hasUUID(CELL_SEAL)) {
            return null;
        }
        UUID jailer = SealedUtils.getCreator(prisoner, tag.getUUID(CELL_SEAL));
        // The creator is resolved only in the prisoner's level; if the creator cannot be found
        // there, the result is null.
        return jailer == null ? null : BeyonderUtil.getLivingEntityFromUUID(prisoner.level(), jailer);
    }

    /** Cancels teleports of imprisoned or teleport-locked entities. */
    public static void onTeleport(EntityTeleportEvent event) {
        // Imprisonment and a teleport lock both cancel every teleport event, including those from
        // abilities the seal does not cover.
        if (event.getEntity() instanceof LivingEntity living
                && (isImprisoned(living) || isTeleportLocked(living))) {
            event.setCanceled(true);
        }
    }

    /**
     * Upkeep of the cell: ends with the seal, brings the prisoner back to the cell's
     * dimension, pulls it back inside the wall and draws the ring.
     */
    private static boolean cellTick(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        if (!tag.hasUUID(CELL_SEAL)) {
            return false;
        }
        // If the seal is gone (expired or removed elsewhere), the cell data is cleared, so
        // isImprisoned and blocksDeparture turn false.
        if (!SealedUtils.hasSpecificSeal(living, tag.getUUID(CELL_SEAL))) {
            clearCell(tag);
            return false;
        }
        double cx = tag.getDouble(CELL_X), cy = tag.getDouble(CELL_Y), cz = tag.getDouble(CELL_Z);
        String home = tag.getString(CELL_DIM);

        // A prisoner in another dimension is sent back to the cell.
        if (!living.level().dimension().location().toString().equals(home)) {
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION, ResourceLocation.parse(home));
            net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation
                    .envisionLocationTeleport(living, key, cx, cy, cz);
            // Being in the wrong dimension counts as active. The radius check waits for a tick
            // spent in the cell's dimension.
            return true;
        }

        if (living.distanceToSqr(cx, cy, cz) > CELL_RADIUS * CELL_RADIUS) {
            Vec3 inward = new Vec3(cx, cy, cz).subtract(living.position());
            // The prisoner is placed 4.5 blocks from the centre along the line back toward it.
            // This is half a block inside the ring, so the next tick does not fire again at the
            // boundary. Y is never put below the centre's height.
            Vec3 wall = new Vec3(cx, cy, cz).subtract(inward.normalize().scale(CELL_RADIUS - 0.5));
            living.teleportTo(wall.x, Math.max(wall.y, cy), wall.z);
            // Movement is zeroed and hurtMarked is set so the client receives the new velocity and
            // the prisoner does not keep sliding outward.
            living.setDeltaMovement(Vec3.ZERO);
            living.hurtMarked = true;
        }
        if (living.tickCount % 10 == 0 && living.level() instanceof ServerLevel sl) {
            cellRing(sl, living, 16);
        }
        return true;
    }

    /** A ring of particles around the cell's centre. */
    private static void cellRing(ServerLevel level, LivingEntity living, int points) {
        CompoundTag tag = living.getPersistentData();
        double cx = tag.getDouble(CELL_X), cy = tag.getDouble(CELL_Y), cz = tag.getDouble(CELL_Z);
        for (int i = 0; i < points; i++) {
            double angle = i * 2 * Math.PI / points;
            level.sendParticles(ParticleTypes.ENCHANT, cx + Math.cos(angle) * CELL_RADIUS, cy + 0.2 + level.random.nextDouble() * 2,
                    cz + Math.sin(angle) * CELL_RADIUS, 1, 0, 0, 0, 0);
        }
    }

    private static void clearCell(CompoundTag tag) {
        tag.remove(CELL_SEAL);
        tag.remove(CELL_X);
        tag.remove(CELL_Y);
        tag.remove(CELL_Z);
        tag.remove(CELL_DIM);
    }

    // ----- Depravity ----------------------------------------------------------------

    /** Depravity: adds depravity by weight and sets degenerate thoughts for 1200 ticks. */
    public static boolean depravity(LivingEntity caster, LivingEntity target, ProfaneUtterances.Utterance u) {
        // Depravity grows by 12 per point of weight on top of 20; weight 3 adds 56.
        ProfaneDepravity.add(target, caster, 20 + 12 * u.weight());
        // The 1200-tick degenerate thoughts timer is overwritten, not extended.
        target.getPersistentData().putInt("profaneDegenerateThoughts", 1200);
        if (target.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SQUID_INK, target.getX(), target.getEyeY(), target.getZ(), 40, 0.4, 0.3, 0.4, 0.03);
            sl.playSound(null, target.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 1.2f, 0.5f);
        }
        return true;
    }

    // ----- Betrayal -----------------------------------------------------------------

    /**
     * Turns every nearby servant of owner against it. Returns the number who turned.
     */
    public static int betrayal(LivingEntity caster, LivingEntity owner) {
        // Betrayal uses the short duration at a fixed weight of 2: 460 ticks at sequence 2, up to
        // 690 at sequence 0.
        return severServants(caster, owner, duration(caster, 2), true);
    }

    /** Whether owner has servants nearby. */
    public static boolean hasServantsNearby(LivingEntity owner) {
        return !servantsOf(owner).isEmpty();
    }

    public static int countServants(LivingEntity owner) {
        return servantsOf(owner).size();
    }

    /**
     * Upkeep of a severed servant: a traitor keeps turning on its old owner while the
     * timer runs; once spent, the keys are cleared and the servant leaves the loop.
     */
    public static void betrayalTick(LivingEntity servant) {
        CompoundTag tag = servant.getPersistentData();
        int timer = tag.getInt(SEVERED_TIMER);
        // A missing former owner is treated the same as an expired timer.
        if (timer <= 0 || !tag.hasUUID(SEVERED_FROM)) {
            boolean turned = tag.getBoolean(BETRAYAL);
            UUID owner = tag.hasUUID(SEVERED_FROM) ? tag.getUUID(SEVERED_FROM) : null;
            tag.remove(SEVERED_TIMER);
            tag.remove(SEVERED_FROM);
            tag.remove(BETRAYAL);
            // Targeting is dropped only if the mob is still aimed at its old owner and that owner
            // owns it again, so a servant that stays wild keeps fighting.
            if (turned && owner != null && servant instanceof Mob mob && mob.getTarget() != null
                    && mob.getTarget().getUUID().equals(owner) && isServantOf(servant, mob.getTarget())) {
                mob.setTarget(null);
            }
            EventManager.removeFromRegularLoop(servant, EFunctions.PROFANE_BETRAYAL.get());
            return;
        }
        tag.putInt(SEVERED_TIMER, timer - 1);
        // A traitor re-aims every 10 ticks, and only at an owner that is alive and within 64
        // blocks.
        if (!tag.getBoolean(BETRAYAL) || servant.tickCount % 10 != 0 || !(servant instanceof Mob mob)) {
            return;
        }
        LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(servant.level(), tag.getUUID(SEVERED_FROM));
        if (owner != null && owner.isAlive() && owner.distanceTo(servant) < 64.0 && mob.getTarget() != owner) {
            turnOn(servant, owner);
        }
    }

    /**
     * Whether servant is currently severed from this specific owner.
     */
    public static boolean isSeveredFrom(LivingEntity servant, @Nullable LivingEntity owner) {
        if (owner == null) {
            return false;
        }
        CompoundTag tag = servant.getPersistentData();
        return tag.getInt(SEVERED_TIMER) > 0 && tag.hasUUID(SEVERED_FROM)
                && tag.getUUID(SEVERED_FROM).equals(owner.getUUID());
    }

    /** Whether the servant is currently betraying its owner. */
    public static boolean isBetraying(LivingEntity servant) {
        CompoundTag tag = servant.getPersistentData();
        return tag.getInt(SEVERED_TIMER) > 0 && tag.getBoolean(BETRAYAL);
    }

    /**
     * Whether the allegiance between two entities is cut: either is alone, or one is
     * severed from the other.
     */
    public static boolean severedAllegiance(LivingEntity first, LivingEntity second) {
        // An entity is never severed from itself.
        if (first == second) {
            return false;
        }
        // Being alone on either side cuts allegiance with everyone, not only with the caster.
        boolean separated = first.getPersistentData().getInt(ALONE_TIMER) > 0
                || second.getPersistentData().getInt(ALONE_TIMER) > 0;
        return separated || isSeveredFrom(first, second) || isSeveredFrom(second, first);
    }

    // ----- multipliers and event hooks ----------------------------------------------

    /**
     * The ability multiplier from Shaken, the weak identity, Separation and empowerment;
     * with reciprocal, its inverse.
     */
    public static float abilityMultiplier(LivingEntity caster, boolean reciprocal) {
        CompoundTag tag = caster.getPersistentData();
        float multiplier = 1.0f;
        if (tag.getInt(SHAKEN_TIMER) > 0) multiplier *= SHAKEN_ABILITY;
        if (tag.getInt(IDENTITY_TIMER) > 0 && "weak".equals(tag.getString(IDENTITY_FLAVOR))) multiplier *= WEAK_ABILITY;
        if (tag.getInt(SEPARATED_TIMER) > 0) multiplier *= TRAVELER_ABILITY;
        if (tag.getInt(EMPOWERED_TIMER) > 0) multiplier *= EMPOWERED_ABILITY;
        // When no effect applies, exactly 1 is returned with no division. With effects, the
        // factors multiply: Shaken, weak, separated and empowered together give 0.8 * 0.5 * 0.5 *
        // 1.5 = 0.3, and the reciprocal is about 3.33.
        if (multiplier == 1.0f) return 1.0f;
        return reciprocal ? 1.0f / multiplier : multiplier;
    }

    /**
     * The melee multiplier from the weak identity and empowerment.
     */
    public static float meleeMultiplier(LivingEntity attacker) {
        CompoundTag tag = attacker.getPersistentData();
        float multiplier = 1.0f;
        if (tag.getInt(IDENTITY_TIMER) > 0 && "weak".equals(tag.getString(IDENTITY_FLAVOR))) {
            multiplier *= WEAK_MELEE;
        }
        if (tag.getInt(EMPOWERED_TIMER) > 0) {
            multiplier *= EMPOWERED_MELEE;
        }
        return multiplier;
    }

    /**
     * Scales direct melee hits by the attacker's multipliers and all damage by the
     * victim's damage-taken multiplier.
     */
    public static void onHurt(net.prinovan.lotm.events.LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // Only direct melee hits are scaled: the attacker must also be the direct entity, so
        // projectiles and indirect damage only get the victim's multiplier.
        if (source.getEntity() instanceof LivingEntity attacker && source.getDirectEntity() == attacker
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO))) {
            amount *= meleeMultiplier(attacker) * ProfaneVoice.meleeMultiplier(attacker);
        }
        amount *= ProfaneVoice.damageTakenMultiplier(victim);
        // The amount is written back only when it changed and is finite, so NaN or infinity never
        // reaches the event.
        if (amount != event.getAmount() && Float.isFinite(amount)) {
            event.setAmount(amount);
        }
    }

    /**
     * A dying traveler ends its original's separation, and a dying original dissolves
     * its traveler.
     */
    public static void onDeath(LivingEntity dead) {
        if (dead.level().isClientSide()) {
            return;
        }
        CompoundTag tag = dead.getPersistentData();
        // The original's separation ends as soon as its traveler dies, which drops the separated
        // ability penalty.
        if (tag.hasUUID(TRAVELER_OF)) {
            LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(dead.level(), tag.getUUID(TRAVELER_OF));
            if (owner != null) {
                owner.getPersistentData().remove(SEPARATED_TIMER);
                owner.getPersistentData().remove(SEPARATED_TRAVELER);
            }
        }
        if (tag.hasUUID(SEPARATED_TRAVELER) && dead.level() instanceof ServerLevel sl) {
            // The traveler is looked up only in the level the original died in; a traveler in
            // another level is not found here.
            Entity shade = sl.getEntity(tag.getUUID(SEPARATED_TRAVELER));
            if (shade instanceof LivingEntity living) {
                dissolveTraveler(living);
            }
        }
    }

    // ----- the shared tick -----------------------------------------------------------

    /**
     * The Profane Language's loop work on any entity: ticks depravity, the identity,
     * every timer here, sentences, questions and the cell, and leaves the loop once
     * nothing remains.
     */
    public static void afflictionTick(LivingEntity living) {
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag tag = living.getPersistentData();
        // Depravity is ticked first and seeds the flag; later ticks are OR-ed onto it, so any one
        // live effect keeps the entity in the loop.
        boolean any = ProfaneDepravity.tick(living);
        any |= identityTick(living);
        any |= countDown(tag, SHAKEN_TIMER);
        any |= countDown(tag, ALONE_TIMER);
        any |= countDown(tag, EMPOWERED_TIMER);
        any |= countDown(tag, TELEPORT_LOCK);
        any |= separatedTick(living);
        any |= ProfaneSentence.tick(living);
        // Every tick below is combined with "|=" rather than "||", so each timer still counts down
        // even after an earlier one has reported work. The entity leaves the loop only when all of
        // them return false in the same tick.
        any |= ProfaneQuestion.tick(living);
        any |= cellTick(living);
        // Leaving the loop here is safe because ensureAfflictionLoop re-adds the entity whenever a
        // new timer is written.
        if (!any) {
            EventManager.removeFromRegularLoop(living, EFunctions.PROFANE_AFFLICTION.get());
        }
    }
}
