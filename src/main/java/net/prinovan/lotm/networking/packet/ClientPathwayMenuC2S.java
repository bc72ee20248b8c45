/*
 * Handles a client's request to open the pathway menu on the server. The message has no fields, so
 * encode writes nothing and decode only builds a new instance. handle works on the sender's work
 * queue: it reads the player's pathway and sequence and sends a SequenceActingInfoS2C with acting
 * snapshots. It then sends an OpenPathwayScreenS2C with the pathway's name, description, image,
 * color, honorific lines, per-sequence text, a permanent death chance and an apotheosis flag.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.acting_data.SequenceActingSnapshot;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.CorpseCollector.CorpseCollectorTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.screen.util.PathwayData;
import net.prinovan.lotm.screen.util.PathwayDataLoader;
import net.prinovan.lotm.util.BeyonderUtil;

public class ClientPathwayMenuC2S {

    public static void encode(ClientPathwayMenuC2S msg, FriendlyByteBuf buf) {

    }

    public static ClientPathwayMenuC2S decode(FriendlyByteBuf buf) {
        return new ClientPathwayMenuC2S();
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!BeyonderUtil.isBeyonder(player)) {
                // A non-Beyonder still gets a screen: sequence -1, empty strings, white, a death
                // chance of -1 and hasPathway false, followed by an empty acting map.
                LOTMNetworkHandler.sendToPlayer(new OpenPathwayScreenS2C(
                        -1, "", "", "", "", "white",
                        new ArrayList<>(),
                        new LinkedHashMap<>(),
                        -1f, false, false
                ), player);
                LOTMNetworkHandler.sendToPlayer(
                        new SequenceActingInfoS2C(new LinkedHashMap<>()), player);
                return;
            }

            BeyonderClass pathway = BeyonderUtil.getPathway(player);
            // requireNonNull throws if a Beyonder has no pathway, so a pathway is expected here.
            String pathwayName = BeyonderUtil.getPathwayName(Objects.requireNonNull(pathway));
            PathwayData data = PathwayDataLoader.loadPathway(pathwayName);

            List<String> honorificLines = new ArrayList<>(HonorificUtils.getStoredLines(player));
            int playerSequence = BeyonderUtil.getSequence(player);

            Map<Integer, String> visibleInfo = new LinkedHashMap<>();
            Map<Integer, SequenceActingSnapshot> visibleActingInfo = new LinkedHashMap<>();
            // The loop counts down from 9 to the player's own sequence, so a player at 7 gets
            // entries for 9, 8 and 7; missing text becomes an empty string.
            for (int seq = 9; seq >= playerSequence; seq--) {
                String text = data.sequenceInfo.get(seq);
                visibleInfo.put(seq, text != null ? text : "");
                // A snapshot is built only for indices that exist in pathway.sequences(), so a
                // sequence at or past its size gets text but no acting data.
                if (seq < pathway.sequences().size()) {
                    visibleActingInfo.put(seq, ActingUtils.buildActingSnapshot(
                            player, (SequenceClass) pathway.sequences().get(seq)));
                }
            }

            LOTMNetworkHandler.sendToPlayer(new SequenceActingInfoS2C(visibleActingInfo), player);

            // -1 marks the chance as not applicable. It is replaced only for the corpse collector
            // pathway at sequence 4 or lower, or while the reincarnation flag in persistent data
            // is set.
            float permanentDeathChance = -1.0f;
            boolean regaining = player.getPersistentData()
                    .getBoolean("corpseCollectorReincarnationSequenceAdder");
            if (pathway == BeyonderClassInit.CORPSECOLLECTOR.get() && (playerSequence <= 4 || regaining)) {
                // The chance is scaled by 100 before sending, so 0.25 is sent as 25.0.
                permanentDeathChance = (float) (CorpseCollectorTickLayer.getPermanentDeathChance(player) * 100);
            }
            boolean canBeginApotheosis = BeyonderCharacteristic.isReadyForApotheosis(player);

            LOTMNetworkHandler.sendToPlayer(new OpenPathwayScreenS2C(
                    playerSequence,
                    data.name,
                    ((Component) pathway.sequenceNames().get(playerSequence)).getString(),
                    data.description,
                    data.imagePath,
                    pathway.getColorFormatting().getName(),
                    honorificLines,
                    visibleInfo,
                    permanentDeathChance,
                    true,
                    canBeginApotheosis
            ), player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}
