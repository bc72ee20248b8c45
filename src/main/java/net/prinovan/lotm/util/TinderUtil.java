/*
 * Implements an ability-theft artifact worn in a hands curio slot, with its costs and bookkeeping,
 * all kept as NBT in entity persistent data. A steal runs as openSteal (target, pool and lockout
 * checks, then a menu), then attemptSteal (re-checks, cooldown, payment, a roll against
 * successChance), and on success writes three linked records that share one random steal id: the
 * thief's borrow entry, the thief's active-steal entry, and the victim's stolen entry. canCast,
 * isStolenFrom and the abilities menu read these records. tick prunes expired records and lifts
 * the payment disable, wornTick drops random items while the artifact is worn, and release or
 * releaseMenuEntry end a steal early.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.SealedArtifacts.SealedArtifact;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Mechanics of the sealed artifact <em>Tinder</em>.
 */
public final class TinderUtil {
    /**
     * Each persistent-data key holds a list of compounds with an "until" game time, a single
     * compound, a compound of counters, or a long; prune and the readers depend on the "until"
     * field.
     */
    public static final String BORROW_LIST = "tinderBorrowList";  // abilities the thief currently holds through Tinder
    public static final String ACTIVE_STEALS = "tinderActiveSteals";  // ids of currently valid steals held by the thief
    public static final String SIGHTINGS = "tinderSightings";   // how often a player has watched each caster
    public static final String DISABLED_ABILITY = "tinderDisabledAbility";   // the ability Tinder took as payment
    public static final String NEXT_LOSS = "tinderNextLoss";     // game time of the next random item loss
    public static final String STOLEN_LIST = "tinderStolenList"; // abilities stolen from a victim
    public static final String LAST_ROBBED = "tinderLastRobbed"; // game time a victim was last robbed


    // 5 minutes while held.
    public static final int BORROW_TICKS = 6000;
    // 30 minutes during which a steal stays active against the victim
    public static final int BLOCK_TICKS = 36000;
    // 30-minute lockout before the same victim can be robbed again
    public static final int LOCKOUT_TICKS = 36000;
    // 30 minutes the payment ability stays disabled, scaled by the sealed artifact drawback
    public static final int DISABLE_TICKS = 36000;
    // One-minute cooldown after a steal attempt, successful or not.
    public static final int COOLDOWN_TICKS = 1200;
    // Items are lost roughly every minute (jittered), sooner with a greater sealed artifact drawback
    private static final int LOSS_INTERVAL = 1200;
    /**
     * Spread applied around LOSS_INTERVAL, so the base delay falls anywhere from 1000 to 1400
     * ticks before the drawback divides it.
     */
    private static final int LOSS_JITTER = 200;
    // Range within which Tinder can be used
    public static final double STEAL_RANGE = 8.0;
    /**
     * Caps the number of distinct casters kept in the sightings compound; recordSighting evicts an
     * entry once this is reached.
     */
    private static final int MAX_SIGHTING_ENTRIES = 64;

    // Success chance model
    private static final double BASE_CHANCE = 0.35;
    private static final double PER_SIGHTING = 0.05;  // observation boost
    /**
     * Sightings beyond this count add nothing, so observation contributes at most 10 × 0.05 = 0.5.
     */
    private static final int MAX_COUNTED_SIGHTINGS = 10;
    /**
     * Net luck is divided by this, so 100 net luck shifts the chance by 0.25, the full
     * MAX_LUCK_SWING.
     */
    private static final double LUCK_DIVISOR = 400.0;
    private static final double MAX_LUCK_SWING = 0.25; // cap on the luck adjustment either way
    private static final double PER_ABILITY_SEQUENCE = 0.04; // penalty per sequence of the ability's power
    private static final double MIN_CHANCE = 0.05;  // floor
    private static final double MAX_CHANCE = 0.95;  // ceiling

    // NBT key marking a stolen entry in the abilities menu, and the sources it can hold
    public static final String MENU_MARKER = "stolenAbilityEntry";
    /**
     * Menu markers that releaseMenuEntry uses to route a give-back; any value other than the
     * Marauder one goes to the Tinder release.
     */
    public static final String SOURCE_TINDER = "tinder";
    public static final String SOURCE_MARAUDER = "marauder";
    private TinderUtil() {}

