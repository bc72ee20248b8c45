package net.prinovan.lotm.util.Morph.Capabilities;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;

/**
 * One entity's morph, bound to that entity so the shape can be made in its level. Saved as the
 * type's registry id and the persistent flag; the shape entity itself is never saved.
 */
public class MorphCapability implements IMorphCapability {
    /**
     * The status packet and its retriever are matched by this key, so it must be the same on
     * server and client.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("lotm", "morph");

    /** Morphs that currently wear a shape, so a quick check can tell that none do. */
    private static final Set<MorphCapability> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    static {
        // Lets the status packet put a synced morph on the client's copy of the entity.
        SimpleEntityCapabilityStatusPacket.registerRetriever(ID, LivingEntity.class,
                entity -> MorphCapabilities.MORPH.getFrom(entity).orElse(null));
    }

    /**
     * This is null when the holder is not an entity, and then getMorph always gives null.
     */
    @Nullable
    private final Entity owner;
    @Nullable
    private EntityType<?> type;
    private boolean persistent;
    @Nullable
    private Entity shape;

    public MorphCapability(@Nullable Entity owner) {
        this.owner = owner;
    }

    @Override
    @Nullable
    public Entity getMorph() {
        if (type == null || owner == null) {
            return null;
        }
        // The shape is made again when none exists yet or the type has changed. If create gives
        // null, null is returned and the next call tries again.
        if (shape == null || shape.getType() != type) {
            shape = type.create(owner.level());
        }
        return shape;
    }

    @Override
    @Nullable
    public EntityType<?> getMorphType() {
        return type;
    }

    @Override
    public boolean isPersistent() {
        return type != null && persistent;
    }

    @Override
    public void setMorph(@Nullable EntityType<?> type, boolean persistent) {
        // The old shape is dropped only when the type changes, so setting the same type again
        // keeps the entity already made.
        if (this.type != type) {
            this.shape = null;
        }
        this.type = type;
        // With no type, the persistent flag is never kept.
        this.persistent = type != null && persistent;
        // ACTIVE is shared by every morph and locked on itself. Its keys are weak, so a morph
        // dropped without being cleared stays counted until it is collected.
        synchronized (ACTIVE) {
            if (type != null) {
                ACTIVE.add(this);
            } else {
                ACTIVE.remove(this);
            }
        }
    }

    public static boolean anyActive() {
        synchronized (ACTIVE) {
            return !ACTIVE.isEmpty();
        }
    }

    @Override
    public CompoundTag serializeNBT(boolean fullSync) {
        CompoundTag tag = new CompoundTag();
        // With no type the tag is empty, and an empty tag reads back as no morph.
        if (type != null) {
            tag.putString("Type", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            tag.putBoolean("Persistent", persistent);
        }
        return tag;
    }

    /** A type id that is missing or no longer registered reads as no morph. */
    @Override
    public void deserializeNBT(CompoundTag tag, boolean fullSync) {
        ResourceLocation id = tag.contains("Type") ? ResourceLocation.tryParse(tag.getString("Type")) : null;
        // containsKey is checked first, so an unknown id reads as null rather than whatever get
        // gives for it.
        EntityType<?> read = id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? BuiltInRegistries.ENTITY_TYPE.get(id) : null;
        // A missing "Persistent" reads as false. The flag is cleared anyway when read is null.
        setMorph(read, tag.getBoolean("Persistent"));
    }

    /**
     * The attachment type: made for its entity on first use and saved with it. When a player
     * respawns only a persistent morph is carried to the new body.
     */
    public static AttachmentType<MorphCapability> attachmentType() {
        return AttachmentType.builder((IAttachmentHolder holder) -> new MorphCapability(holder instanceof Entity e ? e : null))
                .serialize(new IAttachmentSerializer<CompoundTag, MorphCapability>() {
                    @Override
                    public MorphCapability read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                        MorphCapability morph = new MorphCapability(holder instanceof Entity e ? e : null);
                        morph.deserializeNBT(tag, true);
                        return morph;
                    }

                    @Override
                    public CompoundTag write(MorphCapability morph, HolderLookup.Provider provider) {
                        return morph.serializeNBT(true);
                    }
                })
                .copyHandler((morph, holder, provider) -> {
                    // A temporary morph is not carried over, so the new body starts unmorphed.
                    if (!morph.isPersistent()) return null;
                    MorphCapability copy = new MorphCapability(holder instanceof Entity e ? e : null);
                    // The copy is bound to the new body. Only the type travels, and the shape
                    // entity is made again in the new body's level.
                    copy.setMorph(morph.type, true);
                    return copy;
                })
                .copyOnDeath()
                .build();
    }
}
