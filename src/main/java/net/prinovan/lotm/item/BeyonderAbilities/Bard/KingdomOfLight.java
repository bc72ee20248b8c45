/*
 * Toggles a large light domain around an entity, keeping all of its state in that entity's
 * persistent data. Turning it on records the dimension, the center point and a starting sun scale.
 * It then spawns the wall entity and registers the regular-loop function. Turning it off goes
 * through deactivate, which discards the wall and any suns stored under kingdomOfLightSun0 to
 * kingdomOfLightSun3, then clears those keys. kingdomOfLightHurt reads the same center and scale
 * to halve damage taken inside the radius, shrinking the suns or wiping them into a respawn wait.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.entity.UnshadowedDomainEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * <b>Kingdom of Light</b> — Bard Sequence 1
 * <p>
 * While active, a vast dome of light (a large {@link UnshadowedDomainEntity}) forms around the
 * Bard, holding up to four suns ({@link FlaringSunEntity}).
 * <p>
 * While within the domain's radius of its center, the Bard takes only half of any damage dealt
 * to them; the suns absorb it, which shrinks their scale.
 */
public class KingdomOfLight extends SimpleAbilityItem {

    /**
     * Scale used for every sun spawned by the kingdom.
     */
    public static final float KINGDOM_SUN_SCALE = 37.5f;

    public KingdomOfLight(Properties properties) {
        // The tooltip matches these values: a 2500 activation cost and a one-second cooldown (20
        // ticks). The 1 is the sequence named in the class comment.
        super(properties, BeyonderClassInit.BARD, 1, 2500, 20);
    }

