package net.prinovan.lotm.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Unsettling chat lines sent to a single player: the voices a Listener picks up from the
 * monsters around, and the whispers of a failing mind. Only the one player sees them.
 */
public final class SpamClass {

    /**
     * Both lists must stay non-empty, because nextInt(0) throws. List.of makes them immutable.
     */
    private static final List<String> MONSTER_LINES = List.of(
            "...can you hear us...",
            "Open the door. Let us in.",
            "Flesh... so much warm flesh...",
            "We are always listening. Always.",
            "Come closer. Closer.",
            "Your secrets taste sweet.",
            "Feed us. Feed us. Feed us.",
            "The whispers never stop, do they?");

    private static final List<String> SANITY_LINES = List.of(
            "Something is standing behind you.",
            "Did the wall just breathe?",
            "You hear your own name, spoken by no one.",
            "The shadows are longer than they should be.",
            "Your heartbeat does not sound like yours.",
            "Are you sure you are awake?",
            "Someone is counting your steps.");

    private SpamClass() {
    }

    /** A random voice of the monsters, in dark red italics. */
    public static void sendMonsterMessage(Player player) {
        // nextInt(size) gives 0 to size - 1, so every line can be drawn and none past the end. The
        // draw uses the player's own random source.
        String line = MONSTER_LINES.get(player.getRandom().nextInt(MONSTER_LINES.size()));
        // A system message goes to this player alone, not to the server chat.
        player.sendSystemMessage(Component.literal(line).withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }

    /** A random whisper of the failing mind, in dark purple italics. */
    public static void sendSanityMessage(Player player) {
        String line = SANITY_LINES.get(player.getRandom().nextInt(SANITY_LINES.size()));
        player.sendSystemMessage(Component.literal(line).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
    }
}
