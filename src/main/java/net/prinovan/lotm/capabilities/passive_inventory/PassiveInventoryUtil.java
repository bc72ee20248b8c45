package net.prinovan.lotm.capabilities.passive_inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.item.passive.PassiveDefinition;
import net.prinovan.lotm.item.passive.PassiveRegistry;
import net.prinovan.lotm.item.passive.PassiveStat;

public final class PassiveInventoryUtil {

    private PassiveInventoryUtil() {}

    /**
     * Sums the bonus for one stat over every sustained passive. Non-server players, entities
     * without the capability, and ids missing from PassiveRegistry add 0. For example, two
     * sustained passives giving 1.5 and 2.0 return 3.5.
     */
    public static double getStatBonus(LivingEntity livingEntity, PassiveStat stat) {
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
            if (definition != null) {
                total += definition.statBonus(stat);
            }
        }
        return total;
    }
}
