/*
 * Lets a Bard channel a purification on one living target. The entity-use handler checks the
 * target's pathway, relative sequence and alliance. startPurification then writes the channel
 * length, target UUID, target sequence and pathway name into the caster's persistent data and
 * registers purificationTick on the regular event loop. Each tick counts the stored value down and
 * breaks off on stun, awe, paralysis, death, a lost target or a distance over 14. At zero it calls
 * finishPurification, which strips or regresses the target's sequence and hands out a
 * characteristic. Every exit goes through cleanup, which removes the four keys and the loop entry;
 * because the keys are per caster, one caster holds at most one channel.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;

import org.jetbrains.annotations.NotNull;

public class Purification extends SimpleAbilityItem {

    public Purification(Properties properties) {
        // The tooltip below prints its spirituality and cooldown as fixed literals rather than
        // reading these arguments, so keep the two in step when changing either.
        super(properties, BeyonderClassInit.BARD, 4, 100, 20);
    }

    @Override
    public double getEntityReach() {
        // Used by getPriority below; purificationTick only breaks the channel beyond 14 blocks, so
        // a caster who starts at the edge of this reach can still drift two blocks.
        return 12;
    }

    /**
     * Core time formula: channel time in ticks.
     *
     * Examples:
     *   target=7, caster=5 → 120s − 40s = 80s = 1600 ticks
     *   target=6, caster=3 → 120s − 60s = 60s = 1200 ticks
     *   target=4, caster=2 → 120s − 40s = 80s = 1600 ticks
     */
    private static int getChannelDuration(int casterSeq, int targetSeq) {
        // Lower sequence numbers are stronger, so gap is positive when the target is weaker;
        // useAbilityOnEntity rejects gaps below -1, which makes 2400 + 400 = 2800 ticks (140s) the
        // longest channel.
        int gap = targetSeq - casterSeq;
        // Baseline 120s, reduced 20s per sequence gap
        int baseTicks = 120 * 20 - gap * 20 * 20;
        // Without the floor, large gaps shrink the channel to nothing: gap 5 gives 2400 - 2000 =
        // 400 ticks and is raised to 600, while gap 6 would give 0, which purificationTick treats
        // as an already finished channel.
        baseTicks = Math.max(baseTicks, 30 * 20); // minimum 30s regardless of gap
        return baseTicks;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity caster, LivingEntity livingEntity, InteractionHand hand) {
        // checkAll runs before the side test, so a failed check returns FAIL on the client too;
        // the client then returns SUCCESS without touching any state, and all channel setup
        // happens on the server.
        if (!checkAll(caster)) return InteractionResult.FAIL;
        if (caster.level().isClientSide()) return InteractionResult.SUCCESS;

        int casterSeq = BeyonderUtil.getSequence(caster);
        int targetSeq = BeyonderUtil.getSequence(livingEntity);
        var targetPathway = BeyonderUtil.getPathway(livingEntity);

        if (targetPathway == null) {
            if (caster instanceof Player player) player.sendSystemMessage(
                    Component.literal("That entity has no pathway to purify.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // Allows targets at most one sequence stronger than the caster: a sequence 5 caster may
        // purify sequence 4 but not sequence 3.
        if (targetSeq < casterSeq - 1) {
            if (caster instanceof Player player) player.sendSystemMessage(
                    Component.literal("They are too powerful for you to purify directly.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        if (BeyonderUtil.areAllies(caster, livingEntity)) {
            if (caster instanceof Player player) player.sendSystemMessage(
                    Component.literal("You cannot purify an ally.").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // Spirituality and cooldown are charged only after every check has passed, so a rejected
        // target costs nothing.
        startPurification(caster, livingEntity, casterSeq, targetSeq, targetPathway);
        useSpirituality(caster);
        addCooldown(caster);
        return InteractionResult.SUCCESS;
    }

    private static void startPurification(LivingEntity caster, LivingEntity target,
                                          int casterSeq, int targetSeq,
                                          BeyonderClass pathway) {
        // The halving is applied after the 30-second floor, so a boosted caster can go below it:
        // 1200 ticks becomes 600, and a floored 600 becomes 300.
        int duration = getChannelDuration(casterSeq, targetSeq);

        // Amplification: caster has amp spell → THEIR channel is 2× shorter
        if (caster.getPersistentData().getInt("amplificationPurificationBoost") >= 1) {
            duration /= 2;
        }

        CompoundTag data = caster.getPersistentData();
        // Writing these keys replaces any channel already running on this caster, since
        // purificationTick follows only the one stored target UUID.
        data.putInt("purificationChanneling", duration);
        data.putUUID("purificationTargetUUID", target.getUUID());
        // finishPurification reads the target's sequence again at completion instead of this
        // stored value, so a target whose sequence changes mid-channel is judged by its new one.
        data.putInt("purificationTargetSeq", targetSeq);
        // Stored by name so finishPurification can still resolve the pathway after the target has
        // lost it; it falls back to the target's live pathway if the name does not resolve.
        data.putString("purificationTargetPathway", BeyonderUtil.getPathwayName(pathway));

        EventManager.addToRegularLoop(caster, EFunctions.PURIFICATION_TICK.get());

        if (caster instanceof Player player) {
            player.sendSystemMessage(Component.literal("Channeling purification... (" + (duration / 20) + "s)")
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    public static void purificationTick(LivingTickEvent event) {
        var caster = event.getEntity();
        if (caster.level().isClientSide()) return;

        var data = caster.getPersistentData();
        int channeling = data.getInt("purificationChanneling");
        // A missing key reads as 0, so a zero or negative counter means no channel is running and
        // the handler simply unregisters itself.
        if (channeling <= 0) { cleanup(caster); return; }

        if (!caster.isAlive() || BeyonderUtil.hasStun(caster) || BeyonderUtil.hasAwe(caster) || BeyonderUtil.hasParalysis(caster)) {
            interruptPurification(caster, "Purification interrupted!");
            return;
        }

        if (!data.hasUUID("purificationTargetUUID")) { interruptPurification(caster, "Purification target lost."); return; }

        var target = BeyonderUtil.getLivingEntityFromUUID(
                caster.level(), data.getUUID("purificationTargetUUID"));
        if (target == null || !target.isAlive()) { interruptPurification(caster, "Purification target is gone."); return; }
        // Measured against the target's current position every tick, so a target walking away also
        // breaks the channel.
        if (caster.distanceTo(target) > 14) {
            interruptPurification(caster, "Moved too far from target — purification broken.");
            return;
        }

        // Fires on the first tick and then once per second: a 1600-tick channel fires at 1600,
        // 1580, … 20, and the shown seconds count down from 80.
        if (channeling % 20 == 0) {
            // Notify target via action bar
            if (target instanceof Player targetPlayer) {
                targetPlayer.displayClientMessage(
                        Component.literal("You are being purified! (" + (channeling / 20) + "s remaining)")
                                .withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD),
                        true);
            }

            // AOE: mobs near the caster switch to attacking the caster
            var nearbyMobs = BeyonderUtil.getEntitiesNearby(caster, Mob.class, 30.0,
                    m -> m != target && m.isAlive()
                            && (m.getTarget() == null || m.getTarget() == target)
                            && !BeyonderUtil.areAllies(caster, m));
            // Only mobs that are idle or already fighting the target are redirected; mobs busy
            // with someone else keep their target.
            for (var mob : nearbyMobs) mob.setTarget(caster);
        }

        // End rod particles on target every 5 ticks
        if (channeling % 5 == 0 && caster.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    3, 0.3, 0.3, 0.3, 0.05);
        }

        // The counter drops before the finish test, so a stored 1600 finishes on the 1600th tick,
        // and finishPurification's cleanup then removes the zero-valued key.
        data.putInt("purificationChanneling", channeling - 1);
        if (channeling - 1 == 0) finishPurification(caster, target);
    }

    private static void finishPurification(LivingEntity caster, LivingEntity target) {
        // Casters at sequence 2 or below also cure the Seed of Filth
        if (BeyonderUtil.getSequence(caster) <= 2) {
            // Runs before the copy check, so even a copy that is about to be discarded is cured
            // first.
            SeedOfFilth.cure(target);
        }

        // Copies: if the target is a copy that is not a PlayerMobEntity,
        // it dissipates on purification
        if (BeyonderUtil.isCopy(target)
                && !(target instanceof PlayerMobEntity)) {
            // Discarded copies leave through cleanup and return early, giving no characteristic
            // and no sequence change.
            target.discard();
            if (caster instanceof Player player) player.sendSystemMessage(
                    Component.literal("The copy unravels as its pathway is purified.").withStyle(ChatFormatting.GRAY));
            cleanup(caster);
            return;
        }

        var data = caster.getPersistentData();
        // At this point isCopy can only be true for a PlayerMobEntity copy; such copies still lose
        // or regress a sequence but never yield a characteristic.
        boolean isCopy = BeyonderUtil.isCopy(target);
        int currentTargetSeq = BeyonderUtil.getSequence(target);
        String pathwayName = data.getString("purificationTargetPathway");
        var targetPathway = BeyonderUtil.getPathwayByName(pathwayName);
        if (targetPathway == null) targetPathway = BeyonderUtil.getPathway(target);

        // Sequence 9 is the weakest, so a target at 9 or above has nowhere to regress and loses
        // its pathway instead.
        if (currentTargetSeq >= 9) {
            // Remove their pathway entirely
            BeyonderUtil.removePathway(target);
            // Clear any purification sequence override — not relevant after full removal
            target.getPersistentData().remove("purificationSequenceOverride");
            // Mark non-player targets as having had their pathway removed
            if (!(target instanceof Player) && !(target instanceof PlayerMobEntity)) {
                target.getPersistentData().putBoolean("purificationPathwayRemoved", true);
            }
            if (targetPathway != null && !isCopy)
                spawnCharacteristic(caster, target, targetPathway, currentTargetSeq);

            if (caster instanceof Player player) player.sendSystemMessage(
                    Component.literal("Purification complete! The target has been returned to a non beyonder.").withStyle(ChatFormatting.GREEN));

            if (target instanceof Player targetPlayer) targetPlayer.sendSystemMessage(
                    Component.literal("Your pathway has been purified — you have returned to being non beyonder.").withStyle(ChatFormatting.RED));
        } else {
            // Regress by one sequence (8→9, 7→8 … etc.)
            int newSeq = currentTargetSeq + 1;

            // Each kind of target stores its sequence differently: players through their
            // capability holder plus a client sync, PlayerMobEntity through its own setter, and
            // every other entity through the purificationSequenceOverride tag.
            if (target instanceof ServerPlayer serverPlayer) {
                BeyonderHolderAttacher.getHolderUnwrap(serverPlayer).setSequence(newSeq);
                BeyonderUtil.syncSequenceAndPathwayClient(serverPlayer);
            } else if (target instanceof PlayerMobEntity pme) {
                pme.setSequence(newSeq);
            } else {
                // Use the NBT override so getSequence() returns newSeq for natural mobs/copies
                target.getPersistentData().putInt("purificationSequenceOverride", newSeq);
                // Also adjust max health to match new sequence's health ceiling
                adjustHealthForSequence(target, newSeq);
            }

            // Passes currentTargetSeq, the sequence before regression: a sequence 6 target
            // regresses to 7 and yields a sequence 6 characteristic.
            if (targetPathway != null && !isCopy)
                spawnCharacteristic(caster, target, targetPathway, currentTargetSeq);

            if (caster instanceof Player player) player.sendSystemMessage(
                    Component.literal("Purification complete! Target regressed from Sequence " + currentTargetSeq + " to Sequence " + newSeq + ".").withStyle(ChatFormatting.GREEN));

            if (target instanceof Player targetPlayer) targetPlayer.sendSystemMessage(
                    Component.literal("You have been purified — regressed from Sequence " + currentTargetSeq + " to Sequence " + newSeq + "!").withStyle(ChatFormatting.RED));

            // Sphere of particles around the target
            if (target.level() instanceof ServerLevel sl) {
                BeyonderUtil.createSphereOfParticlesFromCenter(
                        sl, target.position().add(0, target.getBbHeight() * 0.5, 0),
                        ParticleTypes.END_ROD, 80, 2.5, 0.6f);
            }
        }

        // Both branches reach cleanup here, which ends the loop registration that would otherwise
        // keep calling purificationTick.
        cleanup(caster);
    }

    /**
     * Adjusts a natural mob/copy's max health to match the health ceiling of their
     * new sequence after purification regression.
     *
     * Uses an AttributeModifier with a deterministic UUID derived from the mob's UUID
     * and the new sequence.
     *
     * Sequence health ceilings:
     *   Seq 9 →  60 HP
     *   Seq 8 → 120 HP
     *   Seq 7 → 200 HP
     *   Seq 6 → 450 HP
     *   Seq 5 → 600 HP
     *   Seq 4 → 1000 HP
     *   Seq 3 → 1800 HP
     *   Seq 2 → 2750 HP
     *   Seq 1 → 3500 HP
     *   Seq 0 → 5000 HP
     */
    private static void adjustHealthForSequence(LivingEntity target, int newSeq) {
        // Health ceilings indexed by sequence (index 0 = seq 0, ..., index 9 = seq 9)
        final float[] seqCeilings = {5000f, 3500f, 2750f, 1800f, 1000f, 600f, 450f, 200f, 120f, 60f};
        // Guards the array index; the only caller passes currentTargetSeq + 1 from the branch
        // taken below sequence 9, so newSeq is at most 9 there.
        if (newSeq < 0 || newSeq > 9) return;

        AttributeInstance maxHpAttr = target.getAttribute(Attributes.MAX_HEALTH);
        if (maxHpAttr == null) return;

        // Store the sequence override so getSequence() returns the new sequence
        target.getPersistentData().putInt("purificationSequenceOverride", newSeq);

        // Compares the base value, not the current maximum, so earlier purification modifiers do
        // not decide whether a cap applies: base 800 regressed to sequence 6 (ceiling 450) gives
        // delta -350 and a maximum of 450.
        float naturalMaxHp = (float) maxHpAttr.getBaseValue();
        float targetCeiling = seqCeilings[newSeq];

        // Only adjust if the mob naturally has MORE health than the ceiling allows
        if (naturalMaxHp <= targetCeiling) return;

        // Deterministic UUID derived from the mob and the new sequence
        UUID modUUID = UUID.nameUUIDFromBytes(
                ("purification_seq_" + target.getUUID() + "_" + newSeq).getBytes());

        double delta = (double) targetCeiling - naturalMaxHp; // negative

        // The modifier id depends on the mob and the sequence, so regressing to the same sequence
        // again reuses the same id. The previous sequence's modifier is removed so only one applies.
        maxHpAttr.removeModifier(ModifierIds.of(UUID.nameUUIDFromBytes(
                ("purification_seq_" + target.getUUID() + "_" + (newSeq - 1)).getBytes())));
        // Continuing the example, if that mob had earlier regressed to sequence 5 (delta -200),
        // the sequence 5 modifier is removed just above before the -350 one is added, so the
        // maximum becomes 450 rather than 250.
        maxHpAttr.addPermanentModifier(new AttributeModifier(
                ModifierIds.of(modUUID), delta, AttributeModifier.Operation.ADD_VALUE));

        // Current health is clamped explicitly so it never sits above the reduced maximum.
        if (target.getHealth() > target.getMaxHealth()) target.setHealth(target.getMaxHealth());
    }

    private static void spawnCharacteristic(LivingEntity caster, LivingEntity target,
                                             BeyonderClass pathway, int sequence) {
        var characteristic = new ItemStack(ItemInit.BEYONDER_CHARACTERISTIC.get());
        // The stack's data comes from the pathway, the pre-regression sequence passed in, and the
        // target entity.
        BeyonderCharacteristic.setDataFrom(characteristic, pathway, sequence, target);

        if (caster instanceof Player player) {
            // A full inventory drops the item at the caster instead of losing it; non-player
            // casters leave it at the target's position.
            if (!player.getInventory().add(characteristic)) player.spawnAtLocation(characteristic);

            // Notify the player about what characteristic they extracted
            player.sendSystemMessage(Component
                    .literal("You extracted a Sequence " + sequence + " "
                            + BeyonderUtil.getPathwayName(pathway)
                            + " characteristic.")
                    .withStyle(ChatFormatting.GOLD));
        } else {
            target.spawnAtLocation(characteristic);
        }
    }

    private static void interruptPurification(LivingEntity caster, String msg) {
        // Tells a player caster why the channel ended, then clears state exactly as a completed
        // channel does.
        if (caster instanceof Player player) player.sendSystemMessage(
                Component.literal(msg).withStyle(ChatFormatting.RED));
        cleanup(caster);
    }

    private static void cleanup(LivingEntity caster) {
        var data = caster.getPersistentData();
        // Removing this key makes getPriority's channeling test read 0 again, so the ability can
        // be chosen once more.
        data.remove("purificationChanneling");
        data.remove("purificationTargetUUID");
        data.remove("purificationTargetSeq");
        data.remove("purificationTargetPathway");
        EventManager.removeFromRegularLoop(caster, EFunctions.PURIFICATION_TICK.get());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, Item.TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pTooltipFlag) {
        pTooltipComponents.add(Component.literal("Use to seperate the Beyonder Characteristic from an entity."));
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, pTooltipComponents, pTooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        Component baseName = super.getName(pStack);
        // Styles a copy, so the component returned by super is left unchanged.
        return baseName.copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 30 only for a beyonder target within the 12-block reach while this caster has no
        // channel running; otherwise 0.
        if (target != null && BeyonderUtil.isBeyonder(target)
                && target.distanceTo(livingEntity) <= getEntityReach()
                && livingEntity.getPersistentData().getInt("purificationChanneling") <= 0) {
            return 30;
        }
        return 0;
    }
}
