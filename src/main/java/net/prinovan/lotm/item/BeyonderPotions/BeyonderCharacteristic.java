package net.prinovan.lotm.item.BeyonderPotions;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ApotheosisLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.ItemNbt;

/**
 * The characteristic a Beyonder leaves behind. Like the potion, the pathway (its registry id) and
 * the sequence live in the stack's tags; the UUID of the creature it came from is kept too, so the
 * same creature's characteristic can be told apart from another's.
 */
public class BeyonderCharacteristic extends Item {

    private static final String PATHWAY_KEY = "pathway";
    private static final String SEQUENCE_KEY = "sequence";
    private static final String UUID_KEY = "characteristicUUID";

    public BeyonderCharacteristic(Properties properties) {
        super(properties);
    }

    /**
     * Writes pathway and sequence, and the source creature when given; a null uuid clears any
     * creature stored before.
     */
    public static void setData(ItemStack stack, BeyonderClass pathway, int sequence, @Nullable UUID uuid) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        // A pathway the registry has no key for writes no pathway, so any pathway stored before
        // stays; the sequence is written regardless.
        ResourceLocation id = BeyonderClassInit.getRegistry().getKey(pathway);
        if (id != null) {
            tag.putString(PATHWAY_KEY, id.toString());
        }
        tag.putInt(SEQUENCE_KEY, sequence);
        // Clearing on null keeps a stack reused for a creature-less characteristic from reporting
        // an earlier creature.
        if (uuid != null) {
            tag.putUUID(UUID_KEY, uuid);
        } else {
            tag.remove(UUID_KEY);
        }
    }

    /** As setData, taking the creature's UUID from the entity the characteristic came from. */
    public static void setDataFrom(ItemStack stack, BeyonderClass pathway, int sequence, @Nullable LivingEntity source) {
        setData(stack, pathway, sequence, source == null ? null : source.getUUID());
    }

    /** The source creature, or null when none was stored. */
    @Nullable
    public static UUID getUUID(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        return tag != null && tag.hasUUID(UUID_KEY) ? tag.getUUID(UUID_KEY) : null;
    }

    /** The stored pathway, or null for an untagged stack or an id the registry does not know. */
    @Nullable
    public BeyonderClass getPathway(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        if (tag == null || !tag.contains(PATHWAY_KEY)) return null;
        // tryParse yields null for a malformed id, so a corrupt tag reads as no pathway instead of
        // throwing.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(PATHWAY_KEY));
        return id == null ? null : BeyonderClassInit.getRegistry().get(id);
    }

    /** The stored sequence; an untagged stack reads as 9, the weakest sequence. */
    public int getSequence(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        // Callers treating 9 as a real sequence cannot tell an untagged stack from a stored 9.
        return tag != null && tag.contains(SEQUENCE_KEY) ? tag.getInt(SEQUENCE_KEY) : 9;
    }

    /**
     * A sequence 1 Beyonder may begin the apotheosis once the sequence is fully digested, while not
     * advancing or ascending already, and while carrying the sequence 0 characteristic of their own
     * pathway.
     */
    public static boolean isReadyForApotheosis(Player player) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        BeyonderClass pathway = holder.getCurrentClass();
        // Only sequence 1 qualifies, and a Beyonder with no pathway never does.
        if (pathway == null || holder.getSequence() != 1) return false;
        if (ApotheosisLayer.isAscending(player) || AdvancingSequenceLayer.isAdvancing(player)) return false;
        // The sequence-1 class of the holder's own pathway, the one that must be digested.
        SequenceClass current = pathway.sequences().get(1);
        if (!ActingUtils.hasFullyDigested(player, current)) return false;
        // Only the main inventory list is scanned, so a characteristic held in the offhand or
        // armour slots does not count.
        for (ItemStack stack : player.getInventory().items) {
            // Pathways are compared by reference, relying on the registry returning the one
            // registered instance.
            if (stack.getItem() instanceof BeyonderCharacteristic characteristic
                    && characteristic.getPathway(stack) == pathway
                    && characteristic.getSequence(stack) == 0) {
                return true;
            }
        }
        return false;
    }
}
