// The example host: a stand-in for the loader and the game's start. It boots the mods the way the
// loader does, makes a server with an overworld and one player, then runs typed lines as that player.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.GameData;
import net.prinovan.lotm.LOTM;

public final class ExampleHost {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final List<ModContainer> mods;

    private ExampleHost(MinecraftServer server, ServerPlayer player, List<ModContainer> mods) {
        this.server = server;
        this.player = player;
        this.mods = mods;
    }

    /** Boots the mods, the server and one player, in the order the loader and the game do. */
    public static ExampleHost boot(Dist dist) {
        FMLEnvironment.dist = dist;
        List<ModContainer> mods = new ArrayList<>();
        // The game's loader orders mods by their declared dependencies; here they are built in
        // this fixed order, LOTM first.
        mods.add(load(LOTM.MOD_ID, LOTM::new));
        mods.add(load("curios", top.theillusivec4.curios.Curios::new));
        mods.add(load("pehkui", virtuoel.pehkui.Pehkui::new));
        mods.add(load("corpse", de.maxhenkel.corpse.Main::new));
        // The loader registers the annotated event subscribers of every mod; here only LOTM's
        // package is scanned, so the other three mods get none this way.
        AutomaticEventSubscriber.inject(mods.get(0), "net.prinovan.lotm", dist);

        IEventBus[] buses = mods.stream().map(ModContainer::getEventBus).toArray(IEventBus[]::new);
        GameData.postRegisterEvents(buses);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new HashMap<>();
        postAll(buses, new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> modified = new HashMap<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (DefaultAttributes.hasSupplier(type)) {
                @SuppressWarnings("unchecked")
                EntityType<? extends LivingEntity> living = (EntityType<? extends LivingEntity>) type;
                modified.put(living, new AttributeSupplier.Builder(DefaultAttributes.getSupplier(living)));
            }
        }
        postAll(buses, new EntityAttributeModificationEvent(modified));
        modified.forEach((type, builder) -> DefaultAttributes.put(type, builder.build()));
        RegisterSpawnPlacementsEvent placements = new RegisterSpawnPlacementsEvent();
        postAll(buses, placements);
        postAll(buses, new RegisterPayloadHandlersEvent());
        postAll(buses, new RegisterCapabilitiesEvent());
        // The loader posts common setup to the mods in parallel on worker threads; here each mod's
        // setup runs in turn on this thread, in list order.
        for (ModContainer mod : mods) {
            mod.getEventBus().post(new FMLCommonSetupEvent(mod));
        }
        if (dist.isClient()) Minecraft.getInstance().postClientRegistrationEvents(buses);

        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                CommandBuildContext.simple(server.registryAccess())));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        // The player owns this world, as in single player with cheats on.
        server.getPlayerList().op(player.getGameProfile());
        server.getPlayerList().addPlayer(player);
        if (dist.isClient()) {
            // Single player: the client joins the integrated server's overworld as the host's player.
            ServerLevel world = server.overworld();
            ClientLevel clientLevel = new ClientLevel(world.dimension(), world.dimensionType(), world.registryAccess());
            world.addWatchingClient(clientLevel);
            Minecraft.getInstance().joinWorld(clientLevel, player.getGameProfile(), player.getId());
            // These handlers call the server's code directly, with no packets and no separate
            // server thread between, unlike the game's integrated server.
            Minecraft.getInstance().getConnection().setChatHandler(player.connection::handleChat);
            Minecraft.getInstance().getConnection().setCommandHandler(command ->
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
        }
        return new ExampleHost(server, player, mods);
    }

    private static ModContainer load(String modId, BiFunction<IEventBus, ModContainer, ?> constructor) {
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, bus);
        constructor.apply(bus, container);
        return container;
    }

    private static void postAll(IEventBus[] buses, net.neoforged.bus.api.Event event) {
        for (IEventBus bus : buses) {
            bus.post(event);
        }
    }

    /** Runs one typed line: a command (typed on the client, when there is one), "use <item id>", "summon <entity id>" or "tick <n>". */
    public void run(String line) {
        line = line.trim();
        String[] words = line.split("\\s+");
        if (line.startsWith("/") && FMLEnvironment.dist.isClient()) {
            Minecraft.getInstance().getConnection().sendCommand(line.substring(1));
        } else if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        } else if (words.length == 2 && words[0].equals("use")) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            player.gameMode.useItem(player, player.level(), player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND);
        } else if (words.length == 2 && words[0].equals("summon")) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(words[1]));
            ServerLevel level = player.serverLevel();
            Entity entity = type.create(level);
            // Unlike the game's summon, which uses the source's position unless one is given, this
            // places the entity 3 blocks out along the horizontal part of the look direction with
            // y unchanged: facing due east from x=10 puts it at x=13, and looking steeply down
            // puts it nearer.
            Vec3 at = player.position().add(player.getLookAngle().multiply(3, 0, 3));
            entity.moveTo(at.x, at.y, at.z, player.getYRot(), 0);
            // As the game's summon does: a mob is finalized as a spawn before it joins the level.
            if (entity instanceof Mob mob) {
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
            }
            level.addFreshEntity(entity);
            player.sendSystemMessage(Component.literal("Summoned " + words[1] + " at " + entity.blockPosition().toShortString()));
        } else if (words.length == 2 && words[0].equals("tick")) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                server.tickServer();
            }
        } else if (!line.isEmpty()) {
            player.sendSystemMessage(Component.literal("Type /<command>, use <item id>, summon <entity id> or tick <n>"));
        }
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = boot(Dist.valueOf(System.getProperty("lotm.dist", "CLIENT")));
        host.player.setMessageSink((message, actionBar) -> System.out.println(message.getString()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Ready: " + host.player.getName().getString() + " in " + host.server.overworld().dimension().location());
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
    }
}
