/*
 * Chest-style 9x5 menu that shows each replicated entity as an icon item and spawns a copy near
 * the player when one is clicked. The constructor turns the holder list into 45 locked icon slots,
 * each carrying its serialized holder under "ReplicatedData", and then adds the player's inventory
 * below them. clicked reads that tag back, rebuilds the holder and charges spirituality. Player
 * copies cost more the lower their sequence, while any other entity costs a flat 3000.
 */
package net.prinovan.lotm.util.Replicating;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.item.component.ResolvableProfile;
import net.prinovan.lotm.capabilities.replicated_entity.ReplicatedEntityUtils;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class ReplicatedEntityMenu extends AbstractContainerMenu {
    private final Container container;

    public ReplicatedEntityMenu(int containerId, Inventory playerInventory, List<ReplicatedEntityDataHolder> replicatedEntities) {
        // GENERIC_9x5 lays out 45 slots, matching the 45-slot container from createContainer, so
        // menu slot ids 0-44 are icons, 45-71 the main inventory and 72-80 the hotbar.
        super(MenuType.GENERIC_9x5, containerId);
        this.container = createContainer(replicatedEntities);

        for (int i = 0; i < this.container.getContainerSize(); i++) {
            // Icons sit on an 18-pixel grid, with the column from i % 9 and the row from i / 9.
            // For i = 10 that gives x = 26 and y = 36.
            this.addSlot(new Slot(this.container, i, 8 + i % 9 * 18, 18 + i / 9 * 18) {
                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        for(int i = 0; i < 3; ++i) {
            for(int j = 0; j < 9; ++j) {
                // Inventory indexes 9-35 hold the main rows, placed below the icon grid starting
                // at y 86.
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 86 + i * 18));
            }
        }

        for(int k = 0; k < 9; ++k) {
            // Inventory indexes 0-8 are the hotbar, in the bottom row at y 144.
            this.addSlot(new Slot(playerInventory, k, 8 + k * 18, 144));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks outside the icon range return before super.clicked, so inventory slots and
        // outside-window clicks do nothing in this menu.
        if (slotId < 0 || slotId >= this.container.getContainerSize()) {
            return;
        }

        Slot slot = this.slots.get(slotId);
        if (slot == null || !slot.hasItem()) {
            return;
        }

        ItemStack clickedItem = slot.getItem();
        CompoundTag itemTag = ItemNbt.getTag(clickedItem);
        // Only stacks written by createContainer carry this tag. Anything else is ignored.
        if (itemTag == null || !itemTag.contains("ReplicatedData")) {
            return;
        }

        ReplicatedEntityDataHolder holder = ReplicatedEntityDataHolder.deserialize(itemTag.getCompound("ReplicatedData"));

        if (holder.isPlayer()) {
            PlayerMobEntity replicatedEntity = ReplicatedEntityUtils.getEntity(player, holder);
            // On the client this default of 4 is used, giving a cost of 6000. Only the server
            // reads the copy's real sequence.
            int sequence = 4;
            if (!player.level().isClientSide) {
                sequence = BeyonderUtil.getSequence(replicatedEntity);
            }
            replicatedEntity.setPos(player.getX(), player.getY(), player.getZ());

            // Cost falls by 1000 per sequence step, so sequence 9 costs 1000, sequence 4 costs
            // 6000 and sequence 0 costs 10000.
            int cost = 10000 - (sequence * 1000);

            // Spirituality must be strictly above the cost, so having exactly 6000 is not enough
            // for a 6000 cost.
            if (BeyonderUtil.getSpirituality(player) > cost) {
                player.level().addFreshEntity(replicatedEntity);
                BeyonderUtil.useSpirituality(player, cost);
            } else {
                player.sendSystemMessage(Component.literal("You don't have enough spirituality to replicate this entity."));
            }
            replicatedEntity.getPersistentData().putUUID("dontTargetThem", player.getUUID());
            return;
        }

        // This runs on the server only, and only for holders that recorded an entity type.
        if (holder.getEntityType() != null && !player.level().isClientSide) {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(holder.getEntityType());
            if (entityType == null) {
                return;
            }

            int cost = 3000;
            // Like the player branch, this needs strictly more than the 3000 cost.
            if (BeyonderUtil.getSpirituality(player) <= cost) {
                player.sendSystemMessage(Component.literal("You don't have enough spirituality to replicate this entity."));
                return;
            }

            Entity spawned = entityType.create(player.level());
            // Spirituality is charged only when create succeeds. A null result spawns nothing and
            // costs nothing.
            if (spawned != null) {
                spawned.setPos(player.getX(), player.getY(), player.getZ());
                // These flags mark the spawn as a copy whose loot is suppressed, and the creator
                // is recorded before the entity enters the world.
                spawned.getPersistentData().putBoolean("lotmIsCopy", true);
                spawned.getPersistentData().putBoolean("lotmDontDropLoot", true);
                BeyonderUtil.setCreator(spawned, player);
                player.level().addFreshEntity(spawned);
                spawned.getPersistentData().putUUID("dontTargetThem", player.getUUID());
                BeyonderUtil.useSpirituality(player, cost);
            }
        }
    }

    private SimpleContainer createContainer(List<ReplicatedEntityDataHolder> entities) {
        SimpleContainer container = new SimpleContainer(45);

        int index = 0;
        for (ReplicatedEntityDataHolder entity : entities) {
            // Holders beyond the 45th have no slot and are left out.
            if (index >= container.getContainerSize()) {
                break;
            }

            ItemStack icon = buildIcon(entity);
            // The serialized holder rides on the icon itself, and clicked decodes it from there.
            ItemNbt.getOrCreateTag(icon).put("ReplicatedData", entity.serialize());
            container.setItem(index++, icon);
        }

        return container;
    }

    private ItemStack buildIcon(ReplicatedEntityDataHolder holder) {
        ItemStack icon;
        if (holder.isPlayer()) {
            if (holder.getGameProfile() != null) {
                icon = new ItemStack(Items.PLAYER_HEAD);
                icon.set(DataComponents.PROFILE, new ResolvableProfile(holder.getGameProfile()));
            } else {
                // A player without a stored profile falls back to a name tag, since a head has no
                // skin to show.
                icon = new ItemStack(Items.NAME_TAG);
            }
        } else {
            // Guess an icon item from the entity's name: a head first, then a typical drop.
            String rawName = holder.getEntityName().toLowerCase().replace(" ", "_");
            icon = tryItem(ResourceLocation.fromNamespaceAndPath("minecraft", rawName + "_head"));
            if (icon.isEmpty() && holder.getEntityType() != null) {
                // This retries the head under the entity type's own namespace, for types outside
                // minecraft.
                icon = tryItem(ResourceLocation.fromNamespaceAndPath(holder.getEntityType().getNamespace(), rawName + "_head"));
            }
            if (icon.isEmpty() && holder.getEntityType() != null) {
                ItemStack dropGuess = tryItem(ResourceLocation.fromNamespaceAndPath(holder.getEntityType().getNamespace(), rawName + "_rod"));
                if (dropGuess.isEmpty()) {
                    dropGuess = tryItem(ResourceLocation.fromNamespaceAndPath(holder.getEntityType().getNamespace(), rawName + "_flesh"));
                }
                if (!dropGuess.isEmpty()) {
                    icon = dropGuess;
                }
            }
            // A name tag is the final fallback when no guessed id resolves.
            if (icon.isEmpty()) {
                icon = new ItemStack(Items.NAME_TAG);
            }
        }

        icon.set(DataComponents.CUSTOM_NAME, Component.literal(holder.getEntityName()).withStyle(ChatFormatting.AQUA));

        List<Component> loreList = new ArrayList<>();
        if (holder.isPlayer()) {
            // A null pathway shows "None" in gray.
            String pathwayName = holder.getPathway() != null ? BeyonderUtil.getPathwayName(holder.getPathway()) : "None";
            ChatFormatting pathwayColor = holder.getPathway() != null ? holder.getPathway().getColorFormatting() : ChatFormatting.GRAY;
            // Lore entries are built as JSON text with italic set to false, because lore is
            // otherwise shown in italics.
            loreList.add(ItemNbt.jsonComponent("{\"text\":\"Pathway: " + pathwayName + "\",\"color\":\"" + pathwayColor.getName() + "\",\"italic\":false}"));
            loreList.add(ItemNbt.jsonComponent("{\"text\":\"Sequence: " + holder.getSequence() + "\",\"color\":\"" + pathwayColor.getName() + "\",\"italic\":false}"));
        } else {
            // Non-player icons list only the type id's path, or "Unknown" when no type was stored.
            String typeName = holder.getEntityType() != null ? holder.getEntityType().getPath() : "Unknown";
            loreList.add(ItemNbt.jsonComponent("{\"text\":\"Type: " + typeName + "\",\"color\":\"gray\",\"italic\":false}"));
        }
        loreList.add(ItemNbt.jsonComponent("{\"text\":\"Click to replicate\",\"color\":\"green\",\"italic\":false}"));

        icon.set(DataComponents.LORE, new ItemLore(loreList));
        return icon;
    }

    private static ItemStack tryItem(ResourceLocation loc) {
        Item item = BuiltInRegistries.ITEM.get(loc);
        // Unknown ids resolve to air in the item registry, and both air and null become EMPTY so
        // the callers' isEmpty checks move on to the next guess.
        return (item == null || item == Items.AIR) ? ItemStack.EMPTY : new ItemStack(item);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Unused - clicked() handles every click itself.
        return null;
    }

    @Override
    public boolean stillValid(Player player) {
        // Returns true unconditionally, so the menu does not close on its own when the player
        // moves away.
        return true;
    }
}
