package net.prinovan.lotm.events.NewEventLoop.EventManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.MapMaker;
import com.google.common.collect.Sets;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.AttributeAdder;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The mod's event loop. Every living entity has two loops of layers ({@link IFunction}), and on
 * each of its ticks the layers of both loops run, world loop first, each in the order it was added:
 * <ul>
 *   <li>the world loop holds what the entity carries as part of the world: the layers every living
 *       entity gets when it joins a level (sanity), and the standing passive ticks of a pathway;</li>
 *   <li>the regular loop holds the layers abilities and effects add while they last; such a layer
 *       takes itself out again when its work is done.</li>
 * </ul>
 * A loop holds a layer once per id, so adding one that is already there changes nothing.
 *
 * <p>Membership lives only as long as the entity object: it is not saved with the entity. Whatever
 * must go on after a reload or a respawn is put back from the entity's saved data when it joins a
 * level again (the pathway's passive layers by its BeyonderHolder, the abilities by their own
 * restore calls, advancing by {@link AdvancingSequenceLayer#resume}, corruption by its saved
 * amounts).
 */
public final class EventManager {

    /**
     * One lock guards both loops and JOINED together. The per-entity LinkedHashMaps are not
     * thread-safe, and steps such as create-then-insert or remove-then-drop-empty must happen as
     * one.
     */
    private static final Object LOCK = new Object();

    /** Keyed by the entity object itself (weak, by identity), so client and server copies stay apart. */
    private static final Map<LivingEntity, LinkedHashMap<String, IFunction>> REGULAR_LOOP = new MapMaker().weakKeys().makeMap();
    /**
     * Weak keys let an entity that nothing else references drop out with its layers, without any
     * removal call.
     */
    private static final Map<LivingEntity, LinkedHashMap<String, IFunction>> WORLD_LOOP = new MapMaker().weakKeys().makeMap();
    /** Entities that have been given the world layers of a living entity. */
    private static final Set<LivingEntity> JOINED = Sets.newSetFromMap(new MapMaker().weakKeys().<LivingEntity, Boolean>makeMap());

    /**
     * Static holder only; never instantiated.
     */
    private EventManager() {
    }

    /**
     * Joins the loop to the host: the loop, the damage hook and the mod's own event handlers are
     * registered on the game bus, and the events package's mod-bus subscribers on the mod bus.
     */
    public static void register(IEventBus modBus) {
        // Registering the class object subscribes its static @SubscribeEvent methods: join, tick
        // and damage.
        NeoForge.EVENT_BUS.register(EventManager.class);
        NeoForge.EVENT_BUS.register(HurtEventHandlers.class);
        modBus.register(AttributeAdder.class);
    }

    // -------------------------------------------------------------------------
    //  Regular loop
    // -------------------------------------------------------------------------

    public static void addToRegularLoop(LivingEntity entity, IFunction function) {
        add(REGULAR_LOOP, entity, function);
    }

    public static void removeFromRegularLoop(LivingEntity entity, IFunction function) {
        remove(REGULAR_LOOP, entity, function);
    }

    public static boolean isInRegularLoop(LivingEntity entity, IFunction function) {
        return contains(REGULAR_LOOP, entity, function);
    }

    // -------------------------------------------------------------------------
    //  World loop
    // -------------------------------------------------------------------------

    public static void addToWorldLoop(LivingEntity entity, IFunction function) {
        add(WORLD_LOOP, entity, function);
    }

    public static void removeFromWorldLoop(LivingEntity entity, IFunction function) {
        remove(WORLD_LOOP, entity, function);
    }

    public static boolean isInWorldLoop(LivingEntity entity, IFunction function) {
        return contains(WORLD_LOOP, entity, function);
    }

    private static void add(Map<LivingEntity, LinkedHashMap<String, IFunction>> loop, LivingEntity entity, IFunction function) {
        if (entity == null || function == null) return;
        synchronized (LOCK) {
            // putIfAbsent keeps the first layer added under an id, along with its place in the
            // order. A later instance with the same id is ignored.
            loop.computeIfAbsent(entity, e -> new LinkedHashMap<>()).putIfAbsent(function.getID(), function);
        }
    }

    private static void remove(Map<LivingEntity, LinkedHashMap<String, IFunction>> loop, LivingEntity entity, IFunction function) {
        if (entity == null || function == null) return;
        synchronized (LOCK) {
            LinkedHashMap<String, IFunction> layers = loop.get(entity);
            if (layers == null) return;
            // Removal goes by id, so any instance with that id removes the stored one.
            layers.remove(function.getID());
            // An emptied loop is dropped so the entity's entry does not linger. A later add
            // creates a fresh map.
            if (layers.isEmpty()) loop.remove(entity);
        }
    }

    private static boolean contains(Map<LivingEntity, LinkedHashMap<String, IFunction>> loop, LivingEntity entity, IFunction function) {
        if (entity == null || function == null) return false;
        synchronized (LOCK) {
            LinkedHashMap<String, IFunction> layers = loop.get(entity);
            return layers != null && layers.containsKey(function.getID());
        }
    }

    private static List<IFunction> snapshot(Map<LivingEntity, LinkedHashMap<String, IFunction>> loop, LivingEntity entity) {
        synchronized (LOCK) {
            LinkedHashMap<String, IFunction> layers = loop.get(entity);
            // The copy lets the tick iterate outside the lock while layers add or remove layers,
            // which would otherwise break iteration of the live map.
            return layers == null ? List.of() : new ArrayList<>(layers.values());
        }
    }

    // -------------------------------------------------------------------------
    //  Driving the loop
    // -------------------------------------------------------------------------

    /**
     * Gives a living entity, once, the layers every living entity carries, and resumes an
     * advancement it was in the middle of when it was saved.
     */
    private static void join(LivingEntity entity) {
        synchronized (LOCK) {
            // Check-and-mark happens under the lock so only the first caller gives the layers. The
            // rest of join runs unlocked.
            if (!JOINED.add(entity)) return;
        }
        // A repeat add is a no-op, so a sanity layer already put in before join stays as it was.
        addToWorldLoop(entity, EFunctions.SANITY.get());
        AdvancingSequenceLayer.resume(entity);
        // Corruption is saved in the entity's data; its layers go on decaying it after a reload.
        for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
            if (BeyonderUtil.getCorruption(entity, pathway) > 0) {
                BeyonderUtil.addCorruptionEFunction(entity, pathway);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only server entities are joined; client copies get no sanity layer here.
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof LivingEntity living) {
            join(living);
        }
    }

    /**
     * Runs the entity's loops at the start of its tick. Layers are taken from a copy of each loop,
     * so a layer may add or remove layers while the loop runs; one removed during this tick before
     * its turn does not run. An entity that never went through the join event (one placed by other
     * means) is joined on its first tick.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        // Joining here stays once-only through JOINED. The client side still runs whatever layers
        // were added to its copy.
        if (!living.level().isClientSide()) join(living);
        List<IFunction> world = snapshot(WORLD_LOOP, living);
        List<IFunction> regular = snapshot(REGULAR_LOOP, living);
        // Avoids building a tick event for entities with nothing to run.
        if (world.isEmpty() && regular.isEmpty()) return;
        LivingTickEvent tick = new LivingTickEvent(living);
        for (IFunction function : world) {
            // Membership is re-checked per layer, so one removed earlier in this tick is skipped.
            // The check is by id, so the snapshot's instance runs while its id is still present.
            if (isInWorldLoop(living, function)) run(function, tick);
        }
        for (IFunction function : regular) {
            if (isInRegularLoop(living, function)) run(function, tick);
        }
    }

    /** A layer that throws is logged and the loop goes on with the next one. */
    private static void run(IFunction function, LivingTickEvent tick) {
        try {
            function.use(tick);
        } catch (RuntimeException e) {
            LOTM.LOGGER.error("Layer {} failed on {}", function.getID(), tick.getEntity(), e);
        }
    }

    /**
     * Fires the mod's LivingHurtEvent for every hit that reaches the damage step and was not
     * already fired for by PlayerHurtEventMixin; runs first, so later handlers of the host event
     * see the amount the mod's handlers left.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        // The client side never fires the mod's event.
        if (event.getEntity().level().isClientSide()) return;
        LivingHurtEvent.fireForHost(event.getEntity(), event.getContainer());
    }
}
