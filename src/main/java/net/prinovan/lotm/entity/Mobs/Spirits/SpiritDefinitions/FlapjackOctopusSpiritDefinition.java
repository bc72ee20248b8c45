/*
 * Defines a toggleable passive that buffs its owner instead of others. interact flips the passive
 * through OwnershipUtils and tells a player whether it is now on or off. passiveTick, on the
 * server only, applies water breathing and dolphin's grace to the owner. removeTick is empty, so
 * nothing is taken away when the passive is disabled and the effects are left to run out.
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class FlapjackOctopusSpiritDefinition extends LOTMSpiritDefinition {
    private static final String name = "Flapjack Octopus Spirit";
    private static final String id = "FlapjackOctopusSpirit";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.NATURAL;
    private static final Item icon = Items.INK_SAC;
    private static final ChatFormatting style = ChatFormatting.BLUE;
    private static final String description = "A passive you can enable or disable. If enabled, you will get water breathing and dolphin's grace.";
    private static final boolean hasPassive = true;
    private static final int passiveTickCost = 0;

    public FlapjackOctopusSpiritDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        // This is the state before the toggle, which is why true yields "Off" and then removal.
        boolean passive = OwnershipUtils.havePassive(player, this);
        if (player instanceof Player player1) {
            player1.sendSystemMessage(Component.literal("Flapjack Octopus Spirit Passive Turned " + (passive ? "Off" : "On")).withStyle(ChatFormatting.BOLD).withStyle(style));
        }
        if (passive) {OwnershipUtils.removePassive(player, this);}
        else {OwnershipUtils.addPassive(player, this);}
    }

    @Override
    public void passiveTick(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        // Only the owner is targeted, so no entity lookup or ally check is needed. The 40 argument
        // is the same for both calls; only the following integer differs, 0 versus 1.
        BeyonderUtil.applyMobEffect(player, MobEffects.WATER_BREATHING, 40, 0, false, false);
        BeyonderUtil.applyMobEffect(player, MobEffects.DOLPHINS_GRACE, 40, 1, false, false);
    }

    @Override
    public void removeTick(LivingEntity player) {
    }
}
