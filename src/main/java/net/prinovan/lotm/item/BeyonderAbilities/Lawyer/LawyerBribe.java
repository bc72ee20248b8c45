/*
 * Implements a Lawyer ability item that throws a bribe projectile in one of four modes, with the
 * mode stored as a string in the user's persistent data. Using it while sneaking cycles the mode.
 * A normal use charges the cooldown and spirituality, takes one matching item from a survival
 * player's inventory, and launches a BribeProjectileEntity that carries the mode and a display
 * item. The static bribe methods write tick timers, and for two modes the briber's UUID, into the
 * target's persistent data, then register BRIBE_TICK in the EventManager's regular loop. bribeTick
 * then reapplies weakness and counts every timer down until all four reach zero and it unregisters
 * itself.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Lawyer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.BribeProjectileEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class LawyerBribe extends SimpleAbilityItem {

    public LawyerBribe(Properties properties) {
        super(properties, BeyonderClassInit.LAWYER, 7, 100, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand)  {
        // The checkAll gate sits before both branches, so even cycling the mode needs it to pass.
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (player.isShiftKeyDown()) {
            cycleBribe(player);
        } else {
            // Cooldown and spirituality are charged before bribe runs, so they are spent even when
            // bribe returns early on the client or for a missing item.
            addCooldown(player);
            useSpirituality(player);
            bribe(player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Modes rotate arrogance, weaken, charm, connection, then back to arrogance. An unrecognised
     * stored string matches no branch and is left as it is.
     */
    public static void cycleBribe(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        // Seeding the default first means the very first sneak-use moves the mode from arrogance
        // to weaken.
        if (!tag.contains("bribeMode")) {
            tag.putString("bribeMode", "arrogance");
        }
        if (isMode(player, "arrogance")) {
            tag.putString("bribeMode", "weaken");
        } else if (isMode(player, "weaken")) {
            tag.putString("bribeMode", "charm");
        } else if (isMode(player, "charm")) {
            tag.putString("bribeMode", "connection");
        } else if (isMode(player, "connection")) {
            tag.putString("bribeMode", "arrogance");
        }
        String mode = getMode(player);
        if (player instanceof Player p) {
            // Passing false sends the text to chat rather than the action bar, unlike the
            // missing-item warning.
            p.displayClientMessage(Component.literal("Current bribe: " + mode).withStyle(ChatFormatting.WHITE), false);
        }
    }

    public static void bribe(LivingEntity player) {
        Level level = player.level();
        // The projectile is only created server-side, which also keeps hasItem from consuming
        // items on the client.
        if (level.isClientSide) return;
        // hasItem has a side effect: on success it removes one item from the inventory, so it runs
        // exactly once before spawning.
        if (!hasItem(player)) {
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("You dont have the item for this Bribe.").withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        BribeProjectileEntity projectile = new BribeProjectileEntity(EntityInit.BRIBE_PROJECTILE.get(), level);
        projectile.setOwner(player);
        // The projectile starts 0.1 blocks below eye height at the user's horizontal position.
        projectile.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
        projectile.setBribeType(getMode(player));
        // The default branch covers connection and any unrecognised mode. The item here is only
        // what the projectile shows; the item consumed is chosen separately in hasItem.
        ItemStack stack = switch (getMode(player)) {
            case "arrogance" -> new ItemStack(ItemInit.COIN.get());
            case "weaken" -> new ItemStack(Items.SPIDER_EYE);
            case "charm" -> new ItemStack(Items.POPPY);
            default -> new ItemStack(Items.IRON_INGOT);
        };
        projectile.setItem(stack);
        // Aims along the user's pitch and yaw with no extra pitch offset, velocity 1.5 and zero
        // inaccuracy.
        projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 0.0F);
        level.addFreshEntity(projectile);
    }

    public static void spawnParticles(LivingEntity target) {
        Level l = target.level();
        if (l.isClientSide || !(l instanceof ServerLevel level)) {
            return;
        }
        int points = 500;
        float speed = 0.1f;
        // The sphere is sized to the larger bounding-box dimension plus a margin. A 0.6 by 1.8 box
        // gives 1.8 * 0.75 + 0.5 = 1.85.
        double radius = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.75 + 0.5;
        Vec3 center = target.position().add(0, target.getBbHeight() / 2.0, 0);
        double goldenRatio = (1 + Math.sqrt(5)) / 2;
        // Fibonacci sphere: evenly spread points around the target, each drifting toward the center
        for (int i = 0; i < points; i++) {
            // Each step advances the azimuth by 2π divided by the golden ratio, so neighbouring
            // indices never line up in columns.
            double theta = 2 * Math.PI * i / goldenRatio;
            // Spreads polar angles so that equal bands of height get equal point counts. i = 0
            // gives acos(0.998), near the top, and i = 499 gives acos(-0.998), near the bottom.
            double phi = Math.acos(1 - 2 * (i + 0.5) / points);
            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.cos(phi);
            double z = radius * Math.sin(phi) * Math.sin(theta);
            Vec3 pos = center.add(x, y, z);
            // Each particle's motion points from its spawn point toward the centre, scaled to
            // length 0.1.
            Vec3 direction = center.subtract(pos).normalize().scale(speed);
            // With a count of 0, vanilla treats the offset arguments as the particle's velocity,
            // multiplied by the final speed of 1.0, so each point spawns one particle moving
            // inward.
            level.sendParticles(
                    ParticleTypes.ENCHANT,
                    pos.x, pos.y, pos.z,
                    0,
                    direction.x, direction.y, direction.z,
                    1.0
            );
        }
    }

    public static void bribeArrogance(LivingEntity player, LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        int pSeq = BeyonderUtil.getSequence(player);
        int tSeq = BeyonderUtil.getSequence(target);
        // Duration in ticks falls by 50 for each step the target's sequence number exceeds the
        // user's. Sequences 7 and 9 give 300 - 100 = 200, 7 and 5 give 400, and 7 and 13 give 0
        // after clamping.
        int timer = Math.max(0, 300 - 50 * (tSeq - pSeq));
        spawnParticles(target);
        // Arrogance adds to any remaining time, so repeated bribes stack.
        tag.putInt("lawyerArroganceTimer", tag.getInt("lawyerArroganceTimer") + timer);
        EventManager.addToRegularLoop(target, EFunctions.BRIBE_TICK.get());
    }

    public static void bribeWeaken(LivingEntity player, LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        int pSeq = BeyonderUtil.getSequence(player);
        int tSeq = BeyonderUtil.getSequence(target);
        int timer = Math.max(0, 300 - 50 * (tSeq - pSeq));
        spawnParticles(target);
        // Like arrogance, weaken stacks onto the existing timer.
        tag.putInt("lawyerWeakenTimer", tag.getInt("lawyerWeakenTimer") + timer);
        EventManager.addToRegularLoop(target, EFunctions.BRIBE_TICK.get());
    }

    public static void bribeCharm(LivingEntity player, LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        int pSeq = BeyonderUtil.getSequence(player);
        int tSeq = BeyonderUtil.getSequence(target);
        int timer = Math.max(0, 300 - 50 * (tSeq - pSeq));
        spawnParticles(target);
        // Charm overwrites the timer rather than adding to it, so a weaker repeat bribe can
        // shorten it.
        tag.putInt("lawyerCharmTimer", timer);
        // Only the latest briber is remembered. charmCanAffect compares attack victims against
        // this UUID.
        tag.putUUID("lawyerCharmUUID", player.getUUID());
        EventManager.addToRegularLoop(target, EFunctions.BRIBE_TICK.get());
    }

    public static void bribeConnection(LivingEntity player, LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        int pSeq = BeyonderUtil.getSequence(player);
        int tSeq = BeyonderUtil.getSequence(target);
        int timer = Math.max(0, 300 - 50 * (tSeq - pSeq));
        spawnParticles(target);
        // Connection also overwrites both its timer and the stored briber UUID.
        tag.putInt("lawyerConnectionTimer", timer);
        tag.putUUID("lawyerConnectionUUID", player.getUUID());
        EventManager.addToRegularLoop(target, EFunctions.BRIBE_TICK.get());
    }

    /**
     * Non-player entities and creative players always pass without losing anything. Otherwise the
     * first stack in the main inventory list that holds the mode's item loses one, and the method
     * returns false if none is found.
     */
    public static boolean hasItem(LivingEntity player) {
        if (player instanceof Player p) {
            Item item = switch (getMode(player)) {
                case "arrogance" -> ItemInit.LUCKYGOLDCOIN.get();
                case "weaken" -> Items.SPIDER_EYE;
                case "charm" -> Items.POPPY;
                default -> Items.IRON_INGOT;
            };
            if (p.isCreative()) {
                return true;
            }
            for (ItemStack stack : p.getInventory().items) {
                if (stack.is(item)) {
                    stack.shrink(1);
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean isMode(LivingEntity player, String mode) {
        String m = getMode(player);
        return m.equals(mode);
    }

    /**
     * Reading the mode also writes the arrogance default when the key is absent, so callers that
     * only query still mutate the tag.
     */
    public static String getMode(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains("bribeMode")) {
            tag.putString("bribeMode", "arrogance");
        }
        return tag.getString("bribeMode");
    }

    public static boolean isOnArrogance(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) return false;
        // A missing key reads as 0, so an entity that was never bribed counts as not affected.
        return player.getPersistentData().getInt("lawyerArroganceTimer") > 0;
    }

    public static boolean isOnWeaken(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) return false;
        return player.getPersistentData().getInt("lawyerWeakenTimer") > 0;
    }

    public static boolean isOnCharm(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) return false;
        return player.getPersistentData().getInt("lawyerCharmTimer") > 0;
    }

    public static boolean isOnConnection(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) return false;
        return player.getPersistentData().getInt("lawyerConnectionTimer") > 0;
    }

    /**
     * Weaken runs before the countdown, so a timer at 1 still applies weakness on its final tick.
     */
    public static void bribeTick(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) return;
        handleWeaken(entity);
        handleCooldown(entity);
    }

    private static void handleWeaken(LivingEntity entity) {
        if (!isOnWeaken(entity)) return;
        // Forty ticks at amplifier 1 (Weakness II), with visible particles. Because it is
        // reapplied every tick while the timer lasts, the effect outlives the timer by up to 40
        // ticks.
        MobEffectInstance weakness = new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, false, true);
        // Emptying the cure set means items such as milk do not strip the effect.
        weakness.getCures().clear();
        entity.addEffect(weakness);
    }

    /**
     * Here user is the would-be attacker. It returns false only when that attacker is under charm
     * and the victim is the entity that charmed them.
     */
    public static boolean charmCanAffect(LivingEntity user, LivingEntity victim) {
        Level level = user.level();
        if (level.isClientSide) return true;
        if (isOnCharm(user)) {
            CompoundTag tag = user.getPersistentData();
            // A positive charm timer is only set by bribeCharm alongside the UUID, so the key is
            // present whenever this line is reached.
            if (victim.getUUID().equals(tag.getUUID("lawyerCharmUUID"))) {
                if (user instanceof Player player) {
                    player.displayClientMessage(Component.literal("You cant hurt " + victim.getName() + " because of your attraction towards him.").withStyle(ChatFormatting.LIGHT_PURPLE), true);
                }
                return false;
            }
        }
        return true;
    }

    public static void handleCharm(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        Entity eAttacker = event.getSource().getEntity();
        // Damage with no living source, such as the environment, is never cancelled by charm.
        if (eAttacker instanceof LivingEntity attacker) {
            if (charmCanAffect(attacker, victim)) {
                return;
            }
            event.setCanceled(true);
        }
    }

    private static void handleCooldown(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (isOnArrogance(entity)) {
            tag.putInt("lawyerArroganceTimer", Math.max(0, tag.getInt("lawyerArroganceTimer") - 1));
        }
        if (isOnWeaken(entity)) {
            tag.putInt("lawyerWeakenTimer", Math.max(0, tag.getInt("lawyerWeakenTimer") - 1));
        }
        if (isOnCharm(entity)) {
            tag.putInt("lawyerCharmTimer", Math.max(0, tag.getInt("lawyerCharmTimer") - 1));
        }
        if (isOnConnection(entity)) {
            tag.putInt("lawyerConnectionTimer", Math.max(0, tag.getInt("lawyerConnectionTimer") - 1));
        }
        // The entity leaves the loop only once all four timers have reached zero. Stacked timers
        // keep it ticking until the longest one ends.
        if (!isOnArrogance(entity) && !isOnWeaken(entity) && !isOnCharm(entity) && !isOnConnection(entity)) {
            EventManager.removeFromRegularLoop(entity, EFunctions.BRIBE_TICK.get());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, throws a Bribe in the direction you are looking, affecting everyone around the Bribe."));
        tooltipComponents.add(Component.literal("Shift click to change Bribe."));
        tooltipComponents.add(Component.literal("Arrogance: Throws a coin, making the targets prideful and arrogant, making them unable to use abilities of sequences below their current sequence."));
        tooltipComponents.add(Component.literal("Weaken: Throws a spider eye, making the targets weaker, applying weakness and weakening abilities."));
        tooltipComponents.add(Component.literal("Charm: Throws a rose, making the targets charmed by you, becoming temporarily incapable of targeting you with beyonder abilities or physical attacks."));
        tooltipComponents.add(Component.literal("Connection: Throws an iron ingot, creating a connection with the targets, causing some mobs targeting you to target them instead."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copying before styling leaves the component returned by the superclass unmodified.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 1;
    }
}
