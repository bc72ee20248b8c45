// Stand-in for the host's net.minecraft.client.Minecraft: the client. It keeps its player, level, options, open
// screen, HUD, window size and GUI scale (plain numbers), the keyboard and mouse, the renderers and the client
// registries that the mod fills through the client events (key mappings, HUD layers, entity and block entity
// renderers, menu screens, particle providers). Nothing is drawn: renderFrame runs the HUD layers and the open
// screen into a GuiGraphics that keeps what was drawn.
//
// Set-up for a host or test: Minecraft.getInstance(); postClientRegistrationEvents(modBuses) (key mappings, HUD
// layers, renderers and their layers, menu screens, particle providers, client item extensions, item decorators,
// then FMLClientSetupEvent);
// joinWorld(new ClientLevel(...), profile, playerId); then setScreen / keyboardHandler.keyPress / mouseHandler.onPress /
// tick() / renderFrame(partialTick).
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import software.bernie.geckolib.GeckoLibClient;

public class Minecraft {
    private static Minecraft instance;

    // Client registries, filled by the client registration events.
    private final Map<EntityType<?>, EntityRendererProvider<?>> entityRendererProviders = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRendererProviders = new HashMap<>();
    private final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens = new HashMap<>();
    private final Map<ParticleType<?>, Object> particleProviders = new HashMap<>();
    private final Map<net.minecraft.world.item.Item, List<IItemDecorator>> itemDecorators = new HashMap<>();

    private final Window window;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;
    public final File gameDirectory;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final SkinManager skinManager = new SkinManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final ResourceManager resourceManager = ResourceManager.ofClasspath("assets");

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public Entity cameraEntity;
    public Entity crosshairPickEntity;
    private ClientPacketListener connection;
    private Overlay overlay;
    private boolean running = true;
    private long clientTickCount;
    private int frameCount;

    public Minecraft() {
        this(854, 480, new File(System.getProperty("minecraft.gameDir", "run")));
    }

