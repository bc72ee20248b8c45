/*
 * Runs the chamber's work cycle on its five-slot inventory. Each server tick it matches a recipe
 * against the slots, burns fuel from the fuel slot to stay lit, and advances progress while both
 * lit and matched. When progress completes it consumes one material and one flask, replaces the
 * liquid, and adds the result to the output slot. Other parts reach the master's inventory through
 * getMasterPos, both for capabilities and for the menu. The four counters reach the menu through
 * data, while the LIT, WORKING and HAS_OUTPUT block-state flags carry status to clients, where
 * five GeckoLib controllers loop matching animations.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.prinovan.lotm.blocks.StructureBlockEntity;
import net.prinovan.lotm.blocks.stations.ContainerRecipeInput;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberMenu;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.capabilities.compat.LazyOptional;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.ItemInit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.PlayState;

public class CondensationChamberBlockEntity extends StructureBlockEntity implements GeoBlockEntity, MenuProvider {
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Five slots, addressed by the index constants below; capability lookups on any part are
     * routed to the master's handler.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(5);
    private static final int MATERIAL_SLOT = 0;
    private static final int LIQUID_SLOT = 1;
    private static final int FLASK_SLOT = 2;
    private static final int FUEL_SLOT = 3;
    private static final int OUTPUT_SLOT = 4;
    /**
     * Holds LazyOptional.empty() until onLoad wraps itemHandler, and is invalidated in setRemoved;
     * getItemHandler(Direction) reads the master's copy of it.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    /**
     * Exposes progress, maxProgress, litTime and maxLitTime at indices 0 to 3 to the menu; any
     * other index reads as 0 and is ignored on write.
     */
    protected final ContainerData data;
    /**
     * Ticks of work done on the current item; zeroed on any tick where the chamber is unlit or no
     * recipe fits.
     */
    private int progress = 0;
    private int maxProgress = 80; // 4 seconds; overwritten by the recipe duration
    /**
     * Remaining burn ticks; the chamber counts as lit while this is above zero, and maxLitTime
     * keeps the full burn time of the last fuel consumed.
     */
    private int litTime = 0;
    private int maxLitTime = 0;

    public CondensationChamberBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockEntityInit.CONDENSATION_CHAMBER_BLOCK_ENTITY.get(), pPos, pBlockState);
        this.data = new ContainerData() {
            @Override
            public int get(int pIndex) {
                return switch (pIndex) {
                    case 0 -> CondensationChamberBlockEntity.this.progress;
                    case 1 -> CondensationChamberBlockEntity.this.maxProgress;
                    case 2 -> CondensationChamberBlockEntity.this.litTime;
                    case 3 -> CondensationChamberBlockEntity.this.maxLitTime;
                    default -> 0;
                };
            }

            @Override
            public void set(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> CondensationChamberBlockEntity.this.progress = pValue;
                    case 1 -> CondensationChamberBlockEntity.this.maxProgress = pValue;
                    case 2 -> CondensationChamberBlockEntity.this.litTime = pValue;
                    case 3 -> CondensationChamberBlockEntity.this.maxLitTime = pValue;
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
    }


    @Override
    public void tick(Level level, BlockPos pos, BlockState state) {
        super.tick(level, pos, state);

        // hasRecipe runs first because it also copies the matched recipe's duration into
        // maxProgress, which the finish check below relies on.
        boolean hasRecipe = hasRecipe();
        // The output flag is refreshed before any crafting, so it reflects the output slot as the
        // previous tick left it.
        controlOutputState();

        if (level != null && level.isClientSide()) {
            setChanged();
        }

        // Burning down comes before refuelling: when litTime drops from 1 to 0 here, the next
        // check can load fresh fuel in the same tick, so a running craft does not lose its
        // progress.
        if (isLit()) {
            decreaseLitTick();
        }

        // Fuel is burned only while a recipe fits, so an idle chamber keeps its fuel.
        if (!isLit() && hasFuelOnSlot() && hasRecipe) {
            consumeFuel();
        }

        // Example: with a duration of 80, progress reaches 80 on the 80th lit tick in a row, the
        // item is crafted, and progress restarts at 0.
        if (isLit() && hasRecipe) {
            increaseCraftingProgress();
            setChanged(level, pos, state);

            if (hasProgressFinished()) {
                craftItem();
                resetProgress(true);
            }
        } else {
            // Losing fuel or the recipe mid-craft drops progress straight to zero rather than
            // winding it down.
            resetProgress(true);
        }
    }

    private void consumeFuel() {
        ItemStack fuel = itemHandler.getStackInSlot(FUEL_SLOT);

        // getBurnTime gives burning ticks; a stack with no burn time is left as it is and the
        // chamber stays unlit.
        int fuelTick = fuel.getBurnTime(null);
        if (fuelTick > 0) {
            // The remainder is read before shrinking because removing the last item empties the
            // stack; a non-empty remainder then replaces the fuel slot.
            ItemStack container = fuel.getCraftingRemainingItem();
            // The handler returns the slot's own stack, so shrinking it removes one item from the
            // slot itself.
            fuel.shrink(1);

            if (!container.isEmpty()) {
                itemHandler.setStackInSlot(FUEL_SLOT, container);
            }

            // Both counters take the full burn time; litTime counts down while maxLitTime stays
            // fixed.
            this.litTime = fuelTick;
            this.maxLitTime = fuelTick;

            setLitState(true);
            setChanged(this.level, this.worldPosition, this.getBlockState());
        }
    }

    private void decreaseLitTick() {
        // The guard keeps litTime from going negative, and LIT is cleared only on the tick it
        // reaches zero.
        if (this.litTime > 0) {
            this.litTime--;

            if (this.litTime == 0) {
                setLitState(false);
            }
        }
    }

    private void increaseCraftingProgress() {
        // WORKING is set only on the first tick of a craft, which avoids a block update on every
        // tick.
        if (this.progress == 0) {
            setWorkingState(true);
        }
        this.progress++;
    }

    private void craftItem() {
        Optional<CondensationChamberRecipe> recipe = getCurrentRecipe();
        // Reached only after hasRecipe reported a fitting recipe and the duration ran out on this
        // tick.
        ItemStack result = recipe.get().getResultItem(null);

        // Each craft consumes one material and one flask; the liquid slot is overwritten with the
        // recipe's liquid output instead of being shrunk.
        this.itemHandler.extractItem(MATERIAL_SLOT, 1, false);
        this.itemHandler.extractItem(FLASK_SLOT, 1, false);
        this.itemHandler.setStackInSlot(LIQUID_SLOT, recipe.get().getLiquidOutput());

        // The output stack is rebuilt from the item and the summed count: 3 items already there
        // plus a result of 1 gives a new stack of 4. hasRecipe has already checked that the item
        // matches and that the sum fits.
        this.itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.getItem(),
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).getCount() + result.getCount()));
    }

    /**
     * An instant reset sets progress to zero; otherwise this step lowers it by one.
     */
    private void resetProgress(boolean instant) {
        if (instant) {
            this.progress = 0;
        } else if (this.progress > 0) {
            this.progress--;
        }

        // On either path, WORKING is cleared once progress sits at zero.
        if (this.progress == 0) {
            setWorkingState(false);
        }
    }

    private void setLitState(boolean lit) {
        Level level = this.level;
        // Block state changes only on the server; flag 3 notifies neighbours and sends the change
        // to clients, where the lit animation reads it.
        if (level != null && !level.isClientSide()) {
            BlockState state = level.getBlockState(this.worldPosition);
            Block block = state.getBlock();
            // The type check avoids setting LIT on a position whose block has already been
            // replaced.
            if (block instanceof CondensationChamberBlock) {
                level.setBlock(this.worldPosition, state.setValue(CondensationChamberBlock.LIT, lit), 3);
            }
        }
    }

    private void setWorkingState(boolean working) {
        Level level = this.level;
        // Same pattern as setLitState, applied to the WORKING flag.
        if (level != null && !level.isClientSide()) {
            BlockState state = level.getBlockState(this.worldPosition);
            Block block = state.getBlock();
            if (block instanceof CondensationChamberBlock) {
                level.setBlock(this.worldPosition, state.setValue(CondensationChamberBlock.WORKING, working), 3);
            }
        }
    }


    private void controlOutputState() {
        Level level = this.level;
        if (level != null && !level.isClientSide()) {
            BlockState state = level.getBlockState(this.worldPosition);
            Block block = state.getBlock();
            if (block instanceof CondensationChamberBlock) {
                boolean hasOutput = !this.itemHandler.getStackInSlot(OUTPUT_SLOT).isEmpty();
                // The flag is written only when it differs, so an unchanged output slot causes no
                // block update.
                if (hasOutput != (Boolean) state.getValue(CondensationChamberBlock.HAS_OUTPUT)) {
                    level.setBlock(this.worldPosition, state.setValue(CondensationChamberBlock.HAS_OUTPUT, hasOutput), 3);
                }
            }
        }
    }

    public boolean hasFuelOnSlot() {
        return this.itemHandler.getStackInSlot(FUEL_SLOT).getBurnTime(null) > 0;
    }

    public boolean isLit() {
        return this.litTime > 0;
    }


    public boolean hasRecipe() {
        Optional<CondensationChamberRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) {
            return false;
        }
        // A matched recipe counts only if its result fits the output slot by both item and count.
        ItemStack result = recipe.get().getResultItem(this.getLevel().registryAccess());

        boolean hasRecipe = canInsertAmountIntoOutputSlot(result.getCount()) &&
                canInsertItemIntoOutputSlot(result.getItem());
        if (hasRecipe) {
            // Each successful check copies the recipe duration into maxProgress; this is how
            // maxProgress comes back after loading, since saveAdditional does not store it.
            recipe.ifPresent(r -> this.maxProgress = r.getDuration());
        }
        return hasRecipe;
    }


    private Optional<CondensationChamberRecipe> getCurrentRecipe() {
        // All five slots, fuel and output included, are copied into the recipe input; the recipe
        // itself decides which slots it matches on.
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.setItem(i, this.itemHandler.getStackInSlot(i));
        }
        return (this.level).getRecipeManager().getRecipeFor(CondensationChamberRecipe.Type.INSTANCE, new ContainerRecipeInput(inventory), this.level).map(RecipeHolder::value);
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        // An empty output accepts any item; otherwise the item must be the same one.
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).isEmpty() ||
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).is(item);
    }

    private boolean canInsertAmountIntoOutputSlot(int count) {
        // Example: 63 items held with a max stack of 64 accept a result of 1 (64 ≤ 64) but not a
        // result of 2.
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).isEmpty() ||
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).getCount() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).getMaxStackSize();
    }

    public boolean hasProgressFinished() {
        // A progress value at or past maxProgress counts as finished.
        return this.progress >= this.maxProgress;
    }


    /**
     * The item handler capability (NeoForge's Capabilities.ItemHandler.BLOCK) of this part.
     */
    public @Nullable IItemHandler getItemHandler(@Nullable Direction side) {
        if (this.level != null) {
            // Every part of the structure answers with the master's handler, so each part exposes
            // the same inventory; side is not consulted.
            BlockPos masterPos = getMasterPos(this.worldPosition);
            BlockEntity masterEntity = this.level.getBlockEntity(masterPos);

            if (masterEntity instanceof CondensationChamberBlockEntity) {
                return ((CondensationChamberBlockEntity) masterEntity).lazyItemHandler.orElse(null);
            }
        }
        // Reached when the level is not set or the master position holds no chamber entity.
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The capability wrapper is created only once the entity has loaded, and setRemoved
        // invalidates it when the entity goes away.
        lazyItemHandler = LazyOptional.of(() -> this.itemHandler);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        lazyItemHandler.invalidate();
    }

    /** The chamber's five slots, which its menu shows. */
    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public void drops() {
        // One extra slot beyond the five holds the chamber item itself.
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots() + 1);
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.setItem(i, this.itemHandler.getStackInSlot(i));
        }

        // Only the master part adds the chamber item; other parts drop just the contents of their
        // own slots.
        if (getMasterPos(this.worldPosition).equals(this.worldPosition)) {
            inventory.setItem(this.itemHandler.getSlots(),
                    new ItemStack(ItemInit.CONDENSATION_CHAMBER.get()));
        }

        // Everything drops at this part's position, not at the master's.
        Containers.dropContents(this.level, this.worldPosition, inventory);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Condensation Chamber");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        // The menu receives this entity and data, which is how the four counters reach the open
        // screen.
        return new CondensationChamberMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("inventory", itemHandler.serializeNBT(registries));
        // maxProgress is not saved; hasRecipe sets it again on the next tick.
        tag.putInt("condensation_chamber_progress", progress);
        tag.putInt("condensation_chamber_lit_time", litTime);
        tag.putInt("condensation_chamber_max_lit_time", maxLitTime);
        super.saveAdditional(tag, registries);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Keys must match those written in saveAdditional; a missing int key reads as 0.
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        progress = tag.getInt("condensation_chamber_progress");
        litTime = tag.getInt("condensation_chamber_lit_time");
        maxLitTime = tag.getInt("condensation_chamber_max_lit_time");
    }

    // Animation methods
    private boolean isDataLit() {
        // These read the flags from the block state rather than from fields, because setBlock with
        // flag 3 syncs the block state to clients; each returns false once the block is no longer
        // a chamber.
        if (this.level != null) {
            if (this.level.getBlockState(this.worldPosition).getBlock() instanceof CondensationChamberBlock) {
                return this.level.getBlockState(this.worldPosition).getValue(CondensationChamberBlock.LIT);
            }
        }
        return false;
    }

    private boolean isDataWorking() {
        if (this.level != null) {
            if (this.level.getBlockState(this.worldPosition).getBlock() instanceof CondensationChamberBlock) {
                return this.level.getBlockState(this.worldPosition).getValue(CondensationChamberBlock.WORKING);
            }
        }
        return false;
    }

    private boolean isDataOutput() {
        if (this.level != null) {
            if (this.level.getBlockState(this.worldPosition).getBlock() instanceof CondensationChamberBlock) {
                return this.level.getBlockState(this.worldPosition).getValue(CondensationChamberBlock.HAS_OUTPUT);
            }
        }
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Five controllers run side by side, each with a 0-tick transition and one looping
        // animation; every frame, its predicate decides whether that animation plays.
        controllers.add(new AnimationController(this, "water_controller", 0, this::waterPredicate));
        controllers.add(new AnimationController(this, "flask_controller", 0, this::flaskPredicate));
        controllers.add(new AnimationController(this, "flask_liquid_controller", 0, this::flaskLiquidPredicate));
        controllers.add(new AnimationController(this, "lit_controller", 0, this::litPredicate));
        controllers.add(new AnimationController(this, "working_controller", 0, this::workingPredicate));
    }

    private PlayState waterPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();
        // The water and flask predicates check slot contents directly, while the other three read
        // block-state flags.
        if (!this.itemHandler.getStackInSlot(LIQUID_SLOT).isEmpty()) {
            controller.setAnimation(RawAnimation.begin().then("water", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState flaskPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();
        if (!this.itemHandler.getStackInSlot(FLASK_SLOT).isEmpty()) {
            controller.setAnimation(RawAnimation.begin().then("flask", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState flaskLiquidPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();
        // HAS_OUTPUT drives this one, so the flask shows liquid while the output slot is not
        // empty.
        if (isDataOutput()) {
            controller.setAnimation(RawAnimation.begin().then("flask_liquid", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState litPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();

        if (isDataLit()) {
            controller.setAnimation(RawAnimation.begin().then("lit", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState workingPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();

        if (isDataWorking()) {
            controller.setAnimation(RawAnimation.begin().then("working", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
