/*
 * Implements a head-worn sealed artifact that keeps a per-tick effect running through the event
 * loop, driven by counters in entity persistent data. While the mask is worn, inventoryTick keeps
 * the wearer's solomonsMask counter at 5 and registers solomonsMaskTick. Each tick the wearer then
 * grows to scale 2 and takes periodic mental self-damage. Every 20 or 40 ticks it also alters each
 * unmarked nearby projectile and gives itself and its allies a solomonsMaskAlly counter. When both
 * counters reach zero, the entity shrinks from 2 back to 1 and leaves the loop.
 */
package net.prinovan.lotm.item.SealedArtifacts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.armor.SolomonArmorItem;
import net.prinovan.lotm.entity.LightningEntity;
import net.prinovan.lotm.entity.MeteorNoLevelEntity;
import net.prinovan.lotm.entity.SilverLightEntity;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModArmorMaterials;

import org.jetbrains.annotations.NotNull;

public class SolomonsMask extends SolomonArmorItem implements SealedArtifact {
    @Override
    public int risk() { return 5; }

    public SolomonsMask(ModArmorMaterials pMaterial, ArmorItem.Type pType, Item.Properties pProperties) {
        super(pMaterial, pType, pProperties);
    }

    @Override
    public void inventoryTick(ItemStack pStack, Level pLevel, Entity pEntity, int pSlotId, boolean pIsSelected) {
        super.inventoryTick(pStack, pLevel, pEntity, pSlotId, pIsSelected);
        // Runs whenever the head slot holds the mask, so it repeats every tick while the mask is
        // worn and keeps the solomonsMask counter topped up at 5.
        if (pEntity instanceof LivingEntity living) {
            ItemStack chestItemStack = living.getItemBySlot(EquipmentSlot.HEAD);
            if (chestItemStack.getItem() == ItemInit.SOLOMONS_MASK.get()) {
                living.getPersistentData().putInt("solomonsMask", 5);
                EventManager.addToRegularLoop(living, EFunctions.SOLOMONS_MASK_TICK.get());
            }
        }
    }

