/*
 * Each server tick checks the form flag, charges spirituality on whole seconds, renews
 * invisibility and flight, then lays a trail segment; the last-point keys in persistent data carry
 * the trail from tick to tick.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.SunlightTrailEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SunlightTransformation;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Loop layer of the Sunlight Transformation form: while "sunlightTransformation" is set it keeps
 * the user unseen and flying, spends 50 spirituality a second, and lays a trail of sunlight from
 * the last trail point each time the user has moved a block; it leaves the loop once the form has
 * ended, however it was ended.
 */
public class SunlightTransformationLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        if (!tag.getBoolean("sunlightTransformation")) {
            EventManager.removeFromRegularLoop(living, EFunctions.SUNLIGHT_TRANSFORMATION.get());
            return;
        }
        // Charged only when tickCount is a multiple of 20, so a 30-tick form pays once or twice
        // depending on its start tick.
        if (living.tickCount % 20 == 0) {
            // The check comes before spending, so a user with 49 keeps it all; the return also
            // skips this tick's invisibility, flight and trail.
            if (BeyonderUtil.getSpirituality(living) < 50) {
                SunlightTransformation.end(living);
                if (living instanceof Player player) {
                    player.displayClientMessage(Component.literal("Your sunlight fades — not enough spirituality.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(living, 50);
        }
        BeyonderUtil.setInvisible(living, true, 5);
        BeyonderUtil.startFlyingNoForceFlying(living, 0.15f, 5);

        Vec3 here = living.position();
        // The first tick only records a start point; a segment is laid once a later tick finds the
        // user at least a block away.
        if (tag.contains("sunlightTrailLastX")) {
            Vec3 last = new Vec3(tag.getDouble("sunlightTrailLastX"), tag.getDouble("sunlightTrailLastY"), tag.getDouble("sunlightTrailLastZ"));
            if (here.distanceTo(last) < 1.0) return;
            SunlightTrailEntity trail = new SunlightTrailEntity(EntityInit.SUNLIGHT_TRAIL_ENTITY.get(), living.level());
            trail.setPos(last.x, last.y + living.getBbHeight() / 2, last.z);
            trail.setEndOffset(here.subtract(last));
            trail.setOwner(living);
            trail.setDamage(BeyonderUtil.getDamage(living, ItemInit.SUNLIGHT_TRANSFORMATION.get()));
            living.level().addFreshEntity(trail);
        }
        // Not updated while moves stay under a block, so small steps add up until they pass one.
        tag.putDouble("sunlightTrailLastX", here.x);
        tag.putDouble("sunlightTrailLastY", here.y);
        tag.putDouble("sunlightTrailLastZ", here.z);
    }

    @Override
    public String getID() {
        return "SunlightTransformationEventID";
    }
}
