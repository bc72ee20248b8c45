/*
 * Servant summoning for the Secrets Supplicant. A non-creative caster must first pay 20 flesh and
 * blood. Two servants are spawned around the caster, owned by and credited to it, and their UUIDs
 * are appended to a list in its persistent data before FleshAndBloodSummonsLayer is registered.
 * servantsTick runs through that layer. Once a second it drops missing or dead servants, points
 * the rest at the caster's foe, pulls stragglers back, and removes the list and the layer once
 * none remain.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.Mobs.FleshServantMob;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FleshAndBloodSummonsLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Shapes flesh and blood from the Secrets Supplicant's reserve into two servants that follow
 * their maker for a minute and fall on whatever their maker fights.
 */
public class FleshAndBloodServants extends SimpleAbilityItem {

    /**
     * Holds UUIDs as int-array tags. Repeated casts append to the same list.
     */
    private static final String SERVANTS = "fleshAndBloodServants";
    private static final int FLESH_COST = 20;
    private static final int SERVANT_COUNT = 2;
    /**
     * Handed to each servant's setMaxLife. At 20 ticks per second this is the tooltip's one
     * minute.
     */
    private static final int LIFE_TICKS = 1200;

    public FleshAndBloodServants(Properties properties) {
        // Sequence 6, 150 spirituality and a 600-tick cooldown, which is the 30 seconds the
        // tooltip shows.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 6, 150, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // When flesh and blood cannot be spent, the cast fails before anything spawns or any
        // spirituality is spent.
        if (!BeyonderUtil.isCreative(entity) && !BeyonderUtil.useFleshAndBlood(entity, FLESH_COST)) {
            return InteractionResult.FAIL;
        }
        // getList returns an empty list when the key is absent, so the first cast starts a fresh
        // list and later casts keep earlier servants.
        ListTag servants = entity.getPersistentData().getList(SERVANTS, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < SERVANT_COUNT; i++) {
            FleshServantMob servant = new FleshServantMob(EntityInit.FLESH_SERVANT.get(), level);
            // With two servants the angles are 0 and π. They land 2 blocks east and 2 blocks west
            // of the caster at its feet height.
            double angle = Math.PI * 2 * i / SERVANT_COUNT;
            servant.setPos(entity.getX() + Math.cos(angle) * 2, entity.getY(), entity.getZ() + Math.sin(angle) * 2);
            servant.setOwner(entity);
            servant.setMaxLife(LIFE_TICKS);
            BeyonderUtil.setCreator(servant, entity);
            level.addFreshEntity(servant);
            // Stored with NbtUtils.createUUID, which matches the TAG_INT_ARRAY type read here and
            // loadUUID in servantsTick.
            servants.add(NbtUtils.createUUID(servant.getUUID()));
        }
        // Written back because a list made for an absent key is not yet in the tag.
        entity.getPersistentData().put(SERVANTS, servants);
        EventManager.addToRegularLoop(entity, new FleshAndBloodSummonsLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Your flesh rises to serve you.").withStyle(ChatFormatting.RED), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Once a second the maker's servants are set on whatever the maker fights; servants that are
     * gone are forgotten, and with none left the layer ends.
     */
    public static void servantsTick(LivingTickEvent event) {
        LivingEntity owner = event.getEntity();
        // Runs only on the server, on every 20th tick of the owner's tickCount.
        if (owner.level().isClientSide() || owner.tickCount % 20 != 0) return;
        CompoundTag tag = owner.getPersistentData();
        ListTag servants = tag.getList(SERVANTS, Tag.TAG_INT_ARRAY);
        // The mob that last hurt the owner comes first; otherwise the mob the owner last hurt is
        // used.
        LivingEntity enemy = owner.getLastHurtByMob() != null ? owner.getLastHurtByMob() : owner.getLastHurtMob();
        // Survivors are collected here and replace the old list, so pruned entries are gone for
        // good.
        ListTag alive = new ListTag();
        for (Tag entry : servants) {
            UUID id = NbtUtils.loadUUID(entry);
            LivingEntity servant = BeyonderUtil.getLivingEntityFromUUID(owner.level(), id);
            // An entry whose lookup returns null or a dead entity is dropped.
            if (servant == null || !servant.isAlive()) continue;
            alive.add(entry);
            if (servant instanceof Mob mob) {
                // The enemy must be alive, not this servant, and not an ally of the owner.
                if (enemy != null && enemy.isAlive() && enemy != servant && !BeyonderUtil.areAllies(owner, enemy)) {
                    mob.setTarget(enemy);
                } else if (mob.getTarget() != null && BeyonderUtil.areAllies(owner, mob.getTarget())) {
                    mob.setTarget(null);
                }
                // A servant more than 24 blocks from the owner is moved to the owner's position.
                if (mob.distanceTo(owner) > 24) {
                    mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                }
            }
        }
        // This also ends the layer when the list was empty or absent from the start.
        if (alive.isEmpty()) {
            tag.remove(SERVANTS);
            EventManager.removeFromRegularLoop(owner, new FleshAndBloodSummonsLayer());
        } else {
            tag.put(SERVANTS, alive);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, shape 20 of your flesh and blood into two servants that fight beside you for one minute."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority 40 needs a target and at least 20 flesh and blood, with no distance check.
        return target != null && BeyonderUtil.getFleshAndBlood(livingEntity) >= FLESH_COST ? 40 : 0;
    }
}
