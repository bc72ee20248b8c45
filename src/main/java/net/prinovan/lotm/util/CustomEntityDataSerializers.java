/*
 * Defines the custom synced-entity-data serializers: one for a list of 3D vectors and two for door
 * enums. Each serializer's codec routes through its own write and read pair, and copy decides
 * whether the value's reference is shared. register must run before any entity declares data with
 * these serializers.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;

public class CustomEntityDataSerializers {
    /**
     * A list is sent as a VarInt count followed by three floats per vector, so an empty list costs
     * a single byte.
     */
    public static final EntityDataSerializer<List<Vec3>> VEC3_LIST = new EntityDataSerializer<List<Vec3>>() {
        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, List<Vec3>> codec() {
            // Both directions go through the write and read methods below, so changing the wire
            // format means editing only that pair.
            return StreamCodec.of(this::write, this::read);
        }

        public void write(FriendlyByteBuf buf, List<Vec3> list) {
            buf.writeVarInt(list.size());
            for (Vec3 vec : list) {
                // Each double is narrowed to float, so positions come back with reduced precision.
                // For example, 1.0000000001 arrives as 1.0.
                buf.writeFloat((float) vec.x);
                buf.writeFloat((float) vec.y);
                buf.writeFloat((float) vec.z);
            }
        }

        public List<Vec3> read(FriendlyByteBuf buf) {
            int size = buf.readVarInt();
            // The count read from the buffer sizes the list directly, and the loop then consumes
            // exactly three floats per entry, matching write.
            List<Vec3> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(new Vec3(
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readFloat()
                ));
            }
            return list;
        }

        @Override
        public List<Vec3> copy(List<Vec3> value) {
            // Makes a shallow copy, so the new list is separate but shares the same Vec3 elements.
            return new ArrayList<>(value);
        }
    };

    public static final EntityDataSerializer<ApprenticeDoorEntity.DoorMode> DOOR_MODE = new EntityDataSerializer<ApprenticeDoorEntity.DoorMode>() {
        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, ApprenticeDoorEntity.DoorMode> codec() {
            return StreamCodec.of(this::write, this::read);
        }

        public void write(FriendlyByteBuf buf, ApprenticeDoorEntity.DoorMode value) {
            // The enum is written by ordinal, so reordering or inserting DoorMode constants
            // changes what older peers decode.
            buf.writeEnum(value);
        }

        public ApprenticeDoorEntity.DoorMode read(FriendlyByteBuf buf) {
            return buf.readEnum(ApprenticeDoorEntity.DoorMode.class);
        }

        @Override
        public ApprenticeDoorEntity.DoorMode copy(ApprenticeDoorEntity.DoorMode value) {
            // Enum constants are singletons, so handing back the same reference is enough.
            return value;
        }
    };

    /**
     * Uses the same ordinal-based format as DOOR_MODE, so the same rule on constant order applies
     * to DoorAnimationKind.
     */
    public static final EntityDataSerializer<ApprenticeDoorEntity.DoorAnimationKind> DOOR_ANIMATION_KIND = new EntityDataSerializer<ApprenticeDoorEntity.DoorAnimationKind>() {
        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, ApprenticeDoorEntity.DoorAnimationKind> codec() {
            return StreamCodec.of(this::write, this::read);
        }

        public void write(FriendlyByteBuf buf, ApprenticeDoorEntity.DoorAnimationKind value) {
            buf.writeEnum(value);
        }

        public ApprenticeDoorEntity.DoorAnimationKind read(FriendlyByteBuf buf) {
            return buf.readEnum(ApprenticeDoorEntity.DoorAnimationKind.class);
        }

        @Override
        public ApprenticeDoorEntity.DoorAnimationKind copy(ApprenticeDoorEntity.DoorAnimationKind value) {
            return value;
        }
    };

    /**
     * Each serializer's numeric id comes from the order of registration, so this order must match
     * on client and server.
     */
    public static void register() {
        EntityDataSerializers.registerSerializer(DOOR_MODE);
        EntityDataSerializers.registerSerializer(DOOR_ANIMATION_KIND);
        EntityDataSerializers.registerSerializer(VEC3_LIST);
    }
}
