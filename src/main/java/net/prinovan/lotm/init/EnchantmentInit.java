package net.prinovan.lotm.init;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.util.RegistryLookup;

/**
 * Keys of the mod's enchantments and helpers to read and write enchantment levels on a stack by
 * key. Enchantments are data: each key here has a file under data/lotm/enchantment/, which the
 * server loads into its enchantment registry at start, so there is nothing to register from code.
 * The helpers take vanilla keys (Enchantments.LOOTING, ...) as well.
 */
public class EnchantmentInit {

    /** Sets the target on fire; loses a level on every hit. */
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    /** Freezes the target; loses a level on every hit. */
    public static final ResourceKey<Enchantment> FREEZE = key("freeze");
    /** Calls lightning on the target; loses a level on every hit. */
    public static final ResourceKey<Enchantment> LIGHTNING_STRIKE = key("lightning_strike");
    /** Confuses the target; loses a level on every hit. */
    public static final ResourceKey<Enchantment> CONFUSION_ENCHANTMENT = key("confusion_enchantment");
    /** Withers the target; loses a level on every hit. */
    public static final ResourceKey<Enchantment> WITHER_ENCHANTMENT = key("wither_enchantment");
    /** Put on an off-hand item by Cleave of Purification: its hits purify the undead. */
    public static final ResourceKey<Enchantment> CLEAVE_OF_PURIFICATION_ENCHANTMENT = key("cleave_of_purification_enchantment");

    /**
     * The key is only resolved against the registry when it is used, so nothing here checks that
     * the data file exists.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("lotm", name));
    }

    /** The level of the enchantment on the stack, or 0 if the stack does not carry it. */
    public static int getLevel(ItemStack stack, ResourceKey<Enchantment> enchantment) {
        // Reads the stack's enchantments component only; levels stored on an enchanted book are
        // not in it. Matching is by key, so no registry access is needed.
        for (var entry : stack.getTagEnchantments().entrySet()) {
            if (entry.getKey().is(enchantment)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    /**
     * Sets the enchantment on the stack to exactly this level, looked up in the level's registries.
     * A level of 0 or less removes it.
     */
    public static void setLevel(Level level, ItemStack stack, ResourceKey<Enchantment> enchantment, int enchantmentLevel) {
        // Takes the registries from the level, so unlike enchant it needs no running server.
        setLevel(level.registryAccess(), stack, enchantment, enchantmentLevel);
    }

    private static void setLevel(RegistryAccess registries, ItemStack stack, ResourceKey<Enchantment> enchantment, int enchantmentLevel) {
        // Throws if the key is not in the enchantment registry.
        Holder<Enchantment> holder = registries.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment);
        // set replaces the level outright, so a lower level overwrites a higher one; enchant below
        // keeps the higher of the two.
        EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.set(holder, enchantmentLevel));
    }

    /**
     * Enchants the stack with at least this level (a higher level already on it stays), looked up
     * in the running server's registries; does nothing when no registries are available.
     */
    public static void enchant(ItemStack stack, ResourceKey<Enchantment> enchantment, int enchantmentLevel) {
        // A null result makes the call do nothing rather than fail, so the stack may be left
        // without the enchantment.
        RegistryAccess registries = RegistryLookup.get();
        if (registries == null) {
            return;
        }
        stack.enchant(registries.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment), enchantmentLevel);
    }

    /** Whether the stack's item can carry enchantments at all, whatever it already carries. */
    public static boolean canEnchant(ItemStack stack) {
        // Empty is checked first because an empty stack still reports an item.
        return !stack.isEmpty() && stack.getItem().isEnchantable(stack);
    }
}
