/*
 * A potion item whose pathway and sequence live in the stack's NBT rather than in the item itself.
 * Drinking runs on the server through a chain of gate checks, reserves a limited sequence slot,
 * then starts either a ritual-based advancement or an instant one, releasing the reservation
 * whenever advancement is not left pending. The getters fill missing tags with defaults (sequence
 * 9, or one of three pathways at random), so reading a blank stack also writes to it. The
 * createPotion factories build stacks of the registered POTION item with both tags already set.
 */
package net.prinovan.lotm.item.BeyonderPotions;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import org.jetbrains.annotations.NotNull;

public class BeyonderPotion extends Item {

    /**
     * Only read by getBeyonderClass; drink and getName take the pathway from the stack's NBT
     * instead.
     */
    private final Supplier<? extends BeyonderClass> beyonderClassSupplier;

    public BeyonderPotion(Properties pProperties) {
        super(pProperties);
        // The one-argument constructor fixes this to APPRENTICE regardless of what the stack later
        // carries.
        this.beyonderClassSupplier = BeyonderClassInit.APPRENTICE;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(Level world, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client passes without consuming anything; only the server's drink result decides
        // whether the stack shrinks.
        if (world.isClientSide) {
            return InteractionResultHolder.pass(stack);
        } else {
            boolean applied = BeyonderPotion.drink(player, stack);
            if (!applied) {
                return InteractionResultHolder.fail(stack);
            }
        }
        // Creative players (instabuild) keep the potion; everyone else loses one per successful
        // drink.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // The cast holds because client-side calls have already returned above.
        CriteriaTriggers.CONSUME_ITEM.trigger((ServerPlayer) player, stack);
        return super.use(world, player, hand);
    }

    private static Random RANDOM = new Random();

    public static boolean drink(Player player, ItemStack stack) {
        // Guards direct callers of drink, which may not come through use.
        if (player.level().isClientSide) return false;
        // A persistent-data flag on the player blocks any potion before pathway or sequence are
        // even read.
        if(player.getPersistentData().getBoolean("corpseCollectorReincarnationSequenceAdder")) {
            player.sendSystemMessage(Component.literal("For some reason, you're unable to drink this potion...").withStyle(ChatFormatting.GRAY));
            return false;
        }
        BeyonderClass pathway = BeyonderPotion.getPathway(stack);
        int sequence = BeyonderPotion.getSequence(stack);
        // The pathway's sequence list is indexed by sequence number, so a potion tagged 9 reads
        // entry 9.
        SequenceClass sequenceClass = pathway.sequences().get(sequence);
        // Check sequence lock - prevents advancement entirely
        if (Configs.isSequenceLocked(sequence)) {
            player.sendSystemMessage(Component.literal("No matter how much you drink, you can't seem to grasp this sequence...").withStyle(ChatFormatting.GRAY));
            return false;
        }
        if (AdvancingSequenceLayer.isAdvancing(player)) {
            player.sendSystemMessage(Component.literal("You're already in the middle of advancing.").withStyle(ChatFormatting.GRAY));
            return false;
        }
        // Reserve a limited sequence slot before advancing. If advancing does not start,
        // or advancement is instant, reconcile the reservation afterwards.
        if (!BeyonderUtil.reserveLimitedSequenceSlot(player, pathway, sequence)) {
            // Sequence 0 has its own dedicated notification; other sequences get a generic red
            // message.
            if (sequence == 0) {
                BeyonderUtil.notifySequence0Occupied(player, pathway);
            } else {
                player.sendSystemMessage(
                        Component.literal("Every Sequence " + sequence + " position of this pathway is already held. The potion would find nowhere to settle.")
                                .withStyle(ChatFormatting.RED));
            }
            return false;
        }
        // With rituals on, a started advancement stays pending and keeps its reservation; with
        // rituals off, instantAdvance finishes at once, so the reservation is reconciled every
        // time.
        boolean ritualsEnabled = Configs.COMMON.actingAndRitualsEnabled.get();
        boolean started = ritualsEnabled
                ? AdvancingSequenceLayer.startAdvancing(player, sequenceClass)
                : AdvancingSequenceLayer.instantAdvance(player, sequenceClass);
        // For example, rituals on and started true skips reconciling, while rituals off and
        // started true still reconciles.
        if (!started || !ritualsEnabled) {
            BeyonderUtil.reconcileLimitedSequenceSlot(player);
        }
        // A false result makes use return fail, so the stack is neither shrunk nor counted as
        // consumed.
        return started;
    }

    public static void setSequence(ItemStack stack, int sequence) {
        CompoundTag nbt = ItemNbt.getOrCreateTag(stack);
        nbt.putInt("sequence", sequence);
    }

    public static int getSequence(ItemStack stack) {
        // A stack without the tag is given sequence 9 and keeps it on later reads.
        if (ItemNbt.getOrCreateTag(stack).contains("sequence")) {
            return ItemNbt.getOrCreateTag(stack).getInt("sequence");
        } else {
            ItemNbt.getOrCreateTag(stack).putInt("sequence", 9);
            return 9;
        }
    }

    public static void setPathway(ItemStack stack, BeyonderClass pathway) {
        // The registry key is stored in its string form so getPathway can parse it back into a
        // ResourceLocation.
        ItemNbt.getOrCreateTag(stack).putString("pathway", BeyonderClassInit.getRegistry().getKey(pathway).toString());
    }

    public static void setPathway(ItemStack stack, String pathway) {
        ItemNbt.getOrCreateTag(stack).putString("pathway", pathway);
    }


    @Override
    public Component getName(ItemStack stack) {
        // The translation key combines the pathway's sequence-9 id with this potion's sequence,
        // e.g. a sequence 7 potion gives item.lotm.<id>_7_potion.
        return Component.translatable("item.lotm." + getPathway(stack).sequenceIds().get(9) + "_" + getSequence(stack) + "_potion");
    }

    public static BeyonderClass getPathway(ItemStack stack) {
        CompoundTag nbt = ItemNbt.getOrCreateTag(stack);
        if (nbt.contains("pathway")) {
            String pathwayId = nbt.getString("pathway");
            // The stored string is parsed back into a ResourceLocation and looked up in the
            // pathway registry.
            return BeyonderClassInit.getRegistry().get(ResourceLocation.parse(pathwayId));
        }
        // With no tag, one of three pathways is picked at random and written to the stack, so
        // later reads return the same pathway.
        BeyonderClass[] options = new BeyonderClass[] {BeyonderClassInit.APPRENTICE.get(), BeyonderClassInit.SPECTATOR.get(), BeyonderClassInit.MONSTER.get()};
        int index = new Random().nextInt(3);
        setPathway(stack, options[index]);
        return options[index];
    }


    public BeyonderClass getBeyonderClass() {
        return this.beyonderClassSupplier.get();
    }

    public BeyonderPotion(Properties pProperties, Supplier<? extends BeyonderClass> beyonderClassSupplier, int sequence) {
        super(pProperties);
        this.beyonderClassSupplier = beyonderClassSupplier;
    }

    /**
     * Copies both values from the sequence object, so its pathway must be registered for
     * setPathway's key lookup.
     */
    public static ItemStack createPotion(SequenceClass sequenceClass) {
        ItemStack stack = new ItemStack(ItemInit.POTION.get());
        setPathway(stack, sequenceClass.getPathway());
        setSequence(stack, sequenceClass.getSequence());
        return stack;
    }

    public static ItemStack createPotion(BeyonderClass beyonderClass, int sequence) {
        ItemStack stack = new ItemStack(ItemInit.POTION.get());
        setPathway(stack, beyonderClass);
        setSequence(stack, sequence);
        return stack;
    }

    public static ItemStack createPotion(String beyonderClass, int sequence) {
        ItemStack stack = new ItemStack(ItemInit.POTION.get());
        // The string is stored as given and is parsed only when getPathway later reads it.
        setPathway(stack, beyonderClass);
        setSequence(stack, sequence);
        return stack;
    }
}
