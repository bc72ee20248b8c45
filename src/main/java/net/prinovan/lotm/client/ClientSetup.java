/*
 * Wires the mod's client side into the game's two event buses: register adds mod bus listeners for
 * the one-time registrations during loading (key mappings, HUD layers, renderers and render
 * layers, particles, menu screens, item decorations, the Curios renderer) and game bus listeners
 * that run during play. Each client tick first advances the client data stores and entity effects,
 * then, only once a player and level exist, reads the keys. Key and mouse input is turned into
 * packets sent with LOTMNetworkHandler, and the server works out the ability from its own data.
 * ClientSlotLoadoutData is the state shared between handleKeys and the wheel and hotbar overlays:
 * the held key, the open wheel, the hovered slot and the picked slot. ClientAbilityCombinationData
 * holds the typed code between ticks.
 */
package net.prinovan.lotm.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlockRenderer;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberScreen;
import net.prinovan.lotm.blocks.stations.potion_cauldron.gui.PotionCauldronScreen;
import net.prinovan.lotm.blocks.stations.ritual_table.block.RitualTableBlockRenderer;
import net.prinovan.lotm.capabilities.spirit_data.SpiritCountDecorator;
import net.prinovan.lotm.client.render.AntiDivinationBubbleRenderer;
import net.prinovan.lotm.client.render.DemonHuntingMarks;
import net.prinovan.lotm.client.render.DivinationHighlightRenderer;
import net.prinovan.lotm.client.render.MercuryFormRenderer;
import net.prinovan.lotm.client.suggest.SuggestionGuiHandler;
import net.prinovan.lotm.entity.Model.CrossModel;
import net.prinovan.lotm.entity.Model.DestructiveWaterDropModel;
import net.prinovan.lotm.entity.Model.Mobs.EarthSpiritModel;
import net.prinovan.lotm.entity.Model.Mobs.FlameSpiritModel;
import net.prinovan.lotm.entity.Model.Mobs.FlapjackOctopusModel;
import net.prinovan.lotm.entity.Model.Mobs.FrostSpiritModel;
import net.prinovan.lotm.entity.Model.Mobs.ScoutingSpiritModel;
import net.prinovan.lotm.entity.Model.Mobs.SpiritEaterModel;
import net.prinovan.lotm.entity.Model.SpearOfLightModel;
import net.prinovan.lotm.entity.Model.SunHaloModel;
import net.prinovan.lotm.entity.Model.UnshadowedSpearModel;
import net.prinovan.lotm.entity.Renderers.AreaPurificationSphereRenderer;
import net.prinovan.lotm.entity.Renderers.AreaRingRenderer;
import net.prinovan.lotm.entity.Renderers.BindingChainRenderer;
import net.prinovan.lotm.entity.Renderers.BlackEntityRenderer;
import net.prinovan.lotm.entity.Renderers.BlackHoleEntityRenderer;
import net.prinovan.lotm.entity.Renderers.BoneProjectileRenderer;
import net.prinovan.lotm.entity.Renderers.DwellingReturnEntityRenderer;
import net.prinovan.lotm.entity.Renderers.ExpandingSphereRenderer;
import net.prinovan.lotm.entity.Renderers.FlaringSunRenderer;
import net.prinovan.lotm.entity.Renderers.FleshBombRenderer;
import net.prinovan.lotm.entity.Renderers.HolyLightBeamRenderer;
import net.prinovan.lotm.entity.Renderers.LightOfHolinessBeamRenderer;
import net.prinovan.lotm.entity.Renderers.MercuryCageRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.AsmannRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.BoneWyvernRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.DeepSeaMarlinRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.DragonRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.FlameTreantRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.FleshBlobRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.FleshCentaurRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.FleshMawRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.FleshServantRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.FleshSpiderRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.GemDevouringWormRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.GiantSkeletonRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.GiantZombieRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.InterdimensionalHunterRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.LavosSquidRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.LawyerCatRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.ManhulFishMobRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.PhoenixRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.PlaneswalkerPhoenixRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.QuetzacoatlRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.ShadowlessDemonicWolfRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.SpiritRenderers.BlackDreamTapirRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.SpiritRenderers.SpiritRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.WanderingRenderer;
import net.prinovan.lotm.entity.Renderers.MobRenderers.WerewolfRenderer;
import net.prinovan.lotm.entity.Renderers.PallorWorldEntityRenderer;
import net.prinovan.lotm.entity.Renderers.PrometheusProjectileRenderer;
import net.prinovan.lotm.entity.Renderers.PsycheStormRenderer;
import net.prinovan.lotm.entity.Renderers.PureWhiteRayRenderer;
import net.prinovan.lotm.entity.Renderers.PurificationHaloEntityRenderer;
import net.prinovan.lotm.entity.Renderers.QuetzacoatlFeatherRenderer;
import net.prinovan.lotm.entity.Renderers.ShadowSpikeRenderer;
import net.prinovan.lotm.entity.Renderers.SoulEntityRenderer;
import net.prinovan.lotm.entity.Renderers.SunlightTrailRenderer;
import net.prinovan.lotm.entity.Renderers.SymbolizationEntityRenderer;
import net.prinovan.lotm.entity.Renderers.ThornRenderer;
import net.prinovan.lotm.entity.Renderers.TornadoEntityRenderer;
import net.prinovan.lotm.entity.Renderers.UnshadowedDomainRenderer;
import net.prinovan.lotm.entity.Renderers.VineRenderer;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.MenuInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.OtherItems.NotaryPaper;
import net.prinovan.lotm.item.Renderer.Curios.FleshCloakCuriosRenderer;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.networking.packet.NotaryPaperLeftClickC2S;
import net.prinovan.lotm.networking.packet.SpiritWorldTraversalC2S;
import net.prinovan.lotm.networking.packet.UseAbilityByCombinationC2S;
import net.prinovan.lotm.networking.packet.UseAbilityBySlotC2S;
import net.prinovan.lotm.networking.packet.UseCurioAbilityC2S;
import net.prinovan.lotm.particle.MidnightPoemParticle;
import net.prinovan.lotm.screen.BeyonderAbilitiesItemScreen;
import net.prinovan.lotm.screen.TeleportationAbilityToggleScreen;
import net.prinovan.lotm.util.ClientData.ClientAbilityCombinationData;
import net.prinovan.lotm.util.ClientData.ClientBlockPossessionData;
import net.prinovan.lotm.util.ClientData.ClientChunkBuilderThreads;
import net.prinovan.lotm.util.ClientData.ClientCombatData;
import net.prinovan.lotm.util.ClientData.ClientDisharmonyData;
import net.prinovan.lotm.util.ClientData.ClientFleshCloakData;
import net.prinovan.lotm.util.ClientData.ClientFogData;
import net.prinovan.lotm.util.ClientData.ClientGhastlyData;
import net.prinovan.lotm.util.ClientData.ClientGrayscaleData;
import net.prinovan.lotm.util.ClientData.ClientInputDelayData;
import net.prinovan.lotm.util.ClientData.ClientLeftclickCooldownData;
import net.prinovan.lotm.util.ClientData.ClientPerformanceData;
import net.prinovan.lotm.util.ClientData.ClientPossessedHostData;
import net.prinovan.lotm.util.ClientData.ClientSensitivityData;
import net.prinovan.lotm.util.ClientData.ClientShadowData;
import net.prinovan.lotm.util.ClientData.ClientShouldntMoveData;
import net.prinovan.lotm.util.ClientData.ClientShouldntRenderData;
import net.prinovan.lotm.util.ClientData.ClientShouldntRenderInvisibilityData;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;
import net.prinovan.lotm.util.ClientData.ClientUndeadSpiritData;
import net.prinovan.lotm.util.ClientData.ClientWraithData;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.KeyBinding;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSword;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.effect.ModEffects;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * The mod's client side, joined to the game through the client events: entity and block entity
 * renderers and render layers, HUD overlays, particle providers, key mappings, the Curios
 * renderer, item decorations, and the game-bus handlers that tick the client data, act on the
 * keys and draw into the level. LOTM calls {@link #register} with the mod event bus on the client
 * only.
 */
public final class ClientSetup {
    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private ClientSetup() {
    }

    /**
     * Must be called before the mod bus posts its registration events, or those listeners are
     * added too late to hear them. Each listener names its event class explicitly, so the method
     * reference only has to accept that event.
     */
    public static void register(IEventBus modBus) {
        // These mappings are the keys read later in handleKeys through consumeClick and isDown.
        modBus.addListener(RegisterKeyMappingsEvent.class, KeyBinding::register);
        modBus.addListener(RegisterGuiLayersEvent.class, ClientSetup::registerGuiLayers);
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, ClientSetup::registerRenderers);
        modBus.addListener(EntityRenderersEvent.AddLayers.class, ClientSetup::addLayers);
        modBus.addListener(RegisterParticleProvidersEvent.class, ClientSetup::registerParticleProviders);
        modBus.addListener(RegisterMenuScreensEvent.class, ClientSetup::registerMenuScreens);
        modBus.addListener(RegisterItemDecorationsEvent.class, ClientSetup::registerItemDecorations);
        // FMLClientSetupEvent is posted once during loading, after the registries are filled,
        // which is why the Curios renderer can resolve its item holder there.
        modBus.addListener(FMLClientSetupEvent.class, ClientSetup::clientSetup);

        // NeoForge.EVENT_BUS is the game bus, whose events recur during play, unlike the one-time
        // loading events above.
        IEventBus game = NeoForge.EVENT_BUS;
        // Post is the end-of-tick event, so the work in onClientTick sees the state the game tick
        // has just produced.
        game.addListener(ClientTickEvent.Post.class, ClientSetup::onClientTick);
        game.addListener(EntityJoinLevelEvent.class, ClientSetup::onEntityJoinLevel);
        game.addListener(ViewportEvent.ComputeCameraAngles.class, ClientSetup::onComputeCameraAngles);
        // Two listeners share LeftClickEmpty (this one and the notary paper one below); both run
        // for every empty click and each tests for its own kind of held item.
        game.addListener(PlayerInteractEvent.LeftClickEmpty.class, ClientSetup::onLeftClickEmpty);
        game.addListener(RenderPlayerEvent.Post.class, ClientUtil::onRenderPlayer);
        game.addListener(ClientChatEvent.class, SuggestionGuiHandler::onClientChat);
        // RenderLevelStageEvent is posted once for each render stage of every frame, so each of
        // these four renderers is called once per stage.
        game.addListener(RenderLevelStageEvent.class, DivinationHighlightRenderer::render);
        game.addListener(RenderLevelStageEvent.class, AntiDivinationBubbleRenderer::render);
        game.addListener(RenderLevelStageEvent.class, MercuryFormRenderer::render);
        game.addListener(RenderLevelStageEvent.class, DemonHuntingMarks::render);
        // RenderLivingEvent.Post comes after each living entity is drawn; the lambda passes on its
        // entity, pose stack and buffer source so the label is drawn in that entity's frame.
        game.addListener(RenderLivingEvent.Post.class, event -> AgeVisionLabel.render(event.getEntity(), event.getPoseStack(), event.getMultiBufferSource()));
        game.addListener(PlayerInteractEvent.LeftClickEmpty.class, ClientSetup::onLeftClickNotaryPaper);
        // LeftClickBlock is posted for several actions of one click on a block; keeping only START
        // makes a click send one packet, not another when the same dig stops or aborts.
        game.addListener(PlayerInteractEvent.LeftClickBlock.class, event -> {
            if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) onLeftClickNotaryPaper(event);
        });
        // Commands added through this event live in the client's own dispatcher, so they run
        // without the server.
        game.addListener(RegisterClientCommandsEvent.class, event -> ClientUtil.registerFXCommands(event.getDispatcher()));
    }

    // ---- mod bus ----

    /**
     * Every HUD overlay, above the game's own layers, each under lotm:&lt;its name&gt;. Screen-wide
     * tints go first and the ability wheel last, so the wheel sits over everything else.
     */
    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll places each layer above every layer already registered, so each line
        // here draws over the ones before it; moving a line changes what covers what.
        layer(event, "mercury_darkness_overlay", MercuryDarknessOverlay.INSTANCE);
        layer(event, "mercury_resurrection_overlay", MercuryResurrectionOverlay.INSTANCE);
        layer(event, "corruption_overlay", CorruptionOverlay.INSTANCE);
        layer(event, "depravity_overlay", DepravityOverlay.INSTANCE);
        layer(event, "anger_overlay", AngerOverlay.INSTANCE);
        layer(event, "flesh_and_blood_overlay", FleshAndBloodOverlay.INSTANCE);
        layer(event, "age_overlay", AgeOverlay.INSTANCE);
        layer(event, "combat_timer_overlay", CombatTimerOverlay.INSTANCE);
        layer(event, "performance_timer_overlay", PerformanceTimerOverlay.INSTANCE);
        layer(event, "appraisal_overlay", AppraisalOverlay.INSTANCE);
        layer(event, "luck_perception_overlay", LuckPerceptionOverlay.INSTANCE);
        layer(event, "luck_prophesizing_overlay", LuckProphesizingOverlay.INSTANCE);
        layer(event, "divination_thread_name_overlay", DivinationThreadNameOverlay.INSTANCE);
        layer(event, "spirit_world_overlay", SpiritWorldOverlay.INSTANCE);
        layer(event, "acting_debug_overlay", ActingDebugOverlay.INSTANCE);
        layer(event, "ability_hotbar_overlay", AbilityHotbarOverlay.INSTANCE);
        layer(event, "ability_wheel_overlay", AbilityWheelOverlay.INSTANCE);
    }

    /**
     * Fixes the namespace for every overlay, so only the path differs between layers.
     */
    private static void layer(RegisterGuiLayersEvent event, String name, LayeredDraw.Layer layer) {
        // fromNamespaceAndPath throws if the name holds characters a resource path can't contain,
        // such as capitals or spaces, so a bad name fails during loading.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lotm", name), layer);
    }

    /**
     * Each entity type gets its own renderer where the mod has one. Types with a GeckoLib model
     * but no renderer of their own are drawn by the plain GeckoLib renderer with that model;
     * thrown item projectiles by the thrown item renderer; the falling block by the falling block
     * renderer; and the remaining types, whose look is a Photon effect keyed on the type (see
     * LOTMFX) or nothing at all, by the no-op renderer.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Creatures and mobs.
        event.registerEntityRenderer(EntityInit.GEM_DEVOURING_WORM.get(), GemDevouringWormRenderer::new);
        // Each get() resolves a registered entity type; the registries are filled before this
        // event is posted, so the holders are bound by now.
        event.registerEntityRenderer(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), ShadowlessDemonicWolfRenderer::new);
        event.registerEntityRenderer(EntityInit.ASMANN.get(), AsmannRenderer::new);
        event.registerEntityRenderer(EntityInit.DRAGON.get(), DragonRenderer::new);
        event.registerEntityRenderer(EntityInit.DEEP_SEA_MARLIN.get(), DeepSeaMarlinRenderer::new);
        event.registerEntityRenderer(EntityInit.INTERDIMENSIONAL_HUNTER.get(), InterdimensionalHunterRenderer::new);
        event.registerEntityRenderer(EntityInit.WANDERING.get(), WanderingRenderer::new);
        event.registerEntityRenderer(EntityInit.LAWYER_CAT.get(), LawyerCatRenderer::new);
        event.registerEntityRenderer(EntityInit.BONE_WYVERN.get(), BoneWyvernRenderer::new);
        event.registerEntityRenderer(EntityInit.FLAME_TREANT.get(), FlameTreantRenderer::new);
        event.registerEntityRenderer(EntityInit.QUETZACOATL.get(), QuetzacoatlRenderer::new);
        event.registerEntityRenderer(EntityInit.MANHAL_FISH.get(), ManhulFishMobRenderer::new);
        event.registerEntityRenderer(EntityInit.LAVOS_SQUID.get(), LavosSquidRenderer::new);
        event.registerEntityRenderer(EntityInit.PLANESWALKER_PHOENIX.get(), PlaneswalkerPhoenixRenderer::new);
        event.registerEntityRenderer(EntityInit.PHOENIX.get(), PhoenixRenderer::new);
        event.registerEntityRenderer(EntityInit.GIANT_SKELETON.get(), GiantSkeletonRenderer::new);
        event.registerEntityRenderer(EntityInit.GIANT_ZOMBIE.get(), GiantZombieRenderer::new);
        event.registerEntityRenderer(EntityInit.FLESH_BLOB.get(), FleshBlobRenderer::new);
        event.registerEntityRenderer(EntityInit.FLESH_SERVANT.get(), FleshServantRenderer::new);
        event.registerEntityRenderer(EntityInit.FLESH_CENTAUR.get(), FleshCentaurRenderer::new);
        event.registerEntityRenderer(EntityInit.FLESH_SPIDER.get(), FleshSpiderRenderer::new);
        event.registerEntityRenderer(EntityInit.FLESH_MAW.get(), FleshMawRenderer::new);
        event.registerEntityRenderer(EntityInit.WEREWOLF.get(), WerewolfRenderer::new);
        // The player mobs and the divination test bodies have no renderer in the mod.
        event.registerEntityRenderer(EntityInit.PLAYER_MOB_ENTITY.get(), NoopRenderer::new);
        event.registerEntityRenderer(EntityInit.DIVINATION_TEST_ENTITY.get(), NoopRenderer::new);
        event.registerEntityRenderer(EntityInit.ANTI_DIVINATION_TEST_ENTITY.get(), NoopRenderer::new);
        event.registerEntityRenderer(EntityInit.FAKE_TARGET.get(), NoopRenderer::new);

        // Spirits.
        event.registerEntityRenderer(EntityInit.SPIRIT.get(), SpiritRenderer::new);
        event.registerEntityRenderer(EntityInit.BLACK_DREAM_TAPIR.get(), BlackDreamTapirRenderer::new);
        // The lambda runs each time the renderers are built, so every build gets a fresh model
        // instance rather than sharing one.
        event.registerEntityRenderer(EntityInit.SCOUTING_SPIRIT.get(), context -> new GeoEntityRenderer<>(context, new ScoutingSpiritModel()));
        event.registerEntityRenderer(EntityInit.EARTH_SPIRIT.get(), context -> new GeoEntityRenderer<>(context, new EarthSpiritModel()));
        event.registerEntityRenderer(EntityInit.FROST_SPIRIT.get(), context -> new GeoEntityRenderer<>(context, new FrostSpiritModel()));
        event.registerEntityRenderer(EntityInit.FLAME_SPIRIT.get(), context -> new GeoEntityRenderer<>(context, new FlameSpiritModel()));
        event.registerEntityRenderer(EntityInit.FLAPJACK_OCTOPUS.get(), context -> new GeoEntityRenderer<>(context, new FlapjackOctopusModel()));
        event.registerEntityRenderer(EntityInit.SPIRIT_EATER.get(), context -> new GeoEntityRenderer<>(context, new SpiritEaterModel()));

        // Projectiles and thrown things.
        event.registerEntityRenderer(EntityInit.BLACK_ENTITY.get(), BlackEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.BONE_PROJECTILE.get(), BoneProjectileRenderer::new);
        event.registerEntityRenderer(EntityInit.CROSS.get(), context -> new GeoEntityRenderer<>(context, new CrossModel()));
        event.registerEntityRenderer(EntityInit.DESTRUCTIVE_WATER_DROP.get(), context -> new GeoEntityRenderer<>(context, new DestructiveWaterDropModel()));
        event.registerEntityRenderer(EntityInit.FLESH_BOMB_ENTITY.get(), FleshBombRenderer::new);
        event.registerEntityRenderer(EntityInit.HOLY_LIGHT_BEAM_ENTITY.get(), HolyLightBeamRenderer::new);
        event.registerEntityRenderer(EntityInit.PALLOR_WORLD_ENTITY.get(), PallorWorldEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.PROMETHEUS_PROJECTILE.get(), PrometheusProjectileRenderer::new);
        event.registerEntityRenderer(EntityInit.PSYCHE_STORM_ENTITY.get(), PsycheStormRenderer::new);
        event.registerEntityRenderer(EntityInit.THORN.get(), ThornRenderer::new);
        event.registerEntityRenderer(EntityInit.VINE_ENTITY.get(), VineRenderer::new);
        event.registerEntityRenderer(EntityInit.SPEAR_OF_LIGHT_ENTITY.get(), context -> new GeoEntityRenderer<>(context, new SpearOfLightModel()));
        event.registerEntityRenderer(EntityInit.UNSHADOWED_SPEAR_ENTITY.get(), context -> new GeoEntityRenderer<>(context, new UnshadowedSpearModel()));
        event.registerEntityRenderer(EntityInit.QUETZACOATL_FEATHER.get(), QuetzacoatlFeatherRenderer::new);
        // ThrownItemRenderer draws the item the projectile reports as a flat sprite turned to the
        // camera; its type bound only accepts entities that supply an item, so these two entity
        // classes must do so.
        event.registerEntityRenderer(EntityInit.BRIBE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(EntityInit.HOLY_WATER_ENTITY.get(), ThrownItemRenderer::new);
        // Passes any number of types at once; each one in the list is given its own NoopRenderer.
        noop(event, EntityInit.BLACK_SPHERE_ENTITY.get(), EntityInit.BLOOD_RAIN_ENTITY.get(), EntityInit.FIRE_ENTITY.get(),
                EntityInit.ICICLE.get(), EntityInit.LIGHTNING_PILLAR.get(), EntityInit.METEOR_NO_LEVEL_ENTITY.get(),
                EntityInit.POLTERGEIST_BLOCK.get(), EntityInit.PROFANE_WORD_ENTITY.get(), EntityInit.ROAR_ENTITY.get(),
                EntityInit.WOVEN_CURSE_ENTITY.get(), EntityInit.DRAGON_BREATH_ENTITY.get(), EntityInit.LIGHTNING_BALL.get(),
                EntityInit.LIGHTNING_ENTITY.get(), EntityInit.SILVER_LIGHT_ENTITY.get());
        event.registerEntityRenderer(EntityInit.LIGHT_OF_HOLINESS_BEAM_ENTITY.get(), LightOfHolinessBeamRenderer::new);

        // Ability effects, fields and markers.
        event.registerEntityRenderer(EntityInit.CUSTOM_FALLING_BLOCK_ENTITY.get(), FallingBlockRenderer::new);
        event.registerEntityRenderer(EntityInit.DWELLING_RETURN_ENTITY.get(), DwellingReturnEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.EXPANDING_SPHERE_ENTITY.get(), ExpandingSphereRenderer::new);
        event.registerEntityRenderer(EntityInit.FLARING_SUN_ENTITY.get(), FlaringSunRenderer::new);
        event.registerEntityRenderer(EntityInit.PURE_WHITE_RAY_ENTITY.get(), PureWhiteRayRenderer::new);
        event.registerEntityRenderer(EntityInit.PURIFICATION_HALO_ENTITY.get(), PurificationHaloEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.SHADOW_SPIKE_ENTITY.get(), ShadowSpikeRenderer::new);
        event.registerEntityRenderer(EntityInit.SOUL_ENTITY.get(), SoulEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.SUN_HALO_ENTITY.get(), context -> new GeoEntityRenderer<>(context, new SunHaloModel()));
        event.registerEntityRenderer(EntityInit.UNSHADOWED_DOMAIN_ENTITY.get(), UnshadowedDomainRenderer::new);
        event.registerEntityRenderer(EntityInit.SUNLIGHT_TRAIL_ENTITY.get(), SunlightTrailRenderer::new);
        event.registerEntityRenderer(EntityInit.SYMBOLIZATION_ENTITY.get(), SymbolizationEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.AREA_RING_ENTITY.get(), AreaRingRenderer::new);
        event.registerEntityRenderer(EntityInit.TORNADO_ENTITY.get(), TornadoEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.AREA_PURIFICATION_SPHERE_ENTITY.get(), AreaPurificationSphereRenderer::new);
        event.registerEntityRenderer(EntityInit.BINDING_CHAIN_ENTITY.get(), BindingChainRenderer::new);
        event.registerEntityRenderer(EntityInit.BLACK_HOLE_ENTITY.get(), BlackHoleEntityRenderer::new);
        event.registerEntityRenderer(EntityInit.MERCURY_CAGE_ENTITY.get(), MercuryCageRenderer::new);
        noop(event, EntityInit.CONCEPTUALIZATION_ENTITY.get(), EntityInit.CRIMINAL_TOXIC_SMOKE_ENTITY.get(),
                EntityInit.CURSE_MARK_ENTITY.get(), EntityInit.DAWN_RAY_ENTITY.get(), EntityInit.DAYTIME_LIGHT.get(),
                EntityInit.FIRE_OF_LIGHT_ENTITY.get(), EntityInit.PURIFICATION_HALO_BOX_ENTITY.get(),
                EntityInit.SACRIFICE_BARRIER_ENTITY.get(), EntityInit.SHADOW_ENCLOSURE_ENTITY.get(),
                EntityInit.DARK_CLOUD_ENTITY.get(), EntityInit.APPRENTICE_DOOR_ENTITY.get(),
                EntityInit.DIVINE_HAND_LEFT_ENTITY.get(), EntityInit.DIVINE_HAND_RIGHT_ENTITY.get(),
                EntityInit.GUARDIAN_BOX_ENTITY.get(), EntityInit.HURRICANE_OF_LIGHT_ENTITY.get(),
                EntityInit.KEY_OF_STARS_PROTECTIVE_SEAL_ENTITY.get(), EntityInit.MERCURY_PORTAL_ENTITY.get(),
                EntityInit.SPACE_RIFT_ENTITY.get(), EntityInit.TWILIGHT_LIGHT.get(),
                EntityInit.DEPRAVED_SHADOW_ENTITY.get(), EntityInit.SPATIAL_CAGE_ENTITY.get(),
                EntityInit.GLOBE_OF_TWILIGHT_ENTITY.get(), EntityInit.SPEAR_OF_DAWN_ENTITY.get());

        // Block entities with a GeckoLib model.
        event.registerBlockEntityRenderer(BlockEntityInit.RITUAL_TABLE_BLOCK_ENTITY.get(), RitualTableBlockRenderer::new);
        // Block entity renderers are registered on this same event, keyed on the block entity type
        // rather than the entity type.
        event.registerBlockEntityRenderer(BlockEntityInit.CONDENSATION_CHAMBER_BLOCK_ENTITY.get(), CondensationChamberBlockRenderer::new);
    }

    /**
     * Loops over the varargs array; called with no types it registers nothing.
     */
    private static void noop(EntityRenderersEvent.RegisterRenderers event, EntityType<?>... types) {
        for (EntityType<?> type : types) {
            event.registerEntityRenderer(type, NoopRenderer::new);
        }
    }

    /**
     * The player-only layers go on both player skins. The layers that work for any living entity
     * go on the players and on every living entity renderer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins gives one renderer per player model, wide and slim, so both loops must reach
        // each, or players with the missed model would show none of these layers.
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<?> renderer = event.getSkin(skin);
            // getSkin returns the general EntityRenderer type, so the pattern check skips a skin
            // whose renderer is not a PlayerRenderer instead of failing on a cast.
            if (!(renderer instanceof PlayerRenderer player)) continue;
            player.addLayer(new AssassinWitchChestLayer(player));
            player.addLayer(new EvilAbominationPlayerLayer(player));
            // The raw cast lets the player renderer satisfy the generic bounds of addLivingLayers,
            // which is what the suppressed warnings cover.
            addLivingLayers((LivingEntityRenderer) player);
        }
        // getEntityTypes gives every type with a renderer, many of them not living; only
        // LivingEntityRenderer instances can take these layers. Renderers built on GeckoLib's
        // GeoEntityRenderer are not LivingEntityRenderers, so the entities drawn by them get none
        // of these layers.
        for (EntityType<?> type : event.getEntityTypes()) {
            // getRenderer is generic in the entity type, so the raw cast lets it take the wildcard
            // type from the loop.
            EntityRenderer<?> renderer = event.getRenderer((EntityType) type);
            if (renderer instanceof LivingEntityRenderer<?, ?> living) {
                addLivingLayers((LivingEntityRenderer) living);
            }
        }
    }

    /**
     * Binding T and M lets each layer be built against a renderer of matching entity and model
     * types.
     */
    private static <T extends LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> void addLivingLayers(LivingEntityRenderer<T, M> renderer) {
        // Layers draw in the order they were added, after the ones already on the renderer, so
        // this order fixes which of the three draws over the others.
        renderer.addLayer(new DepravedShadowLayer<>(renderer));
        renderer.addLayer(new SinBearingGhostLayer<>(renderer));
        renderer.addLayer(new TrinityHeadsLayer<>(renderer));
    }

    private static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands the provider the sprite set loaded for this particle type, so
        // the particle can pick its textures from it.
        event.registerSpriteSet(ParticleInit.MIDNIGHT_POEM_PARTICLE.get(), MidnightPoemParticle.Provider::new);
    }

    /**
     * The spirit count drawn over menu icons. Any item can be an icon (a spirit's icon is its own
     * item), so every item gets the decorator; it draws only on stacks that carry the count.
     */
    private static void registerItemDecorations(RegisterItemDecorationsEvent event) {
        // Walks the item registry as it stands when the event fires, so items of every mod get the
        // decorator, not only this mod's. The one shared INSTANCE serves all of them.
        for (Item item : BuiltInRegistries.ITEM) {
            event.register(item, SpiritCountDecorator.INSTANCE);
        }
    }

    /** Each of the mod's menu types opens its own screen. */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each screen constructor takes the menu, the player inventory and the title, the shape
        // this registration expects.
        event.register(MenuInit.CONDENSATION_CHAMBER_MENU.get(), CondensationChamberScreen::new);
        event.register(MenuInit.POTION_CAULDRON_MENU.get(), PotionCauldronScreen::new);
        event.register(MenuInit.BEYONDER_ABILITIES_ITEM_MENU.get(), BeyonderAbilitiesItemScreen::new);
        event.register(MenuInit.TELEPORTATION_ABILITY_SELECTION_MENU.get(), TeleportationAbilityToggleScreen::new);
    }

    /** The flesh cloak is drawn on its wearer when worn in a Curios slot. */
    private static void clientSetup(FMLClientSetupEvent event) {
        // The renderer is keyed on the item, so only the flesh cloak uses it, and the factory
        // builds a new renderer when Curios asks for one.
        CuriosRendererRegistry.register(ItemInit.FLESH_CLOAK.get(), FleshCloakCuriosRenderer::new);
    }

    // ---- game bus ----

    /** Once per client tick: counts the client data down, plays queued entity effects and reads the keys. */
    private static void onClientTick(ClientTickEvent.Post event) {
        // Data stores and effects advance even with no world loaded, so their counters keep
        // running on menus and while connecting.
        tickClientData();
        ClientUtil.exportFXIfAsked();
        ClientUtil.tickEntityFX();
        Minecraft minecraft = Minecraft.getInstance();
        // Everything below needs the local player: showCombination reads minecraft.player without
        // a null check, so it must stay after this guard.
        if (minecraft.player == null || minecraft.level == null) return;
        // When tick() returns true the action bar text is refreshed from the stored progress.
        if (ClientAbilityCombinationData.tick()) showCombination();
        // Keys are read once per tick; the loops below drain every press queued since the last
        // read.
        handleKeys();
    }

    /**
     * Each store advances exactly once per client tick, so a duration counted down in ticks, for
     * example 20, lasts about one second at the normal rate.
     */
    private static void tickClientData() {
        ClientBlockPossessionData.tick();
        ClientChunkBuilderThreads.tick();
        ClientCombatData.tickDown();
        ClientDisharmonyData.tick();
        ClientFleshCloakData.tick();
        ClientFogData.tick();
        ClientGhastlyData.tick();
        ClientGrayscaleData.tick();
        ClientInputDelayData.tick();
        ClientLeftclickCooldownData.tick();
        ClientPerformanceData.tickDown();
        ClientPossessedHostData.tick();
        ClientSensitivityData.tick();
        ClientShadowData.tick();
        ClientShouldntMoveData.tick();
        ClientShouldntRenderData.tick();
        ClientShouldntRenderInvisibilityData.tick();
        ClientUndeadSpiritData.tick();
        ClientWraithData.tick();
        ClientSlotLoadoutData.tickWheel();
        AntiDivinationBubbleClient.tick();
        DivinationResultClient.tick();
        DivinationRibbonClient.tick();
    }

    /**
     * The keys whose action the mod defines: the spirit world key asks the server to cross over,
     * the hotbar toggle hides or shows the quick-cast column, and the quick-cast keys cast a slot
     * of the active loadout page (see AbilityInputsGuideScreen): in wheel mode the held wheel key
     * opens the wheel, the slot pointed at when it closes stays picked and the cast key casts it;
     * in hotbar mode a slot key pressed while the wheel key is held casts that slot. The X and O
     * keys type a combination code and the clear key drops it; the worn artifact key works what is
     * worn. The pathway menu key asks the server for the pathway menu.
     */
    private static void handleKeys() {
        // The while loop handles every queued press: two presses of the key within one tick send
        // two packets.
        while (KeyBinding.SPIRIT_WORLD_TRAVERSAL.consumeClick()) {
            LOTMNetworkHandler.sendToServer(new SpiritWorldTraversalC2S());
        }
        while (KeyBinding.PATHWAY_MENU_KEY.consumeClick()) {
            LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S());
        }
        while (KeyBinding.CURIO_ABILITY_KEY.consumeClick()) {
            LOTMNetworkHandler.sendToServer(new UseCurioAbilityC2S());
        }
        // The flag is read once, yet the X, O and clear loops still drain their presses while it
        // is off, so presses made then are dropped rather than firing once it is turned on.
        boolean combination = ClientConfigs.combinationInputEnabled();
        while (KeyBinding.ABILITY_KEY_X.consumeClick()) {
            if (combination) typeCombinationKey('X');
        }
        while (KeyBinding.ABILITY_KEY_O.consumeClick()) {
            if (combination) typeCombinationKey('O');
        }
        while (KeyBinding.ABILITY_KEY_CLEAR.consumeClick()) {
            if (combination) {
                // Clearing empties the typed code, and the action bar is redrawn at once so the
                // player sees it gone.
                ClientAbilityCombinationData.resetKeysClicked();
                showCombination();
            }
        }
        while (KeyBinding.ABILITY_HOTBAR_TOGGLE_KEY.consumeClick()) {
            // Each press flips the setting, so two presses within one tick cancel each other out.
            ClientConfigs.SHOW_ABILITY_HOTBAR.set(!ClientConfigs.SHOW_ABILITY_HOTBAR.get());
        }

        boolean quick = ClientConfigs.quickInputEnabled();
        // With quick input off, held is always false: the wheel closes below and the slot keys
        // never cast.
        boolean held = quick && KeyBinding.ABILITY_WHEEL_KEY.isDown();
        boolean wheelMode = ClientConfigs.ABILITY_UI_MODE.get() == ClientConfigs.AbilityUiMode.WHEEL;
        // Set on every tick, held or not, so the overlays always see the key state of the current
        // tick.
        ClientSlotLoadoutData.setWheelKeyHeld(held);
        // Only wheel mode opens the wheel; in hotbar mode holding the key just turns the slot keys
        // into casts. The else branch also closes a wheel left open after a switch to hotbar mode
        // or after quick input was turned off.
        if (wheelMode && held) {
            ClientSlotLoadoutData.setWheelOpen(true);
        } else if (ClientSlotLoadoutData.isWheelOpen()) {
            // Closing keeps the slot that was pointed at, if any, as the pick for the cast key.
            int hovered = ClientSlotLoadoutData.getHoveredSlot();
            // A negative hovered value means nothing is pointed at; an empty slot is not picked
            // either, so the earlier pick is kept in both cases.
            if (hovered >= 0 && ClientSlotLoadoutData.getAbility(ClientSlotLoadoutData.getActivePage(), hovered) != null) {
                ClientSlotLoadoutData.setSelectedSlot(hovered);
            }
            ClientSlotLoadoutData.setWheelOpen(false);
        }

        // The page is read once, so every cast in this tick uses the same page.
        int page = ClientSlotLoadoutData.getActivePage();
        // The key index is the slot index, so the third slot key casts slot 2 of the active page.
        for (int slot = 0; slot < KeyBinding.SLOT_KEYS.size(); slot++) {
            while (KeyBinding.SLOT_KEYS.get(slot).consumeClick()) {
                // Without the wheel key held the number keys stay with the normal hotbar.
                if (held && !wheelMode) {
                    castSlot(page, slot);
                }
            }
        }
        while (KeyBinding.ABILITY_CAST_KEY.consumeClick()) {
            int selected = ClientSlotLoadoutData.getSelectedSlot();
            // A negative selected value means nothing has been picked yet, so the cast key does
            // nothing until a slot is picked on the wheel.
            if (quick && selected >= 0) {
                castSlot(page, selected);
            }
        }
    }

    /** The fifth character fires the code: the server resolves it from its own copy of the loadout. */
    private static void typeCombinationKey(char key) {
        // addKey returns the finished code once it is complete and null while it is still being
        // typed.
        String complete = ClientAbilityCombinationData.addKey(key);
        if (complete != null) {
            LOTMNetworkHandler.sendToServer(new UseAbilityByCombinationC2S(complete));
        }
        // Redrawn after every key, whether or not the code was sent, so the action bar always
        // shows the current state.
        showCombination();
    }

    /** The code typed so far, in the action bar above the hotbar. */
    private static void showCombination() {
        // The true flag sends the text to the action bar instead of the chat.
        Minecraft.getInstance().player.displayClientMessage(Component.literal(ClientAbilityCombinationData.progress()), true);
    }

    /** The server resolves the slot from its own copy of the loadout. */
    private static void castSlot(int page, int slot) {
        // Only the page and slot indexes travel; nothing about the ability itself is sent.
        LOTMNetworkHandler.sendToServer(new UseAbilityBySlotC2S(page, slot));
    }

    /** A left click on the air with a left-click ability or sword in hand sends that item's packet to the server. */
    private static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // With an empty hand the stack's item is air, which matches none of the tests below, so
        // nothing is sent.
        Item item = event.getItemStack().getItem();
        // The tests run in order, so an item that is more than one of these kinds uses the first
        // that matches. The SkillP kind is given the selected hotbar index, 0 to 8, to pick its
        // packet.
        LeftClickType packet = item instanceof LeftClickHandlerSkill skill ? skill.getleftClickEmpty()
                : item instanceof LeftClickHandlerSkillP skill ? skill.getleftClickEmpty(event.getEntity().getInventory().selected)
                : item instanceof LeftClickHandlerSword sword ? sword.getleftClickEmpty() : null;
        if (packet != null) {
            LOTMNetworkHandler.sendToServer(packet);
        }
    }

    /**
     * A left click with contract paper in hand, on the air or as it starts on a block, goes to the
     * server, where two of them notarize a sealed contract.
     */
    private static void onLeftClickNotaryPaper(PlayerInteractEvent event) {
        // LeftClickBlock is also posted for the server-side level, and in a single-player game
        // that reaches this same bus; the isClientSide check keeps only the client's click, so one
        // click sends one packet.
        if (event.getLevel().isClientSide() && event.getItemStack().getItem() instanceof NotaryPaper) {
            LOTMNetworkHandler.sendToServer(new NotaryPaperLeftClickC2S());
        }
    }

    /** Entities appearing in a client level get the Photon effect mapped to their type. */
    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Entities also join server levels, and in a single-player game those events reach this
        // bus too; only client-side joins queue effects, since those are drawn here.
        if (event.getLevel().isClientSide()) {
            ClientUtil.queueEntityFX(event.getEntity());
        }
    }

    /**
     * The decaying camera shake, and the steady shake of the screen shake effect for as long as the
     * local player has it, sized by its amplifier.
     */
    private static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The decaying shake runs every frame, before the player check, so it still plays out with
        // no player present.
        ClientUtil.applyCameraShake(event);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        // getEffect returns null when the effect is absent. Amplifier 0 is level I, so even the
        // weakest effect passes 0 and still shakes.
        MobEffectInstance shake = minecraft.player.getEffect(ModEffects.SCREEN_SHAKE);
        if (shake != null) {
            ClientUtil.applyScreenShake(event, shake.getAmplifier());
        }
    }
}
