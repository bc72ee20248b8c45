/*
 * Summons helper mobs for a Corpse Collector. useAbility runs checkAll, then summonHelpers, then
 * the cooldown and spirituality. summonHelpers, on a server level only, draws weighted picks from
 * the underworld floor spawn list, places each mob on the surface within 4 blocks of the owner,
 * tags it with a 1200-tick timer and a no-loot flag, claims it as the owner's ally, adds it to the
 * world and registers the UNDERWORLD_HELPER_TICK loop function on the helper itself. The number of
 * attempts comes from the ability's damage value.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

import org.jetbrains.annotations.NotNull;

/**
 * Calls creatures of the underworld floor up around the caster, one for every two points of the
 * ability's strength (five at sequence 2). Each is the caster's claimed ally for a minute, and the
 * UnderworldHelperTickLayer makes it follow and defend the caster and sends it back once the
 * fighting is over.
 */
public class SummonUnderworldHelpers extends SimpleAbilityItem {

    public SummonUnderworldHelpers(Properties properties) {
        // Corpse Collector sequence 2, 1000 spirituality and a 1200-tick cooldown, which is the 60
        // seconds shown in the tooltip.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 2, 1000, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        summonHelpers(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void summonHelpers(LivingEntity owner) {
        // The pattern match both limits the code to the server and gives the ServerLevel that
        // entity creation needs.
        if (!(owner.level() instanceof ServerLevel level)) return;
        List<MobSpawnSettings.SpawnerData> spawnList = SpiritWorldChunkGenerator.getUnderworldFloorSpawns();
        RandomSource rand = level.getRandom();
        // The cast truncates the damage first and then integer division halves it: 10.9 gives 10 /
        // 2 = 5, 11 also gives 5, and anything below 2 gives no helpers.
        int count = (int) BeyonderUtil.getDamage(owner, ItemInit.SUMMON_UNDERWORLD_HELPERS.get()) / 2;
        // An empty spawn list ends the loop before any attempt.
        for (int i = 0; i < count && !spawnList.isEmpty(); i++) {
            // An empty weighted pick becomes null and is handled like a failed creation below.
            MobSpawnSettings.SpawnerData spawner = WeightedRandom.getRandomItem(rand, spawnList).orElse(null);
            Entity created = spawner == null ? null : spawner.type.create(level);
            // A failed or non-Mob creation uses up its attempt without a retry, so fewer helpers
            // than count may appear; a non-Mob entity is discarded without ever being added to the
            // level.
            if (!(created instanceof Mob helper)) {
                if (created != null) created.discard();
                continue;
            }
            // nextInt(9) gives 0 to 8, so the offset on each axis is -4 to +4 blocks around the
            // owner.
            int x = (int) Math.floor(owner.getX() + rand.nextInt(9) - 4);
            int z = (int) Math.floor(owner.getZ() + rand.nextInt(9) - 4);
            // Placed on the highest motion-blocking non-leaf block at that column, centred with
            // +0.5 and given a random yaw, so helpers spawn on the surface even when the owner is
            // underground or in the air.
            helper.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5, rand.nextFloat() * 360F, 0F);
            // 1200 ticks is the one minute the helper may stay.
            helper.getPersistentData().putInt("underworldHelperTimer", 1200);
            helper.getPersistentData().putBoolean("lotmDontDropLoot", true);
            // Claimed as an ally before being added to the level, so it is already the owner's
            // when it first ticks.
            OwnershipUtils.summonAlly(owner, helper);
            level.addFreshEntity(helper);
            // Registered on the helper rather than on the owner, so each helper runs its own tick
            // function.
            EventManager.addToRegularLoop(helper, EFunctions.UNDERWORLD_HELPER_TICK.get());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Call creatures of the underworld to fight at your side for up to a minute, while you are in combat."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
