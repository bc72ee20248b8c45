/*
 * Defines a toggleable fire passive. interact flips the passive on or off and reports the new
 * state to a player. passiveTick, on the server, burns non-allied living entities and projectiles
 * within 15 blocks and deletes projectiles that are small enough. removeTick does nothing, so
 * fires already lit keep burning after the passive is turned off.
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class FlameSpiritDefinition extends LOTMSpiritDefinition {
    private static final String name = "Flame Spirit";
    private static final String id = "FlameSpirit";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.DECEASED;
    private static final Item icon = Items.BLAZE_ROD;
    private static final ChatFormatting style = ChatFormatting.GOLD;
    private static final String description = "A passive you can enable or disable. If enabled, all entities around you will be put on fire and projectiles will get burned up and destroyed if they're small enough.";
    private static final boolean hasPassive = true;
    private static final int passiveTickCost = 0;

    public FlameSpiritDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        boolean passive = OwnershipUtils.havePassive(player, this);
        if (player instanceof Player player1) {
            player1.sendSystemMessage(Component.literal("Flame Spirit Passive Turned " + (passive ? "Off" : "On")).withStyle(ChatFormatting.BOLD).withStyle(style));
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
        // The lookup covers 20 blocks and keeps only living entities and projectiles; the 15-block
        // check below narrows it further.
        List<Entity> entities = BeyonderUtil.getEntitiesNearby(player, Entity.class, 20, entity -> entity instanceof LivingEntity || entity instanceof Projectile);
        for (Entity entity : entities) {
            if (entity.distanceTo(player) <= 15f) {
                if (player == entity) {continue;}
                // Allies, and projectiles shot by the owner or an ally, are left alone.
                if (BeyonderUtil.isEntityAlly(player, entity)) {
                    continue;
                }
                // Fire-immune entities are skipped entirely, projectiles included, so a
                // fire-immune projectile is never discarded even when small and close.
                if (!entity.fireImmune()) {
                    // The 0.1 damage goes through a lava damage source tied to the owner and is
                    // dealt before the 10-second ignition.
                    entity.hurt(BeyonderUtil.lavaSource(player, entity), 0.1f);
                    entity.igniteForSeconds(10f);
                    if (entity instanceof Projectile projectile) {
                        // The size allowance shrinks with distance. A projectile with box size 0.5
                        // at 10 blocks is removed, since 0.5 < 15 - 10 = 5. At 14.8 blocks only
                        // 0.2 is allowed, so it survives.
                        if (projectile.getBoundingBox().getSize() < 15 - projectile.distanceTo(player)) {
                            projectile.discard();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeTick(LivingEntity player) {
    }
}
