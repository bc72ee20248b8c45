/*
 * Carries a list of text labels and a selected index to the client, which then opens the deviant
 * form screen with them. The encoded form is an int count, then each label through the component
 * stream codec, then the selected int. Encoding and decoding mirror each other, and handle queues
 * the screen opening on the client dist.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenDeviantFormScreenS2C {
    private final List<Component> labels;
    private final int selected;

    public OpenDeviantFormScreenS2C(List<Component> labels, int selected) {
        this.labels = labels;
        this.selected = selected;
    }

    /**
     * The stream codec takes a RegistryFriendlyByteBuf, so the buffer passed in must really be
     * one. Otherwise the cast throws ClassCastException.
     */
    public OpenDeviantFormScreenS2C(FriendlyByteBuf buf) {
        int count = buf.readInt();
        this.labels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            this.labels.add(ComponentSerialization.TRUSTED_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf));
        }
        this.selected = buf.readInt();
    }

    /**
     * Must stay in step with the buffer constructor: the count first, then each label, then
     * selected.
     */
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(labels.size());
        for (Component label : labels) {
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, label);
        }
        buf.writeInt(selected);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The screen opening is queued through enqueueWork instead of running directly here.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openDeviantFormScreen(labels, selected)));
        return true;
    }
}
