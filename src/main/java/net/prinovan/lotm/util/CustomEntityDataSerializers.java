package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;

/**
 * Serializers for entity data values that the built-in set has no entry for. Each one writes and
 * reads a value in the same field order.
 */
public class CustomEntityDataSerializers {
    public static final EntityDataSerializer<List<Vec3>> VEC3_LIST = new EntityDataSerializer<List<Vec3>>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, List<Vec3> list) {
            // The count goes first so the read side knows how many triples follow. An empty list
            // sends only the count.
            buf.m_130130_(list.size());
            for (Vec3 vec : list) {
                // Coordinates are narrowed to float, so the values read back are float-rounded
                // rather than the exact doubles.
                buf.writeFloat((float) vec.f_82479_);
                buf.writeFloat((float) vec.f_82480_);
                buf.writeFloat((float) vec.f_82481_);
            }
        }

        @Override
        public List<Vec3> m_6709_(FriendlyByteBuf buf) {
            // Must read in exactly the write order: the count, then x, y, z for each vector.
            int size = buf.m_130242_();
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
        public List<Vec3> m_7020_(List<Vec3> value) {
            // Returns a new list so later changes to the caller's list do not change the stored
            // value.
            return new ArrayList<>(value);
        }
    };

    public static final EntityDataSerializer<ApprenticeDoorEntity.DoorMode> DOOR_MODE = new EntityDataSerializer<ApprenticeDoorEntity.DoorMode>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, ApprenticeDoorEntity.DoorMode value) {
            buf.m_130068_(value);
        }

        @Override
        public ApprenticeDoorEntity.DoorMode m_6709_(FriendlyByteBuf buf) {
            return buf.m_130066_(ApprenticeDoorEntity.DoorMode.class);
        }

        @Override
        public ApprenticeDoorEntity.DoorMode m_7020_(ApprenticeDoorEntity.DoorMode value) {
            // Enum constants are immutable, so the same instance can be returned.
            return value;
        }
    };

    public static final EntityDataSerializer<ApprenticeDoorEntity.DoorAnimationKind> DOOR_ANIMATION_KIND = new EntityDataSerializer<ApprenticeDoorEntity.DoorAnimationKind>() {
        @Override
        public void m_6856_(FriendlyByteBuf buf, ApprenticeDoorEntity.DoorAnimationKind value) {
            buf.m_130068_(value);
        }

        @Override
        public ApprenticeDoorEntity.DoorAnimationKind m_6709_(FriendlyByteBuf buf) {
            return buf.m_130066_(ApprenticeDoorEntity.DoorAnimationKind.class);
        }

        @Override
        public ApprenticeDoorEntity.DoorAnimationKind m_7020_(ApprenticeDoorEntity.DoorAnimationKind value) {
            return value;
        }
    };

    /**
     * Must run before any entity data that uses these serializers is defined. Keep the order the
     * same wherever this runs.
     */
    public static void register() {
        EntityDataSerializers.m_135050_(DOOR_MODE);
        EntityDataSerializers.m_135050_(DOOR_ANIMATION_KIND);
        EntityDataSerializers.m_135050_(VEC3_LIST);
    }
}
