/*
 * Toggles a domain of light whose on/off state, fixed center and wall-entity UUID live in the
 * caster's persistent NBT. Activation pays the cost, records the center, spawns an
 * UnshadowedDomainEntity there and registers the caster in the event manager's regular loop;
 * deactivate clears those keys and unregisters it. tickDomain checks the state, drains
 * spirituality, and every 20 ticks runs applyDomain on the targets and keeps the wall in step.
 * applyDomain writes game-time expiry stamps on each target, and reduceEvilDamageInDomain reads
 * one of them to halve damage. The three particle helpers draw a burst, a shell and interior
 * motes.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.concealed_data.ConcealedUtils;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.entity.UnshadowedDomainEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.Disguise;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.PsychologicalInvisibility;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Unshadowed Domain — toggles a sphere of light around the point where it was activated. While
 * active it drains spirituality, strips invisibility, concealment and zombie disguises from
 * everything inside, and burns purifiable, highly corrupted or low-sanity enemies with purification
 * damage that builds up to an explosion. Entities inside take half damage from evil-pathway attackers.
 */
public class UnshadowedDomain extends SimpleAbilityItem {

    public UnshadowedDomain(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 4, 100, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // The requirement checks apply only when switching on, so an active domain can always be
        // switched off, even when checkAll would now fail.
        if (!entity.getPersistentData().getBoolean("unshadowedDomainActive") && !checkAll(entity)) return InteractionResult.FAIL;
        // The client just reports success; every NBT change and entity spawn happens on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        CompoundTag nbt = entity.getPersistentData();
        // Switching off costs no spirituality and adds no cooldown; both are paid only on
        // activation.
        if (nbt.getBoolean("unshadowedDomainActive")) {
            deactivate(entity);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("Unshadowed Domain deactivated.").withStyle(ChatFormatting.GRAY), true);
            }
        }
        else {
            useSpirituality(entity);
            addCooldown(entity);
            nbt.putBoolean("unshadowedDomainActive", true);
            // Cleared so that the next tickDomain plays the formation burst exactly once.
            nbt.putBoolean("unshadowedDomainLightSpawned", false);
            nbt.putDouble("unshadowedDomainX", entity.getX());
            // The center sits at the caster's mid-height and is fixed here, so the domain stays
            // put when the caster moves.
            nbt.putDouble("unshadowedDomainY", entity.getY() + entity.getBbHeight() / 2);
            nbt.putDouble("unshadowedDomainZ", entity.getZ());
            if (level instanceof ServerLevel serverLevel) {
                // The radius is taken from the sequence at activation; tickDomain later resizes
                // the wall to the current value.
                UnshadowedDomainEntity domainWall = new UnshadowedDomainEntity(serverLevel, entity, getRadius(BeyonderUtil.getSequence(entity)));
                domainWall.setPos(nbt.getDouble("unshadowedDomainX"), nbt.getDouble("unshadowedDomainY"), nbt.getDouble("unshadowedDomainZ"));
                domainWall.setCenter(nbt.getDouble("unshadowedDomainX"), nbt.getDouble("unshadowedDomainY"), nbt.getDouble("unshadowedDomainZ"));
                serverLevel.addFreshEntity(domainWall);
                // The UUID lets tickDomain find this wall again to resize it or to replace it.
                nbt.putUUID("unshadowedDomainWall", domainWall.getUUID());
            }
            EventManager.addToRegularLoop(entity, EFunctions.UNSHADOWED_DOMAIN.get());
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("Unshadowed Domain activated.").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD), true);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Resets the flags, the stored center and the wall UUID, then removes the loop function that
     * useAbility registered; the wall entity itself is not touched here. Calling it while already
     * inactive just rewrites the same keys.
     */
    public static void deactivate(LivingEntity entity) {
        CompoundTag nbt = entity.getPersistentData();
        nbt.putBoolean("unshadowedDomainActive", false);
        nbt.putBoolean("unshadowedDomainLightSpawned", false);
        nbt.remove("unshadowedDomainX");
        nbt.remove("unshadowedDomainY");
        nbt.remove("unshadowedDomainZ");
        nbt.remove("unshadowedDomainWall");
        EventManager.removeFromRegularLoop(entity, EFunctions.UNSHADOWED_DOMAIN.get());
    }

    /**
     * Lower sequences get a larger domain, floored at 24: sequence 4 gives 60 - 12 = 48, sequence
     * 9 gives 33, sequence 12 or higher gives 24, and sequence 0 gives 60.
     */
    public static float getRadius(int sequence) {
        return Math.max(24, 60f - sequence * 3);
    }

    public static void tickDomain(LivingEntity caster) {
        if (caster.level().isClientSide()) return;
        CompoundTag nbt = caster.getPersistentData();
        // Ends the domain when the flag was cleared elsewhere or when the caster can no longer use
        // this ability.
        if (!nbt.getBoolean("unshadowedDomainActive") || !BeyonderUtil.canUseAbility(caster, ItemInit.UNSHADOWED_DOMAIN.get())) {
            deactivate(caster);
            return;
        }
        // The drain is charged once a second, at one sixth of the ability damage with a minimum of 5;
        // a damage of 60 drains 10 per second.
        int drainPerSecond = Math.max(5, (int) BeyonderUtil.getDamage(caster, ItemInit.UNSHADOWED_DOMAIN.get()) / 6);
        // The domain ends when the caster cannot pay a full drain, so spirituality is never
        // taken below zero.
        if (BeyonderUtil.getSpirituality(caster) < drainPerSecond) {
            deactivate(caster);
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.literal("Unshadowed Domain faded — not enough spirituality.").withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        // The affordability check runs on every call, but the charge is taken only when tickCount
        // is a multiple of 20.
        if (caster.tickCount % 20 == 0) BeyonderUtil.useSpirituality(caster, drainPerSecond);

        int sequence = BeyonderUtil.getSequence(caster);
        // Recomputed on every call, so a change of sequence while the domain is active changes its
        // reach at once.
        float radius = getRadius(sequence);
        // getDouble returns 0 for missing keys, so this relies on the center keys written at
        // activation.
        Vec3 center = new Vec3(nbt.getDouble("unshadowedDomainX"), nbt.getDouble("unshadowedDomainY"), nbt.getDouble("unshadowedDomainZ"));
        if (!nbt.getBoolean("unshadowedDomainLightSpawned") && caster.level() instanceof ServerLevel serverLevel) {
            burstDomainFormation(serverLevel, center, radius);
            nbt.putBoolean("unshadowedDomainLightSpawned", true);
        }

        // Stamps written by applyDomain last 30 ticks, so with a pulse every 20 ticks they are
        // refreshed 10 ticks before they expire and a target stays marked while inside.
        if (caster.tickCount % 20 == 0) {
            float baseDamage = BeyonderUtil.getDamage(caster, ItemInit.UNSHADOWED_DOMAIN.get());
            applyDomain(caster, center, sequence, radius, baseDamage, false);
        }

        // keep the wall entity in sync with the radius, respawning it if it has gone missing
        if (caster.tickCount % 20 == 0 && caster.level() instanceof ServerLevel serverLevel) {
            // getEntity yields null when the wall is gone or unloaded, which sends control to the
            // respawn branch.
            Entity wall = nbt.hasUUID("unshadowedDomainWall") ? serverLevel.getEntity(nbt.getUUID("unshadowedDomainWall")) : null;
            if (wall instanceof UnshadowedDomainEntity existing) {
                existing.setRadius(radius);
            } else if (serverLevel.isLoaded(BlockPos.containing(center))) {
                UnshadowedDomainEntity newWall = new UnshadowedDomainEntity(serverLevel, caster, radius);
                newWall.setPos(center.x, center.y, center.z);
                newWall.setCenter(center.x, center.y, center.z);
                serverLevel.addFreshEntity(newWall);
                nbt.putUUID("unshadowedDomainWall", newWall.getUUID());
            }
        }
    }

    /** Lights, purifies and charges purification on every target inside the domain. */
    public static void applyDomain(LivingEntity caster, Vec3 center, int sequence, float radius, float purificationDamage, boolean kingdomApply) {
        Level level = caster.level();
        long now = level.getGameTime();
        // The max-health share shrinks with higher sequences, floored at 2: sequence 4 gives 8 - 2
        // = 6 percent, sequence 12 or higher gives 2, and sequence 0 gives 8.
        float maxHealthPercent = Math.max(2f, 8f - sequence * 0.5f);
        // The box is a cube reaching radius along each axis from the center.
        AABB box = new AABB(center, center).inflate(radius);

        // The caster can be among the results; it is handled by the ally branch below.
        for (LivingEntity target : BeyonderUtil.getEntitiesInArea(caster, LivingEntity.class, box)) {
            // shed magical concealment
            PsychologicalInvisibility.removePsychologicalInvisibilityEffect(target);
            BeyonderUtil.setInvisible(target, false, 0);
            target.removeEffect(MobEffects.INVISIBILITY);
            // Each stamp is an absolute game time, so it lapses by itself once the target leaves
            // and is no longer refreshed.
            target.getPersistentData().putLong("unshadowedDomainLitUntil", now + 30);
            if (BeyonderUtil.isConcealed(target)) {
                // The IDs are copied into a new set first, so removing concealments does not
                // change the collection being iterated.
                for (UUID concealId : new HashSet<>(ConcealedUtils.getAllConcealments(target))) {
                    ConcealedUtils.removeConcealment(target, concealId);
                }
            }
            // Only non-persistent zombie morphs are undone; other morphs are left alone.
            if (MorphUtil.isMorphedAs(target, EntityType.ZOMBIE) && !MorphUtil.isPersistent(target)) {
                Disguise.unmorph(target);
                if (target instanceof Player player) {
                    player.displayClientMessage(Component.literal("The light strips your disguise away.").withStyle(ChatFormatting.YELLOW), true);
                }
            }
            // marks the target as inside the domain, halving damage from evil-pathway attackers
            target.getPersistentData().putLong("unshadowedDomainProtectedUntil", now + 30);
            if (kingdomApply) {
                // Set only when kingdomApply is true, with a 40-tick stamp instead of 30.
                target.getPersistentData().putLong("inKingdomOfLight", now + 40);
            }

            // Sequence 3: the domain drives out the aura of death — lingering death and decay
            // afflictions are expelled
            if (sequence <= 3) {
                // From sequence 3 down, death and decay keys are deleted and poison and wither
                // removed on every pulse, for allies and enemies alike.
                CompoundTag tag = target.getPersistentData();
                tag.putLong("unshadowedDomainPurgeUntil", now + 30);
                tag.remove("allDyingTimer");
                tag.remove("deathSealActive");
                tag.remove("deathSealTimer");
                tag.remove("affectedByPallor");
                tag.remove("pallorHealthCap");
                tag.remove("affectedByLanguageOfTheDead");
                tag.remove("affectedBySovereignOfSouls");
                tag.remove("underworldDecay");
                target.removeEffect(MobEffects.POISON);
                target.removeEffect(MobEffects.WITHER);
            }

            // The caster and allies take no damage, and any fuse they carry is reset.
            if (target == caster || BeyonderUtil.areAllies(caster, target)) {
                target.getPersistentData().remove("unshadowedExplosionTimer");
                // the Kingdom of Light also cleanses the caster and allies
                if (kingdomApply) BeyonderUtil.cleanse(target);
                continue;
            }
            boolean evil = BeyonderUtil.isPurifiable(target);
            int maxCorr = BeyonderUtil.getMaxCorruption(target);
            // With a max corruption of 100, a highest corruption of 50 qualifies and 49 does not;
            // a max of 0 never qualifies.
            boolean highCorruption = maxCorr > 0 && BeyonderUtil.getHighestCorruption(target) >= maxCorr * 0.5f;
            int maxSan = SanityUtil.getMaxSanity(target);
            // With a max sanity of 100, a sanity of 29 qualifies and 30 does not; a max of 0 never
            // qualifies.
            boolean lowSanity = maxSan > 0 && SanityUtil.getSanity(target) < maxSan * 0.3f;
            if (!evil && !highCorruption && !lowSanity) {
                // Dropping the fuse means a target that stops qualifying starts its countdown
                // afresh.
                target.getPersistentData().remove("unshadowedExplosionTimer");
                continue;
            }
            // purification damage scales with max health; repeated hits build up to an explosion
            BeyonderUtil.applyPurificationDamage(caster, target, purificationDamage + target.getMaxHealth() * (maxHealthPercent / 100f), maxHealthPercent);
            advanceExplosion(caster, target, purificationDamage);
        }
    }

    /**
     * Counts a fuse of 6 down once per qualifying pulse: the first pulse stores 5, and the sixth
     * pulse in a row reaches 0, removes the key and explodes, so the next pulse starts again at 5.
     */
    private static void advanceExplosion(LivingEntity caster, LivingEntity target, float purificationDamage) {
        CompoundTag nbt = target.getPersistentData();
        final int fuse = 6;
        int fuseTicks = nbt.contains("unshadowedExplosionTimer") ? nbt.getInt("unshadowedExplosionTimer") : fuse;
        fuseTicks--;
        if (fuseTicks <= 0) {
            nbt.remove("unshadowedExplosionTimer");
            explode(caster, target, purificationDamage);
            return;
        }
        nbt.putInt("unshadowedExplosionTimer", fuseTicks);
        // Progress rises as the fuse falls: at 5 left it is 1/6, giving a tint of 109 and 8
        // particles; at 1 left it is 5/6, giving a tint of 225 and 17 particles.
        float progress = 1f - fuseTicks / (float) fuse;
        int tint = (int) (80 + progress * 175);
        BeyonderUtil.setColorOverlay(target, 30, tint, tint, 0);
        if (target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 1.0F, 0.0F), 1.5F), target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), (int) (6 + 14 * progress), target.getBbWidth() * 0.5, target.getBbHeight() * 0.4, target.getBbWidth() * 0.5, 0.02);
        }
    }

    private static void explode(LivingEntity caster, LivingEntity target, float purificationDamage) {
        // With damage 60 and 200 max health the blast deals 60 * 3 + 200 * 0.15 = 210.
        BeyonderUtil.applyPurificationDamage(caster, target, purificationDamage * 3 + target.getMaxHealth() * 0.15f, 15);
        if (target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1, 0, 0, 0, 0);
            serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 1.0F, 0.0F), 2.0F), target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 60, 0.6, 0.6, 0.6, 0.2);
            // Passing null as the player plays the sound to every nearby player.
            serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0F, 1.4F);
        }
    }

    /** Entities inside the domain take half damage from evil-pathway attackers, including their projectiles. */
    public static void reduceEvilDamageInDomain(LivingHurtEvent event) {
        LivingEntity hurt = event.getEntity();
        // A missing stamp reads as 0, which is below the game time, so only entities stamped
        // within the last 30 ticks are protected.
        if (hurt.getPersistentData().getLong("unshadowedDomainProtectedUntil") < hurt.level().getGameTime()) return;
        Entity source = event.getSource().getEntity();
        // A projectile is traced back to its owner; one without an owner stays as the source and,
        // not being a LivingEntity, gets no reduction.
        if (source instanceof Projectile projectile && projectile.getOwner() != null) source = projectile.getOwner();
        if (source instanceof LivingEntity attacker && (BeyonderUtil.isEvilPathway(attacker))) {
            event.setAmount(event.getAmount() * 0.5f);
        }
    }

    // ---------- visuals: a sphere of light ----------

    /**
     * One-shot burst of light from the center, sent outward along fibonacci-sphere directions
     * so it spreads evenly towards the domain's edge.
     */
    public static void burstDomainFormation(ServerLevel serverLevel, Vec3 center, double radius) {
        // Roughly one point per 6 square blocks of sphere surface: radius 48 gives 4 * pi * 2304 /
        // 6, about 4825 points. The floor of 2 keeps points - 1 from being zero below.
        int points = Math.max(2, (int) (4 * Math.PI * radius * radius / 6));
        // This is the golden angle in radians, which keeps successive points from lining up.
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < points; i++) {
            // y steps evenly from 1 at the first point to -1 at the last, and ring is the circle
            // radius at that height.
            double y = 1.0 - (i / (double) (points - 1)) * 2.0;
            double ring = Math.sqrt(Math.max(0, 1.0 - y * y));
            double theta = golden * i;
            double dx = Math.cos(theta) * ring;
            double dz = Math.sin(theta) * ring;
            // Every particle starts at the center with a count of 0, the unit direction and a
            // speed of radius * 0.08, which is 3.84 at radius 48.
            BeyonderUtil.sendForcedParticles(serverLevel, ParticleTypes.END_ROD, center.x, center.y, center.z, 0, dx, y, dz, radius * 0.08);
        }
    }

    /**
     * Same fibonacci layout as the burst, but each point is placed on the sphere's surface at the
     * full radius.
     */
    public static void drawDomainShell(ServerLevel serverLevel, Vec3 center, double radius) {
        int points = Math.max(2, (int) (4 * Math.PI * radius * radius / 6));
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < points; i++) {
            double y = 1.0 - (i / (double) (points - 1)) * 2.0;
            double ring = Math.sqrt(Math.max(0, 1.0 - y * y));
            double theta = golden * i;
            double px = center.x + Math.cos(theta) * ring * radius;
            double py = center.y + y * radius;
            double pz = center.z + Math.sin(theta) * ring * radius;
            BeyonderUtil.sendForcedParticles(serverLevel, ParticleTypes.END_ROD, px, py, pz, 1, 0, 0, 0, 0);
        }
    }

    /** Scattered motes filling the volume of the domain. */
    public static void drawDomainInterior(ServerLevel serverLevel, Vec3 center, double radius) {
        RandomSource random = serverLevel.random;
        // The number of motes grows with volume and is floored at 5: radius 48 gives 110592 / 4000
        // = 27, and radius 24 gives 5.
        int motes = Math.max(5, (int) (radius * radius * radius / 4000));
        for (int i = 0; i < motes; i++) {
            // Normalised Gaussian components give a uniform direction, and taking the cube root of
            // the distance fraction spreads the motes evenly through the volume instead of
            // crowding the center.
            double dx = random.nextGaussian();
            double dy = random.nextGaussian();
            double dz = random.nextGaussian();
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Skips the rare zero vector, which cannot be normalised.
            if (length == 0) continue;
            double distance = Math.cbrt(random.nextDouble()) * radius;
            double px = center.x + dx / length * distance;
            double py = center.y + dy / length * distance;
            double pz = center.z + dz / length * distance;
            BeyonderUtil.sendForcedParticles(serverLevel, ParticleTypes.END_ROD, px, py, pz, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The tooltip is built on the client, so the sequence comes from client-side data.
        int sequence = ClientSequenceData.getCurrentSequence();
        tooltipComponents.add(Component.literal("Enable or disable Unshadowed Domain. If enabled, light will be summoned all around you, damaging all shadows and purifiable entities."));
        if (sequence <= 3) {
            tooltipComponents.add(Component.literal("At Sequence 3, the domain drives out the aura of death: death-bringing abilities fail inside it, and poison and wither cannot take hold.").withStyle(ChatFormatting.GOLD));
        }
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100 to activate, then drains spirituality per second while active").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity provider, LivingEntity target) {
        CompoundTag nbt = provider.getPersistentData();
        // Asks for use only while both this domain and the Kingdom of Light are off, since using
        // it again would switch the active domain off.
        if (target != null && !nbt.getBoolean("unshadowedDomainActive") && !nbt.getBoolean("kingdomOfLightActive")) {
            return 70;
        }
        return 0;
    }
}
