// Stand-in for the host's net.minecraft.network.chat.PlayerChatMessage: a chat message from a player (sender,
// the text sent, and the component shown, when it was decorated).
package net.minecraft.network.chat;

import java.util.UUID;

/**
 * The game's record also holds the signature, link and filter mask.
 */
public record PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent) {
    /** The component shown: the decorated one if any, else the text as sent. */
    public Component decoratedContent() {
        return unsignedContent != null ? unsignedContent : Component.literal(signedContent);
    }
}
