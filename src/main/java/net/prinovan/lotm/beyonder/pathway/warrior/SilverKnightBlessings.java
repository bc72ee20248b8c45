/*
 * Applies the pathway-specific bonuses of a blessed Warrior player, and every public hook first
 * asks blessing() for that pathway and does nothing when it is null. Damage events, entity ticks,
 * auras, spears, hurricanes and silver lights call in from elsewhere. Three kinds of state are
 * shared. The static ticking field is set by beginTick and cleared by endTick, so a hit made
 * during a projectile's tick can be traced back to it. The thread-local EXTRA_HIT flag stops bonus
 * damage from triggering more bonus damage. Persistent NBT records who hurt a Spectator-blessed
 * knight and marks which projectiles are illusions.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.HurricaneOfLightEntity;
import net.prinovan.lotm.entity.LightningEntity;
import net.prinovan.lotm.entity.SilverLightEntity;
import net.prinovan.lotm.entity.SpaceTearEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.MisfortuneBestowal;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.IllusoryEntityS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

import org.joml.Vector3f;

/**
 * Effects of the blessing a Warrior of sequence 3 or stronger holds through SilverKnightRitual.
 * Each effect is keyed to the pathway the blessing comes from.
 */
public final class SilverKnightBlessings {
    /**
     * Key of a list of attacker UUID strings kept in the knight's persistent data; rememberHurtBy
     * caps it at 32 entries.
     */
    private static final String HURT_BY_TAG = "LOTMSilverKnightHurtBy";
    /**
     * Marks a projectile spawned by callIllusion. onIncomingDamage cuts its damage to a quarter,
     * and projectileHit will not let it call an illusion of its own.
     */
    private static final String ILLUSORY_TAG = "lotmSilverKnightIllusory";
    /**
     * Set on a projectile once it has called its illusion, so each projectile calls at most one.
     */
    private static final String ILLUSION_CALLED_TAG = "lotmSilverKnightIllusionCalled";
    /**
     * Fixed id of the attack speed modifier, so syncAttackSpeed can test for it and remove it.
     */
    private static final ResourceLocation SAILOR_ATTACK_SPEED = ResourceLocation.fromNamespaceAndPath("lotm", "silver_knight_sailor_attack_speed");
    /**
     * True only while extraHit is inflicting its own damage, so the Post event that damage raises
     * triggers no further blessing effect.
     */
    private static final ThreadLocal<Boolean> EXTRA_HIT = ThreadLocal.withInitial(() -> false);
    /**
     * The projectile whose tick is running, or null; written by beginTick and endTick and read by
     * projectileOf.
     */
    private static Projectile ticking;

    private SilverKnightBlessings() {
    }

