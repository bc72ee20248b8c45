// Stand-in for the host's net.minecraft.server.level.ServerPlayer: the player on the server, with its connection, game mode, menus and respawn copy; its messages go to a settable sink that the host prints.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    // Where the messages this player receives go: (message, shown on the action bar).
    private BiConsumer<Component, Boolean> messageSink = (message, actionBar) -> {
    };
    private int containerCounter;
    @Nullable
    private Entity camera;
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = information;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Operators may run every command; others only those of level 0. */
    @Override
    protected int getPermissionLevel() {
        // Any operator gets 4 here, where Minecraft's uses the permission level stored for that
        // operator.
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    // ---- messages ----

    /** The host sets where this player's messages go (it prints them). */
    public void setMessageSink(BiConsumer<Component, Boolean> sink) {
        this.messageSink = sink == null ? (message, actionBar) -> {
        } : sink;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        messageSink.accept(message, actionBar);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    // ---- game mode ----

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    // ---- menus ----

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, extraData -> {
        });
    }

    /**
     * Builds the provider's menu, makes it the open one and posts PlayerContainerEvent.Open. As the
     * game's open-screen message does, it tells the client the menu's type (a menu without one
     * throws) with the extra data written for the client's copy; the stand-in client, when it plays
     * as this player, builds that copy and opens its screen.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // Returns empty without the action-bar notice that Minecraft's gives a spectator here.
        if (menu == null) {
            return OptionalInt.empty();
        }
        menu.getType(); // what the client is told to build: a menu without a type throws, as in the game
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(extraData);
        containerMenu = menu;
        if (FMLEnvironment.dist.isClient()) {
            Minecraft.getInstance().openServedMenu(this, menu, provider.getDisplayName(), extraData);
        }
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    /** As the game's player tick, then the open menu's changed slots and data go out to the client's copy. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    @Override
    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        AbstractContainerMenu closing = containerMenu;
        closing.removed(this);
        containerMenu = inventoryMenu;
        if (closing != inventoryMenu) {
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, closing));
        }
    }

    // ---- camera and respawn ----

    public void setCamera(@Nullable Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    // ---- movement between levels ----

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    /** Moves into the other level and posts PlayerChangedDimensionEvent. */
    @Override
    protected void changeLevel(ServerLevel destination) {
        ResourceKey<Level> from = level().dimension();
        stopRiding();
        setServerLevel(destination);
        destination.addDuringTeleport(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.dimension()));
    }

    // ---- death and respawn ----

    /** Dies as a player; the death message goes to every player in this level. */
    @Override
    public void die(DamageSource source) {
        boolean showMessages = level().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES);
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead && showMessages) {
            Component message = source.getLocalizedDeathMessage(this);
            // Minecraft's sends it to every player on the server, subject to team death-message
            // visibility.
            for (ServerPlayer player : serverLevel().players()) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Copies from the old player what the game keeps on respawn: everything when keepEverything
     * (returning from the End), else the inventory and experience only under keepInventory (or for a
     * spectator). The NeoForge "PlayerPersisted" part of the persistent data is always kept, and data
     * attachments are copied (on death only those marked copyOnDeath). The message sink carries over.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        this.messageSink = old.messageSink;
        this.gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            foodData = old.foodData;
            for (MobEffectInstance effect : old.getActiveEffects()) {
                addEffect(new MobEffectInstance(effect));
            }
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
            setPortalCooldown(old.getPortalCooldown());
        } else if (level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || old.isSpectator()) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        // The ender chest, recipe book and enchantment seed are not carried over here, unlike
        // Minecraft's, which always copies them.
        CompoundTag oldData = old.getPersistentData();
        if (oldData.contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, oldData.getCompound(PERSISTED_NBT_TAG).copy());
        }
        old.copyAttachmentsTo(this, registryAccess(), !keepEverything);
        respawnPosition = old.respawnPosition;
        respawnDimension = old.respawnDimension;
        respawnAngle = old.respawnAngle;
        respawnForced = old.respawnForced;
        getTags().clear();
        getTags().addAll(old.getTags());
    }

    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves less than Minecraft's: no previous game mode or recipe book.
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType", 99)) {
            gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        }
        if (tag.contains("SpawnX", 99)) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            if (tag.contains("SpawnDimension", 8)) {
                respawnDimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                        net.minecraft.resources.ResourceLocation.parse(tag.getString("SpawnDimension")));
            }
        }
    }
}
