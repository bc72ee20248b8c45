/*
 * Death Knell is a sealed artifact of risk 4. On use the server plays a shot sound, calls
 * summonDeathKnellBullet and puts the item on a 40-tick cooldown. The static firing method picks
 * the closest non-ally within 64 blocks that the holder is looking at and can see. It draws a
 * smoke line toward that target, or straight ahead when there is none, and deals 30 damage to it.
 * The holder is then hurt by 4 times the sealed-artifact drawback, and the use is reported through
 * SealedArtifact.used with whether anything was hit.
 */
package net.prinovan.lotm.item.SealedArtifacts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Death Knell, a revolver that tolls for whoever it is aimed at: each use fires a bullet at the
 * first enemy in the holder's sight, and the knell takes a little of the holder's life too (more
 * from a weaker holder).
 */
public class DeathKnell extends Item implements SealedArtifact {

    /**
     * This bounds both the search for targets and the length of the trail on a miss.
     */
    private static final double RANGE = 64.0;
    private static final float BULLET_DAMAGE = 30.0f;
    /**
     * 40 ticks is two seconds at 20 ticks per second.
     */
    private static final int COOLDOWN = 40;

    public DeathKnell(Properties properties) {
        super(properties);
    }

    @Override
    public int risk() {
        return 4;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // With a null player the sound goes to every nearby player, the user included. A pitch
            // of 1.5 sharpens the explosion sound.
            level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 1.5f);
            summonDeathKnellBullet(player);
            player.getCooldowns().addCooldown(this, COOLDOWN);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Fires a bullet along the holder's look at the nearest enemy in their sight. */
    public static void summonDeathKnellBullet(LivingEntity holder) {
        // Only the server fires the bullet, and the pattern variable supplies the ServerLevel that
        // sendParticles needs.
        if (!(holder.level() instanceof ServerLevel level)) return;
        LivingEntity hit = null;
        for (LivingEntity candidate : BeyonderUtil.getNonAlliesNearby(holder, RANGE)) {
            // A candidate must pass both isLookingAt, called with 3, and a clear line of sight, so
            // anything behind a wall is skipped.
            if (!BeyonderUtil.isLookingAt(holder, candidate, 3) || !holder.hasLineOfSight(candidate)) continue;
            // The closest candidate is kept. When two are at equal distance, the one met first
            // stays.
            if (hit == null || candidate.distanceTo(holder) < hit.distanceTo(holder)) {
                hit = candidate;
            }
        }
        Vec3 from = holder.getEyePosition();
        // The shot aims at the target's mid-height. With no target, the trail runs 64 blocks along
        // the look.
        Vec3 to = hit != null ? hit.position().add(0, hit.getBbHeight() / 2, 0) : from.add(holder.getLookAngle().scale(RANGE));
        // If from and to coincide, normalize gives a zero vector. The loop then draws nothing,
        // since the distance is zero.
        Vec3 step = to.subtract(from).normalize();
        // One smoke particle is drawn per block of distance. A target 10.5 blocks away gets 11
        // particles, at d = 0 through 10.
        for (double d = 0; d < from.distanceTo(to); d += 1.0) {
            Vec3 at = from.add(step.scale(d));
            level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
        if (hit != null) {
            hit.hurt(BeyonderUtil.genericSource(holder, hit), BULLET_DAMAGE);
        }
        // The holder is hurt whether or not the shot hit, by a magic source with no attacker. For
        // example, a drawback of 1.5 costs 6 health.
        holder.hurt(BeyonderUtil.magicSource(null, holder), 4.0f * BeyonderUtil.sealedArtifactDrawback(holder));
        // The last argument tells whether the shot found a target.
        SealedArtifact.used(holder, ItemInit.DEATHKNELL.get(), hit != null);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, fire a bullet at the first enemy in your sight.").withStyle(ChatFormatting.DARK_GRAY));
        tooltipComponents.add(Component.literal("Drawback: each shot tolls for you too, the more so the weaker you are.").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
