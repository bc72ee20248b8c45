// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket: an entity's attribute
// values (base value and modifiers of each).
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClientboundUpdateAttributesPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final List<AttributeSnapshot> attributes = new ArrayList<>();

    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> instances) {
        this.entityId = entityId;
        for (AttributeInstance instance : instances) {
            attributes.add(new AttributeSnapshot(instance.getAttribute(), instance.getBaseValue(), List.copyOf(instance.getModifiers())));
        }
    }

    public record AttributeSnapshot(Holder<Attribute> attribute, double base, Collection<AttributeModifier> modifiers) {
    }
}
