/*
 * Client-only helpers that open the mod's screens from packet data, each building one screen and
 * installing it with Minecraft.setScreen. Most take their border from resolveBorderColor, which
 * turns the local player's current pathway color into an opaque ARGB value and falls back to a
 * fixed default. A few reshape their input first: the pathway screen turns a color name and image
 * path into a ChatFormatting and a ResourceLocation, the recipes screen converts wire records into
 * RecipeInfo, and the ability loadout screen inverts its combination map.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.screen.AbilityLoadoutScreen;
import net.prinovan.lotm.screen.CurseBrewingScreen;
import net.prinovan.lotm.screen.DeviantFormScreen;
import net.prinovan.lotm.screen.FactionInfoScreen;
import net.prinovan.lotm.screen.FactionLeaderboardScreen;
import net.prinovan.lotm.screen.FactionMapScreen;
import net.prinovan.lotm.screen.NotaryContractScreen;
import net.prinovan.lotm.screen.PathwayScreen;
import net.prinovan.lotm.screen.ProfaneSentenceScreen;
import net.prinovan.lotm.screen.RecipesScreen;
import net.prinovan.lotm.screen.SlotLoadoutScreen;
import net.prinovan.lotm.screen.StolenAbilitiesScreen;
import net.prinovan.lotm.screen.VirtualPersonaCreationScreen;
import net.prinovan.lotm.screen.util.RecipeInfo;

public final class ClientScreenHandlers {
    private ClientScreenHandlers() {
    }

    public static void openPathwayScreen(int sequence, String pathwayName, String sequenceName,
                                         String description, String imagePath, String colorFormatting,
                                         List<String> honorificLines, Map<Integer, String> sequenceInfo,
                                         float permanentDeathChance, boolean hasPathway, boolean canBeginApotheosis) {
        // getByName returns null for an unknown name, and the screen then uses white; the
        // non-Beyonder packet sends "white" explicitly.
        ChatFormatting formatting = ChatFormatting.getByName(colorFormatting);
        if (formatting == null) formatting = ChatFormatting.WHITE;
        // An image is resolved only when hasPathway is true and the path is non-empty; the path is
        // placed under the lotm namespace, otherwise the screen gets null.
        ResourceLocation image = hasPathway && imagePath != null && !imagePath.isEmpty()
                ? ResourceLocation.fromNamespaceAndPath("lotm", imagePath) : null;
        Minecraft.getInstance().setScreen(new PathwayScreen(
                sequence, pathwayName, sequenceName, description, image, formatting,
                honorificLines, sequenceInfo, permanentDeathChance, hasPathway, canBeginApotheosis));
    }

    /**
     * Unlike the pathway screen, which gets its color from the packet, this screen and the later
     * ones use resolveBorderColor.
     */
    public static void openVirtualPersonaCreationScreen(int held, int max, boolean canChooseSequence, int strongestSequence) {
        Minecraft.getInstance().setScreen(new VirtualPersonaCreationScreen(
                resolveBorderColor(), held, max, canChooseSequence, strongestSequence));
    }

    public static void openStolenAbilitiesScreen(List<String> abilityRegistryNames, List<Integer> remainingTicks) {
        Minecraft.getInstance().setScreen(new StolenAbilitiesScreen(abilityRegistryNames, remainingTicks));
    }

    public static void openDeviantFormScreen(List<Component> labels, int selected) {
        Minecraft.getInstance().setScreen(new DeviantFormScreen(labels, selected));
    }

    public static void openNotaryScreen(InteractionHand hand) {
        Minecraft.getInstance().setScreen(new NotaryContractScreen(hand));
    }

    public static void openFactionScreen(boolean inFaction, String factionName, List<String> lines,
                                         List<Integer> colors, List<Boolean> bold, List<Integer> kinds,
                                         boolean factionChatEnabled, boolean isLeader) {
        Minecraft.getInstance().setScreen(new FactionInfoScreen(
                resolveBorderColor(), inFaction, factionName, lines, colors, bold, kinds, factionChatEnabled, isLeader));
    }

    public static void openFactionMapScreen(int centerX, int centerZ, int scale, byte[] terrain,
                                            int chunkMinX, int chunkMinZ, int chunkCountX, int chunkCountZ,
                                            List<Integer> factionColors, int[] factionGrid) {
        Minecraft.getInstance().setScreen(new FactionMapScreen(
                resolveBorderColor(), centerX, centerZ, scale, terrain, chunkMinX, chunkMinZ,
                chunkCountX, chunkCountZ, factionColors, factionGrid));
    }

    public static void openFactionLeaderboardScreen(List<String> killNames, List<Long> killValues,
                                                    List<String> chunkNames, List<Long> chunkValues) {
        Minecraft.getInstance().setScreen(new FactionLeaderboardScreen(
                resolveBorderColor(), killNames, killValues, chunkNames, chunkValues));
    }

    /**
     * Each WireRecipe is copied field by field into a RecipeInfo, keeping the list order; the list
     * is sized up front to the recipe count.
     */
    public static void openRecipesScreen(List<OpenRecipesScreenS2C.WireRecipe> recipes) {
        List<RecipeInfo> infos = new ArrayList<>(recipes.size());
        for (OpenRecipesScreenS2C.WireRecipe r : recipes) {
            infos.add(new RecipeInfo(r.pathwayId, r.pathwayDisplay, r.pathwayColor, r.sequence,
                    r.sequenceName, r.flask, r.main, r.supp));
        }
        Minecraft.getInstance().setScreen(new RecipesScreen(resolveBorderColor(), infos));
    }

    public static void openAbilityLoadoutScreen(List<String> abilityIds, List<String> abilityDescriptionIds, Map<String, String> combinationToAbility) {
        // The incoming map is keyed by combination and is inverted to be keyed by ability. If two
        // combinations name the same ability, the one iterated last wins, and HashMap iteration
        // order is unspecified.
        Map<String, String> abilityToCombination = new HashMap<>();
        for (Map.Entry<String, String> entry : combinationToAbility.entrySet()) {
            abilityToCombination.put(entry.getValue(), entry.getKey());
        }
        Minecraft.getInstance().setScreen(new AbilityLoadoutScreen(
                resolveBorderColor(), abilityIds, abilityDescriptionIds, abilityToCombination));
    }

    public static void openSlotLoadoutScreen(List<String> abilityIds, List<String> scribedIds, Map<Integer, Map<Integer, String>> loadout) {
        Minecraft.getInstance().setScreen(new SlotLoadoutScreen(
                resolveBorderColor(), abilityIds, scribedIds, loadout));
    }

    public static void openCurseBrewingScreen(int budget, int sequence, int spirituality,
                                              List<String> availableCurseIds, List<String> presets) {
        Minecraft.getInstance().setScreen(new CurseBrewingScreen(
                resolveBorderColor(), budget, sequence, spirituality, availableCurseIds, presets));
    }

    public static void openProfaneSentenceScreen(int sequence, int spirituality, List<String> availableWordIds) {
        Minecraft.getInstance().setScreen(new ProfaneSentenceScreen(
                resolveBorderColor(), sequence, spirituality, availableWordIds));
    }

    // Border color used when the local player has no pathway color to show.
    private static final int DEFAULT_BORDER = 0xFF3B5BFF;

    /**
     * Walks player, BeyonderHolder, current class and formatting, and returns DEFAULT_BORDER at
     * the first missing link; otherwise it returns the pathway's chat color with full alpha.
     */
    private static int resolveBorderColor() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return DEFAULT_BORDER;
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(mc.player);
        if (holder == null) return DEFAULT_BORDER;
        BeyonderClass pathway = holder.getCurrentClass();
        if (pathway == null) return DEFAULT_BORDER;
        ChatFormatting fmt = pathway.getColorFormatting();
        // Format codes such as BOLD have no color, so getColor can return null here.
        Integer rgb = fmt == null ? null : fmt.getColor();
        // ChatFormatting colors are 24-bit RGB, so OR-ing with 0xFF000000 adds an opaque alpha
        // byte; for example, 0xFF5555 becomes 0xFFFF5555.
        return rgb == null ? DEFAULT_BORDER : 0xFF000000 | rgb;
    }
}
