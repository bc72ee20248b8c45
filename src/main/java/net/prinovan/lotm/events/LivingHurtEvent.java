package net.prinovan.lotm.events;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The mod's own damage event: posted once for every hit that lands on a living entity, before the
 * damage is taken off its health. Handlers may change the amount or cancel the hit, in which case
 * the entity takes no damage from it.
 *
 * <p>For players the event is fired by PlayerHurtEventMixin at the head of actuallyHurt. Every
 * other hit is fired from the host's damage event through {@link #fireForHost}, which skips a hit
 * whose damage container the mixin has already fired for, so each hit posts the event once.
 */
public class LivingHurtEvent extends LivingEvent implements ICancellableEvent {

    /** The containers an event has been posted for; weak, so finished hits are dropped. */
    private static final Set<DamageContainer> FIRED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final DamageSource source;
    private float amount;

    public LivingHurtEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * Called by PlayerHurtEventMixin at the head of Player.actuallyHurt. The amount is read from
     * the hit's damage container (0 without one), a changed amount is written back to it, and a
     * cancelled event cancels the rest of actuallyHurt.
     */
    public static void fire(LivingEntity entity, DamageSource source, @Nullable DamageContainer container, CallbackInfo ci) {
        // post has already written the handler's amount, or 0 if cancelled, back to the container.
        LivingHurtEvent event = post(entity, source, container);
        // Cancels only where the injection allows it; cancelling a non-cancellable CallbackInfo
        // throws.
        if (event.isCanceled() && ci.isCancellable()) {
            ci.cancel();
        }
    }

    /**
     * The host path, for hits the mixin did not fire for (every non-player, and players where the
     * mixin is not applied): posts the event on the hit's container unless it was posted for that
     * container already. A cancelled event leaves the hit with no damage.
     */
    public static void fireForHost(LivingEntity entity, DamageContainer container) {
        // A container the mixin has already posted for is skipped, so a player's hit does not post
        // twice.
        if (FIRED.contains(container)) {
            return;
        }
        post(entity, container.getSource(), container);
    }

    private static LivingHurtEvent post(LivingEntity entity, DamageSource source, @Nullable DamageContainer container) {
        // Without a container, handlers see 0 and nothing is written back.
        float amount = container != null ? container.getNewDamage() : 0.0F;
        LivingHurtEvent event = new LivingHurtEvent(entity, source, amount);
        if (container != null) {
            // Marked before posting, so a later fireForHost for the same container is skipped even
            // if the event was cancelled.
            FIRED.add(container);
        }
        NeoForge.EVENT_BUS.post(event);
        if (container != null) {
            // Cancelled hits become 0 damage, and negative amounts are raised to 0 (e.g. -3
            // becomes 0).
            container.setNewDamage(event.isCanceled() ? 0.0F : Math.max(0.0F, event.getAmount()));
        }
        return event;
    }
}
