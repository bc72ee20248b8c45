/*
 * Lets a caster curse entities whose UUIDs are stored in its own persistent data under keys that
 * start with "shadowCurse". On the server, useAbility resolves those keys to living entities and
 * keeps the ones within range. It then hands each one to curse, which writes the curse state onto
 * the victim and registers a tick handler in the event loop. Shadow rulers who can turn the shadow
 * send one curse back onto the caster instead. getPriority reads the same keys to score the
 * ability, and an empty left click swaps the held item for Shadow Summon.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class ShadowCurse extends LeftClickHandlerSkillP {

    public ShadowCurse(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 7, 300, 400);
    }

    @Override
    public @NotNull InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Cooldown and spirituality are charged only after shadowCurse has run, and only when
        // checkAll passes.
        if (!checkAll(player)) return InteractionResult.FAIL;
        shadowCurse(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void shadowCurse(LivingEntity sourceEntity) {
        // All the work happens on the server; on the client the call does nothing, but useAbility
        // still charges cooldown and spirituality and returns SUCCESS.
        if (!sourceEntity.level().isClientSide()) {
            CompoundTag tag = sourceEntity.getPersistentData();
            List<LivingEntity> cursedEntities = new ArrayList<>();
            for (String key : tag.getAllKeys()) {
                if (key.startsWith("shadowCurse")) {
                    // The UUID is whatever follows the prefix, so a key "shadowCurse" followed by
                    // a UUID string yields that UUID.
                    String uuidString = key.substring("shadowCurse".length());
                    try {
                        // A suffix that is not a valid UUID string throws
                        // IllegalArgumentException, and the key is skipped silently.
                        UUID uuid = UUID.fromString(uuidString);
                        LivingEntity cursedEntity = BeyonderUtil.getLivingEntityFromUUID(sourceEntity.level(), uuid);
                        if (cursedEntity != null) {
                            cursedEntities.add(cursedEntity);
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            // The same truncated value serves both as the range in blocks and as the damage base,
            // so a value of 30 reaches targets up to 30 blocks away.
            int damage = (int) BeyonderUtil.getDamage(sourceEntity, ItemInit.SHADOW_CURSE.get());
            boolean turnedBack = false;
            for (LivingEntity target : cursedEntities) {
                if (target.distanceTo(sourceEntity) > damage) {
                    continue;
                }
                if (SecretsSupplicantClass.isShadowRuler(target)) {
                    // turnedBack limits turned-back curses to one per use, even when several
                    // cursed shadow rulers are in range.
                    if (turnedBack) continue;
                    if (SecretsSupplicantClass.canTurnShadow(sourceEntity, target)) {
                        // The arguments are swapped here: the caster becomes the victim, and the
                        // shadow ruler is recorded as the user.
                        curse(sourceEntity, target, damage);
                        turnedBack = true;
                    }
                } else {
                    curse(target, sourceEntity, damage);
                }
            }
        }
    }

    /**
     * Marks target as cursed by user. It stores a counter of 200, the user's UUID, and 80% of
     * damage truncated to int (damage 50 stores 40), then adds the hurt-tick function to the
     * regular event loop so the curse can act on later ticks.
     */
    private static void curse(LivingEntity target, LivingEntity user, int damage) {
        SecretsSupplicantClass.depraveWithDarkness(user, target, 0);
        target.getPersistentData().putInt("curseShadow", 200);
        target.getPersistentData().putInt("curseShadowDamage", (int) (damage * 0.8F));
        target.getPersistentData().putUUID("curseShadowUser", user.getUUID());
        EventManager.addToRegularLoop(target, EFunctions.SHADOW_CURSE_HURT_TICK.get());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, @NotNull List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The tooltip values are plain literals and are not read from the constructor arguments.
        tooltipComponents.add(Component.literal("Use this ability to curse all entities around you that you dealt damage to in the past five seconds, dealing massive damage over time as long as they’re next to their shadow."));
        tooltipComponents.add(Component.literal("Left Click for Shadow Summon."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    /**
     * Adds 10 for each stored "shadowCurse" key that resolves to a living entity, while the
     * running total is at most 70. The score therefore goes 0, 10, …, 70, 80 and stops at 80. The
     * target parameter is not used.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        int priority = 0;
        CompoundTag tag = livingEntity.getPersistentData();
        List<LivingEntity> cursedEntities = new ArrayList<>();
        for (String key : tag.getAllKeys()) {
            if (key.startsWith("shadowCurse")) {
                String uuidString = key.substring("shadowCurse".length());
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    LivingEntity cursedEntity = BeyonderUtil.getLivingEntityFromUUID(livingEntity.level(), uuid);
                    if (cursedEntity != null && priority <= 70) {
                        priority += 10;
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return priority;
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // item must be an Integer, or the cast throws. The returned packet carries that value and
        // a new Shadow Summon stack to replace the item in hand.
        return new UpdateItemInHandC2S((Integer) item, new ItemStack((ItemLike) ItemInit.SHADOW_SUMMON.get()));
    }
}
