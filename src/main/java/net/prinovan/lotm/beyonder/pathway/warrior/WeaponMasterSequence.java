/*
 * Defines sequence 7 of the warrior pathway, between Pugilist and Dawn Paladin, whose acting
 * rewards fighting with many kinds of weapons and with sealed artifacts. Hurt events feed the
 * weapon-learning entry, which keeps a hit counter for each item type in persistent data.
 * computeArtifactUse scores artifact use by its risk, and computeHoarding raises immersion when
 * the inventory holds several sealed artifacts. resetActingProgressKeys clears both progress keys
 * and every per-weapon counter.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.SealedArtifacts.SealedArtifact;
import net.prinovan.lotm.util.BeyonderUtil;

public class WeaponMasterSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PUGILIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DAWN_PALADIN;

    private static final int LEARNED_A_WEAPON = 0;
    private static final int WIELDED_AN_ARTIFACT = 1;
    private static final int HOARDED_DANGER = 2;

    private static final String LEARNED_A_WEAPON_TAG = "LOTMWeaponMasterArmsProgress";
    /**
     * Combined with an item's registry key to give each item type its own hit counter.
     */
    private static final String PER_WEAPON_TAG_PREFIX = "LOTMWeaponMasterArms:";
    private static final String WIELDED_AN_ARTIFACT_TAG = "LOTMWeaponMasterArtifactProgress";

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            LEARNED_A_WEAPON, ActingClass.hurt(
                    "Learn the feel of every weapon you can lay hands on.",
                    (player, level) -> {
                        // Only hits the player caused on someone other than themself, an armor
                        // stand or an ally are considered.
                        if (!(level instanceof LivingHurtEvent event)
                                || event.getSource().getEntity() != player) {
                            return 0;
                        }
                        LivingEntity target = event.getEntity();
                        if (target == player || target instanceof ArmorStand
                                || BeyonderUtil.areAllies(player, target)) {
                            return 0;
                        }
                        // weaponUsed returns null when no accepted weapon made the hit, such as a
                        // bare fist.
                        Item weapon = weaponUsed(event, player);
                        if (weapon == null) {
                            return 0;
                        }
                        CompoundTag data = player.getPersistentData();
                        String weaponKey = PER_WEAPON_TAG_PREFIX + BuiltInRegistries.ITEM.getKey(weapon);
                        // A missing key reads as 0, and a stored count of 200 or more grants
                        // nothing, so each weapon type yields at most 200 counted hits and further
                        // progress needs other weapons.
                        int hits = data.getInt(weaponKey);
                        if (hits >= 200) {
                            return 0;
                        }
                        data.putInt(weaponKey, hits + 1);
                        return ActingClass.fractionalGain(player, LEARNED_A_WEAPON_TAG, SequenceInit.WEAPON_MASTER, 1, 10_000);
                    }),
            WIELDED_AN_ARTIFACT, ActingClass.custom(
                    "Master the most dangerous weapons there are: sealed artifacts.",
                    (player, level) -> {
                        if (level instanceof Integer worth) {
                            return ActingClass.fractionalGain(player, WIELDED_AN_ARTIFACT_TAG, SequenceInit.WEAPON_MASTER, worth, 10_000);
                        }
                        return 0;
                    })
    );

    /**
     * Both immersion entries return 1 for any input, whatever value the trigger passes.
     */
    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            WIELDED_AN_ARTIFACT, ActingClass.custom(
                    "Reach for a sealed artifact every time, until you can't fight without one.",
                    (player, level) -> 1),
            HOARDED_DANGER, ActingClass.custom(
                    "Hoard dangerous artifacts for the sake of having them.",
                    (player, level) -> 1)
    );

    public WeaponMasterSequence() {
        super("weaponMasterSequence", 7, BeyonderClassInit.WARRIOR::get, "Weapon Master",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        CompoundTag data = player.getPersistentData();
        data.remove(LEARNED_A_WEAPON_TAG);
        data.remove(WIELDED_AN_ARTIFACT_TAG);
        // Matching keys are copied into a list first so that the key set is not changed while it
        // is being streamed.
        data.getAllKeys().stream()
                .filter(key -> key.startsWith(PER_WEAPON_TAG_PREFIX))
                .toList()
                .forEach(data::remove);
    }

    /**
     * A hit is worth twice the artifact's risk and goes to plain digestion; otherwise it is worth
     * ten times the risk and goes through triggerDigestionOverflow with 15 and 1200. A risk of 3
     * gives 6 on a hit and 30 otherwise.
     */
    public void computeArtifactUse(Player player, SealedArtifact artifact, boolean hit) {
        int worth = artifact.risk() * (hit ? 2 : 10);
        if (hit) {
            triggerDigestion(player, WIELDED_AN_ARTIFACT, worth);
        } else {
            triggerDigestionOverflow(player, WIELDED_AN_ARTIFACT, 15, 1200, worth);
        }
    }

    /**
     * Counts stacks rather than items across main inventory, armor and offhand, so a stack of
     * several artifacts counts once; three or more trigger hoarding immersion with a null level,
     * which its lambda ignores.
     */
    public void computeHoarding(Player player) {
        int artifacts = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (SealedArtifact.isSealedArtifact(stack)) {
                artifacts++;
            }
        }
        for (ItemStack stack : player.getInventory().armor) {
            if (SealedArtifact.isSealedArtifact(stack)) {
                artifacts++;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (SealedArtifact.isSealedArtifact(stack)) {
                artifacts++;
            }
        }
        if (artifacts >= 3) {
            triggerImmersion(player, HOARDED_DANGER, null);
        }
    }

    /**
     * Melee hits use the main-hand item, thrown tridents map to the trident item, and arrows use
     * the weapon that fired them when it is known; any other source keeps the empty stack, whose
     * item fails the weapon test.
     */
    private static Item weaponUsed(LivingHurtEvent event, Player player) {
        ItemStack stack = ItemStack.EMPTY;
        if (event.getSource().getDirectEntity() == player) {
            stack = player.getMainHandItem();
        } else if (event.getSource().getDirectEntity() instanceof ThrownTrident) {
            return Items.TRIDENT;
        } else if (event.getSource().getDirectEntity() instanceof AbstractArrow arrow
                && arrow.getWeaponItem() != null) {
            stack = arrow.getWeaponItem();
        }
        Item item = stack.getItem();
        // Tiered tools and swords, tridents, maces, bows and crossbows, and sealed artifacts count
        // as weapons.
        boolean weapon = item instanceof TieredItem || item instanceof TridentItem || item instanceof MaceItem
                || item instanceof ProjectileWeaponItem || item instanceof SealedArtifact;
        return weapon ? item : null;
    }
}
