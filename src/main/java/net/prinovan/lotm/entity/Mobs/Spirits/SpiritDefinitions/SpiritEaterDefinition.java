/*
 * Defines a toggleable passive that raises its owner's attack damage by a flat 8. passiveTick, on
 * the server, adds a transient modifier to the attack damage attribute once, and removeTick
 * removes it again. Both find the modifier through the same id built from STRENGTH_UUID. interact
 * only flips the passive through OwnershipUtils and tells a player its new state.
 */
package net.prinovan.lotm.entity.Mobs.Spirits.SpiritDefinitions;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.ModifierIds;

public class SpiritEaterDefinition extends LOTMSpiritDefinition {
    /**
     * A fixed value, so the modifier added in passiveTick and the one removed in removeTick
     * resolve to the same id across calls.
     */
    private static final UUID STRENGTH_UUID = UUID.fromString("369eed6b-83aa-4454-b875-df25d128aac7");
    private static final String name = "Spirit Eater";
    private static final String id = "SpiritEater";
    private static final SPIRIT_TYPE type = SPIRIT_TYPE.NATURAL;
    private static final Item icon = Items.SOUL_LANTERN;
    private static final ChatFormatting style = ChatFormatting.GRAY;
    private static final String description = "A passive you can enable or disable. If enabled, your melee hits will deal extra damage.";
    private static final boolean hasPassive = true;
    private static final int passiveTickCost = 0;

    public SpiritEaterDefinition() {
        super(name, id, type, icon, style, description, hasPassive, passiveTickCost);
    }

    @Override
    public void interact(LivingEntity player) {
        boolean passive = OwnershipUtils.havePassive(player, this);
        if (player instanceof Player player1) {
            player1.sendSystemMessage(Component.literal("Spirit Eater Passive Turned " + (passive ? "Off" : "On")).withStyle(ChatFormatting.BOLD).withStyle(style));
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
        AttributeInstance strengthAttribute = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Entities without an attack damage attribute are left untouched.
        if (strengthAttribute == null) {
            return;
        }
        AttributeModifier existingModifier = strengthAttribute.getModifier(ModifierIds.of(STRENGTH_UUID));
        // The modifier is added only once; without this check, a second modifier under the same id
        // would be rejected by the attribute.
        if (existingModifier != null) {
            return;
        }
        // ADD_VALUE adds 8.0 to the attribute's base, so a base attack damage of 1 becomes 9
        // before any multiplying modifiers apply.
        AttributeModifier armorModifier = new AttributeModifier(
                ModifierIds.of(STRENGTH_UUID),
                8.0,
                AttributeModifier.Operation.ADD_VALUE
        );
        // Transient modifiers are not saved with the entity, so after a reload the bonus is absent
        // until passiveTick adds it again.
        strengthAttribute.addTransientModifier(armorModifier);
    }

    @Override
    public void removeTick(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        AttributeInstance strengthAttribute = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (strengthAttribute == null) {
            return;
        }
        // Removing by the same id undoes exactly the bonus added in passiveTick; if it is already
        // absent, nothing changes.
        strengthAttribute.removeModifier(ModifierIds.of(STRENGTH_UUID));
    }
}