    public Minecraft(int windowWidth, int windowHeight, File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(1L, windowWidth, windowHeight);
        this.options = new Options(this::resizeDisplay);
        this.gui = new Gui(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
        this.particleEngine = new ParticleEngine(this, particleProviders);
        this.blockRenderer = new BlockRenderDispatcher(modelManager);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, entityRendererProviders);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this, blockEntityRendererProviders);
        resizeDisplay();
    }

    /**
     * Creates a client on first call, unlike Minecraft, whose getInstance only returns the client
     * made at start-up.
     */
    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }


    // ---- set-up ----

    /**
     * Posts the client registration events on the mod buses, each event on every bus in turn as the loader does, and
     * keeps what the mods register: key mappings, HUD layers, entity and block entity renderer providers, menu
     * screens and particle providers.
     */
    public void postClientRegistrationEvents(IEventBus... modBuses) {
        List<KeyMapping> keys = new ArrayList<>();
        post(modBuses, new RegisterKeyMappingsEvent(keys));
        options.addKeyMappings(keys);
        RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent();
        post(modBuses, layers);
        List<Gui.NamedLayer> ordered = new ArrayList<>();
        for (RegisterGuiLayersEvent.Entry e : layers.getLayers()) ordered.add(new Gui.NamedLayer(e.id(), e.layer()));
        gui.setLayers(ordered);
        post(modBuses, new EntityRenderersEvent.RegisterRenderers(entityRendererProviders, blockEntityRendererProviders));
        // The game's own: the generic chest menus open the chest screen.
        for (MenuType<ChestMenu> type : List.of(MenuType.GENERIC_9x1, MenuType.GENERIC_9x2, MenuType.GENERIC_9x3,
                MenuType.GENERIC_9x4, MenuType.GENERIC_9x5, MenuType.GENERIC_9x6)) {
            menuScreens.put(type, (RegisterMenuScreensEvent.ScreenConstructor<ChestMenu, ContainerScreen>) ContainerScreen::new);
        }
        post(modBuses, new RegisterMenuScreensEvent(menuScreens));
        post(modBuses, new RegisterParticleProvidersEvent(particleProviders));
        entityRenderDispatcher.onResourceManagerReload();
        post(modBuses, new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getRenderers(), entityRenderDispatcher.getSkinMap()));
        // Items' client extensions; GeckoLib (a mod of its own) answers the same event for its animated items.
        ClientExtensionsManager.init(modBuses);
        GeckoLibClient.registerClientExtensions(new RegisterClientExtensionsEvent());
        post(modBuses, new RegisterItemDecorationsEvent(itemDecorators));
        for (IEventBus modBus : modBuses) {
            ModContainer container = null;
            for (IModInfo info : ModList.get().getMods()) {
                ModContainer c = ModList.get().getModContainerById(info.getModId()).orElse(null);
                if (c != null && c.getEventBus() == modBus) container = c;
            }
            modBus.post(new FMLClientSetupEvent(container));
        }
    }

    private static void post(IEventBus[] modBuses, net.neoforged.bus.api.Event event) {
        for (IEventBus modBus : modBuses) modBus.post(event);
    }

    /** The slot decorators registered for each item (RegisterItemDecorationsEvent). */
    public Map<net.minecraft.world.item.Item, List<IItemDecorator>> getItemDecorators() {
        return itemDecorators;
    }

    public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRendererProviders() {
        return entityRendererProviders;
    }

    /**
     * Enters a level as the given profile: makes the connection's player list, the local player (with the entity id
     * the server gave the player at login) and the camera.
     */
    public LocalPlayer joinWorld(ClientLevel level, GameProfile profile, int playerId) {
        setLevel(level);
        connection = new ClientPacketListener();
        connection.addPlayer(profile);
        LocalPlayer localPlayer = new LocalPlayer(this, level, connection, profile);
        localPlayer.setId(playerId);
        setPlayer(localPlayer);
        level.addEntity(localPlayer);
        return localPlayer;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
        entityRenderDispatcher.setLevel(level);
    }

    public void setPlayer(LocalPlayer player) {
        this.player = player;
        this.cameraEntity = player;
    }

    // ---- screens ----

    /** Closes the open screen (removed) and opens the next one (added, then init at the GUI size); null for none. */
    public void setScreen(Screen next) {
        // A null screen always closes here, unlike Minecraft, which opens the title screen when
        // there is no level and the death screen for a dead player.
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            mouseHandler.releaseMouse();
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }


    /**
     * What the server's open-screen message does on this client, when the menu is opened for the player it plays as:
     * the client builds its own copy from the menu's type and the extra data sent with it, makes it its player's open
     * menu and opens the screen registered for the type; the copy is then sent the slots and data of the server's
     * menu, now and as they change. A type with no screen opens nothing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openServedMenu(net.minecraft.world.entity.player.Player served, AbstractContainerMenu serverMenu, Component title,
            RegistryFriendlyByteBuf extraData) {
        RegisterMenuScreensEvent.ScreenConstructor constructor = menuScreens.get(serverMenu.getType());
        if (player == null || !player.getUUID().equals(served.getUUID()) || constructor == null) return;
        AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), extraData);
        player.containerMenu = menu;
        setScreen((Screen) constructor.create(menu, player.getInventory(), title));
        serverMenu.addSlotListener(new ContainerListener() {
            @Override
            public void slotChanged(AbstractContainerMenu changed, int slotIndex, ItemStack stack) {
                menu.getSlot(slotIndex).set(stack.copy());
            }

            @Override
            public void dataChanged(AbstractContainerMenu changed, int dataIndex, int value) {
                menu.setData(dataIndex, value);
            }
        });
        serverMenu.broadcastFullState();
    }

    public void pauseGame(boolean pauseOnly) {
        if (screen == null) setScreen(new PauseScreen(!pauseOnly));
    }

    /**
     * Any open pause screen pauses the game here, unlike Minecraft, which pauses only a
     * single-player game not opened to LAN.
     */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public Overlay getOverlay() {
        return overlay;
    }

    // ---- window ----

    public Window getWindow() {
        return window;
    }

    /** Applies the GUI scale option to the window and re-lays the open screen out at the new GUI size. */
    public void resizeDisplay() {
        if (window == null || options == null) return;
        // The Unicode font option is ignored (false here), unlike Minecraft, which passes
        // forceUnicodeFont so that an odd scale is lowered by one.
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ---- ticking and frames ----

    /** One client tick: the HUD, the open screen, the local player's input, the level's clock and the particles. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick(isPaused());
        if (screen != null) screen.tick();
        if (player != null && screen == null) {
            player.tickInput();
            while (options.keyAttack.consumeClick()) startAttack();
        }
        if (level != null && !isPaused()) level.tick();
        if (!isPaused()) particleEngine.tick();
        clientTickCount++;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * A left click: on the air (no entity or block within reach) it posts LeftClickEmpty, on a block LeftClickBlock
     * (START); nothing is attacked or mined.
     */
    private void startAttack() {
        if (crosshairPickEntity != null) return;
        net.minecraft.world.phys.HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickEmpty(player));
        } else if (hit instanceof net.minecraft.world.phys.BlockHitResult block) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player,
                    block.getBlockPos(), block.getDirection(), net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START));
        }
    }

    public long getClientTickCount() {
        return clientTickCount;
    }

    /** One frame: sets the camera up, then draws the HUD (in a level) and the open screen; returns what was drawn. */
    public GuiGraphics renderFrame(float partialTick) {
        // The delta is fixed at one tick and the partial tick is the caller's, unlike Minecraft,
        // which measures both from the clock.
        timer.advance(1.0F, partialTick);
        timer.updatePauseState(isPaused());
        gameRenderer.setupCamera(partialTick);
        if (level != null && gameRenderer.getMainCamera().isInitialized()) {
            entityRenderDispatcher.prepare(level, gameRenderer.getMainCamera(), crosshairPickEntity);
            blockEntityRenderDispatcher.prepare(level, gameRenderer.getMainCamera());
        }
        if (level != null && gameRenderer.getMainCamera().isInitialized()) renderLevel(partialTick);
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        if (level != null) gui.render(graphics, timer);
        if (screen != null) {
            int mouseX = (int) (mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            screen.renderWithTooltip(graphics, mouseX, mouseY, partialTick);
        }
        graphics.flush();
        return graphics;
    }

    /**
     * The level part of a frame: posts RenderLevelStageEvent for each stage in order, drawing the entities (all
     * but the camera entity in first person, those in view) before AFTER_ENTITIES and the block entities before
     * AFTER_BLOCK_ENTITIES, into the shared buffers (which draw nothing).
     */
    private void renderLevel(float partialTick) {
        Camera camera = gameRenderer.getMainCamera();
        Vec3 cam = camera.getPosition();
        PoseStack poseStack = new PoseStack();
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
        float aspect = (float) window.getWidth() / Math.max(1, window.getHeight());
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(gameRenderer.getFov()), aspect, 0.05F,
                options.getEffectiveRenderDistance() * 64.0F);
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        frameCount++;
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (Entity entity : level.entitiesForRendering()) {
                    if (entity == cameraEntity && options.getCameraType().isFirstPerson()) continue;
                    if (!entityRenderDispatcher.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
                    double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x;
                    double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y;
                    double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z;
                    float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
                    entityRenderDispatcher.render(entity, x, y, z, yaw, partialTick, poseStack, buffers,
                            entityRenderDispatcher.getPackedLightCoords(entity, partialTick));
                }
                buffers.endBatch();
            } else if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                for (net.minecraft.world.level.chunk.LevelChunk chunk : level.getMadeChunks()) {
                    for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                        blockEntityRenderDispatcher.render(blockEntity, partialTick, poseStack, buffers);
                    }
                }
                buffers.endBatch();
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, levelRenderer, poseStack, modelView, projection, frameCount,
                    timer, camera, frustum));
        }
        buffers.endBatch();
    }

    // ---- parts ----

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return modelManager.getAtlas(atlas)::getSprite;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    // ---- threads (the stand-in client runs on the caller's thread) ----

    public void stop() {
        running = false;
    }
}
