package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DeviantForm;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.SlotLoadout;
import net.prinovan.lotm.util.TinderUtil;

/**
 * Client-to-server, no payload: opens the quick menu (the ability wheel loadout). The answer is an
 * {@link OpenSlotLoadoutScreenS2C} with the same abilities {@link SlotLoadout} lets the player bind.
 */
public class OpenSlotLoadoutC2S {

    public OpenSlotLoadoutC2S() {
    }

    public OpenSlotLoadoutC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    /**
     * Own abilities are the current sequence's abilities, the deviant form's and any borrowed with
     * Tinder; scribed abilities are listed apart, since casting them spends a scribed use. The
     * loadout is synced first, so the client data the screen reloads from matches it.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            if (holder == null || holder.getCurrentClass() == null) {
                player.sendSystemMessage(Component.literal("You don't have a pathway"));
                return;
            }

            // Linked sets drop an ability listed twice, say in the sequence and the deviant form.
            // They also keep first-seen order for the screen.
            Set<String> own = new LinkedHashSet<>();
            SimpleContainer container = holder.getCurrentClass().getAbilityItemsContainer(holder.getSequence(), player);
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                // Empty container slots are skipped.
                if (!stack.isEmpty()) {
                    addId(own, stack.getItem());
                }
            }
            for (Item ability : DeviantForm.getFormAbilities(player)) {
                addId(own, ability);
            }
            for (Item ability : TinderUtil.borrowedAbilities(player)) {
                // Ally Maker is left out of the borrowed and scribed lists, but not out of the
                // sequence's own abilities.
                if (ability != ItemInit.ALLY_MAKER.get()) addId(own, ability);
            }

            // A separate set, so one ability may appear among both own and scribed.
            Set<String> scribed = new LinkedHashSet<>();
            for (Item ability : ScribedUtils.getAllAbilities(player)) {
                if (ability != ItemInit.ALLY_MAKER.get()) addId(scribed, ability);
            }

            // Synced before sending, so the screen and the client data agree on the loadout.
            SlotLoadout.sync(player);
            LOTMNetworkHandler.sendToPlayer(new OpenSlotLoadoutScreenS2C(
                    new ArrayList<>(own), new ArrayList<>(scribed), SlotLoadout.getLoadout(player)), player);
        });
        context.setPacketHandled(true);
        return true;
    }

    private static void addId(Set<String> ids, Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        // An item with no registry key is left out.
        if (key != null) {
            ids.add(key.toString());
        }
    }
}
