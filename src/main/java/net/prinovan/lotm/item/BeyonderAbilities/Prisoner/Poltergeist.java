package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.PoltergeistBlockEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.PoltergeistCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;
import net.prinovan.lotm.util.TemporaryBlockData;

import org.jetbrains.annotations.NotNull;

public class Poltergeist extends LeftClickHandlerSkill implements ModedAbility {
    public Poltergeist(Item.Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 4, 150, 200);
    }

    @Override
    public InteractionResult interactLivingEntityLivingEntity(ItemStack stack, LivingEntity caster, LivingEntity target, InteractionHand hand) {
        // The client returns before any checks or costs, and the server does all the work.
        if (caster.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(caster)) return InteractionResult.FAIL;

        int mode = getMode(caster);
        if (!modeReady(caster, mode)) return InteractionResult.FAIL;
        // Allies cannot be targeted in any mode.
        if (BeyonderUtil.areAllies(caster, target)) return InteractionResult.FAIL;

        if (!fire(caster, mode, target)) return InteractionResult.FAIL;

        // Spirituality and cooldown are charged only after fire succeeds.
        useSpirituality(caster);
        startModeCooldown(caster, mode);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity caster, InteractionHand hand) {
        if (!checkAll(caster)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;

        int mode = getMode(caster);
        if (!modeReady(caster, mode)) return InteractionResult.FAIL;

        // Control and Attack can fire without a target; Restrict needs one
        LivingEntity target = lookedAtTarget(caster);
        // Checked before fire, so a failed Restrict costs no spirituality and starts no cooldown.
        if (target == null && mode == 3) {
            if (caster instanceof Player player)
                player.displayClientMessage(Component.literal("Nothing in front of you to bind.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        if (!fire(caster, mode, target)) return InteractionResult.FAIL;

        useSpirituality(caster);
        startModeCooldown(caster, mode);
        return InteractionResult.SUCCESS;
    }

    private static boolean fire(LivingEntity caster, int mode, @Nullable LivingEntity target) {
        return switch (mode) {
            case 2 -> attack(caster, target);
            // This guard repeats the check in useAbility, so a Restrict without a target never
            // fires.
            case 3 -> target != null && restrict(caster, target);
            default -> control(caster, target);
        };
    }

    // ------------------------------------------------------------------ modes

    public static int maxMode() {return 3;}

    @Override public String modeTagKey() {return "puppetPoltergeistMode";}

    @Override public Item itemForMode(int mode) {
        return switch (mode) {
            case 2 -> ItemInit.POLTERGEIST_ATTACK.get();
            case 3 -> ItemInit.POLTERGEIST_RESTRICT.get();
            default -> ItemInit.POLTERGEIST.get();
        };
    }

    /**
     * The mode count is tied to maxMode, so adding a mode means raising maxMode.
     */
    @Override public int modeCount() {return maxMode();}

    @Override public Component modeName(int mode) {return modeDisplay(mode);}

    /**
     * Every mode from 1 to maxMode is unlocked for every caster.
     */
    @Override public boolean modeUnlocked(LivingEntity living, int mode) {return mode >= 1 && mode <= maxMode();}

    private static int getMode(LivingEntity caster) {
        int mode = caster.getPersistentData().getInt("puppetPoltergeistMode");
        // A missing key reads as 0, and any out-of-range value falls back to Control (mode 1).
        return mode >= 1 && mode <= maxMode() ? mode : 1;
    }

    private static int modeCooldown(LivingEntity caster, int mode) {
        int seq = BeyonderUtil.getSequence(caster);
        return switch (mode) {
            // Lower sequences shorten the cooldown. Sequence 4 gives 140 / 180 / 200 ticks, or 7 /
            // 9 / 10 s. Sequence 1 gives 110 / 144 / 158 ticks.
            case 2 -> 140 - (4 - seq) * 10;
            case 3 -> 180 - (4 - seq) * 12;
            default -> 200 - (4 - seq) * 14;
        };
    }

    private static boolean modeReady(LivingEntity caster, int mode) {
        int remaining = BeyonderUtil.getModeCooldown(caster, "puppetPoltergeistCooldown", mode);
        if (remaining <= 0) return true;
        if (caster instanceof Player player) {
            player.displayClientMessage(
                    modeDisplay(mode).copy().withStyle(ChatFormatting.RED)
                            .append(Component.literal(" has not settled - " + (remaining / 20 + 1) + "s")
                                    .withStyle(ChatFormatting.RED)),
                    true);
        }
        return false;
    }

    private static void startModeCooldown(LivingEntity caster, int mode) {
        BeyonderUtil.setModeCooldown(caster, "puppetPoltergeistCooldown", mode, modeCooldown(caster, mode));
    }

    private static float power(LivingEntity caster) {
        return BeyonderUtil.getDamage(caster, ItemInit.POLTERGEIST.get());
    }

    // How far targets and loose items are searched for - 24 at Sequence 4, 8 more per sequence above.
    private static double reach(LivingEntity caster) {
        // Sequence 1 reaches 48 blocks.
        return 24 + (4 - BeyonderUtil.getSequence(caster)) * 8;
    }

    // How long lifted blocks stay out of the world before they are put back.
    private static int settleTime(LivingEntity caster) {
        // Power 5 gives 400 ticks, which is 20 s.
        return 300 + (int) (power(caster) * 20);
    }

    // The closest non-ally roughly under the crosshair, within reach
    @Nullable
    private static LivingEntity lookedAtTarget(LivingEntity caster) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        Vec3 look = caster.getLookAngle();
        Vec3 eye = caster.getEyePosition();
        double reach = reach(caster);
        for (LivingEntity e : BeyonderUtil.getNonAlliesNearby(caster, (float) reach)) {
            Vec3 toE = e.getEyePosition().subtract(eye);
            double dist = toE.length();
            // Very close entities are skipped so that a near-zero vector is never normalized.
            if (dist < 0.1 || dist > reach) continue;
            // A dot product of at least 0.9 keeps targets within about 26 degrees of the look
            // direction.
            if (toE.normalize().dot(look) < 0.9) continue;
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ Control

    // Tears up loose blocks around the caster and hurls them at the target, or along the look
    // direction when there is none.
    public static boolean control(LivingEntity caster, @Nullable LivingEntity target) {
        if (!(caster.level() instanceof ServerLevel level)) return false;
        boolean mayReshape = BeyonderUtil.getDestruction(caster);
        // Power 16 gives radius 5, which is an 11 × 11 × 11 box.
        int radius = 3 + (int) (power(caster) / 8.0F);
        int settle = settleTime(caster);
        float damage = power(caster);
        // How many blocks one use may throw - 12 at Sequence 4 up to 24 at Sequence 1
        int budget = 12 + (4 - BeyonderUtil.getSequence(caster)) * 4;
        int thrown = 0;

        BlockPos centre = caster.blockPosition();
        // Everything throwable in range, then picked at random up to the budget
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius),
                centre.offset(radius, radius, radius))) {
            // distSqr of 1 or 2 covers the caster's own block plus its face and edge neighbours.
            // Corner neighbours, at distSqr 3, can still be lifted.
            if (pos.distSqr(centre) <= 2) continue; // not the blocks right next to the caster
            if (!canLift(level, pos, level.getBlockState(pos))) continue;
            // betweenClosed reuses one mutable position, so each entry must be copied before it is
            // stored.
            candidates.add(pos.immutable());
        }
        // betweenClosed walks the box in a fixed order from its minimum corner. Without the
        // shuffle, the budget would always take the same corner of the box first.
        Collections.shuffle(candidates, new Random(level.random.nextLong()));
        // Aimed entities are the preference, but never a requirement - throw blind at the look
        // vector when nobody is there to be hit
        Vec3 blindAim = caster.getLookAngle();

        for (BlockPos pos : candidates) {
            if (thrown >= budget) break;
            // The state is read before the block is replaced with air, because throwBlock needs
            // the original block.
            BlockState state = level.getBlockState(pos);
            // With destruction the real block is removed for the settle time and put back
            // afterwards; a block that cannot be removed is skipped. Without it the world is
            // left untouched and only a copy is thrown
            if (mayReshape && !TemporaryBlockData.place(caster, pos, Blocks.AIR.defaultBlockState(), settle))
                continue;
            // A settle time of 0 marks a thrown copy whose original block was never removed.
            throwBlock(level, caster, target, blindAim, pos, state, damage, mayReshape ? settle : 0);
            thrown++;
        }
        // With nothing thrown, false is returned, so no cost or cooldown is applied.
        if (thrown == 0) {
            if (caster instanceof Player player)
                player.displayClientMessage(Component.literal("Nothing loose enough to tear up here.").withStyle(ChatFormatting.RED), true);
            return false;
        }
        level.playSound(null, caster.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.2F, 0.5F);
        return true;
    }

    private static boolean canLift(ServerLevel level, BlockPos pos, BlockState state) {
        // Fluid blocks, and blocks that hold a fluid, are not lifted.
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.hasBlockEntity()) return false; // containers and whatnot do not come out of walls
        // A negative destroy speed means the block is unbreakable, so those blocks are never
        // lifted.
        return state.getDestroySpeed(level, pos) >= 0;
    }

    private static void throwBlock(ServerLevel level, LivingEntity caster, @Nullable LivingEntity target, Vec3 blindAim, BlockPos from,
                                   BlockState state, float damage, int settleTicks) {
        PoltergeistBlockEntity block = new PoltergeistBlockEntity(EntityInit.POLTERGEIST_BLOCK.get(), level);
        block.setPos(from.getX() + 0.5, from.getY() + 0.5, from.getZ() + 0.5);
        block.setOwner(caster);
        block.setBlockState(state);
        block.setDamage(damage);
        block.setSettleTime(settleTicks);
        block.setSpeed(1.4F);
        // No target, no homing - it flies along the launch direction
        if (target != null) block.setTargetUUID(target.getUUID());
        // The launch vector is not normalized. It runs from the block centre to the target's eyes.
        block.setLaunchDirection(target == null ? blindAim : target.getEyePosition().subtract(block.position()));
        // Rise time is 8 to 12 ticks, because nextInt(5) returns 0 to 4.
        block.setRiseTicks(8 + level.random.nextInt(5));
        block.setDeltaMovement(0, 0.45, 0);
        level.addFreshEntity(block);
    }

    // ------------------------------------------------------------------ Attack

    // Speed of the caster's dash
    private static final double DASH_SPEED = 2.2;

    // Flings every item entity in reach at the target (or along the look direction) and launches
    // the caster in a dash that hits everything it passes.
    public static boolean attack(LivingEntity caster, @Nullable LivingEntity target) {
        if (!(caster.level() instanceof ServerLevel level)) return false;
        double reach = reach(caster);

        // Loose items in reach are flung at the target; each one strengthens the dash
        int flung = 0;
        for (ItemEntity item : BeyonderUtil.getEntitiesNearby(caster, ItemEntity.class, reach)) {
            Vec3 aim = target == null ? caster.getLookAngle() : target.getEyePosition().subtract(item.position());
            // An item already at the aim point has no direction to be flung in.
            if (aim.lengthSqr() < 0.0001) continue;
            item.setDeltaMovement(aim.normalize().scale(1.8));
            // hurtMarked makes the server push the new velocity to clients.
            item.hurtMarked = true;
            // The pickup delay is cleared, so flung items can be picked up at once.
            item.setNoPickUpDelay();
            flung++;
        }

        // The caster takes an item's shape for the dash
        CompoundTag tag = caster.getPersistentData();
        takeSwordShape(caster, tag);
        tag.putInt("puppetSwordDash", 40);
        // The target is cleared when none is given, so a stale target from an earlier dash is not
        // chased.
        if (target != null) tag.putUUID("puppetSwordTarget", target.getUUID());
        else tag.remove("puppetSwordTarget");
        // Direction used without a target - where the caster was looking when they dashed
        Vec3 blind = caster.getLookAngle();
        tag.putDouble("puppetSwordDirX", blind.x);
        tag.putDouble("puppetSwordDirY", blind.y);
        tag.putDouble("puppetSwordDirZ", blind.z);
        // Capped at 20 so that the dash multiplier in swordDashTick never goes above 1.5 + 2.0.
        tag.putInt("puppetSwordDashItems", Math.min(flung, 20));
        // Identifies this dash, so each entity is hit once per dash rather than once per tick
        tag.putInt("puppetSwordDashStart", caster.tickCount);
        EventManager.addToRegularLoop(caster, EFunctions.PUPPET_SWORD_DASH_TICK.get());

        // Gravity stays off for the whole dash and is restored in endDash.
        caster.setNoGravity(true);
        driveCharge(caster, target, blind);

        level.sendParticles(ParticleTypes.SWEEP_ATTACK, caster.getX(), caster.getY() + caster.getBbHeight() * 0.6, caster.getZ(), 8, 0.4, 0.4, 0.4, 0);
        level.playSound(null, caster.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    // Morphs the caster into an item for the dash, unless they already wear a morph
    private static void takeSwordShape(LivingEntity caster, CompoundTag tag) {
        // The shape flag is only set when this call created the morph, so endDash never strips a
        // morph the caster already had.
        if (MorphUtil.hasMorph(caster)) return;
        if (MorphUtil.morph(caster, EntityType.ITEM, false)) tag.putBoolean("puppetSwordShape", true);
    }

    // The stored dash target, resolved to an entity
    @Nullable
    private static LivingEntity swordTarget(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        // Only the caster's current level is searched, so a target in another dimension resolves
        // to null.
        if (!tag.hasUUID("puppetSwordTarget") || !(caster.level() instanceof ServerLevel level)) return null;
        return level.getEntity(tag.getUUID("puppetSwordTarget")) instanceof LivingEntity living ? living : null;
    }

    // Flies the caster's body at the target when there is one, otherwise along the given direction.
    private static void driveCharge(LivingEntity caster, @Nullable LivingEntity target, Vec3 blindAim) {
        Vec3 aim = target == null ? blindAim : target.getEyePosition().subtract(caster.getEyePosition());
        if (aim.lengthSqr() < 0.0001) return;
        // Velocity is reset to DASH_SPEED every tick, so the dash keeps a constant speed instead
        // of decaying.
        caster.setDeltaMovement(aim.normalize().scale(DASH_SPEED));
        caster.hurtMarked = true;
        // Clearing fall distance stops a long dash from building up fall damage.
        caster.fallDistance = 0;
    }

    // The stored dash direction, or the current look direction when none was stored
    private static Vec3 chargeDirection(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        Vec3 stored = new Vec3(
                tag.getDouble("puppetSwordDirX"),
                tag.getDouble("puppetSwordDirY"),
                tag.getDouble("puppetSwordDirZ"));
        // Absent direction keys read as zero, which falls back to the current look direction.
        return stored.lengthSqr() < 0.0001 ? caster.getLookAngle() : stored;
    }

    // The dash: re-points the body at its target every tick and deals a one-shot hit to
    // anything it crosses
    public static void swordDashTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        int remaining = tag.getInt("puppetSwordDash");
        // The dash ends when its timer runs out or the ability can no longer be used
        if (remaining <= 0 || !BeyonderUtil.canUseAbility(caster, ItemInit.POLTERGEIST.get())) {
            endDash(caster);
            return;
        }
        tag.putInt("puppetSwordDash", remaining - 1);

        // Chase the target while it is alive, otherwise keep flying the stored direction
        LivingEntity target = swordTarget(caster);
        boolean chasing = target != null && target.isAlive();
        driveCharge(caster, chasing ? target : null, chargeDirection(caster));
        // Reaching the target ends the dash on the next tick
        if (chasing && caster.distanceToSqr(target) <= 4.0) tag.putInt("puppetSwordDash", 1);
        // Each flung item adds 0.1 to a 1.5 multiplier. For example, power 10 with 5 items gives
        // 10 × 2.0 = 20 per hit. The 20-item cap limits the multiplier to 3.5.
        float damage = power(caster) * (1.5F + tag.getInt("puppetSwordDashItems") * 0.1F);
        int dashId = tag.getInt("puppetSwordDashStart");
        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(caster,
                caster.getBoundingBox().inflate(1.2))) {
            // Projectiles in the way are struck as well
            if (entity instanceof LOTMProjectile projectile) {
                // The float damage is truncated, so 7.9 becomes 7.
                projectile.lotmHurt((int) damage);
            } else if (entity instanceof LivingEntity victim) {
                if (BeyonderUtil.areAllies(caster, victim)) continue;
                // The mark holds the caster's tick count from the dash start, so a victim already
                // struck in this dash is skipped on later ticks. A new dash starts at a different
                // tick count, so the same victim can be hit again.
                if (victim.getPersistentData().getInt("puppetSwordDashMark") == dashId) continue;
                victim.getPersistentData().putInt("puppetSwordDashMark", dashId);
                victim.hurt(BeyonderUtil.genericSource(caster, victim), damage);
            }
        }
        if (caster.level() instanceof ServerLevel level)
            level.sendParticles(ParticleTypes.CRIT, caster.getX(), caster.getY() + caster.getBbHeight() * 0.5, caster.getZ(), 4, 0.3, 0.3, 0.3, 0.05);
    }

    public static void endDash(LivingEntity caster) {
        // With no dash stored this returns straight away, so repeated calls do nothing.
        if (!caster.getPersistentData().contains("puppetSwordDash")) return;
        CompoundTag tag = caster.getPersistentData();
        tag.remove("puppetSwordDash");
        tag.remove("puppetSwordDashItems");
        tag.remove("puppetSwordDashStart");
        tag.remove("puppetSwordTarget");
        tag.remove("puppetSwordDirX");
        tag.remove("puppetSwordDirY");
        tag.remove("puppetSwordDirZ");
        // Wraith form keeps gravity off, so it is left that way
        if (!WraithTransformation.isWraithForm(caster)) caster.setNoGravity(false);
        // Only a morph made by takeSwordShape is undone here.
        if (tag.getBoolean("puppetSwordShape")) {
            tag.remove("puppetSwordShape");
            if (MorphUtil.hasMorph(caster)) MorphUtil.unmorph(caster);
        }
        EventManager.removeFromRegularLoop(caster, EFunctions.PUPPET_SWORD_DASH_TICK.get());
    }

    // ------------------------------------------------------------------ Restrict

    // Binds the target in place for 3 seconds at Sequence 4, one more second per sequence above,
    // dealing half of the caster's power as damage every second.
    public static boolean restrict(LivingEntity caster, LivingEntity target) {
        if (!(caster.level() instanceof ServerLevel level)) return false;
        // 60 ticks is 3 s at Sequence 4. Sequence 1 gives 120 ticks, which is 6 s.
        int duration = 60 + (4 - BeyonderUtil.getSequence(caster)) * 20;

        CompoundTag targetData = target.getPersistentData();
        // Binding a target again overwrites its timer, power and owner.
        targetData.putInt("puppetRestrictTimer", duration);
        // Damage lands on every tick where the remaining time is a multiple of 20. A 60-tick bind
        // hits at 60, 40 and 20, which is three hits; with power 10 each hit does 5.
        targetData.putFloat("puppetRestrictPower", power(caster) / 2);
        targetData.putUUID("puppetRestrictOwner", caster.getUUID());
        EventManager.addToRegularLoop(target, EFunctions.PUPPET_RESTRICT_TICK.get());

        BeyonderUtil.forceStopMoving(target, duration);
        holdStill(target);

        level.sendParticles(ParticleTypes.CRIMSON_SPORE, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 30, 0.4, 0.6, 0.4, 0.02);
        level.playSound(null, target.blockPosition(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.PLAYERS, 1.0F, 0.6F);
        if (target instanceof Player player)
            player.displayClientMessage(
                    Component.literal("Your own clothes pull tight around you.").withStyle(ChatFormatting.DARK_RED),
                    true);
        return true;
    }

    // Mobs also have their AI switched off; releaseRestrict turns it back on only if this did it.
    private static void holdStill(LivingEntity target) {
        if (target instanceof Mob mob && !mob.isNoAi()) {
            mob.setNoAi(true);
            target.getPersistentData().putBoolean("puppetRestrictNoAi", true);
        }
    }

    public static void restrictTick(LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;
        CompoundTag tag = target.getPersistentData();
        int remaining = tag.getInt("puppetRestrictTimer");
        if (remaining <= 0) {
            releaseRestrict(target);
            return;
        }
        tag.putInt("puppetRestrictTimer", remaining - 1);
        // The stop is refreshed every tick for 40 ticks, so it stays in force until the bind is
        // released.
        BeyonderUtil.forceStopMoving(target, 40);

        if (remaining % 20 == 0) {
            // Damage is credited to the binder while they can still be found
            LivingEntity binder = binder(target);
            // If the binder cannot be found, the target is credited as the damage source.
            target.hurt(BeyonderUtil.genericSource(binder == null ? target : binder, target),
                    tag.getFloat("puppetRestrictPower"));
        }
        if (target.level() instanceof ServerLevel level && remaining % 10 == 0)
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 3, 0.3, 0.4, 0.3, 0.01);
    }

    @Nullable
    private static LivingEntity binder(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.hasUUID("puppetRestrictOwner") || !(target.level() instanceof ServerLevel level)) return null;
        return level.getEntity(tag.getUUID("puppetRestrictOwner")) instanceof LivingEntity living ? living : null;
    }

    public static void releaseRestrict(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        // With no bind stored this returns straight away, so repeated calls do nothing.
        if (!tag.contains("puppetRestrictTimer")) return;
        tag.remove("puppetRestrictTimer");
        tag.remove("puppetRestrictPower");
        tag.remove("puppetRestrictOwner");
        // AI is re-enabled only when holdStill switched it off, so mobs that had no AI beforehand
        // stay that way.
        if (tag.getBoolean("puppetRestrictNoAi")) {
            tag.remove("puppetRestrictNoAi");
            if (target instanceof Mob mob) mob.setNoAi(false);
        }
        EventManager.removeFromRegularLoop(target, EFunctions.PUPPET_RESTRICT_TICK.get());
    }

    // ------------------------------------------------------------------ shared

    public static Component modeDisplay(int mode) {
        MutableComponent component = switch (mode) {
            case 2 -> Component.literal("Attack").withStyle(ChatFormatting.RED);
            case 3 -> Component.literal("Restrict").withStyle(ChatFormatting.DARK_RED);
            default -> Component.literal("Control").withStyle(ChatFormatting.LIGHT_PURPLE);
        };
        return component;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use to tear the ground up and hurl it at a target, walling them in where it lands. Everything thrown puts itself back."));
        tooltipComponents.add(Component.literal("Each shape cools down on its own.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(ModeAliasItem.nextShapeLine(this, 1));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("150").withStyle(ChatFormatting.DARK_PURPLE)));
        // These figures are the Sequence 4 values from modeCooldown and do not follow the caster's
        // sequence. Keep them in step with modeCooldown.
        tooltipComponents.add(Component.literal("Cooldowns: Control 10s, Attack 7s, Restrict 9s").withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Only ranks above 0 when a target exists.
        return target != null ? 45 : 0;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // Left-clicking with nothing targeted sends the mode-cycle packet.
        return new PoltergeistCycleC2S();
    }
}
