// Stand-in for the host's net.minecraft.network.protocol.game.ClientGamePacketListener: the client side that handles
// the game packets the server sends.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleInitializeBorder(ClientboundInitializeBorderPacket packet);

    void handleMerchantOffers(ClientboundMerchantOffersPacket packet);

    void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet);

    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);

    void setTitleText(ClientboundSetTitleTextPacket packet);

    void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet);
}
