/*
 * Registers each packet class of the mod as a NeoForge payload and sends packet objects through
 * the type registered for their class. During the mod bus's payload event, each class gets a
 * PacketType (id from its name, a codec from its reader and writer, a handler adapter), which is
 * stored in TYPES and given to the registrar for one direction. Sends look the object's exact
 * class up in TYPES, so nothing can be sent before that event has run. On receipt the codec
 * rebuilds the packet and PacketType.handle passes it to the class's handler.
 */
package net.prinovan.lotm.networking;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.networking.packet.*;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;

/**
 * The mod's network channel. Each packet class keeps its own buffer constructor (or static
 * decode), its writer and its handler; here each is wrapped in a NeoForge payload named
 * {@code lotm:<snake_case class name>} and registered in the direction its name ends with
 * (S2C to the client, C2S to the server). Senders pass the packet object itself.
 */
public final class LOTMNetworkHandler {
    /**
     * Namespace of every payload id; with payloadPath it gives ids such as lotm:build_code_s2c, so
     * changing it changes every id at once.
     */
    private static final String MOD_ID = "lotm";
    /** Raised whenever a packet's wire format changes. */
    private static final String PROTOCOL_VERSION = "1";

    /** The same sends as instance calls, for code written against a channel object. */
    public static final Channel INSTANCE = new Channel();

    /**
     * Keyed by each packet's exact class, so wrap finds instances of a registered class itself but
     * not of a subclass. Filled only by add during registerPayloads; registering a class a second
     * time replaces its entry.
     */
    private static final Map<Class<?>, PacketType<?>> TYPES = new LinkedHashMap<>();

    /**
     * Everything here is static or reached through INSTANCE, so no instance is made.
     */
    private LOTMNetworkHandler() {
    }

