/*
 * Defines a toggleable passive that reports the direction and distance of nearby non-allied living
 * entities. interact flips the passive and tells a player its new state. passiveTick, on the
 * server, filters nearby entities by alliance and by sequence and builds a relative-position
 * sentence for each. It sends that sentence only on ticks that are multiples of 140. removeTick is
 * empty.
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class ScoutingSpiritDefinition extends LOTMSpiritDefinition {
    private static final String name = "Scouting Spirit";
    private static final String id = "ScoutingSpirit";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.DECEASED;
    private static final Item icon = Items.ENDER_EYE;
    private static final ChatFormatting style = ChatFormatting.GRAY;
    private static final String description = "A passive you can enable or disable. If enabled, you will occasionally get information of nearby hostile entities.";
    private static final boolean hasPassive = true;
    private static final int passiveTickCost = 0;

    public ScoutingSpiritDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        boolean passive = OwnershipUtils.havePassive(player, this);
        if (player instanceof Player player1) {
            player1.sendSystemMessage(Component.literal("Scouting Spirit Passive Turned " + (passive ? "Off" : "On")).withStyle(ChatFormatting.BOLD).withStyle(style));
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
        // Candidates come from a 20-block lookup of living entities, and each is then tested
        // against 35 blocks by distanceTo.
        List<Entity> entities = BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 20);
        for (Entity entity : entities) {
            if (entity.distanceTo(player) <= 35) {
                if (!(entity instanceof LivingEntity otherPlayer)) {
                    continue;
                }
                if (otherPlayer == player || BeyonderUtil.areAllies(player, otherPlayer)) {
                    continue;
                }
                // Targets whose sequence exceeds the owner's by more than 2 are skipped. With an
                // owner at 5 the cutoff is 7, so a target at 7 is reported and one at 8 is not.
                int lowestSequence = BeyonderUtil.getSequence(player) + 2;
                if (BeyonderUtil.getSequence(otherPlayer) > lowestSequence) {
                    continue;
                }
                // Points from the owner to the target and is normalized, so its y is the sine of
                // the elevation angle tested below.
                Vec3 directionToPlayer = otherPlayer.position().subtract(player.position()).normalize();
                Vec3 playerLookDirection = player.getLookAngle();
                // The difference of the two atan2 yaws is wrapped to minus pi..pi, so a target in
                // front across the seam still lands in the first branch.
                double angleHorizontal = Math.IEEEremainder(Math.atan2(directionToPlayer.x, directionToPlayer.z) - Math.atan2(playerLookDirection.x, playerLookDirection.z), 2 * Math.PI);
                String horizontalDir = "";
                // Worked example: an owner looking along +z has a look yaw of atan2(0, 1) = 0. A
                // target along +x gives atan2(1, 0) = pi/2. The difference pi/2 is outside plus or
                // minus pi/4 and is positive, so it yields "to the left of".
                if (Math.abs(angleHorizontal) < Math.PI / 4) {
                    horizontalDir = "in front of";
                } else if (angleHorizontal < -3 * Math.PI / 4 || angleHorizontal > 3 * Math.PI / 4) {
                    horizontalDir = "behind";
                } else if (angleHorizontal < 0) {
                    horizontalDir = "to the right of";
                } else {
                    horizontalDir = "to the left of";
                }
                String verticalDir = "";
                // Because the vector is unit length, 0.2 marks about 11.5 degrees. A target 10
                // blocks out and 3 up has y = 3 / sqrt(109), about 0.29, so it is "above".
                if (directionToPlayer.y > 0.2) {
                    verticalDir = "above";
                } else if (directionToPlayer.y < -0.2) {
                    verticalDir = "below";
                } else {
                    verticalDir = "at the same level as";
                }
                // The distance is cast to int and truncated, so 12.9 blocks is shown as 12.
                String directionInfo = otherPlayer.getName().getString() + " is " + horizontalDir + " and " + verticalDir + " you and " + (int) otherPlayer.distanceTo(player) + " blocks away.";
                // The text is built on every call but sent only when tickCount is a multiple of
                // 140, for example on tick 280 but not on tick 281. Each qualifying target then
                // gets its own message.
                if (player.tickCount % 140 == 0) {
                    player.sendSystemMessage(Component.literal(directionInfo).withStyle(ChatFormatting.BOLD, ChatFormatting.BLUE));
                }
            }
        }
    }

    @Override
    public void removeTick(LivingEntity player) {
    }
}
