package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A meteor that, unlike {@link MeteorNoLevelEntity}, leaves its mark on the level: wherever it
 * lands it blows a crater four times its scale wide, sparing its owner and the owner's allies.
 */
public class MeteorEntity extends MeteorNoLevelEntity {

    public MeteorEntity(EntityType<? extends MeteorEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!level().isClientSide()) {
            // The crater is blown before the parent handles the hit, centred on the struck
            // entity's block.
            crater(result.getEntity().blockPosition());
        }
        super.onHitEntity(result);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide()) {
            crater(result.getBlockPos());
            // A block hit ends the meteor here; an entity hit does not discard it in this class.
            discard();
        }
    }

    private void crater(BlockPos at) {
        // Passes four times the scale: scale 2 gives 8.
        BeyonderUtil.destroyBlocksInSphereNotHittingOwner(getOwner() == null ? this : getOwner(), at, BeyonderUtil.getScale(this) * 4, 0);
    }
}
