/*
 * Warrior ability item that, on the server only, picks a hostile living target and revokes its
 * skill. A target is found either by a 40-block look ray in useAbility or comes from a direct
 * entity interaction in useAbilityOnEntity. Both paths then run checkAll, charge cooldown and
 * spirituality, and call skillRevoke. skillRevoke may redirect the effect to a sin-bearing
 * substitute, forces auto-attack on it and plays the link and torn effects. The rest supplies the
 * tooltip, the yellow name and an AI priority.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.LinkFXS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LOTMFX;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

/**
 * Warrior ability Skill Revoke: forces the target into auto-attacking and
 * plays the revoke effects between caster and target.
 */
public class SkillRevoke extends SimpleAbilityItem {
    public SkillRevoke(Properties properties) {
        super(properties, BeyonderClassInit.WARRIOR, 0, 3000, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand interactionHand) {
        // The ability only runs server-side; the client reports success without changing anything.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The target is looked up before checkAll, so a miss shows the message and costs no
        // cooldown or spirituality.
        LivingEntity target = lookedAt(entity);
        if (target == null) {
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.literal(
                        "There is no one there to strip of their skill.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // Costs are charged only after a target exists and checkAll passes, and both are charged
        // before the effect applies.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        addCooldown(entity);
        useSpirituality(entity);
        skillRevoke(entity, target);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity livingEntity, LivingEntity interactionTarget, InteractionHand hand) {
        if (livingEntity.level().isClientSide()) return InteractionResult.SUCCESS;
        // Uses the same self, ally and shadow-world filters as lookedAt's predicate, but has no
        // alive or spectator check because the target is given directly.
        if (interactionTarget == livingEntity
                || BeyonderUtil.areAllies(livingEntity, interactionTarget)
                || ShadowWorld.separated(livingEntity, interactionTarget)) {
            return InteractionResult.FAIL;
        }
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        skillRevoke(livingEntity, interactionTarget);
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns the nearest entity passing the filter along the look ray, or null when none is hit.
     */
    private static LivingEntity lookedAt(LivingEntity entity) {
        Vec3 start = entity.getEyePosition();
        // getLookAngle is a unit vector, so scaling it by 40 makes the ray reach 40 blocks from
        // the eyes.
        Vec3 end = start.add(entity.getLookAngle().scale(40.0));
        // The caster's box is swept along the whole ray and grown by one block so every candidate
        // near the line is collected. The final 0.3f inflates each candidate's box when it is
        // tested against the ray.
        AABB box = entity.getBoundingBox()
                .expandTowards(entity.getLookAngle().scale(40.0))
                .inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, start, end, box,
                e -> e instanceof LivingEntity le && le.isAlive() && !e.isSpectator()
                        && e != entity && !BeyonderUtil.areAllies(entity, le)
                        && !ShadowWorld.separated(entity, e), 0.3f);
        return hit != null && hit.getEntity() instanceof LivingEntity le ? le : null;
    }

    public static void skillRevoke(LivingEntity source, LivingEntity target) {
        // This method is public and static, so it checks the side itself instead of relying on its
        // callers.
        if (source.level().isClientSide()) return;
        // A sin-bearing substitute may take the effect in the target's place.
        LivingEntity effective = SinBearing.substitute(target);
        // The getDamage value is cast to int, which truncates toward zero, so 7.9 becomes 7.
        BeyonderUtil.forceAutoAttack(effective,
                (int) BeyonderUtil.getDamage(source, ItemInit.SKILL_REVOKE.get()), true);
        // The link effect is only sent when the two are in the same level and not on top of each other.
        if (effective.level() == source.level() && effective.distanceTo(source) > 0.5f) {
            LOTMNetworkHandler.sendToTrackingEntityAndSelf(effective,
                    new LinkFXS2C(LOTMFX.SKILL_REVOKE, effective.getId(), source.getId(), 40));
        }
        // The torn effect plays on the effective target even when the link packet was skipped.
        BeyonderUtil.playFX(effective, LOTMFX.SKILL_REVOKE_TORN, LOTMFX.Anchor.CENTER,
                BeyonderUtil.fxScale(source, effective), 1.0f);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, TooltipContext pLevel, List<Component> pTooltipComponents,
                                TooltipFlag pIsAdvanced) {
        // The 3000 and 60 shown below are literals, so they do not follow changes to the
        // constructor arguments.
        pTooltipComponents.add(Component.literal(
                "Strip a target of their skill, leaving them to fight on instinct alone."));
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("3000").withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("60").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.seconds"))
                        .withStyle(ChatFormatting.YELLOW)));
        pTooltipComponents.add(getPathwayText(requiredClass.get()));
        pTooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // The name is copied before styling so the component returned by super is not modified in
        // place.
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // The 40 cutoff matches the look-ray range, so a target at 39.9 blocks gives 70, while one
        // at exactly 40 blocks, or a null target, gives 0.
        return target != null && target.distanceTo(livingEntity) < 40 ? 70 : 0;
    }
}
