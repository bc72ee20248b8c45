/*
 * Implements a Prisoner ability item that toggles a wraith form, kept as persistent-data flags on
 * the entity and changed only on the server. Activation sets the "wraithForm" and "isWraith"
 * flags, registers wraithFormTick in the event manager's regular loop, grants flight and tells
 * clients the entity is phasing. Deactivation clears the flags, ends possession, unregisters the
 * tick, restores physics and gravity, and lifts the body out of suffocating blocks. While the form
 * is active, wraithFormTick drains spirituality, refreshes flight and phasing, keeps players fed,
 * runs the bedrock guard, glass hiding, soul touch and pursuer shedding, and drops the form once
 * canUseAbility fails. Glass hiding stores its block in "wraithGlassHome"; mirrorStep enters or
 * leaves that block, and tickGlassHome punishes the wraith when the glass disappears.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.prinovan.lotm.beyonder.PrisonerClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncShouldntRenderInvisibilityPacketS2C;
import net.prinovan.lotm.networking.packet.SyncWraithFormS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ClientUtil;

import org.jetbrains.annotations.NotNull;

public class WraithTransformation extends SimpleAbilityItem {
    public WraithTransformation(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 5, 0, 100);
    }

    @Override
    public InteractionResult useAbility(Level world, LivingEntity entity, InteractionHand hand) {
        // The check runs on both sides, so a failing entity gets FAIL on the client as well as on
        // the server.
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        // The client stops here, so the cooldown and the toggle happen once, on the server.
        if (world.isClientSide()) {
            return InteractionResult.PASS;
        }

        // The cooldown applies both when entering and when leaving the form.
        addCooldown(entity);
        toggle(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isWraithForm(LivingEntity entity) {
        // A missing key reads as false, so an entity that never transformed counts as not in
        // wraith form.
        return entity.getPersistentData().getBoolean("wraithForm");
    }

    public static boolean isEvilSpirit(LivingEntity entity) {
        // Both conditions are needed: the form must be on and the sequence must be 4 or lower.
        return isWraithForm(entity) && BeyonderUtil.getSequence(entity) <= 4;
    }

    public static void toggle(LivingEntity entity) {
        if (entity.level().isClientSide()) return;

        if (isWraithForm(entity)) {
            deactivate(entity);
        } else {
            activate(entity);
        }

        if (entity instanceof Player player) {
            // The message is chosen after the switch, so it describes the new state.
            String message = isWraithForm(entity)
                    ? (isEvilSpirit(entity) ? "Your body falls away - and what is left of you has teeth." : "Your body falls away.")
                    : "You take on flesh again.";
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_PURPLE), true);
        }
    }

    private static void activate(LivingEntity entity) {
        // Any werewolf, partial or objectified state is ended before the wraith flags are set.
        WerewolfTransformation.untransform(entity);
        PartialTransformation.deactivate(entity);
        Objectification.deactivate(entity);

        CompoundTag tag = entity.getPersistentData();
        tag.putBoolean("wraithForm", true);
        tag.putBoolean("isWraith", true);

        // Registers the per-tick handler. It is removed again by deactivate, or by wraithFormTick
        // itself once it finds the flag cleared.
        EventManager.addToRegularLoop(entity, EFunctions.WRAITH_FORM_TICK.get());
        BeyonderUtil.startFlying(entity, driftSpeed(entity), 20);
        syncPhasing(entity, true);
    }

    private static float driftSpeed(LivingEntity entity) {
        // Worked values: Sequence 5 gives 0.05, Sequence 4 gives 0.058, Sequence 2 gives 0.074 and
        // Sequence 6 gives 0.042. A possessing Sequence 4 wraith drifts at 0.029.
        float drift = 0.05f + (5 - BeyonderUtil.getSequence(entity)) * 0.008f;
        // Possessing something halves the drift speed.
        return WraithPossession.isPossessing(entity) ? drift * 0.5f : drift;
    }

    public static void deactivate(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // Returns early when neither flag is set, so repeated calls do nothing. Each flag alone is
        // enough to trigger the cleanup.
        if (!tag.getBoolean("wraithForm") && !tag.getBoolean("isWraith")) return;

        tag.putBoolean("wraithForm", false);
        tag.putBoolean("isWraith", false);
        // Both stored positions are dropped. Otherwise holdBackFromBedrock could teleport to a
        // stale safe spot on the next activation.
        tag.remove("wraithGlassHome");
        tag.remove("wraithSafeSpot");

        // Leaving the form also ends any possession.
        WraithPossession.releaseFromWraith(entity);

        EventManager.removeFromRegularLoop(entity, EFunctions.WRAITH_FORM_TICK.get());
        BeyonderUtil.stopFlying(entity);
        entity.noPhysics = false;
        entity.setNoGravity(false);
        syncPhasing(entity, false);

        // Regaining a body inside a solid block would suffocate it.
        liftOutOfWalls(entity);
    }

    private static void syncPhasing(LivingEntity entity, boolean phasing) {
        // The server-side physics state is set to match what is sent to clients.
        entity.noPhysics = phasing;
        entity.setNoGravity(phasing);

        if (phasing) {
            // Turning on goes only to trackers and the entity itself, with a 40-tick duration that
            // wraithFormTick keeps renewing.
            LOTMNetworkHandler.sendToTrackingEntityAndSelf(entity, new SyncWraithFormS2C(true, entity.getUUID(), 40));
        } else {
            // Turning off goes to every player, so clients that are not tracking the entity also
            // clear it.
            LOTMNetworkHandler.sendToAllPlayers(new SyncWraithFormS2C(false, entity.getUUID(), 0));
        }
    }

    /**
     * Tells a player who starts tracking the entity that it is in wraith form.
     */
    public static void syncTo(LivingEntity tracked, ServerPlayer tracker) {
        // Nothing is sent for entities out of wraith form, since the client has no phasing to
        // clear.
        if (isWraithForm(tracked)) {
            LOTMNetworkHandler.sendToPlayer(new SyncWraithFormS2C(true, tracked.getUUID(), 40), tracker);
        }
    }

    /**
     * If the entity is standing in a suffocating block, moves it up to the
     * first two-block gap within 16 blocks above.
     */
    private static void liftOutOfWalls(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide()) return;

        BlockPos pos = entity.blockPosition();
        // Only the block at the entity's feet position is tested. If that block does not
        // suffocate, the entity stays where it is.
        if (!level.getBlockState(pos).isSuffocating(level, pos)) return;

        // Needs two stacked non-suffocating blocks. For example, with feet at y=60 in stone, stone
        // at y=61 and air at y=62 and y=63, dy is 2 and the entity lands centred at y=62. If no
        // such gap exists within 16 blocks, the entity is not moved.
        for (int dy = 1; dy <= 16; dy++) {
            BlockPos above = pos.above(dy);
            if (!level.getBlockState(above).isSuffocating(level, above)
                    && !level.getBlockState(above.above()).isSuffocating(level, above.above())) {
                entity.teleportTo(above.getX() + 0.5, above.getY(), above.getZ() + 0.5);
                return;
            }
        }
    }

    /**
     * Runs every tick while in wraith form: drains spirituality, keeps flight
     * and client phasing refreshed, and applies the form's effects.
     */
    public static void wraithFormTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        // The flag was cleared somewhere else.
        if (!isWraithForm(entity)) {
            // The form was switched off elsewhere; clean up the rest.
            deactivate(entity);
            // The removal is repeated here because deactivate returns before its own removal when
            // both flags are already false.
            EventManager.removeFromRegularLoop(entity, EFunctions.WRAITH_FORM_TICK.get());
            return;
        }

        if (entity.tickCount % 20 == 0) {
            // Drained once a second: 12 at Sequence 5, 14 at Sequence 4, 16 at Sequence 3 and 10
            // at Sequence 6.
            BeyonderUtil.useSpirituality(entity, 12 + (5 - BeyonderUtil.getSequence(entity)) * 2);
        }

        // Refresh the flight grant so it never lapses while we drift.
        BeyonderUtil.startFlying(entity, driftSpeed(entity), 20);

        // Renew the client phasing well within its 40-tick duration.
        if (entity.tickCount % 10 == 0) {
            // Renewing every 10 ticks leaves 30 ticks of slack before the 40-tick phasing runs out
            // on the client.
            LOTMNetworkHandler.sendToTrackingEntityAndSelf(entity, new SyncWraithFormS2C(true, entity.getUUID(), 40));
        }

        if (entity instanceof Player player) {
            // Hunger is pinned full for the whole time the form lasts.
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(10f);
        }

        // Each helper throttles itself with tickCount, so calling all of them every tick is
        // expected.
        holdBackFromBedrock(entity);
        tickGlassHome(entity);
        soulTouch(entity);
        shedPursuers(entity);

        // Checked last, so this tick's effects still apply on the tick the form is lost.
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.WRAITH_TRANSFORMATION.get())) {
            deactivate(entity);
        }
    }

    /**
     * Once a second, makes nearby mobs drop the wraith as their target.
     */
    private static void shedPursuers(LivingEntity wraith) {
        // Runs only on ticks whose count is a multiple of 20.
        if (wraith.tickCount % 20 != 0) return;

        for (Mob mob : BeyonderUtil.getEntitiesNearby(wraith, Mob.class, 48)) {
            // Only mobs whose current target is this wraith are cleared, and nothing stops them
            // from picking it again later.
            if (mob.getTarget() == wraith) {
                mob.setTarget(null);
            }
        }
    }

    /**
     * Cancels attacks made by a player in wraith form.
     */
    public static void wraithCannotAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Only server-side attacks by a player in wraith form are affected.
        if (player.level().isClientSide() || !isWraithForm(player)) return;

        // Every such attack is cancelled. The message only shows on ticks divisible by 20, so
        // rapid swings cannot spam it, but swings on other ticks show nothing.
        event.setCanceled(true);
        if (player.tickCount % 20 == 0) {
            player.displayClientMessage(Component.literal("Your hands pass straight through them.").withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Hides the wraith from players whose actual sequence is not lower than
     * the wraith's sequence.
     */
    public static void concealFromWeaker(LivingEntity wraith) {
        if (!(wraith.level() instanceof ServerLevel serverLevel)) return;
        int wraithSeq = BeyonderUtil.getSequence(wraith);
        for (ServerPlayer other : serverLevel.players()) {
            // The comparison is greater-than-or-equal. With a Sequence 4 wraith, players at actual
            // Sequence 4 or 6 get the packet, and a Sequence 3 player does not.
            if (BeyonderUtil.getActualSequence(other) >= wraithSeq) {
                LOTMNetworkHandler.sendToPlayer(new SyncShouldntRenderInvisibilityPacketS2C(true, wraith.getUUID(), 60), other);
            }
        }
    }

    /**
     * Keeps the wraith out of bedrock and other unbreakable blocks by sending
     * it back to the last position it was not inside one.
     */
    private static void holdBackFromBedrock(LivingEntity wraith) {
        CompoundTag tag = wraith.getPersistentData();
        if (!insideImpassable(wraith)) {
            // The current block is recorded every tick the wraith is clear, so the saved spot is
            // at most one tick old.
            tag.putLong("wraithSafeSpot", wraith.blockPosition().asLong());
            return;
        }

        // Stop all movement before putting the body back.
        wraith.setDeltaMovement(Vec3.ZERO);
        // Marks the entity so the zeroed velocity is sent to the client.
        wraith.hurtMarked = true;

        // With no saved spot, the wraith is only stopped and stays inside the block.
        if (tag.contains("wraithSafeSpot")) {
            BlockPos safe = BlockPos.of(tag.getLong("wraithSafeSpot"));
            wraith.teleportTo(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5);
        }
        if (wraith instanceof Player p && wraith.tickCount % 20 == 0) {
            p.displayClientMessage(Component.literal("The world itself will not let you through.").withStyle(ChatFormatting.RED), true);
        }
    }

    private static boolean insideImpassable(LivingEntity wraith) {
        Level level = wraith.level();
        // Covers every block cell the bounding box touches, including the cells at its maximum
        // corner.
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(wraith.getBoundingBox().minX, wraith.getBoundingBox().minY, wraith.getBoundingBox().minZ),
                BlockPos.containing(wraith.getBoundingBox().maxX, wraith.getBoundingBox().maxY, wraith.getBoundingBox().maxZ))) {
            BlockState state = level.getBlockState(pos);
            // A negative destroy speed is how unbreakable blocks such as bedrock are marked, so
            // that check also catches blocks with other names.
            if (state.is(Blocks.BEDROCK) || state.is(BlockInit.UNBREAKABLE_BLOCK.get()) || state.getDestroySpeed(level, pos) < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forty-eight blocks at Sequence 5, 24 more for each sequence above it.
     */
    private static double mirrorRange(LivingEntity wraith) {
        // For example, Sequence 4 reaches 72 blocks, Sequence 3 reaches 96 and Sequence 6 reaches
        // 24.
        return 48 + (5 - BeyonderUtil.getSequence(wraith)) * 24;
    }

    /**
     * Leaves the current glass, or enters the hideable glass the wraith is
     * looking at. Returns whether it did anything.
     */
    public static boolean mirrorStep(LivingEntity wraith) {
        if (!(wraith.level() instanceof ServerLevel serverLevel)) return false;

        // While hiding, a step always leaves the glass, wherever the wraith is looking.
        if (wraith.getPersistentData().contains("wraithGlassHome")) {
            leaveGlass(wraith);
            return true;
        }

        Vec3 eye = wraith.getEyePosition();
        Vec3 end = eye.add(wraith.getLookAngle().scale(mirrorRange(wraith)));
        // Traces block outlines and ignores fluids, so a look through water can still reach glass.
        BlockHitResult hit = serverLevel.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, wraith));
        // A miss changes nothing and reports false.
        if (hit.getType() == HitResult.Type.MISS) return false;

        BlockState state = serverLevel.getBlockState(hit.getBlockPos());
        if (!PrisonerClass.isHideableGlass(state)) return false;
        // Possession is ended before entering, so the wraith is never in glass and possessing at
        // the same time.
        if (WraithPossession.isPossessing(wraith)) WraithPossession.releaseFromWraith(wraith);
        enterGlass(wraith, hit.getBlockPos());
        return true;
    }

    /**
     * Moves the wraith into the glass block and makes it invisible.
     */
    public static void enterGlass(LivingEntity wraith, BlockPos pos) {
        CompoundTag tag = wraith.getPersistentData();
        // The home is stored first because tickGlassHome and leaveGlass both read it.
        tag.putLong("wraithGlassHome", pos.asLong());

        // Centres the wraith on the block horizontally, with its feet at the block's bottom face.
        wraith.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        wraith.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // The 60-tick invisibility is renewed each tick by tickGlassHome for as long as the hiding
        // lasts.
        BeyonderUtil.setInvisible(wraith, true, 60);

        if (wraith.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 0.6f, 1.6f);
        }
        if (wraith instanceof Player player) {
            player.displayClientMessage(Component.literal("You settle into the glass.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /**
     * Ends hiding in glass and makes the wraith visible again.
     */
    public static void leaveGlass(LivingEntity wraith) {
        CompoundTag tag = wraith.getPersistentData();
        // Does nothing when not hiding, so shatterGlass and mirrorStep can call it freely.
        if (!tag.contains("wraithGlassHome")) return;

        tag.remove("wraithGlassHome");
        BeyonderUtil.setInvisible(wraith, false, 0);
        if (wraith instanceof Player player) {
            player.displayClientMessage(Component.literal("You pour back out of the glass.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /**
     * The glass the wraith hid in is gone: costs a quarter of max health,
     * never dropping below 1, and forces the wraith out.
     */
    private static void shatterGlass(LivingEntity wraith, BlockPos home) {
        float cost = wraith.getMaxHealth() * 0.25f;
        // Health is set directly rather than dealt as damage. With 20 max health, 12 current
        // becomes 7, while 4 current would drop to -1 and is held at 1.
        wraith.setHealth(Math.max(1, wraith.getHealth() - cost));

        if (wraith.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, home, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.8f);
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GLASS.defaultBlockState()),
                    home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5,
                    30, 0.3, 0.3, 0.3, 0.1);
        }
        // Removing the home key here stops the next tick from charging the cost again.
        leaveGlass(wraith);
        if (wraith instanceof Player player) {
            player.displayClientMessage(Component.literal("The glass goes, and it takes a piece of you with it.").withStyle(ChatFormatting.RED), true);
        }
    }

    private static void tickGlassHome(LivingEntity wraith) {
        CompoundTag tag = wraith.getPersistentData();
        if (!tag.contains("wraithGlassHome")) return;

        BlockPos home = BlockPos.of(tag.getLong("wraithGlassHome"));
        // Fires when the home block has been broken or replaced by anything that is not hideable
        // glass.
        if (!PrisonerClass.isHideableGlass(wraith.level().getBlockState(home))) {
            shatterGlass(wraith, home);
            return;
        }

        // Being moved away from the glass ends the hiding instead of pulling the wraith back.
        if (wraith.blockPosition().distSqr(home) > 4) {
            leaveGlass(wraith);
            return;
        }

        wraith.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Fall distance is reset each tick, so time spent in the glass adds no fall damage.
        wraith.fallDistance = 0;
        BeyonderUtil.setInvisible(wraith, true, 60);
    }

    /**
     * Every half second, weakens and slows non-allies the wraith touches. An
     * evil spirit reaches 4 blocks, hits harder, and also blinds and awes.
     */
    private static void soulTouch(LivingEntity wraith) {
        // Runs every 10 ticks.
        if (wraith.tickCount % 10 != 0) return;

        boolean evil = isEvilSpirit(wraith);
        // A possessing wraith does not touch anyone.
        if (WraithPossession.isPossessing(wraith)) return;

        // A plain wraith reaches 0.2 blocks for 60 ticks at amplifier 0 (level I). An evil spirit
        // reaches 4 blocks for 100 ticks at amplifier 1 (level II).
        double range = evil ? 4 : 0.2;
        int duration = evil ? 100 : 60;
        int amplifier = evil ? 1 : 0;

        for (LivingEntity target : BeyonderUtil.getEntitiesNearby(wraith, LivingEntity.class, range)) {
            // The wraith itself and its allies are skipped.
            if (target == wraith || BeyonderUtil.areAllies(wraith, target)) continue;

            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, amplifier));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier));
            target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, amplifier));

            if (evil) {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, duration, 0));
                net.prinovan.lotm.util.BeyonderUtil.applyAwe(target, 30);
            }
        }
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // The local player is consulted only on the physical client. Any other dist uses the
        // normal name.
        Component name = switch (FMLEnvironment.dist) {
            case CLIENT -> ClientUtil.localPlayerIsEvilSpirit()
                    ? Component.literal("Evil Spirit Transformation")
                    : super.getName(stack);
            default -> super.getName(stack);
        };
        // Copying first keeps the style from being written into the component returned by the
        // parent.
        return name.copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext worldIn, List<Component> tooltipIn, TooltipFlag flagIn) {
        // Reads the local player's sequence from client-side data, not from the stack.
        int seq = ClientSequenceData.getCurrentSequence();
        tooltipIn.add(Component.literal("Use to transform into a wraith. You turn pale and see-through, pass through blocks, fly freely, and cannot be tracked or touched by anything physical, but you have no hands to strike with. Passing through something leaves it weakened and slowed. Use again to revert."));

        // Uses the same Sequence 4 threshold as isEvilSpirit.
        if (seq <= 4) {
            tooltipIn.add(Component.literal("At Sequence 4 you become an evil spirit instead, drifting faster and damaging the living from 4 blocks away rather than having to pass through them.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        tooltipIn.add(Component.literal("Right click glass or ice to hide inside the block, or a living thing to possess it, and shift right click to leave. Breaking the glass while you are inside costs you a quarter of your health.").withStyle(ChatFormatting.GRAY));
        tooltipIn.add(Component.literal("Instead of dying you are sent to the spirit world, but you take extra damage from purification and lightning.").withStyle(ChatFormatting.RED));

        tooltipIn.add(Component.translatable("itemdescription.sprituality").append(Component.literal("12 per second, more the further you advance").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipIn.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipIn.add(getPathwayText(requiredClass.get()));
        tooltipIn.add(getClassText(requiredSequence, requiredClass.get()));
        baseHoverText(stack, worldIn, tooltipIn, flagIn);
    }

    @Override
    public int getPriority(LivingEntity attacker, LivingEntity target) {
        // Returns 45 whenever there is a target, and 0 when the target is null.
        return target != null ? 45 : 0;
    }
}
