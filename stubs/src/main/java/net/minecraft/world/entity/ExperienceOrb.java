// Stand-in for the host's net.minecraft.world.entity.ExperienceOrb: an orb carrying experience points.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) {
            discard();
        }
    }

    /** PlayerXpEvent.PickupXp is posted first: cancelled, the orb stays where it is. */
    @Override
    public void playerTouch(Player player) {
        // Unlike the game, there is no player pickup delay, no mending repair and no merged count:
        // the whole value goes at once.
        if (!level().isClientSide() && !NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this)).isCanceled()) {
            player.giveExperiencePoints(value);
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("Value", (short) value);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        value = tag.getShort("Value");
    }
}
