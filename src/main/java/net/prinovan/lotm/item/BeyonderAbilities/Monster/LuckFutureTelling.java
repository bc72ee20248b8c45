/*
 * Builds a reading of a creature's pending mishaps and its luck balance from its persistent data,
 * and sends it as chat lines to a player user. useAbility reads the user's own data in the first
 * person; useAbilityOnEntity reads the target by name. Both check the user first and return
 * SUCCESS on the client without effect, so tell runs only on the server, and it also charges
 * cooldown and spirituality. displayProphecies is static and returns entries with an optional
 * texture location, but tell sends only each entry's message.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Monster;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the luck around a creature: every misfortune still waiting for it, and how its luck and
 * misfortune stand. Used on nothing, the Monster reads their own.
 */
public class LuckFutureTelling extends SimpleAbilityItem {

    /**
     * One line of a prophecy: an image to show for it when the client has one at the location,
     * otherwise the message.
     */
    public record ProphecyEntry(@Nullable ResourceLocation location, Component message) {
    }

    /** Pending misfortunes, by the key they are counted under, and what is foretold for each. */
    private static final String[][] PENDING = {
            {"luckLightningLOTM", "lightning", "will be struck by lightning"},
            {"luckLightningMC", "storm", "will be caught by a storm's bolt"},
            {"luckParalysis", "paralysis", "will freeze in place, unable to move"},
            {"luckUnequipArmor", "armor", "will lose their armor"},
            {"luckPoison", "poison", "will be poisoned"},
            {"luckStone", "stone", "will be struck by falling stone"},
            {"luckDoubleDamage", "wound", "will be wounded twice over by the next blow"},
            {"calamityGroundTremor", "earthquake", "will feel the ground heave beneath them"},
            {"calamityBreeze", "breeze", "will be thrown by a sudden gale"},
            {"calamityUndeadArmy", "undead", "will be hunted by the dead"},
    };

    /**
     * The tooltip's 30 spirituality and 5 seconds (100 ticks) are literal text and do not follow
     * these arguments.
     */
    public LuckFutureTelling(Properties properties) {
        super(properties, BeyonderClassInit.MONSTER, 8, 30, 100);
    }

    @Override
    public double getEntityReach() {
        // This class never reads the reach itself; it never calls lookTarget.
        return 15;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // For a self-reading the subject is the user and thirdPerson is false, so lines begin with
        // "You".
        tell(entity, entity, false);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // The target is read and named, but cooldown and spirituality fall on the user.
        tell(user, target, true);
        return InteractionResult.SUCCESS;
    }

    private void tell(LivingEntity user, LivingEntity subject, boolean thirdPerson) {
        if (user instanceof Player player) {
            // Only a Player receives the lines, but cooldown and spirituality are charged for any
            // user.
            for (ProphecyEntry entry : displayProphecies(subject, thirdPerson)) {
                player.sendSystemMessage(entry.message());
            }
        }
        addCooldown(user);
        useSpirituality(user);
    }

    /** The prophecies for the entity, spoken about "you" or, third person, by its name. */
    public static List<ProphecyEntry> displayProphecies(LivingEntity entity, boolean thirdPerson) {
        String who = thirdPerson ? entity.getName().getString() : "You";
        CompoundTag tag = entity.getPersistentData();
        List<ProphecyEntry> entries = new ArrayList<>();
        for (String[] pending : PENDING) {
            // CompoundTag.getInt returns 0 for a missing key, so misfortunes never set are skipped
            // just like spent ones.
            int times = tag.getInt(pending[0]);
            if (times <= 0) continue;
            // For example, a zombie with luckPoison 3, read in the third person, gives "Zombie
            // will be poisoned (3 times)."; a count of 1 drops the parenthesis.
            String text = who + " " + pending[2] + (times > 1 ? " (" + times + " times)" : "") + ".";
            // The image path is lotm:textures/prophecy/<name>.png, built from the second column;
            // PENDING's row order fixes the order of the lines.
            entries.add(new ProphecyEntry(ResourceLocation.fromNamespaceAndPath("lotm", "textures/prophecy/" + pending[1] + ".png"),
                    Component.literal(text).withStyle(ChatFormatting.GRAY)));
        }
        double luck = CorruptionAndLuckHandler.getLuck(tag);
        double misfortune = CorruptionAndLuckHandler.getMisfortune(tag);
        String balance;
        // Values are compared as doubles but shown cast to int, so 10.6 luck against 10.2
        // misfortune reads "10 luck against 10 misfortune" yet still counts as favoured.
        if (luck > misfortune) {
            balance = who + (thirdPerson ? " is" : " are") + " favoured by fortune (" + (int) luck + " luck against " + (int) misfortune + " misfortune).";
        } else if (misfortune > luck) {
            balance = who + (thirdPerson ? " is" : " are") + " shadowed by misfortune (" + (int) misfortune + " misfortune against " + (int) luck + " luck).";
        } else {
            // Only an exact tie reaches this branch; with no pending lines it says nothing stirs,
            // otherwise that fortune holds even.
            balance = entries.isEmpty() ? "Nothing stirs in " + (thirdPerson ? who + "'s" : "your") + " future." : "Fortune holds even.";
        }
        // The balance line has no image and is always appended last, so the returned list is never
        // empty.
        entries.add(new ProphecyEntry(null, Component.literal(balance).withStyle(ChatFormatting.DARK_GRAY)));
        return entries;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, read the misfortunes waiting for you. Use on a creature to read its future instead."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 0 whether or not a target exists, unlike the other Monster abilities here.
        return 0;
    }
}
