package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.FaithUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Servant of Faith — a two-mode ability.
 *
 * **Self/ally use** — applies the Fervent Prayer state: the target's
 * abilities are sealed for the duration, and while praying it is immune to
 * damage whose source entity is on an evil pathway (projectiles trace back
 * to their owner) and takes 25% less damage from all other sources.
 *
 * **Non-ally use** — begins a conversion channel on a target at least one
 * sequence weaker than the caster.
 */
public class ServantOfFaith extends SimpleAbilityItem {
    public ServantOfFaith(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 1, 2000, 800);
    }

    @Override
    public double getEntityReach() {
        return 12.0;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The cast binds before the multiplication, so the damage is truncated and then doubled.
        // For example, 7.9 becomes 7 and then 14 ticks.
        int duration = (int) BeyonderUtil.getDamage(player, ItemInit.SERVANT_OF_FAITH.get()) * 2;
        applyPrayer(player, player, duration);
        useSpirituality(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity caster, LivingEntity target, InteractionHand hand) {
        if (!checkAll(caster)) return InteractionResult.FAIL;
        if (caster.level().isClientSide()) return InteractionResult.SUCCESS;

        // Self is checked first so self-use never depends on whether areAllies counts an entity as
        // its own ally.
        boolean selfOrAlly = target == caster || BeyonderUtil.areAllies(caster, target);
        if (selfOrAlly) {
            int duration = (int) BeyonderUtil.getDamage(caster, ItemInit.SERVANT_OF_FAITH.get()) * 2;
            applyPrayer(caster, target, duration);
            useSpirituality(caster);
            addCooldown(caster);
            return InteractionResult.SUCCESS;
        }

        // Non-ally: begin the slow conversion channel. The target must be
        // weaker (higher sequence number) than the caster, or the channel
        // fails immediately.
        int casterSeq = BeyonderUtil.getSequence(caster);
        int targetSeq = BeyonderUtil.getSequence(target);
        // The target's sequence number must be strictly greater than the caster's. A caster at 3
        // needs a target of 4 or higher, and an equal sequence fails. A failed check costs no
        // spirituality and starts no cooldown.
        if (targetSeq < casterSeq + 1) {
            if (caster instanceof Player sp) {
                sp.sendSystemMessage(Component.literal("They are not weak enough for your faith to take hold.")
                        .withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        // Non-players can only be converted if they are eligible to hold faith.
        if (!(target instanceof Player) && !FaithUtil.isFaithEligibleNpc(target)) {
            if (caster instanceof Player sp) {
                sp.sendSystemMessage(Component.literal("That creature cannot hold faith.")
                        .withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        startConversion(caster, target, targetSeq);

        useSpirituality(caster);
        addCooldown(caster);
        return InteractionResult.SUCCESS;
    }

    /**
     * Applies the Fervent Prayer state to `target` for `durationTicks`:
     * writes the persistent NBT fields the event code reads, seals the
     * target's abilities and adds the tick event to the loop.
     */
    public static void applyPrayer(LivingEntity caster, LivingEntity target, int durationTicks) {
        CompoundTag targetData = target.getPersistentData();
        // Re-applying prayer overwrites the remaining duration and the stored position instead of
        // adding to them.
        targetData.putInt("servantOfFaithPrayer", durationTicks);
        // Records where the target stood when prayer began.
        targetData.putDouble("servantOfFaithPrayerX", target.getX());
        targetData.putDouble("servantOfFaithPrayerY", target.getY());
        targetData.putDouble("servantOfFaithPrayerZ", target.getZ());
        // Seal all of the target's abilities for the duration.
        UUID sealId = SealedUtils.seal(
                target, caster, BeyonderUtil.getSequence(caster), durationTicks,
                ABILITIES_SEAL_TYPES.ALL,
                null, false, null, SEAL_TYPES.FERVENT_PRAYER);
        // When seal returns null, no UUID is written, and any earlier value under that key is left
        // in place.
        if (sealId != null) {
            targetData.putUUID("servantOfFaithSealUUID", sealId);
        }

        EventManager.addToRegularLoop(target, EFunctions.SERVANT_OF_FAITH_PRAYER.get());

        if (target instanceof Player sp) {
            // The true flag sends the text to the action bar rather than the chat log.
            sp.displayClientMessage(Component.literal("You sink into fervent prayer to the Sun.")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        // The caster != target check prevents a second message on self-use.
        if (caster != target && caster instanceof Player sp) {
            sp.displayClientMessage(Component.literal(target.getName().getString() + " sinks into fervent prayer.")
                    .withStyle(ChatFormatting.YELLOW), true);
        }
    }

    private static void startConversion(LivingEntity caster, LivingEntity target, int targetSeq) {
        CompoundTag casterData = caster.getPersistentData();
        // Stronger targets (lower sequence number) take longer to convert.
        int durationTicks = 60 + (9 - targetSeq) * 30;
        casterData.putInt("servantOfFaithChanneling", durationTicks);
        // A caster tracks one conversion target at a time. Starting another overwrites both the
        // timer and the target UUID.
        casterData.putUUID("servantOfFaithTargetUUID", target.getUUID());

        EventManager.addToRegularLoop(caster, EFunctions.SERVANT_OF_FAITH_CHANNEL.get());

        if (caster instanceof Player sp) {
            // Integer division rounds down, so 90 ticks is shown as 4s.
            sp.sendSystemMessage(Component.literal("Channeling fervent conversion... (" + (durationTicks / 20) + "s)")
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Damage immunity/reduction for prayer-targets. Called from the
     * LivingHurtEvent hook: evil-source damage is fully negated, anything
     * else is reduced by 25%.
     */
    public static void prayerHurt(LivingHurtEvent event) {
        // Leaves events that an earlier handler has already cancelled untouched.
        if (event.isCanceled()) return;
        LivingEntity ent = event.getEntity();
        int duration = ent.getPersistentData().getInt("servantOfFaithPrayer");
        // A missing key reads as 0, so entities that are not praying leave here.
        if (duration < 1) return;

        Entity source = event.getSource().getEntity();
        // A projectile is traced back to its owner. An ownerless projectile stays the source and,
        // not being a LivingEntity, only reduces the damage.
        if (source instanceof Projectile proj && proj.getOwner() != null) {
            source = proj.getOwner();
        }
        // Damage with no source entity, such as falls or fire, takes the 25% reduction path.
        if (source instanceof LivingEntity living && BeyonderUtil.isEvilPathway(living)) {
            event.setCanceled(true);
        } else {
            event.setAmount(event.getAmount() * 0.75f);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level,
                                List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use on yourself or an ally to enter fervent prayer: unable to move or act, eyes forced to the ground, but immune to all damage from evil pathways and taking 25% less from anything else."));
        tooltipComponents.add(Component.literal("Use on a non-ally at least one sequence weaker than you to slowly convert them into a fervent follower of the Sun. Converted creatures adopt the Sun's faith outright; converted players are bound to you as allies and thrown into prayer."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("2000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("40").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        if (target == null) return 0;
        // Gives no priority to a target that is already praying.
        if (target.getPersistentData().getInt("servantOfFaithPrayer") > 0) return 0;
        // Prefer weaker targets (higher sequence number) not already in prayer.
        return BeyonderUtil.getSequence(target) > BeyonderUtil.getSequence(entity) ? 55 : 0;
    }
}
