/*
 * Supplies the Bard pathway's per-sequence data and its two combat hooks. The list methods all run
 * in the same order as sequenceIds, from sun at index 0 to bard at index 9. getItems maps a
 * sequence number to the ability items it grants. getAbilityItemsContainer turns that map into a
 * filtered, ordered 45-slot container. The static handlers lightseekerHurt and
 * inextinguishableLight react to hurt and death events; the death handler relies on
 * findNearestLitPosition and isStandingSafe to choose where to revive.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.attributes.PathwayAttributes.BardAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents.BardPassiveEvents;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Holds no fields, so every call works only from its arguments and from what BeyonderUtil reads
 * off the entity.
 */
public class BardClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Translation keys go from sequence0 to sequence9, matching the positions in sequenceIds
        // and sequences.
        return List.of(
                Component.translatable("pathway.bard.sequence0"),
                Component.translatable("pathway.bard.sequence1"),
                Component.translatable("pathway.bard.sequence2"),
                Component.translatable("pathway.bard.sequence3"),
                Component.translatable("pathway.bard.sequence4"),
                Component.translatable("pathway.bard.sequence5"),
                Component.translatable("pathway.bard.sequence6"),
                Component.translatable("pathway.bard.sequence7"),
                Component.translatable("pathway.bard.sequence8"),
                Component.translatable("pathway.bard.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        return List.of(
                "sun", "white_angel", "lightseeker", "justice_mentor", "unshadowed", "priest_of_light",
                "notary", "solar_high_priest", "light_supplicant", "bard"
        );
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.SUN,
                SequenceInit.WHITE_ANGEL,
                SequenceInit.LIGHTSEEKER,
                SequenceInit.JUSTICE_MENTOR,
                SequenceInit.UNSHADOWED,
                SequenceInit.PRIEST_OF_LIGHT,
                SequenceInit.NOTARY,
                SequenceInit.SOLAR_HIGH_PRIEST,
                SequenceInit.LIGHT_SUPPLICANT,
                SequenceInit.BARD
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // Values fall from 20 at index 0 to 1 from index 6 onward; divination returns the same ten
        // numbers.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // Spirituality, mental strength and regeneration all shrink as the index rises, e.g. 25000
        // at index 0 against 125 at index 9.
        return List.of(25000, 10000, 6000, 3000, 1800, 800, 500, 350, 175, 125);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(520, 374, 238, 188, 165, 119, 91, 75, 50, 40);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(34, 22, 16, 12, 10, 8, 6, 5, 3, 2);
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.YELLOW;
    }

    @Override
    public void applyAllModifiers(LivingEntity living, int sequence) {
        BardAttributes.applyAll(living, sequence);
    }

    @Override
    public void addAllEvents(LivingEntity living, int sequence) {
        BardPassiveEvents.addAllEvents(living, sequence);
    }

    @Override
    public void removeAllEvents(LivingEntity living) {
        BardPassiveEvents.removeAllEvents(living);
    }

    @Override
    public void sanityEvent(LivingEntity living, int sequence, int totalSanityDrain) {

    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // A HashMultimap drops a repeated key–item pair and iterates in no fixed order, which is
        // why getAbilityItemsContainer sorts each level afterwards.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        items.put(9, ItemInit.SINGING.get());
        // Sequence 8
        items.put(8, ItemInit.SUNSHINE.get());
        // Sequence 7
        items.put(7, ItemInit.SUN_HALO.get());
        items.put(7, ItemInit.HOLY_OATH.get());
        items.put(7, ItemInit.HOLY_LIGHT_SUMMONING.get());

        items.put(7, ItemInit.CLEAVE_OF_PURIFICATION.get());
        items.put(7, ItemInit.FIRE_OF_LIGHT.get());
        items.put(7, ItemInit.SUN_HOLY_WATER.get());
        // Sequence 6
        items.put(6, ItemInit.AMPLIFICATION.get());
        items.put(6, ItemInit.NULLIFICATION.get());
        // Sequence 5
        items.put(5, ItemInit.LIGHT_OF_HOLINESS.get());
        items.put(5, ItemInit.PURIFICATION_HALO.get());
        // Sequence 4
        items.put(4, ItemInit.AREA_PURIFICATION.get());
        items.put(4, ItemInit.PURIFICATION.get());
        items.put(4, ItemInit.UNSHADOWED_DOMAIN.get());
        items.put(4, ItemInit.FLARING_SUN.get());
        items.put(4, ItemInit.UNSHADOWED_SPEAR.get());
        items.put(4, ItemInit.HOLY_EYE.get());
        items.put(4, ItemInit.HOLY_EQUIPMENT.get());
        items.put(4, ItemInit.SOLAR_OATH.get());
        // Sequence 3
        items.put(3, ItemInit.JUSTICE_HALO.get());
        items.put(3, ItemInit.JUDGMENT_OF_JUSTICE.get());
        // Sequence 2
        items.put(2, ItemInit.SOLAR_ENVOY.get());
        items.put(2, ItemInit.PRAISE_THE_SUN.get());
        items.put(2, ItemInit.SUNLIGHT_TRANSFORMATION.get());
        items.put(2, ItemInit.SPEAR_OF_LIGHT.get());
        // Sequence 1
        items.put(1, ItemInit.INCARNATION_OF_ORDER.get());
        items.put(1, ItemInit.KINGDOM_OF_LIGHT.get());
        items.put(1, ItemInit.SERVANT_OF_FAITH.get());
        // Sequence 0
        items.put(0, ItemInit.LIGHT_AUTHORITY.get());
        items.put(0, ItemInit.SUN_MANIFESTATION.get());
        items.put(0, ItemInit.RAY_OF_THE_SUN.get());
        return items;
    }

    @Override
    public SimpleContainer getAbilityItemsContainer(int sequence, LivingEntity living) {
        SimpleContainer container = new SimpleContainer(45);
        Map<Integer, List<ItemStack>> orderedItems = new LinkedHashMap<>();

        // Creates one bucket per level from 9 down to the holder's sequence. Every key in getItems
        // lies between 0 and 9, so the get(level) below always finds a bucket for any level that
        // passes the level >= sequence test.
        for (int i = 9; i >= sequence; i--) {
            orderedItems.put(i, new ArrayList<>());
        }
        Multimap<Integer, Item> items = this.getItems(living);
        for (Map.Entry<Integer, Item> entry : items.entries()) {
            int level = entry.getKey();
            Item item = entry.getValue();
            if (level >= sequence) {
                // Hides lower-level items once a stronger sequence is reached. For a sequence 4
                // holder, SUN_HALO (level 7) is dropped because 4 < 6, and SUNSHINE because 4 < 5,
                // but SOLAR_OATH stays because 4 > 2.
                if (item == ItemInit.SUN_HALO.get() && sequence < 6) continue;
                if (item == ItemInit.HOLY_LIGHT_SUMMONING.get() && sequence < 6) continue;
                if (item == ItemInit.SUNSHINE.get() && sequence < 5) continue;
                if (item == ItemInit.HOLY_OATH.get() && sequence < 5) continue;
                if (item == ItemInit.SOLAR_OATH.get() && sequence <= 2) continue;
                if (item == ItemInit.UNSHADOWED_SPEAR.get() && sequence <= 2) continue;
                if (item == ItemInit.UNSHADOWED_DOMAIN.get() && sequence <= 1) continue;

                orderedItems.get(level).add(item.getDefaultInstance());
            }
        }
        // Sorting each bucket by description id, ignoring case, makes the slot order repeatable
        // despite the multimap's arbitrary iteration.
        for (List<ItemStack> levelItems : orderedItems.values()) {
            levelItems.sort((first, second) -> {
                String firstName = first.getItem().getDescriptionId();
                String secondName = second.getItem().getDescriptionId();
                return firstName.compareToIgnoreCase(secondName);
            });
        }

        // Fills slots one after another with no gaps. All ten levels together hold 33 items, so
        // even sequence 0 fits in the 45 slots.
        int slotIndex = 0;
        // Walking from 9 downward places the weakest sequence's abilities first and the holder's
        // own sequence last.
        for (int i = 9; i >= sequence; i--) {
            List<ItemStack> levelItems = orderedItems.get(i);
            for (ItemStack stack : levelItems) {
                container.setItem(slotIndex++, stack);
            }
        }
        return container;
    }

    /**
     * Works on the server only and applies two independent scalings in turn. The second works on
     * the amount already changed by the first.
     */
    public static void lightseekerHurt(LivingHurtEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;

        Entity source = event.getSource().getEntity();
        // Damage from a projectile is credited to the projectile's owner. Damage whose source
        // entity is the victim itself leaves attacker null, so neither attacker-based rule
        // applies.
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) source = owner;
        LivingEntity attacker = source instanceof LivingEntity src && src != living ? src : null;

        // Seq <= 2: take 70% less damage from freezing and from death or evil pathway attackers.
        if (BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.BARD.get())
                && BeyonderUtil.getSequence(living) <= 2) {
            // Freeze damage counts no matter who caused it. The pathway check only applies when
            // there is a living attacker.
            boolean isCold = event.getSource().is(DamageTypes.FREEZE);
            boolean isDeathOrDarkness = attacker != null
                    && (BeyonderUtil.getPathway(attacker) == BeyonderClassInit.CORPSECOLLECTOR.get()
                        || BeyonderUtil.isEvilPathway(attacker));
            if (isCold || isDeathOrDarkness) {
                // Cuts the damage to 30%, e.g. 10 becomes 3.
                event.setAmount(event.getAmount() * 0.3f);
            }
        }

        // An attacker with Praise the Sun active deals +25% to non-allies; purifiable
        // victims take purified damage instead.
        if (attacker != null && attacker.getPersistentData().getInt("praiseTheSunActive") >= 1
                && !BeyonderUtil.areAllies(attacker, living)) {
            // Both values are computed from the current amount. For example, 10 damage against a
            // victim with 20 max health passes 12.5 and 10 × 1.5 + 0.6 = 15.6 to purifiedDamage.
            if (BeyonderUtil.isPurifiable(living)) {
                float dealt = event.getAmount() * 1.25f;
                event.setAmount(SecretsSupplicantClass.purifiedDamage(
                        living, dealt, event.getAmount() * 1.5f + living.getMaxHealth() * 0.03f));
            } else {
                // Non-purifiable victims get the plain 25% boost, e.g. 8 becomes 10.
                event.setAmount(event.getAmount() * 1.25f);
            }
        }
    }

    /**
     * Seq 0: when a lit position can be found near the point of death, cancel the death,
     * restore full health, cleanse, ease Corruption and teleport onto that position.
     */
    public static void inextinguishableLight(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        // Does nothing if another handler already cancelled the death, or if the level is not a
        // ServerLevel.
        if (event.isCanceled() || !(living.level() instanceof ServerLevel level)) return;
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.BARD.get(), 0))
            return;

        BlockPos litSpot = findNearestLitPosition(level, living.blockPosition());
        // With no lit spot found, the event stays uncancelled and the entity dies normally.
        if (litSpot == null) return;

        // Cancelling comes first; the restoration steps that follow only make sense when the
        // entity survives.
        event.setCanceled(true);
        living.setHealth(living.getMaxHealth());
        living.clearFire();
        living.removeAllEffects();
        BeyonderUtil.cleanse(living);
        BeyonderUtil.easeCorruptionOnRevive(living);
        // Clearing the accumulated fall distance keeps the entity from taking fall damage when it
        // lands after the teleport.
        living.fallDistance = 0.0f;
        // Adding 0.5 to X and Z places the entity at the centre of the chosen block column.
        living.teleportTo(litSpot.getX() + 0.5, litSpot.getY(), litSpot.getZ() + 0.5);
        if (living instanceof ServerPlayer serverPlayer) {
            serverPlayer.getFoodData().setFoodLevel(20);
            serverPlayer.getFoodData().setSaturation(5.0f);
            serverPlayer.sendSystemMessage(Component.literal(
                    "Light still remains in the world, and so do you.").withStyle(ChatFormatting.YELLOW));
        }
        // 60 END_ROD particles are spread around one block above the arrival point.
        level.sendParticles(ParticleTypes.END_ROD, litSpot.getX() + 0.5, litSpot.getY() + 1.0,
                litSpot.getZ() + 0.5, 60, 0.6, 1.0, 0.6, 0.05);
        level.playSound(null, litSpot, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 1.4f);
    }

    /**
     * Nearest "lit" spot to the Bard's death: outdoors under open sky in daylight
     * (full sunlight), else any loaded spot with block light >= 8 (torches, lava).
     * Only solid, air-filled, fire-free ground qualifies.
     */
    private static BlockPos findNearestLitPosition(ServerLevel level, BlockPos deathPos) {
        // Sunlit ground: expand outward over the heightmap so we land on the sky-exposed
        // surface nearest the death point.
        if (level.isDay() && !level.isRaining()) {
            // Searches square rings of even Chebyshev radius, up to 64 blocks, checking only even
            // offsets. At r = 0 it tests the death column itself. At r = 2 it tests the eight
            // columns at ±2 or 0 that lie on the ring's edge, skipping the centre.
            for (int r = 0; r <= 64; r += 2) {
                for (int dx = -r; dx <= r; dx += 2) {
                    for (int dz = -r; dz <= r; dz += 2) {
                        // Interior points were already covered by smaller rings, so only the
                        // ring's edge is tested.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        int x = deathPos.getX() + dx;
                        int z = deathPos.getZ() + dz;
                        // Loaded state is checked at the death height; unloaded columns are
                        // skipped rather than loaded.
                        if (!level.isLoaded(new BlockPos(x, deathPos.getY(), z))) continue;
                        // The heightmap gives the first position above the top motion-blocking,
                        // non-leaf block. That is the surface a player would stand on in this
                        // column.
                        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                        if (level.canSeeSky(ground) && isStandingSafe(level, ground)) return ground;
                    }
                }
            }
        }
        // General brightness search (also the night path): nearest growing shell with
        // block light >= 8.
        for (int r = 0; r <= 64; r++) {
            for (int dx = -r; dx <= r; dx++) {
                int dyMax = Math.min(r, 64);
                for (int dy = -dyMax; dy <= dyMax; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only positions on the shell's surface pass; at r = 1 that is the 26
                        // neighbours of the death block.
                        if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != r) continue;
                        BlockPos pos = deathPos.offset(dx, dy, dz);
                        if (!level.isLoaded(pos)) continue;
                        // Block light of at least 8 counts; sky light is ignored here, so this
                        // pass finds only light from blocks.
                        if (level.getBrightness(LightLayer.BLOCK, pos) >= 8 && isStandingSafe(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }
        // Reached only when neither the daylight search nor the block-light search finds safe
        // footing.
        return null;
    }

    /** Solid, air-filled, fluid-free and fire-free footing — doesn't require open sky overhead. */
    private static boolean isStandingSafe(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        // The block below must present a sturdy upward face to stand on.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return false;
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        // Both the feet and head spaces must have empty collision shapes, so a two-block-tall
        // entity fits.
        if (!feet.getCollisionShape(level, pos).isEmpty() || !head.getCollisionShape(level, pos.above()).isEmpty()) return false;
        if (!feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty()) return false;
        // Fire or soul fire in the feet space, or magma underfoot, rule the spot out.
        return !feet.is(Blocks.FIRE) && !feet.is(Blocks.SOUL_FIRE) && !level.getBlockState(below).is(Blocks.MAGMA_BLOCK);
    }
}
