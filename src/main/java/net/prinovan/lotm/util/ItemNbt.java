package net.prinovan.lotm.util;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Item {@code CompoundTag} helpers on top of the Data Components model.
 * The tag data lives in {@link DataComponents#CUSTOM_DATA}.
 */
public final class ItemNbt {

    private ItemNbt() {}

    /** @return true when the stack has a non-empty {@link DataComponents#CUSTOM_DATA} payload. */
    public static boolean hasTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && !data.isEmpty();
    }

    /**
     * Returns the {@link CompoundTag} backing this stack's custom data,
     * creating one if absent. The current data is copied and stored back on
     * the stack, and the stored tag itself is returned, so writes to it land
     * in the stack's custom data.
     */
    public static CompoundTag getOrCreateTag(ItemStack stack) {
        // A stack with no custom data starts from the empty payload, so the result is never null.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Store a fresh copy so the returned tag belongs to this stack alone.
        CompoundTag mutable = data.copyTag();
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(mutable));
        // Returns the tag stored on the stack rather than the local copy, so later writes go to
        // the stack's data.
        return stack.get(DataComponents.CUSTOM_DATA).getUnsafe();
    }

    /** @return the stack's custom-data tag, or {@code null} if it's empty. */
    @Nullable
    public static CompoundTag getTag(ItemStack stack) {
        // An empty payload gives null instead of creating an empty tag on the stack.
        return hasTag(stack) ? getOrCreateTag(stack) : null;
    }

    /**
     * Returns a non-null {@link CompoundTag} snapshot of this stack's custom
     * data; the return is a fresh deep copy and mutations do NOT propagate to
     * the stack. Pair with {@link #setTag} if you need to persist changes.
     */
    public static CompoundTag read(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** Replaces this stack's custom-data tag, or clears it when {@code tag} is null or empty. */
    public static void setTag(ItemStack stack, @Nullable CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Returns the compound sub-tag named {@code key} of the item's custom
     * data, creating it if not already present.
     */
    public static CompoundTag getOrCreateTagElement(ItemStack stack, String key) {
        CompoundTag root = getOrCreateTag(stack);
        // An existing key of another tag type is replaced by an empty compound.
        if (!root.contains(key, Tag.TAG_COMPOUND)) {
            root.put(key, new CompoundTag());
        }
        return root.getCompound(key);
    }

    /**
     * Returns the compound sub-tag named {@code key} of the item's custom
     * data, or {@code null} if missing.
     */
    @Nullable
    public static CompoundTag getTagElement(ItemStack stack, String key) {
        // The presence check reads a copy so a missing key does not create data on the stack; only
        // a hit fetches the live sub-tag.
        CompoundTag root = read(stack);
        return root.contains(key, Tag.TAG_COMPOUND) ? getOrCreateTag(stack).getCompound(key) : null;
    }

    /** Removes a top-level key from the custom-data payload. */
    public static void removeTagKey(ItemStack stack, String key) {
        // A stack without data is left untouched; removing the last key clears the component
        // through setTag.
        if (hasTag(stack)) {
            CompoundTag root = read(stack);
            root.remove(key);
            setTag(stack, root);
        }
    }

    /**
     * Parses an NBT tag into an {@link ItemStack}. Returns
     * {@link ItemStack#EMPTY} when no registry lookup is available.
     */
    public static ItemStack parseStack(CompoundTag tag) {
        var provider = RegistryLookup.get();
        // Without a registry lookup there is nothing to resolve item ids against, so the empty
        // stack is returned.
        return provider == null ? ItemStack.EMPTY : ItemStack.parseOptional(provider, tag);
    }

    /**
     * Saves an ItemStack to an NBT tag; empty stacks or a missing registry
     * lookup give an empty tag.
     */
    public static CompoundTag saveStack(ItemStack stack) {
        var provider = RegistryLookup.get();
        return (provider == null || stack.isEmpty()) ? new CompoundTag() : (CompoundTag) stack.save(provider);
    }

    /**
     * Parses a JSON string into a {@link Component} using the empty
     * {@link RegistryAccess}; falls back to an empty component.
     */
    public static Component jsonComponent(String json) {
        // Parsing uses the empty registry access, so content that needs registry entries may not
        // resolve.
        Component parsed = Component.Serializer.fromJson(json, RegistryAccess.EMPTY);
        return parsed != null ? parsed : Component.empty();
    }
}
