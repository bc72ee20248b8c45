package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SeedOfFilthCycleC2S;
import net.prinovan.lotm.networking.packet.SyncSeedOfFilthS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

/**
 * Seed of Filth (Secrets Supplicant, sequence 0).
 * Left click cycles which seed kind is planted (stored on the wielder);
 * using the ability plants the chosen seed inside the aimed target. The seed
 * grows on its own over time, and {@link Seed#power} scales the strength of
 * whichever kind it carries. Using it again on a target already carrying our
 * seed feeds it and grows it further instead of replacing it.
 */
public class SeedOfFilth extends LeftClickHandlerSkill implements ModedAbility {

    public static final String MODE_TAG = "seedOfFilthMode";

    private static final int SEQUENCE = 0;
    private static final int SPIRITUALITY_COST = 800;
    private static final int COOLDOWN = 600;

    public SeedOfFilth(Item.Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, SEQUENCE, SPIRITUALITY_COST, COOLDOWN);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.SEED_OF_FILTH.get())) return InteractionResult.FAIL;
        LivingEntity target = TrinityBody.pickTarget(livingEntity);
        // Allies and shadow-world-separated targets are rejected before planting, so no cooldown
        // or spirituality is spent on them.
        if (target == null || BeyonderUtil.areAllies(livingEntity, target)
                || ShadowWorld.separated(livingEntity, target)) return InteractionResult.FAIL;
        Seed.plant(livingEntity, target, Kind.of(getMode(livingEntity)));
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    //region Mode (the seed kind this click plants)

    /** The six seed kinds, cycled by left click. The order is the mode id. */
    public enum Kind {
        BLOOD("Blood", ChatFormatting.RED),
        FATE("Fate", ChatFormatting.LIGHT_PURPLE),
        DRAINING("Draining", ChatFormatting.DARK_GREEN),
        HARVESTING("Harvesting", ChatFormatting.GOLD),
        TRANSFER("Transfer", ChatFormatting.AQUA),
        DEPRIVATION("Deprivation", ChatFormatting.DARK_PURPLE);

        public static final int COUNT = values().length;

        private final String displayName;
        private final ChatFormatting color;

        Kind(String displayName, ChatFormatting color) {
            this.displayName = displayName;
            this.color = color;
        }

        public String displayName() { return displayName; }
        public ChatFormatting color() { return color; }

        public static Kind of(int mode) {
            // Mode ids are 1-based, so 0 (the value of an absent tag) and out-of-range ids fall
            // back to BLOOD.
            return mode >= 1 && mode <= COUNT ? values()[mode - 1] : BLOOD;
        }

        /** 1-based mode id. */
        public int mode() { return ordinal() + 1; }
    }

    public static int getMode(LivingEntity livingEntity) {
        int mode = livingEntity.getPersistentData().getInt(MODE_TAG);
        // An unset or corrupt tag reads as mode 1, matching Kind.of's fallback.
        return mode >= 1 && mode <= Kind.COUNT ? mode : 1;
    }

    /** {@code Seed of Filth: <kind>}, coloured for the chosen seed. */
    public static Component statusMessage(LivingEntity livingEntity) {
        return modeDisplay(getMode(livingEntity));
    }

    public static Component modeDisplay(int mode) {
        Kind kind = Kind.of(mode);
        return Component.literal("Seed of Filth: ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal(kind.displayName()).withStyle(kind.color()));
    }

    @Override public String modeTagKey() { return MODE_TAG; }
    @Override public int modeCount() { return Kind.COUNT; }
    @Override public Component modeName(int mode) { return modeDisplay(mode); }
    @Override public boolean modeUnlocked(LivingEntity livingEntity, int mode) {
        return mode >= 1 && mode <= Kind.COUNT;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new SeedOfFilthCycleC2S();
    }

    //endregion


    //region Item plumbing

    /** Shows the chosen seed on the action bar while held in the main hand. */
    @Override
    public void inventoryTick(ItemStack itemStack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof Player livingEntity && !level.isClientSide() && livingEntity.tickCount % 20 == 0
                && livingEntity.getMainHandItem().getItem() == ItemInit.SEED_OF_FILTH.get()) {
            livingEntity.displayClientMessage(statusMessage(livingEntity), true);
        }
        super.inventoryTick(itemStack, level, entity, itemSlot, isSelected);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, Item.TooltipContext level, List<Component> components, TooltipFlag tooltipFlag) {
        components.add(Component.literal("Upon use, plant a seed inside your target that grows on its own and works on them more and more as it does, and using it again on whoever already carries it grows the seed further along. Left click to choose which seed you plant."));
        components.add(Component.translatable("itemdescription.sprituality").append(Component.literal(SPIRITUALITY_COST + "").withStyle(ChatFormatting.YELLOW)));
        components.add(Component.translatable("itemdescription.cooldown").append(Component.literal(COOLDOWN / 20 + "").withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        components.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        components.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(itemStack, level, components, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack itemStack) {
        return super.getName(itemStack).copy().withStyle(ChatFormatting.RED);
    }

    //endregion


    //region AI

    /** NPC value of planting a seed: only worth it when casting would change something. */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return Seed.worthCasting(livingEntity, target) ? 60 : 0;
    }

    @Override
    public int getUsesGranted() {
        return 1;
    }

    //endregion


    //region Natural events (carrier tick / hurt)

    /** Carrier tick: age the seed and drive its mode's effect. */
    public static void seedTick(LivingEntity carrier) {
        Seed.tick(carrier);
    }

    /** Combat marks for Blood, and Transfer's share-hit across the link. */
    public static void hurtEvent(LivingHurtEvent event) {
        Seed.hurtEvent(event);
    }

    /** Wipe the seed. */
    public static void cure(@Nullable LivingEntity victim) {
        Seed.cure(victim);
    }

    //endregion


    public static final class Seed {

        /** Ticks until the seed is fully grown; the seed lasts TOTAL_TICKS in all. */
        public static final int GROW_TICKS = 36000;
        /**
         * After growing, a seed lasts four more growth periods at full strength: 36000 + 144000 =
         * 180000 ticks in all.
         */
        public static final int FULL_TICKS = GROW_TICKS * 4;
        public static final int TOTAL_TICKS = FULL_TICKS + GROW_TICKS;

        private Seed() {}

        //region Tags

        public static final String KIND = "seedOfFilthKind";
        public static final String LIFE = "seedOfFilthLife";
        public static final String OWNER = "seedOfFilthOwner";
        public static final String POTENCY = "seedOfFilthPotency";
        public static final String COMBAT = "seedOfFilthCombat";
        public static final String DRAWN = "seedOfFilthDrawn";
        public static final String DRAWN_TIMER = "seedOfFilthDrawnTimer";
        public static final String SWING = "seedOfFilthSwing";
        public static final String CARRIER = "seedOfFilthCarrier";

        //endregion


        //region Balance

        /** Blood: bleeding refreshed while the carrier is fighting the owner's side. */
        private static final int BLEED_TICKS = 60;
        private static final int BLEED_MAX_AMPLIFIER = 4;
        private static final int COMBAT_TICKS = 300;

        /** Fate: search range, pull and attack thresholds for the drawn target. */
        private static final float FATE_RANGE = 48.0F;
        private static final int FATE_SEQUENCE_SPREAD = 2;
        private static final int FATE_RETARGET_TICKS = 20;
        private static final double FATE_PULL_BASE = 0.015;
        private static final double FATE_PULL_GROWN = 0.085;
        private static final double FATE_REACH = 3.0;
        private static final float FATE_TARGET_GROWTH = 0.5F;
        private static final float FATE_ATTACK_GROWTH = 0.75F;
        private static final int FATE_SWING_TICKS = 12;

        /** Draining: health taken from the carrier and given to the owner each second. */
        private static final float DRAIN_BASE = 1.0F;
        private static final float DRAIN_GROWN = 5.0F;

        /** Harvesting moves the carrier's boons to the planter. */
        private static final int HARVEST_TICKS = 20;

        /** Deprivation adds depravity to the carrier. */
        private static final int DEPRAVITY_INTERVAL = 200;
        private static final int DEPRAVITY_BASE = 1;
        private static final int DEPRAVITY_GROWN = 2;

        /** Transfer: share of a blow on the planter passed to the carrier, and share spared from the planter. */
        private static final float TRANSFER_SHARE = 0.75F;
        private static final float TRANSFER_SPARED = 0.95F;

        /** Recursion guard for the share-hit dealt to the carrier. */
        private static boolean transferring = false;

        //endregion


        //region Planting

        /**
         * Plant the chosen seed in {@code victim}. Already carrying our own seed:
         * feed it. Otherwise our previous carrier is released and any seed here replaced.
         */
        public static void plant(LivingEntity planter, LivingEntity victim, Kind kind) {
            if (planter.level().isClientSide()) return;
            // The seed can be redirected to a substitute entity, so every later check uses the
            // substituted victim, not the aimed one.
            victim = SinBearing.substitute(victim);
            if (victim == planter || !victim.isAlive() || BeyonderUtil.isCreative(victim)) return;

            CompoundTag tag = victim.getPersistentData();
            // Only a seed whose OWNER is this planter is fed; anyone else's seed on the target is
            // replaced.
            if (carries(victim) && tag.hasUUID(OWNER) && tag.getUUID(OWNER).equals(planter.getUUID())) {
                feed(planter, victim, kind);
                return;
            }

            // One planter holds one seed: the previous carrier is cured before the new one is
            // written. This must run before the new CARRIER is stored, or the old link would be
            // lost without a cure.
            releaseHeld(planter);
            // clear drops any other planter's seed here, and its CARRIER link back to this victim,
            // before the new tags are written.
            clear(victim);
            tag.putInt(KIND, kind.mode());
            tag.putInt(LIFE, TOTAL_TICKS);
            tag.putUUID(OWNER, planter.getUUID());
            // Potency is the planter's ability damage divided by 100, so 100 damage gives a
            // multiplier of 1 on growth.
            tag.putFloat(POTENCY, (float) BeyonderUtil.getDamage(planter, ItemInit.SEED_OF_FILTH.get()) / 100.0F);
            planter.getPersistentData().putUUID(CARRIER, victim.getUUID());
            broadcastStage(victim, stage(victim));
            // Ticking is driven by the regular event loop; without this registration the seed
            // would never age or act.
            EventManager.addToRegularLoop(victim, EFunctions.SEED_OF_FILTH.get());
        }

        /** Another use on our own seed: switch to the chosen kind and grow it a step. */
        private static void feed(LivingEntity planter, LivingEntity victim, Kind kind) {
            CompoundTag tag = victim.getPersistentData();
            tag.putInt(KIND, kind.mode());
            // Potency is re-read on every feed, so a planter whose damage changed since planting
            // rescales the seed.
            tag.putFloat(POTENCY, (float) BeyonderUtil.getDamage(planter, ItemInit.SEED_OF_FILTH.get()) / 100.0F);
            // Each feed ages the seed by a quarter of GROW_TICKS (9000 ticks), so four feeds from
            // planting reach full growth. The floor of 1 keeps a fed seed alive rather than
            // letting it expire here.
            tag.putInt(LIFE, Math.max(1, tag.getInt(LIFE) - Math.round(GROW_TICKS / 4.0F)));
            planter.getPersistentData().putUUID(CARRIER, victim.getUUID());
            broadcastStage(victim, stage(victim));
        }

        /** The previous carrier loses the seed they carried for us (one planter, one seed). */
        private static void releaseHeld(LivingEntity planter) {
            CompoundTag tag = planter.getPersistentData();
            if (!tag.hasUUID(CARRIER)) return;
            LivingEntity held = BeyonderUtil.getLivingEntityFromUUID(planter.level(), tag.getUUID(CARRIER));
            tag.remove(CARRIER);
            if (held != null) cure(held);
        }

        public static boolean carries(@Nullable LivingEntity victim) {
            return victim != null && victim.getPersistentData().getInt(LIFE) > 0;
        }

        /**
         * Whether casting would accomplish something: the target is a valid
         * carrier and does not already hold our own fully grown seed.
         */
        public static boolean worthCasting(@Nullable LivingEntity caster, @Nullable LivingEntity target) {
            if (caster == null || target == null || caster.level().isClientSide()) return false;
            LivingEntity victim = SinBearing.substitute(target);
            if (victim == caster || !victim.isAlive() || BeyonderUtil.isCreative(victim)) return false;
            CompoundTag tag = victim.getPersistentData();
            boolean ours = carries(victim) && tag.hasUUID(OWNER) && tag.getUUID(OWNER).equals(caster.getUUID());
            // A target already holding our own seed is still worth casting on until it is fully
            // grown, since feeding then advances it.
            return !ours || growth(victim) < 1.0F;
        }

        /** 0–1, how far the seed has grown. */
        public static float growth(LivingEntity victim) {
            int life = victim.getPersistentData().getInt(LIFE);
            if (life <= 0) return 0.0F;
            // LIFE starts at TOTAL_TICKS and counts down. Growth is elapsed ticks over GROW_TICKS:
            // 18000 ticks in gives 0.5, and from 36000 in it stays at 1 for the remaining
            // FULL_TICKS.
            return Mth.clamp((float) (TOTAL_TICKS - life) / GROW_TICKS, 0.0F, 1.0F);
        }

        /** Growth scaled by the planter's damage at planting. */
        public static float power(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            // A missing POTENCY tag counts as 1, and negative potency is clamped to 0.
            float potency = tag.contains(POTENCY) ? tag.getFloat(POTENCY) : 1.0F;
            return growth(victim) * Math.max(0.0F, potency);
        }

        @Nullable
        public static Kind kindOf(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            return tag.getInt(LIFE) > 0 ? Kind.of(tag.getInt(KIND)) : null;
        }

        @Nullable
        public static LivingEntity ownerOf(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            if (!tag.hasUUID(OWNER)) return null;
            LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(victim.level(), tag.getUUID(OWNER));
            // The owner counts only when loaded, alive, not the victim itself, and not separated
            // by the shadow world. Callers treat null as no owner for this tick.
            return owner != null && owner != victim && owner.isAlive() && !ShadowWorld.separated(owner, victim)
                    ? owner : null;
        }

        //endregion


        //region Growth + client sync

        /** 0 none, 1–4 growth stage, synced to clients. */
        public static int stage(LivingEntity victim) {
            if (!carries(victim)) return 0;
            // Growth 0 to under 0.25 gives stage 1, and full growth gives 5 before the min caps it
            // at 4. Stage 0 is kept for no seed.
            return Math.min(4, 1 + (int) (growth(victim) * 4.0F));
        }

        private static void broadcastStage(LivingEntity victim, int stage) {
            if (victim.level().isClientSide()) return;
            SyncSeedOfFilthS2C packet = new SyncSeedOfFilthS2C(victim.getUUID(), stage);
            LOTMNetworkHandler.sendToTracking(victim, packet);
            if (victim instanceof ServerPlayer serverPlayer) LOTMNetworkHandler.sendToPlayer(packet, serverPlayer);
        }

        //endregion


        //region Ticking

        /** One life tick: age the seed, broadcast its size, and drive the mode. */
        public static void tick(LivingEntity victim) {
            if (victim.level().isClientSide()) return;
            CompoundTag tag = victim.getPersistentData();
            int life = tag.getInt(LIFE);
            // A seed with no life left is wiped here, which also unregisters it from the loop.
            if (life <= 0) {
                cure(victim);
                return;
            }
            // COMBAT and SWING are countdowns kept on the carrier and aged with the seed. They
            // stop counting once the seed is gone.
            tag.putInt(LIFE, life - 1);
            if (tag.getInt(COMBAT) > 0) tag.putInt(COMBAT, tag.getInt(COMBAT) - 1);
            if (tag.getInt(SWING) > 0) tag.putInt(SWING, tag.getInt(SWING) - 1);

            // Stage is resent once a second so clients that start tracking the carrier later still
            // learn its size.
            if (victim.tickCount % 20 == 0) broadcastStage(victim, stage(victim));

            LivingEntity owner = ownerOf(victim);
            // If the owner is present but can no longer use the ability, the seed is cured. An
            // absent owner does not cure it; owner-dependent kinds just idle.
            if (owner != null && !BeyonderUtil.canUseAbility(owner, ItemInit.SEED_OF_FILTH.get())) {
                cure(victim);
                return;
            }

            switch (Kind.of(tag.getInt(KIND))) {
                case BLOOD -> bloodTick(victim);
                case FATE -> fateTick(victim);
                case DRAINING -> drainingTick(victim, owner);
                case HARVESTING -> harvestingTick(victim, owner);
                case DEPRIVATION -> deprivationTick(victim, owner);
                case TRANSFER -> {
                    // Purely reactive: the hurt handler shares every blow.
                }
            }
        }

        //endregion


        //region Kind: Blood

        private static void bloodTick(LivingEntity victim) {
            if (victim.tickCount % 20 != 0) return;
            if (victim.getPersistentData().getInt(COMBAT) <= 0) return;
            // Bleeding is refreshed each second only while the combat window is open; the
            // amplifier is round(4 × power), so 0 early and 4 at full growth with potency 1.
            BeyonderUtil.applyBleeding(victim, BLEED_TICKS, Math.round(BLEED_MAX_AMPLIFIER * power(victim)));
        }

        //endregion


        //region Kind: Fate

        private static void fateTick(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            // The drawn target is re-picked every FATE_RETARGET_TICKS (20), not every tick,
            // because findFate scans all entities within 48 blocks.
            int timer = tag.getInt(DRAWN_TIMER);
            if (timer > 0) {
                tag.putInt(DRAWN_TIMER, timer - 1);
            } else {
                tag.putInt(DRAWN_TIMER, FATE_RETARGET_TICKS);
                LivingEntity found = findFate(victim);
                if (found == null) tag.remove(DRAWN); else tag.putUUID(DRAWN, found.getUUID());
            }
            if (!tag.hasUUID(DRAWN)) return;

            LivingEntity drawn = BeyonderUtil.getLivingEntityFromUUID(victim.level(), tag.getUUID(DRAWN));
            // A drawn target that is gone, dead or separated is dropped at once, without waiting
            // for the retarget timer.
            if (drawn == null || !drawn.isAlive() || ShadowWorld.separated(victim, drawn)) {
                tag.remove(DRAWN);
                return;
            }

            float growth = growth(victim);
            // From half growth, mobs carrying the seed target the drawn entity.
            if (growth >= FATE_TARGET_GROWTH && victim instanceof Mob mob && mob.getTarget() != drawn) {
                mob.setTarget(drawn);
            }

            Vec3 toTarget = drawn.position().subtract(victim.position());
            double distance = toTarget.length();

            // Out of reach: pull the carrier toward the drawn entity, stronger as the seed grows.
            if (distance > FATE_REACH) {
                // The pull speed is 0.015 + 0.085 × power per tick added to velocity, so at power
                // 1 it is 0.1.
                Vec3 pull = toTarget.normalize().scale(FATE_PULL_BASE + FATE_PULL_GROWN * power(victim));
                victim.setDeltaMovement(victim.getDeltaMovement().add(pull));
                // Flag the entity so the new velocity is sent to clients.
                victim.hurtMarked = true;
                return;
            }

            // In reach and grown enough: the carrier attacks the drawn entity, paced by the swing timer.
            if (growth < FATE_ATTACK_GROWTH || tag.getInt(SWING) > 0) return;
            BeyonderUtil.forceLookAtPos(victim, drawn.blockPosition());
            if (victim instanceof Player player) {
                player.swing(InteractionHand.MAIN_HAND);
                player.attack(drawn);
                // Players attack through Player.attack, which depends on attack strength;
                // resetting it keeps later forced swings from being scaled down.
                player.resetAttackStrengthTicker();
            } else {
                victim.swing(InteractionHand.MAIN_HAND);
                victim.doHurtTarget(drawn);
            }
            tag.putInt(SWING, FATE_SWING_TICKS);
        }

        /**
         * The nearest living entity in range that is not the carrier, the owner,
         * a spectator or an ally of the owner, and whose sequence number is at
         * most FATE_SEQUENCE_SPREAD above the carrier's.
         */
        @Nullable
        private static LivingEntity findFate(LivingEntity victim) {
            LivingEntity owner = ownerOf(victim);
            // A higher sequence number is a weaker Beyonder, so candidates may be at most two
            // sequences stronger than... rather, numerically at most two above the carrier.
            int station = BeyonderUtil.getSequence(victim) + FATE_SEQUENCE_SPREAD;
            LivingEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            for (LivingEntity candidate : BeyonderUtil.getEntitiesNearby(victim, LivingEntity.class, FATE_RANGE)) {
                if (candidate == victim || !candidate.isAlive() || candidate == owner) continue;
                if (candidate instanceof Player maybePlayer && maybePlayer.isSpectator()) continue;
                // Allies are judged against the owner; with no loaded owner, only the carrier and
                // spectators are excluded.
                if (owner != null && BeyonderUtil.areAllies(owner, candidate)) continue;
                if (BeyonderUtil.getSequence(candidate) > station) continue;
                double distance = candidate.distanceToSqr(victim);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
            return best;
        }

        //endregion


        //region Kind: Draining

        private static void drainingTick(LivingEntity victim, @Nullable LivingEntity owner) {
            if (owner == null || victim.tickCount % 20 != 0) return;
            float take = DRAIN_BASE + DRAIN_GROWN * power(victim);
            // The owner heals only if the hurt went through, so immunity or invulnerability frames
            // heal nothing.
            if (victim.hurt(BeyonderUtil.genericSource(owner, victim), take)) owner.heal(take);
        }

        //endregion


        //region Kind: Harvesting

        /**
         * Every second, moves part of each beneficial effect's duration from the
         * carrier to the planter; the planter's own duration is kept only when
         * the amplifier matches.
         */
        private static void harvestingTick(LivingEntity victim, @Nullable LivingEntity owner) {
            if (owner == null || victim.tickCount % 20 != 0) return;
            // At least one tick moves each second, even at power 0.
            int taken = Math.max(1, Math.round(HARVEST_TICKS * power(victim)));
            // Boons are copied to a separate list first because removing and re-adding effects
            // while iterating getActiveEffects would modify the collection being looped.
            List<MobEffectInstance> boons = new ArrayList<>();
            for (MobEffectInstance instance : victim.getActiveEffects()) {
                if (instance.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) boons.add(instance);
            }
            for (MobEffectInstance boon : boons) {
                Holder<MobEffect> holder = boon.getEffect();
                int left = boon.getDuration() - taken;
                // The gain is capped by the remaining duration, so a 5-tick effect with 20 taken
                // gives the planter 5 and is removed from the carrier.
                int gained = Math.min(taken, boon.getDuration());
                victim.removeEffect(holder);
                if (left > 0) {
                    victim.addEffect(new MobEffectInstance(holder, left, boon.getAmplifier(),
                            boon.isAmbient(), boon.isVisible(), boon.showIcon()));
                }
                MobEffectInstance mine = owner.getEffect(holder);
                // A planter effect at a different amplifier is overwritten by the harvested one,
                // not extended.
                int baseDuration = (mine != null && mine.getAmplifier() == boon.getAmplifier()) ? mine.getDuration() : 0;
                BeyonderUtil.applyMobEffect(owner, holder, baseDuration + gained, boon.getAmplifier(),
                        boon.isAmbient(), boon.isVisible());
            }
        }

        //endregion


        //region Kind: Deprivation

        private static void deprivationTick(LivingEntity victim, @Nullable LivingEntity owner) {
            // Depravity comes in every 200 ticks. Power 1 adds 1 + 2 = 3, and a missing owner is
            // passed through as null.
            if (victim.tickCount % DEPRAVITY_INTERVAL != 0) return;
            int corruption = DEPRAVITY_BASE
                    + Math.round(DEPRAVITY_GROWN * power(victim));
            ProfaneDepravity.add(victim, owner, corruption);
        }

        //endregion


        //region Hurt (combat marks + Transfer's share)

        public static void hurtEvent(LivingHurtEvent event) {
            LivingEntity hurt = event.getEntity();
            if (hurt.level().isClientSide()) return;
            LivingEntity attacker = BeyonderUtil.resolveAttacker(event.getSource().getEntity());

            // Combat marks for Blood: only blows traded with the owner's side count.
            markCombat(hurt, attacker);
            markCombat(attacker, hurt);

            transfer(event, hurt);
        }

        private static void markCombat(@Nullable LivingEntity seeded, @Nullable LivingEntity other) {
            if (seeded == null || other == null) return;
            if (kindOf(seeded) != Kind.BLOOD) return;
            LivingEntity owner = ownerOf(seeded);
            if (owner == null) return;
            // Only blows traded with the owner or the owner's allies start the Blood combat window
            // of COMBAT_TICKS (300).
            if (other == owner || BeyonderUtil.areAllies(owner, other)) {
                seeded.getPersistentData().putInt(COMBAT, COMBAT_TICKS);
            }
        }

        /**
         * Transfer: when the planter is hurt, part of the blow is dealt to the
         * carrier of their Transfer seed and the planter's damage is reduced.
         * Re-entry from our own share-hit is blocked by the static guard.
         */
        private static void transfer(LivingHurtEvent event, LivingEntity hurt) {
            // Blows under 1 damage are ignored, which also stops tiny residual hits from
            // cascading.
            if (transferring || event.getAmount() < 1.0F) return;
            if (!hurt.getPersistentData().hasUUID(CARRIER)) return;
            LivingEntity carrier = BeyonderUtil.getLivingEntityFromUUID(hurt.level(), hurt.getPersistentData().getUUID(CARRIER));
            if (carrier == null || carrier == hurt || !carrier.isAlive()) return;
            // Only a Transfer seed shares blows; the planter's CARRIER link alone is not enough,
            // because the carrier may hold another kind.
            if (kindOf(carrier) != Kind.TRANSFER || ShadowWorld.separated(hurt, carrier)) return;

            float power = power(carrier);
            float moved = event.getAmount() * TRANSFER_SHARE * power;
            // Zero power means a just-planted seed or zero potency; nothing moves and the
            // planter's damage is left untouched.
            if (moved <= 0.0F) return;
            // The planter keeps 1 - 0.95 × power of the blow while the carrier takes 0.75 × power.
            // At power 1, a 20 damage hit leaves the planter 1 and deals the carrier 15. Power
            // above 1 can push the planter's share to zero, which the max clamps.
            event.setAmount(Math.max(0.0F, event.getAmount() - (event.getAmount() * TRANSFER_SPARED * power)));
            // The share-hit below raises another hurt event. Without the flag, a carrier who is
            // also a planter with a Transfer seed could chain hits back and forth without end.
            transferring = true;
            try {
                carrier.hurt(BeyonderUtil.genericSource(hurt, carrier), moved);
            } finally {
                transferring = false;
            }
        }

        //endregion


        //region Cure / cleanup

        /** Wipe the seed (and its link on the planter's side). */
        public static void cure(@Nullable LivingEntity victim) {
            if (victim == null || victim.level().isClientSide()) return;
            clear(victim);
            EventManager.removeFromRegularLoop(victim, EFunctions.SEED_OF_FILTH.get());
        }

        private static void clear(LivingEntity victim) {
            CompoundTag tag = victim.getPersistentData();
            if (tag.hasUUID(OWNER)) {
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(victim.level(), tag.getUUID(OWNER));
                // The owner's CARRIER is removed only if it still points at this victim, since the
                // owner may have planted elsewhere since.
                if (owner != null && owner.getPersistentData().hasUUID(CARRIER)
                        && owner.getPersistentData().getUUID(CARRIER).equals(victim.getUUID())) {
                    owner.getPersistentData().remove(CARRIER);
                }
            }
            tag.remove(KIND);
            tag.remove(LIFE);
            tag.remove(OWNER);
            tag.remove(POTENCY);
            tag.remove(COMBAT);
            tag.remove(DRAWN);
            tag.remove(DRAWN_TIMER);
            tag.remove(SWING);
            // A stage of 0 tells clients to drop the seed's visuals.
            broadcastStage(victim, 0);
        }

        /**
         * Drops the planter's link to its carrier, and cures the carrier if it
         * holds a Transfer seed.
         */
        public static void releaseCarrier(LivingEntity planter) {
            CompoundTag tag = planter.getPersistentData();
            if (!tag.hasUUID(CARRIER)) return;
            UUID heldId = tag.getUUID(CARRIER);
            tag.remove(CARRIER);
            LivingEntity held = BeyonderUtil.getLivingEntityFromUUID(planter.level(), heldId);
            // Only a Transfer seed is cured on release; other kinds keep running on the carrier
            // with no planter link.
            if (held != null && kindOf(held) == Kind.TRANSFER) cure(held);
        }

        //endregion

    }

}
