// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: mod-bus event in which mods place HUD layers among the game's; the order is kept for the client.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** One layer; the game's own layers have no Layer object here (the game draws them). */
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private final List<Entry> layers = new ArrayList<>();

    /** Starts with the game's own layers, in order. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ALL) layers.add(new Entry(id, null));
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(layers.size(), id, layer);
    }

    /** Every layer, bottom to top. */
    public List<Entry> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Entry e : layers) {
            if (e.id().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        }
        layers.add(index, new Entry(id, layer));
    }
}
