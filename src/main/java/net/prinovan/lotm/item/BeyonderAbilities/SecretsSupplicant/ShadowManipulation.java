/*
 * Implements a shadow trap ability whose server-side state lives entirely in an entity's
 * persistent NBT and is advanced by a per-entity tick handler. shadowManipulation either seeds a
 * 30-tick buildup timer on the target (caster sequence above 5) or a 60-tick expanding area timer
 * on the caster (sequence 5 or lower), and registers shadowManipulationTick in the EventManager
 * regular loop. Each tick decrements the timers, arms the trap when buildup ends, spawns shadow
 * cubes and paralysis while the trap runs, and unregisters the entity once all three timers read
 * zero. Left-clicking empty swaps the held item to Shadow Curse.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.events.LivingTickEvent;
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
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class ShadowManipulation extends LeftClickHandlerSkillP {
    public ShadowManipulation(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 7, 120, 240, 30, 30);
    }

    /**
     * Entity-targeted use. On the server, a failed checkAll returns FAIL before any cooldown or
     * spirituality is spent; otherwise the costs are paid before the trap is placed. The client
     * always reports SUCCESS. At sequence 5 or lower, shadowManipulation ignores the target and
     * starts the area version on the caster.
     */
    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        if (!player.level().isClientSide()) {
            if(!checkAll(player)) {
                return InteractionResult.FAIL;
            }
            addCooldown(player);
            useSpirituality(player);
            shadowManipulation(player, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Use without a target does something only at sequence 5 or lower. There it casts the area
     * version on the caster, with a 450 spirituality cost and a 360 cooldown override. At higher
     * sequences it still returns SUCCESS once checkAll passes, and spends nothing. Unlike the
     * entity path, checkAll runs on both sides here.
     */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if(!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (!player.level().isClientSide() && BeyonderUtil.getSequence(player) <= 5) {
            shadowManipulation(player, player);
            useSpirituality(player, 450);
            addCooldown(player, this, 360);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Places the trap. The sequence read is always the caster's. Example: a sequence 7 caster
     * targeting a shadow ruler either does nothing when canTurnShadow fails, or has the trap land
     * on itself. A sequence 5 caster skips that check entirely.
     */
    public static void shadowManipulation(LivingEntity player, LivingEntity interactionTarget) {
        if (!player.level().isClientSide()) {
            if (BeyonderUtil.getSequence(player) > 5 && SecretsSupplicantClass.isShadowRuler(interactionTarget)) {
                if (!SecretsSupplicantClass.canTurnShadow(player, interactionTarget)) {
                    return;
                }
                // Redirects the whole single-target trap, buildup and stored damage, onto the
                // caster.
                interactionTarget = player;
            }

            CompoundTag tag = interactionTarget.getPersistentData();
            if (BeyonderUtil.getSequence(player) > 5) {
                // Sets 30 ticks of buildup before the trap arms. The damage is captured now from
                // the caster, because the tick handler only has the trapped entity to read from.
                tag.putInt("shadowTrapStart", 30);
                tag.putInt("shadowTrapDamage", (int) BeyonderUtil.getDamage(player, ItemInit.SHADOW_MANIPULATION.get()));
                EventManager.addToRegularLoop(interactionTarget, EFunctions.SHADOW_MANIPULATION_TICK.get());
            } else {
                // The area version always runs on the caster, whatever target was passed. Its
                // 60-tick length matches maxStrongShadowTrap in the tick handler, so the ring
                // grows from 0 to full over the timer.
                player.getPersistentData().putInt("shadowTrapSeq5", 60);
                EventManager.addToRegularLoop(player, EFunctions.SHADOW_MANIPULATION_TICK.get());
            }
        }
    }

    /**
     * Runs each tick for every registered entity. Absent keys read as 0, so an entity with none of
     * them set is removed from the loop on its first tick. The locals hold pre-decrement values,
     * and the final removal check depends on that.
     */
    public static void shadowManipulationTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();

        if (!living.level().isClientSide()) {
            CompoundTag tag = living.getPersistentData();

            // Get timers
            int startTimer = tag.getInt("shadowTrapStart");
            int trapTimer = tag.getInt("shadowTrap");
            int damage = tag.getInt("shadowTrapDamage");
            int strongShadowTrap = tag.getInt("shadowTrapSeq5");

            // Conditions for shadow time removal
            if (SecretsSupplicantClass.isShadowRuler(living) && (startTimer > 0 || trapTimer > 0)) {
                startTimer = 0;
                trapTimer = 0;
                tag.remove("shadowTrapStart");
                tag.remove("shadowTrap");
            }

            // AoE shadow time state
            if (strongShadowTrap >= 1) {
                tag.putInt("shadowTrapSeq5", strongShadowTrap - 1);

                // Expand shadow radius from 0 to maxRange
                int shadowDamage = (int) BeyonderUtil.getDamage(living, ItemInit.SHADOW_MANIPULATION.get());
                int maxStrongShadowTrap = 60; // 3 seconds at 20 ticks per second
                // Example with shadowDamage 20: a timer of 60 gives ring 0, 30 gives 10, and 1
                // gives about 19.7, truncated to 19 when drawn. The same damage value is also the
                // radius of the final search.
                double percent = 1.0 - ((double)strongShadowTrap / (double)maxStrongShadowTrap);
                double ringSize = percent * shadowDamage;

                // Expand shadow client effect
                if (ringSize > 0 && living.tickCount % 5 == 0) {
                    BeyonderUtil.setShadowGroundServer(living, (int)ringSize, 5);
                }

                // Apply effects when nearly done
                if (strongShadowTrap == 1) {
                    boolean turnedBack = false;

                    // Trap non-allies in radius that are near their shadow
                    for (LivingEntity entityInShadow : BeyonderUtil.getNonAlliesNearby(living, shadowDamage)) {
                        if (BeyonderUtil.closeToShadow(entityInShadow) && SecretsSupplicantClass.isShadowRuler(entityInShadow)) {
                            if (!turnedBack && SecretsSupplicantClass.canTurnShadow(living, entityInShadow)) {
                                // Reflection arms a trap on the caster directly, skipping buildup.
                                // The caster stays registered because this tick saw a nonzero area
                                // timer, and the armed trap is read from the tag on the next tick.
                                tag.putInt("shadowTrap", shadowDamage);
                                tag.putInt("shadowTrapDamage", shadowDamage);
                                turnedBack = true;
                            }
                        } else if (BeyonderUtil.closeToShadow(entityInShadow)) {
                            // Victims skip buildup as well. Their trap lasts shadowDamage ticks,
                            // the same number used as its damage, and each victim is registered so
                            // its timer gets advanced.
                            EventManager.addToRegularLoop(entityInShadow, EFunctions.SHADOW_MANIPULATION_TICK.get());
                            entityInShadow.getPersistentData().putInt("shadowTrap", shadowDamage);
                            entityInShadow.getPersistentData().putInt("shadowTrapDamage", shadowDamage);
                            SecretsSupplicantClass.depraveWithDarkness(living, entityInShadow, 0);
                        }
                    }
                }
            }

            // Single target shadow time buildup
            if (startTimer >= 1) {
                // Buildup counts 30 down. On its final tick the trap is armed with the stored
                // damage, which also sets how many ticks the trap runs.
                tag.putInt("shadowTrapStart", startTimer - 1);

                // Arm the trap once the buildup finishes
                if (startTimer == 1) {
                    tag.putInt("shadowTrap", damage);
                }


                double entityX = living.getX();
                double entityY = living.getY();
                int surfaceY = (int)BeyonderUtil.findSurfaceY(living, entityX, living.getZ(), living.level().dimension());
                // Draws only when the entity is within 6 blocks above the surface. The hitbox
                // width is truncated before scaling: a width of 1.4 becomes 1, drawn as 4, and the
                // result is capped at 20.
                boolean isNearGround = entityY - surfaceY <= 6;
                // Show shadow effect when entity is close to ground
                if (isNearGround) {
                    int radius = (int)living.getBbWidth();
                    BeyonderUtil.setShadowGroundServer(living, Math.min(20, radius * 4), 5);
                }
            }

            // Single target trap execution
            if (trapTimer >= 1) {
                // Shadow ground effect
                if (living.tickCount % 10 == 0) {
                    // Ground effect every 10 ticks, with a radius of width times 7 capped at 40,
                    // lasting 20.
                    BeyonderUtil.setShadowGroundServer(living, (int)Math.min(40, living.getBbWidth() * 7), 20);
                }

                // Trap execution with shadow cubes
                double entityX = living.getX();
                double entityY = living.getY();
                double entityZ = living.getZ();
                int surfaceY = (int)BeyonderUtil.findSurfaceY(living, entityX, entityZ, living.level().dimension());

                // Cubes and paralysis need the entity within 5 blocks of the surface, one block
                // tighter than the buildup effect. Away from the ground the timer still runs down.
                boolean isNearGround = entityY - surfaceY <= 5;

                if (isNearGround && living.tickCount % 10 == 0) {
                    // Apply paralysis
                    BeyonderUtil.applyParalysis(living, 15);

                    double entityHeight = living.getBbHeight();
                    double entityWidth = living.getBbWidth();

                    // i runs from 0 through 5, making six cubes, but the angle step is a fifth of
                    // a turn. So i 5 lands on the same bearing as i 0, at twice the hitbox width
                    // out.
                    for (int i = 0; i <= 5; i++) {
                        double angle = 2 * Math.PI * i / 5.0;
                        double distance = entityWidth * 2;
                        double spawnX = entityX + Math.cos(angle) * distance;
                        double spawnZ = entityZ + Math.sin(angle) * distance;
                        double spawnY = surfaceY + entityHeight;

                        BlackEntity blackEntity = new BlackEntity(EntityInit.BLACK_ENTITY.get(), living.level());
                        // The cube is placed on the surface, not at spawnY. spawnY only feeds dy,
                        // which works out to minus half the entity height, so each cube is aimed
                        // at the entity's mid-height.
                        blackEntity.teleportTo(spawnX, surfaceY, spawnZ);
                        blackEntity.setCube();
                        blackEntity.setShadow(true);
                        blackEntity.setDamage(damage / 3f);
                        // The length covers four entity heights plus the gap between the surface
                        // and the entity, so a target above the ground is still reached.
                        blackEntity.setLength((float)((float)(entityHeight * 4) + entityY - surfaceY));
                        blackEntity.setWidth((float)(entityWidth * .3f));
                        blackEntity.setHeight((float)(entityWidth * .3f));

                        double dx = entityX - spawnX;
                        double dz = entityZ - spawnZ;
                        float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
                        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
                        double dy = (surfaceY + entityHeight / 2.0) - spawnY;
                        float pitch = (float)Math.toDegrees(Math.atan2(dy, horizontalDistance));

                        blackEntity.setCustomYaw(yaw);
                        // Pitch offsets alternate sign by parity to fan the cubes out: i 0 to 5
                        // give 0, +9, -18, +27, -36 and +45 degrees.
                        float amount = i * 9;
                        if (i % 2 == 0) {
                            amount *= -1;
                        }
                        blackEntity.setCustomPitch(pitch + amount);
                        blackEntity.setCustomRoll(0);
                        // Each cube lives 10 ticks, the same as the spawn interval, so each wave
                        // is replaced by the next.
                        blackEntity.setMaxLife(10);
                        ShadowWorld.conjure(living, blackEntity);
                        living.level().addFreshEntity(blackEntity);
                    }
                }

                // The decrement happens every tick, whether or not the entity is near the ground.
                tag.putInt("shadowTrap", trapTimer - 1);
            }

            // Once all timers have run out, stop ticking
            if (startTimer == 0 && trapTimer == 0 && strongShadowTrap == 0) {
                EventManager.removeFromRegularLoop(living, EFunctions.SHADOW_MANIPULATION_TICK.get());
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, set a trap for the targeted entity in their shadow. This trap will go off a few seconds later and will persist for a while as long as they're near their shadow. At Sequence 5, this ability is turned into an AoE ability that expands your shadow size to cause this to happen to all non-allies."));
        tooltipComponents.add(Component.literal("Left Click for Shadow Curse."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.shadowmanipulation.spirituality").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.shadowmanipulation.cooldown").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        if (target != null) {
            return 30;
        }
        return 0;
    }

    /**
     * Built on first request and then reused, so the base modifiers are copied only once per item
     * instance.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    /**
     * Copies the base item's modifiers, then adds 30 to both entity and block interaction range
     * while the item is in the main hand.
     */
    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        super.getDefaultAttributeModifiers().modifiers().forEach(e -> attributeBuilder.add(e.attribute(), e.modifier(), e.slot()));
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 30, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 30, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // item must be an Integer at runtime, since the generic value is cast to int. The returned
        // packet carries a new Shadow Curse stack, which is how the tooltip's left click reaches
        // Shadow Curse.
        return new UpdateItemInHandC2S((int) item, new ItemStack(ItemInit.SHADOW_CURSE.get()));
    }
}
