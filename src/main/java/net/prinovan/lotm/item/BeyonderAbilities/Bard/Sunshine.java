/*
 * Implements a toggleable Bard ability: using it flips a persistent-data flag and registers a
 * per-tick handler on the entity's regular event loop. While the flag stays set and the ability
 * remains usable, each tick advances a ramp counter toward 100, tints nearby non-allied players,
 * deals purification damage every tenth tick, spawns light entities once, emits particles and
 * drains spirituality. When the flag clears or the ability becomes unusable, the handler removes
 * itself and resets all three tag keys, so the next activation starts again at zero ramp and
 * respawns the lights.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.entity.SunshineLightEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class Sunshine extends LeftClickHandlerSkillP{

    public Sunshine(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 8, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed check returns FAIL before any cooldown or spirituality is charged.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Cooldown, cost and the toggle run only on the server, so the client's copy of the
        // persistent tag is never flipped.
        if (!level.isClientSide()) {
            addCooldown(player);
            useSpirituality(player);
            daytime(player);
        }
        return InteractionResult.SUCCESS;
    }

    private void daytime(LivingEntity player){
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();
            boolean day = tag.getBoolean("bardDaytime");
            // The old value is stored negated, and the message is built from the old value, so
            // day=false prints "On".
            tag.putBoolean("bardDaytime", !day);
            if (player instanceof Player humanPlayer) {
                humanPlayer.displayClientMessage(Component.literal("Sunshine Turned " + (day ? "Off" : "On"))
                        .withStyle(ChatFormatting.YELLOW)
                        .withStyle(ChatFormatting.BOLD), true
                );
            }
            // The handler is registered on both toggles, including switching off; on its next tick
            // daytimeTick sees the flag false, takes its else branch, removes itself and clears
            // the ramp and spawn markers.
            EventManager.addToRegularLoop(player, EFunctions.DAYTIME.get());
        }
    }

    public static void daytimeTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        // This one value is the search radius for targets, the radius of the particle and light
        // spheres, and the base for purification damage (damage / 3).
        int damage = (int) BeyonderUtil.getDamage(living, ItemInit.SUNSHINE.get());
        if (BeyonderUtil.canUseAbility(living, ItemInit.SUNSHINE.get()) && tag.getBoolean("bardDaytime")) {
            // Effect strength ramps up over the first 100 ticks
            int rampTick = tag.getInt("daytimeRampTick");
            if (rampTick < 100) tag.putInt("daytimeRampTick", rampTick + 1);
            // rampTick is read before the increment, so the first active tick has progress 0.
            // Example: rampTick 50 gives progress 0.5, intensity 100, and overlay values 100, 100,
            // 90, 30.
            float progress = Math.min(rampTick / 100f, 1f);
            int intensity = (int)(200 * progress);
            for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(living, damage)) {
                if (target instanceof Player) {
                    BeyonderUtil.setColorOverlay(target, 10, intensity, intensity, (int)(intensity * 0.9f), (int)(intensity * 0.3f));
                }
                // The modulo uses the caster's tickCount, so every purifiable target is hit on the
                // same tick, at most once per 10 ticks.
                if (BeyonderUtil.isPurifiable(target) && living.tickCount % 10 == 0) {
                    BeyonderUtil.applyPurificationDamage(living, target, damage / 3f, 5f);
                }
            }
            // The marker keeps lights to one spawn per activation; the else branch clears it.
            if (!tag.getBoolean("daytimeLightSpawned")) {
                spawnLightEntities(living, damage);
                tag.putBoolean("daytimeLightSpawned", true);
            }
            spawnDaytimeParticles(living, damage, progress);
            BeyonderUtil.useSpirituality(living, 20);
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.DAYTIME.get());
            tag.putBoolean("bardDaytime", false);
            tag.putBoolean("daytimeLightSpawned", false);
            tag.putInt("daytimeRampTick", 0);
        }
    }

    private static void spawnDaytimeParticles(LivingEntity living, int radius, float progress) {
        if (!(living.level() instanceof ServerLevel serverLevel)) return;
        // Particles are emitted only on even ticks.
        if (living.tickCount % 2 != 0) return;
        // The radius is capped at 24 and scaled by progress, and the +1 keeps at least one
        // particle at progress 0. Example: radius 30, progress 0.5 gives 12 + 1 = 13.
        int count = (int)(Math.min(radius, 24) * progress) + 1;
        BeyonderUtil.spawnParticlesInSphere(serverLevel, living.getX(), living.getY() + 1, living.getZ(), radius, count, 0, 0, 0, ParticleTypes.END_ROD);
    }

    /**
     * Places lights at the Fibonacci-sphere points of the given radius, then six more 4 blocks
     * from the owner along each axis, whatever the radius.
     */
    private static void spawnLightEntities(LivingEntity owner, int radius) {
        Level level = owner.level();
        List<double[]> offsets = generateSphereOffsets(radius);
        for (double[] offset : offsets) {
            SunshineLightEntity entity = new SunshineLightEntity(EntityInit.DAYTIME_LIGHT.get(), level);
            entity.init(owner, offset[0], offset[1], offset[2]);
            entity.setPos(owner.getX() + offset[0], owner.getY() + offset[1], owner.getZ() + offset[2]);
            level.addFreshEntity(entity);
        }
        double[][] cardinalOffsets = {
                {4, 0, 0}, {-4, 0, 0}, {0, 4, 0}, {0, -4, 0}, {0, 0, 4}, {0, 0, -4}
        };
        for (double[] offset : cardinalOffsets) {
            SunshineLightEntity entity = new SunshineLightEntity(EntityInit.DAYTIME_LIGHT.get(), level);
            entity.init(owner, offset[0], offset[1], offset[2]);
            entity.setPos(owner.getX() + offset[0], owner.getY() + offset[1], owner.getZ() + offset[2]);
            level.addFreshEntity(entity);
        }
    }

    // Evenly spreads points over a sphere surface using the golden angle (Fibonacci sphere)
    private static List<double[]> generateSphereOffsets(double radius) {
        // Roughly one point per 64 square blocks of sphere surface, with a minimum of 1. Example:
        // radius 16 gives 4π·256/64 ≈ 50.3, so 50 points, and radius 4 gives 3.
        int numPoints = Math.max(1, (int)(4 * Math.PI * radius * radius / 64.0));
        List<double[]> offsets = new ArrayList<>(numPoints);
        double goldenAngle = Math.PI * (3 - Math.sqrt(5));

        for (int i = 0; i < numPoints; i++) {
            // y steps evenly from 1 down to -1. A single point sits at y = 0, which also avoids
            // dividing by zero.
            double y = numPoints == 1 ? 0 : 1 - (double)i / (numPoints - 1) * 2;
            // The max guards against a slightly negative value from rounding when y is ±1.
            double r = Math.sqrt(Math.max(0, 1 - y * y));
            // Rotating each point by the golden angle (about 2.4 rad) keeps successive points from
            // lining up in columns.
            double theta = goldenAngle * i;
            offsets.add(new double[]{
                    Math.cos(theta) * r * radius,
                    y * radius,
                    Math.sin(theta) * r * radius
            });
        }
        return offsets;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Enable or disable Daytime. If enabled, light will be summoned all around you, damaging all shadows and purifiable entities."));
        // The 100 and 20 are literal text and are not read from the values passed to the
        // constructor.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.persecond")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // item is cast to Integer, so any other type throws ClassCastException. The returned
        // packet pairs that integer with a new SUN_HALO stack.
        return new UpdateItemInHandC2S((Integer)item, new ItemStack(ItemInit.SUN_HALO.get()));
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @NotNull
    public Component getName(ItemStack pStack) {
        // copy() leaves the superclass's component unmodified when the yellow style is applied.
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }
}