    /** Called once from the mod constructor with the mod bus. */
    public static void register(IEventBus modBus) {
        // Only adds the listener: TYPES stays empty, and every send throws, until the mod bus
        // fires RegisterPayloadHandlersEvent.
        modBus.addListener(LOTMNetworkHandler::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this one version string, which NeoForge compares
        // between client and server for these payloads.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // Server to client.
        toClient(registrar, AntiDivinationBubbleUpdateS2C.class, AntiDivinationBubbleUpdateS2C::new, AntiDivinationBubbleUpdateS2C::toByte, AntiDivinationBubbleUpdateS2C::handle);
        // The reader may be a constructor taking the buffer and the writer may be named toByte,
        // toBytes or encode; any method reference of the right shape fits the Function and
        // BiConsumer parameters. Registration order does not affect the ids, which come from class
        // names alone.
        toClient(registrar, BuildCodeS2C.class, BuildCodeS2C::new, BuildCodeS2C::toByte, BuildCodeS2C::handle);
        toClient(registrar, ClientActingDataS2C.class, ClientActingDataS2C::new, ClientActingDataS2C::toByte, ClientActingDataS2C::handle);
        toClient(registrar, ClientAgeDataS2C.class, ClientAgeDataS2C::new, ClientAgeDataS2C::toByte, ClientAgeDataS2C::handle);
        toClient(registrar, ClientAgeVisionS2C.class, ClientAgeVisionS2C::new, ClientAgeVisionS2C::toByte, ClientAgeVisionS2C::handle);
        toClient(registrar, ClientAllyDataS2C.class, ClientAllyDataS2C::new, ClientAllyDataS2C::toByte, ClientAllyDataS2C::handle);
        toClient(registrar, ClientColorOverlayS2C.class, ClientColorOverlayS2C::new, ClientColorOverlayS2C::toByte, ClientColorOverlayS2C::handle);
        toClient(registrar, ClientCorruptionDataS2C.class, ClientCorruptionDataS2C::new, ClientCorruptionDataS2C::toByte, ClientCorruptionDataS2C::handle);
        toClient(registrar, ClientCrimsonMoonS2C.class, ClientCrimsonMoonS2C::new, ClientCrimsonMoonS2C::toByte, ClientCrimsonMoonS2C::handle);
        toClient(registrar, ClientDarknessSlowS2C.class, ClientDarknessSlowS2C::new, ClientDarknessSlowS2C::toByte, ClientDarknessSlowS2C::handle);
        toClient(registrar, ClientFaithDataS2C.class, ClientFaithDataS2C::new, ClientFaithDataS2C::toByte, ClientFaithDataS2C::handle);
        toClient(registrar, ClientFleshBloodDataS2C.class, ClientFleshBloodDataS2C::new, ClientFleshBloodDataS2C::toByte, ClientFleshBloodDataS2C::handle);
        toClient(registrar, ClientFogDataS2C.class, ClientFogDataS2C::new, ClientFogDataS2C::toByte, ClientFogDataS2C::handle);
        toClient(registrar, ClientInputDelayPacketS2C.class, ClientInputDelayPacketS2C::new, ClientInputDelayPacketS2C::encode, ClientInputDelayPacketS2C::handle);
        // Here the reader is a static decode method rather than a constructor; to add both are
        // just a Function from buffer to packet.
        toClient(registrar, ClientLuckFutureTellingOnEntityS2C.class, ClientLuckFutureTellingOnEntityS2C::decode, ClientLuckFutureTellingOnEntityS2C::encode, ClientLuckFutureTellingOnEntityS2C::handle);
        toClient(registrar, ClientSanityDataS2C.class, ClientSanityDataS2C::new, ClientSanityDataS2C::toByte, ClientSanityDataS2C::handle);
        toClient(registrar, ClientSensitivityPacketS2C.class, ClientSensitivityPacketS2C::new, ClientSensitivityPacketS2C::encode, ClientSensitivityPacketS2C::handle);
        toClient(registrar, ClientShouldntMovePacketS2C.class, ClientShouldntMovePacketS2C::new, ClientShouldntMovePacketS2C::toByte, ClientShouldntMovePacketS2C::handle);
        toClient(registrar, ClientShouldntRenderS2C.class, ClientShouldntRenderS2C::new, ClientShouldntRenderS2C::toByte, ClientShouldntRenderS2C::handle);
        toClient(registrar, ClientSyncEntityLuckS2C.class, ClientSyncEntityLuckS2C::new, ClientSyncEntityLuckS2C::encode, ClientSyncEntityLuckS2C::handle);
        toClient(registrar, DarknessChunkThreadsS2C.class, DarknessChunkThreadsS2C::new, DarknessChunkThreadsS2C::encode, DarknessChunkThreadsS2C::handle);
        toClient(registrar, DemonHuntingMarksS2C.class, DemonHuntingMarksS2C::decode, DemonHuntingMarksS2C::encode, DemonHuntingMarksS2C::handle);
        toClient(registrar, DisharmonyS2C.class, DisharmonyS2C::new, DisharmonyS2C::toByte, DisharmonyS2C::handle);
        toClient(registrar, DivinationPathUpdateS2C.class, DivinationPathUpdateS2C::new, DivinationPathUpdateS2C::encode, DivinationPathUpdateS2C::handle);
        toClient(registrar, DivinationResultS2C.class, DivinationResultS2C::new, DivinationResultS2C::encode, DivinationResultS2C::handle);
        toClient(registrar, DivinationRibbonCleanupS2C.class, DivinationRibbonCleanupS2C::new, DivinationRibbonCleanupS2C::encode, DivinationRibbonCleanupS2C::handle);
        toClient(registrar, DivineKingdomFogS2C.class, DivineKingdomFogS2C::new, DivineKingdomFogS2C::toByte, DivineKingdomFogS2C::handle);
        toClient(registrar, EvilSpiritReclaimS2C.class, EvilSpiritReclaimS2C::new, EvilSpiritReclaimS2C::toByte, EvilSpiritReclaimS2C::handle);
        toClient(registrar, ForceLookPacketS2C.class, ForceLookPacketS2C::new, ForceLookPacketS2C::toByte, ForceLookPacketS2C::handle);
        toClient(registrar, HolyEyeActiveS2C.class, HolyEyeActiveS2C::new, HolyEyeActiveS2C::encode, HolyEyeActiveS2C::handle);
        toClient(registrar, IllusoryEntityS2C.class, IllusoryEntityS2C::new, IllusoryEntityS2C::toByte, IllusoryEntityS2C::handle);
        toClient(registrar, LinkFXS2C.class, LinkFXS2C::new, LinkFXS2C::toByte, LinkFXS2C::handle);
        toClient(registrar, MercuryFormS2C.class, MercuryFormS2C::new, MercuryFormS2C::toByte, MercuryFormS2C::handle);
        toClient(registrar, MisdirectionStateS2C.class, MisdirectionStateS2C::new, MisdirectionStateS2C::toByte, MisdirectionStateS2C::handle);
        toClient(registrar, OpenAbilityLoadoutScreenS2C.class, OpenAbilityLoadoutScreenS2C::decode, OpenAbilityLoadoutScreenS2C::encode, OpenAbilityLoadoutScreenS2C::handle);
        toClient(registrar, OpenAppraisalScreenS2C.class, OpenAppraisalScreenS2C::new, OpenAppraisalScreenS2C::toBytes, OpenAppraisalScreenS2C::handle);
        toClient(registrar, OpenCurseBrewingScreenS2C.class, OpenCurseBrewingScreenS2C::new, OpenCurseBrewingScreenS2C::toByte, OpenCurseBrewingScreenS2C::handle);
        toClient(registrar, OpenDeviantFormScreenS2C.class, OpenDeviantFormScreenS2C::new, OpenDeviantFormScreenS2C::toBytes, OpenDeviantFormScreenS2C::handle);
        toClient(registrar, OpenFactionLeaderboardScreenS2C.class, OpenFactionLeaderboardScreenS2C::decode, OpenFactionLeaderboardScreenS2C::encode, OpenFactionLeaderboardScreenS2C::handle);
        toClient(registrar, OpenFactionMapScreenS2C.class, OpenFactionMapScreenS2C::decode, OpenFactionMapScreenS2C::encode, OpenFactionMapScreenS2C::handle);
        toClient(registrar, OpenFactionScreenS2C.class, OpenFactionScreenS2C::decode, OpenFactionScreenS2C::encode, OpenFactionScreenS2C::handle);
        toClient(registrar, OpenPathwayScreenS2C.class, OpenPathwayScreenS2C::decode, OpenPathwayScreenS2C::encode, OpenPathwayScreenS2C::handle);
        toClient(registrar, OpenProfaneSentenceScreenS2C.class, OpenProfaneSentenceScreenS2C::new, OpenProfaneSentenceScreenS2C::toByte, OpenProfaneSentenceScreenS2C::handle);
        toClient(registrar, OpenRecipesScreenS2C.class, OpenRecipesScreenS2C::decode, OpenRecipesScreenS2C::encode, OpenRecipesScreenS2C::handle);
        toClient(registrar, OpenSlotLoadoutScreenS2C.class, OpenSlotLoadoutScreenS2C::new, OpenSlotLoadoutScreenS2C::toByte, OpenSlotLoadoutScreenS2C::handle);
        toClient(registrar, OpenStolenAbilitiesScreenS2C.class, OpenStolenAbilitiesScreenS2C::new, OpenStolenAbilitiesScreenS2C::toByte, OpenStolenAbilitiesScreenS2C::handle);
        toClient(registrar, SendDustParticleS2C.class, SendDustParticleS2C::new, SendDustParticleS2C::toByte, SendDustParticleS2C::handle);
        toClient(registrar, SendParticleS2C.class, SendParticleS2C::new, SendParticleS2C::toByte, SendParticleS2C::handle);
        toClient(registrar, SequenceActingInfoS2C.class, SequenceActingInfoS2C::new, SequenceActingInfoS2C::toByte, SequenceActingInfoS2C::handle);
        toClient(registrar, ShadowSpikePathS2C.class, ShadowSpikePathS2C::new, ShadowSpikePathS2C::toByte, ShadowSpikePathS2C::handle);
        toClient(registrar, ShadowWorldS2C.class, ShadowWorldS2C::new, ShadowWorldS2C::toByte, ShadowWorldS2C::handle);
        toClient(registrar, SleepSyncS2C.class, SleepSyncS2C::new, SleepSyncS2C::toByte, SleepSyncS2C::handle);
        toClient(registrar, SpiritVisionS2C.class, SpiritVisionS2C::new, SpiritVisionS2C::toByte, SpiritVisionS2C::handle);
        toClient(registrar, SuggestionResponseS2C.class, SuggestionResponseS2C::new, SuggestionResponseS2C::toByte, SuggestionResponseS2C::handle);
        // This class lives in another package and its name has no S2C ending; its direction comes
        // from calling toClient, and its id is built from the simple name alone, giving
        // lotm:simple_entity_capability_status_packet.
        toClient(registrar, SimpleEntityCapabilityStatusPacket.class, SimpleEntityCapabilityStatusPacket::new, SimpleEntityCapabilityStatusPacket::toBytes, SimpleEntityCapabilityStatusPacket::handle);
        toClient(registrar, SyncAngelWingsS2C.class, SyncAngelWingsS2C::new, SyncAngelWingsS2C::toByte, SyncAngelWingsS2C::handle);
        toClient(registrar, SyncBlackTextureDataS2C.class, SyncBlackTextureDataS2C::new, SyncBlackTextureDataS2C::toByte, SyncBlackTextureDataS2C::handle);
        toClient(registrar, SyncBlockPossessionS2C.class, SyncBlockPossessionS2C::new, SyncBlockPossessionS2C::toByte, SyncBlockPossessionS2C::handle);
        toClient(registrar, SyncDepravedShadowS2C.class, SyncDepravedShadowS2C::new, SyncDepravedShadowS2C::encode, SyncDepravedShadowS2C::handle);
        toClient(registrar, SyncDepravityS2C.class, SyncDepravityS2C::new, SyncDepravityS2C::toByte, SyncDepravityS2C::handle);
        toClient(registrar, SyncEvilAbominationS2C.class, SyncEvilAbominationS2C::new, SyncEvilAbominationS2C::toByte, SyncEvilAbominationS2C::handle);
        toClient(registrar, SyncFleshCloakDataS2C.class, SyncFleshCloakDataS2C::new, SyncFleshCloakDataS2C::encode, SyncFleshCloakDataS2C::handle);
        toClient(registrar, SyncGhastlyDataS2C.class, SyncGhastlyDataS2C::new, SyncGhastlyDataS2C::encode, SyncGhastlyDataS2C::handle);
        toClient(registrar, SyncInCombatS2C.class, SyncInCombatS2C::new, SyncInCombatS2C::toByte, SyncInCombatS2C::handle);
        toClient(registrar, SyncLeftclickCooldownS2C.class, SyncLeftclickCooldownS2C::new, SyncLeftclickCooldownS2C::toByte, SyncLeftclickCooldownS2C::handle);
        toClient(registrar, SyncMutationTextureDataS2C.class, SyncMutationTextureDataS2C::new, SyncMutationTextureDataS2C::encode, SyncMutationTextureDataS2C::handle);
        toClient(registrar, SyncNightmareStateS2C.class, SyncNightmareStateS2C::new, SyncNightmareStateS2C::toByte, SyncNightmareStateS2C::handle);
        toClient(registrar, SyncObjectifiedItemS2C.class, SyncObjectifiedItemS2C::new, SyncObjectifiedItemS2C::toByte, SyncObjectifiedItemS2C::handle);
        toClient(registrar, SyncPartialTransformationS2C.class, SyncPartialTransformationS2C::new, SyncPartialTransformationS2C::encode, SyncPartialTransformationS2C::handle);
        toClient(registrar, SyncPathwaySequencePacketS2C.class, SyncPathwaySequencePacketS2C::new, SyncPathwaySequencePacketS2C::encode, SyncPathwaySequencePacketS2C::handle);
        toClient(registrar, SyncPerformanceS2C.class, SyncPerformanceS2C::new, SyncPerformanceS2C::toByte, SyncPerformanceS2C::handle);
        toClient(registrar, SyncPossessedHostS2C.class, SyncPossessedHostS2C::new, SyncPossessedHostS2C::encode, SyncPossessedHostS2C::handle);
        toClient(registrar, SyncProfaneEyesS2C.class, SyncProfaneEyesS2C::new, SyncProfaneEyesS2C::encode, SyncProfaneEyesS2C::handle);
        toClient(registrar, SyncSeedOfFilthS2C.class, SyncSeedOfFilthS2C::new, SyncSeedOfFilthS2C::encode, SyncSeedOfFilthS2C::handle);
        toClient(registrar, SyncShadowConcealmentAlphaS2C.class, SyncShadowConcealmentAlphaS2C::new, SyncShadowConcealmentAlphaS2C::encode, SyncShadowConcealmentAlphaS2C::handle);
        toClient(registrar, SyncShadowSizePacketS2C.class, SyncShadowSizePacketS2C::new, SyncShadowSizePacketS2C::encode, SyncShadowSizePacketS2C::handle);
        toClient(registrar, SyncShouldntRenderHandPacketS2C.class, SyncShouldntRenderHandPacketS2C::new, SyncShouldntRenderHandPacketS2C::toByte, SyncShouldntRenderHandPacketS2C::handle);
        toClient(registrar, SyncShouldntRenderInvisibilityPacketS2C.class, SyncShouldntRenderInvisibilityPacketS2C::new, SyncShouldntRenderInvisibilityPacketS2C::toByte, SyncShouldntRenderInvisibilityPacketS2C::handle);
        toClient(registrar, SyncSinBearingS2C.class, SyncSinBearingS2C::new, SyncSinBearingS2C::encode, SyncSinBearingS2C::handle);
        toClient(registrar, SyncSlotLoadoutS2C.class, SyncSlotLoadoutS2C::new, SyncSlotLoadoutS2C::toByte, SyncSlotLoadoutS2C::handle);
        toClient(registrar, SyncTrinityBodyS2C.class, SyncTrinityBodyS2C::new, SyncTrinityBodyS2C::encode, SyncTrinityBodyS2C::handle);
        toClient(registrar, SyncUndeadSpiritDataS2C.class, SyncUndeadSpiritDataS2C::new, SyncUndeadSpiritDataS2C::encode, SyncUndeadSpiritDataS2C::handle);
        toClient(registrar, SyncWraithFormS2C.class, SyncWraithFormS2C::new, SyncWraithFormS2C::toByte, SyncWraithFormS2C::handle);
        toClient(registrar, ThoughtStealModeS2C.class, ThoughtStealModeS2C::new, ThoughtStealModeS2C::toByte, ThoughtStealModeS2C::handle);
        toClient(registrar, ThoughtsStolenS2C.class, ThoughtsStolenS2C::new, ThoughtsStolenS2C::toByte, ThoughtsStolenS2C::handle);
        // A class should be listed once in total: TYPES keeps one type per class, and two classes
        // with the same simple name would get the same payload id even in different packages.
        toClient(registrar, UpdateEntityLocationS2C.class, UpdateEntityLocationS2C::new, UpdateEntityLocationS2C::toByte, UpdateEntityLocationS2C::handle);

        // Client to server.
        toServer(registrar, AngelWingsToggleC2S.class, AngelWingsToggleC2S::new, AngelWingsToggleC2S::toByte, AngelWingsToggleC2S::handle);
        // Registered with playToServer, so NeoForge accepts these only from client to server and
        // the class's handler runs on the server.
        toServer(registrar, BeginApotheosisC2S.class, BeginApotheosisC2S::new, BeginApotheosisC2S::toByte, BeginApotheosisC2S::handle);
        toServer(registrar, BrewCurseC2S.class, BrewCurseC2S::new, BrewCurseC2S::toByte, BrewCurseC2S::handle);
        toServer(registrar, BuildCodeC2S.class, BuildCodeC2S::new, BuildCodeC2S::toByte, BuildCodeC2S::handle);
        // ClientPathwayMenuC2S starts with Client but goes to the server; only the method called,
        // toClient or toServer, sets the direction.
        toServer(registrar, ClientPathwayMenuC2S.class, ClientPathwayMenuC2S::decode, ClientPathwayMenuC2S::encode, ClientPathwayMenuC2S::handle);
        toServer(registrar, CreateVirtualPersonaC2S.class, CreateVirtualPersonaC2S::new, CreateVirtualPersonaC2S::toBytes, CreateVirtualPersonaC2S::handle);
        toServer(registrar, DarkHorrorC2S.class, DarkHorrorC2S::new, DarkHorrorC2S::encode, DarkHorrorC2S::handle);
        toServer(registrar, DecayControlCycleC2S.class, DecayControlCycleC2S::new, DecayControlCycleC2S::toByte, DecayControlCycleC2S::handle);
        toServer(registrar, DeviantFormSelectC2S.class, DeviantFormSelectC2S::new, DeviantFormSelectC2S::toByte, DeviantFormSelectC2S::handle);
        toServer(registrar, DivineKingdomVolleyC2S.class, DivineKingdomVolleyC2S::new, DivineKingdomVolleyC2S::toByte, DivineKingdomVolleyC2S::handle);
        toServer(registrar, FactionClaimChunkC2S.class, FactionClaimChunkC2S::new, FactionClaimChunkC2S::toBytes, FactionClaimChunkC2S::handle);
        toServer(registrar, FactionSubmitCoinsC2S.class, FactionSubmitCoinsC2S::new, FactionSubmitCoinsC2S::toBytes, FactionSubmitCoinsC2S::handle);
        toServer(registrar, FactionUpgradeC2S.class, FactionUpgradeC2S::new, FactionUpgradeC2S::encode, FactionUpgradeC2S::handle);
        toServer(registrar, IceMagicCycleC2S.class, IceMagicCycleC2S::decode, IceMagicCycleC2S::encode, IceMagicCycleC2S::handle);
        toServer(registrar, IceManipulationCycleC2S.class, IceManipulationCycleC2S::new, IceManipulationCycleC2S::toByte, IceManipulationCycleC2S::handle);
        toServer(registrar, MatterAccelerationSelfLeftClickC2S.class, MatterAccelerationSelfLeftClickC2S::new, MatterAccelerationSelfLeftClickC2S::toByte, MatterAccelerationSelfLeftClickC2S::handle);
        toServer(registrar, MoneyTransactionC2S.class, MoneyTransactionC2S::new, MoneyTransactionC2S::toBytes, MoneyTransactionC2S::handle);
        toServer(registrar, NationOfTheDeadLeftClickC2S.class, NationOfTheDeadLeftClickC2S::new, NationOfTheDeadLeftClickC2S::toByte, NationOfTheDeadLeftClickC2S::handle);
        toServer(registrar, NotaryDrawbackC2S.class, NotaryDrawbackC2S::new, NotaryDrawbackC2S::encode, NotaryDrawbackC2S::handle);
        toServer(registrar, NotaryPaperLeftClickC2S.class, NotaryPaperLeftClickC2S::new, NotaryPaperLeftClickC2S::toByte, NotaryPaperLeftClickC2S::handle);
        toServer(registrar, NotaryUpdateC2S.class, NotaryUpdateC2S::new, NotaryUpdateC2S::encode, NotaryUpdateC2S::handle);
        toServer(registrar, ObjectControlCycleC2S.class, ObjectControlCycleC2S::new, ObjectControlCycleC2S::toByte, ObjectControlCycleC2S::handle);
        toServer(registrar, OpenAbilitiesMenuC2S.class, OpenAbilitiesMenuC2S::new, OpenAbilitiesMenuC2S::encode, OpenAbilitiesMenuC2S::handle);
        toServer(registrar, OpenAbilityLoadoutC2S.class, OpenAbilityLoadoutC2S::new, OpenAbilityLoadoutC2S::encode, OpenAbilityLoadoutC2S::handle);
        toServer(registrar, OpenFactionLeaderboardC2S.class, OpenFactionLeaderboardC2S::new, OpenFactionLeaderboardC2S::encode, OpenFactionLeaderboardC2S::handle);
        toServer(registrar, OpenFactionMapC2S.class, OpenFactionMapC2S::new, OpenFactionMapC2S::encode, OpenFactionMapC2S::handle);
        toServer(registrar, OpenFactionMenuC2S.class, OpenFactionMenuC2S::new, OpenFactionMenuC2S::encode, OpenFactionMenuC2S::handle);
        toServer(registrar, OpenRecipesMenuC2S.class, OpenRecipesMenuC2S::new, OpenRecipesMenuC2S::encode, OpenRecipesMenuC2S::handle);
        toServer(registrar, OpenSlotLoadoutC2S.class, OpenSlotLoadoutC2S::new, OpenSlotLoadoutC2S::toByte, OpenSlotLoadoutC2S::handle);
        toServer(registrar, PerformanceCycleC2S.class, PerformanceCycleC2S::new, PerformanceCycleC2S::toByte, PerformanceCycleC2S::handle);
        toServer(registrar, PoltergeistCycleC2S.class, PoltergeistCycleC2S::new, PoltergeistCycleC2S::toByte, PoltergeistCycleC2S::handle);
        toServer(registrar, ProfaneLanguageCycleC2S.class, ProfaneLanguageCycleC2S::new, ProfaneLanguageCycleC2S::toByte, ProfaneLanguageCycleC2S::handle);
        toServer(registrar, ReleaseStolenAbilityC2S.class, ReleaseStolenAbilityC2S::new, ReleaseStolenAbilityC2S::toByte, ReleaseStolenAbilityC2S::handle);
        toServer(registrar, RequestCooldownSetC2S.class, RequestCooldownSetC2S::new, RequestCooldownSetC2S::toByte, RequestCooldownSetC2S::handle);
        toServer(registrar, RequestEntityLuckC2S.class, RequestEntityLuckC2S::new, RequestEntityLuckC2S::encode, RequestEntityLuckC2S::handle);
        toServer(registrar, RequestLuckFutureTellingOnEntityC2S.class, RequestLuckFutureTellingOnEntityC2S::new, RequestLuckFutureTellingOnEntityC2S::encode, RequestLuckFutureTellingOnEntityC2S::handle);
        toServer(registrar, SealStrengtheningLeftClickC2S.class, SealStrengtheningLeftClickC2S::new, SealStrengtheningLeftClickC2S::toByte, SealStrengtheningLeftClickC2S::handle);
        toServer(registrar, SeedOfFilthCycleC2S.class, SeedOfFilthCycleC2S::decode, SeedOfFilthCycleC2S::encode, SeedOfFilthCycleC2S::handle);
        toServer(registrar, SetAbilityLoadoutC2S.class, SetAbilityLoadoutC2S::new, SetAbilityLoadoutC2S::toByte, SetAbilityLoadoutC2S::handle);
        toServer(registrar, SetCursePresetC2S.class, SetCursePresetC2S::new, SetCursePresetC2S::toByte, SetCursePresetC2S::handle);
        toServer(registrar, SetHonorificNameC2S.class, SetHonorificNameC2S::decode, SetHonorificNameC2S::encode, SetHonorificNameC2S::handle);
        toServer(registrar, SetSlotLoadoutC2S.class, SetSlotLoadoutC2S::new, SetSlotLoadoutC2S::toByte, SetSlotLoadoutC2S::handle);
        toServer(registrar, ShadowOfDeprivationCycleC2S.class, ShadowOfDeprivationCycleC2S::decode, ShadowOfDeprivationCycleC2S::encode, ShadowOfDeprivationCycleC2S::handle);
        toServer(registrar, ShadowSaberC2S.class, ShadowSaberC2S::new, ShadowSaberC2S::toBytes, ShadowSaberC2S::handle);
        toServer(registrar, SirenSongLeftClickC2S.class, SirenSongLeftClickC2S::new, SirenSongLeftClickC2S::toByte, SirenSongLeftClickC2S::handle);
        toServer(registrar, SourceOfCursesCycleC2S.class, SourceOfCursesCycleC2S::new, SourceOfCursesCycleC2S::toByte, SourceOfCursesCycleC2S::handle);
        toServer(registrar, SpeakProfaneSentenceC2S.class, SpeakProfaneSentenceC2S::new, SpeakProfaneSentenceC2S::toByte, SpeakProfaneSentenceC2S::handle);
        toServer(registrar, SpiritVisionC2S.class, SpiritVisionC2S::new, SpiritVisionC2S::toByte, SpiritVisionC2S::handle);
        toServer(registrar, SpiritWorldTraversalC2S.class, SpiritWorldTraversalC2S::new, SpiritWorldTraversalC2S::toByte, SpiritWorldTraversalC2S::handle);
        toServer(registrar, SuggestionRequestC2S.class, SuggestionRequestC2S::new, SuggestionRequestC2S::toByte, SuggestionRequestC2S::handle);
        toServer(registrar, ToggleFactionChatC2S.class, ToggleFactionChatC2S::new, ToggleFactionChatC2S::toByte, ToggleFactionChatC2S::handle);
        toServer(registrar, TornadoSailorC2S.class, TornadoSailorC2S::new, TornadoSailorC2S::toByte, TornadoSailorC2S::handle);
        toServer(registrar, TrinityBodyLeftClickC2S.class, TrinityBodyLeftClickC2S::new, TrinityBodyLeftClickC2S::toByte, TrinityBodyLeftClickC2S::handle);
        toServer(registrar, UndeadControlCycleC2S.class, UndeadControlCycleC2S::new, UndeadControlCycleC2S::toByte, UndeadControlCycleC2S::handle);
        toServer(registrar, UndeadControlLeftClickBlockC2S.class, UndeadControlLeftClickBlockC2S::new, UndeadControlLeftClickBlockC2S::toByte, UndeadControlLeftClickBlockC2S::handle);
        toServer(registrar, UpdateItemInHandC2S.class, UpdateItemInHandC2S::new, UpdateItemInHandC2S::toByte, UpdateItemInHandC2S::handle);
        toServer(registrar, UseAbilityByCombinationC2S.class, UseAbilityByCombinationC2S::new, UseAbilityByCombinationC2S::toByte, UseAbilityByCombinationC2S::handle);
        toServer(registrar, UseAbilityBySlotC2S.class, UseAbilityBySlotC2S::new, UseAbilityBySlotC2S::toByte, UseAbilityBySlotC2S::handle);
        toServer(registrar, UseCurioAbilityC2S.class, UseCurioAbilityC2S::new, UseCurioAbilityC2S::toByte, UseCurioAbilityC2S::handle);
        toServer(registrar, WaterManipulationLeftClickC2S.class, WaterManipulationLeftClickC2S::new, WaterManipulationLeftClickC2S::toByte, WaterManipulationLeftClickC2S::handle);
        // After this returns, TYPES holds every class listed above, and wrap accepts instances of
        // exactly those classes.
        toServer(registrar, WindManipulationLeftClickC2S.class, WindManipulationLeftClickC2S::new, WindManipulationLeftClickC2S::toByte, WindManipulationLeftClickC2S::handle);
    }

    // ---- Sending ----

    public static void sendToServer(Object message) {
        // Sends over the client's connection, so it is for client-side code; wrap throws
        // IllegalArgumentException for a null or unregistered packet before anything is sent.
        PacketDistributor.sendToServer(wrap(message));
    }

    public static void sendToPlayer(Object message, ServerPlayer player) {
        // Message first, player second; Channel.sendToPlayer takes them the other way round.
        PacketDistributor.sendToPlayer(player, wrap(message));
    }

    public static void sendToAllPlayers(Object message) {
        // Goes to every player connected to the server.
        PacketDistributor.sendToAllPlayers(wrap(message));
    }

    /** Players whose view reaches the entity, not the entity itself. */
    public static void sendToTracking(Entity entity, Object message) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, wrap(message));
    }

    /** Players whose view reaches the entity, and the entity itself when it is a player. */
    public static void sendToTrackingEntityAndSelf(Entity entity, Object message) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, wrap(message));
    }

    /** Instance forms of the sends, target first. */
    public static final class Channel {
        /**
         * Private, so INSTANCE is the only Channel.
         */
        private Channel() {
        }

        public void sendToPlayer(ServerPlayer player, Object message) {
            // Swaps the arguments back into this class's order.
            LOTMNetworkHandler.sendToPlayer(message, player);
        }

        public void sendToPlayersTrackingEntityAndSelf(Entity entity, Object message) {
            LOTMNetworkHandler.sendToTrackingEntityAndSelf(entity, message);
        }
    }

    /** The payload a packet object travels in. */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload wrap(Object message) {
        // Fails with a clear message here rather than with a NullPointerException from getClass.
        if (message == null) {
            throw new IllegalArgumentException("Cannot send a null packet");
        }
        // The unchecked cast holds because add stores each PacketType under its own packet class,
        // so the type found for message.getClass() takes exactly this message's class.
        PacketType<Object> type = (PacketType<Object>) TYPES.get(message.getClass());
        // Null when the event has not run yet, when the class was never passed to toClient or
        // toServer, or when the object is a subclass of a registered class.
        if (type == null) {
            throw new IllegalArgumentException("Packet " + message.getClass().getName()
                    + " is not registered; the payload registration event has not run or does not list it");
        }
        // The payload carries the type's id, which is how NeoForge picks the codec that writes it.
        return new Payload<>(type.id, message);
    }

    // ---- Registration ----

    private static <T> void toClient(PayloadRegistrar registrar, Class<T> packetClass, Function<FriendlyByteBuf, T> decoder,
                                     BiConsumer<T, FriendlyByteBuf> encoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // The same PacketType gives the registrar its id and codec and is the one wrap later finds
        // in TYPES, so sending and receiving a class share one codec.
        PacketType<T> type = add(packetClass, decoder, encoder, handler);
        // type::handle fits the registrar's handler shape, taking the Payload and NeoForge's
        // IPayloadContext.
        registrar.playToClient(type.id, type.codec, type::handle);
    }

    private static <T> void toServer(PayloadRegistrar registrar, Class<T> packetClass, Function<FriendlyByteBuf, T> decoder,
                                     BiConsumer<T, FriendlyByteBuf> encoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        PacketType<T> type = add(packetClass, decoder, encoder, handler);
        // As in toClient, but for payloads the client sends to the server.
        registrar.playToServer(type.id, type.codec, type::handle);
    }

    private static <T> PacketType<T> add(Class<T> packetClass, Function<FriendlyByteBuf, T> decoder,
                                         BiConsumer<T, FriendlyByteBuf> encoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // Builds the id and codec at once, so a class name that yields an invalid id path makes
        // ResourceLocation.fromNamespaceAndPath throw here, during registration.
        PacketType<T> type = new PacketType<>(packetClass, decoder, encoder, handler);
        // put replaces any earlier type for the same class.
        TYPES.put(packetClass, type);
        return type;
    }

    /**
     * Snake case of a class name: SyncPathwaySequencePacketS2C becomes
     * sync_pathway_sequence_packet_s2c. A capital starts a new word after a lower-case letter, or
     * after a capital when a lower-case letter follows it.
     */
    private static String payloadPath(Class<?> packetClass) {
        // getSimpleName drops the package and any enclosing class, so only the class's own name
        // shapes the id.
        String name = packetClass.getSimpleName();
        StringBuilder path = new StringBuilder();
        // Trace for LinkFXS2C: F follows lower-case k, so an underscore goes before it; X and S
        // follow capitals with no lower-case letter after them, and C follows the digit 2, which
        // is neither case, so the result is link_fxs2c.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && i > 0) {
                char before = name.charAt(i - 1);
                boolean lowerNext = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                // The second test splits an acronym from the word after it: in HTTPServer the S
                // follows capital P and is followed by lower-case e, giving http_server.
                if (Character.isLowerCase(before) || (Character.isUpperCase(before) && lowerNext)) {
                    path.append('_');
                }
            }
            path.append(Character.toLowerCase(c));
        }
        // Using Locale.ROOT keeps the id the same whatever the machine's default locale is.
        return path.toString().toLowerCase(Locale.ROOT);
    }

    /** A packet object inside a payload of its class's type. */
    private record Payload<T>(CustomPacketPayload.Type<Payload<T>> type, T message) implements CustomPacketPayload {
    }

    /** One registered packet class: its payload type, codec and handler. */
    private static final class PacketType<T> {
        /**
         * The one id for this class, shared by the codec and every Payload it decodes, so wrap and
         * decode produce payloads of the same type.
         */
        private final CustomPacketPayload.Type<Payload<T>> id;
        /**
         * Built over RegistryFriendlyByteBuf, which extends FriendlyByteBuf, so the packet's own
         * reader and writer receive the buffer as it is.
         */
        private final StreamCodec<RegistryFriendlyByteBuf, Payload<T>> codec;
        /**
         * The packet class's own handler, taking the packet and a supplier of
         * NetworkEvent.Context.
         */
        private final BiConsumer<T, Supplier<NetworkEvent.Context>> handler;

        private PacketType(Class<T> packetClass, Function<FriendlyByteBuf, T> decoder,
                           BiConsumer<T, FriendlyByteBuf> encoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
            // For example, BuildCodeS2C gets lotm:build_code_s2c.
            this.id = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, payloadPath(packetClass)));
            // Writing puts only the message on the wire, not the type; reading wraps what the
            // reader returns in a Payload with this class's id. The reading lambda names the final
            // field id, which Java accepts only once id is assigned, so this statement has to stay
            // below the one that sets id.
            this.codec = StreamCodec.of((buf, payload) -> encoder.accept(payload.message(), buf),
                    buf -> new Payload<>(id, decoder.apply(buf)));
            this.handler = handler;
        }

        /** The context is made once per delivery, so every get() of the supplier sees the same one. */
        private void handle(Payload<T> payload, IPayloadContext payloadContext) {
            // A new context for each delivered payload, built from NeoForge's context for that one
            // message.
            NetworkEvent.Context context = new NetworkEvent.Context(payloadContext);
            // The handler gets the decoded packet object itself, not the Payload around it.
            handler.accept(payload.message(), () -> context);
        }
    }
}
