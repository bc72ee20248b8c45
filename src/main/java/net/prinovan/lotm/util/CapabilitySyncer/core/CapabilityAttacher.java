package net.prinovan.lotm.util.CapabilitySyncer.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;

/**
 * Base of the mod's capability attachers. A player capability registered here is a data
 * attachment named lotm:&lt;name&gt;, made for a player on first use, saved with the player in its
 * full form and, when asked, copied to the new player on respawn. Its full form is also sent to the
 * owning player whenever it differs from what was last sent (checked each server tick), for
 * capabilities whose id has a retriever in SimpleEntityCapabilityStatusPacket.
 *
 * <p>Subclasses register in their static fields, so each attacher class must be loaded (for
 * example by calling its register method) before the registration events fire, and
 * {@link #register(IEventBus)} must be called once with the mod bus.
 */
public abstract class CapabilityAttacher {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "lotm");
    private static final List<Synced<?>> PLAYER_CAPABILITIES = new ArrayList<>();
    /**
     * Weak keys let a player's entry go once that Player object is dropped, so a respawned player,
     * being a new object, gets a full send.
     */
    private static final Map<Player, Map<ResourceLocation, CompoundTag>> LAST_SENT = new WeakHashMap<>();

    private record Synced<C extends INBTSavable<CompoundTag>>(ResourceLocation id, Capability<C> capability) {
    }

    protected static <C extends INBTSavable<CompoundTag>> Capability<C> registerPlayerCapability(
            String name, Function<Player, C> factory, boolean copyOnDeath) {
        DeferredHolder<AttachmentType<?>, AttachmentType<C>> type = ATTACHMENT_TYPES.register(name, () -> {
            AttachmentType.Builder<C> builder = AttachmentType
                    .builder((IAttachmentHolder holder) -> factory.apply(holder instanceof Player player ? player : null))
                    .serialize(new IAttachmentSerializer<CompoundTag, C>() {
                        @Override
                        public C read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                            // Loading starts from a factory-made value, so fields missing from the
                            // tag keep their defaults.
                            C value = factory.apply(holder instanceof Player player ? player : null);
                            value.deserializeNBT(tag, true);
                            return value;
                        }

                        @Override
                        public CompoundTag write(C value, HolderLookup.Provider provider) {
                            // The full form is written here to match the full form read back in
                            // read.
                            return value.serializeNBT(true);
                        }
                    });
            if (copyOnDeath) {
                builder.copyOnDeath();
            }
            return builder.build();
        });
        Capability<C> capability = Capability.of(type);
        // The id is known at once as lotm:<name>, before the registry event fires.
        PLAYER_CAPABILITIES.add(new Synced<>(type.getId(), capability));
        return capability;
    }

    /** Joins the attachment types to the mod bus and starts the per-tick sync to each player. */
    public static void register(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, CapabilityAttacher::syncAll);
        // Forgetting what was sent makes the next tick resend every capability after a dimension
        // change.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerChangedDimensionEvent.class,
                event -> LAST_SENT.remove(event.getEntity()));
    }

    private static void syncAll(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            for (Synced<?> synced : PLAYER_CAPABILITIES) {
                sync(player, synced);
            }
        }
    }

    private static <C extends INBTSavable<CompoundTag>> void sync(ServerPlayer player, Synced<C> synced) {
        // Capabilities with no retriever are skipped before any serializing work is done.
        if (!SimpleEntityCapabilityStatusPacket.hasRetriever(synced.id())) return;
        synced.capability().getFrom(player).ifPresent(data -> {
            // This serializes every synced capability for every player each tick, so serializeNBT
            // should stay cheap.
            CompoundTag state = data.serializeNBT(true);
            Map<ResourceLocation, CompoundTag> sent = LAST_SENT.computeIfAbsent(player, p -> new HashMap<>());
            // A missing entry is null and never equal, so the first tick for a player always
            // sends.
            if (state.equals(sent.get(synced.id()))) return;
            // The stored copy keeps the comparison baseline apart from the tag handed to the
            // packet.
            sent.put(synced.id(), state.copy());
            LOTMNetworkHandler.sendToPlayer(new SimpleEntityCapabilityStatusPacket(player.getId(), synced.id(), state), player);
        });
    }
}
