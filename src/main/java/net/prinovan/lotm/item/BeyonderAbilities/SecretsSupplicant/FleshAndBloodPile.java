/*
 * Runs the "Flesh Creek" ability: a toggled flesh-blob form that drains spirituality, cuts
 * physical damage, and lets the user hide inside another living entity. Using the item flips the
 * fleshCreek flag and registers fleshCreekTick in the regular event loop. On each run, the tick
 * either ends the form, keeps the blob morph and its spirituality drain going, or, while a
 * fleshCreekHost UUID is stored, keeps the user invisible and pinned above that host. An entity
 * right-click while the form is on calls enterHost, which stores the host. exitHost damages the
 * host, bursts particles, and clears both keys, so the next tick unmorphs the user and leaves the
 * loop.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SendDustParticleS2C;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class FleshAndBloodPile extends LeftClickHandlerSkillP {
    public FleshAndBloodPile(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 6, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        addCooldown(player);
        useSpirituality(player);
        // Runs after the cooldown and spirituality charge, and toggles the form whether it was on
        // or off.
        fleshCreek(player);

        return InteractionResult.SUCCESS;
    }
    /**
     * Server-only toggle. x is the old state, so the message shows the new one: x true prints
     * "Off". The tick is registered each time, including when turning the form off, so that the
     * tick itself can unmorph and deregister.
     */
    public static void fleshCreek(LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide()) {
            EventManager.addToRegularLoop(livingEntity, EFunctions.FLESH_AND_BLOOD_PILE_TICK.get());
            boolean x = livingEntity.getPersistentData().getBoolean("fleshCreek");
            livingEntity.getPersistentData().putBoolean("fleshCreek", !x);
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("Flesh Creek: " + (x ? "Off" : "On")).withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
            }
        }
    }
    public static void fleshCreekTick(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        CompoundTag tag = livingEntity.getPersistentData();
        Level level = livingEntity.level();
        boolean currentState = tag.getBoolean("fleshCreek");
        boolean isInBody = tag.contains("fleshCreekHost");
        // Form off and no host: undo the morph and leave the loop. These first two exits run on
        // both sides.
        if (!currentState && !isInBody) {
            if (MorphUtil.isMorphedAs(livingEntity, EntityInit.FLESH_BLOB.get())) {
                MorphUtil.unmorph(livingEntity);
            }
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.FLESH_AND_BLOOD_PILE_TICK.get());
            return;
        }
        // Losing access to the Softening ability forcibly ends both the form and any host stay;
        // the tick stops here.
        if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.FLESH_AND_BLOOD_SOFTENING.get())) {
            if (MorphUtil.isMorphedAs(livingEntity, EntityInit.FLESH_BLOB.get())) {
                MorphUtil.unmorph(livingEntity);
            }
            tag.putBoolean("fleshCreek", false);
            tag.remove("fleshCreekHost");
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.FLESH_AND_BLOOD_PILE_TICK.get());
            return;
        }
        // Server-side drain while in blob form outside a host: 6 times the Softening damage value
        // on the Secrets Supplicant pathway, and 12 times it otherwise. The cast truncates first,
        // so a value of 5.9 costs 5 × 6 = 30 per run.
        if (!level.isClientSide() && currentState && !isInBody) {
            if (BeyonderUtil.currentPathwayMatchesNoException(livingEntity, BeyonderClassInit.SECRETSSUPPLICANT.get())) {
                BeyonderUtil.useSpirituality(livingEntity, 6 * (int) BeyonderUtil.getDamage(livingEntity, ItemInit.FLESH_AND_BLOOD_SOFTENING.get()));
            } else {
                BeyonderUtil.useSpirituality(livingEntity, 12 * (int) BeyonderUtil.getDamage(livingEntity, ItemInit.FLESH_AND_BLOOD_SOFTENING.get()));
            }
            if (!MorphUtil.isMorphedAs(livingEntity, EntityInit.FLESH_BLOB.get())) {
                MorphUtil.morph(livingEntity, EntityInit.FLESH_BLOB.get());
            }
        }
        if (!level.isClientSide() && isInBody) {
            // Finds the host by UUID among living entities within 150 of the user. A host outside
            // that range counts as gone.
            UUID hostUUID = tag.getUUID("fleshCreekHost");
            LivingEntity host = null;
            for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(livingEntity, LivingEntity.class, 150.0)) {
                if (entity.getUUID().equals(hostUUID)) {
                    host = entity;
                    break;
                }
            }
            // While the host lives, the user is kept invisible, placed 2 blocks above the host
            // with zeroed motion (hurtMarked pushes that motion to clients), and charged a flat 10
            // spirituality per run. The host-health readout appears only on ticks divisible by 40.
            if (host != null && host.isAlive()) {
                if (livingEntity.tickCount % 40 == 0 && livingEntity instanceof Player pPlayer) {
                    pPlayer.displayClientMessage(Component.literal("Host Health is: " + BeyonderUtil.getPercentHealthInt(host) + "%").withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
                }
                BeyonderUtil.setInvisible(livingEntity, true, 20);
                livingEntity.teleportTo(host.getX(), host.getY() + 2.0, host.getZ());
                livingEntity.setDeltaMovement(0.0D, 0.0D, 0.0D);
                livingEntity.hurtMarked = true;
                BeyonderUtil.useSpirituality(livingEntity, 10);
            } else {

                // A missing or dead host ends the stay without damage. Passing null skips the
                // damage and particles, but the keys are still cleared.
                exitHost(livingEntity, null);
            }
            // Sneaking leaves the host by force, which deals the exit damage to it.
            if (host != null && livingEntity.isShiftKeyDown()) {
                exitHost(livingEntity, host);
            }
            return;
        }
    }

    /**
     * Game time at which each player last entered a host, keyed by UUID. It limits entries to one
     * per COOLDOWN_TICKS.
     */
    private static final Map<UUID, Long> LAST_ACTIVATION = new HashMap<>();
    private static final long COOLDOWN_TICKS = 5;

    /**
     * Server-only. It only reacts while the player's form is on. A successful entry cancels the
     * event, so the normal interaction with the target does not happen.
     */
    public static void fleshCreekRightClick(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        Entity target = event.getTarget();

        if (player.level().isClientSide()) return;

        if (target instanceof LivingEntity livingTarget && player.getPersistentData().getBoolean("fleshCreek")) {
            long currentTime = player.level().getGameTime();
            Long lastActivation = LAST_ACTIVATION.get(player.getUUID());

            // Allows entry on a first use, when game time is lower than the stored value, or after
            // at least 5 ticks. With a last entry at 100, time 103 is ignored and time 105 is
            // allowed.
            if (lastActivation == null || currentTime < lastActivation || currentTime - lastActivation >= COOLDOWN_TICKS) {
                LAST_ACTIVATION.put(player.getUUID(), currentTime);
                enterHost(player, livingTarget);
                event.setCanceled(true);
            }
        }
    }
    /**
     * While the form flag is set, which also holds during a host stay, physical damage is cut by a
     * quarter: 8 becomes 6.
     */
    public static void fleshSofteningHurtEvent(LivingHurtEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        if (!living.level().isClientSide()) {
            if (tag.getBoolean("fleshCreek")) {
                if (BeyonderUtil.isPhysicalDamage(event.getSource())) {
                    event.setAmount(event.getAmount() * 0.75f);
                }
            }
        }
    }
    /**
     * Records the host and moves the user above it. The fleshCreek flag stays on, so the running
     * tick switches to its host branch. A mob targeting the user loses that target.
     */
    public static void enterHost(LivingEntity user, LivingEntity host) {
        if (user.level().isClientSide()) return;
        CompoundTag tag = user.getPersistentData();
        tag.putUUID("fleshCreekHost", host.getUUID());
        user.teleportTo(host.getX(), host.getY() + 2.0, host.getZ());
        if (host instanceof Mob mob) {
            if (mob.getTarget() == user) {
                mob.setTarget(null);
            }
        }
        if (user instanceof Player player) player.displayClientMessage(Component.literal("Entered " + host.getName().getString() + "'s body").withStyle(ChatFormatting.RED), true);
    }
    /**
     * Damage is min(300, half of the host's max health): a 20-health host takes 10, and a
     * 1000-health host takes 300. The 200 red dust particles land within ±scale/2 horizontally and
     * up to 2 × scale above the host's feet, with small random motion, and are sent to everyone
     * tracking the host.
     */
    public static void exitHost(LivingEntity user, @Nullable LivingEntity host) {
        if (user.level().isClientSide()) return;
        CompoundTag tag = user.getPersistentData();
        if (host != null && host.isAlive()) {
            host.hurt(BeyonderUtil.magicSource(user, host), Math.min(300f, host.getMaxHealth() / 2f));
            Random random = new Random();
            float scale = BeyonderUtil.getScale(host);
            for (int i = 0; i < 200; i++) {
                double offsetX = (random.nextDouble() - 0.5) * scale;
                double offsetY = random.nextDouble() * scale * 2.0;
                double offsetZ = (random.nextDouble() - 0.5) * scale;
                double posX = host.getX() + offsetX;
                double posY = host.getY() + offsetY;
                double posZ = host.getZ() + offsetZ;
                double motionX = (random.nextDouble() - 0.5) * 0.3;
                double motionY = random.nextDouble() * 0.3;
                double motionZ = (random.nextDouble() - 0.5) * 0.3;

                LOTMNetworkHandler.sendToTrackingEntityAndSelf(host, new SendDustParticleS2C(
                        0.8f,  // Red
                        0.1f,  // Green
                        0.1f,  // Blue
                        scale, posX, posY, posZ,
                        motionX, motionY, motionZ
                ));
            }
        }
        // Clearing both keys makes the next tick take its first exit, which unmorphs the user and
        // removes the tick from the loop.
        tag.remove("fleshCreekHost");
        tag.putBoolean("fleshCreek", false);
        if (user instanceof Player player) player.displayClientMessage(Component.literal("Exited host body").withStyle(ChatFormatting.RED), true);
    }
    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, transform into flesh. In this form, you can right click an entity to hide inside their body. Your view will be from above them. When you exit, massive damage will be dealt to the host."));
        tooltipComponents.add(Component.literal("Left Click for Flesh and Blood: Mend"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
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
        CompoundTag tag = livingEntity.getPersistentData();
        if (target == null && tag.getBoolean("fleshCreek")) {
            return 80;
        } else if (target != null && !tag.getBoolean("fleshCreek")) {
            return 35;
        } else if (target != null && tag.getBoolean("fleshCreek")) {
            if (BeyonderUtil.getSpirituality(livingEntity) < BeyonderUtil.getMaxSpirituality(livingEntity) * 0.4f) {
                return 35;
            }
        }
        return 0;
    }

    @Override
    public <Integer> LeftClickType getleftClickEmpty(Integer item) {
        return new UpdateItemInHandC2S((int) item, new ItemStack(ItemInit.FLESH_AND_BLOOD_MEND.get()));
    }
    public int getUsesGranted() {
        return 2;
    }
}
