/*
 * Stores a ritual table's items in six slots (three candles, two sacrifices, one paper), mirrors
 * them into the block state for rendering, and runs a timed ritual. doRitual checks for three
 * candles, resolves a deity from the sacrifices and an answer from the paper's name, writes prayer
 * tags on the entity, and sets progress to 1. After that, tick advances progress once per server
 * tick: at 1 it starts dust columns at three rotated candle points, at 179 it bursts spheres
 * there, and at 180 it resets and clears the sacrifices and paper while keeping the candles. Every
 * inventory change is saved and pushed to clients through block updates whose packet carries the
 * full saved tag.
 */
package net.prinovan.lotm.blocks.stations.ritual_table.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.blocks.StructureBlockEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.ItemInit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class RitualTableBlockEntity extends StructureBlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Fires whenever a slot is set or extracted and triggers a flag-3 block update, so
     * getUpdatePacket sends the new contents to clients.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(6) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }
    };

    /**
     * Slot order matters: removeLastItem empties from index 5 downward, and updateStates assumes
     * the candle slots are the contiguous range 0 to 2.
     */
    private final int CANDLE_1_SLOT = 0;
    private final int CANDLE_2_SLOT = 1;
    private final int CANDLE_3_SLOT = 2;
    private final int SACRIFICE_1_SLOT = 3;
    private final int SACRIFICE_2_SLOT = 4;
    private final int PAPER_SLOT = 5;

    /**
     * Counts ticks of the current particle run. A null list means no run is active. Neither field
     * is saved, so after a reload the columns only restart when progress is exactly 1.
     */
    private int particleTickCounter = 0;
    private List<ParticleSpawnData> particleDataList = null;

    /**
     * Exposes progress as a single value: get returns it for any index, while set only writes
     * index 0.
     */
    protected final ContainerData data;
    private int progress = 0;

    public RitualTableBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockEntityInit.RITUAL_TABLE_BLOCK_ENTITY.get(), pPos, pBlockState);
        this.data = new ContainerData() {
            @Override
            public int get(int pIndex) {
                return progress;
            }

            @Override
            public void set(int pIndex, int pValue) {
                if (pIndex == 0) {
                    progress = pValue;
                }
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
    }

    /**
     * Acts only when the table's block state shows exactly three candles; any other count returns
     * without a message. On success it writes a 240-tick prayer timer, the pathway and the answer
     * into the entity's persistent data, registers the prayer-message loop, and sets progress to 1
     * so tick begins the effects.
     */
    public static void doRitual(LivingEntity entity, int candles, ItemStack[] sacrifices, RitualTableBlockEntity blockEntity) {
        if (candles == 3) {
            CompoundTag tag = entity.getPersistentData();
            BeyonderClass deity = RitualUtil.getDeity(sacrifices);
            // The prayer is the paper's display name with square brackets stripped, so a stack
            // shown as "[Paper]" becomes "Paper".
            String pray = blockEntity.getPaper().getDisplayName().getString().replace("[", "").replace("]", "");
            if (deity == null) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal("No Deity answered your call.")
                            .withStyle(ChatFormatting.BLACK)
                            .withStyle(ChatFormatting.BOLD), true);
                }
                return;
            }
            String answer = RitualUtil.getAnswer(deity, pray);
            if (answer == null) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal("The " + RitualUtil.getDeityName(deity) + " didn't answer your call.")
                            .withStyle(ChatFormatting.BLACK)
                            .withStyle(ChatFormatting.BOLD), true);
                }
                return;
            }
            tag.putInt("prayTimerTick", 240);
            // Entry 9 of the deity's sequence ids is lowercased and its spaces become underscores,
            // so "Foo Bar" is stored as "foo_bar".
            tag.putString("pathwayPraying", deity.sequenceIds().get(9).toLowerCase().replace(" ", "_"));
            tag.putString("prayType", answer);
            EventManager.addToRegularLoop(entity, EFunctions.RITUAL_PRAY_MESSAGES_TICK.get());
            blockEntity.setProgress(1);
        }
    }

    @Override
    public void tick(Level level, BlockPos pos, BlockState state) {
        // Particle emission and the block-state sync run every tick, before the ritual step below.
        super.tick(level, pos, state);
        particleTick();
        updateStates();
        if (progress > 0) {
            // Progress is still 1 only on the first tick after doRitual, because it is incremented
            // right after, so the columns start exactly once per ritual.
            if (particleDataList == null && progress == 1) {
                ItemStack[] sacrifices = getSacrifices();
                BeyonderClass deity = RitualUtil.getDeity(sacrifices);
                if (deity != null) {
                    // Offsets of the three candle points in block units for a north-facing table.
                    // rotatePositions turns them to match the actual facing.
                    float[][] relativePositions = {
                            {0.5625f, 1.4375f, 0.25f},
                            {0.0f, 1.4375f, 0.875f},
                            {-0.5625f, 1.4375f, 0.25f}
                    };
                    float[][] positions = rotatePositions(relativePositions, state, getBlockPos());
                    spawnParticles(deity, 180, positions);
                }
            }
            // Starting from 1, progress reaches 179 after 178 ticks and 180 after 179 ticks, so
            // the 180-tick particle run is cut short by the reset below.
            progress++;
            if (progress == 179) {
                ItemStack[] sacrifices = getSacrifices();
                BeyonderClass deity = RitualUtil.getDeity(sacrifices);
                if (deity != null) {
                    spawnSphereExplosion(deity);
                }
            }
            if (progress >= 180) {
                progress = 0;
                particleDataList = null;
                // The candles are kept, so only new sacrifices and paper are needed before the
                // next ritual.
                clearSlots();
            }
        }
    }

    /**
     * Colours the dust with the pathway's chat colour, falling back to white when getColor returns
     * null for a non-colour format. For example, 0xFF5555 gives r = 1.0 and g = b = 85/255, about
     * 0.33. Each position gets one entry sharing the same options and lifetime.
     */
    public void spawnParticles(BeyonderClass pathway, int lifetimeTicks, float[][] positions) {
        ChatFormatting color = pathway.getColorFormatting();
        Integer colorValue = color.getColor();
        if (colorValue == null) colorValue = 0xFFFFFF;
        float r = ((colorValue >> 16) & 0xFF) / 255f;
        float g = ((colorValue >> 8) & 0xFF) / 255f;
        float b = (colorValue & 0xFF) / 255f;

        DustParticleOptions particleOptions = new DustParticleOptions(new Vector3f(r, g, b), 1.0f);
        particleDataList = new ArrayList<>();

        for (float[] pos : positions) {
            particleDataList.add(new ParticleSpawnData(particleOptions, pos[0], pos[1], pos[2], lifetimeTicks));
        }

        // Restarting the counter lets a new run replace an old one from its beginning.
        particleTickCounter = 0;
    }

    /**
     * Server-only. Every entry shares the same lifetime, so the first one's value bounds the run.
     * Particles are sent on even counter values only, so a 180-tick lifetime gives 90 emissions at
     * each point, after which the list is dropped.
     */
    public void particleTick() {
        if (particleDataList == null || level == null || level.isClientSide) {
            return;
        }

        if (particleTickCounter < particleDataList.get(0).lifetimeTicks) {
            if (particleTickCounter % 2 == 0) {
                for (ParticleSpawnData data : particleDataList) {
                    ((ServerLevel) level).sendParticles(data.options, data.x, data.y, data.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            particleTickCounter++;
        } else {
            particleDataList = null;
        }
    }

    /**
     * Sends 30 particles around each of the three candle points. theta is uniform in 0 to 2π and
     * phi is acos of a uniform value in -1 to 1, which spreads the directions evenly over a sphere
     * of radius 0.5. Scaling by 0.3 keeps each component within 0.15 before it is passed as the
     * spread and speed arguments.
     */
    private void spawnSphereExplosion(BeyonderClass deity) {
        if (level == null || level.isClientSide) {
            return;
        }

        ChatFormatting color = deity.getColorFormatting();
        Integer colorValue = color.getColor();
        if (colorValue == null) colorValue = 0xFFFFFF;

        float r = ((colorValue >> 16) & 0xFF) / 255f;
        float g = ((colorValue >> 8) & 0xFF) / 255f;
        float b = (colorValue & 0xFF) / 255f;

        DustParticleOptions particleOptions = new DustParticleOptions(new Vector3f(r, g, b), 1.0f);
        float[][] relativePositions = {
                {0.5625f, 1.4375f, 0.25f},
                {0.0f, 1.4375f, 0.875f},
                {-0.5625f, 1.4375f, 0.25f}
        };
        // The facing is read from the live block state, since this method gets no state parameter.
        BlockState state = level.getBlockState(worldPosition);
        float[][] candlePositions = rotatePositions(relativePositions, state, getBlockPos());
        int particleCount = 30;
        double radius = 0.5;

        for (float[] candlePos : candlePositions) {
            double centerX = candlePos[0];
            double centerY = candlePos[1];
            double centerZ = candlePos[2];

            for (int i = 0; i < particleCount; i++) {
                double theta = Math.random() * 2 * Math.PI;
                double phi = Math.acos(2 * Math.random() - 1);

                double x = radius * Math.sin(phi) * Math.cos(theta);
                double y = radius * Math.sin(phi) * Math.sin(theta);
                double z = radius * Math.cos(phi);

                ((ServerLevel) level).sendParticles(particleOptions, centerX, centerY, centerZ, 1, x * 0.3, y * 0.3, z * 0.3, 0.1);
            }
        }
    }

    /**
     * Rotates each north-frame offset about the block's corner, then shifts it by a whole block on
     * the axes the rotation made negative, so the points stay in the same place relative to the
     * model. For example, facing EAST turns (0.5625, 1.4375, 0.25) into (-0.25, 0.5625) and then
     * adds 1 to x, giving pos + (0.75, 1.4375, 0.5625). Y is never rotated.
     */
    private float[][] rotatePositions (float[][] relativePositions, BlockState state, BlockPos blockPos){
        // getValue throws if the state has no HORIZONTAL_FACING property, so this needs the
        // table's own block state.
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        float[][] worldPositions = new float[relativePositions.length][3];
        for (int i = 0; i < relativePositions.length; i++) {
            float x = relativePositions[i][0];
            float y = relativePositions[i][1];
            float z = relativePositions[i][2];
            float rotatedX, rotatedZ, offsetX = 0, offsetZ = 0;
            switch (facing) {
                case NORTH:
                    rotatedX = x;
                    rotatedZ = z;
                    break;
                case EAST:
                    rotatedX = -z;
                    rotatedZ = x;
                    offsetX = 1;
                    break;
                case SOUTH:
                    rotatedX = -x;
                    rotatedZ = -z;
                    offsetX = 1;
                    offsetZ = 1;
                    break;
                case WEST:
                    rotatedX = z;
                    rotatedZ = -x;
                    offsetZ = 1;
                    break;
                // HORIZONTAL_FACING never yields UP or DOWN; this branch only keeps the rotated
                // values assigned.
                default:
                    rotatedX = x;
                    rotatedZ = z;
                    break;
            }
            worldPositions[i][0] = blockPos.getX() + rotatedX + offsetX;
            worldPositions[i][1] = blockPos.getY() + y;
            worldPositions[i][2] = blockPos.getZ() + rotatedZ + offsetZ;
        }
        return worldPositions;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void clearSlots() {
        itemHandler.setStackInSlot(SACRIFICE_1_SLOT, ItemStack.EMPTY);
        itemHandler.setStackInSlot(SACRIFICE_2_SLOT, ItemStack.EMPTY);
        itemHandler.setStackInSlot(PAPER_SLOT, ItemStack.EMPTY);
    }

    /**
     * Fills the first empty candle slot in the order 0, 1, 2. It returns false when all three are
     * full or the level is unset, in which case the caller does not consume the held candle.
     */
    public boolean setCandle() {
        if (level != null) {
            int[] candleSlots = {CANDLE_1_SLOT, CANDLE_2_SLOT, CANDLE_3_SLOT};
            for (int slot : candleSlots) {
                if (itemHandler.getStackInSlot(slot).isEmpty()) {
                    itemHandler.setStackInSlot(slot, Items.CANDLE.getDefaultInstance());
                    setChanged();
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                    updateStates();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes one item from the held stack into the empty paper slot. The copy keeps the stack's
     * display name, which doRitual later reads as the prayer.
     */
    public void setPaper(ItemStack paper) {
        if (level != null && itemHandler.getStackInSlot(PAPER_SLOT).isEmpty()) {
            ItemStack ritualPaper = paper.copy();
            ritualPaper.setCount(1);
            itemHandler.setStackInSlot(PAPER_SLOT, ritualPaper);
            paper.shrink(1);
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            updateStates();
        }
    }

    /**
     * Puts one item from the held stack into the first empty sacrifice slot. If both slots are
     * full, the stack is left untouched.
     */
    public void setSacrificeItem(ItemStack item) {
        if (level != null) {
            int[] sacrificeSlots = {SACRIFICE_1_SLOT, SACRIFICE_2_SLOT};
            for (int slot : sacrificeSlots) {
                if (itemHandler.getStackInSlot(slot).isEmpty()) {
                    ItemStack ritualItem = item.copy();
                    ritualItem.setCount(1);
                    itemHandler.setStackInSlot(slot, ritualItem);
                    item.shrink(1);
                    setChanged();
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                    updateStates();
                    return;
                }
            }
        }
    }

    /**
     * Each slot holds a single item, so extracting one empties it. The removed stack is dropped
     * one block above the table's corner.
     */
    public void removeLastItem() {
        if (level != null) {
            for (int i = itemHandler.getSlots() - 1; i >= 0; i--) {
                if (!itemHandler.getStackInSlot(i).isEmpty()) {
                    ItemEntity entity = new ItemEntity(level, worldPosition.getX(), worldPosition.getY() + 1, worldPosition.getZ(), itemHandler.getStackInSlot(i));
                    itemHandler.extractItem(i, 1, false);
                    level.addFreshEntity(entity);
                    setChanged();
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                    updateStates();
                    return;
                }
            }
        }
    }

    /**
     * Reads the block state rather than the slots, and returns 0 when the block at this position
     * is no longer a ritual table, for example while it is being replaced.
     */
    public int getDataCandles() {
        if (level != null && level.getBlockState(worldPosition).getBlock() instanceof RitualTableBlock) {
            return level.getBlockState(worldPosition).getValue(RitualTableBlock.CANDLE);
        }
        return 0;
    }

    public boolean getDataPaper() {
        if (level != null && level.getBlockState(worldPosition).getBlock() instanceof RitualTableBlock) {
            return level.getBlockState(worldPosition).getValue(RitualTableBlock.PAPER);
        }
        return false;
    }

    /**
     * Runs every server tick and after each insert or removal, recounting the candle slots. For
     * example, slots 0 and 1 filled with paper present gives CANDLE = 2 and PAPER = true.
     */
    public void updateStates() {
        Level level = this.level;
        if (level != null && !level.isClientSide()) {
            BlockState state = level.getBlockState(worldPosition);
            Block block = state.getBlock();
            if (block instanceof RitualTableBlock) {
                int candles = 0;
                for (int i = CANDLE_1_SLOT; i <= CANDLE_3_SLOT; i++) {
                    if (!itemHandler.getStackInSlot(i).isEmpty()) {
                        candles++;
                    }
                }
                boolean paper = !itemHandler.getStackInSlot(PAPER_SLOT).isEmpty();
                BlockState newState = state.setValue(RitualTableBlock.CANDLE, candles).setValue(RitualTableBlock.PAPER, paper);
                level.setBlock(worldPosition, newState, 3);
            }
        }
    }

    /**
     * Uses two separate controllers with no transition time, so the candle and paper animations
     * play independently of each other.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "candle_controller", 0, this::candlePredicate));
        controllers.add(new AnimationController<>(this, "paper_controller", 0, this::paperPredicate));
    }

    /**
     * Picks the looping animation "candle_1", "candle_2" or "candle_3" from the block state's
     * candle count, and stops when the count is 0.
     */
    private PlayState candlePredicate(AnimationState<RitualTableBlockEntity> animationState) {
        AnimationController<RitualTableBlockEntity> controller = animationState.getController();
        if (getDataCandles() > 0) {
            controller.setAnimation(RawAnimation.begin().then("candle_" + getDataCandles(), Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState paperPredicate(AnimationState<RitualTableBlockEntity> animationState) {
        AnimationController<RitualTableBlockEntity> controller = animationState.getController();
        if (getDataPaper()) {
            controller.setAnimation(RawAnimation.begin().then("paper", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Returns the live slot stacks in slot order, the same array that RitualUtil.getDeity reads.
     */
    public ItemStack[] getSacrifices() {
        return new ItemStack[]{itemHandler.getStackInSlot(SACRIFICE_1_SLOT), itemHandler.getStackInSlot(SACRIFICE_2_SLOT)};
    }

    public ItemStack getPaper() {
        return itemHandler.getStackInSlot(PAPER_SLOT);
    }

    /**
     * Builds a container one slot larger than the handler. The extra slot receives a ritual table
     * item only when this entity is the master, then everything is spilled at this position.
     */
    public void drops() {
        if (level != null) {
            SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots() + 1);
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                inventory.setItem(i, itemHandler.getStackInSlot(i));
            }
            if (this.getMasterPos(this.worldPosition).equals(this.worldPosition)) {
                inventory.setItem(itemHandler.getSlots(), new ItemStack(ItemInit.RITUAL_TABLE.get()));
            }
            Containers.dropContents(level, worldPosition, inventory);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Stores the inventory under "inventory" and progress under "ritual_table_progress";
        // loadAdditional reads the same keys.
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("ritual_table_progress", progress);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("inventory")) {
            itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        }
        // A missing key reads as 0, which means no ritual is running.
        progress = tag.getInt("ritual_table_progress");
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, so clients receive the full saved inventory and
        // progress.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /**
     * One emission point of a particle column, holding its world position, dust options and
     * lifetime in ticks.
     */
    private static class ParticleSpawnData {
        DustParticleOptions options;
        double x, y, z;
        int lifetimeTicks;

        ParticleSpawnData(DustParticleOptions options, double x, double y, double z, int lifetimeTicks) {
            this.options = options;
            this.x = x;
            this.y = y;
            this.z = z;
            this.lifetimeTicks = lifetimeTicks;
        }
    }
}
