/*
 * Defines a toggleable glide passive. interact flips the passive and reports the new state to a
 * player. passiveTick, on the server, caps the fall speed of a sneaking, non-creative owner,
 * nudges them forward and clears their fall distance. removeTick does nothing.
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritEntityDefinition extends LOTMSpiritDefinition {
    private static final String name = "Spirit";
    private static final String id = "SpiritEntity";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.DECEASED;
    private static final Item icon = Items.WHITE_WOOL;
    private static final ChatFormatting style = ChatFormatting.WHITE;
    private static final String description = "A passive you can enable or disable. If enabled, if you're shifting and falling, you will instead glide down.";
    private static final boolean hasPassive = true;
    private static final int passiveTickCost = 0;

    public SpiritEntityDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        boolean passive = OwnershipUtils.havePassive(player, this);
        if (player instanceof Player player1) {
            player1.sendSystemMessage(Component.literal("Spirit Passive Turned " + (passive ? "Off" : "On")).withStyle(ChatFormatting.BOLD).withStyle(style));
        }
        if (passive) {
            OwnershipUtils.removePassive(player, this);
        } else {
            OwnershipUtils.addPassive(player, this);
        }
    }

    @Override
    public void passiveTick(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        // Gliding needs both sneaking and not being in creative mode, and the check for a downward
        // y below leaves jumps and climbs unchanged.
        if (player.isShiftKeyDown() && !BeyonderUtil.isCreative(player)) {
            Vec3 currentMovement = player.getDeltaMovement();
            if (currentMovement.y() < 0) {
                // Adding 90 to the yaw lines the cos/sin push up with the facing direction. Yaw 0
                // gives (cos 90, sin 90) = (0, 1), a push along +z; yaw 90 gives (-1, 0), a push
                // along -x.
                double pushX = 0.06 * Math.cos(Math.toRadians(player.getYRot() + 90));
                double pushZ = 0.06 * Math.sin(Math.toRadians(player.getYRot() + 90));
                // Each tick, horizontal speed keeps its current value plus the push, while
                // vertical speed is replaced by a fixed -0.05 descent.
                player.setDeltaMovement(currentMovement.x + pushX, -0.05, currentMovement.z + pushZ);
                // Resetting fallDistance to 0 each tick stops it from building up while gliding.
                player.fallDistance = 0f;
                // Velocity set on the server reaches the client only when hurtMarked is set, which
                // makes the server send a motion update.
                player.hurtMarked = true;
            }
        }
    }

    @Override
    public void removeTick(LivingEntity player) {
    }
}
