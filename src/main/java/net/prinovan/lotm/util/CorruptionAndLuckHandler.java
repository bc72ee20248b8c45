/*
 * Keeps an entity's luck, misfortune and pending misfortune counters in its persistent data tag
 * and acts them out on the server. Every setter writes the tag and then calls startLayer, which
 * registers the entity on the luck layer. That layer calls corruptionAndLuckManagers each tick to
 * count down the ability lock and, once a second, roll each striking misfortune and pass any hit
 * to strike. Double damage is never rolled; onIncomingDamage uses it up on the next blow instead.
 * Counters that reach zero are removed from the tag rather than stored as 0, so an absent key
 * reads as 0.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

/**
 * Luck, misfortune and the misfortunes waiting to happen to an entity, all kept in its persistent
 * data.
 *
 * <p>"luck" and "misfortune" are standing amounts. Each pending misfortune ("luckParalysis",
 * "calamityBreeze", ...) is a count of how many times it is still to strike. While anything is
 * pending the entity runs the luck layer, which calls {@link #corruptionAndLuckManagers} every
 * tick: once a second each pending misfortune strikes with a chance that misfortune raises and luck
 * lowers.
 * "luckCantUseAbility" is a lock in ticks during which no ability can be used.
 */
@EventBusSubscriber(modid = "lotm")
public final class CorruptionAndLuckHandler {

    /**
     * These strings are the tag keys the values are stored under, so renaming one stops values
     * already written under the old name from being read.
     */
    private static final String LUCK = "luck";
    private static final String MISFORTUNE = "misfortune";
    private static final String CANT_USE_ABILITY = "luckCantUseAbility";
    private static final String LIGHTNING_LOTM = "luckLightningLOTM";
    private static final String PARALYSIS = "luckParalysis";
    private static final String UNEQUIP_ARMOR = "luckUnequipArmor";
    private static final String LIGHTNING_MC = "luckLightningMC";
    private static final String POISON = "luckPoison";
    private static final String STONE = "luckStone";
    private static final String DOUBLE_DAMAGE = "luckDoubleDamage";
    private static final String GROUND_TREMOR = "calamityGroundTremor";
    private static final String BREEZE = "calamityBreeze";
    private static final String UNDEAD_ARMY = "calamityUndeadArmy";

    /** The misfortunes that strike on their own; double damage waits for the next blow instead. */
    private static final List<String> STRIKING = List.of(LIGHTNING_LOTM, PARALYSIS, UNEQUIP_ARMOR, LIGHTNING_MC,
            POISON, STONE, GROUND_TREMOR, BREEZE, UNDEAD_ARMY);

    private CorruptionAndLuckHandler() {
    }

    /**
     * getDouble gives 0 for a missing key, so an entity that never had luck set reads as 0.
     */
    public static double getLuck(CompoundTag tag) {
        return tag.getDouble(LUCK);
    }

    public static double getMisfortune(CompoundTag tag) {
        return tag.getDouble(MISFORTUNE);
    }

    /**
     * Negative input is clamped, so setLuck(-5) stores 0. The layer is started even when the
     * stored value is 0.
     */
    public static void setLuck(LivingEntity entity, CompoundTag tag, double luck) {
        tag.putDouble(LUCK, Math.max(0, luck));
        startLayer(entity);
    }

    public static void setMisfortune(LivingEntity entity, CompoundTag tag, double misfortune) {
        tag.putDouble(MISFORTUNE, Math.max(0, misfortune));
        startLayer(entity);
    }

    public static int getCantUseAbility(CompoundTag tag) {
        return tag.getInt(CANT_USE_ABILITY);
    }

    /** Locks the entity's abilities for the given ticks; 0 lifts the lock. */
    public static void setCantUseAbility(LivingEntity entity, CompoundTag tag, int ticks) {
        // Goes through setCount, so 0 or less removes the key. A positive lock also starts the
        // layer, which is what counts the lock down.
        setCount(entity, tag, CANT_USE_ABILITY, ticks);
    }

    public static int getLuckDoubleDamage(CompoundTag tag) {
        return tag.getInt(DOUBLE_DAMAGE);
    }

