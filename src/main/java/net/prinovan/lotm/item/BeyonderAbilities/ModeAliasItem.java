/*
 * A usable ability item that acts for one mode of a parent item. Each use path first writes its
 * mode into the user's persistent data under the parent's mode tag key, then forwards the call to
 * the parent when the parent has the needed ability type, and returns PASS otherwise. The parent
 * is looked up through its supplier on each call, never in the constructor. An empty left click
 * yields the supplied cycle packet. The tooltip shows the description, a preview of the next mode,
 * the spirituality cost, and pathway and sequence text.
 */
package net.prinovan.lotm.item.BeyonderAbilities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

/**
 * Item that stands for one mode of a {@link ModedAbility} parent: using it pins that mode and
 * forwards to the parent.
 */
public class ModeAliasItem extends LeftClickHandlerSkill {

    private final Supplier<? extends Item> parent;
    /**
     * Written unchanged under the parent's tag key by pin.
     */
    private final int mode;
    private final Supplier<LeftClickType> cyclePacket;
    /**
     * The first entry is shown in the default style and the rest in grey.
     */
    private final String[] description;

    public ModeAliasItem(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                         int requiredSpirituality, int cooldown, Supplier<? extends Item> parent, int mode,
                         Supplier<LeftClickType> cyclePacket, String... description) {
        super(properties, requiredClass, requiredSequence, requiredSpirituality, cooldown);
        this.parent = parent;
        this.mode = mode;
        this.cyclePacket = cyclePacket;
        this.description = description;
    }

    /** The mode this item pins while used. */
    public int getMode() {
        return mode;
    }

    /** The {@link ModedAbility} family root this item belongs to. */
    public Item getParent() {
        return parent.get();
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return cyclePacket.get();
    }

    /**
     * Pins this item's mode in the parent's persisted tag (server side only).
     */
    private void pin(LivingEntity entity) {
        // Persistent data is only written on the server. Nothing is pinned when the parent is not
        // a ModedAbility.
        if (!entity.level().isClientSide() && parent.get() instanceof ModedAbility moded) {
            entity.getPersistentData().putInt(moded.modeTagKey(), mode);
        }
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // The pin comes before forwarding, so a parent that falls back to its tag reads this mode
        // during the same call.
        pin(entity);
        return parent.get() instanceof Ability ability ? ability.useAbility(level, entity, hand) : InteractionResult.PASS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        // A block use with no player still forwards, but without a pin.
        if (context.getPlayer() != null) {
            pin(context.getPlayer());
        }
        return parent.get() instanceof Ability ability ? ability.useAbilityOnBlock(context) : InteractionResult.PASS;
    }

    @Override
    public InteractionResult interactLivingEntityLivingEntity(ItemStack stack, LivingEntity caster, LivingEntity target,
                                                              InteractionHand hand) {
        pin(caster);
        // Entity interaction is forwarded only to a SimpleAbilityItem parent; other Ability
        // parents give PASS.
        return parent.get() instanceof SimpleAbilityItem ability
                ? ability.interactLivingEntityLivingEntity(stack, caster, target, hand) : InteractionResult.PASS;
    }

    /** Previews where left-click will take a player currently on this mode, capped to their sequence. */
    public static Component nextShapeLine(Item parent, int mode) {
        if (parent instanceof ModedAbility moded) {
            // The cap comes from the client's sequence data. For example, if the sequence caps the
            // maximum at 3, mode 3 previews mode 1, and an out-of-range mode 5 is treated as 1 and
            // previews mode 2.
            int next = moded.nextMode(mode, ClientSequenceData.getCurrentSequence());
            return Component.literal("Left click for: ").withStyle(ChatFormatting.GRAY).append(moded.modeName(next));
        }
        return Component.literal("Left click to switch shape.").withStyle(ChatFormatting.GRAY);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        for (int i = 0; i < description.length; i++) {
            Component line = Component.literal(description[i]);
            // A copy is styled so the literal built for the first line is never recoloured.
            tooltipComponents.add(i == 0 ? line : line.copy().withStyle(ChatFormatting.GRAY));
        }
        tooltipComponents.add(nextShapeLine(parent.get(), mode));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(
                Component.literal(String.valueOf(requiredSpirituality)).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        // The base tooltip lines follow every line added here.
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
