/*
 * Toggles a per-entity aura stored as the persistent boolean pallorAuthority. The aura is driven
 * through EventManager's regular loop, which calls pallorAuthorityTick. Each server tick the aura
 * charges 15 spirituality and uses the ability's damage value as its radius. Within that radius it
 * drains nearby projectiles and shrinks other non-living entities until they are discarded. It
 * also erases darkness ocean once a second, clears ProfaneDepravity from living entities, and
 * applies the pallor affliction to hostile ones. The tick clears the flag and removes itself from
 * the loop when the flag is off, the ability can no longer be used, or spirituality runs short.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.PallorWorldEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Darkness;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;

import org.jetbrains.annotations.NotNull;

public class PallorAuthority extends SimpleAbilityItem {
    public PallorAuthority(Properties properties) {
        // The tooltip's 1-second cooldown matches 20 if this value is in ticks.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 0, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        useSpirituality(entity);
        addCooldown(entity);
        togglePallorAuthority(entity);
        return InteractionResult.SUCCESS;
    }

    public static void togglePallorAuthority(LivingEntity pEntity) {
        if (!pEntity.level().isClientSide()) {
            var persistentData = pEntity.getPersistentData();
            boolean isActive = persistentData.getBoolean("pallorAuthority");
            // isActive holds the old value before the flag is inverted, so the message says Off
            // when the aura was on.
            persistentData.putBoolean("pallorAuthority", !isActive);
            if (pEntity instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("All Pallor " + (isActive ? "Off" : "On"))
                    .withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD), true);
            }
            // The entity is registered with the loop on both toggles. When turning off, the next
            // tick sees the flag false and deregisters itself, so this call does not need to know
            // the direction.
            EventManager.addToRegularLoop(pEntity, EFunctions.PALLOR_AUTHORITY.get());
        }
    }

    public static void pallorAuthorityTick(LivingTickEvent event){
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        var persistentData = entity.getPersistentData();
        // The flag is also cleared here, so it cannot stay true after the entity loses access to
        // the ability, and a later toggle starts from off.
        if (!persistentData.getBoolean("pallorAuthority") || !BeyonderUtil.canUseAbility(entity, ItemInit.PALLOR_AUTHORITY.get())) {
            persistentData.putBoolean("pallorAuthority", false);
            EventManager.removeFromRegularLoop(entity, EFunctions.PALLOR_AUTHORITY.get());
            return;
        }

        // Charged every tick: 15 per tick at 20 ticks per second is the 300 per second shown in
        // the tooltip. With less than 15 left, the aura shuts off instead of draining the
        // remainder.
        int spirituality = 15;
        if (BeyonderUtil.getSpirituality(entity) < spirituality) {
            persistentData.putBoolean("pallorAuthority", false);
            EventManager.removeFromRegularLoop(entity, EFunctions.PALLOR_AUTHORITY.get());
            return;
        }
        BeyonderUtil.useSpirituality(entity, spirituality);

        double baseDamage = BeyonderUtil.getDamage(entity, ItemInit.PALLOR_AUTHORITY.get());
        // The radius equals the damage value, so anything that raises damage also widens every
        // range check below.
        double radius = baseDamage;
        Vec3 center = entity.position();

        for (Entity nearby : BeyonderUtil.getEntitiesNearby(entity, Entity.class, radius)) {
            // Living entities are handled in the second loop; this loop only touches other
            // entities, and it leaves Pallor World entities alone.
            if (nearby instanceof LivingEntity) continue;
            if (nearby instanceof PallorWorldEntity) continue;
            if (nearby == entity) continue;
            if (BeyonderUtil.isPurifyEntity(nearby)) continue;
            double distSqr = nearby.position().distanceToSqr(center);
            // The spherical distance is checked here against radius squared, on top of the nearby
            // search.
            if (distSqr > radius * radius) continue;

            double distance = Math.sqrt(distSqr);
            float effectiveness = BeyonderUtil.getPallorEffectiveness(nearby);

            if (nearby instanceof LOTMProjectile projectile) {
                // Projectiles with sequence -1 are skipped, as are those whose living owner is the
                // user or one of its allies.
                if (projectile.getSequence() == -1) continue;
                if (projectile.getOwner() instanceof LivingEntity owner && (owner == entity || BeyonderUtil.areAllies(owner, entity))) continue;
                // At 30 blocks or closer the drain is 200 * 1.5 = 300 times effectiveness; at 50
                // blocks it is 150 * 1.5 = 225. The int cast truncates the result.
                float healthDrain = projectileHealthDrain(distance) * 1.5f * effectiveness;
                projectile.lotmHurt((int) healthDrain);
            } else {
                // proximity is 0 at the radius edge and 1 at the centre, then scaled to at most
                // 1.5. With effectiveness 1, an entity at the centre keeps 1 - 0.05 * 1.5 = 0.925
                // of its scale each tick. At half radius it keeps 1 - 0.05 * 0.75 = 0.9625.
                float proximity = proximity(distSqr, radius) * 1.5f;
                float oldScale = BeyonderUtil.getScale(nearby);
                float newScale = oldScale * (1 - 0.05f * proximity * effectiveness);
                BeyonderUtil.setScale(nearby, newScale);
                // Once bounding-box width plus height falls below 1, ash particles appear at the
                // entity's middle and the entity is discarded.
                if (nearby.getBbWidth() + nearby.getBbHeight() < 1f) {
                    serverLevel.sendParticles(ParticleTypes.ASH,
                        nearby.getX(), nearby.getY() + nearby.getBbHeight() / 2, nearby.getZ(), 10, 0.2, 0.2, 0.2, 0);
                    nearby.discard();
                }
            }
        }

        // Erasing runs only when the user's own tick count is a multiple of 20, so roughly once a
        // second rather than every tick.
        if (entity.tickCount % 20 == 0) {
            Darkness.DarknessOcean.erase(serverLevel, entity.position(), radius);
        }

        for (LivingEntity nearbyLiving : BeyonderUtil.getEntitiesNearby(entity, LivingEntity.class, radius)) {
            // ProfaneDepravity is cleared before the exclusion checks, so the user and allies in
            // range are cleared too.
            if (nearbyLiving.position().distanceToSqr(center) <= radius * radius) {
                ProfaneDepravity.clear(nearbyLiving);
            }
            if (nearbyLiving == entity) continue;
            if (BeyonderUtil.areAllies(nearbyLiving, entity)) continue;
            if (BeyonderUtil.isPurifyEntity(nearbyLiving)) continue;
            // Entities that this check matches for the Corpse Collector pathway with 1 are spared
            // the affliction, which corresponds to the tooltip's Sequence 1 or 0 exemption.
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(nearbyLiving, BeyonderClassInit.CORPSECOLLECTOR.get(), 1)) continue;
            if (nearbyLiving.position().distanceToSqr(center) > radius * radius) continue;
            BeyonderUtil.applyPallorAffliction(nearbyLiving);
        }
    }

    /**
     * Clamps distance to 30..100, then falls linearly from 200 at 30 or less to 25 at 100 or more.
     * For example, 80 gives 200 - 2.5 * 50 = 75.
     */
    private static int projectileHealthDrain(double distance) {
        double d = Math.max(30, Math.min(100, distance));
        return (int) Math.round(200 - 2.5 * (d - 30));
    }

    /**
     * Linear falloff 1 - distance / radius, clamped to 0..1, so anything past the edge gets 0.
     */
    private static float proximity(double distSqr, double radius) {
        float p = 1 - (float) (Math.sqrt(distSqr) / radius);
        return Math.max(0, Math.min(1, p));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable an aura of pallor that radiates around you. The closer something is to you, the stronger the pallor's hold over it. Anything affected for long enough loses all colour and fades away into dust."));
        tooltipComponents.add(Component.literal("Living beings caught in the aura can't die - the pallor instead holds them at the very brink of death, pinning their health to 0.1 for as long as they remain affected. Allies and Corpse Collectors of Sequence 1 or 0 are spared.").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300 per second.").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
