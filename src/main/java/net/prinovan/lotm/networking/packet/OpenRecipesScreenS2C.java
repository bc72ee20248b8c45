/*
 * Sends a player's unlocked recipes from server to client and opens the recipe screen with them.
 * encode writes a varint count, then for each recipe three strings, a varint sequence, a string,
 * the flask stack and two length-prefixed stack lists, and decode must read the same fields in
 * exactly that order. Both methods cast the buffer to RegistryFriendlyByteBuf for the item-stack
 * codec, so the buffer passed in must be that type. handle queues work that turns each WireRecipe
 * into a RecipeInfo and picks a border color from the local player's current pathway.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.screen.RecipesScreen;
import net.prinovan.lotm.screen.util.RecipeInfo;

/**
 * Server → Client: the player's unlocked potion-cauldron recipes.
 *
 * Each recipe carries pathway id, display name, color, sequence, sequence name,
 * flask and the main and supplementary ingredients.
 * The reset potion is sent with pathwayId "reset".
 */
public class OpenRecipesScreenS2C {

    /**
     * One recipe as sent on the wire; the constructor keeps the passed lists by reference rather
     * than copying them.
     */
    public static class WireRecipe {
        public final String pathwayId;
        public final String pathwayDisplay;
        public final String pathwayColor;
        public final int sequence;
        public final String sequenceName;
        public final ItemStack flask;
        public final List<ItemStack> main;
        public final List<ItemStack> supp;

        public WireRecipe(String pathwayId, String pathwayDisplay, String pathwayColor,
                          int sequence, String sequenceName,
                          ItemStack flask, List<ItemStack> main, List<ItemStack> supp) {
            this.pathwayId = pathwayId;
            this.pathwayDisplay = pathwayDisplay;
            this.pathwayColor = pathwayColor;
            this.sequence = sequence;
            this.sequenceName = sequenceName;
            this.flask = flask;
            this.main = main;
            this.supp = supp;
        }
    }

    private final List<WireRecipe> recipes;

    public OpenRecipesScreenS2C(List<WireRecipe> recipes) {
        this.recipes = recipes;
    }

    /**
     * Uses the optional item-stack codec, so an empty flask or ingredient stack can be written
     * without failing.
     */
    public static void encode(OpenRecipesScreenS2C msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.recipes.size());
        for (WireRecipe r : msg.recipes) {
            buf.writeUtf(r.pathwayId);
            buf.writeUtf(r.pathwayDisplay);
            buf.writeUtf(r.pathwayColor);
            buf.writeVarInt(r.sequence);
            buf.writeUtf(r.sequenceName);
            ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, r.flask);
            // Each list is preceded by its size so decode knows how many stacks to read; for
            // example, two main ingredients write 2 and then two stacks.
            buf.writeVarInt(r.main.size());
            for (ItemStack it : r.main) ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, it);
            buf.writeVarInt(r.supp.size());
            for (ItemStack it : r.supp) ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, it);
        }
    }

    public static OpenRecipesScreenS2C decode(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // The count read from the buffer is also used as the list's initial capacity.
        List<WireRecipe> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String pid = buf.readUtf();
            String disp = buf.readUtf();
            String color = buf.readUtf();
            int seq = buf.readVarInt();
            String seqName = buf.readUtf();
            ItemStack flask = ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
            int mainCount = buf.readVarInt();
            List<ItemStack> main = new ArrayList<>(mainCount);
            for (int j = 0; j < mainCount; j++) main.add(ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf));
            int suppCount = buf.readVarInt();
            List<ItemStack> supp = new ArrayList<>(suppCount);
            for (int j = 0; j < suppCount; j++) supp.add(ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf));
            // The decoded lists are handed to the new WireRecipe as they are.
            list.add(new WireRecipe(pid, disp, color, seq, seqName, flask, main, supp));
        }
        return new OpenRecipesScreenS2C(list);
    }

    /**
     * Returns true as soon as the work is queued; the screen only opens once that queued work
     * runs.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            List<RecipeInfo> infos = new ArrayList<>(this.recipes.size());
            for (WireRecipe r : this.recipes) {
                infos.add(new RecipeInfo(
                        r.pathwayId, r.pathwayDisplay, r.pathwayColor,
                        r.sequence, r.sequenceName,
                        r.flask, r.main, r.supp));
            }
            // The color is resolved inside the queued work, so it reflects the player's pathway at
            // the moment the screen is built.
            int borderColor = resolveBorderColor();
            Minecraft.getInstance().setScreen(new RecipesScreen(borderColor, infos));
        });
        return true;
    }

    /**
     * Falls back to the same opaque color if there is no player, no holder, no current pathway, no
     * formatting, or a formatting without a color.
     */
    private int resolveBorderColor() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0xFF3B5BFF;

        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(mc.player);
        if (holder == null) return 0xFF3B5BFF;

        BeyonderClass pathway = holder.getCurrentClass();
        if (pathway == null) return 0xFF3B5BFF;

        ChatFormatting fmt = pathway.getColorFormatting();
        Integer rgb = fmt == null ? null : fmt.getColor();
        // ChatFormatting.getColor gives a 24-bit RGB value, so the OR adds a full alpha byte; for
        // example, 0x55FFFF becomes 0xFF55FFFF.
        return rgb == null ? 0xFF3B5BFF : (0xFF000000 | rgb);
    }
}
