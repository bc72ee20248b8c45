/*
 * Toggles a shadow form kept as the "shadowAscetic" boolean in the user's persistent data, and
 * registers shadowAsceticTick in the EventManager regular loop to run the form. While the flag is
 * set, the tick charges spirituality, keeps the user silent and invisible, hurts them in sunlight,
 * stops flight, and steers mobs toward dark cells. Once the flag is cleared, the tick restores the
 * user and removes itself from the loop. Separate event handlers read the same flag to cancel
 * melee attacks and to teleport players into dark cells they right-click. Left-clicking swaps the
 * held item for Shadow Manipulation.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

import org.jetbrains.annotations.NotNull;

public class ShadowAscetic extends LeftClickHandlerSkillP {

    public ShadowAscetic(Properties pProperties) {
        super(pProperties, BeyonderClassInit.SECRETSSUPPLICANT, 7, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // If checkAll fails, the flag is not toggled and no cooldown or spirituality is charged.
        if (!checkAll(player)) {return InteractionResult.FAIL;}
        shadowAscetic(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs on the server only. The tick function is registered on both toggles. When the form
     * turns off, the next tick takes its off branch, which restores silence and scale and
     * unregisters the function.
     */
    private void shadowAscetic(LivingEntity player) {
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();
            boolean ascetic = tag.getBoolean("shadowAscetic");
            tag.putBoolean("shadowAscetic",!ascetic);
            EventManager.addToRegularLoop(player, EFunctions.SHADOW_ASCETIC_TICK.get());
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("Shadow Ascetic Form: " + (!ascetic ? "On" : "Off")).withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD),true);
            }
            // Shrinks the user even when toggling off. The off branch of shadowAsceticTick then
            // resets the scale to 1.0.
            BeyonderUtil.setScale(player, 0.25F);
        }
    }

    public static void shadowAsceticTick(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();

            boolean aspect = tag.getBoolean("shadowAscetic");
            // Ends the form as soon as the user can no longer use the Shadow Ascetic item, before
            // anything else is applied this tick.
            if (aspect && !BeyonderUtil.canUseAbility(player, ItemInit.SHADOW_ASCETIC.get())) {
                tag.putBoolean("shadowAscetic", false);
                aspect = false;
            }

            if (aspect) {
                player.fallDistance = 0;
                player.setSilent(true);

                // Costs 3 spirituality per tick on the Secrets Supplicant pathway and 5 otherwise.
                // Below 3 only the stored flag is cleared. The local aspect stays true, so the
                // rest of this tick still runs, and the next tick takes the off branch.
                if (BeyonderUtil.getSpirituality(player) >= 3) {
                    if (BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.SECRETSSUPPLICANT.get())) {
                        BeyonderUtil.useSpirituality(player, 3);
                    } else {
                        BeyonderUtil.useSpirituality(player, 5);
                    }
                }
                else {
                    tag.putBoolean("shadowAscetic", false);
                }

                // Every 10 ticks the effects are reapplied. Jump lasts 20 ticks and invisibility
                // 40, so both outlast the interval and never lapse.
                if (player.tickCount % 10 == 0) {
                    BeyonderUtil.applyMobEffect(player, MobEffects.JUMP, 20, 2, false, false);
                    BeyonderUtil.setInvisible(player, true, 40);

                    if (BeyonderUtil.isInSunlight(player)) {
                        // Sunlight damage scales with current health. At 20 health a pulse deals
                        // 0.8, so the damage shrinks as health falls.
                        player.hurt(player.damageSources().magic(), player.getHealth() / 25);
                    }

                    if (!BeyonderUtil.isCreative(player)) {
                        BeyonderUtil.stopFlying(player);
                    }

                    if (!BeyonderUtil.closeToShadow(player)) {
                        // Away from shadow, the user is pushed down by 3 blocks per tick of
                        // velocity on each pulse.
                        player.setDeltaMovement(player.getDeltaMovement().add(0, -3, 0));
                    }

                    BeyonderUtil.applyMobEffect(player, MobEffects.MOVEMENT_SPEED, 10, 50, false, false);
                }

                // Mob-only AI, evaluated once every 60 ticks.
                if (player instanceof Mob mob && mob.tickCount % 60 == 0) {
                    LivingEntity target = mob.getTarget();

                    // A mob healthier than its target scans a 21×5×21 box around the target. It
                    // teleports to the first cell it finds with light at most 7 and two air
                    // blocks. Scan order starts at offset (-10,-2,-10), so this is the first
                    // match, not the nearest.
                    if (target != null && mob.getHealth() > target.getHealth()) {
                        BlockPos bestPos = null;
                        for (int x = -10; x <= 10; x++) {
                            for (int y = -2; y <= 2; y++) {
                                for (int z = -10; z <= 10; z++) {
                                    BlockPos checkPos = target.blockPosition().offset(x, y, z);
                                    if (mob.level().getMaxLocalRawBrightness(checkPos) <= 7 &&
                                            mob.level().isEmptyBlock(checkPos) &&
                                            mob.level().isEmptyBlock(checkPos.above())) {
                                        bestPos = checkPos;
                                        // This break leaves only the z loop. The checks after the
                                        // inner loops carry the exit out of the y and x loops.
                                        break;
                                    }
                                }
                                if (bestPos != null) {break;}
                            }
                            if (bestPos != null) {break;}
                        }
                        if (bestPos != null) {
                            mob.teleportTo((double)bestPos.getX() + 0.5, bestPos.getY(), (double)bestPos.getZ() + 0.5);
                        }
                    }
                    else if (BeyonderUtil.isInSunlight(mob)) {
                        // A mob without a weaker target that stands in sunlight searches the same
                        // box around itself. It keeps the dark, two-high air cell with the
                        // smallest squared distance, then paths there at speed 1.8 instead of
                        // teleporting.
                        BlockPos mobPos = mob.blockPosition();
                        BlockPos bestDarkPos = null;
                        double closestDistance = Double.MAX_VALUE;

                        for (int x = -10; x <= 10; x++) {
                            for (int y = -2; y <= 2; y++) {
                                for (int z = -10; z <= 10; z++) {
                                    BlockPos checkPos = mobPos.offset(x, y, z);
                                    if (mob.level().getMaxLocalRawBrightness(checkPos) <= 7 &&
                                            mob.level().isEmptyBlock(checkPos) &&
                                            mob.level().isEmptyBlock(checkPos.above())) {
                                        double distance = checkPos.distSqr(mobPos);
                                        if (distance < closestDistance) {
                                            closestDistance = distance;
                                            bestDarkPos = checkPos;
                                        }
                                    }
                                }
                            }
                        }
                        if (bestDarkPos != null) {
                            mob.getNavigation().moveTo((double)bestDarkPos.getX() + 0.5, bestDarkPos.getY(), (double)bestDarkPos.getZ() + 0.5, 1.8);
                        }
                    }
                }

                BeyonderUtil.setShadowGroundServer(player, 0, 20);
            }
            else {
                // Runs on any tick with the flag off. It undoes silence and scale and unregisters,
                // so the loop normally reaches this branch once after turning off.
                player.setSilent(false);
                BeyonderUtil.setScale(player, 1.0F);
                EventManager.removeFromRegularLoop(player, EFunctions.SHADOW_ASCETIC_TICK.get());
            }
        }
    }

    public static boolean isAscetic(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        // A missing key reads as false, so entities that never used the ability are not ascetic.
        return tag.getBoolean("shadowAscetic");
    }

    public static void asceticCannotAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Blocks every player attack while in form. The message is shown only on ticks that are
        // multiples of 20, to avoid spamming the action bar.
        if (!player.level().isClientSide() && isAscetic(player)) {
            event.setCanceled(true);

            if (player.tickCount % 20 == 0) {
                player.displayClientMessage(Component.literal("A shadow cannot strike anyone.").withStyle(ChatFormatting.RED), true);
            }
        }
    }

    // Cancel melee hits for Shadow Ascetic
    public static void asceticMeleeAttackEvent(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();

        // Covers mob attackers too, since it works on incoming damage rather than on the player
        // attack event. The direct entity must equal the causing entity, so projectile hits are
        // not cancelled.
        if (source.getDirectEntity() instanceof LivingEntity attacker) {
            if (source.getEntity() == attacker && isAscetic(attacker)) {
                if (source.is(DamageTypes.MOB_ATTACK) ||
                        source.is(DamageTypes.MOB_ATTACK_NO_AGGRO) ||
                        source.is(DamageTypes.PLAYER_ATTACK))
                    event.setCanceled(true);
            }
        }
    }

    public static void shadowAsceticRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();

        if (!player.level().isClientSide()) {
            BlockPos pos = event.getPos();
            CompoundTag tag = player.getPersistentData();
            boolean aspect = tag.getBoolean("shadowAscetic");

            if (aspect && !ProfaneTwists.isTeleportLocked(player)) {
                Level level = player.level();

                Direction face = event.getFace();
                // The destination is the cell next to the clicked face. Without a face it falls
                // back to the cell above the clicked block.
                BlockPos targetPos = face != null ? pos.relative(face) : pos.above();

                // Light is measured at the destination cell, not at the clicked block itself.
                int lightLevel = level.getMaxLocalRawBrightness(targetPos);
                // Uses the same darkness threshold as the mob scans: light 7 or less.
                if (lightLevel <= 7) {
                    double teleportY = targetPos.getY();
                    // When clicking a wall side, the player keeps their current height instead of
                    // taking the clicked block's Y.
                    if (face != null && face.getAxis().isHorizontal()) {
                        teleportY = player.getY();
                    }

                    player.teleportTo(targetPos.getX() + 0.5, teleportY, targetPos.getZ() + 0.5);
                    // Clears accumulated fall distance so the teleport cannot turn a fall in
                    // progress into landing damage.
                    player.fallDistance = 0;
                    level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, disable or enable your shadow asectic form. If enabled, you will appear as a shadow, " +
                "and can teleport to dark spots by right clicking them. If you are in sunlight however, you will take massive damage."));
        tooltipComponents.add(Component.literal("Left Click for Shadow Manipulation."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("25").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence,requiredClass.get()));
        super.baseHoverText(stack,level,tooltipComponents,tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    /**
     * AI priority cases: no target while in form gives 80. A target while out of form gives 25 if
     * farther than 6 blocks, else 0. A target while in form gives 60 if in sunlight or within 4
     * blocks. Any other case, including no target while out of form, gives 0.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        CompoundTag tag = livingEntity.getPersistentData();
        boolean ascetic = tag.getBoolean("shadowAscetic");
        if (target == null && ascetic) {return 80;
        } else if (target != null && !ascetic) {
            return livingEntity.distanceTo(target) > 6f ? 25 : 0;
        } else if (target != null && (BeyonderUtil.isInSunlight(livingEntity) || livingEntity.distanceTo(target) <= 4f)) {
            return 60;
        } else {
            return 0;
        }
    }

    @Override
    public <T>LeftClickType getleftClickEmpty(T item) {
        // The generic argument is cast to int as a hand slot, so callers must pass an Integer. The
        // packet carries that slot and a fresh Shadow Manipulation stack.
        return new UpdateItemInHandC2S((int)item, new ItemStack(ItemInit.SHADOW_MANIPULATION.get()));
    }
}
