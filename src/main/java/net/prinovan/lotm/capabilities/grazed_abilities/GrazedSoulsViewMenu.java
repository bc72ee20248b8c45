/*
 * A read-only 9x5 chest-style menu that shows a player's grazed souls as display item stacks and
 * turns clicks on them into server-side actions. The constructor builds the 45 soul slots from the
 * given soul list, then adds the player's main inventory and hotbar below them. Each soul stack
 * carries its soul's UUID in its custom tag. clicked() reads that UUID back and looks the soul up
 * again in the player's current grazed soul list. Actions that remove a soul call
 * rebuildContainer(), which re-reads that list and redraws every soul slot.
 */
package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class GrazedSoulsViewMenu extends AbstractContainerMenu {

    /**
     * Holds the display stacks: slot i shows the i-th soul of the list used at the last build, and
     * slots past the last soul stay empty.
     */
    private final SimpleContainer soulContainer;
    /**
     * buildSoulStack reads this for the pathway checks and dependant state, and rebuildContainer
     * reads this player's souls.
     */
    private final Player player;
    /**
     * Matches the 9x5 grid, so souls after the 45th are never shown.
     */
    private static final int SOUL_SLOTS = 45;

    public GrazedSoulsViewMenu(int containerId, Inventory playerInventory, List<GrazedSoulHolder> souls, Player player) {
        super(MenuType.GENERIC_9x5, containerId);

        this.player = player;
        // Must run after this.player is set, because buildSoulStack passes player to BeyonderUtil
        // and DepravedDependants.
        this.soulContainer = buildSoulContainer(souls);

        for (int i = 0; i < SOUL_SLOTS; ++i) {
            // Column is i % 9 and row is i / 9, 18 pixels apart from (8, 18); slot 10 lands at
            // x=26, y=36. Both overrides return false, so normal slot handling can neither take
            // nor insert a stack.
            addSlot(new Slot(this.soulContainer, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                public boolean mayPickup(Player player) {
                    return false;
                }
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        // Inventory indices 9..35 become menu slot ids 45..71, and the hotbar indices 0..8 below
        // become ids 72..80.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 103 + i * 18));
            }
        }
        for (int k = 0; k < 9; ++k) {
            this.addSlot(new Slot(playerInventory, k, 8 + k * 18, 161));
        }

    }


    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // This override never calls super.clicked, so clicks on any other id, including the player
        // inventory slots, do nothing in this menu.
        if (slotId >= 0 && slotId < SOUL_SLOTS) {
            ItemStack clicked = soulContainer.getItem(slotId);
            // Empty slots and stacks without tag data are skipped before the UUID is read.
            if (clicked.isEmpty() || ItemNbt.getTag(clicked) == null) return;

            if (!ItemNbt.hasTag(clicked) || !ItemNbt.getTag(clicked).hasUUID("GrazedSoulUUID")) return;
            // The client stops here, so every action below runs only on the server.
            if (player.level().isClientSide()) return;

            UUID soulUUID = ItemNbt.getTag(clicked).getUUID("GrazedSoulUUID");
            // The soul is looked up again in the player's current data, so a soul removed since
            // the last redraw gives null and the click is ignored.
            GrazedSoulHolder soul = GrazedUtils.getGrazedSouls(player).stream()
                    .filter(s -> s.getSoulUUID().equals(soulUUID))
                    .findFirst()
                    .orElse(null);

            if (soul == null) return;

            if (clickType == ClickType.PICKUP) {
                // Under PICKUP, button 0 is a left click and button 1 a right click.
                if (button == 0) {
                    // Give ability items
                    for (Item ability : soul.getSelectedAbilities()) {
                        // Only the main items list is scanned, so a copy in armor or offhand does
                        // not count, while any stack of that item counts whatever soul UUID it
                        // carries.
                        boolean alreadyHas = player.getInventory().items.stream()
                                .anyMatch(stack -> !stack.isEmpty() && stack.is(ability));

                        if (alreadyHas) continue;
                        ItemStack abilityStack = new ItemStack(ability);
                        ItemNbt.getOrCreateTag(abilityStack).putUUID("GrazedSoulUUID", soul.getSoulUUID());
                        // If addItem cannot place the whole stack, the stack is dropped at the
                        // player instead.
                        if (!player.addItem(abilityStack)) {
                            player.drop(abilityStack, false);
                        }
                    }
                    // Sent even when every ability was already held and nothing was given.
                    player.displayClientMessage(Component.literal("Abilities retrieved!").withStyle(ChatFormatting.GREEN), true);
                } else if (button == 1) {
                    // Spirituality is distributed while the soul is still present
                    GrazedUtils.distributeRemovedSoulSpirituality(player, soul);
                    // After removal the redraw closes the gap: later souls shift down one slot.
                    GrazedUtils.removeSoul(player, soulUUID);
                    rebuildContainer();
                    player.displayClientMessage(Component.literal("Soul removed.").withStyle(ChatFormatting.YELLOW), true);
                }

            } else if (clickType == ClickType.QUICK_MOVE && button == 1) {
                // Shift + right click. If the player is not a ServerPlayer or release fails,
                // nothing happens, because the manifest branch below is an else-if and is never
                // reached.
                if (player instanceof ServerPlayer darkAngel && DepravedDependants.release(darkAngel, soul)) {
                    rebuildContainer();
                    player.displayClientMessage(Component.literal(soul.getSoulName() + " stands again, and is yours.")
                                    .withStyle(ChatFormatting.DARK_PURPLE)
                                    .withStyle(ChatFormatting.BOLD),
                            true);
                    return;
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                // Any other shift click tries to manifest the soul. The player must pass the
                // SECRETSSUPPLICANT check with 4; otherwise a red message is shown and nothing
                // else happens.
                if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 4)) {
                    player.displayClientMessage(Component.literal("You are not strong enough to manifest souls! (Requires sequence 4)")
                            .withStyle(ChatFormatting.RED), true);
                    return;
                }

                // A lower number is stronger here: sequences 4 and below pass, 5 and above are
                // refused.
                if (soul.getSequence() > 4) {
                    player.displayClientMessage(Component.literal("This soul is not powerful enough to manifest! (Requires sequence 4 or lower)")
                            .withStyle(ChatFormatting.RED), true);
                    return;
                }

                // The menu is not rebuilt here, so the slot keeps showing the soul until another
                // redraw.
                GrazedUtils.releaseSoulAsMob(player, soul);
                player.displayClientMessage(Component.literal("Soul manifested!").withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
            }
        }
    }
    /**
     * Returns empty so shift clicks never move stacks; they are handled in clicked instead.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so the menu is never closed for distance or any other reason.
        return true;
    }

    /**
     * Fills from slot 0 in list order and stops after 45 souls.
     */
    private SimpleContainer buildSoulContainer(List<GrazedSoulHolder> souls) {
        SimpleContainer container = new SimpleContainer(SOUL_SLOTS);
        int index = 0;
        for (GrazedSoulHolder soul : souls) {
            if (index >= SOUL_SLOTS) break;
            container.setItem(index++, buildSoulStack(soul));
        }
        return container;
    }

    /**
     * Matching ignores case. For example, "Secrets Supplicant" gives rotten flesh, and any name
     * not listed gives a soul lantern.
     */
    public static Item getSoulDisplay(String pathway) {
        if (pathway.equalsIgnoreCase("monster")) {
            return Items.RABBIT_FOOT;
        }
        if (pathway.equalsIgnoreCase("spectator")) {
            return ItemInit.ADULT_MIND_DRAGON_BRAIN.get();
        }
        if (pathway.equalsIgnoreCase("sailor")) {
            return Items.BRAIN_CORAL;
        }
        if (pathway.equalsIgnoreCase("seer")) {
            return ItemInit.ILLUSION_CRYSTAL.get();
        }
        if (pathway.equalsIgnoreCase("apprentice")) {
            return Items.WARPED_DOOR;
        }
        if (pathway.equalsIgnoreCase("marauder")) {
            return Items.CHAIN_COMMAND_BLOCK;
        }
        if (pathway.equalsIgnoreCase("secrets supplicant")) {
            return Items.ROTTEN_FLESH;
        }
        if (pathway.equalsIgnoreCase("bard")) {
            return Items.SUNFLOWER;
        }
        if (pathway.equalsIgnoreCase("reader")) {
            return Items.BOOK;
        }
        if (pathway.equalsIgnoreCase("sleepless")) {
            return Items.BLACK_CONCRETE;
        }
        if (pathway.equalsIgnoreCase("warrior")) {
            return Items.CLOCK;
        }
        if (pathway.equalsIgnoreCase("hunter")) {
            return Items.RED_BANNER;
        }
        if (pathway.equalsIgnoreCase("assassin")) {
            return ItemInit.DAGGER.get();
        }
        if (pathway.equalsIgnoreCase("savant")) {
            return Items.MINECART;
        }
        if (pathway.equalsIgnoreCase("mystery pryer")) {
            return Items.ENDER_EYE;
        }
        if (pathway.equalsIgnoreCase("corpse collector")) {
            return ItemInit.SPIRIT_EATER_STOMACH_POUCH.get();
        }
        if (pathway.equalsIgnoreCase("lawyer")) {
            return Items.LECTERN;
        }
        if (pathway.equalsIgnoreCase("apothecary")) {
            return Items.POTION;
        }
        if (pathway.equalsIgnoreCase("planter")) {
            return Items.OAK_SAPLING;
        }
        if (pathway.equalsIgnoreCase("arbiter")) {
            return Items.IRON_SWORD;
        }
        if (pathway.equalsIgnoreCase("prisoner")) {
            return Items.CHAIN;
        }
        if (pathway.equalsIgnoreCase("criminal")) {
            return ItemInit.BLOOD_ITEM.get();
        }
        return Items.SOUL_LANTERN;
    }

    private ItemStack buildSoulStack(GrazedSoulHolder soul) {
        // If the stored pathway name does not resolve, the stack uses a soul lantern, white text,
        // "No Pathway" and no spirituality line.
        BeyonderClass pathway = BeyonderUtil.getPathwayByName(soul.getPathway());
        ItemStack display = pathway != null
                ? new ItemStack(getSoulDisplay(BeyonderUtil.getPathwayName(pathway).toLowerCase()))
                : new ItemStack(Items.SOUL_LANTERN);

        ChatFormatting pathwayColor = pathway != null ? pathway.getColorFormatting() : ChatFormatting.WHITE;
        // The name's color depends only on the soul's sequence, not on its pathway.
        display.set(DataComponents.CUSTOM_NAME, Component.literal(soul.getSoulName())
                .withStyle(GrazedAbilitiesCapability.soulChatformatting(soul.getSequence())));

        // Built from the stored string, so "secrets supplicant" is shown as "Secrets Supplicant".
        String pathwayName = pathway != null ? toTitleCase(soul.getPathway()) : "No Pathway";

        List<Component> loreList = new ArrayList<>();
        // Lore lines are JSON text components. italic false turns off the italic style that lore
        // text gets by default.
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"Pathway: " + pathwayName + "\",\"color\":\"" + pathwayColor.getName() + "\",\"italic\":false}"));
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"Sequence: " + soul.getSequence() + "\",\"color\":\"" + pathwayColor.getName() + "\",\"italic\":false}"));
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"Grazed Abilities:\",\"color\":\"gray\"}"));

        for (Item ability : soul.getSelectedAbilities()) {
            String abilityName = ability.getDefaultInstance().getHoverName().getString();
            // Quotes in an ability name are escaped with a backslash so the JSON string stays
            // valid.
            loreList.add(ItemNbt.jsonComponent("{\"text\":\"  - " + abilityName.replace("\"", "\\\"") + "\",\"color\":\"yellow\"}"));
        }

        // An empty text entry shows as a blank spacer line.
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"\"}"));

        if (pathway != null) {
            // Shown as current/max, with the max read from spiritualityLevels at the soul's
            // sequence. That sequence must therefore be a valid index into the list.
            loreList.add(ItemNbt.jsonComponent("{\"text\":\"Spirituality: " + soul.getSpirituality() + "/" + String.valueOf(pathway.spiritualityLevels().get(soul.getSequence())) + "\",\"color\":\"aqua\",\"italic\":false}"));
        }

        loreList.add(ItemNbt.jsonComponent("{\"text\":\"\"}"));
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"Left Click: Get abilities\",\"color\":\"green\",\"italic\":false}"));
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"Right Click: Remove soul and distribute 10x of the soul's max spirituality to your other souls\",\"color\":\"dark_red\",\"italic\":false}"));

        // This hint appears only for souls whose sequence clicked() would accept for manifesting.
        if (soul.getSequence() <= 4) {
            loreList.add(ItemNbt.jsonComponent("{\"text\":\"Shift Click: Manifest soul\",\"color\":\"light_purple\",\"italic\":false}"));
        }

        // The dependant lines appear only for a player who passes the SECRETSSUPPLICANT check with
        // 1.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 1)) {
            if (DepravedDependants.isOut(this.player, soul.getSoulUUID())) {
                loreList.add(ItemNbt.jsonComponent("{\"text\":\"Walking as a dependant\",\"color\":\"dark_purple\",\"italic\":false}"));
            } else {
                long left = DepravedDependants.cooldownLeft(this.player, soul.getSoulUUID());
                if (left > 0) {
                    // The cooldown is counted in ticks, and 1200 ticks is one minute at 20 ticks
                    // per second. With integer division, 600 left shows 1 minute and 1200 or 1300
                    // left shows 2.
                    loreList.add(ItemNbt.jsonComponent("{\"text\":\"Too broken to stand for another " + (left / 1200 + 1) + " minutes\",\"color\":\"gray\",\"italic\":false}"));
                } else {
                    loreList.add(ItemNbt.jsonComponent("{\"text\":\"Shift + Right Click: Depraved Dependant - put them back in their body\",\"color\":\"dark_purple\",\"italic\":false}"));
                }
            }
        }

        display.set(DataComponents.LORE, new ItemLore(loreList));

        // The UUID is what clicked() uses to map this stack back to its soul.
        ItemNbt.getOrCreateTag(display).putUUID("GrazedSoulUUID", soul.getSoulUUID());

        return display;
    }

    private void rebuildContainer() {
        List<GrazedSoulHolder> updatedSouls = GrazedUtils.getGrazedSouls(player);
        // Every slot is cleared first, so when the list has shrunk the slots past its new end
        // don't keep old stacks.
        for (int i = 0; i < SOUL_SLOTS; i++) {
            soulContainer.setItem(i, ItemStack.EMPTY);
        }

        int index = 0;
        for (GrazedSoulHolder soul : updatedSouls) {
            if (index >= SOUL_SLOTS) break;
            soulContainer.setItem(index++, buildSoulStack(soul));
        }
    }

    /**
     * Splits on single spaces and keeps empty pieces, so runs of spaces survive. Each word gets an
     * upper-case first letter and a lower-case rest: "SECRETS supplicant" becomes "Secrets
     * Supplicant".
     */
    private String toTitleCase(String input) {
        return Arrays.stream(input.split(" "))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1).toLowerCase())
                .collect(Collectors.joining(" "));
    }

}