    /** The next this many blows the entity takes hit twice as hard. */
    public static void setLuckDoubleDamage(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, DOUBLE_DAMAGE, times);
    }

    public static void setLuckLightningLOTM(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, LIGHTNING_LOTM, times);
    }

    public static void setLuckParalysis(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, PARALYSIS, times);
    }

    public static void setLuckUnequipArmor(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, UNEQUIP_ARMOR, times);
    }

    public static void setLuckLightningMC(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, LIGHTNING_MC, times);
    }

    public static void setLuckPoison(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, POISON, times);
    }

    public static void setLuckStone(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, STONE, times);
    }

    public static void setCalamityGroundTremor(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, GROUND_TREMOR, times);
    }

    public static void setCalamityBreeze(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, BREEZE, times);
    }

    public static void setCalamityUndeadArmy(LivingEntity entity, CompoundTag tag, int times) {
        setCount(entity, tag, UNDEAD_ARMY, times);
    }

    /**
     * Overwrites rather than adds: with 2 poisons pending, setLuckPoison(entity, tag, 3) leaves 3.
     * A value of 0 or less removes the key and returns before startLayer, so clearing a counter
     * never registers the entity.
     */
    private static void setCount(LivingEntity entity, CompoundTag tag, String key, int value) {
        if (value <= 0) {
            tag.remove(key);
            return;
        }
        tag.putInt(key, value);
        startLayer(entity);
    }

    /** Puts the entity on the luck layer so its pending misfortunes are run. */
    private static void startLayer(LivingEntity entity) {
        // Only the layer is skipped on the client; the caller's tag has already been written.
        if (entity.level().isClientSide()) return;
        // Registers only when the entity is not already on the layer, so repeated setter calls do
        // not register it again.
        if (!EventManager.isInRegularLoop(entity, EFunctions.LUCK_AND_MISFORTUNE_TICK.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.LUCK_AND_MISFORTUNE_TICK.get());
        }
    }

    /** One tick of the entity's luck and misfortune (see the class comment). */
    public static void corruptionAndLuckManagers(ServerLevel level, LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // The lock counts down every tick, so its value is in game ticks. At 1 the key is removed
        // instead of writing 0.
        int lock = tag.getInt(CANT_USE_ABILITY);
        if (lock > 0) {
            if (lock == 1) tag.remove(CANT_USE_ABILITY);
            else tag.putInt(CANT_USE_ABILITY, lock - 1);
        }
        double luck = getLuck(tag);
        double misfortune = getMisfortune(tag);

        // Rolls on the entity's own tickCount, so different entities roll on different ticks.
        // Worked chance: misfortune 300 and luck 100 give 0.25 + 0.3 - 0.1 = 0.45; luck 500 alone
        // gives -0.25, raised to 0.05; misfortune 1000 gives 1.25, cut to 0.9.
        if (entity.tickCount % 20 == 0) {
            // Misfortune makes each strike likelier, luck makes it rarer; never certain, never impossible.
            double chance = Math.max(0.05, Math.min(0.9, 0.25 + misfortune / 1000.0 - luck / 1000.0));
            // Each misfortune rolls on its own, so several can strike in the same second. The
            // counter is lowered before strike runs.
            for (String key : STRIKING) {
                int left = tag.getInt(key);
                if (left <= 0 || entity.getRandom().nextDouble() >= chance) continue;
                if (left == 1) tag.remove(key);
                else tag.putInt(key, left - 1);
                strike(level, entity, key);
            }
        }
    }

    /**
     * Acts out one misfortune on the entity; keys it does not handle fall to the empty default and
     * do nothing.
     */
    private static void strike(ServerLevel level, LivingEntity entity, String key) {
        switch (key) {
            // The visual-only bolt is for show, and the 10 damage is dealt directly from a
            // lightning source. LIGHTNING_MC below spawns a real bolt instead and leaves the harm
            // to the bolt itself.
            case LIGHTNING_LOTM -> {
                LightningBolt bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
                bolt.setPos(entity.position());
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
                entity.hurt(BeyonderUtil.lightningSource(null, entity), 10.0f);
            }
            case PARALYSIS -> BeyonderUtil.applyParalysis(entity, 40);
            case UNEQUIP_ARMOR -> {
                // Only occupied armor slots are collected, so the random pick always takes off a
                // real piece. With no armor worn, nothing happens but the counter is still spent.
                List<EquipmentSlot> worn = new ArrayList<>();
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    if (!entity.getItemBySlot(slot).isEmpty()) worn.add(slot);
                }
                if (!worn.isEmpty()) {
                    EquipmentSlot slot = worn.get(entity.getRandom().nextInt(worn.size()));
                    // The stack is copied before the slot is cleared, and the copy is what is
                    // dropped at the entity's feet.
                    ItemStack stack = entity.getItemBySlot(slot).copy();
                    entity.setItemSlot(slot, ItemStack.EMPTY);
                    entity.spawnAtLocation(stack);
                }
            }
            case LIGHTNING_MC -> {
                LightningBolt bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
                bolt.setPos(entity.position());
                level.addFreshEntity(bolt);
            }
            case POISON -> BeyonderUtil.applyMobEffect(entity, MobEffects.POISON, 100, 1, false, true);
            case STONE -> entity.hurt(BeyonderUtil.fallingBlockSource(null, entity), 6.0f);
            case GROUND_TREMOR -> {
                // Creative-mode entities are skipped. Each other entity takes 4 damage, an upward
                // push of 0.6 and slowness.
                for (LivingEntity near : BeyonderUtil.getEntitiesNearby(entity, LivingEntity.class, 6)) {
                    if (BeyonderUtil.isCreative(near)) continue;
                    near.hurt(BeyonderUtil.genericSource(null, near), 4.0f);
                    near.setDeltaMovement(near.getDeltaMovement().add(0, 0.6, 0));
                    // Setting hurtMarked makes the game send the changed motion to clients;
                    // without it the push would not show client-side.
                    near.hurtMarked = true;
                    BeyonderUtil.applyMobEffect(near, MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true);
                }
            }
            case BREEZE -> {
                // Picks a random horizontal direction and adds 1.5 along it plus 0.5 upward to the
                // entity's current motion.
                double angle = entity.getRandom().nextDouble() * Math.PI * 2;
                entity.setDeltaMovement(entity.getDeltaMovement().add(new Vec3(Math.cos(angle) * 1.5, 0.5, Math.sin(angle) * 1.5)));
                entity.hurtMarked = true;
            }
            case UNDEAD_ARMY -> {
                // nextInt(2) gives 0 or 1, so 2 or 3 zombies spawn.
                int count = 2 + entity.getRandom().nextInt(2);
                for (int i = 0; i < count; i++) {
                    Zombie zombie = EntityType.ZOMBIE.create(level);
                    // create can return null; that zombie is skipped without retrying, so fewer
                    // may appear.
                    if (zombie == null) continue;
                    double angle = entity.getRandom().nextDouble() * Math.PI * 2;
                    // Each zombie is placed in its own random direction 4 blocks out, at the
                    // entity's height, centred on that block, and aimed at the entity.
                    BlockPos at = BlockPos.containing(entity.getX() + Math.cos(angle) * 4, entity.getY(), entity.getZ() + Math.sin(angle) * 4);
                    zombie.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, entity.getYRot(), 0);
                    zombie.setTarget(entity);
                    level.addFreshEntity(zombie);
                }
            }
            default -> {
            }
        }
    }

    /** A pending double-damage misfortune doubles the next blow and is used up by it. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Fires for any incoming damage, whatever its source. It works whether or not the entity
        // is on the layer.
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int left = tag.getInt(DOUBLE_DAMAGE);
        if (left <= 0) return;
        if (left == 1) tag.remove(DOUBLE_DAMAGE);
        else tag.putInt(DOUBLE_DAMAGE, left - 1);
        // Example: with 3 pending, a blow of 5 becomes 10 and leaves 2 pending.
        event.setAmount(event.getAmount() * 2);
    }
}
