// Stand-in for the host's net.minecraft.world.entity.npc.Villager: a villager with profession data.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game saves profession, type and level together in a VillagerData compound; this stub
        // writes separate Profession and Level keys and keeps no villager type.
        tag.putString("Profession", String.valueOf(BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.profession())));
        tag.putInt("Level", villagerData.level());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Profession"));
        VillagerProfession profession = id == null ? null : BuiltInRegistries.VILLAGER_PROFESSION.get(id);
        villagerData = new VillagerData(profession == null ? VillagerProfession.NONE : profession, Math.max(1, tag.getInt("Level")));
    }
}
