/*
 * Casts chains at whatever living non-ally the caster is looking at, and keeps two per-entity
 * timers that hinder spirit-world use. useAbility finds the target with lookedAt and launches
 * twelve chain entities toward it from points around it. Spirituality and cooldown are spent only
 * when a target was found. The static hooks share state only through integer tick counters and an
 * owner UUID in each entity's persistent data: severOnMelee and bind set the counters, the query
 * methods read them, and victimTick must run every server tick for them to count down and expire.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.entity.BindingChainEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class Binding extends SimpleAbilityItem {
    /**
     * Split by the parity of the loop index, so six chains start below the target and six above
     * it.
     */
    private static final int CHAIN_COUNT = 12;
    /**
     * Reach of the look ray in blocks; a block in the way shortens it.
     */
    private static final double MAX_RANGE = 48.0;
    /**
     * Tick counter: severOnMelee sets it to 600 (30 s at 20 ticks per second), victimTick lowers
     * it by one per tick, and any value above 0 means severed.
     */
    private static final String SEVERED_TAG = "bindingSevered";
    /**
     * Tick counter set to 120 (6 s) by bind and lowered by victimTick; above 0 means chained.
     */
    private static final String CHAINED_TAG = "bindingChained";
    /**
     * UUID of the entity that applied the binding; victimTick removes it on the tick the chained
     * counter reaches 0.
     */
    private static final String OWNER_TAG = "bindingChainOwner";

    public Binding(Properties properties) {
        // The tooltip's 2500 spirituality and 30 second cooldown match these arguments, with 600
        // ticks being 30 s at 20 ticks per second.
        super(properties, BeyonderClassInit.PRISONER, 0, 2500, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // Runs on both sides, so a caster who fails the checks is rejected on the client as well.
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        // All chain spawning and spending happens on the server only.
        if (level.isClientSide()) return InteractionResult.PASS;

        LivingEntity target = lookedAt(livingEntity, MAX_RANGE);
        // With no target the cast fails without charging spirituality or starting the cooldown.
        if (target == null) {
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing there for the chains to find.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        RandomSource random = livingEntity.getRandom();
        // Half the chains start just below the target's feet, the other half high above it
        for (int i = 0; i < CHAIN_COUNT; i++) {
            double theta = random.nextDouble() * Math.PI * 2.0;
            // Each start point is a random angle and a horizontal distance of 3 to 10 blocks from
            // the target; for example, theta 0 and distance 5 gives x + 5 with z unchanged. Even
            // indices sit 0.5 below the feet, and odd ones sit 10 to 18 blocks above.
            double distance = 3.0 + random.nextDouble() * 7.0;
            double x = target.getX() + Math.cos(theta) * distance;
            double z = target.getZ() + Math.sin(theta) * distance;
            double y = i % 2 == 0
                    ? target.getY() - 0.5
                    : target.getY() + 10.0 + random.nextDouble() * 8.0;
            BindingChainEntity.launch(level, livingEntity, target, new Vec3(x, y, z));
        }

        // The null player argument plays the sound to everyone nearby, the caster included.
        level.playSound(null, target.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 2f, 0.5f);
        useSpirituality(livingEntity);
        addCooldown(livingEntity);
        return InteractionResult.SUCCESS;
    }

    //Returns the living, non-allied entity the caster is looking at, stopping at the first block in the way
    @Nullable
    private static LivingEntity lookedAt(LivingEntity caster, double range) {
        Vec3 eye = caster.getEyePosition();
        Vec3 end = eye.add(caster.getLookAngle().scale(range));
        // Only block colliders stop the ray and fluids are ignored; on a hit the search end moves
        // to that block, so targets behind walls can't be picked.
        HitResult blockHit = caster.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }
        // The search box is the caster's box swept along the ray and grown by one block. The
        // filter leaves out dead entities and allies. The squared length of the clipped ray is the
        // distance limit, so any entity up to the block hit qualifies, and the closest one is
        // returned.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(caster, eye, end,
                caster.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                entity -> entity instanceof LivingEntity candidate && candidate.isAlive() && !BeyonderUtil.areAllies(caster, candidate),
                eye.distanceToSqr(end));
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    public static boolean isSevered(LivingEntity livingEntity) {
        // A missing key reads as 0, so an entity that was never tagged is not severed.
        return livingEntity.getPersistentData().getInt(SEVERED_TAG) > 0;
    }

    public static boolean isChained(Entity entity) {
        return entity.getPersistentData().getInt(CHAINED_TAG) > 0;
    }

    private static Set<Item> spiritWorldAbilities() {
        // A new set is built on each call from the registry suppliers.
        return Set.of(ItemInit.BLINK.get(), ItemInit.TELEPORTATION.get(), ItemInit.TRAVELERSDOOR.get(),
                ItemInit.TRAVELERSDOORHOME.get(), ItemInit.CREATEDOOR.get(), ItemInit.EXILE.get(),
                ItemInit.CREATE_CONCEALED_SPACE.get(), ItemInit.DIMENSIONAL_SIGHT.get(),
                ItemInit.DOOR_LAYERING.get(), ItemInit.DOOR_MIRAGE.get(),
                ItemInit.UNDERWORLD_TRAVERSAL.get(), ItemInit.DOOR_TO_THE_UNDERWORLD.get());
    }

    public static boolean blocksAbility(LivingEntity livingEntity, Item item) {
        // Only the listed spirit-world abilities are blocked, and only while the severed counter
        // is positive.
        return isSevered(livingEntity) && spiritWorldAbilities().contains(item);
    }

    private static boolean isSealedArtifact(Item item) {
        return item == ItemInit.DEATHKNELL.get() || item == ItemInit.SYMPHONYOFHATRED.get()
                || item == ItemInit.CONCEALED_BUNDLE.get() || item == ItemInit.CONCEALED_DOOR.get();
    }

    public static void severOnMelee(LivingEntity attacker, LivingEntity target, DamageSource source) {
        // Each early return below leaves the target untouched. Only direct hits count:
        // projectiles, whose direct entity is not the attacker, and other damage types are
        // ignored. Only a sequence 0 Prisoner who is not allied with the target can sever.
        if (attacker.level().isClientSide() || attacker == target) {
            return;
        }
        if (source.getDirectEntity() != attacker) {
            return;
        }
        if (!source.is(DamageTypes.PLAYER_ATTACK) && !source.is(DamageTypes.MOB_ATTACK)) {
            return;
        }
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(attacker, BeyonderClassInit.PRISONER.get(), 0)) {
            return;
        }
        if (BeyonderUtil.areAllies(attacker, target)) {
            return;
        }
        // Particles appear only on a fresh sever; hitting an already severed target just resets
        // its timer.
        if (!isSevered(target) && target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
        }
        // The counter is overwritten rather than added to, so repeated hits restart the 30 seconds
        // instead of stacking.
        target.getPersistentData().putInt(SEVERED_TAG, 30 * 20);
    }

    public static void bind(LivingEntity target, @Nullable LivingEntity owner) {
        // An entity that is already chained is neither extended nor given a new owner until its
        // counter runs out.
        if (isChained(target)) {
            return;
        }
        target.getPersistentData().putInt(CHAINED_TAG, 6 * 20);
        // With a null owner, no owner key is written.
        if (owner != null) {
            target.getPersistentData().putUUID(OWNER_TAG, owner.getUUID());
        }
        BeyonderUtil.applyStun(target, 6 * 20);
        // This only covers the first ticks; victimTick repeats it on every tick of the binding.
        BeyonderUtil.forceStopMoving(target, 5);
        if (target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(), 30, 0.4, 0.6, 0.4, 0.2);
            serverLevel.playSound(null, target.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 2f, 0.6f);
        }
    }

    /**
     * Must run once per server tick for each entity; both counters stop at 0 because they are
     * lowered only while they are at least 1.
     */
    public static void victimTick(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) {
            return;
        }
        int severed = livingEntity.getPersistentData().getInt(SEVERED_TAG);
        if (severed >= 1) {
            livingEntity.getPersistentData().putInt(SEVERED_TAG, severed - 1);
            // While severed, any running spirit-world traversal is stopped on every tick, together
            // with its hurt amount.
            if (livingEntity.getPersistentData().getInt("spiritWorldTraversal") > 0) {
                livingEntity.getPersistentData().putInt("spiritWorldTraversal", 0);
                livingEntity.getPersistentData().putInt("spiritWorldTraversalHurtAmount", 0);
            }
        }
        int chained = livingEntity.getPersistentData().getInt(CHAINED_TAG);
        if (chained >= 1) {
            livingEntity.getPersistentData().putInt(CHAINED_TAG, chained - 1);
            BeyonderUtil.forceStopMoving(livingEntity, 5);
            // A value of 1 here means the counter has just been set to 0, so the owner lasts
            // exactly as long as the binding.
            if (chained == 1) {
                livingEntity.getPersistentData().remove(OWNER_TAG);
            }
        }
    }

    /**
     * Cancels the right-click on the server when a severed player uses one of the four sealed
     * artifacts.
     */
    public static void severedArtifactUse(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !isSevered(player)) {
            return;
        }
        if (!isSealedArtifact(event.getItemStack().getItem())) {
            return;
        }
        event.setCanceled(true);
        player.displayClientMessage(Component.literal("You are cut off from the Spirit World.")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // These numbers are literals and do not follow the constructor arguments or the tag
        // durations.
        tooltipComponents.add(Component.literal("Upon use, chains rise from the ground and fall from the sky to bind the target you're looking at for 6 seconds."));
        tooltipComponents.add(Component.literal("Passive: your melee hits sever targets from the spirit world for 30 seconds.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("2500").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