    // Tinder must be worn in a hands curio slot.
    public static boolean isWearingTinder(LivingEntity living) {
        // Only the first curio slot found holding Tinder is checked, and it must have the "hands"
        // identifier; an empty curios inventory gives false.
        return CuriosApi.getCuriosInventory(living)
                .flatMap(handler -> handler.findFirstCurio(ItemInit.TINDER.get()))
                .filter(slot -> "hands".equals(slot.slotContext().identifier()))
                .isPresent();
    }

    // Stops you from trying to use Tinder if you can't
    public static boolean cannotUse(Player player) {
        // The checks run in order and only the first matching reason is reported; the message goes
        // to the action bar, and a true result tells the caller to stop.
        Component why = null;
        if (BeyonderUtil.isStunned(player))
            why = Component.literal("You cannot move, let alone steal.");
        else if(SealedUtils.getSealedAbilitiesTypes(player).contains(ABILITIES_SEAL_TYPES.ALL)) //We can't use tinder if all of our abilities are sealed.
            why = Component.literal("Your abilities are sealed, and Tinder with them.");
        else if (SanityUtil.isCogitating(player))
            why = Component.literal("You're lost in thought and can't act.");
        else if (BeyonderUtil.isInSpawnProtection(player))
            why = Component.literal("Tinder will not catch here.");
        // No reason found means the player may act, and no message is sent.
        if (why == null) return false;
        player.displayClientMessage(why.copy().withStyle(ChatFormatting.RED), true);
        return true;
    }

