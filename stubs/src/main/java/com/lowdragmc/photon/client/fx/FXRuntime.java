// Stand-in for Photon's com.lowdragmc.photon.client.fx.FXRuntime: one run of an effect: a root object with a
// running copy of each of the effect's objects under it. emit starts it (after a delay, in ticks) with an
// executor; each client tick the running effects tick their objects and tell the executor, and each frame they
// tell it of the frame. An effect stays valid until destroyed or until none of its objects is alive. Nothing is drawn.
package com.lowdragmc.photon.client.fx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.lowdragmc.photon.client.gameobject.FXObject;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class FXRuntime {
    private static final List<FXRuntime> RUNNING = new ArrayList<>();
    private static boolean listening;

    public final FX fx;
    public final IFXObject root;
    public final Map<UUID, IFXObject> objects = new LinkedHashMap<>();
    private IEffectExecutor executor;
    private int delay;
    private boolean destroyed;
    private boolean emitted;

    public FXRuntime(FX fx) {
        this.fx = fx;
        this.root = new FXObject("root");
        root.setRuntime(this);
        objects.put(UUID.randomUUID(), root);
        for (IFXObject template : fx.getFxData().objects()) {
            IFXObject copy = template.copyForRuntime();
            copy.setRuntime(this);
            copy.transform().parent(root.transform());
            objects.put(UUID.randomUUID(), copy);
        }
    }

    public IFXObject getRoot() {
        return root;
    }

    /** Starts the effect after the delay (ticks), run by the executor. */
    public void emit(IEffectExecutor executor, int delay) {
        this.executor = executor;
        this.delay = Math.max(0, delay);
        this.emitted = true;
        listen();
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
    }

    public void destroy(boolean force) {
        destroyed = true;
        synchronized (RUNNING) {
            RUNNING.remove(this);
        }
    }

    public boolean isValid() {
        if (destroyed) return false;
        for (IFXObject object : objects.values()) {
            if (object != root && object.isAlive()) return true;
        }
        return !emitted;
    }

    private void tick() {
        if (delay > 0) {
            delay--;
            return;
        }
        for (IFXObject object : List.copyOf(objects.values())) {
            object.tick();
            if (executor != null) executor.updateFXObjectTick(object);
        }
        if (!isValid()) destroy(false);
    }

    private void frame(float partialTicks) {
        if (delay > 0 || executor == null) return;
        for (IFXObject object : List.copyOf(objects.values())) executor.updateFXObjectFrame(object, partialTicks);
    }

    /** The effects running now. */
    public static List<FXRuntime> running() {
        synchronized (RUNNING) {
            return List.copyOf(RUNNING);
        }
    }

    public static void tickAll() {
        for (FXRuntime runtime : running()) runtime.tick();
    }

    public static void frameAll(float partialTicks) {
        for (FXRuntime runtime : running()) runtime.frame(partialTicks);
    }

    /** Hooks the running effects to the client's ticks and frames, once. */
    private static synchronized void listen() {
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tickAll());
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                frameAll(event.getPartialTick().getGameTimeDeltaPartialTick(false));
            }
        });
    }
}
