// Stand-in for Photon's com.lowdragmc.photon.client.fx.FX: an effect made of objects. createRuntime makes a
// running copy. The NBT form written here keeps each object's kind, name, transform and visibility (the
// stand-in does not write the emitters' settings).
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.FXObject;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.beam.BeamEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.light.LightObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class FX {
    private final FXData fxData = new FXData();

    public FXData getFxData() {
        return fxData;
    }

    public FXRuntime createRuntime() {
        return new FXRuntime(this);
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (IFXObject object : fxData.objects()) {
            CompoundTag o = new CompoundTag();
            o.putString("type", kindOf(object));
            if (object.getName() != null) o.putString("name", object.getName());
            Vector3f p = object.transform().localPosition();
            Quaternionf r = object.transform().localRotation();
            Vector3f s = object.transform().localScale();
            o.putFloat("px", p.x);
            o.putFloat("py", p.y);
            o.putFloat("pz", p.z);
            o.putFloat("rx", r.x);
            o.putFloat("ry", r.y);
            o.putFloat("rz", r.z);
            o.putFloat("rw", r.w);
            o.putFloat("sx", s.x);
            o.putFloat("sy", s.y);
            o.putFloat("sz", s.z);
            o.putBoolean("visible", object.isSelfVisible());
            list.add(o);
        }
        tag.put("objects", list);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        fxData.objects().clear();
        ListTag list = tag.getList("objects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag o = list.getCompound(i);
            IFXObject object = switch (o.getString("type")) {
                case "particle" -> new ParticleEmitter();
                case "beam" -> new BeamEmitter();
                case "trail" -> new TrailEmitter();
                case "light" -> new LightObject();
                default -> new FXObject();
            };
            if (o.contains("name")) object.setName(o.getString("name"));
            object.transform().localPosition(new Vector3f(o.getFloat("px"), o.getFloat("py"), o.getFloat("pz")));
            object.transform().localRotation(new Quaternionf(o.getFloat("rx"), o.getFloat("ry"), o.getFloat("rz"), o.getFloat("rw")));
            object.transform().localScale(new Vector3f(o.getFloat("sx"), o.getFloat("sy"), o.getFloat("sz")));
            object.setSelfVisible(o.getBoolean("visible"));
            fxData.objects().add(object);
        }
    }

    private static String kindOf(IFXObject object) {
        if (object instanceof ParticleEmitter) return "particle";
        if (object instanceof BeamEmitter) return "beam";
        if (object instanceof TrailEmitter) return "trail";
        if (object instanceof LightObject) return "light";
        return "object";
    }
}
