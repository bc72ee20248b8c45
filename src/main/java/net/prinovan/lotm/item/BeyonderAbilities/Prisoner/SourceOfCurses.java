/*
 * Implements a Prisoner ability in which a hit ties a timed thread to the struck entity, and using
 * the item then turns the user into a puppet shaped like that target. The link is stored as a
 * target UUID and timer in the user's persistent data, with an owner UUID in the target's data, so
 * either side can find the other. Activation registers a per-tick function that checks whether the
 * form must end, drains spirituality, decays cruelty tiers and applies the selected mode. The hurt
 * handler mirrors damage in Wounds mode and wears the target's gear in Ruin mode. Sneak-use cuts
 * both sides to raise cruelty, and breakLink or deactivate clear this state.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.SourceOfCursesCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class SourceOfCurses extends LeftClickHandlerSkill implements ModedAbility {

    /**
     * Fixed id for the armor modifier that ruin adds and liftRuin removes; because ruin removes it
     * before re-adding it, there is never more than one copy.
     */
    private static final UUID RUIN_PENALTY_UUID = UUID.fromString("b41d7c92-5e08-4f6a-a3d1-7c8e2b90f45a");

    public SourceOfCurses(Properties properties) {
        // The tooltip advertises 200 spirituality and a 60-second cooldown, and 60 seconds is 1200
        // ticks at 20 ticks per second.
        super(properties, BeyonderClassInit.PRISONER, 4, 200, 1200);
    }

    /** Reverting from puppet form is never held back by the cooldown; a cut still is. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Sneaking in puppet form is the cut path in useAbility, so that case still returns this
        // item.
        return isPuppetForm(livingEntity) && !livingEntity.isShiftKeyDown() ? null : this;
    }

    /**
     * Sequence 3 or lower unlocks all five modes; any other sequence allows only mode 1, Wounds.
     */
    public static int maxMode(LivingEntity user) {
        return BeyonderUtil.getSequence(user) <= 3 ? 5 : 1;
    }

    /**
     * Any value outside 2 to 5, including 0 and 1, displays as Wounds.
     */
    public static Component modeDisplay(int mode) {
        return switch (mode) {
            case 2 -> Component.literal("Affliction").withStyle(ChatFormatting.DARK_GREEN);
            case 3 -> Component.literal("Ruin").withStyle(ChatFormatting.GRAY);
            case 4 -> Component.literal("Anchor").withStyle(ChatFormatting.DARK_AQUA);
            case 5 -> Component.literal("Hollowing").withStyle(ChatFormatting.DARK_PURPLE);
            default -> Component.literal("Wounds").withStyle(ChatFormatting.DARK_RED);
        };
    }

    /**
     * A missing tag reads as 0 and falls back to mode 1. A stored mode above the current cap also
     * reads as 1 without rewriting the tag, for example 4 while at sequence 4, where the cap is 1.
     */
    private static int getMode(LivingEntity user) {
        int stored = user.getPersistentData().getInt("puppetCurseMode");
        return (stored >= 1 && stored <= maxMode(user)) ? stored : 1;
    }

    /**
     * These ModedAbility methods mirror the static helpers: the same tag key as getMode, the same
     * sequence cutoff as maxMode and the same mode names.
     */
    public String modeTagKey() { return "puppetCurseMode"; }
    public int maxModeForSequence(int sequence) { return sequence <= 3 ? 5 : 1; }
    /**
     * Mode 1 and any out-of-range mode map to the base item.
     */
    public Item itemForMode(int mode) {
        return switch (mode) {
            case 2 -> ItemInit.SOURCE_OF_CURSES_AFFLICTION.get();
            case 3 -> ItemInit.SOURCE_OF_CURSES_RUIN.get();
            case 4 -> ItemInit.SOURCE_OF_CURSES_ANCHOR.get();
            case 5 -> ItemInit.SOURCE_OF_CURSES_HOLLOWING.get();
            default -> ItemInit.SOURCE_OF_CURSES.get();
        };
    }
    public int modeCount() { return 5; }
    public Component modeName(int mode) { return modeDisplay(mode); }
    public boolean modeUnlocked(LivingEntity user, int mode) {
        return mode >= 1 && mode <= maxMode(user);
    }

    /**
     * Empty left clicks on this skill produce a new SourceOfCursesCycleC2S instance.
     */
    @Override
    public LeftClickType getleftClickEmpty() {
        return new SourceOfCursesCycleC2S();
    }

    /**
     * The branches are checked in order: sneak cuts, then puppet form reverts, then activation.
     * Because sneak comes first, sneaking while in puppet form cuts instead of reverting.
     */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity user, InteractionHand hand) {
        // All state changes are made on the server; linkedTarget would return null on the client
        // anyway.
        if (level.isClientSide()) return InteractionResult.PASS;

        // The cut and revert paths check only canUseAbility and spend neither spirituality nor
        // cooldown here.
        if (user.isShiftKeyDown()) {
            if (!BeyonderUtil.canUseAbility(user, ItemInit.SOURCE_OF_CURSES.get())) return InteractionResult.FAIL;
            return cut(user);
        }

        if (isPuppetForm(user)) {
            if (!BeyonderUtil.canUseAbility(user, ItemInit.SOURCE_OF_CURSES.get())) return InteractionResult.FAIL;
            deactivate(user);
            return InteractionResult.SUCCESS;
        }

        // Only activation goes through checkAll, and only a successful activation spends
        // spirituality and adds the cooldown.
        if (!checkAll(user)) return InteractionResult.FAIL;
        LivingEntity target = linkedTarget(user);
        if (target == null) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("You are tied to nothing - strike something first.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        activate(user, target);
        useSpirituality(user);
        addCooldown(user);
        return InteractionResult.SUCCESS;
    }


    /**
     * Preconditions are checked in order: sequence 3 or lower, puppet form, then a living linked
     * target. The user must also stay above a quarter of max health after losing 6. With max
     * health 20, health 11 fails (11 - 6 = 5, which is not above 5), while health 12 passes (6 >
     * 5).
     */
    public static InteractionResult cut(LivingEntity user) {
        if (BeyonderUtil.getSequence(user) > 3) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("You do not yet know what to do with your own blood.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (!isPuppetForm(user)) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no shape on you to feed.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        LivingEntity target = linkedTarget(user);
        if (target == null || !target.isAlive()) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing on the other end to send it to.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        CompoundTag data = user.getPersistentData();
        // Tiers are read before the damage is dealt; they only change after both hurts succeed.
        int tiers = data.getInt("puppetCrueltyTiers");
        if (user.getHealth() - 6.0F > user.getMaxHealth() * 0.25F) {
            // Each hurt runs with its victim in sharingLinkDamage, so puppetLinkHurt skips it and
            // does not mirror it across the link. The finally blocks clear the mark even if hurt
            // throws. Without the guard, the user's 6 would be mirrored to the target and the
            // target's 9 back to the user.
            sharingLinkDamage.add(user.getUUID());
            try {
                user.hurt(BeyonderUtil.genericSource(user, user), 6.0F);
            } finally {
                sharingLinkDamage.remove(user.getUUID());
            }
            sharingLinkDamage.add(target.getUUID());
            try {
                target.hurt(BeyonderUtil.genericSource(user, target), 9.0F);
            } finally {
                sharingLinkDamage.remove(target.getUUID());
            }
        } else {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("There is not enough of you left to spend.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // Tiers are capped at 5, but the 300-tick timer is reset on every successful cut, even at
        // the cap.
        if (tiers < 5) {
            tiers++;
            data.putInt("puppetCrueltyTiers", tiers);
        }
        data.putInt("puppetCrueltyTimer", 300);

        if (user.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.DAMAGE_INDICATOR, user.getX(), user.getY() + user.getBbHeight() * 0.6,
                    user.getZ(), 12, 0.3, 0.4, 0.3, 0.05);
            server.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 14, 0.3, 0.4, 0.3, 0.05);
            server.playSound(null, user.blockPosition(), SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        if (user instanceof Player player) {
            player.displayClientMessage(Component.literal("You open yourself, and it opens on them. Cruelty "
                            + tiers + ".").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("Something far away cuts itself, and you are the one who bleeds.")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * A sneaking left-click attack made with the base item in the main hand, while in puppet form
     * at sequence 3 or lower, is cancelled and turned into a cut. The attack stays cancelled even
     * if cut then fails on health or target.
     */
    public static void cutOnAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !player.isShiftKeyDown()) return;
        if (player.getMainHandItem().getItem() != ItemInit.SOURCE_OF_CURSES.get()) return;
        if (!isPuppetForm(player)) return;
        if (BeyonderUtil.getSequence(player) > 3) return;
        if (!BeyonderUtil.canUseAbility(player, ItemInit.SOURCE_OF_CURSES.get())) return;
        event.setCanceled(true);
        cut(player);
    }

    /**
     * Clamps the stored count to the range 0 to 5.
     */
    public static int crueltyTiers(LivingEntity user) {
        return Math.min(5, Math.max(0, user.getPersistentData().getInt("puppetCrueltyTiers")));
    }

    private static void clearCruelty(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        data.remove("puppetCrueltyTiers");
        data.remove("puppetCrueltyTimer");
    }

    /**
     * Runs only on the server, for Prisoners at sequence 4 or lower who hit a non-ally other than
     * themselves and are not already in puppet form. Link length is 1200 + (4 - sequence) * 600
     * ticks: 1200 at sequence 4, 1800 at 3 and 3000 at 1.
     */
    public static void puppetsCurseOnAttack(LivingEntity user, LivingEntity target) {
        if (user.level().isClientSide() || user == target) return;
        if (!BeyonderUtil.currentPathwayMatchesNoException(user, BeyonderClassInit.PRISONER.get())) return;
        if (BeyonderUtil.getSequence(user) > 4) return;
        if (BeyonderUtil.areAllies(user, target)) return;
        if (isPuppetForm(user)) return;

        LivingEntity existing = linkedTarget(user);
        // Hitting a different entity while a link is live fully breaks the old link first;
        // deactivate inside breakLink does nothing here, since puppet form was ruled out above.
        if (existing != null && existing != target) breakLink(user);

        int length = 1200 + (4 - BeyonderUtil.getSequence(user)) * 600;
        CompoundTag userData = user.getPersistentData();
        // This is computed before the tags are overwritten, so hitting the same target just
        // refreshes the timer with no particles or message.
        boolean newLink = existing != target;
        userData.putUUID("puppetLinkTarget", target.getUUID());
        userData.putInt("puppetLinkTimer", length);
        // This reverse pointer is what linkOwner and puppetLinkHurt use to reach the user from the
        // victim.
        target.getPersistentData().putUUID("puppetLinkOwner", user.getUUID());

        if (!newLink) return;

        if (user.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 20, 0.3, 0.4, 0.3, 0.1);
        }
        if (user instanceof Player player) {
            player.displayClientMessage(Component.literal("A thread runs from you to "
                            + target.getName().getString() + ".").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    public static boolean isPuppetForm(LivingEntity user) {
        return user.getPersistentData().getBoolean("puppetForm");
    }

    /**
     * Returns null when the tag is absent, the timer is 0 or below, on the client, or when the
     * UUID does not resolve to a living entity in the user's current level.
     */
    @Nullable
    public static LivingEntity linkedTarget(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        if (!data.hasUUID("puppetLinkTarget") || data.getInt("puppetLinkTimer") <= 0) return null;
        if (!(user.level() instanceof ServerLevel server)) return null;
        return server.getEntity(data.getUUID("puppetLinkTarget")) instanceof LivingEntity living ? living : null;
    }

    /**
     * Unlike linkedTarget, this has no timer check; puppetLinkHurt confirms that the owner still
     * points back to this entity.
     */
    @Nullable
    public static LivingEntity linkOwner(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        if (!data.hasUUID("puppetLinkOwner")) return null;
        if (!(target.level() instanceof ServerLevel server)) return null;
        return server.getEntity(data.getUUID("puppetLinkOwner")) instanceof LivingEntity living ? living : null;
    }


    /**
     * Any existing morph is removed first. puppetForm is set even if the morph fails, but
     * puppetFormType is recorded only on success, so sweepStrandedShape only ever undoes shapes
     * this ability made.
     */
    private static void activate(LivingEntity user, LivingEntity target) {
        EntityType<?> shape = target.getType();

        if (MorphUtil.hasMorph(user)) MorphUtil.unmorph(user);
        boolean morphed = MorphUtil.morph(user, shape, false);

        CompoundTag data = user.getPersistentData();
        data.putBoolean("puppetForm", true);
        if (morphed) data.putString("puppetFormType", EntityType.getKey(shape).toString());

        // Registers the puppet-form tick function; puppetFormTick removes it again once the form
        // ends.
        EventManager.addToRegularLoop(user, EFunctions.PUPPET_FORM_TICK.get());

        if (user.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SOUL, user.getX(), user.getY() + user.getBbHeight() * 0.5,
                    user.getZ(), 30, 0.4, 0.6, 0.4, 0.05);
            server.playSound(null, user.blockPosition(), SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        if (user instanceof Player player) {
            player.displayClientMessage(Component.literal((morphed ? "You take the shape of " : "You make a puppet of ")
                            + target.getName().getString() + " - ")
                            .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
                            .append(modeDisplay(getMode(user))),
                    true);
        }
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("Something out there is wearing your face.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    /**
     * Does nothing unless in puppet form. It clears cruelty and lifts Ruin on the target but keeps
     * the link, so the user can activate again while the link timer lasts.
     */
    public static void deactivate(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        if (!data.getBoolean("puppetForm")) return;

        data.putBoolean("puppetForm", false);
        data.remove("puppetFormType");
        clearCruelty(user);

        // The target must be resolved before unmorphing so that its armor penalty can be removed.
        LivingEntity target = linkedTarget(user);
        liftRuin(target);

        MorphUtil.unmorph(user);
        EventManager.removeFromRegularLoop(user, EFunctions.PUPPET_FORM_TICK.get());
        if (user instanceof Player player) {
            player.displayClientMessage(Component.literal("You put the shape down.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Resolves the target directly instead of through linkedTarget, which ignores the timer. This
     * means the Ruin penalty and the owner tag are cleared even after the link has expired.
     */
    public static void breakLink(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        if (data.hasUUID("puppetLinkTarget")) {
            LivingEntity target = (user.level() instanceof ServerLevel server
                    && server.getEntity(data.getUUID("puppetLinkTarget")) instanceof LivingEntity living)
                    ? living : null;
            data.remove("puppetLinkTarget");
            data.remove("puppetLinkTimer");
            clearCruelty(user);
            liftRuin(target);
            if (target != null) target.getPersistentData().remove("puppetLinkOwner");
        }
        // Runs whether or not a link tag existed, so puppet form always ends here.
        deactivate(user);
    }

    /**
     * Cleanup starts from the victim side. The penalty and owner tag are cleared even when the
     * owner is not loaded, and the owner's breakLink then repeats harmlessly on the victim.
     */
    public static void breakLinkFromVictim(LivingEntity target) {
        if (!target.getPersistentData().hasUUID("puppetLinkOwner")) return;
        LivingEntity user = linkOwner(target);
        liftRuin(target);
        target.getPersistentData().remove("puppetLinkOwner");
        if (user != null) breakLink(user);
    }

    /**
     * Accepts null so callers can pass a target that did not resolve.
     */
    private static void liftRuin(@Nullable LivingEntity target) {
        if (target == null) return;
        AttributeInstance armor = target.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(ModifierIds.of(RUIN_PENALTY_UUID));
    }

    /**
     * Unmorphs only when the current morph matches the recorded type, so a morph from another
     * source survives. The tag is dropped either way.
     */
    private static void sweepStrandedShape(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        if (!data.contains("puppetFormType")) return;
        EntityType<?> shape = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(data.getString("puppetFormType")));
        if (shape != null && MorphUtil.isMorphedAs(user, shape)) MorphUtil.unmorph(user);
        data.remove("puppetFormType");
    }

    /**
     * Returns true when the caller should stop processing this tick. A missing, dead, removed or
     * other-dimension target breaks the link; breakLink also deactivates, so the return is then
     * true. Failing canUseAbility ends the form but keeps the link.
     */
    public static boolean puppetFormEscapeTick(LivingEntity user) {
        if (user.level().isClientSide()) return false;
        if (!isPuppetForm(user)) {
            // Outside puppet form this only clears a leftover shape; deactivate removes
            // puppetFormType before unmorphing, so the tag remains only when that path was
            // skipped.
            if (MorphUtil.getMorphType(user) != null) sweepStrandedShape(user);
            return false;
        }
        LivingEntity target = linkedTarget(user);
        if (target == null || !target.isAlive() || target.isRemoved() || target.level() != user.level()) {
            breakLink(user);
            return !isPuppetForm(user);
        }
        // The distance is compared squared: 200 blocks means 40000.
        if (user.distanceToSqr(target) > 200.0 * 200.0) {
            breakLink(user);
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("The thread runs out and the shape comes off you.")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return true;
        }
        if (!BeyonderUtil.canUseAbility(user, ItemInit.SOURCE_OF_CURSES.get())) {
            deactivate(user);
            return true;
        }
        return false;
    }

    /**
     * The registered tick handler unregisters itself once the form has ended; the deactivate call
     * there is a no-op because the flag is already false.
     */
    public static void puppetFormTick(LivingTickEvent event) {
        LivingEntity user = event.getEntity();
        if (user.level().isClientSide()) return;

        if (!isPuppetForm(user)) {
            deactivate(user);
            EventManager.removeFromRegularLoop(user, EFunctions.PUPPET_FORM_TICK.get());
            return;
        }
        if (puppetFormEscapeTick(user)) return;
        LivingEntity target = linkedTarget(user);
        if (target == null) return;

        // 4 spirituality every 20 ticks matches the "4 per second" in the tooltip.
        if (user.tickCount % 20 == 0) BeyonderUtil.useSpirituality(user, 4);
        tickCruelty(user);
        int tiers = crueltyTiers(user);

        // Mode 1 (Wounds) has no tick effect; it works entirely through puppetLinkHurt.
        switch (getMode(user)) {
            case 2 -> affliction(user, target, tiers);
            case 3 -> ruin(user, target, tiers);
            case 4 -> anchor(user, target, tiers);
            case 5 -> hollowing(user, target, tiers);
            default -> {}
        }

        if (user.tickCount % 10 == 0 && user.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ENCHANT, user.getX(), user.getY() + user.getBbHeight() * 0.7,
                    user.getZ(), 2, 0.3, 0.3, 0.3, 0.01);
        }
    }

    /**
     * Each tier lasts 300 ticks: when the timer runs out, one tier is dropped and the timer
     * resets. Three tiers right after a cut therefore fade over 900 ticks. If tiers are present
     * without a timer, the timer reads 0 and becomes -1, so a tier drops at once.
     */
    private static void tickCruelty(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        int tiers = data.getInt("puppetCrueltyTiers");
        if (tiers <= 0) return;
        int timer = data.getInt("puppetCrueltyTimer") - 1;
        if (timer > 0) {
            data.putInt("puppetCrueltyTimer", timer);
            return;
        }
        tiers--;
        if (tiers <= 0) {
            clearCruelty(user);
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("The thread slackens.")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        } else {
            data.putInt("puppetCrueltyTiers", tiers);
            data.putInt("puppetCrueltyTimer", 300);
        }
    }

    /**
     * Every 20 ticks, each harmful effect on the user is copied to the target. Duration is clamped
     * to 40 to 200 ticks, and the amplifier is raised by the tier count up to a maximum of 4. For
     * example, Poison at amplifier 0 for 1000 ticks with 2 tiers becomes Poison at amplifier 2 for
     * 200 ticks on the target.
     */
    private static void affliction(LivingEntity user, LivingEntity target, int tiers) {
        if (user.tickCount % 20 != 0) return;
        for (MobEffectInstance instance : user.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) continue;
            BeyonderUtil.applyMobEffect(target, instance.getEffect(),
                    Math.min(200, Math.max(40, instance.getDuration())),
                    Math.min(4, instance.getAmplifier() + tiers), false, true);
        }
    }

    /**
     * The modifier is removed and re-added every 20 ticks, so it refreshes with the current tiers
     * instead of stacking. Armor drops by 3 at 0 tiers and by 13 at 5 tiers. Being transient, it
     * is not saved with the entity.
     */
    private static void ruin(LivingEntity user, LivingEntity target, int tiers) {
        if (user.tickCount % 20 != 0) return;
        AttributeInstance armor = target.getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        armor.removeModifier(ModifierIds.of(RUIN_PENALTY_UUID));
        armor.addTransientModifier(new AttributeModifier(ModifierIds.of(RUIN_PENALTY_UUID),
                -(3.0 + tiers * 2.0), AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * The leash is 12 blocks at 0 tiers and shrinks by 1.5 per tier, down to 4.5 at 5 tiers. The
     * Slowness amplifier uses integer division by 2: tiers 0 to 1 give 0, 2 to 3 give 1 and 4 to 5
     * give 2.
     */
    private static void anchor(LivingEntity user, LivingEntity target, int tiers) {
        double leash = 12.0 - tiers * 1.5;
        double dist = Math.sqrt(target.distanceToSqr(user));
        if (user.tickCount % 20 == 0) {
            BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 40, tiers / 2, false, true);
        }
        if (dist <= leash) return;
        Vec3 pull = user.position().subtract(target.position());
        // Guards against normalizing a zero vector.
        if (pull.lengthSqr() < 0.0001) return;
        // Sets rather than adds velocity toward the user, at 0.35 plus 0.05 per tier each tick.
        // hurtMarked makes the server send the new motion to clients, and resetting fallDistance
        // stops the pull from causing fall damage.
        target.setDeltaMovement(pull.normalize().scale(0.35 + tiers * 0.05));
        target.hurtMarked = true;
        target.fallDistance = 0.0F;
        if (user.tickCount % 10 == 0 && user.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ENCHANTED_HIT, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(), 6, 0.2, 0.3, 0.2, 0.02);
        }
    }

    /**
     * Every 20 ticks, drains up to 10 + 6 * tiers spirituality from the target to the user, never
     * more than the target has; 2 tiers drain 22. Sanity loss, mental damage and particles need at
     * least one tier.
     */
    private static void hollowing(LivingEntity user, LivingEntity target, int tiers) {
        if (user.tickCount % 20 != 0) return;
        int drained = Math.min(BeyonderUtil.getSpirituality(target), 10 + tiers * 6);
        if (drained > 0) {
            BeyonderUtil.useSpirituality(target, drained);
            BeyonderUtil.addSpirituality(user, drained);
        }
        if (tiers <= 0) return;
        SanityUtil.decreaseSanity(target, tiers);
        // Since 60 is a multiple of 20, this fires on every third drain tick, for 1.5 mental
        // damage per tier.
        if (user.tickCount % 60 == 0) {
            BeyonderUtil.applyMentalDamage(user, target, tiers * 1.5F);
        }
        if (user.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 5, 0.3, 0.4, 0.3, 0.02);
        }
    }

    // Entities currently receiving mirrored damage, so the hurt handler does not bounce it back.
    private static final Set<UUID> sharingLinkDamage = new HashSet<>();

    /**
     * Works out which side was hit. For the puppet user, the mirror is its target. For a victim,
     * the mirror is the owner, but only while the owner is in puppet form and still links back to
     * that victim. Hits tagged in sharingLinkDamage are mirrored damage and are ignored, which
     * stops endless back-and-forth.
     */
    public static void puppetLinkHurt(LivingHurtEvent event) {
        LivingEntity hurt = event.getEntity();
        if (hurt.level().isClientSide() || event.isCanceled() || event.getAmount() <= 0.0F) return;
        if (sharingLinkDamage.contains(hurt.getUUID())) return;

        LivingEntity mirror = null;
        LivingEntity user = null;
        if (isPuppetForm(hurt)) {
            mirror = linkedTarget(hurt);
            user = hurt;
        } else {
            LivingEntity owner = linkOwner(hurt);
            if (owner != null && isPuppetForm(owner) && linkedTarget(owner) == hurt) {
                mirror = owner;
                user = owner;
            }
        }
        if (mirror == null || mirror == hurt || !mirror.isAlive() || user == null) return;

        int mode = getMode(user);
        int tiers = crueltyTiers(user);

        // Ruin does not share health damage: only hits on the user wear down the target's
        // equipment.
        if (mode == 3) {
            if (hurt != user) return;
            wearGear(mirror, event.getAmount(), tiers);
            return;
        }
        // Modes 2, 4 and 5 share nothing through damage.
        if (mode != 1) return;

        float shared = event.getAmount();
        // Cruelty amplifies only damage sent from user to target. At 2 tiers, a 4-damage hit on
        // the user deals 6 to the target, while a 4-damage hit on the target deals 4 to the user.
        if (mirror != user) shared *= 1.0F + tiers * 0.25F;
        sharingLinkDamage.add(mirror.getUUID());
        try {
            mirror.hurt(BeyonderUtil.genericSource(hurt, mirror), shared);
        } finally {
            sharingLinkDamage.remove(mirror.getUUID());
        }
        if (mirror instanceof Player player) {
            player.displayClientMessage(Component.literal("A wound you did not take opens anyway.")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * The cost is damage times (1 + tiers), truncated and at least 1. A 2.5-damage hit at 1 tier
     * costs 5 durability, and a 0.3-damage hit costs 1. Every slot holding a damageable item pays
     * it, including the hands.
     */
    private static void wearGear(LivingEntity mirror, float damage, int tiers) {
        int durabilityCost = (int) Math.max(1.0F, damage * (1.0F + tiers));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mirror.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamageableItem()) {
                stack.hurtAndBreak(durabilityCost, mirror, slot);
            }
        }
    }

    /**
     * Text sections depend on the client's own current sequence, not on the stack. The 60-second
     * cooldown shown matches the 1200 passed to the constructor.
     */
    @Override
    public void appendHoverText(@NotNull ItemStack pStack, Item.TooltipContext pContext,
                                List<Component> pTooltipComponents, TooltipFlag pTooltipFlag) {
        int sequence = ClientSequenceData.getCurrentSequence();
        pTooltipComponents.add(Component.literal("Strike a target to tie a thread to it, then use to remake "
                + "yourself as a puppet of them, sharing all damage between you. Use again to revert."));
        if (sequence <= 3) {
            pTooltipComponents.add(Component.literal("At Sequence 3, left click switches what the thread carries.")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            pTooltipComponents.add(ModeAliasItem.nextShapeLine(this, 1));
            pTooltipComponents.add(Component.literal("Sneak and use to cut yourself for 3 hearts and open 4 and a "
                            + "half on them, tightening the thread up to five times over.")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (sequence <= 2) {
            pTooltipComponents.add(Component.literal("At Sequence 2, bind a Straw Doll to someone with their "
                            + "blood, then right click a Woven Curse onto the doll to land that curse on them "
                            + "anywhere in the world.")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("200, then 4 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("60").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, pTooltipComponents, pTooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack itemStack) {
        // Copies the base name before styling it so the original component is left unchanged.
        return super.getName(itemStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, @Nullable LivingEntity target) {
        // Reports 50 when a target is given and 0 otherwise.
        return target != null ? 50 : 0;
    }
}
