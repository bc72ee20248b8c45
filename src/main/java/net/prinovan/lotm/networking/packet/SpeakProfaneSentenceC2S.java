/*
 * Client sends a profane-language sentence as word ids plus a flag. The server checks that the
 * sender may use the Profane Language ability and that it is not on cooldown. It then maps the ids
 * to ProfaneWord values and either prepares the sentence or speaks it. Only a speak that
 * ProfaneSentence.speak reports as successful is passed on to CurseEvents and
 * MarauderPrometheusUtil as an ability use.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEvents;
import net.prinovan.lotm.util.MarauderPrometheusUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneWord;

/**
 * Sends a profane-language sentence as word ids. {@code prepare} = true prepares
 * the sentence; {@code false} speaks it.
 */
public class SpeakProfaneSentenceC2S {
    private final List<String> wordIds;
    private final boolean prepare;

    public SpeakProfaneSentenceC2S(List<String> wordIds, boolean prepare) {
        this.wordIds = wordIds;
        this.prepare = prepare;
    }

    public SpeakProfaneSentenceC2S(FriendlyByteBuf buf) {
        // Reads at most 16 ids, each up to 32 characters; readUtf throws on a longer id.
        int size = Math.min(buf.readVarInt(), 16); // hard cap on word count
        this.wordIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            this.wordIds.add(buf.readUtf(32));
        }
        this.prepare = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(wordIds.size());
        for (String id : wordIds) {
            // Matches the 32-character read bound; writeUtf throws on a longer id.
            buf.writeUtf(id, 32);
        }
        buf.writeBoolean(prepare);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        var ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Both gates apply to prepare and speak alike, and a failed check drops the packet
            // with no message.
            if (player == null || !BeyonderUtil.canUseAbility(player, ItemInit.PROFANE_LANGUAGE.get())) return;
            if (SimpleAbilityItem.isOnCooldown(player, ItemInit.PROFANE_LANGUAGE.get())) return;
            if (prepare) {
                ProfaneSentence.prepare(player, parseWords());
            } else if (ProfaneSentence.speak(player, parseWords())) {
                CurseEvents.onAbilityUse(player);
                MarauderPrometheusUtil.recordAbilityUse(player, ItemInit.PROFANE_LANGUAGE.get());
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Unknown ids are dropped while order and duplicates are kept, so ids [known, unknown, known]
     * give a two-word list. Each call builds a fresh list.
     */
    private List<ProfaneWord> parseWords() {
        List<ProfaneWord> words = new ArrayList<>();
        for (String id : wordIds) {
            ProfaneWord word = ProfaneWord.byId(id);
            if (word != null) words.add(word);
        }
        return words;
    }
}