    /**
     * Per-tick handler registered in the event loop for wearers and their allies; it does nothing
     * on the client. All three counters are read at the start, so the writes below do not change
     * the values tested later in the same tick.
     */
    public static void solomonsMaskTick(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        CompoundTag data = livingEntity.getPersistentData();
        if (!livingEntity.level().isClientSide) {
            int solomonsMask = data.getInt("solomonsMask");
            int solomonsMaskAlly = data.getInt("solomonsMaskAlly");
            int solomonsMaskDeathTimer = data.getInt("solomonsMaskDeathTimer");
            // With both counters spent, the entity is unregistered, and a scale of exactly 2 is
            // set back to 1; any other scale is left alone. The rest of this tick still runs.
            if (solomonsMask == 0 && solomonsMaskAlly == 0) {
                if (BeyonderUtil.getScale(livingEntity) == 2) {
                    BeyonderUtil.setScale(livingEntity, 1);
                }
                EventManager.removeFromRegularLoop(livingEntity, EFunctions.SOLOMONS_MASK_TICK.get());
            }
            ItemStack chestItemStack = livingEntity.getItemBySlot(EquipmentSlot.HEAD);
            // The death timer advances only while the mask is worn, and it is compared using the
            // value read before this increment. Damage lands when it reads 400, which is 401 ticks
            // after a reset. It deals half of max health times sealedArtifactDrawback as mental
            // damage, with the wearer as its own source, and the timer restarts at 0.
            if (chestItemStack.getItem() == ItemInit.SOLOMONS_MASK.get()) {
                data.putInt("solomonsMaskDeathTimer", solomonsMaskDeathTimer + 1);
                if (solomonsMaskDeathTimer >= 400) {
                    data.putInt("solomonsMaskDeathTimer", 0);
                    BeyonderUtil.applyMentalDamage(livingEntity, livingEntity, livingEntity.getMaxHealth() * 0.5F * BeyonderUtil.sealedArtifactDrawback(livingEntity));
                }
            }
            // Each tick lowers the ally counter by one, while wearers refresh it to 5. An ally
            // that is no longer being refreshed reads 0 and leaves the loop six ticks after its
            // last refresh.
            if (solomonsMaskAlly >= 1) {
                data.putInt("solomonsMaskAlly", solomonsMaskAlly - 1);
            }
            // Wearers, whose solomonsMask counter inventoryTick keeps positive, renew their own
            // ally counter, lower the mask counter and raise their scale to 2 if it is below that.
            if (solomonsMask >= 1) {
                data.putInt("solomonsMaskAlly", 5);
                data.putInt("solomonsMask", solomonsMask - 1);
                if (BeyonderUtil.getScale(livingEntity) < 2) {
                    BeyonderUtil.setScale(livingEntity, 2);
                }
                // Pass interval in ticks: 20 by default and 40 on the CORPSECOLLECTOR pathway at
                // sequence 4. For example, tickCount 60 triggers a pass at 20 but not at 40.
                int delay = 20;
                if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get(), 4)) {
                    delay *= 2;
                }
                if (livingEntity.tickCount % delay == 0) {
                    // Scans every entity within range 80 of the wearer; projectiles and living
                    // allies are both handled in this one loop.
                    List<Entity> nearbyEntities = BeyonderUtil.getEntitiesNearby(livingEntity, Entity.class, 80);
                    for (Entity entity : nearbyEntities) {
                        if (entity instanceof Projectile projectile) {
                            // don't affect arrows that have already existed for more than 4 seconds
                            if (entity instanceof Arrow arrow) {
                                if (arrow.tickCount >= 80) continue;
                            }
                            double randomValue = Math.random();
                            // has it been messed with before?
                            if (projectile.getPersistentData().getInt("solomonsMaskProjectile") == 0) {
                                SealedArtifact.used(livingEntity, ItemInit.SOLOMONS_MASK.get(), true);
                                if (randomValue <= 0.33) {
                                    projectile.getPersistentData().putInt("solomonsMaskProjectile", 10);
                                    // Only the first non-ally returned within range 60 is used,
                                    // and the projectile is aimed straight at that target's
                                    // position at speed 3. With no non-ally, the projectile keeps
                                    // its motion.
                                    List<LivingEntity> nonAllies = BeyonderUtil.getNonAlliesNearby(livingEntity, 60);
                                    for (LivingEntity target : nonAllies) {
                                        Vec3 direction = (target.position().subtract(projectile.position())).normalize();
                                        double speed = 3.0;
                                        projectile.setDeltaMovement(direction.scale(speed));
                                        break;
                                    }
                                } else if (randomValue <= 0.66) {
                                    projectile.getPersistentData().putInt("solomonsMaskProjectile", 10);
                                    // A second roll picks the replacement in quarters: tornado,
                                    // meteor, lightning or silver light. Each replacement starts
                                    // at the projectile's position, carries its motion and takes
                                    // its owner, falling back to the wearer when there is none.
                                    // The projectile is then discarded.
                                    double specificRandomValue = Math.random();
                                    Vec3 deltaMovement = projectile.getDeltaMovement();
                                    if (specificRandomValue <= 0.25) {
                                        TornadoEntity tornado = new TornadoEntity(EntityInit.TORNADO_ENTITY.get(), livingEntity.level());
                                        tornado.setPickupEntities(true);
                                        tornado.setPickupBlock(false);
                                        // Radius and height grow with the projectile's scale,
                                        // capped at 5: scale 1 gives 5, scale 2 gives 10, and
                                        // scale 5 or more gives 25.
                                        tornado.setTornadoRadius((int) (5 * Math.min(5, BeyonderUtil.getScale(projectile))));
                                        tornado.setTornadoHeight((int) (5 * Math.min(5, BeyonderUtil.getScale(projectile))));
                                        tornado.setTornadoLifecount(100);
                                        tornado.teleportTo(projectile.getX(), projectile.getY(), projectile.getZ());
                                        tornado.setTornadoMov(deltaMovement.toVector3f());
                                        tornado.hurtMarked = true;
                                        tornado.setTornadoRandom(false);
                                        tornado.setTickCheck(3);
                                        if (projectile.getOwner() != null) {
                                            tornado.setOwner(projectile.getOwner());
                                        } else {
                                            tornado.setOwner(livingEntity);
                                        }
                                        livingEntity.level().addFreshEntity(tornado);
                                        projectile.discard();
                                    } else if (specificRandomValue <= 0.5) {
                                        MeteorNoLevelEntity meteorEntity = new MeteorNoLevelEntity(EntityInit.METEOR_NO_LEVEL_ENTITY.get(),
                                                livingEntity.level());
                                        meteorEntity.teleportTo(projectile.getX(), projectile.getY(), projectile.getZ());
                                        meteorEntity.noPhysics = true;
                                        // The meteor copies the projectile's scale, but never
                                        // above 6.
                                        BeyonderUtil.setScale(meteorEntity, Math.min(6,  BeyonderUtil.getScale(projectile)));
                                        meteorEntity.setDeltaMovement(deltaMovement);
                                        if (projectile.getOwner() != null) {
                                            meteorEntity.setOwner(projectile.getOwner());
                                        } else {
                                            meteorEntity.setOwner(livingEntity);
                                        }
                                        livingEntity.level().addFreshEntity(meteorEntity);
                                        projectile.discard();
                                    } else if (specificRandomValue <= 0.75){
                                        // Lightning needs a target; with no non-ally within range
                                        // 60, nothing is spawned and the projectile survives,
                                        // though it stays marked.
                                        LivingEntity lightningTarget = null;
                                        List<LivingEntity> lightningPossibleTargets = BeyonderUtil.getNonAlliesNearby(livingEntity, 60);
                                        for (LivingEntity target : lightningPossibleTargets) {
                                            lightningTarget = target;
                                            break;
                                        }
                                        if (lightningTarget != null) {
                                            LightningEntity lightningEntity = new LightningEntity(EntityInit.LIGHTNING_ENTITY.get(),
                                                    livingEntity.level());
                                            lightningEntity.setSpeed(10);
                                            lightningEntity.setDeltaMovement(deltaMovement);
                                            lightningEntity.setMaxLength(50);
                                            // Damage reuses the wearer's damage value for
                                            // SAILOR_LIGHTNING, truncated to an int.
                                            lightningEntity.setDamage((int) BeyonderUtil.getDamage(livingEntity, ItemInit.SAILOR_LIGHTNING.get()));
                                            lightningEntity.teleportTo(projectile.getX(), projectile.getY(), projectile.getZ());
                                            lightningEntity.setTargetPos((lightningTarget).position());
                                            if (projectile.getOwner() != null) {
                                                lightningEntity.setOwner(projectile.getOwner());
                                                lightningEntity.setOwner(projectile.getOwner());
                                            } else {
                                                lightningEntity.setOwner(livingEntity);
                                            }
                                            livingEntity.level().addFreshEntity(lightningEntity);
                                            projectile.discard();
                                        }
                                    } else {
                                        SilverLightEntity silverLight = new SilverLightEntity(EntityInit.SILVER_LIGHT_ENTITY.get(),
                                                livingEntity.level());
                                        silverLight.setShouldTeleport(false);
                                        silverLight.setDeltaMovement(deltaMovement);
                                        if (projectile.getOwner() != null) {
                                            silverLight.setOwner(projectile.getOwner());
                                        } else {
                                            silverLight.setOwner(livingEntity);
                                        }
                                        silverLight.hurtMarked = true;
                                        silverLight.teleportTo(projectile.getX(), projectile.getY(), projectile.getZ());
                                        BeyonderUtil.setScale(silverLight, 6);
                                        livingEntity.level().addFreshEntity(silverLight);
                                        projectile.discard();
                                    }
                                } else {
                                    //scale their size
                                    projectile.getPersistentData().putInt("solomonsMaskProjectile", 10);
                                    // Projectiles already at scale 5 or more are left as they are;
                                    // smaller ones are set to getPositiveRandomInRange(5).
                                    if (BeyonderUtil.getScale(projectile) < 5) {
                                        BeyonderUtil.setScale(projectile, BeyonderUtil.getPositiveRandomInRange(5));
                                    }
                                }

                            }
                            // The mark drops by one on each pass the projectile survives,
                            // including the pass that set it, so 10 becomes 9 at once. It reaches
                            // 0 after ten passes, and at a 20-tick interval the projectile can be
                            // altered again 200 ticks after it was first changed.
                            if (projectile.getPersistentData().getInt("solomonsMaskProjectile") >= 1) {
                                entity.getPersistentData().putInt("solomonsMaskProjectile", entity.getPersistentData().getInt("solomonsMaskProjectile") - 1);
                            }
                        }
                        // The wearer and its allies get a fresh ally counter and are registered,
                        // so they run this handler too. For allies not wearing a mask, only the
                        // ally countdown and the scale reset apply.
                        if (entity instanceof LivingEntity ally) {
                            if (ally == livingEntity || BeyonderUtil.areAllies(ally, livingEntity)) {
                                ally.getPersistentData().putInt("solomonsMaskAlly", 5);
                                EventManager.addToRegularLoop(ally, EFunctions.SOLOMONS_MASK_TICK.get());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, @NotNull List<Component> components, @NotNull TooltipFlag flag) {
        // These tooltip lines are added ahead of whatever the parent class appends.
        components.add(Component.literal("An assymetrical black and gold mask that holds a peculiar majesty.").withStyle(ChatFormatting.GOLD).withStyle(ChatFormatting.BOLD));
        components.add(Component.literal("It can distort rules, changing trajectory, size, and strength of nearby projectiles.").withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD));
        components.add(Component.literal("It will amplify the strength of all abilities your allies use near you").withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.BOLD));
        components.add(Component.literal("It will increase your size, giving you more solid defenses.").withStyle(ChatFormatting.YELLOW).withStyle(ChatFormatting.BOLD));
        components.add(Component.literal("Any damage dealt from you to allies will be doubled, and you have to kill one entity every 20 seconds this item is on or it will distort you to become extremely weak.").withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD));
        super.appendHoverText(stack, context, components, flag);
    }
    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // The copy takes the dark gray style without changing the component the parent returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }
}