    /**
     * Radius of the domain, and of the sheltering range from the domain's center.
     */
    public static float getKingdomRadius(LivingEntity user) {
        // Returns 500 for every user. The wall size and the hurt range check both read this value,
        // so changing it changes both together.
        return 500.0f;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The ability check is only made when turning the domain on. Turning it off skips
        // checkAll, so an active kingdom can always be dismissed.
        if (!player.getPersistentData().getBoolean("kingdomOfLightActive") && !checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // The client reports success without touching any state. All toggling, spawning and
        // registration happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        CompoundTag tag = player.getPersistentData();
        if (tag.getBoolean("kingdomOfLightActive")) {
            deactivate(player);
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("Kingdom of Light deactivated.").withStyle(ChatFormatting.GRAY), true);
            }
        } else {
            // Refusal near spawn returns FAIL before spirituality or cooldown is charged, so a
            // refused attempt costs nothing.
            if (BeyonderUtil.refuseAreaNearSpawn(player, getKingdomRadius(player), "The Kingdom of Light")) {
                return InteractionResult.FAIL;
            }
            // An active Unshadowed Domain is ended first, so only one of the two domains runs at a
            // time.
            if (tag.getBoolean("unshadowedDomainActive")) {
                UnshadowedDomain.deactivate(player);
            }
            useSpirituality(player);
            addCooldown(player);
            tag.putBoolean("kingdomOfLightActive", true);
            tag.putBoolean("kingdomOfLightLightSpawned", false);
            // The dimension is stored so that deactivate can look up the wall and suns in the
            // level where they were spawned, even after the user has moved to another dimension.
            tag.putString("kingdomOfLightDimension", level.dimension().location().toString());
            tag.putDouble("kingdomOfLightX", player.getX());
            // The center is taken at mid-body height. kingdomOfLightHurt also measures from the
            // victim's mid-height, so standing at the spawn point counts as distance zero.
            tag.putDouble("kingdomOfLightY", player.getY() + player.getBbHeight() / 2.0);
            tag.putDouble("kingdomOfLightZ", player.getZ());
            // Every activation restarts the scale at 37.5, no matter how far the previous
            // kingdom's suns had shrunk.
            tag.putFloat("kingdomOfLightSunScale", KINGDOM_SUN_SCALE);
            // Spawn the domain wall.
            if (level instanceof ServerLevel serverLevel) {
                // The wall is both placed and centered on the recorded center. Its UUID is saved
                // so deactivate can find and discard it later.
                UnshadowedDomainEntity wall = new UnshadowedDomainEntity(serverLevel, player, getKingdomRadius(player));
                wall.setPos(tag.getDouble("kingdomOfLightX"), tag.getDouble("kingdomOfLightY"), tag.getDouble("kingdomOfLightZ"));
                wall.setCenter(tag.getDouble("kingdomOfLightX"), tag.getDouble("kingdomOfLightY"), tag.getDouble("kingdomOfLightZ"));
                serverLevel.addFreshEntity(wall);
                tag.putUUID("kingdomOfLightWall", wall.getUUID());
            }
            EventManager.addToRegularLoop(player, EFunctions.KINGDOM_OF_LIGHT.get());
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("The Kingdom of Light descends.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * True when the Bard is in the same dimension the domain was opened in, or no dimension is recorded.
     */
    public static boolean isInKingdomDimension(LivingEntity user) {
        // An empty string counts as being in the kingdom's dimension. That is the state after
        // deactivate removes the key, or before any activation.
        String dimension = user.getPersistentData().getString("kingdomOfLightDimension");
        return dimension.isEmpty() || dimension.equals(user.level().dimension().location().toString());
    }

    /**
     * Tears down the domain: removes the wall, suns and regular-loop registration.
     */
    public static void deactivate(LivingEntity user) {
        CompoundTag tag = user.getPersistentData();
        // The flags are cleared before the entities are looked up, so the kingdom reads as
        // inactive even if entity removal finds nothing.
        tag.putBoolean("kingdomOfLightActive", false);
        tag.putBoolean("kingdomOfLightLightSpawned", false);
        ServerLevel kingdomLevel = null;
        if (user.level() instanceof ServerLevel userLevel) {
            // A malformed or empty stored dimension falls back to the user's current level. A
            // dimension the server does not have makes getLevel return null, so no entities are
            // discarded but the keys below are still cleared.
            ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("kingdomOfLightDimension"));
            kingdomLevel = dimension != null && !tag.getString("kingdomOfLightDimension").isEmpty()
                    ? userLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension)) : userLevel;
        }
        if (kingdomLevel != null) {
            ServerLevel serverLevel = kingdomLevel;
            // Each of the four sun slots is cleared even when its entity can no longer be found,
            // so stale UUIDs never carry over into the next activation.
            for (int i = 0; i < 4; i++) {
                if (tag.hasUUID("kingdomOfLightSun" + i) && serverLevel.getEntity(tag.getUUID("kingdomOfLightSun" + i)) instanceof FlaringSunEntity sun) {
                    sun.discard();
                }
                tag.remove("kingdomOfLightSun" + i);
            }
            if (tag.hasUUID("kingdomOfLightWall") && serverLevel.getEntity(tag.getUUID("kingdomOfLightWall")) instanceof UnshadowedDomainEntity wall) {
                wall.discard();
            }
        }
        // These keys are removed unconditionally, including the respawn countdown, so a later
        // activation starts from the full 37.5 scale with suns able to absorb damage.
        tag.remove("kingdomOfLightWall");
        tag.remove("kingdomOfLightDimension");
        tag.remove("kingdomOfLightX");
        tag.remove("kingdomOfLightY");
        tag.remove("kingdomOfLightZ");
        tag.remove("kingdomOfLightSunScale");
        tag.remove("kingdomOfLightSunRespawn");
        EventManager.removeFromRegularLoop(user, EFunctions.KINGDOM_OF_LIGHT.get());
    }

    /**
     * Spawns a single sun entity at the given position with the given damage and maxScale.
     */
    public static FlaringSunEntity spawnKingdomSun(Level level, Vec3 pos, LivingEntity owner, float damage, float maxScale) {
        FlaringSunEntity sun = new FlaringSunEntity(EntityInit.FLARING_SUN_ENTITY.get(), level);
        sun.setPos(pos.x, pos.y, pos.z);
        sun.setOwner(owner);
        sun.setBaseDamage(damage);
        sun.setMaxScale(maxScale);
        // A newly constructed entity has a tickCount of 0, so each sun gets a lifetime of 100
        // ticks from when it spawns.
        sun.setMaxLife(sun.tickCount + 100);
        level.addFreshEntity(sun);
        // A null player means the sound is sent to every nearby player, the owner included.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5f, 1.2f);
        return sun;
    }

    /**
     * While inside its own domain, the Bard takes only half damage, and the suns shrink by 1.5
     * scale per point of halved damage. If the scale would drop below 7.5, every sun is destroyed,
     * the scale is set to 7.5 and a 200 tick respawn wait starts.
     */
    public static void kingdomOfLightHurt(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        LivingEntity victim = event.getEntity();
        CompoundTag tag = victim.getPersistentData();
        // Only the domain's own owner is affected, because the state is read from the victim's
        // persistent data. Client-side events are ignored.
        if (!tag.getBoolean("kingdomOfLightActive") || !(victim.level() instanceof ServerLevel serverLevel)) return;
        Vec3 center = new Vec3(tag.getDouble("kingdomOfLightX"), tag.getDouble("kingdomOfLightY"), tag.getDouble("kingdomOfLightZ"));
        // The distance is measured from the victim's mid-height to the stored center, against the
        // 500-block radius.
        if (victim.position().add(0, victim.getBbHeight() / 2.0, 0).distanceTo(center) > getKingdomRadius(victim)) return;
        // While the suns are respawning, damage is not absorbed.
        if (tag.getInt("kingdomOfLightSunRespawn") >= 1) return;
        // The halved amount is what the victim takes, and it also drives the shrink. For example,
        // 10 incoming damage at scale 37.5 becomes 5 taken, and the scale drops to 37.5 − 7.5 =
        // 30.
        event.setAmount(event.getAmount() * 0.5f);
        float scale = tag.getFloat("kingdomOfLightSunScale") - event.getAmount() * 1.5f;
        // Starting from 37.5, a single hit only crosses this floor when its raw damage exceeds 40.
        // A hit of exactly 40 lands on 7.5, which is not below the floor.
        if (scale < 7.5f) {
            // Below the floor: destroy ALL suns, and start respawn cooldown.
            for (int i = 0; i < 4; i++) {
                if (tag.hasUUID("kingdomOfLightSun" + i)) {
                    if (serverLevel.getEntity(tag.getUUID("kingdomOfLightSun" + i)) instanceof FlaringSunEntity sun) {
                        sun.discard();
                    }
                    tag.remove("kingdomOfLightSun" + i);
                }
            }
            // While this counter is 1 or more, the check above skips halving entirely. The scale
            // is pinned to 7.5 rather than going lower.
            tag.putInt("kingdomOfLightSunRespawn", 200);
            tag.putFloat("kingdomOfLightSunScale", 7.5f);
            if (victim instanceof Player p) {
                p.displayClientMessage(Component.literal("Your kingdom's suns gutter out!").withStyle(ChatFormatting.RED), true);
            }
        } else {
            // Surviving suns are given the new target scale through BeyonderUtil.setTargetScale.
            // Empty slots and suns that can no longer be found are skipped.
            tag.putFloat("kingdomOfLightSunScale", scale);
            for (int i = 0; i < 4; i++) {
                if (tag.hasUUID("kingdomOfLightSun" + i) && serverLevel.getEntity(tag.getUUID("kingdomOfLightSun" + i)) instanceof FlaringSunEntity sun) {
                    BeyonderUtil.setTargetScale(sun, scale);
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Enable or disable the Kingdom of Light. A vast dome of light forms around you, driving out death, shadow and concealment, with ever-burning suns inside that purify all evil in their radiance. While you stand within your kingdom, its suns absorb half of any damage you take, shrinking with each blow."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("2500 to activate, then drains spirituality per second while active").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 90 only when there is a target and the kingdom is off. Once the kingdom is
        // active the priority drops to 0, so a priority-driven user is not drawn to trigger it
        // again, which would toggle it off.
        return target != null && !livingEntity.getPersistentData().getBoolean("kingdomOfLightActive") ? 90 : 0;
    }
}
