package net.prinovan.lotm.caps;

import org.jetbrains.annotations.NotNull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Attaches a BeyonderHolder to every player as the data attachment lotm:beyonder_holder. It is
 * saved with the player as NBT and copied to the new player entity on respawn.
 */
public class BeyonderHolderAttacher {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "lotm");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<BeyonderHolder>> BEYONDER_HOLDER =
            ATTACHMENT_TYPES.register("beyonder_holder", () -> AttachmentType
                    .builder(BeyonderHolderAttacher::createHolder)
                    .serialize(new Serializer())
                    .copyOnDeath()
                    .build());

    private static BeyonderHolder createHolder(IAttachmentHolder owner) {
        return new BeyonderHolder(owner instanceof Player player ? player : null);
    }

    /**
     * The player's holder; the attachment is created on first use, so this never returns null.
     */
    @NotNull
    public static BeyonderHolder getHolderUnwrap(Player player) {
        return player.getData(BEYONDER_HOLDER.get());
    }

    /**
     * Joins the attachment type to the mod bus, and on the game bus regains spirituality each
     * server tick and puts the pathway's bonuses and layers back whenever a player entity joins a
     * level (log-in, respawn, dimension change).
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, BeyonderHolderAttacher::onServerTick);
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, BeyonderHolderAttacher::onEntityJoinLevel);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            getHolderUnwrap(player).tick();
        }
    }

    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof Player player && !event.getLevel().isClientSide()) {
            BeyonderHolder holder = getHolderUnwrap(player);
            holder.reapply();
            holder.updateTracking();
        }
    }

    /**
     * Writes the holder's full state and reads it back into a fresh holder bound to the entity
     * it is loaded onto.
     */
    private static class Serializer implements IAttachmentSerializer<CompoundTag, BeyonderHolder> {
        @Override
        public BeyonderHolder read(IAttachmentHolder owner, CompoundTag tag, HolderLookup.Provider provider) {
            BeyonderHolder holder = createHolder(owner);
            holder.deserializeNBT(tag, true);
            return holder;
        }

        @Override
        public CompoundTag write(BeyonderHolder holder, HolderLookup.Provider provider) {
            return holder.serializeNBT(true);
        }
    }
}
