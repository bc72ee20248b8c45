/*
 * One-shot ability that marks nearby non-allied Beyonders in persistent data and registers them in
 * the regular event loop under DEATH_AUTHORITY_CHARACTERISTICS. killCharacteristics derives both
 * the search radius and the stored amount from the ability's damage value. The amount is lowered
 * for sequences 0 to 2 and divided by death resistance. A separate static helper lists entity
 * types drawn from the underworld floor spawns plus the wandering entity.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

import org.jetbrains.annotations.NotNull;

public class DeathAuthorityCharacteristics extends SimpleAbilityItem {

    public DeathAuthorityCharacteristics(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 0, 8000, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;

        // Unlike the other abilities here, the effect runs before spirituality is spent and the
        // cooldown starts.
        killCharacteristics(player);
        useSpirituality(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    public static void killCharacteristics(LivingEntity living) {
        if (!(living.level() instanceof ServerLevel)) return;
        // The damage value is truncated to an int and serves as the radius. It is also the base of
        // the stored amount, scaled by 2.5: for example, 200 gives 500.
        int damage = (int) BeyonderUtil.getDamage(living, ItemInit.DEATH_AUTHORITY_CHARACTERISTICS.get());
        int amountToPut = (int) (damage * 2.5);
        for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(living, damage)) {
            // Only entities with a Beyonder pathway are affected.
            if (BeyonderUtil.getPathway(livingEntity) == null) continue;
            double multiplied = 1;
            // Sequences 0, 1 and 2 keep 50%, 60% and 75% of the amount. Any other sequence keeps
            // all of it.
            switch (BeyonderUtil.getSequence(livingEntity)) {
                case 0: {
                    multiplied = 0.5;
                    break;
                }
                case 1: {
                    multiplied = 0.6;
                    break;
                }
                case 2: {
                    multiplied = 0.75;
                    break;
                }
            }
            int targetAmount = (int) (amountToPut * multiplied);
            // The divisor is capped at 3. Example: 500 at sequence 1 gives 300, and with
            // resistance 2 that becomes 150.
            targetAmount /= Math.min(3, BeyonderUtil.getDeathResistance(livingEntity));
            // putInt replaces any amount already stored instead of adding to it.
            livingEntity.getPersistentData().putInt("deathAuthorityCharacteristics", targetAmount);
            EventManager.addToRegularLoop(livingEntity, EFunctions.DEATH_AUTHORITY_CHARACTERISTICS.get());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal(
                "Upon use, kill all Beyonder Characteristics around you, making it so that beyonder abilities can't be used by beyonders for a long duration."));
        tooltipComponents.add(Component.literal(
                        "This excludes most creature abilities as they don't come from characteristics, as well as any Authority abilities")
                .withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("8000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.minute").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return (target != null) ? 30 : 0;
    }

    /**
     * A new list is built on every call. Floor spawn types come first in their source order and
     * WANDERING is appended last, with no duplicate removal.
     */
    public static List<EntityType<?>> getUnderworldHelperCandidates() {
        List<EntityType<?>> candidates = new ArrayList<>();
        for (MobSpawnSettings.SpawnerData data : SpiritWorldChunkGenerator.getUnderworldFloorSpawns()) {
            candidates.add(data.type);
        }
        candidates.add(EntityInit.WANDERING.get());
        return candidates;
    }
}