    /**
     * Returns false only when nothing valid is being looked at; every other outcome, including a
     * refusal with a message, returns true.
     */
    public static boolean openSteal(ServerPlayer player) {
        LivingEntity target = lookedAt(player);
        if (target == null) return false;

        // The pool is computed once here and handed to the menu, so the menu lists the abilities
        // available at opening time; attemptSteal checks the pool again.
        List<Item> pool = stealablePool(target);
        // if there are no stealable abilities we dont want to open a gui
        if (pool.isEmpty()) {
            player.displayClientMessage(Component.literal("There is nothing in them worth taking.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        // The empty-pool message comes before the usability checks, so a player looking at someone
        // with nothing to take is told that even while stunned or sealed.
        if (cannotUse(player)) return true;

        if (player.getCooldowns().isOnCooldown(ItemInit.TINDER.get())) {
            player.displayClientMessage(Component.literal("Tinder is still smouldering.")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        // Can't steal from them until 30 min have passed
        if (isLockedOut(target)) {
            player.displayClientMessage(Component.literal(target.getName().getString()
                    + " has already been robbed by Tinder recently.").withStyle(ChatFormatting.RED), true);
            return true;
        }

        // The menu captures this target and pool; the actual steal happens later through
        // attemptSteal, which repeats these checks because time passes while the menu is open.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, open) -> new TinderStealMenu(id, inventory, player, target, pool),
                Component.literal("Tinder - " + target.getName().getString())));
        return true;
    }

    // The living entity the player is looking at within steal range
    @Nullable
    private static LivingEntity lookedAt(ServerPlayer player) {
        // The ray runs STEAL_RANGE blocks along the look direction from the eyes.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(STEAL_RANGE));

        // Stop the ray at a block so we do not steal through walls.
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Shortening the end point to the block hit makes any entity behind a wall fall outside
        // the segment searched below.
        if (blockHit.getType() != HitResult.Type.MISS) end = blockHit.getLocation();

        // The search box is the player's box stretched along the full look vector and grown by one
        // block; entities are then tested against the possibly shortened eye-to-end segment, and
        // spectators and non-pickable entities are ignored.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(STEAL_RANGE)).inflate(1.0),
                entity -> !entity.isSpectator() && entity.isPickable(), 0.0F);

        // Only a living entity that is still alive is returned; a hit on any other entity counts
        // as no target.
        return hit != null && hit.getEntity() instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    // Abilities of the target that Tinder may take
    public static List<Item> stealablePool(LivingEntity target) {
        // Starts from the victim pool given by the Marauder/Prometheus helper and filters it, so
        // both theft paths agree on what a victim has.
        List<Item> pool = new ArrayList<>();
        for (Item item : MarauderPrometheusUtil.getVictimAbilityPool(target)) {
            if (BeyonderUtil.isUncopyableAbility(item)) continue;
            if (item == ItemInit.TINDER.get()) continue; // you cannot tinder tinder
            pool.add(item);
        }
        return pool;
    }

    //Chance that an ability becomes stolen
    public static double successChance(Player thief, LivingEntity target, Item ability) {
        double chance = BASE_CHANCE;
        // Example: 4 recorded sightings add 0.20; 15 sightings are counted as 10 and add 0.50.
        chance += PER_SIGHTING * Math.min(MAX_COUNTED_SIGHTINGS, sightings(thief, target));

        CompoundTag data = thief.getPersistentData();
        // Luck minus misfortune from the thief's data; a negative net lowers the chance.
        double net = CorruptionAndLuckHandler.getLuck(data) - CorruptionAndLuckHandler.getMisfortune(data);
        // The luck term is clamped to ±0.25, so net luck of 40 adds 0.10 and net luck of -200
        // subtracts only 0.25.
        chance += Math.max(-MAX_LUCK_SWING, Math.min(MAX_LUCK_SWING, net / LUCK_DIVISOR));

        // the more powerful the ability the harder to steal
        if (ability instanceof SimpleAbilityItem simple) {
            // Sequences are clamped to 0..9; sequence 9 costs nothing and sequence 0 costs 9 ×
            // 0.04 = 0.36. Worked example: 4 sightings, net luck 40, sequence 5 gives 0.35 + 0.20
            // + 0.10 − 0.16 = 0.49.
            int seq = Math.max(0, Math.min(9, simple.getRequiredSequence()));
            chance -= PER_ABILITY_SEQUENCE * (9 - seq);
        }
        // The result always lies between 0.05 and 0.95, so no steal is certain and none is
        // impossible. Abilities that are not SimpleAbilityItem skip the sequence penalty.
        return Math.max(MIN_CHANCE, Math.min(MAX_CHANCE, chance));
    }

    // Runs when we want to steal an ability
    public static void attemptSteal(ServerPlayer thief, LivingEntity target, Item ability) {
        // Returns silently on cooldown, when Tinder is not worn on the hands, or for a reason
        // cannotUse already reported.
        if (thief.getCooldowns().isOnCooldown(ItemInit.TINDER.get())) return;
        if (!isWearingTinder(thief)) return;
        if (cannotUse(thief)) return;

        // The target may have died, changed dimension or walked away while the menu was open, so
        // reach is checked again against STEAL_RANGE.
        if (!target.isAlive() || target.level() != thief.level() || target.distanceTo(thief) > STEAL_RANGE) {
            thief.displayClientMessage(Component.literal("They are out of reach.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (isLockedOut(target)) {
            thief.displayClientMessage(Component.literal(target.getName().getString()
                    + " has already been robbed by Tinder recently.").withStyle(ChatFormatting.RED), true);
            return;
        }
        // Rejects any ability the target no longer has or that was never stealable, so the caller
        // cannot name an arbitrary item.
        if (!stealablePool(target).contains(ability)) return;

        // The chance is computed before anything changes; the cooldown, the payment and the
        // artifact-use call below run before the roll, so a failed attempt still costs all three.
        double chance = successChance(thief, target, ability);
        thief.getCooldowns().addCooldown(ItemInit.TINDER.get(), COOLDOWN_TICKS);
        takePayment(thief);
        SealedArtifact.used(thief, ItemInit.TINDER.get(), false);

        String name = ability.getDescription().getString();
        // The roll fails when the random value in [0, 1) is at least the chance, so a chance of
        // 0.49 succeeds 49% of the time; the failure message shows the chance rounded to a whole
        // percent.
        if (thief.getRandom().nextDouble() >= chance) {
            thief.displayClientMessage(Component.literal("Tinder fails to take " + name
                    + " (" + Math.round(chance * 100) + "%).").withStyle(ChatFormatting.RED), true);
            return;
        }

        long now = thief.level().getGameTime();
        // An ability with no registry key would be stored as an empty id, which itemOf later turns
        // into null.
        String abilityId = idOf(ability);
        // One random id ties the three records below together; release and isStolenFrom match on
        // this id rather than on the ability, so two steals of the same ability stay distinct.
        java.util.UUID stealId = java.util.UUID.randomUUID();

        CompoundTag borrowed = new CompoundTag();
        borrowed.putString("ability", abilityId);
        // The thief may use the ability for BORROW_TICKS, but the active-steal and victim records
        // last BLOCK_TICKS, so the victim stays blocked after the borrow has expired.
        borrowed.putLong("until", now + BORROW_TICKS);
        borrowed.putUUID("from", target.getUUID());
        borrowed.putUUID("id", stealId);
        list(thief, BORROW_LIST).add(borrowed);

        CompoundTag active = new CompoundTag();
        active.putUUID("id", stealId);
        active.putLong("until", now + BLOCK_TICKS);
        list(thief, ACTIVE_STEALS).add(active);

        CompoundTag taken = new CompoundTag();
        taken.putString("ability", abilityId);
        taken.putLong("until", now + BLOCK_TICKS);
        taken.putUUID("by", thief.getUUID());
        taken.putUUID("id", stealId);
        // The list helper attaches the list to persistent data, so this add is stored.
        list(target, STOLEN_LIST).add(taken); //victim records what it lost

        // Stamping the robbery time starts the lockout checked by isLockedOut for both menu
        // opening and steal attempts.
        target.getPersistentData().putLong(LAST_ROBBED, now);

        //Put the stolen ability in a slot near us so we don't need to open the swindle screen to use it.
        putInClosestSlot(thief, new ItemStack(ability));

        thief.displayClientMessage(Component.literal("Tinder takes " + name + " from "
                + target.getName().getString() + " for 5 minutes.").withStyle(ChatFormatting.GOLD), true);

        if (target instanceof Player victim)
            victim.sendSystemMessage(Component.literal(thief.getName().getString() + " has stolen "
                    + name + " from you.").withStyle(ChatFormatting.RED));
    }

    // Tinder's price: a random ability of the thief is disabled until it expires.
    private static void takePayment(ServerPlayer thief) {
        // The payment is one disabled ability at a time, stored as a single compound with an
        // ability id and an "until" time.
        CompoundTag data = thief.getPersistentData();
        long now = thief.level().getGameTime();

        // If already disabled wait for it to expire before disabling more abilities
        if (data.contains(DISABLED_ABILITY)
                && data.getCompound(DISABLED_ABILITY).getLong("until") > now) return;

        // Only SimpleAbilityItem abilities can be taken as payment; a thief holding none pays
        // nothing and any stale disable record is cleared.
        List<Item> held = new ArrayList<>();
        for (Item item : BeyonderUtil.getAbilities(thief)) {
            if (item instanceof SimpleAbilityItem) held.add(item);
        }
        if (held.isEmpty()) {
            data.remove(DISABLED_ABILITY);
            return;
        }

        Item chosen = held.get(thief.getRandom().nextInt(held.size()));
        CompoundTag disabled = new CompoundTag();
        disabled.putString("ability", idOf(chosen));
        // Scaled by the sealed artifact drawback
        int disableTicks = Math.round(DISABLE_TICKS * BeyonderUtil.sealedArtifactDrawback(thief));
        disabled.putLong("until", now + disableTicks);
        data.put(DISABLED_ABILITY, disabled);

        // LOSS_INTERVAL is 1200 ticks, one minute, so it doubles as the tick-to-minute divisor;
        // whole minutes print as an integer and others as a decimal, so 45000 ticks shows as 37.5.
        thief.sendSystemMessage(Component.literal("Tinder takes its price: you cannot use "
                + chosen.getDescription().getString() + " for " + (disableTicks % LOSS_INTERVAL == 0 ? String.valueOf(disableTicks / LOSS_INTERVAL) : String.valueOf(disableTicks / (float) LOSS_INTERVAL)) + " minutes.")
                .withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * Searches only hotbar slots 0 to 8, starting at the selected slot and moving outward one step
     * at a time, trying the right neighbour before the left. Example: selected slot 2 is full,
     * slot 3 is full and slot 1 is empty, so the stack goes into slot 1.
     */
    private static void putInClosestSlot(Player player, ItemStack stack) {
        Inventory inv = player.getInventory();
        int centre = inv.selected;
        int target = -1;
        if (inv.getItem(centre).isEmpty()) {
            target = centre;
        } else {
            // The modulo wraps around the hotbar, so from slot 0 the left neighbour is slot 8; at
            // distance 8 some slots are tested a second time, which finds nothing new.
            for (int d = 1; d < 9 && target == -1; d++) {
                int right = (centre + d) % 9;
                int left = (centre - d + 9) % 9;
                if (inv.getItem(right).isEmpty()) target = right;
                else if (inv.getItem(left).isEmpty()) target = left;
            }
        }
        // With a full hotbar the stack goes to the rest of the inventory; if that fails too, the
        // stack is not placed and the player is told to use the ability wheel instead.
        if (target != -1) {
            inv.setItem(target, stack);
        } else if (!inv.add(stack)) {
            player.displayClientMessage(Component.literal("No room for the stolen ability - use it from your ability wheel.")
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    // Gives a stolen ability back, ending the steal for the victim too
    public static void release(ServerPlayer thief, Item ability) {
        // Only the first borrow entry with a matching ability id is removed, and its steal id is
        // remembered for the active-steal cleanup.
        String abilityId = idOf(ability);

        ListTag borrowed = list(thief, BORROW_LIST);
        UUID stealId = null;
        for (int i = 0; i < borrowed.size(); i++) {
            CompoundTag entry = borrowed.getCompound(i);
            if (entry.getString("ability").equals(abilityId)) {
                stealId = entry.hasUUID("id") ? entry.getUUID("id") : null;
                borrowed.remove(i);
                break;
            }
        }
        // With no matching borrow, or a borrow without an id, nothing else changes and no message
        // is sent.
        if (stealId == null) return;

        // Remove the active steal
        ListTag active = list(thief, ACTIVE_STEALS);
        // Iterates backwards so that removing an entry does not shift the indices still to be
        // visited. The victim's stolen entry stays in place, but isStolenFrom needs this active
        // entry, so removing it ends the victim's loss.
        for (int i = active.size() - 1; i >= 0; i--) {
            CompoundTag entry = active.getCompound(i);
            if (entry.hasUUID("id") && entry.getUUID("id").equals(stealId)) active.remove(i);
        }

        thief.displayClientMessage(Component.literal("You give back " + ability.getDescription().getString() + ".")
                .withStyle(ChatFormatting.GRAY), true);
    }

    // Abilities currently borrowed through Tinder
    public static List<Item> borrowedAbilities(LivingEntity living) {
        // Entries past their "until" time are skipped even before tick prunes them, so expiry
        // takes effect at once. The 10 passed to getList is the NBT compound tag type.
        CompoundTag data = living.getPersistentData();
        if (!data.contains(BORROW_LIST)) return List.of();
        long now = living.level().getGameTime();
        List<Item> result = new ArrayList<>();
        ListTag borrowed = data.getList(BORROW_LIST, 10);
        for (int i = 0; i < borrowed.size(); i++) {
            CompoundTag entry = borrowed.getCompound(i);
            if (entry.getLong("until") <= now) continue;
            // Ids that no longer resolve to a registered item are dropped; the same ability
            // borrowed twice appears twice.
            Item item = itemOf(entry.getString("ability"));
            if (item != null) result.add(item);
        }
        return result;
    }

    /**
     * True if {@code living} is the <strong>victim</strong> of a stolen ability {@code ability}:
     * they have a live stolen-from record whose holder is still a valid, alive borrower.
     */
    public static boolean isStolenFrom(LivingEntity living, Item ability) {
        CompoundTag data = living.getPersistentData();
        if (!data.contains(STOLEN_LIST)) return false;
        // Always false on the client, because resolving the thief needs the server's player list.
        if (!(living.level() instanceof ServerLevel level)) return false;
        String abilityId = idOf(ability);
        long now = level.getGameTime();
        ListTag stolen = data.getList(STOLEN_LIST, 10);
        for (int i = 0; i < stolen.size(); i++) {
            CompoundTag entry = stolen.getCompound(i);
            if (!entry.getString("ability").equals(abilityId) || entry.getLong("until") <= now) continue;
            if (!entry.hasUUID("by")) continue;
            // The thief must be online, alive and still hold the matching active steal; a thief
            // who logged out or released the ability no longer blocks the victim, even though the
            // victim's entry is still there.
            ServerPlayer thief = level.getServer().getPlayerList().getPlayer(entry.getUUID("by"));
            if (thief != null && thief.isAlive() && holdsSteal(thief, entry.getUUID("id"), now)) return true;
        }
        return false;
    }

    /**
     * Looks up an active-steal record by steal id; a missing list reads as empty and an expired
     * record does not count.
     */
    private static boolean holdsSteal(Player thief, UUID id, long now) {
        ListTag active = thief.getPersistentData().getList(ACTIVE_STEALS, 10);
        for (int i = 0; i < active.size(); i++) {
            CompoundTag entry = active.getCompound(i);
            if (entry.hasUUID("id") && entry.getUUID("id").equals(id) && entry.getLong("until") > now) return true;
        }
        return false;
    }

    // Whether the target was robbed too recently to be robbed again
    public static boolean isLockedOut(LivingEntity target) {
        // The lockout runs LOCKOUT_TICKS from the last robbery. Example: robbed at time 1000, the
        // target is locked out until time 37000.
        CompoundTag data = target.getPersistentData();
        return data.contains(LAST_ROBBED)
                && target.level().getGameTime() - data.getLong(LAST_ROBBED) < LOCKOUT_TICKS;
    }

    // Whether the ability may be cast: not while it is Tinder's payment, and stolen ones only with Tinder worn
    public static boolean canCast(LivingEntity living, Item ability) {
        // Fast path: without either key, nothing about Tinder can block the cast.
        CompoundTag data = living.getPersistentData();
        if (!data.contains(DISABLED_ABILITY) && !data.contains(BORROW_LIST)) return true;
        long now = living.level().getGameTime();

        if (data.contains(DISABLED_ABILITY)) {
            CompoundTag disabled = data.getCompound(DISABLED_ABILITY);
            if (disabled.getLong("until") > now && disabled.getString("ability").equals(idOf(ability))) {
                if (living instanceof Player player) {
                    // Remaining minutes round down with a floor of one, so 1500 ticks left shows 1
                    // minute and 2500 shows 2.
                    long left = Math.max(1, (disabled.getLong("until") - now) / 1200);
                    player.displayClientMessage(Component.literal("Tinder has taken this from you for another "
                            + left + " minute" + (left == 1 ? "" : "s") + ".").withStyle(ChatFormatting.RED), true);
                }
                return false;
            }
        }

        // A borrowed ability needs Tinder on the hands, unless the caster also has the ability
        // through another source, so owning the ability normally is never blocked by a borrow.
        if (borrowedAbilities(living).contains(ability)
                && !isWearingTinder(living)
                && !BeyonderUtil.getAbilitiesInPossessionWithoutTinder(living).contains(ability)) {
            if (living instanceof Player player)
                player.displayClientMessage(Component.literal("You need Tinder on your hands to use a stolen ability.")
                        .withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    // Records that {@code watcher} has seen {@code caster}; when full, the least-seen entry is evicted.
    public static void recordSighting(Player watcher, LivingEntity caster) {
        // The sightings compound maps caster UUID strings to counts; a missing key reads as 0.
        CompoundTag data = watcher.getPersistentData();
        CompoundTag sightings = data.getCompound(SIGHTINGS);
        String key = caster.getUUID().toString();

        // Eviction happens only when a new caster would exceed the cap. The entry with the
        // smallest count goes, and on a tie the first such key met in iteration order.
        if (!sightings.contains(key) && sightings.size() >= MAX_SIGHTING_ENTRIES) {
            String smallest = null;
            for (String k : sightings.getAllKeys()) {
                if (smallest == null || sightings.getInt(k) < sightings.getInt(smallest)) smallest = k;
            }
            sightings.remove(smallest);
        }
        // The compound is written back because getCompound gives a fresh, unattached compound when
        // the key is missing.
        sightings.putInt(key, sightings.getInt(key) + 1);
        data.put(SIGHTINGS, sightings);
    }

    public static int sightings(Player watcher, LivingEntity caster) {
        // Returns 0 for a caster never seen.
        return watcher.getPersistentData().getCompound(SIGHTINGS).getInt(caster.getUUID().toString());
    }

    //Expire stale borrowed abilities and lifts an elapsed payment disable.
    public static void tick(Player player) {
        // Runs on the server once every 20 ticks, so expiry may lag by up to a second; readers
        // also check "until" themselves.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;
        CompoundTag data = player.getPersistentData();
        long now = player.level().getGameTime();

        prune(data, BORROW_LIST, now);
        prune(data, ACTIVE_STEALS, now);
        // The stolen list is pruned only for the player passed in.
        prune(data, STOLEN_LIST, now);

        // Clearing the key here also lets canCast take its fast path again and lets takePayment
        // choose a new payment.
        if (data.contains(DISABLED_ABILITY)
                && data.getCompound(DISABLED_ABILITY).getLong("until") <= now) {
            data.remove(DISABLED_ABILITY);
            player.displayClientMessage(Component.literal("Tinder's price is paid - your ability returns.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Drops expired entries, and removes the key entirely once the list is empty so that contains
     * checks elsewhere read as nothing active.
     */
    private static void prune(CompoundTag data, String key, long now) {
        if (!data.contains(key)) return;
        ListTag list = data.getList(key, 10);
        list.removeIf(tag -> ((CompoundTag) tag).getLong("until") <= now);
        if (list.isEmpty()) data.remove(key);
    }

    /**
     * While Tinder is worn, a random item is lost at jittered intervals.
     */
    public static void wornTick(Player player) {
        // Creative and spectator players never lose items, and their schedule is left untouched.
        if (player.level().isClientSide() || player.isCreative() || player.isSpectator()) return;
        CompoundTag data = player.getPersistentData();
        long now = player.level().getGameTime();

        // The first worn tick only schedules a loss, so putting Tinder on never drops an item at
        // once.
        if (!data.contains(NEXT_LOSS)) {
            data.putLong(NEXT_LOSS, now + nextLossDelay(player));
            return;
        }
        // When the scheduled time has passed, the next time is set before the drop, so a drop is
        // never repeated on the following tick.
        if (now < data.getLong(NEXT_LOSS)) return;
        data.putLong(NEXT_LOSS, now + nextLossDelay(player));
        dropRandomItem(player);
    }

    private static int nextLossDelay(Player player) {
        // Base delay is 1000 to 1400 ticks, divided by the drawback multiplier; example, with a
        // drawback of 2 a loss comes every 500 to 700 ticks.
        return Math.round((LOSS_INTERVAL - LOSS_JITTER + player.getRandom().nextInt(2 * LOSS_JITTER + 1))/ BeyonderUtil.sealedArtifactDrawback(player));
    }

    // Drops a random losable item from the inventory or curios
    private static void dropRandomItem(Player player) {
        // Each losable slot adds one closure, so every occupied losable slot is equally likely,
        // whatever its stack size.
        List<Runnable> droppers = new ArrayList<>();
        Inventory inventory = player.getInventory();

        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            int index = slot;
            ItemStack stack = inventory.getItem(index);
            if (canLose(stack))
                droppers.add(() -> {
                    // The closure reads the slot again when it runs, drops a copy of the whole
                    // stack and then clears the slot.
                    player.drop(inventory.getItem(index).copy(), true, false);
                    inventory.setItem(index, ItemStack.EMPTY);
                });
        }

        // Curio slots of every section join the same pool as the inventory slots.
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            for (Map.Entry<String, ICurioStacksHandler> section : handler.getCurios().entrySet()) {
                IDynamicStackHandler stacks = section.getValue().getStacks();
                for (int slot = 0; slot < stacks.getSlots(); slot++) {
                    int index = slot;
                    if (canLose(stacks.getStackInSlot(index)))
                        droppers.add(() -> {
                            player.drop(stacks.getStackInSlot(index).copy(), true, false);
                            stacks.setStackInSlot(index, ItemStack.EMPTY);
                        });
                }
            }
        });

        // With nothing losable no item drops and no message is shown, though the next loss is
        // already scheduled.
        if (droppers.isEmpty()) return;
        droppers.get(player.getRandom().nextInt(droppers.size())).run();
        player.displayClientMessage(Component.literal("Something slips from your grasp.")
                .withStyle(ChatFormatting.DARK_RED), true);
    }

    /**
     * Tinder itself and ability items can never be dropped by the loss mechanic.
     */
    private static boolean canLose(ItemStack stack) {
        return !stack.isEmpty()
                && stack.getItem() != ItemInit.TINDER.get()
                && !(stack.getItem() instanceof SimpleAbilityItem);
    }

    // Abilities currently borrowed through Marauder/Prometheus ability theft
    public static List<Item> marauderStolenAbilities(Player player) {
        // The Marauder/Prometheus entries are turned into items, skipping ids that no longer
        // resolve and collapsing duplicates.
        List<Item> result = new ArrayList<>();
        for (MarauderPrometheusUtil.BorrowedEntry entry
                : MarauderPrometheusUtil.getActiveBorrowedEntries(player)) {
            Item item = itemOf(entry.abilityId());
            if (item != null && !result.contains(item)) result.add(item);
        }
        return result;
    }

    public static boolean hasStolenAbilities(Player player) {
        return !borrowedAbilities(player).isEmpty() || !marauderStolenAbilities(player).isEmpty();
    }

    @Nullable
    public static Container abilitiesMenuContainer(Player player) {
        // Returns null only when the player has neither a pathway nor any stolen ability; a player
        // with only stolen abilities gets a 45-slot container.
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        boolean hasPathway = holder != null && holder.getCurrentClass() != null;
        if (!hasPathway && !hasStolenAbilities(player)) return null;

        Container container = hasPathway
                ? holder.getCurrentClass().getAbilityItemsContainer(holder.getSequence(), player)
                : new SimpleContainer(45);
        return withStolenAbilities(container, player);
    }

    public static Container withStolenAbilities(Container container, Player player) {
        // Tinder borrows are added before Marauder ones, so they take the earlier free slots.
        addStolen(container, borrowedAbilities(player), SOURCE_TINDER, "Stolen with Tinder");
        addStolen(container, marauderStolenAbilities(player), SOURCE_MARAUDER, "Stolen with Ability Theft");
        return container;
    }

    /**
     * For each item, one pass over the container finds the first empty slot and checks whether the
     * item is already there as a normal, non-stolen entry. An item already present normally is not
     * shown twice, and a full container drops the item from the menu without a message.
     */
    private static void addStolen(Container container, List<Item> items, String source, String footer) {
        for (Item item : items) {
            int openSlot = -1;
            boolean present = false;
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack existing = container.getItem(i);
                if (existing.isEmpty()) {
                    if (openSlot == -1) openSlot = i;
                } else if (existing.getItem() == item && !isStolenMenuEntry(existing)) {
                    present = true;
                    break;
                }
            }
            if (present || openSlot == -1) continue;

            ItemStack entry = new ItemStack(item);
            // The marker holds the source so that releaseMenuEntry can route the give-back; the
            // lore tells the player how to return it.
            ItemNbt.getOrCreateTag(entry).putString(MENU_MARKER, source);
            addLore(entry, Component.literal(footer).withStyle(ChatFormatting.GOLD),
                    Component.literal("Right click to give it back").withStyle(ChatFormatting.GRAY));
            container.setItem(openSlot, entry);
        }
    }

    public static boolean isStolenMenuEntry(ItemStack stack) {
        // An entry counts as stolen only when it has custom data and its marker is not empty.
        return ItemNbt.hasTag(stack) && !ItemNbt.getTag(stack).getString(MENU_MARKER).isEmpty();
    }

    public static void releaseMenuEntry(ServerPlayer player, ItemStack entry) {
        // Marauder entries go to the Marauder/Prometheus release by ability id; any other marker
        // goes to the Tinder release.
        if (SOURCE_MARAUDER.equals(ItemNbt.getTag(entry).getString(MENU_MARKER)))
            MarauderPrometheusUtil.releaseSingleBorrowedAbility(player, idOf(entry.getItem()));
        else release(player, entry.getItem());
    }

    public static void addLore(ItemStack stack, Component... extra) {
        // Lines are appended to existing lore; italic is switched off because item lore is shown
        // in italics by default.
        ItemLore lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
        for (Component line : extra)
            lore = lore.withLineAdded(line.copy().withStyle(style -> style.withItalic(false)));
        stack.set(DataComponents.LORE, lore);
    }

    // Helpers
    private static ListTag list(LivingEntity living, String key) {
        CompoundTag data = living.getPersistentData();
        ListTag list = data.getList(key, 10);
        data.put(key, list);
        return list;
    }

    /** Registry id of {@code item}, or an empty string if it has none. */
    private static String idOf(Item item) {
        // Returns an empty string when the registry has no key for the item.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.toString();
    }

    @Nullable
    private static Item itemOf(String id) {
        // Unparsable ids give null; a valid but unregistered id resolves to air in the item
        // registry, and that is also turned into null.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.get(rl);
        return item == null || item == Items.AIR ? null : item;
    }

    /**
     * Carries only the payment disable and the last-robbed time to the respawned player, so a
     * death does not end the price or the lockout; borrows, active steals, sightings and the loss
     * schedule are not copied.
     */
    public static void copyOnDeath(Player original, Player respawned) {
        CompoundTag from = original.getPersistentData();
        CompoundTag to = respawned.getPersistentData();
        for (String key : List.of(DISABLED_ABILITY, LAST_ROBBED)) {
            if (from.contains(key)) to.put(key, from.get(key).copy());
        }
    }
}
