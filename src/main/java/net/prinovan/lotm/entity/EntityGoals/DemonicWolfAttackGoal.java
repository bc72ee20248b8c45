/*
 * Runs the wolf's attack whenever it has a target and its attack cooldown has run out. Start picks
 * a howl if the target is within 15 blocks and a lunge otherwise, and both set a 100-tick
 * cooldown. Only a howl keeps the goal running, for up to 40 ticks; tick counts that down and, at
 * tick 10, fires one burst of trick abilities followed by one copied ability. Each ability in the
 * burst depends on distance, health percentages, projectiles nearby, a random roll and its item
 * cooldown. Later abilities are skipped once two have been counted.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickFreezing;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickWind;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

public class DemonicWolfAttackGoal extends Goal {
    private final ShadowlessDemonicWolfEntity wolf;
    /**
     * Ticks left in the current howl; zero means no howl is running, which also ends the goal
     * through canContinueToUse.
     */
    private int howlDuration = 0;
    private static final int HOWL_DURATION_TIME = 40;
    private static final int ABILITY_TRIGGER_TICK = 10;
    private static final int MAX_ABILITIES_PER_HOWL = 2;

    /**
     * Set once executeAbilities has run so a howl fires its burst at most once, even if tick sees
     * the trigger value again.
     */
    private boolean abilitiesTriggered = false;

    public DemonicWolfAttackGoal(ShadowlessDemonicWolfEntity wolf) {
        this.wolf = wolf;
        // Claiming MOVE and LOOK keeps other goals that use those flags from steering the wolf
        // while this goal runs.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Start sets the cooldown to 100, so the goal can only begin again once the wolf reports
        // the cooldown back at zero or below.
        return this.wolf.getTarget() != null &&
            this.wolf.getAttackCooldown() <= 0;
    }

    @Override
    public boolean canContinueToUse() {
        // After a lunge howlDuration stays 0, so the goal ends on the next check and stop resets
        // its state.
        return this.howlDuration > 0 && this.wolf.getTarget() != null;
    }

    @Override
    public void start() {
        LivingEntity target = this.wolf.getTarget();
        if (target != null) {
            float distanceToTarget = this.wolf.distanceTo(target);

            // Within 15 blocks the wolf howls and stands still; farther away it lunges instead and
            // no ability burst happens.
            if (distanceToTarget <= 15.0f) {
                this.wolf.triggerHowl();
                this.howlDuration = HOWL_DURATION_TIME;
                this.abilitiesTriggered = false;
                // Stopping navigation keeps the wolf in place for the howl, because MOVE is
                // claimed and nothing else moves it.
                this.wolf.getNavigation().stop();
            } else {
                this.wolf.triggerLunge();
            }

            this.wolf.setAttackCooldown(100);
        }
    }

    @Override
    public void stop() {
        this.howlDuration = 0;
        this.abilitiesTriggered = false;
    }

    @Override
    public void tick() {
        if (this.howlDuration > 0) {
            // Example: howlDuration starts at 40 and drops by one each tick, so 40 down to 11
            // takes 30 ticks, and the burst fires on the 31st tick, when the value is 10.
            if (this.howlDuration == ABILITY_TRIGGER_TICK && !this.abilitiesTriggered) {
                this.abilitiesTriggered = true;
                this.executeAbilities();
            }
            // Decrementing after the check lets the goal end once the counter reaches 0, about 10
            // ticks after the burst.
            this.howlDuration--;
        }
    }

    private void executeAbilities() {
        LivingEntity target = this.wolf.getTarget();
        if (target == null) return;

        float distanceToTarget = this.wolf.distanceTo(target);
        int abilitiesUsed = 0;

        int projectileCount = 0;
        // Each ability's damage value is also used as its reach below. For example, a fog damage
        // of 10 allows fog up to 16 blocks away (10 × 1.6).
        float trickBurningDamage = BeyonderUtil.getDamage(this.wolf, ItemInit.TRICKBURNING.get());
        float trickFreezingDamage = BeyonderUtil.getDamage(this.wolf, ItemInit.TRICKFREEZING.get());
        float trickWindDamage = BeyonderUtil.getDamage(this.wolf, ItemInit.TRICKWIND.get());
        float trickFogDamage = BeyonderUtil.getDamage(this.wolf, ItemInit.TRICKFOG.get());
        float trickLoudNoiseDamage = BeyonderUtil.getDamage(this.wolf, ItemInit.TRICKLOUDNOISE.get());

        // Counts projectiles among the entities that getNonAllyEntitiesNearby returns for the
        // trick-burning damage value; three or more unlock trick burning further down.
        for (Entity entity : BeyonderUtil.getNonAllyEntitiesNearby(this.wolf, trickBurningDamage)) {
            if (entity instanceof Projectile) {
                projectileCount++;
            }
        }

        // Nearby idle endermites and endermen join the wolf's fight
        if (this.wolf.getTarget() != null) {
            // Only mobs within 35 that have no target are recruited, and only endermites and
            // endermen, so mobs already fighting keep their targets.
            for (LivingEntity e : BeyonderUtil.getEntitiesNearby(this.wolf, LivingEntity.class, 35.0)) {
                if (e instanceof Mob mob) {
                    if (mob.getTarget() == null && (((e instanceof Endermite)) || ((e instanceof EnderMan)))) {
                        mob.setTarget(this.wolf.getTarget());
                    }
                }
            }
        }


        //trickfreezing on the target
        float randomChance = BeyonderUtil.getPositiveRandomInRange(100);
        // The targeted freeze is not checked against the per-howl cap. On a roll of 45 or less it
        // spends 70 spirituality and starts the shared 300-tick trick-freezing cooldown.
        if (randomChance <= 45.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKFREEZING.get())) {
            BeyonderUtil.useSpirituality(this.wolf, 70);
            TrickFreezing.freezeEntity(this.wolf, target);
            SimpleAbilityItem.addCooldown(this.wolf, ItemInit.TRICKFREEZING.get(), 300);
            abilitiesUsed++;
        }

        //trickfog
        if (distanceToTarget <= trickFogDamage * 1.6) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 35.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKFOG.get())) {
                BeyonderUtil.useAbilityAsMob(this.wolf, ItemInit.TRICKFOG.get());
                abilitiesUsed++;
            }
        }

        //trickfreezing aura
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && distanceToTarget <= trickFreezingDamage * 0.9) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 30.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKFREEZING.get())) {
                TrickFreezing.freezeAura(this.wolf);
                BeyonderUtil.useSpirituality(this.wolf, 70);
                SimpleAbilityItem.addCooldown(this.wolf, ItemInit.TRICKFREEZING.get(), 300);
                abilitiesUsed++;
            }
        }

        //tricktumble
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && BeyonderUtil.getPercentHealthInt(this.wolf) >= BeyonderUtil.getPercentHealthInt(target)) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 20.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKTUMBLE.get())) {
                BeyonderUtil.useAbilityAsMob(this.wolf, ItemInit.TRICKTUMBLE.get());
                abilitiesUsed++;
            }
        }

        //trickburning when enough projectiles are nearby
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && projectileCount >= 3) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 40.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKBURNING.get())) {
                BeyonderUtil.useAbilityAsMob(this.wolf, ItemInit.TRICKBURNING.get());
                abilitiesUsed++;
            }
        }

        //trickwind: pull when healthier than the target, push otherwise
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && distanceToTarget <= trickWindDamage * 0.9) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 70.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKWIND.get())) {
                BeyonderUtil.useSpirituality(this.wolf, 40);

                // The same health comparison as tumble chooses the effect: pull when the wolf is
                // at least as healthy as the target, push otherwise.
                if (BeyonderUtil.getPercentHealthInt(this.wolf) >= BeyonderUtil.getPercentHealthInt(target)) {
                    TrickWind.pull(this.wolf);
                } else {
                    TrickWind.push(this.wolf);
                }
                SimpleAbilityItem.addCooldown(this.wolf, ItemInit.TRICKWIND.get(), 300);
                abilitiesUsed++;
            }
        }

        //trickflash
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && distanceToTarget <= 10) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 30.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKFLASH.get())) {
                BeyonderUtil.useAbilityAsMob(this.wolf, ItemInit.TRICKFLASH.get());
                abilitiesUsed++;
            }
        }

        //trickloudnoise
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && distanceToTarget <= trickLoudNoiseDamage * 0.8) {
            float newRandom = BeyonderUtil.getPositiveRandomInRange(100);
            if (newRandom <= 50.0f && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKLOUDNOISE.get())) {
                BeyonderUtil.useAbilityAsMob(this.wolf, ItemInit.TRICKLOUDNOISE.get());
                abilitiesUsed++;
            }
        }

        //trickblackcurtain
        if (abilitiesUsed < MAX_ABILITIES_PER_HOWL && !SimpleAbilityItem.isOnCooldown(this.wolf, ItemInit.TRICKBLACKCURTAIN.get())) {
            BeyonderUtil.useAbilityAsMob(this.wolf, ItemInit.TRICKBLACKCURTAIN.get());
        }

        // A copied ability is tried after every burst, whatever the count of abilities already
        // used.
        this.useCopiedAbility();
    }

    /**
     * Stored uses live in the wolf's persistent data under "copiedAbilities", which maps item
     * paths in the "lotm" namespace to remaining use counts. Each call uses at most one of them.
     */
    private void useCopiedAbility() {
        // If the key is absent, getCompound yields an empty tag, so validKeys stays empty and
        // nothing is used.
        CompoundTag copiedAbilities = this.wolf.getPersistentData().getCompound("copiedAbilities");

        List<String> validKeys = new ArrayList<>();
        for (String key : copiedAbilities.getAllKeys()) {
            int count = copiedAbilities.getInt(key);
            // Keys whose count has been used up stay in the tag but are skipped here.
            if (count <= 0) continue;

            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", key);
            // A path with no registered item resolves to the registry default, which fails the
            // SimpleAbilityItem check, so it is never chosen.
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item instanceof SimpleAbilityItem && !SimpleAbilityItem.isOnCooldown(this.wolf, item)) {
                validKeys.add(key);
            }
        }

        if (!validKeys.isEmpty()) {
            // The random value is cast to an int and used as the index into the eligible keys.
            String chosenKey = validKeys.get((int) BeyonderUtil.getPositiveRandomInRange(validKeys.size()));
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", chosenKey);
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item instanceof SimpleAbilityItem chosenAbility) {
                BeyonderUtil.useAbilityAsMob(this.wolf, chosenAbility);
                int currentCount = copiedAbilities.getInt(chosenKey);
                // Writing back into the tag taken from persistent data lowers the stored count.
                // For example, a key at 3 drops to 2 after this use.
                copiedAbilities.putInt(chosenKey, currentCount - 1);
            }
        }
    }
}
