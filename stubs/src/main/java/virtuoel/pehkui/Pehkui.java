// Stand-in for the Pehkui mod's entry class: keeps each entity's scales in a saved attachment and eases them every tick.
package virtuoel.pehkui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.api.ScaleTypes;

@Mod(Pehkui.MOD_ID)
public class Pehkui {
    public static final String MOD_ID = "pehkui";

    /** An entity's scale data, by type. */
    public static final class Scales {
        private final Map<ScaleType, ScaleData> data = new LinkedHashMap<>();

        public ScaleData get(ScaleType type, Entity entity) {
            return data.computeIfAbsent(type, t -> new ScaleData(t, entity));
        }

        public Map<ScaleType, ScaleData> all() {
            return data;
        }
    }

    /** Saved with the entity (only types away from their default are written). */
    public static final AttachmentType<Scales> SCALE_DATA_TYPE = AttachmentType.builder(Scales::new)
            .serialize(new IAttachmentSerializer<CompoundTag, Scales>() {
                @Override
                public Scales read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                    Scales scales = new Scales();
                    for (String key : tag.getAllKeys()) {
                        ScaleType type = ScaleTypes.getTypes().get(ResourceLocation.tryParse(key));
                        if (type != null) scales.get(type, (Entity) holder).readNbt(tag.getCompound(key));
                    }
                    return scales;
                }

                @Override
                public CompoundTag write(Scales scales, HolderLookup.Provider provider) {
                    CompoundTag tag = new CompoundTag();
                    for (Map.Entry<ScaleType, ScaleData> e : scales.all().entrySet()) {
                        if (!e.getValue().isReset()) tag.put(ScaleTypes.getId(e.getKey()).toString(), e.getValue().writeNbt(new CompoundTag()));
                    }
                    return tag.isEmpty() ? null : tag;
                }
            }).build();

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MOD_ID);
    public static final Supplier<AttachmentType<Scales>> SCALE_DATA = ATTACHMENTS.register("scale_data", () -> SCALE_DATA_TYPE);

    /** The host constructs this like any mod, with the mod's bus and container. */
    public Pehkui(IEventBus modBus, ModContainer container) {
        ATTACHMENTS.register(modBus);
        NeoForge.EVENT_BUS.register(Pehkui.class);
    }

    /** Eases every scale the entity has toward its target, before the entity's own tick. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (!entity.hasData(SCALE_DATA_TYPE)) return;
        // Only eases here; Pehkui also sends changed scales to clients tracking the entity.
        for (ScaleData data : entity.getData(SCALE_DATA_TYPE).all().values()) {
            data.tick();
        }
    }
}
