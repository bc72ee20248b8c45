/*
 * Reads and drives the passive state of server players. getStatBonus sums the bonuses of the
 * sustained passives. tickPassives, run once a second, pays each toggled passive from spirituality
 * and records the result as its sustained flag.
 */
package net.prinovan.lotm.capabilities.passive_inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.item.passive.PassiveContext;
import net.prinovan.lotm.item.passive.PassiveDefinition;
import net.prinovan.lotm.item.passive.PassiveRegistry;
import net.prinovan.lotm.item.passive.PassiveStat;
import net.prinovan.lotm.util.BeyonderUtil;

public final class PassiveInventoryUtil {

    private PassiveInventoryUtil() {}

    /**
     * Adds statBonus(stat) over every sustained id. For example, two sustained passives giving 1.5
     * and 2.0 return 3.5.
     */
    public static double getStatBonus(LivingEntity livingEntity, PassiveStat stat) {
        // Any entity that is not a server player, or has no attachment, contributes nothing.
        if (!(livingEntity instanceof ServerPlayer player)) {
            return 0.0;
        }
        IPassiveInventoryCapability cap = PassiveInventoryProvider.PASSIVE_INVENTORY
                .getFrom(player).orElse(null);
        if (cap == null) {
            return 0.0;
        }
        double total = 0.0;
        for (ResourceLocation sustainedId : cap.getSustainedIds()) {
            PassiveDefinition definition = PassiveRegistry.get(sustainedId);
            // An id with no registered definition adds nothing.
            if (definition != null) {
                total += definition.statBonus(stat);
            }
        }
        return total;
    }

    /**
     * Runs once a second: each toggled-on passive the player can pay for drains its
     * baseDrainPerSecond (rounded up), is marked sustained and applied; one that cannot be paid
     * stops being sustained but stays toggled on.
     */
    public static void tickPassives(ServerPlayer player) {
        // The tick counter is used as a once-a-second gate: only every twentieth tick passes.
        if (player.tickCount % 20 != 0) {
            return;
        }
        IPassiveInventoryCapability cap = PassiveInventoryProvider.PASSIVE_INVENTORY
                .getFrom(player).orElse(null);
        if (cap == null) {
            return;
        }
        // Scans the whole item registry and acts only on items that are themselves passive
        // definitions and are toggled on.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof PassiveDefinition definition) || !cap.isToggledOn(definition.id())) {
                continue;
            }
            // A fractional drain is rounded up; a drain of 2.3 costs 3, so a player holding
            // exactly 2 is not charged and the passive becomes unsustained.
            int drain = (int) Math.ceil(definition.baseDrainPerSecond());
            boolean paid = BeyonderUtil.getSpirituality(player) >= drain;
            cap.setSustained(definition.id(), paid);
            if (paid) {
                // Spirituality is taken before apply runs, and only after the balance check has
                // passed.
                BeyonderUtil.useSpirituality(player, drain);
                definition.apply(new PassiveContext(player, player.level()));
            }
        }
    }
}
