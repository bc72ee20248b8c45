// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundAddEntityPacket: an entity appearing (id,
// uuid, type, position, rotation, motion and an extra data int).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Minecraft packs each rotation into a byte of 256 steps, so its getters return rounded
     * angles; this stub keeps the entity's exact floats.
     */
    private final float xRot;
    private final float yRot;
    private final Vec3 motion;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.motion = entity.getDeltaMovement();
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Vec3 getMovement() {
        return motion;
    }

    public int getData() {
        return data;
    }
}
