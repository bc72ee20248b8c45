/*
 * Toggles a persistent shadow-melting state on the caster. While the state is on, a
 * once-per-second server tick drains spirituality, spreads shadow ground, damages nearby
 * non-allies standing near shadow and emits smoke. Using the item flips the
 * "secretsSupplicantBoiling" flag in the entity's persistent data and registers shadowMeltingTick
 * with the event loop. The tick removes itself whenever the flag is off or the ability can no
 * longer be used, so turning the state off takes effect on the next tick. getPriority also reads
 * the flag to decide when an automated user should switch it.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class EnableDisableShadowMelting extends SimpleAbilityItem {
    public EnableDisableShadowMelting(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 5, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // checkAll gates everything: on failure nothing toggles and no cooldown or spirituality is
        // charged.
        if (!checkAll(player)) return InteractionResult.FAIL;
        enableOrDisableBoil(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void enableOrDisableBoil(LivingEntity player) {
        if (!player.level().isClientSide) {
            CompoundTag tag = player.getPersistentData();
            // A missing key reads as false, so the first use on an entity turns melting on.
            boolean boiling = tag.getBoolean("secretsSupplicantBoiling");
            tag.putBoolean("secretsSupplicantBoiling", !boiling);
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(
                        Component.literal("Shadow Melting Turned " + (!boiling ? "On" : "Off"))
                                .withStyle(ChatFormatting.GRAY)
                                .withStyle(ChatFormatting.BOLD), true
                );
            }
            // The tick is registered on every toggle, including off. Turning off works because the
            // next tick sees the false flag and removes itself.
            EventManager.addToRegularLoop(player, EFunctions.SHADOW_BOILING_TICK.get());
        }
    }

    public static void shadowMeltingTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide) return;
        CompoundTag tag = living.getPersistentData();
        boolean shadowMelting = tag.getBoolean("secretsSupplicantBoiling");
        // Either condition ends the effect, since the tick takes itself off the loop and returns.
        // Toggling off and losing access to the ability both stop melting this way.
        if (!BeyonderUtil.canUseAbility(living, ItemInit.SHADOW_MELTING.get()) || !shadowMelting) {
            EventManager.removeFromRegularLoop(living, EFunctions.SHADOW_BOILING_TICK.get());
            return;
        }

        // Everything below runs only when the entity's own tickCount is a multiple of 20, which is
        // once per second at the normal tick rate.
        if (living.tickCount % 20 != 0) return;
        // The caster needs more than 100 spirituality. Secrets Supplicant pathway users pay 100
        // per pass and others pay 150. At 100 or below nothing is drained and the tick is taken
        // off the loop, but this pass still spreads shadow and melts below, and the flag stays
        // set.
        if (BeyonderUtil.getSpirituality(living) > 100) {
            if (BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.SECRETSSUPPLICANT.get())) {
                BeyonderUtil.useSpirituality(living, 100);
            } else {
                BeyonderUtil.useSpirituality(living, 150);
            }
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.SHADOW_BOILING_TICK.get());
        }
        // The ability's damage value, truncated to an int, is also the radius for the shadow
        // ground, the entity search and the particle disc, and the base for melt damage.
        int damage = (int) BeyonderUtil.getDamage(living, ItemInit.SHADOW_MELTING.get());
        BeyonderUtil.setShadowGroundServer(living, damage, 40);

        LivingEntity turnedBy = null;

        // Targets must be strictly closer than damage blocks and close to shadow. A shadow ruler
        // is never melted. The first ruler that canTurnShadow against the caster is remembered and
        // afterwards melts the caster instead, once per pass however many rulers qualify.
        for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(living, damage)) {
            if (livingEntity.distanceTo(living) < damage && BeyonderUtil.closeToShadow(livingEntity)) {
                if (SecretsSupplicantClass.isShadowRuler(livingEntity)) {
                    if (turnedBy == null && SecretsSupplicantClass.canTurnShadow(living, livingEntity)) {
                        turnedBy = livingEntity;
                    }
                    continue;
                }
                melt(living, livingEntity, damage);
            }
        }
        if (turnedBy != null) {
            melt(turnedBy, living, damage);
        }

        // Emit smoke particles from random BLACK blocks within shadow radius
        ServerLevel serverLevel = (ServerLevel) living.level();
        // Floor keeps negative positions in the correct block column.
        int ex = (int) Math.floor(living.getX());
        int ez = (int) Math.floor(living.getZ());
        RandomSource random = living.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -damage; dx <= damage; dx++) {
            for (int dz = -damage; dz <= damage; dz++) {
                // Keeps a disc rather than the square. With damage 3 the 7 by 7 square has 49
                // spots and 29 pass, so about 0.6 smoke particles are expected per pass after the
                // 1 in 50 roll below.
                if (dx * dx + dz * dz > damage * damage) continue;
                if (random.nextInt(50) != 0) continue; // ~2% chance per spot
                int bx = ex + dx;
                int bz = ez + dz;
                // The shift turns block x and z into chunk coordinates. getChunkNow gives null for
                // chunks that are not loaded, so the scan skips them instead of loading them.
                LevelChunk chunk = serverLevel.getChunkSource().getChunkNow(bx >> 4, bz >> 4);
                if (chunk == null) continue;
                int surfaceY = (int) BeyonderUtil.findSurfaceY(living, bx, bz, serverLevel.dimension());
                // Only spots whose block just under the found surface is BLACK emit smoke. Each
                // particle sits 0.1 above the surface, offset up to 0.4 horizontally from the
                // block centre.
                pos.set(bx, surfaceY - 1, bz);
                if (!chunk.getBlockState(pos).is(BlockInit.BLACK.get())) continue;
                serverLevel.sendParticles(
                        ParticleTypes.LARGE_SMOKE,
                        bx + 0.5 + (random.nextDouble() - 0.5) * 0.8,
                        surfaceY + 0.1,
                        bz + 0.5 + (random.nextDouble() - 0.5) * 0.8,
                        1, 0, 0, 0, 0.02
                );
            }
        }
    }

    /**
     * Deals damage in three steps: a lava-type hurt of 70% of damage credited to the attacker,
     * then depraveWithDarkness with the same amount, then a direct health cut of at least 2. For
     * damage 10 that is hurt 7, then minus 5 health. If the result is 2 or less the target is
     * killed rather than left with that health.
     */
    private static void melt(LivingEntity attacker, LivingEntity target, int damage) {
        target.hurt(BeyonderUtil.lavaSource(attacker, target), damage * 0.7f);
        SecretsSupplicantClass.depraveWithDarkness(attacker, target, damage * 0.7f);
        float newHealth = target.getHealth() - Math.max(2.0f, damage * 0.5f);
        if (newHealth <= 2.0f) {
            target.kill();
        } else {
            target.setHealth(newHealth);
        }
    }


    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, disable or enable your shadow melting. If enabled, your shadow size will be increased and you will create an area of shadow boiling which will hurt any entity near the ground with lava/magic damage."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("100").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);

    }
    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }
    /**
     * Returns 35 when a target exists and melting is off, so it gets switched on for a fight.
     * Returns 60 when there is no target and melting is on, so it gets switched off. Otherwise
     * returns 0.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        CompoundTag tag = livingEntity.getPersistentData();
        boolean boiling = tag.getBoolean("secretsSupplicantBoiling");
        if (target != null && !boiling){
            return 35;
        } else if (target == null && boiling){
            return 60;
        }
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }
}
