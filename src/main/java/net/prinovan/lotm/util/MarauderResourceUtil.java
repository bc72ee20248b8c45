/*
 * Scores items by value and runs two Marauder abilities: a trade discount applied when a merchant
 * menu opens, and the theft of one item from another player. The ingot, gem and storage-block tag
 * checks feed both getItemValue's score and the theft's choice of which slots can be taken.
 * resourceTheftNearest finds the nearest non-allied player in a box that grows with the thief's
 * sequence, then hands that player to resourceTheft. resourceTheft checks class, allies, relative
 * sequence, spirituality and a random roll, in that order, before it moves a single item.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.BeyonderClassInit;

public class MarauderResourceUtil {

    /**
     * Gems count as ingots here, so they get the same value bonus and the same theft eligibility
     * as ingots.
     */
    public static boolean isIngot(ItemStack stack) {
        return stack.is(Tags.Items.INGOTS) || stack.is(Tags.Items.GEMS);
    }

    public static boolean isStorageBlock(ItemStack stack) {
        return stack.is(Tags.Items.STORAGE_BLOCKS);
    }

    public static boolean isValuable(ItemStack stack) {
        return isIngot(stack) || isStorageBlock(stack);
    }

    /**
     * Strips only the vanilla "item.minecraft." prefix from the translation key and uppercases the
     * first character, so "item.minecraft.iron_ingot" becomes "Iron_ingot". Keys from other
     * namespaces keep their whole prefix.
     */
    public static String getIngotDisplayName(ItemStack stack) {
        String id = stack.getItem().getDescriptionId();
        String name = id.replace("item.minecraft.", "");
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Score is a rarity base plus one point each for a brewing ingredient, an ingot/gem/storage
     * block, and an enchantment. A common iron block scores (1 + 1) * 9 = 18, and an enchanted
     * epic ingot scores 5 + 1 + 1 = 7.
     */
    public static int getItemValue(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        if (stack.getItem() instanceof net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem) return 0;
        if (stack.getItem() instanceof net.minecraft.world.item.SpawnEggItem) return 0;

        Rarity rarity = stack.getRarity();
        boolean isPotionIng = isPotionIngredient(stack);
        boolean isIngotOrGem = isIngot(stack);
        boolean isStorageBlock = isStorageBlock(stack);

        int base = switch (rarity) {
            case EPIC -> 5;
            case RARE -> 4;
            case UNCOMMON -> 3;
            default -> 1;
        };

        if (isPotionIng) base += 1;
        if (isIngotOrGem || isStorageBlock) base += 1;
        if (stack.isEnchanted()) base += 1;
        // The multiplier is applied after all additions, so every bonus point on a storage block
        // is worth nine.
        if (isStorageBlock) base *= 9; 

        return base;
    }

    /**
     * Uses the running server's brewing registry when there is one. With no server, a client asks
     * ClientUtil, and any other case reports false.
     */
    public static boolean isPotionIngredient(ItemStack stack) {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.potionBrewing().isIngredient(stack);
        }
        if (FMLEnvironment.dist.isClient()) {
            return ClientUtil.isClientPotionIngredient(stack);
        }
        return false;
    }

    /**
     * Decides by substrings of the registry path. "pickaxe" is rejected first because it contains
     * "axe", and "bowl" because it contains "bow".
     */
    public static boolean isWeaponOrArmor(ItemStack stack) {
        if (stack.getItem() instanceof net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem) return false;
        var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return false;
        String path = key.getPath();
        if (path.contains("pickaxe") || path.contains("bowl")) return false;
        return path.contains("sword") || path.contains("axe") || path.contains("bow") || 
               path.contains("trident") || path.contains("mace") || path.contains("dagger") || 
               path.contains("helmet") || path.contains("chestplate") || path.contains("leggings") || path.contains("boots");
    }

    /**
     * Applies to a Marauder at sequence 8 or lower, or to anyone wearing tinder, and runs only on
     * the server. Each offer is cut by 30% of its first cost's count, floored. A cost of 10 drops
     * by 3, while any cost below 4 floors to 0 and is left unchanged.
     */
    public static void merchantDiscount(PlayerContainerEvent.Open event) {
        if (!(event.getContainer() instanceof MerchantMenu menu)) return;
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        var holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        boolean eloquent = holder != null && holder.currentClassMatches(BeyonderClassInit.MARAUDER) && holder.getSequence() <= 8;
        if (!eloquent && !TinderUtil.isWearingTinder(player)) return;

        // A villager clears its special prices when trading stops, so the discount is added to
        // its own; other traders (a wandering trader) keep them, so there it is set, not stacked.
        boolean villager = !player.level().getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(16),
                v -> v.getTradingPlayer() == player).isEmpty();
        MerchantOffers offers = menu.getOffers();
        for (MerchantOffer offer : offers) {
            int basePrice = offer.getBaseCostA().getCount();
            int discount = (int) Math.floor((double) basePrice * 0.3);
            if (discount > 0) {
                if (villager) offer.addToSpecialPriceDiff(-discount);
                else offer.setSpecialPriceDiff(-discount);
            }
        }

        // The offers are edited after the menu has already been opened. Without resending them,
        // the client would keep showing the old prices.
        if (player instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundMerchantOffersPacket(
                    menu.containerId,
                    offers,
                    menu.getTraderLevel(),
                    menu.getTraderXp(),
                    menu.showProgressBar(),
                    menu.canRestock()));
        }
    }

    /**
     * Works only with an empty main hand, for a Marauder at sequence 6 or lower. Range is (3 + 2k)
     * * (1 + 0.5k) with k = 9 - sequence. Sequence 6 gives 9 * 2.5 = 22.5 blocks, and sequence 0
     * gives 21 * 5.5 = 115.5.
     */
    public static void resourceTheftNearest(ServerPlayer player) {
        if (!player.getMainHandItem().isEmpty()) return;

        var holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        if (holder == null || !holder.currentClassMatches(BeyonderClassInit.MARAUDER)) return;
        int sequence = holder.getSequence();
        if (sequence > 6) return;

        float range = (3.0f + ((9 - sequence) * 2.0f)) * (1.0f + ((9 - sequence) * 0.5f));
        AABB area = player.getBoundingBox().inflate(range);
        
        // Among living, non-allied players other than the thief, takes the one with the smallest
        // squared distance.
        Player victim = BeyonderUtil.getEntitiesInArea(player, Player.class, area, 
                p -> p != player && p.isAlive() && !BeyonderUtil.areAllies(player, p))
                .stream()
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);

        if (victim == null) {
            // The range shown in the message is truncated to a whole number, so 22.5 is shown as
            // 22.
            player.displayClientMessage(Component.translatable("message.lotm.marauder.no_target_in_range", (int) range)
                    .withStyle(ChatFormatting.RED), false);
            return;
        }

        resourceTheft(player, victim);
    }

    /**
     * Returns false only when the thief is not a Marauder or the two are allies. Every other
     * outcome, including the failure messages, returns true to mean an attempt was handled.
     */
    public static boolean resourceTheft(Player thief, Player victim) {
        var holder = BeyonderHolderAttacher.getHolderUnwrap(thief);
        if (holder == null || !holder.currentClassMatches(BeyonderClassInit.MARAUDER)) return false;

        if (BeyonderUtil.areAllies(thief, victim)) return false;

        int thiefSequence = holder.getSequence();
        var victimHolder = BeyonderHolderAttacher.getHolderUnwrap(victim);
        // A victim with no Beyonder holder gets -1, which skips the power check below.
        int victimSequence = victimHolder != null ? victimHolder.getSequence() : -1;

        // Lower sequence numbers are stronger. A victim two or more below the thief blocks the
        // theft: a thief at 6 cannot rob a victim at 4 but can rob one at 5.
        if (victimSequence != -1 && victimSequence <= thiefSequence - 2) {
            thief.displayClientMessage(Component.translatable("message.lotm.marauder.target_too_powerful")
                    .withStyle(ChatFormatting.RED), false);
            return true;
        }

        // This spirituality check runs before the roll and the slot search. It is passed even when
        // the roll fails or nothing valuable is found.
        if (!holder.useSpirituality(100)) {
            thief.displayClientMessage(Component.translatable("message.lotm.marauder.not_enough_spirituality")
                    .withStyle(ChatFormatting.RED), false);
            return true;
        }

        // The chance is 25% scaled by 1 + 0.5 * (9 - sequence): 62.5% at sequence 6 and 87.5% at
        // 4. From sequence 3 down it reaches 100 or more, and since the roll is below 100 the
        // theft cannot fail.
        float powerFactor = 1.0f + (float) (9 - thiefSequence) * 0.5f;
        float stealChance = 25.0f * powerFactor;

        float roll = thief.getRandom().nextFloat() * 100.0f;
        if (roll > stealChance) {
            thief.displayClientMessage(Component.translatable("message.lotm.marauder.theft_failed")
                    .withStyle(ChatFormatting.RED), false);
            return true;
        }

        Inventory inv = victim.getInventory();
        List<Integer> validSlots = new ArrayList<>();
        // The slot layout is main items first, then armor, then offhand. The held slot, the worn
        // armor and the offhand are never candidates.
        int mainHandSlot = inv.selected;
        int armorStart = inv.items.size();
        int offhandSlot = armorStart + inv.armor.size();

        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i == mainHandSlot || i == offhandSlot || (i >= armorStart && i < offhandSlot)) continue;
            
            ItemStack slotStack = inv.getItem(i);
            if (slotStack.isEmpty()) continue;

            // A slot qualifies if it looks like a weapon or armor by name, or holds a stackable
            // ingot or gem.
            if (isWeaponOrArmor(slotStack)) {
                validSlots.add(i);
            } else if (slotStack.getMaxStackSize() > 1 && isIngot(slotStack)) {
                validSlots.add(i);
            }
        }

        if (validSlots.isEmpty()) {
            thief.displayClientMessage(Component.translatable("message.lotm.marauder.nothing_valuable")
                    .withStyle(ChatFormatting.GRAY), false);
            return true;
        }

        // Picks uniformly among qualifying slots and moves exactly one item: a copy of count one
        // is made, and the victim's stack shrinks by one.
        int slotIndex = validSlots.get(thief.getRandom().nextInt(validSlots.size()));
        ItemStack targetStack = inv.getItem(slotIndex);
        ItemStack stolen = targetStack.copy();
        stolen.setCount(1);

        Component stolenName = stolen.getHoverName();
        targetStack.shrink(1);

        // When the thief's inventory cannot take the item, it is dropped at the thief's position
        // with no pickup delay.
        if (!thief.getInventory().add(stolen)) {
            net.minecraft.world.level.Level level = thief.level();
            net.minecraft.world.entity.item.ItemEntity itemEntity = new net.minecraft.world.entity.item.ItemEntity(level, thief.getX(), thief.getY(), thief.getZ(), stolen);
            itemEntity.setPickUpDelay(0); // Allow immediate pickup
            level.addFreshEntity(itemEntity);
        }

        thief.sendSystemMessage(Component.translatable("message.lotm.marauder.theft_success", stolenName.copy().withStyle(ChatFormatting.YELLOW), victim.getName().copy().withStyle(ChatFormatting.RED)));

        return true;
    }
}
