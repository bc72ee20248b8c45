/*
 * Defines a toggleable spirit passive that weakens and slows nearby non-allied living entities.
 * interact flips the passive on or off through OwnershipUtils and tells a player which way it
 * went, and passiveTick does the area work on the server only. removeTick is empty, so turning the
 * passive off stops new applications but clears nothing already applied.
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class BlackDreamTapirDefinition extends LOTMSpiritDefinition {
    private static final String name = "Black Dream Tapir";
    private static final String id = "BlackDreamTapir";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.NATURAL;
    private static final Item icon = Items.BLACK_BED;
    private static final ChatFormatting style = ChatFormatting.DARK_GRAY;
    private static final String description = "A passive you can enable or disable. If enabled, all entities around you will be weakened and slowed.";
    private static final boolean hasPassive = true;
    private static final int passiveTickCost = 0;

    public BlackDreamTapirDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        // Read before the toggle, so true produces an "Off" message followed by removal; a
        // non-player owner is toggled with no message.
        boolean passive = OwnershipUtils.havePassive(player, this);
        if (player instanceof Player player1) {
            player1.sendSystemMessage(Component.literal("Black Dream Tapir Passive Turned " + (passive ? "Off" : "On")).withStyle(ChatFormatting.BOLD).withStyle(style));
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
        // Each candidate is checked again against 20 blocks by distanceTo, and the instanceof test
        // below both filters and binds the LivingEntity used for the effects.
        List<Entity> entities = BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 20);
        for (Entity entity : entities) {
            if (entity.distanceTo(player) <= 20f) {
                if (entity instanceof LivingEntity enemy) {
                    // The owner is skipped in case the lookup, which is centred on the owner,
                    // returns it.
                    if (BeyonderUtil.areAllies(enemy, player) || player == enemy) {
                        continue;
                    }
                    // Both effects get the same 20 and 2 arguments and are sent again on every
                    // passiveTick call.
                    BeyonderUtil.applyMobEffect(enemy, MobEffects.WEAKNESS, 20, 2, true, true);
                    BeyonderUtil.applyMobEffect(enemy, MobEffects.MOVEMENT_SLOWDOWN, 20, 2, true, true);
                }
            }
        }
    }

    @Override
    public void removeTick(LivingEntity player) {
    }
}