    /**
     * Returns null on the client, for non-players, for other pathways and for sequences above 3;
     * sequences 3 and lower reach the ritual's stored blessing.
     */
    public static BeyonderClass blessing(LivingEntity living) {
        return living instanceof Player player && !living.level().isClientSide()
                && BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.WARRIOR.get())
                && BeyonderUtil.getSequence(player) <= 3 ? SilverKnightRitual.blessing(player) : null;
    }

    public static boolean blessedBy(LivingEntity living, BeyonderClass pathway) {
        BeyonderClass blessing = blessing(living);
        // The null check keeps a player with no blessing from matching a null pathway.
        return blessing != null && blessing == pathway;
    }

    private static boolean inRain(LivingEntity living) {
        // Tests the block at the feet and the block at eye height, so rain counts if either one is
        // rained on.
        return living.level().isRainingAt(living.blockPosition())
                || living.level().isRainingAt(BlockPos.containing(living.getX(), living.getEyeY(), living.getZ()));
    }

    /** The ability multiplier of the Warrior blessing, or of the Sailor blessing while in rain; inverted when increases is set. */
    public static float abilityMultiplier(LivingEntity living, boolean increases) {
        // Only one blessing is held, so at most one factor applies. Warrior gives 1.3, or 1/1.3 ≈
        // 0.77 when increases is set; Sailor in rain gives 1.2, or about 0.83; every other case
        // gives 1.0.
        BeyonderClass blessing = blessing(living);
        if (blessing == null) {
            return 1.0F;
        }
        float multiplier = 1.0F;
        if (blessing == BeyonderClassInit.WARRIOR.get()) {
            multiplier *= 1.3F;
        }
        if (blessing == BeyonderClassInit.SAILOR.get() && inRain(living)) {
            multiplier *= 1.2F;
        }
        return increases ? 1.0F / multiplier : multiplier;
    }

    /**
     * Safe to call every tick: it adds the modifier only when Sailor-blessed and missing, and
     * removes it only when present and no longer blessed. ADD_MULTIPLIED_TOTAL scales the final
     * value by 1.6, so a speed of 4.0 becomes 6.4. Being transient, it is not saved with the
     * entity.
     */
    public static void syncAttackSpeed(LivingEntity living) {
        AttributeInstance attackSpeed = living.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed == null) {
            return;
        }
        boolean blessed = blessedBy(living, BeyonderClassInit.SAILOR.get());
        if (blessed && !attackSpeed.hasModifier(SAILOR_ATTACK_SPEED)) {
            attackSpeed.addTransientModifier(new AttributeModifier(SAILOR_ATTACK_SPEED, 0.6D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!blessed && attackSpeed.hasModifier(SAILOR_ATTACK_SPEED)) {
            attackSpeed.removeModifier(SAILOR_ATTACK_SPEED);
        }
    }

    public static void beginTick(Entity entity) {
        // Non-projectiles leave the field untouched, so only projectile ticks are tracked.
        if (entity instanceof Projectile projectile) {
            ticking = projectile;
        }
    }

    public static void endTick(Entity entity) {
        // Clears only when the same entity ends its tick, so another entity's endTick cannot wipe
        // the tracked projectile.
        if (entity == ticking) {
            ticking = null;
        }
    }

    private static Projectile projectileOf(DamageSource source) {
        // A direct projectile wins. Otherwise the ticking projectile is used, but only if it is
        // still in the world and its owner is the entity the damage is credited to.
        if (source.getDirectEntity() instanceof Projectile projectile) {
            return projectile;
        }
        Projectile ticked = ticking;
        return ticked != null && !ticked.isRemoved() && source.getEntity() != null && ticked.getOwner() == source.getEntity() ? ticked : null;
    }

    public static void onDamageDealt(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        // Runs after damage has landed. It skips bonus damage from extraHit, the client,
        // non-living or self-inflicted sources, and hits that dealt nothing.
        if (EXTRA_HIT.get() || target.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity knight) || knight == target || event.getNewDamage() <= 0.0F) {
            return;
        }
        BeyonderClass blessing = blessing(knight);
        if (blessing == null || BeyonderUtil.areAllies(knight, target)) {
            return;
        }
        if (blessing == BeyonderClassInit.SPECTATOR.get()) {
            Projectile projectile = projectileOf(event.getSource());
            if (projectile != null) {
                // Spectator: only hits traced to a projectile can call an illusion.
                projectileHit(knight, projectile, target);
            }
        } else if (blessing == BeyonderClassInit.BARD.get()) {
            target.igniteForSeconds(4.0F);
            // Bard: burns the target for four seconds and adds a tenth of the damage as lava
            // damage, e.g. 20 damage adds 2.
            extraHit(target, BeyonderUtil.lavaSource(knight, target), event.getNewDamage() * 0.1F);
        } else if (blessing == BeyonderClassInit.CORPSECOLLECTOR.get()) {
            // Corpse Collector: adds 1% of the target's max health as magic damage, e.g. 0.2 for a
            // 20-health mob.
            extraHit(target, BeyonderUtil.magicSource(knight, target), target.getMaxHealth() * 0.01F);
        } else if (blessing == BeyonderClassInit.SECRETSSUPPLICANT.get()) {
            // Secrets Supplicant: one point of corruption per damaging hit.
            BeyonderUtil.addCorruption(target, BeyonderClassInit.SECRETSSUPPLICANT.get(), 1);
        }
    }

    private static void extraHit(LivingEntity target, DamageSource source, float amount) {
        if (amount <= 0.0F || !target.isAlive()) {
            return;
        }
        // The hit that just landed set invulnerableTime, which would block the extra hit. It is
        // zeroed for the call and restored afterward. The finally block restores it and clears the
        // flag even if hurt throws.
        int invulnerableTime = target.invulnerableTime;
        EXTRA_HIT.set(true);
        try {
            target.invulnerableTime = 0;
            target.hurt(source, amount);
        } finally {
            EXTRA_HIT.set(false);
            target.invulnerableTime = invulnerableTime;
        }
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        // Runs before damage is applied, so the amount can still be scaled; the multipliers below
        // stack multiplicatively.
        if (victim.level().isClientSide() || !(source.getEntity() instanceof LivingEntity attacker) || attacker == victim) {
            return;
        }
        if (blessedBy(victim, BeyonderClassInit.SPECTATOR.get())) {
            // Records the attacker first, so a later projectile hit by the knight can call an
            // illusion at it.
            rememberHurtBy(victim, attacker);
        }
        // Requiring the direct entity to be the attacker limits the 20% rain bonus to the Sailor
        // knight's own melee hits.
        if (source.is(DamageTypes.PLAYER_ATTACK) && source.getDirectEntity() == attacker && blessedBy(attacker, BeyonderClassInit.SAILOR.get()) && inRain(attacker)) {
            event.setAmount(event.getAmount() * 1.2F);
        }
        Projectile projectile = projectileOf(source);
        // Illusions deal a quarter of what their source projectile would.
        if (projectile != null && projectile.getPersistentData().getBoolean(ILLUSORY_TAG)) {
            event.setAmount(event.getAmount() * 0.25F);
        }
    }

    private static void rememberHurtBy(LivingEntity knight, LivingEntity attacker) {
        CompoundTag tag = knight.getPersistentData();
        // The same attacker is recorded only once. When the list passes 32 entries the oldest are
        // dropped first. The list is then put back, which stores it even if the tag held no list
        // before.
        ListTag hurtBy = tag.getList(HURT_BY_TAG, Tag.TAG_STRING);
        StringTag id = StringTag.valueOf(attacker.getStringUUID());
        if (hurtBy.contains(id)) {
            return;
        }
        hurtBy.add(id);
        while (hurtBy.size() > 32) {
            hurtBy.remove(0);
        }
        tag.put(HURT_BY_TAG, hurtBy);
    }

    private static boolean hasHurt(LivingEntity knight, LivingEntity target) {
        // True only when the target's UUID is among those that have hurt this knight.
        return knight.getPersistentData().getList(HURT_BY_TAG, Tag.TAG_STRING).contains(StringTag.valueOf(target.getStringUUID()));
    }

    private static void projectileHit(LivingEntity knight, Projectile projectile, LivingEntity target) {
        if (!(projectile.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = projectile.getPersistentData();
        // Illusions cannot call illusions, each projectile calls once, only past attackers of the
        // knight qualify, and the two must share the same ShadowWorld side. The flag is set before
        // spawning, so a failed spawn is not retried.
        if (!tag.getBoolean(ILLUSORY_TAG) && !tag.getBoolean(ILLUSION_CALLED_TAG) && hasHurt(knight, target) && !ShadowWorld.separated(knight, target)) {
            tag.putBoolean(ILLUSION_CALLED_TAG, true);
            callIllusion(level, knight, projectile, target);
        }
    }

    private static void callIllusion(ServerLevel level, LivingEntity knight, Projectile projectile, LivingEntity target) {
        // Builds a copy of the hit projectile's type and loads the projectile's saved data into
        // it.
        if (!(projectile.getType().create(level) instanceof Projectile illusion)) {
            return;
        }
        CompoundTag data = new CompoundTag();
        projectile.saveWithoutId(data);
        illusion.load(data);
        RandomSource random = level.getRandom();
        // The loaded data carries the source's UUID, so the copy gets a fresh random one.
        illusion.setUUID(Mth.createInsecureUUID(random));
        illusion.tickCount = 0;
        illusion.getPersistentData().putBoolean(ILLUSORY_TAG, true);
        // Drops the called flag copied from the source, so only the illusion marker distinguishes
        // it.
        illusion.getPersistentData().remove(ILLUSION_CALLED_TAG);
        if (illusion instanceof AbstractArrow arrow) {
            // Arrows fired as illusions cannot be picked up.
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        }
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        // Uses the flight direction, or the line from the projectile to the target's mid-height
        // when it is barely moving.
        Vec3 incoming = motion.lengthSqr() > 0.000001D ? motion.normalize() : aim.subtract(projectile.position()).normalize();
        double speed = Math.max(0.5D, motion.length());
        // Turns the approach about the vertical axis by 60 to 120 degrees, to a random side, since
        // nextInt(61) yields 0 to 60.
        float swing = (float) Math.toRadians((random.nextBoolean() ? 1 : -1) * (60 + random.nextInt(61)));
        Vec3 direction = incoming.yRot(swing);
        // Adds vertical jitter of up to ±0.25, clamps the y component to ±0.6, then renormalizes.
        direction = new Vec3(direction.x, Mth.clamp(direction.y + (random.nextDouble() - 0.5D) * 0.5D, -0.6D, 0.6D), direction.z).normalize();
        // Starts the illusion behind the aim point along its new heading. For speed 2 and width
        // 0.6 that is max(6, 6 + 1.2) = 7.2 blocks, so it flies back into the target from another
        // side.
        Vec3 origin = aim.subtract(direction.scale(Math.max(6.0D, speed * 3.0D + target.getBbWidth() * 2.0F)));
        float yaw = (float) (Mth.atan2(direction.x, direction.z) * 57.2957763671875D);
        // The atan2 results are in radians, and the factor converts them to degrees for yaw and
        // pitch.
        float pitch = (float) (Mth.atan2(direction.y, direction.horizontalDistance()) * 57.2957763671875D);
        illusion.moveTo(origin.x, origin.y, origin.z, yaw, pitch);
        illusion.setDeltaMovement(direction.scale(speed));
        // Marks the motion to be sent to clients.
        illusion.hurtMarked = true;
        // If the level rejects the entity, no packet is sent.
        if (!level.addFreshEntity(illusion)) {
            return;
        }
        IllusoryEntityS2C packet = new IllusoryEntityS2C(illusion.getId());
        for (ServerPlayer player : level.players()) {
            // Sent only to players within 160 blocks of the illusion's start who share the
            // knight's ShadowWorld side.
            if (player.distanceToSqr(origin) < 160.0D * 160.0D && !ShadowWorld.separated(knight, player)) {
                LOTMNetworkHandler.sendToPlayer(packet, player);
            }
        }
    }

    public static void auraTick(LivingEntity caster, int radius) {
        BeyonderClass blessing = blessing(caster);
        if (blessing == null || radius <= 0) {
            return;
        }
        // Apprentice pulls every second tick and Prisoner slows every tenth; the early return
        // skips the entity search on other ticks.
        boolean pull = blessing == BeyonderClassInit.APPRENTICE.get() && caster.tickCount % 2 == 0;
        boolean slow = blessing == BeyonderClassInit.PRISONER.get() && caster.tickCount % 10 == 0;
        if (!pull && !slow) {
            return;
        }
        for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(caster, radius)) {
            // Creative and spectator players are left alone.
            if (living instanceof Player player && (player.isCreative() || player.isSpectator())) {
                continue;
            }
            if (slow) {
                heavySlow(living);
            }
            if (pull) {
                pull(caster, living, radius);
            }
        }
    }

    private static void pull(LivingEntity caster, LivingEntity living, int radius) {
        Vec3 toward = caster.position().add(0.0D, caster.getBbHeight() * 0.5D, 0.0D)
                .subtract(living.position().add(0.0D, living.getBbHeight() * 0.5D, 0.0D));
        double distance = toward.length();
        // Entities within 2.5 blocks of the caster's centre are not pulled.
        if (distance < 2.5D) {
            return;
        }
        // The pull weakens with distance. At radius 10 and distance 5 it is 0.08 + 0.25 × 0.5 =
        // 0.205 blocks per tick, added along the unit vector toward the caster. The result is
        // capped at a speed of 1.2.
        double strength = 0.08D + 0.25D * (1.0D - Math.min(1.0D, distance / radius));
        Vec3 velocity = living.getDeltaMovement().add(toward.scale(strength / distance));
        if (velocity.length() > 1.2D) {
            velocity = velocity.normalize().scale(1.2D);
        }
        living.setDeltaMovement(velocity);
        living.hurtMarked = true;
    }

    public static void lightTouches(LivingEntity caster, LivingEntity living) {
        // Applies the Prisoner slow to one touched entity, skipping the caster and allies.
        if (living == caster || BeyonderUtil.areAllies(caster, living) || !blessedBy(caster, BeyonderClassInit.PRISONER.get())) {
            return;
        }
        heavySlow(living);
    }

    private static void heavySlow(LivingEntity living) {
        // Slowness at amplifier 4 for 40 ticks; the two flags are passed straight to BeyonderUtil.
        BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 40, 4, true, true);
    }

    /** A spear to the Apprentice blessing knocks a space rupture loose where it lands. */
    public static void spearStrikes(Entity spear, LivingEntity owner, Vec3 at) {
        // Does nothing once the spear is removed, on the client, or without the Apprentice
        // blessing.
        if (spear.isRemoved() || !(spear.level() instanceof ServerLevel level) || !blessedBy(owner, BeyonderClassInit.APPRENTICE.get())) {
            return;
        }
        SpaceTearEntity tear = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), level);
        tear.setOwner(owner);
        tear.teleportTo(at.x, at.y, at.z);
        // The tear is half the spear's scale but at least 4, e.g. scale 12 gives 6. It breaks no
        // blocks and lasts 100 ticks.
        BeyonderUtil.setScale(tear, Math.max(4.0F, BeyonderUtil.getScale(spear) * 0.5F));
        tear.setDestroyBlocks(false);
        tear.setMaxLife(100);
        level.addFreshEntity(tear);
    }

    /** A Monster blessing steers a hurricane toward its strongest foe in range. */
    public static Vector3f hurricaneSteer(HurricaneOfLightEntity hurricane) {
        // Returns null, meaning no steering, except on every tenth tick for a Monster-blessed
        // owner.
        if (hurricane.tickCount % 10 != 0 || !(hurricane.getOwner() instanceof LivingEntity owner) || !blessedBy(owner, BeyonderClassInit.MONSTER.get())) {
            return null;
        }
        // Search range is three times the radius plus 32, capped at 250; radius 20 gives 92.
        double range = Math.min(250, hurricane.getHurricaneRadius() * 3 + 32);
        LivingEntity strongest = null;
        double best = 0.0D;
        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(hurricane, LivingEntity.class, range)) {
            if (living == owner || !living.isAlive() || BeyonderUtil.areAllies(owner, living)) {
                continue;
            }
            double strength = strength(living);
            // best starts at 0, so zero-strength entities are never chosen.
            if (strength > best) {
                best = strength;
                strongest = living;
            }
        }
        if (strongest == null) {
            return null;
        }
        Vec3 toward = new Vec3(strongest.getX() - hurricane.getX(), 0.0D, strongest.getZ() - hurricane.getZ());
        // The steer is horizontal only. Within 2 blocks (squared length under 4) it returns a zero
        // vector; otherwise it returns a unit heading scaled to 0.45.
        return toward.lengthSqr() < 4.0D ? new Vector3f() : toward.normalize().scale(0.45D).toVector3f();
    }

    private static double strength(LivingEntity living) {
        // Beyonders rank by sequence first: sequence 9 with 20 health scores 120, sequence 5
        // scores 520. Non-Beyonders count only at 40 or more max health, and score that health.
        return BeyonderUtil.isBeyonder(living) ? (10 - BeyonderUtil.getSequence(living)) * 100.0D + living.getMaxHealth() : (living.getMaxHealth() >= 40.0F ? living.getMaxHealth() : 0.0D);
    }

    /** A Sailor blessing turns a silver light to lightning aimed at the foe its owner looks at. */
    public static boolean silverLightToLightning(SilverLightEntity light) {
        // Acts only on the light's first tick. It returns true when the light has been replaced
        // and discarded.
        if (light.tickCount != 1 || !(light.level() instanceof ServerLevel level) || !(light.getOwner() instanceof LivingEntity owner) || !blessedBy(owner, BeyonderClassInit.SAILOR.get())) {
            return false;
        }
        Vec3 motion = light.getDeltaMovement();
        Vec3 dir = motion.lengthSqr() > 0.000001D ? motion.normalize() : owner.getLookAngle();
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        LivingEntity target = null;
        // A target must score above 0.9, roughly the cosine of a 25° cone around the owner's look.
        double best = 0.9D;
        for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(owner, 120.0F)) {
            Vec3 to = living.position().add(0.0D, living.getBbHeight() * 0.5D, 0.0D).subtract(eye);
            double distance = to.length();
            if (distance <= 0.0D) {
                continue;
            }
            // The score is the cosine to the target's centre plus a size bonus of half the width
            // over distance, capped at 0.05. A 1-wide target at 5 blocks gets 0.1, capped to 0.05.
            double facing = to.dot(look) / distance + Math.min(0.05D, (living.getBbWidth() / distance) * 0.5D);
            if (facing > best && owner.hasLineOfSight(living)) {
                best = facing;
                target = living;
            }
        }
        float scale = BeyonderUtil.getScale(light);
        LightningEntity lightning = new LightningEntity(EntityInit.LIGHTNING_ENTITY.get(), level);
        lightning.setOwner(owner);
        lightning.teleportTo(light.getX(), light.getY(), light.getZ());
        lightning.setNewStartPos(light.position());
        // Without a target, the lightning follows the light's motion, or the owner's look when the
        // light is not moving.
        lightning.setDeltaMovement(dir.scale(5.0D));
        lightning.setSpeed(8.0F);
        lightning.setMaxLength(100);
        // Damage is seven times the light's scale, but at least 14; scale 3 gives 21.
        lightning.setDamage((int) Math.max(14.0F, scale * 7.0F));
        lightning.setNoUp(true);
        if (target != null) {
            lightning.setTargetEntity(target);
        }
        level.addFreshEntity(lightning);
        light.discard();
        return true;
    }

    /** A Monster blessing bestows misfortune on whoever its silver light hits. */
    public static void silverLightHit(SilverLightEntity light, LivingEntity hit) {
        // Skips the owner, allies and owners not blessed by Monster.
        if (!(light.getOwner() instanceof LivingEntity owner) || hit == owner || BeyonderUtil.areAllies(owner, hit) || !blessedBy(owner, BeyonderClassInit.MONSTER.get())) {
            return;
        }
        MisfortuneBestowal.misfortuneBestowal(hit, owner, false);
    }

    /** The Spectator blessing makes the eye half again as strong. */
    public static float eyeStrength(LivingEntity living) {
        return blessedBy(living, BeyonderClassInit.SPECTATOR.get()) ? 1.5F : 1.0F;
    }
}
