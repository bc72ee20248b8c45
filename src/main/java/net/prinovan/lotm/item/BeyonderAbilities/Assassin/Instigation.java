/*
 * Lets an Assassin collect living entities into a pool by using the item on them, then finalize
 * with a sneaking use so every earlier pool member is instigated against the last one added. The
 * pool is kept in the caster's persistent data as UUID strings under one key: getPool reads it,
 * addToPool appends to it, and clearPool removes it, and both interaction paths start from a fresh
 * getPool snapshot. Adding costs nothing and is capped by getMaxPoolSize. Finalizing needs at
 * least two entries and a living victim, and only a successful finalize pays cooldown and
 * spirituality.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Assassin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

public class Instigation extends SimpleAbilityItem {
    private static final String POOL_TAG = "instigation_pool";
    /**
     * Fraction of each pawn's maximum instigation given as its starting amount; a member whose
     * maximum is 200 is seeded with 20.
     */
    private static final float PRIMARY_SEED_PERCENT = 0.1f;


    public Instigation(Properties properties) {
        super(properties, BeyonderClassInit.ASSASSIN, 8, 50, 100);
    }


    /**
     * Entries come back in insertion order, so the last element is the most recent addition. An
     * absent key yields an empty list, and strings that do not parse as UUIDs are skipped, so the
     * result can be shorter than the stored tag.
     */
    public static List<UUID> getPool(LivingEntity caster) {
        ListTag list = caster.getPersistentData().getList(POOL_TAG, Tag.TAG_STRING);
        List<UUID> uuids = new ArrayList<>();
        for (Tag entry : list) {
            try {
                uuids.add(UUID.fromString(entry.getAsString()));
            } catch (IllegalArgumentException ignored) {}
        }
        return uuids;
    }

    /**
     * No duplicate check is done here; interactLivingEntity checks membership before calling. The
     * put is needed because getList hands back a fresh empty list when the key is absent, so the
     * first append would otherwise be lost.
     */
    private static void addToPool(LivingEntity caster, UUID uuid) {
        CompoundTag tag = caster.getPersistentData();
        ListTag list = tag.getList(POOL_TAG, Tag.TAG_STRING);
        list.add(StringTag.valueOf(uuid.toString()));
        tag.put(POOL_TAG, list);
    }

    private static void clearPool(LivingEntity caster) {
        caster.getPersistentData().remove(POOL_TAG);
    }

    /**
     * Pool cap is the ability's damage value truncated to an int, but never below 2, the minimum
     * that finalizing requires; damage 5.7 gives 5, and damage 1.2 gives 2.
     */
    private static int getMaxPoolSize(LivingEntity caster, net.minecraft.world.item.Item item) {
        return Math.max(2, (int) BeyonderUtil.getDamage(caster, item));
    }

    @Override
    public InteractionResult interactLivingEntityLivingEntity(ItemStack stack, LivingEntity caster, LivingEntity target, InteractionHand hand) {
        // The pool only changes on the server; the client just reports success.
        if (caster.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        List<UUID> pool = getPool(caster);
        if (pool.contains(target.getUUID())) {
            if (caster instanceof Player p) {
                p.displayClientMessage(Component.literal(target.getName().getString() + " is already in your pool")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        int maxPoolSize = getMaxPoolSize(caster, stack.getItem());
        // Checked after the duplicate test, so re-adding a known entity to a full pool reports
        // "already in your pool".
        if (pool.size() >= maxPoolSize) {
            if (caster instanceof Player p) {
                p.displayClientMessage(Component.literal("Your instigation pool is full (" + maxPoolSize + ")")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        addToPool(caster, target.getUUID());
        if (caster instanceof Player p) {
            // pool is the snapshot taken before addToPool, hence the +1; with 2 entries and a cap
            // of 5 the message reads 3/5.
            p.displayClientMessage(Component.literal("Added " + target.getName().getString()
                            + " to your instigation pool (" + (pool.size() + 1) + "/" + maxPoolSize + ")")
                    .withStyle(BeyonderUtil.getStyle(caster)), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity caster, InteractionHand hand) {
        // Only a sneaking player can finalize; any other caster, or a use without sneaking,
        // returns PASS.
        if (!(caster instanceof Player player) || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The pool checks below run only after checkAll passes, and none of their failures charge
        // cooldown or spirituality.
        if (!checkAll(caster)) {
            return InteractionResult.FAIL;
        }

        List<UUID> pool = getPool(caster);
        if (pool.size() < 2) {
            player.displayClientMessage(Component.literal("You need at least 2 entities in your instigation pool to finalize")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        UUID victimUUID = pool.get(pool.size() - 1);
        LivingEntity victim = BeyonderUtil.getLivingEntityFromUUID(caster.level(), victimUUID);
        // If the victim is missing, it fails without paying cooldown or spirituality, and the pool
        // is cleared so the player can build a new one.
        if (victim == null || !victim.isAlive()) {
            clearPool(caster);
            player.displayClientMessage(Component.literal("Your designated victim is no longer around")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        int instigated = 0;
        // Every index except the last, which is the victim. Unloaded or dead members are skipped,
        // get no seed and are not counted, so the message can report fewer pawns than pool size
        // minus one.
        for (int i = 0; i < pool.size() - 1; i++) {
            LivingEntity member = BeyonderUtil.getLivingEntityFromUUID(caster.level(), pool.get(i));
            if (member == null || !member.isAlive()) {
                continue;
            }
            float seed = BeyonderUtil.getMaxInstigation(member) * PRIMARY_SEED_PERCENT;
            BeyonderUtil.addInstigation(member, seed, caster.getUUID(), victimUUID, false);
            instigated++;
        }

        // Reached even when instigated is 0, so the full cost is paid whenever the victim exists.
        clearPool(caster);
        addCooldown(caster);
        useSpirituality(caster);
        player.displayClientMessage(Component.literal("Instigated " + instigated + " pawns against "
                        + victim.getName().getString())
                .withStyle(BeyonderUtil.getStyle(caster)), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Right-click living entities to add them to your instigation pool.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.literal("Shift+right-click to finalize: the last entity added becomes the victim, and every other pool member is instigated against them.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.literal("Instigated entities slowly rise in aggression, eventually forced to attack the victim outright - and can spread the compulsion to nearby minds.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        super.appendHoverText(stack, level, tooltipComponents, tooltipFlag);
    }
}
