package net.prinovan.lotm.entity;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.CrashReportCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.slf4j.Logger;

public class CustomFallingBlockEntity extends FallingBlockEntity {
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    private BlockState blockState = Blocks.f_49992_.m_49966_();
    public int time;
    public boolean dropItem = true;
    private boolean cancelDrop;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;
    @Nullable
    public CompoundTag blockData;

    public CustomFallingBlockEntity(EntityType<? extends CustomFallingBlockEntity> entityType, Level level) {
        super((EntityType<? extends FallingBlockEntity>) entityType, level);
    }

    private CustomFallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityInit.CUSTOM_FALLING_BLOCK_ENTITY.get(), level);
        this.blockState = state;
        this.f_19850_ = true;
        this.m_6034_(x, y, z);
        this.m_20256_(Vec3.f_82478_);
        // The previous position is set equal to the spawn point. Otherwise the first swept trace
        // in the tick could start from the origin.
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.m_31959_(this.m_20183_());
    }

    public static CustomFallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        // The entity starts at the block's horizontal centre (x + 0.5, z + 0.5) and at the block's
        // bottom y. If the state has the property, it is cleared to false.
        CustomFallingBlockEntity fallingblockentity = new CustomFallingBlockEntity(level,
                (double) pos.m_123341_() + 0.5D, (double) pos.m_123342_(),
                (double) pos.m_123343_() + 0.5D,
                state.m_61138_(BlockStateProperties.f_61362_) ? state.m_61124_(BlockStateProperties.f_61362_, Boolean.valueOf(false)) : state);
        // The block is replaced before the entity is added, so the entity never overlaps the
        // original block in the level.
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(fallingblockentity);
        return fallingblockentity;
    }

    public boolean m_6097_() {
        return false;
    }

    public void m_31959_(BlockPos startPos) {
        this.f_19804_.m_135381_(DATA_START_POS, startPos);
    }

    public BlockPos m_31978_() {
        return this.f_19804_.m_135370_(DATA_START_POS);
    }

    protected Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_START_POS, BlockPos.f_121853_);
    }

    public boolean m_6087_() {
        return !this.m_213877_();
    }

    public void m_8119_() {
        if (this.blockState.m_60795_()) {
            this.m_146870_();
        } else {
            Block block = this.blockState.m_60734_();
            ++this.time;
            if (!this.m_20068_()) {
                this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
            }

            this.m_6478_(MoverType.SELF, this.m_20184_());
            if (!this.m_9236_().f_46443_) {
                BlockPos blockpos = this.m_20183_();
                boolean flag = (Object) this.blockState.m_60734_() instanceof ConcretePowderBlock;
                boolean flag1 = flag && this.blockState.canBeHydrated(this.m_9236_(), blockpos, this.m_9236_().m_6425_(blockpos), blockpos);
                // This is the squared length of the motion vector, so comparing it to 1.0 means a
                // speed above one block per tick without taking a square root. Only then is the
                // swept path traced for a hydrating hit.
                double d0 = this.m_20184_().m_82556_();
                if (flag && d0 > 1.0D) {
                    BlockHitResult blockhitresult = this.m_9236_().m_45547_(new ClipContext(new Vec3(this.f_19854_, this.f_19855_, this.f_19856_), this.m_20182_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.SOURCE_ONLY, this));
                    if (blockhitresult.m_6662_() != HitResult.Type.MISS && this.blockState.canBeHydrated(this.m_9236_(), blockpos, this.m_9236_().m_6425_(blockhitresult.m_82425_()), blockhitresult.m_82425_())) {
                        // The landing position moves to the traced hit, so the placement below
                        // uses that block rather than the entity's own position.
                        blockpos = blockhitresult.m_82425_();
                        flag1 = true;
                    }
                }

                if (!this.m_20096_() && !flag1) {
                    // Removal has two timeouts. After 100 ticks the entity goes only if its
                    // position is at or below one level bound or above the other. After 600 ticks
                    // it goes wherever it is. Either way it still has to be airborne and not
                    // hydrated.
                    if (!this.m_9236_().f_46443_ && (this.time > 100 && (blockpos.m_123342_() <= this.m_9236_().m_141937_() || blockpos.m_123342_() > this.m_9236_().m_151558_()) || this.time > 600)) {
                        if (this.dropItem && this.m_9236_().m_46469_().m_46207_(GameRules.f_46137_)) {
                            this.m_19998_(block);
                        }

                        this.m_146870_();
                    }
                } else {
                    BlockState blockstate = this.m_9236_().m_8055_(blockpos);
                    // The horizontal motion is damped to 70%, and the vertical motion is reversed
                    // and halved. For example, -1.0 becomes 0.5.
                    this.m_20256_(this.m_20184_().m_82542_(0.7D, -0.5D, 0.7D));
                    if (!blockstate.m_60713_(Blocks.f_50110_)) {
                        // When cancelDrop is set, the block is neither placed nor dropped. Only
                        // the Fallable callback runs.
                        if (this.cancelDrop) {
                            this.m_146870_();
                            this.m_149650_(block, blockpos);
                        } else {
                            boolean flag2 = blockstate.m_60629_(new DirectionalPlaceContext(this.m_9236_(), blockpos, Direction.DOWN, ItemStack.f_41583_, Direction.UP));
                            // A fallable block below the landing spot blocks placement, unless the
                            // state is concrete powder that is being hydrated.
                            boolean flag3 = FallingBlock.m_53241_(this.m_9236_().m_8055_(blockpos.m_7495_())) && (!flag || !flag1);
                            boolean flag4 = this.blockState.m_60710_(this.m_9236_(), blockpos) && !flag3;
                            if (flag2 && flag4) {
                                // The property is only switched to true when the landing spot
                                // holds the matching fluid. fall() clears it to false at launch.
                                if (this.blockState.m_61138_(BlockStateProperties.f_61362_) && this.m_9236_().m_6425_(blockpos).m_76152_() == Fluids.f_76193_) {
                                    this.blockState = this.blockState.m_61124_(BlockStateProperties.f_61362_, true);
                                }

                                // When placement fails, nothing happens unless dropItem is set and
                                // the game rule allows it. In that case the entity is removed and
                                // the item dropped.
                                if (!this.m_9236_().m_7731_(blockpos, this.blockState, 3)) {
                                    if (this.dropItem && this.m_9236_().m_46469_().m_46207_(GameRules.f_46137_)) {
                                        this.m_146870_();
                                        this.m_149650_(block, blockpos);
                                        this.m_19998_(block);
                                    }
                                } else {
                                    ((ServerLevel)this.m_9236_()).m_7726_().f_8325_.m_140201_(this, new ClientboundBlockUpdatePacket(blockpos, this.m_9236_().m_8055_(blockpos)));
                                    // The update packet is sent before removal, so clients see the
                                    // new block in the same tick the entity disappears.
                                    this.m_146870_();
                                    if (block instanceof Fallable) {
                                        Fallable fallable = (Fallable)block;
                                        fallable.m_48792_(this.m_9236_(), blockpos, this.blockState, blockstate, this);
                                    }

                                    // Stored block entity data is only applied when the placed
                                    // state carries a block entity and one exists at the position.
                                    if (this.blockData != null && this.blockState.m_155947_()) {
                                        BlockEntity blockentity = this.m_9236_().m_7702_(blockpos);
                                        if (blockentity != null) {
                                            CompoundTag compoundtag = blockentity.m_187482_();

                                            // Each stored key overwrites the same key in the
                                            // current data. Keys that are absent from blockData
                                            // keep their current values. Each value is copied in,
                                            // so later changes to blockData do not reach the block
                                            // entity.
                                            for (String s : this.blockData.m_128431_()) {
                                                compoundtag.m_128365_(s, this.blockData.m_128423_(s).m_6426_());
                                            }

                                            try {
                                                blockentity.m_142466_(compoundtag);
                                            } catch (Exception exception) {
                                                // invalid block entity data is ignored
                                            }

                                            blockentity.m_6596_();
                                        }
                                    }
                                }
                            } else {
                                this.m_146870_();
                                if (this.dropItem && this.m_9236_().m_46469_().m_46207_(GameRules.f_46137_)) {
                                    this.m_149650_(block, blockpos);
                                    this.m_19998_(block);
                                }
                            }
                        }
                    }
                }
                // This runs on the server every tick, including ticks where the entity was already
                // removed above.
                damageWhenThrow();
            }
            // The damping runs on both sides after the move. With the 0.04 downward step each
            // tick, falling speed approaches 0.04 × 0.98 / 0.02 ≈ 1.96 per tick.
            this.m_20256_(this.m_20184_().m_82490_(0.98D));
        }
    }

    public void damageWhenThrow() {
        CompoundTag tag = this.getPersistentData();
        // A missing flag reads as false, so blocks that were never thrown never deal this damage.
        if (!tag.m_128471_("hasBeenThrow")) {
            return;
        }
        LivingEntity blockThrowerEntityCheck = null;
        // Without a stored UUID, or when no living entity is found for it, the thrower stays null
        // and the block itself becomes the damage source.
        if (tag.m_128441_("blockThrowerUUID")) {
            blockThrowerEntityCheck = BeyonderUtil.getLivingEntityFromUUID(this.m_9236_(), tag.m_128342_("blockThrowerUUID"));
        }
        int sequenceThrower = tag.m_128451_("sequenceThrower");
        // Damage falls by 15 per sequence step: sequence 0 gives 100, sequence 3 gives 55 and
        // sequence 6 gives 10. From sequence 7 on the result is zero or negative (7 gives -5), and
        // nothing here clamps it.
        int damage = 100 - (sequenceThrower * 15);
        // The box is the entity's own box grown by 1.0 on every side.
        AABB aabb = this.m_20191_().m_82400_(1.0);
        List<Entity> entities = this.m_9236_().m_6249_(this, aabb, (entity) -> entity != this);
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                // The thrower is never hit by its own block.
                if (livingEntity == blockThrowerEntityCheck)
                    continue;
                livingEntity.m_6469_(BeyonderUtil.fallingBlockSource(Objects.requireNonNullElse(blockThrowerEntityCheck, this), livingEntity), damage);
                spawnBlockBreakParticles(this.m_9236_(), this.m_20183_(), blockState);
                playBlockBreakSound(this.m_9236_(), this.m_20183_(), blockState);
                // Only the first living entity found takes damage. The block then breaks with
                // particles and sound, and it is removed without being placed or dropped.
                this.m_146870_();
                break;
            }
        }
    }

    public static void spawnBlockBreakParticles(Level level, BlockPos pos, BlockState blockState) {
        // Null arguments make both helpers do nothing.
        if (level == null || pos == null || blockState == null) return;
        int blockId = Block.m_49956_(blockState);
        level.m_46796_(2001, pos, blockId);
    }

    public static void playBlockBreakSound(Level level, BlockPos pos, BlockState blockState) {
        if (level == null || pos == null || blockState == null) return;
        SoundType soundType = blockState.m_60827_();
        level.m_5594_(null, pos, soundType.m_56775_(), SoundSource.BLOCKS,
                (soundType.m_56773_() + 1.0F) / 2.0F,
                soundType.m_56774_() * 0.8F);
    }

    public void m_149650_(Block block, BlockPos pos) {
        if (block instanceof Fallable) {
            ((Fallable)block).m_142525_(this.m_9236_(), pos, this);
        }

    }

    /**
     * This always returns false. Its only effects are damaging entities in the box and possibly
     * replacing the state or setting cancelDrop.
     */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        if (!this.hurtEntities) {
            return false;
        } else {
            int i = Mth.m_14167_(fallDistance - 1.0F);
            // A negative i means the fall was too short to do anything.
            if (i < 0) {
                return false;
            } else {
                Predicate<Entity> predicate = EntitySelector.f_20406_.and(EntitySelector.f_20403_);
                Block block = this.blockState.m_60734_();
                DamageSource damagesource1;
                if (block instanceof Fallable) {
                    Fallable fallable = (Fallable)block;
                    damagesource1 = fallable.m_252932_(this);
                } else {
                    damagesource1 = this.m_269291_().m_269564_(this);
                }

                // The hit is capped at fallDamageMax. For example, i = 10 and
                // fallDamagePerDistance = 2.0 give 20, which stays under the default cap of 40.
                // With i = 30 the 60 would be cut to 40.
                float f = (float)Math.min(Mth.m_14143_((float)i * this.fallDamagePerDistance), this.fallDamageMax);
                this.m_9236_().m_6249_(this, this.m_20191_(), predicate).forEach((hitEntity) -> {
                    hitEntity.m_6469_(damagesource1, f);
                });
                boolean flag = this.blockState.m_204336_(BlockTags.f_13033_);
                // The chance grows by 0.05 per unit of i, so i = 3 gives 0.20 and i = 19 or more
                // always passes. It only applies when f is positive and the state is in the
                // checked tag. A null result sets cancelDrop instead of replacing the state.
                if (flag && f > 0.0F && this.f_19796_.m_188501_() < 0.05F + (float)i * 0.05F) {
                    BlockState blockstate = AnvilBlock.m_48824_(this.blockState);
                    if (blockstate == null) {
                        this.cancelDrop = true;
                    } else {
                        this.blockState = blockstate;
                    }
                }

                return false;
            }
        }
    }

    protected void m_7380_(CompoundTag compound) {
        compound.m_128365_("BlockState", NbtUtils.m_129202_(this.blockState));
        compound.m_128405_("Time", this.time);
        compound.m_128379_("DropItem", this.dropItem);
        compound.m_128379_("HurtEntities", this.hurtEntities);
        compound.m_128350_("FallHurtAmount", this.fallDamagePerDistance);
        compound.m_128405_("FallHurtMax", this.fallDamageMax);
        if (this.blockData != null) {
            compound.m_128365_("TileEntityData", this.blockData);
        }

        compound.m_128379_("CancelDrop", this.cancelDrop);
    }

    protected void m_7378_(CompoundTag compound) {
        this.blockState = NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), compound.m_128469_("BlockState"));
        this.time = compound.m_128451_("Time");
        // Type 99 accepts any numeric tag. When the key is missing, the three damage fields keep
        // their defaults. Tagged blocks still turn on hurtEntities, using the default cap of 40
        // and a per-distance value of 0.
        if (compound.m_128425_("HurtEntities", 99)) {
            this.hurtEntities = compound.m_128471_("HurtEntities");
            this.fallDamagePerDistance = compound.m_128457_("FallHurtAmount");
            this.fallDamageMax = compound.m_128451_("FallHurtMax");
        } else if (this.blockState.m_204336_(BlockTags.f_13033_)) {
            this.hurtEntities = true;
        }

        // A missing DropItem key keeps the field default of true.
        if (compound.m_128425_("DropItem", 99)) {
            this.dropItem = compound.m_128471_("DropItem");
        }

        // Type 10 requires a compound. Any other type leaves blockData unchanged.
        if (compound.m_128425_("TileEntityData", 10)) {
            this.blockData = compound.m_128469_("TileEntityData");
        }

        this.cancelDrop = compound.m_128471_("CancelDrop");
        // A loaded state that fails this check is replaced with the same default as the field
        // initializer. This way the tick does not discard the entity straight away.
        if (this.blockState.m_60795_()) {
            this.blockState = Blocks.f_49992_.m_49966_();
        }

    }

    /**
     * Calling this is what turns on fall damage for entities constructed through fall(), since
     * hurtEntities starts false.
     */
    public void m_149656_(float fallDamagePerDistance, int fallDamageMax) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }

    public void m_272001_() {
        this.cancelDrop = true;
    }

    public boolean m_6051_() {
        return false;
    }

    public void m_7976_(CrashReportCategory category) {
        super.m_7976_(category);
        category.m_128159_("Immitating BlockState", this.blockState.toString());
    }

    public BlockState m_31980_() {
        return this.blockState;
    }

    protected Component m_5677_() {
        return Component.m_237110_("entity.minecraft.falling_block_type", this.blockState.m_60734_().m_49954_());
    }

    public boolean m_6127_() {
        return true;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this, Block.m_49956_(this.m_31980_()));
    }

    /**
     * The client rebuilds the state from the id sent by the add-entity packet, and sets the start
     * position from where the packet places the entity.
     */
    public void m_141965_(ClientboundAddEntityPacket packet) {
        super.m_141965_(packet);
        this.blockState = Block.m_49803_(packet.m_131509_());
        this.f_19850_ = true;
        double d0 = packet.m_131500_();
        double d1 = packet.m_131501_();
        double d2 = packet.m_131502_();
        this.m_6034_(d0, d1, d2);
        this.m_31959_(this.m_20183_());
    }

    protected static final EntityDataAccessor<BlockPos> DATA_START_POS = SynchedEntityData.m_135353_(CustomFallingBlockEntity.class, EntityDataSerializers.f_135038_);
}
