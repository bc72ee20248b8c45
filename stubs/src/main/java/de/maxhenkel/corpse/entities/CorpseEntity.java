// Stand-in for the Corpse mod's de.maxhenkel.corpse.entities.CorpseEntity: the corpse left where a player died, holding the items of that death (saved with the entity).
package de.maxhenkel.corpse.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.Death;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CorpseEntity extends Entity {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Main.MODID);
    public static final Supplier<EntityType<CorpseEntity>> CORPSE = ENTITY_TYPES.register("corpse",
            () -> EntityType.Builder.<CorpseEntity>of(CorpseEntity::new, MobCategory.MISC).sized(2.0F, 0.5F).build("corpse"));

    private UUID deathId;
    private UUID playerUUID;
    private String playerName = "";
    private final List<ItemStack> items = new ArrayList<>();

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    /** Called by the Corpse mod's entry class with its mod bus. */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }

    /** A corpse at the player's position holding every item of the death (not yet added to the level). */
    public static CorpseEntity createFromDeath(ServerPlayer player, Death death) {
        CorpseEntity corpse = new CorpseEntity(CORPSE.get(), player.level());
        corpse.deathId = death.getId();
        corpse.playerUUID = death.getPlayerUUID();
        corpse.playerName = death.getPlayerName();
        for (ItemStack stack : death.getAllItems()) corpse.items.add(stack.copy());
        corpse.moveTo(death.getPosX(), death.getPosY(), death.getPosZ());
        return corpse;
    }

    public UUID getCorpseUUID() {
        return playerUUID;
    }

    public List<ItemStack> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (deathId != null) tag.putUUID("DeathID", deathId);
        if (playerUUID != null) tag.putUUID("PlayerUUID", playerUUID);
        tag.putString("PlayerName", playerName);
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) list.add(stack.save(registryAccess()));
        }
        tag.put("Items", list);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        deathId = tag.hasUUID("DeathID") ? tag.getUUID("DeathID") : null;
        playerUUID = tag.hasUUID("PlayerUUID") ? tag.getUUID("PlayerUUID") : null;
        playerName = tag.getString("PlayerName");
        items.clear();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ItemStack.parse(registryAccess(), list.getCompound(i)).ifPresent(items::add);
        }
    }
}
