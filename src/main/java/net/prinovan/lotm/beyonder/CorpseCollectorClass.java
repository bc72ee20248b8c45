/*
 * Defines the Corpse Collector pathway: per-sequence tables indexed 0 to 9, the ability items
 * unlocked at each sequence, and static hooks that damage and death events call. Every list puts
 * sequence 0, the strongest, at index 0 and sequence 9 at the end. The death hook chooses between
 * permanent death, soul resurrection and reincarnation. Reincarnation saves selected persistent
 * tags, clears the entity's data, restores those tags, moves players to the overworld and
 * reapplies the pathway through reapplyPathwayAfterReincarnation. The hurt hook reduces physical
 * damage more steeply as health drops, holds the entity at 1 health until enough damage has been
 * collected, and can carry it past the first drop below 10 health.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.attributes.BaseAttributes;
import net.prinovan.lotm.attributes.PathwayAttributes.CorpseCollectorAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.CorpseCollector.CorpseCollectorTickLayer;
import net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents.CorpseCollectorPassiveEvents;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.integration.corpse.CorpseIntegration;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SplitSoulResurrection;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncPathwaySequencePacketS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

public class CorpseCollectorClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Index equals sequence number, so the translation key for sequence N sits at position N.
        // Keep the order in step with sequenceIds and sequences.
        return List.of(
                Component.translatable("pathway.corpsecollector.sequence0"),
                Component.translatable("pathway.corpsecollector.sequence1"),
                Component.translatable("pathway.corpsecollector.sequence2"),
                Component.translatable("pathway.corpsecollector.sequence3"),
                Component.translatable("pathway.corpsecollector.sequence4"),
                Component.translatable("pathway.corpsecollector.sequence5"),
                Component.translatable("pathway.corpsecollector.sequence6"),
                Component.translatable("pathway.corpsecollector.sequence7"),
                Component.translatable("pathway.corpsecollector.sequence8"),
                Component.translatable("pathway.corpsecollector.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Index 0 ("death") lines up with SequenceInit.DEATH in sequences() and with sequence0 in
        // sequenceNames; index 9 is the entry-level sequence.
        return List.of("death", "pale_emperor", "death_consul", "ferryman", "undying", "gatekeeper", "spirit_guide", "spirit_medium", "gravedigger", "corpse_collector");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(SequenceInit.DEATH, SequenceInit.PALE_EMPEROR, SequenceInit.DEATH_CONSUL, SequenceInit.FERRYMAN, SequenceInit.UNDYING,
                SequenceInit.GATEKEEPER, SequenceInit.SPIRIT_GUIDE, SequenceInit.SPIRIT_MEDIUM, SequenceInit.GRAVEDIGGER, SequenceInit.CORPSE_COLLECTOR);
    }

    @Override
    public List<Integer> antiDivination() {
        // Read by sequence index, so sequence 0 gets 20 and sequences 6 through 9 all share 1.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // Spirituality falls off steeply toward weaker sequences: 38000 at sequence 0, 4250 at
        // sequence 3 and 170 at sequence 9.
        return List.of(38000, 15000, 8000, 4250, 2500, 1000, 600, 440, 250, 170);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(540, 380, 290, 230, 190, 120, 90, 70, 60, 35);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(50, 33, 25, 15, 12, 9, 7, 6, 4, 3);
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        CorpseCollectorAttributes.applyAll(entity, seq);
    }


    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are sequence numbers and one key may hold several items. HashMultimap stores a
        // repeated key-item pair only once, so a duplicate put adds nothing.
        Multimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        items.put(8, ItemInit.SPIRIT_COMMUNICATION.get());
        items.put(7, ItemInit.DISGUISE.get());
        items.put(7, ItemInit.SPIRIT_CHANNELING.get());
        items.put(6, ItemInit.LANGUAGE_OF_THE_DEAD.get());
        items.put(5, ItemInit.DOOR_TO_THE_UNDERWORLD.get());
        items.put(4, ItemInit.UNDERWORLD_TRAVERSAL.get());
        items.put(4, ItemInit.GHASTLY_TRANSFORMATION.get());
        // UNDERWORLD_BATTLEFIELD goes into the sequence 4 bucket for every holder except one
        // currently at sequence 0.
        if (BeyonderUtil.getSequence(living) != 0) {
            items.put(4, ItemInit.UNDERWORLD_BATTLEFIELD.get());
        }
        items.put(3, ItemInit.DEATH_GAZE.get());
        items.put(3, ItemInit.HANDS_OF_LIFE_AND_DEATH.get());
        items.put(2, ItemInit.SUMMON_UNDERWORLD_HELPERS.get());
        items.put(2, ItemInit.NATION_OF_THE_DEAD.get());
        items.put(2, ItemInit.ABSOLUTE_DEATH.get());
        items.put(1, ItemInit.SPLIT_SOUL_RESURRECTION.get());
        items.put(1, ItemInit.PALLOR_WORLD.get());
        items.put(1, ItemInit.SOUL_CONTROL.get());
        items.put(1, ItemInit.SOVEREIGN_OF_SOULS.get());
        items.put(1, ItemInit.DEATH_SEAL.get());
        items.put(0, ItemInit.DEATH_AUTHORITY_ALL_DYING.get());
        items.put(0, ItemInit.DEATH_AUTHORITY_CHARACTERISTICS.get());
        items.put(0, ItemInit.PALLOR_AUTHORITY.get());
        items.put(0, ItemInit.DEATH_AUTHORITY_ENDPOINT.get());
        items.put(0, ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.GREEN;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        CorpseCollectorPassiveEvents.removeAllEvents(entity);
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        CorpseCollectorPassiveEvents.addAllEvents(entity, sequence);
    }

    /**
     * Radius lookup for sequences 0 through 8. Sequence 9 and any out-of-range value fall through
     * to 30. For example, sequence 4 yields 65 and sequence 0 yields 100.
     */
    public static int getMaxListenDistance(int sequence) {
        if (sequence == 8) return 50;
        if (sequence == 7) return 52;
        if (sequence == 6) return 55;
        if (sequence == 5) return 58;
        if (sequence == 4) return 65;
        if (sequence == 3) return 70;
        if (sequence == 2) return 78;
        if (sequence == 1) return 85;
        if (sequence == 0) return 100;
        return 30;
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {
    }

    /**
     * Cancels only physical damage. Non-physical hits return before the threshold is read.
     */
    public static void corpseCollectorAttackEvent(LivingIncomingDamageEvent event, LivingEntity attacked) {
        if (!BeyonderUtil.isPhysicalDamage(event.getSource())) return;
        float amount = BeyonderUtil.getDamage(attacked, ItemInit.UNDERWORLD_BATTLEFIELD.get());
        float eventAmount = event.getAmount();
        // Strict comparison: with a threshold of 12, an 8 damage hit is cancelled while a hit of
        // exactly 12 goes through.
        if (eventAmount < amount) event.setCanceled(true);
    }

    /**
     * Returns the nearby Corpse Collector with the lowest sequence number, or null when none
     * qualifies or the call is not on the server. The around entity, the rival, dead entities and
     * allies of the rival are skipped.
     */
    public static LivingEntity findOverridingCorpseCollector(LivingEntity around, LivingEntity rival, boolean spirits) {
        if (around == null || !(around.level() instanceof ServerLevel)) return null;
        LivingEntity strongest = null;
        // Starts at 10 so that any real sequence, 0 through 9, can win the first comparison.
        int strongestSequence = 10;
        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(around, LivingEntity.class, 130)) {
            if (living == around || living == rival || !living.isAlive()) continue;
            if (!BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get())) continue;
            if (rival != null && BeyonderUtil.areAllies(living, rival)) continue;
            int sequence = BeyonderUtil.getSequence(living);
            // With spirits set, sequences 8 and 9 are excluded and only sequence 7 or stronger
            // counts.
            if (spirits && sequence > 7) continue;
            // The >= test keeps the first entity found when two share a sequence, so ties go to
            // iteration order.
            if (sequence >= strongestSequence) continue;
            // Each sequence's reach grows by 10 per step: sequence 9 must be within 40 blocks and
            // sequence 0 within 130, which equals the scan radius.
            if (around.distanceTo(living) > 40 + (9 - sequence) * 10) continue;
            strongestSequence = sequence;
            strongest = living;
        }
        return strongest;
    }

    /**
     * Turns nearby undead, spirit or underworld mobs against the entity the attacker hit. Mobs
     * allied with the target are left alone, and nothing happens when attacker and target are
     * allied.
     */
    public static void corpseCollectorAidOnAttack(LivingEntity attacker, LivingEntity attacked) {
        if (attacker == attacked || !(attacker.level() instanceof ServerLevel)) return;
        if (BeyonderUtil.areAllies(attacker, attacked)) return;
        // Radius grows 12 blocks per sequence above 6. For example, sequence 6 gives 32 and
        // sequence 0 gives 32 + 6 * 12 = 104.
        int radius = 32 + (6 - BeyonderUtil.getSequence(attacker)) * 12;
        for (Mob mob : BeyonderUtil.getEntitiesNearby(attacker, Mob.class, radius)) {
            if (mob == attacker || mob == attacked) continue;
            if (BeyonderUtil.areAllies(mob, attacked)) continue;
            // A mob qualifies either by being undead or spirit, or simply by standing in the
            // underworld.
            if (!BeyonderUtil.isUndeadOrSpirit(mob) && !SpiritWorldChunkGenerator.isInUnderworld(mob)) continue;
            mob.setTarget(attacked);
        }
    }

    /**
     * Returns a damage multiplier from the hurt entity's and the attacker's sequences. It is below
     * 1 only when the hurt sequence is 0 to 5 and the attacker has a weaker (higher) sequence. For
     * example, hurt 3 against attacker 7 gives 0.4. Equal or stronger attackers, and hurt
     * sequences 6 to 9, get 1.
     */
    public static float corpseCollectorHurtEvent(int hurtSequence, int attackerSequence) {
        float multiplicationAmount = 1f;
        if (hurtSequence == 5) {
            switch (attackerSequence) {
                case 6 -> multiplicationAmount = 0.75f;
                case 7 -> multiplicationAmount = 0.6f;
                case 8 -> multiplicationAmount = 0.4f;
                case 9 -> multiplicationAmount = 0.3f;
            }
        } else if (hurtSequence == 4) {
            switch (attackerSequence) {
                case 5 -> multiplicationAmount = 0.7f;
                case 6 -> multiplicationAmount = 0.6f;
                case 7 -> multiplicationAmount = 0.5f;
                case 8 -> multiplicationAmount = 0.35f;
                case 9 -> multiplicationAmount = 0.25f;
            }
        } else if (hurtSequence == 3) {
            switch (attackerSequence) {
                case 4 -> multiplicationAmount = 0.8f;
                case 5 -> multiplicationAmount = 0.5f;
                case 6 -> multiplicationAmount = 0.45f;
                case 7 -> multiplicationAmount = 0.4f;
                case 8 -> multiplicationAmount = 0.3f;
                case 9 -> multiplicationAmount = 0.2f;
            }
        } else if (hurtSequence == 2) {
            switch (attackerSequence) {
                case 3 -> multiplicationAmount = 0.75f;
                case 4 -> multiplicationAmount = 0.6f;
                case 5 -> multiplicationAmount = 0.4f;
                case 6 -> multiplicationAmount = 0.33f;
                case 7 -> multiplicationAmount = 0.27f;
                case 8 -> multiplicationAmount = 0.2f;
                case 9 -> multiplicationAmount = 0.13f;
            }
        } else if (hurtSequence == 1) {
            switch (attackerSequence) {
                case 2 -> multiplicationAmount = 0.8f;
                case 3 -> multiplicationAmount = 0.6f;
                case 4 -> multiplicationAmount = 0.5f;
                case 5 -> multiplicationAmount = 0.37f;
                case 6 -> multiplicationAmount = 0.29f;
                case 7 -> multiplicationAmount = 0.22f;
                case 8 -> multiplicationAmount = 0.15f;
                case 9 -> multiplicationAmount = 0.1f;
            }
        } else if (hurtSequence == 0) {
            // Sequence 0 has the widest table. Attackers at 8 and 9 both land at 0.05, so their
            // hits are cut to a twentieth.
            switch (attackerSequence) {
                case 1 -> multiplicationAmount = 0.65f;
                case 2 -> multiplicationAmount = 0.5f;
                case 3 -> multiplicationAmount = 0.45f;
                case 4 -> multiplicationAmount = 0.35f;
                case 5 -> multiplicationAmount = 0.23f;
                case 6 -> multiplicationAmount = 0.15f;
                case 7 -> multiplicationAmount = 0.1f;
                case 8 -> multiplicationAmount = 0.05f;
                case 9 -> multiplicationAmount = 0.05f;
            }
        }
        return multiplicationAmount;
    }

    /**
     * Handles a Corpse Collector's death: permanent death, soul resurrection or reincarnation
     * in the overworld.
     */
    public static void corpseCollectorDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide() || event.isCanceled()) return;

        // A sequence 0 Corpse Collector killing a copy also kills the copy's creator
        Entity entityAttacker = event.getSource().getEntity();
        // Resolves a projectile to its owner so that a kill by arrow or ability projectile is
        // credited to the shooter.
        if (entityAttacker instanceof Projectile projectile && projectile.getOwner() != null) {
            entityAttacker = projectile.getOwner();
        } else if (entityAttacker instanceof LOTMProjectile lotmProjectile && lotmProjectile.getOwner() != null) {
            entityAttacker = lotmProjectile.getOwner();
        }
        if (entityAttacker instanceof LivingEntity livingAttacker &&
                BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingAttacker, BeyonderClassInit.CORPSECOLLECTOR.get(), 0) &&
                BeyonderUtil.isCopy(event.getEntity())) {
            LivingEntity creator = BeyonderUtil.getCreator(event.getEntity());
            if (creator != null) {
                creator.kill();
            }
        }

        LivingEntity living = event.getEntity();
        // Everything below runs only for entities on this pathway; the copy check above applies to
        // any dying entity.
        if (BeyonderUtil.getPathway(living) != BeyonderClassInit.CORPSECOLLECTOR.get()) return;

        CompoundTag tag = living.getPersistentData();

        boolean twilight = BeyonderUtil.isTwilightDeath(living);
        // The permanent-death flag is consumed on use. Only a split soul can intervene, and not
        // during a twilight death.
        if (tag.getBoolean("corpseCollectorPermanentDeath")) {
            tag.remove("corpseCollectorPermanentDeath");
            if (!twilight) SplitSoulResurrection.trySplitSoulResurrection(event);
            return;
        }
        // A stored soul resurrection, if it succeeds, replaces reincarnation entirely.
        if (!twilight && SplitSoulResurrection.tryStoredSoulResurrection(event)) return;
        boolean regaining = tag.getBoolean("corpseCollectorReincarnationSequenceAdder");

        // Only sequence 4 and stronger reincarnate, unless a lost sequence is being regained.
        if (BeyonderUtil.getSequence(living) > 4 && !regaining) return;

        // Each death under a purification mark raises the stored true-death chance by 0.1, capped
        // at 1.0. For example, 0.95 becomes 1.0 rather than 1.05.
        if (tag.getInt("purificationDeathMark") > 0) {
            tag.putDouble("corpseCollectorTrueDeathChance",
                    Math.min(1.0D, tag.getDouble("corpseCollectorTrueDeathChance") + 0.1D));
        }

        // Random roll against the permanent-death chance. On a hit the death is not cancelled, so
        // the entity stays dead.
        if (living.getRandom().nextDouble() < CorpseCollectorTickLayer.getPermanentDeathChance(living)) {
            // Permanent death; only a split soul can still bring the entity back.
            if (!twilight) SplitSoulResurrection.trySplitSoulResurrection(event);
            return;
        }

        // These values are read before removeTags runs and written back afterward, so they survive
        // whatever that call clears.
        int amount = tag.getInt("corpseCollectorReincarnation");
        // A normal reincarnation adds 1200 to the counter. Regaining a lost sequence keeps the old
        // value, so 2400 stays 2400 instead of becoming 3600.
        int newReincarnation = regaining ? amount : amount + 1200;
        int daysLived = tag.getInt("corpseCollectorDaysLived");
        int dayTimer = tag.getInt("corpseCollectorDayTimer");
        double newTrueDeathChance = CorpseCollectorTickLayer.getIncrementedDeathChance(living);

        // Cancelling the event is what keeps the entity alive; every later step restores it in
        // place.
        event.setCanceled(true);

        if (living instanceof ServerPlayer serverPlayer) {
            serverPlayer.getFoodData().setFoodLevel(20);
            serverPlayer.getFoodData().setSaturation(20.0F);

            // With keepInventory on, neither the inventory nor the curios are touched.
            boolean keepInventory = serverPlayer.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
            // Without keepInventory the curios are taken off and go into the corpse or are dropped.
            List<ItemStack> curios = keepInventory ? List.of() : CorpseCollectorTickLayer.takeAllCurios(serverPlayer);

            boolean leftACorpse = false;
            if (!keepInventory) {
                // If a corpse is placed it holds the items, so the inventory is cleared instead of
                // dropped and nothing is duplicated in the world.
                leftACorpse = CorpseIntegration.placeCorpse(serverPlayer, curios);
                if (leftACorpse) {
                    serverPlayer.getInventory().clearContent();
                } else {
                    serverPlayer.getInventory().dropAll();
                }
            }

            // Curios are dropped loose only when no corpse took them. With keepInventory the list
            // is empty, so the loop does nothing.
            if (!leftACorpse) {
                for (ItemStack curio : curios) {
                    serverPlayer.drop(curio, false);
                }
            }
        } else if (living instanceof Mob mob) {
            // Non-player mobs lose their equipment but are not teleported later.
            CorpseCollectorTickLayer.dropAllMobEquipment(mob);
        }

        // Read before the wipe below. The position is stored as a packed BlockPos long and decoded
        // with BlockPos.of.
        boolean hasPreloadedPos = tag.contains("corpseCollectorNextDeathPos");
        long preloadedPos = tag.getLong("corpseCollectorNextDeathPos");

        // Keep the split soul fragments across the tag wipe.
        SplitSoulResurrection.preserveFragmentsThrough(living, () -> BeyonderUtil.removeTags(living));

        // Runs after the wipe so that the twilight sparing is not cleared along with the other
        // tags.
        if (twilight) BeyonderUtil.spareFromTwilightDeath(living);

        tag.putDouble("corpseCollectorTrueDeathChance", newTrueDeathChance);
        tag.putInt("corpseCollectorReincarnation", newReincarnation);
        tag.putInt("corpseCollectorDaysLived", daysLived);
        tag.putInt("corpseCollectorDayTimer", dayTimer);
        if (regaining) {
            // The regaining flag is put back only if it was set, so a later death still counts as
            // regaining.
            tag.putBoolean("corpseCollectorReincarnationSequenceAdder", true);
        }

        if (living.level() instanceof ServerLevel serverLevel) {
            ServerLevel overworld = serverLevel.getServer().getLevel(Level.OVERWORLD);
            if (overworld != null) {
                living.setHealth(living.getMaxHealth());
                BeyonderUtil.cleanse(living);

                // Only players are moved. They go to a preloaded position if one was stored,
                // otherwise to a searched safe overworld spot, and they arrive blinded for 200
                // ticks.
                if (living instanceof Player) {
                    Vec3 safePos = hasPreloadedPos
                            ? BlockPos.of(preloadedPos).getCenter()
                            : CorpseCollectorTickLayer.findSafeOverworldPosition(living, overworld).getCenter();

                    BeyonderUtil.applyMobEffect(living, MobEffects.BLINDNESS, 200, 1, true, true);

                    EnvisionLocation.envisionLocationTeleport(living, overworld, safePos.x(), safePos.y(), safePos.z());
                }
            }
        }

        // Refills spirituality to the maximum after the wipe, before the pathway is reapplied.
        BeyonderUtil.setSpirituality(living, BeyonderUtil.getMaxSpirituality(living));

        reapplyPathwayAfterReincarnation(living);
    }

    /**
     * Reapplies the pathway's attributes and events after the reincarnation tag wipe and, for
     * players, syncs the {@link BeyonderHolder} state and attributes to the client.
     */
    private static void reapplyPathwayAfterReincarnation(LivingEntity living) {
        BeyonderClass pathway = BeyonderUtil.getPathway(living);
        if (pathway == null) return;

        int sequence = BeyonderUtil.getSequence(living);

        // Clearing old modifiers first stops the reapplied pathway attributes from stacking on top
        // of what was there before death.
        BaseAttributes.cleanAll(living);
        pathway.applyAllModifiers(living, sequence);
        pathway.addAllEvents(living, sequence);

        // Heal to the max health given by the reapplied attributes.
        living.setHealth(living.getMaxHealth());

        if (living instanceof ServerPlayer serverPlayer) {
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(serverPlayer);
            // Players also need the client told about their sequence, class and attributes; mobs
            // skip this.
            holder.updateTracking();
            LOTMNetworkHandler.sendToPlayer(new SyncPathwaySequencePacketS2C(holder.getSequence(), holder.getCurrentClass()), serverPlayer);
            // Sends the attributes marked for sync so the client sees the reapplied maximum health
            // at once.
            serverPlayer.connection.send(new ClientboundUpdateAttributesPacket(serverPlayer.getId(), serverPlayer.getAttributes().getAttributesToSync()));
        }
    }

    public static void corpseCollectorHurt(LivingHurtEvent event) {
        if (event.getEntity().level().isClientSide() || event.isCanceled()) return;

        LivingEntity living = event.getEntity();
        // Skips entities that fail the Corpse Collector pathway-and-sequence check against 4.
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get(), 4)) return;
        CompoundTag tag = living.getPersistentData();

        // While ghastly transformation is active, physical hits are cancelled outright and mental
        // or magic hits grow by half, for example 10 becoming 15.
        if (tag.getBoolean("ghastlyTransformation")) {
            if (BeyonderUtil.isPhysicalDamage(event.getSource())) {
                event.setCanceled(true);
                return;
            } else if (BeyonderUtil.isMentalOrMagicDamage(event.getSource())){
                event.setAmount(event.getAmount() * 1.5f);
            }
        }

        // The health-based reduction, the 10 health stop and the damage pool below apply only to
        // physical damage.
        if (!BeyonderUtil.isPhysicalDamage(event.getSource())) return;

        int undeadSpiritDays = undeadSpiritDays(living);
        if (undeadSpiritDays > 0) {
            if (undeadSpiritDays >= 100) {
                event.setCanceled(true);
                return;
            }
            // Each undead spirit day cuts physical damage by 1%. For example, 40 days turns a 10
            // damage hit into 6; at 100 days the hit is cancelled.
            event.setAmount(event.getAmount() * (1f - undeadSpiritDays / 100f));
        }

        float maxHealth = living.getMaxHealth();
        // Nothing to scale when there is no health above the 1 health floor.
        if (maxHealth <= 1.0f) return;

        float currentHealth = living.getHealth();
        float incoming = event.getAmount();

        // Share of the health above 1 that is left: 1 at full health, 0 at 1 health.
        float healthFraction = Math.max(0f, Math.min(1f, (currentHealth - 1f) / (maxHealth - 1f)));
        // Squared curve: resistance grows quickly as health runs out.
        float resistance = (1f - healthFraction) * (1f - healthFraction);
        // Worked example: max health 41 and current 21 give a fraction of 20 / 40 = 0.5 and a
        // resistance of 0.25, so an 8 damage hit becomes 6.
        float reduced = incoming * (1f - resistance);

        // The first blow that would take the entity below 10 health stops at 10.
        if (tag.getInt("corpseCollectorHurt") == 0 && currentHealth > 10.0f && currentHealth - reduced < 10.0f) {
            event.setAmount(currentHealth - 10.0f);
            return;
        }

        if (currentHealth - reduced <= 1.0f) {
            // Hold at 1 health while collecting the incoming damage; once the pool for the
            // sequence is filled, this hit goes through in full.
            long pool = tag.getInt("corpseCollectorHurt") + (long) Math.min(incoming, 2E09F);
            // Example at sequence 3, where the pool is 800: with 700 stored and 150 incoming, the
            // total of 850 reaches it. The counter resets and the hit lands at no less than
            // current health.
            if (pool >= getPoolAmount(BeyonderUtil.getSequence(living))) {
                tag.putInt("corpseCollectorHurt", 0);
                event.setAmount(Math.max(incoming, currentHealth));
            } else {
                // Below the threshold, the total is saved and the hit is cut to leave exactly 1
                // health. At or under 1 health, the amount becomes 0.
                tag.putInt("corpseCollectorHurt", (int) Math.min(pool, Integer.MAX_VALUE));
                event.setAmount(Math.max(0f, currentHealth - 1.0f));
            }
        } else {
            event.setAmount(reduced);
        }
    }

    /** Damage that has to be collected at 1 health before a hit of this sequence can kill. */
    public static int getPoolAmount(int sequence) {
        // Sequences 4 and above, including any unlisted value, share 600. Stronger sequences need
        // up to 5000 at sequence 0.
        return switch (sequence) {
            case 0 -> 5000;
            case 1 -> 3000;
            case 2 -> 2000;
            case 3 -> 800;
            case 4 -> 600;
            default -> 600;
        };
    }

    public static int undeadSpiritDays(LivingEntity livingEntity) {
        // Returns 0 for entities that fail the pathway-and-sequence check against 3. Otherwise it
        // returns the stored day count, clamped to at most 100.
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get(), 3)) return 0;
        return Math.min(100, livingEntity.getPersistentData().getInt("undeadSpiritDays"));
    }

    public static float undeadSpiritProgress(LivingEntity livingEntity) {
        // Maps the clamped day count onto 0 to 1. For example, 25 days gives 0.25 and 100 or more
        // gives 1.
        return undeadSpiritDays(livingEntity) / 100f;
    }
}
