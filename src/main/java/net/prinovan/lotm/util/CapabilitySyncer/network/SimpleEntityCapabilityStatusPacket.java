package net.prinovan.lotm.util.CapabilitySyncer.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.CapabilitySyncer.core.INBTSavable;

/**
 * Server to client: the full state of one entity's capability, named by the id its retriever was
 * registered under. The client finds the entity by its network id, asks the retriever for that
 * entity's capability and reads the state into it.
 */
public class SimpleEntityCapabilityStatusPacket {
    /**
     * Ids map to one retriever each, and registering an id again replaces the earlier retriever.
     * The concurrent map lets lookups on the client run without a lock.
     */
    private static final Map<ResourceLocation, Retriever<?>> RETRIEVERS = new ConcurrentHashMap<>();

    private final int entityId;
    private final ResourceLocation capabilityId;
    private final CompoundTag tag;

    public SimpleEntityCapabilityStatusPacket(int entityId, ResourceLocation capabilityId, CompoundTag tag) {
        this.entityId = entityId;
        this.capabilityId = capabilityId;
        this.tag = tag;
    }

    /**
     * Fields are read in the order toBytes writes them: varint id, resource location, NBT. A null
     * NBT becomes an empty tag, so handle never passes null on.
     */
    public SimpleEntityCapabilityStatusPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readVarInt();
        this.capabilityId = buf.readResourceLocation();
        CompoundTag read = buf.readNbt();
        this.tag = read != null ? read : new CompoundTag();
    }

    /**
     * The write order must match the reading constructor.
     */
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeResourceLocation(capabilityId);
        buf.writeNbt(tag);
    }

    /** A player capability: the packet reaches it only when the entity is a player. */
    public static void registerRetriever(ResourceLocation id, Function<Player, ? extends INBTSavable<CompoundTag>> retriever) {
        // Keyed to Player.class, so a non-player entity sent under this id is skipped.
        registerRetriever(id, Player.class, retriever);
    }

    /** A capability of entities of the given class. */
    public static <E extends Entity> void registerRetriever(ResourceLocation id, Class<E> entityClass,
                                                            Function<E, ? extends INBTSavable<CompoundTag>> retriever) {
        RETRIEVERS.put(id, new Retriever<>(entityClass, retriever));
    }

    public static boolean hasRetriever(ResourceLocation id) {
        return RETRIEVERS.containsKey(id);
    }

    /**
     * The update is queued rather than applied here, but the packet is marked handled at once.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Before a level exists there is nothing to look up.
            Entity entity = mc.level != null ? mc.level.getEntity(entityId) : null;
            // The local player still matches its own id even when the level lookup misses it.
            if (entity == null && mc.player != null && mc.player.getId() == entityId) {
                entity = mc.player;
            }
            Retriever<?> retriever = RETRIEVERS.get(capabilityId);
            // An entity the client does not know, or an id with no retriever, leaves nothing to
            // update.
            if (entity != null && retriever != null) {
                retriever.apply(entity, tag);
            }
        });
        context.setPacketHandled(true);
        return true;
    }

    /**
     * The stored class checks the entity before the cast, so a retriever never sees an entity of
     * another type.
     */
    private record Retriever<E extends Entity>(Class<E> entityClass, Function<E, ? extends INBTSavable<CompoundTag>> getter) {
        void apply(Entity entity, CompoundTag tag) {
            if (!entityClass.isInstance(entity)) return;
            INBTSavable<CompoundTag> capability = getter.apply(entityClass.cast(entity));
            if (capability != null) {
                capability.deserializeNBT(tag, true);
            }
        }
    }
}
