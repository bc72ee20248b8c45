/*
 * Turns the caster into a moving tornado. useAbility runs checkAll and the static
 * calamityIncarnationTornado, then puts the same cooldown on this item and on the tsunami item and
 * charges spirituality. On the server, calamityIncarnationTornado spawns a TornadoEntity owned by
 * the caster and registers TORNADO_TICK only when the calamityIncarnationTornado key is 0, and
 * each call sets the key to 200. calamityIncarnationTornadoTick counts the key down, keeps the
 * owned tornadoes on the caster and keeps the caster invisible, and at zero discards them and
 * unregisters.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Sailor sequence 2, reached by a left click from Calamity Incarnation (Storm): the caster becomes
 * a tornado for 200 ticks ("calamityIncarnationTornado" counts it down), unseen at its eye while
 * it lifts and batters everything but the caster's allies.
 */
public class CalamityIncarnationTornado extends SimpleAbilityItem {

    /**
     * Shared by every caster; the same object is passed to add and remove.
     */
    private static final IFunction TORNADO_TICK = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            calamityIncarnationTornadoTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "CalamityIncarnationTornadoEventID";
        }
    };

    public CalamityIncarnationTornado(Properties properties) {
        // The tooltip repeats 1000 spirituality and 50 seconds (1000 / 20) by hand.
        super(properties, BeyonderClassInit.SAILOR, 2, 1000, 1000);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        // There is no client check in useAbility; calamityIncarnationTornado itself returns on the
        // client, while the cooldown and spirituality lines after it run on both sides.
        calamityIncarnationTornado(player);
        addCooldown(player);
        // As the storm does for this one: the two cannot be used back to back.
        SimpleAbilityItem.addCooldown(player, ItemInit.CALAMITY_INCARNATION_TSUNAMI.get(), getCooldown());
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /** A 200-tick tornado around the caster; casting again while it rages only renews it. */
    public static void calamityIncarnationTornado(LivingEntity player) {
        if (player.level().isClientSide()) return;
        CompoundTag tag = player.getPersistentData();
        // A missing key reads as 0. While a tornado is active, this skip prevents a second tornado
        // and a second registration of TORNADO_TICK.
        if (tag.getInt("calamityIncarnationTornado") == 0) {
            TornadoEntity tornado = new TornadoEntity(EntityInit.TORNADO_ENTITY.get(), player.level());
            tornado.setOwner(player);
            // Sequence 2 gives a radius of 10, sequence 0 one of 14.
            tornado.setTornadoRadius(8 + (3 - BeyonderUtil.getSequence(player)) * 2);
            tornado.setTornadoHeight(30);
            tornado.setPickupEntities(true);
            // Sequence 1 gives 8 + 2 * 2 = 12.
            tornado.setTickCheck(5);
            tornado.setTornadoLifecount(200);
            // The tornado is moved to the caster before it is added, so it appears at the caster.
            tornado.teleportTo(player.getX(), player.getY(), player.getZ());
            player.level().addFreshEntity(tornado);
            EventManager.addToRegularLoop(player, TORNADO_TICK);
        }
        // Set on every call, whether or not a tornado was spawned, so a recast renews the 200
        // ticks.
        tag.putInt("calamityIncarnationTornado", 200);
    }

    /** Counts down, keeps the caster's tornado on it and the caster unseen; at zero the tornado goes. */
    public static void calamityIncarnationTornadoTick(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        int remaining = tag.getInt("calamityIncarnationTornado");
        // Finds tornadoes by owner reference within 160 blocks, and does so every tick, including
        // the last, so the expiry branch can discard them.
        List<TornadoEntity> tornadoes = BeyonderUtil.getEntitiesNearby(living, TornadoEntity.class, 160.0,
                tornado -> tornado.getOwner() == living);
        // Also catches a missing key, which reads as 0.
        if (remaining < 1) {
            tornadoes.forEach(TornadoEntity::discard);
            EventManager.removeFromRegularLoop(living, TORNADO_TICK);
            return;
        }
        tag.putInt("calamityIncarnationTornado", remaining - 1);
        // Invisibility for 5 ticks, renewed every tick, so it lapses shortly after the tornado
        // ends.
        BeyonderUtil.setInvisible(living, true, 5);
        // Refreshed to 5 each tick while the tornado lasts.
        tag.putInt("calamityIncarnationImmunity", 5);
        // Moving each tornado to the caster every tick keeps the caster at its eye while they
        // move.
        tornadoes.forEach(tornado -> tornado.setPos(living.getX(), living.getY(), living.getZ()));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, embody a tornado for 10 seconds, hidden at its eye while it lifts and batters everything around you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("50").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.BLUE);
    }
}
