package net.prinovan.lotm.blocks.stations.condensation_chamber.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.prinovan.lotm.blocks.StructureBlockEntity;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberMenu;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.ItemInit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Each part of the structure has one of these; only the master's inventory and progress are used
 * for crafting and capabilities.
 */
public class CondensationChamberBlockEntity extends StructureBlockEntity implements GeoBlockEntity, MenuProvider {
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Five slots: material, liquid, flask, fuel and output, indexed by the constants below.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(5);
    private static final int MATERIAL_SLOT = 0;
    private static final int LIQUID_SLOT = 1;
    private static final int FLASK_SLOT = 2;
    private static final int FUEL_SLOT = 3;
    private static final int OUTPUT_SLOT = 4;
    /**
     * Empty until onLoad, so capability lookups before load return nothing usable.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    protected final ContainerData data;
    private int progress = 0;
    private int maxProgress = 80; // 4 seconds; overwritten by the recipe duration
    private int litTime = 0;
    private int maxLitTime = 0;

    public CondensationChamberBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockEntityInit.CONDENSATION_CHAMBER_BLOCK_ENTITY.get(), pPos, pBlockState);
        // Indices 0-3 map to progress, maxProgress, litTime and maxLitTime; the menu syncs these
        // to the client, and the index order must match the menu.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    case 0 -> CondensationChamberBlockEntity.this.progress;
                    case 1 -> CondensationChamberBlockEntity.this.maxProgress;
                    case 2 -> CondensationChamberBlockEntity.this.litTime;
                    case 3 -> CondensationChamberBlockEntity.this.maxLitTime;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                switch (pIndex) {
                    case 0 -> CondensationChamberBlockEntity.this.progress = pValue;
                    case 1 -> CondensationChamberBlockEntity.this.maxProgress = pValue;
                    case 2 -> CondensationChamberBlockEntity.this.litTime = pValue;
                    case 3 -> CondensationChamberBlockEntity.this.maxLitTime = pValue;
                }
            }

            @Override
            public int m_6499_() {
                return 4;
            }
        };
    }


    @Override
    public void tick(Level level, BlockPos pos, BlockState state) {
        super.tick(level, pos, state);

        // Checked once before fuel use, so a tick that uses up the last fuel still works from the
        // same recipe result.
        boolean hasRecipe = hasRecipe();
        controlOutputState();

        if (level != null && level.m_5776_()) {
            m_6596_();
        }

        // Burn time drops before the refuel check, so fuel is only used on the tick the old fuel
        // runs out.
        if (isLit()) {
            decreaseLitTick();
        }

        // Fuel is only burned when a recipe can run, so an idle chamber keeps its fuel.
        if (!isLit() && hasFuelOnSlot() && hasRecipe) {
            consumeFuel();
        }

        if (isLit() && hasRecipe) {
            increaseCraftingProgress();
            m_155232_(level, pos, state);

            if (hasProgressFinished()) {
                craftItem();
                resetProgress(false);
            }
        } else {
            resetProgress(true);
        }
    }

    private void consumeFuel() {
        ItemStack fuel = itemHandler.getStackInSlot(FUEL_SLOT);

        // 0 means the stack is not fuel; nothing is used then.
        int fuelTick = ForgeHooks.getBurnTime(fuel, null);
        if (fuelTick > 0) {
            // Read before shrinking, because the remainder comes from the fuel item itself, such
            // as a bucket.
            ItemStack container = fuel.getCraftingRemainingItem();
            fuel.m_41774_(1);

            // A container remainder replaces the fuel slot, so any fuel items left in that stack
            // are overwritten.
            if (!container.m_41619_()) {
                itemHandler.setStackInSlot(FUEL_SLOT, container);
            }

            this.litTime = fuelTick;
            this.maxLitTime = fuelTick;

            setLitState(true);
            m_155232_(this.f_58857_, this.f_58858_, this.m_58900_());
        }
    }

    private void decreaseLitTick() {
        if (this.litTime > 0) {
            this.litTime--;

            if (this.litTime == 0) {
                setLitState(false);
            }
        }
    }

    private void increaseCraftingProgress() {
        // The WORKING flag is raised only on the first tick of a craft.
        if (this.progress == 0) {
            setWorkingState(true);
        }
        this.progress++;
    }

    private void craftItem() {
        Optional<CondensationChamberRecipe> recipe = getCurrentRecipe();
        // Assumes hasRecipe was true this tick; an empty Optional here would throw.
        ItemStack result = recipe.get().m_8043_(null);

        this.itemHandler.extractItem(MATERIAL_SLOT, 1, false);
        this.itemHandler.extractItem(FLASK_SLOT, 1, false);
        // The liquid slot is replaced by the recipe's liquid output, not decremented.
        this.itemHandler.setStackInSlot(LIQUID_SLOT, recipe.get().getLiquidOutput(null));

        // Output count adds up; for example, 3 in the slot plus a result of 2 gives 5. The result
        // item replaces the output item, which canInsertItemIntoOutputSlot has checked.
        this.itemHandler.setStackInSlot(OUTPUT_SLOT, new ItemStack(result.m_41720_(),
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + result.m_41613_()));
    }

    /**
     * After a craft, progress has just reached maxProgress, and this step lowers it by one.
     */
    private void resetProgress(boolean instant) {
        if (instant) {
            this.progress = 0;
        } else if (this.progress > 0) {
            this.progress--;
        }

        if (this.progress == 0) {
            setWorkingState(false);
        }
    }

    private void setLitState(boolean lit) {
        Level level = this.f_58857_;
        if (level != null && !level.m_5776_()) {
            BlockState state = level.m_8055_(this.f_58858_);
            Block block = state.m_60734_();
            if (block instanceof CondensationChamberBlock) {
                // Flag 3 both notifies neighbours and sends the change to clients, which the
                // animations rely on.
                level.m_7731_(this.f_58858_, state.m_61124_(CondensationChamberBlock.LIT, lit), 3);
            }
        }
    }

    private void setWorkingState(boolean working) {
        Level level = this.f_58857_;
        if (level != null && !level.m_5776_()) {
            BlockState state = level.m_8055_(this.f_58858_);
            Block block = state.m_60734_();
            if (block instanceof CondensationChamberBlock) {
                level.m_7731_(this.f_58858_, state.m_61124_(CondensationChamberBlock.WORKING, working), 3);
            }
        }
    }


    private void controlOutputState() {
        Level level = this.f_58857_;
        if (level != null && !level.m_5776_()) {
            BlockState state = level.m_8055_(this.f_58858_);
            Block block = state.m_60734_();
            if (block instanceof CondensationChamberBlock) {
                boolean hasOutput = !this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_();
                // Written only on change, so the block state is not updated every tick.
                if (hasOutput != (Boolean) state.m_61143_(CondensationChamberBlock.HAS_OUTPUT)) {
                    level.m_7731_(this.f_58858_, state.m_61124_(CondensationChamberBlock.HAS_OUTPUT, hasOutput), 3);
                }
            }
        }
    }

    public boolean hasFuelOnSlot() {
        return ForgeHooks.getBurnTime(this.itemHandler.getStackInSlot(FUEL_SLOT), null) > 0;
    }

    public boolean isLit() {
        return this.litTime > 0;
    }


    public boolean hasRecipe() {
        Optional<CondensationChamberRecipe> recipe = getCurrentRecipe();
        if (recipe.isEmpty()) {
            return false;
        }
        // This also stores the recipe duration in maxProgress, so hasRecipe must run before
        // progress is compared.
        ItemStack result = recipe.get().m_8043_(this.m_58904_().m_9598_());

        boolean hasRecipe = canInsertAmountIntoOutputSlot(result.m_41613_()) &&
                canInsertItemIntoOutputSlot(result.m_41720_());
        if (hasRecipe) {
            recipe.ifPresent(r -> this.maxProgress = r.getDuration());
        }
        return hasRecipe;
    }


    private Optional<CondensationChamberRecipe> getCurrentRecipe() {
        // Copies the handler into a SimpleContainer, since the recipe manager matches against a
        // Container.
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots());
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        }
        return (this.f_58857_).m_7465_().m_44015_(CondensationChamberRecipe.Type.INSTANCE, inventory, this.f_58857_);
    }

    private boolean canInsertItemIntoOutputSlot(Item item) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() ||
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_150930_(item);
    }

    /**
     * An empty output slot always fits; otherwise, for example, 60 + 4 fits a limit of 64, but 62
     * + 4 does not.
     */
    private boolean canInsertAmountIntoOutputSlot(int count) {
        return this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41619_() ||
                this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41613_() + count <= this.itemHandler.getStackInSlot(OUTPUT_SLOT).m_41741_();
    }

    public boolean hasProgressFinished() {
        // Exact equality: a progress value already past maxProgress never counts as finished.
        return this.progress == this.maxProgress;
    }


    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any part forwards item handler requests to the master, so pipes at any part reach the
        // one inventory.
        if (cap == ForgeCapabilities.ITEM_HANDLER && this.f_58857_ != null) {
            BlockPos masterPos = getMasterPos(this.f_58858_);
            BlockEntity masterEntity = this.f_58857_.m_7702_(masterPos);

            if (masterEntity instanceof CondensationChamberBlockEntity) {
                return ((CondensationChamberBlockEntity) masterEntity).lazyItemHandler.cast();
            }
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        lazyItemHandler = LazyOptional.of(() -> this.itemHandler);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
    }

    public void drops() {
        // One extra slot is kept for the chamber's own item.
        SimpleContainer inventory = new SimpleContainer(this.itemHandler.getSlots() + 1);
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, this.itemHandler.getStackInSlot(i));
        }

        // Only the master drops the chamber item, so breaking the structure yields one item, not
        // one per part.
        if (getMasterPos(this.f_58858_).equals(this.f_58858_)) {
            inventory.m_6836_(this.itemHandler.getSlots(),
                    new ItemStack(ItemInit.CONDENSATION_CHAMBER.get()));
        }

        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Condensation Chamber");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        return new CondensationChamberMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    /**
     * maxProgress is not saved; hasRecipe sets it again from the recipe.
     */
    @Override
    public void m_183515_(CompoundTag tag) {
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128405_("condensation_chamber_progress", progress);
        tag.m_128405_("condensation_chamber_lit_time", litTime);
        tag.m_128405_("condensation_chamber_max_lit_time", maxLitTime);
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        progress = tag.m_128451_("condensation_chamber_progress");
        litTime = tag.m_128451_("condensation_chamber_lit_time");
        maxLitTime = tag.m_128451_("condensation_chamber_max_lit_time");
    }

    // Animation methods
    private boolean isDataLit() {
        if (this.f_58857_ != null) {
            if (this.f_58857_.m_8055_(this.f_58858_).m_60734_() instanceof CondensationChamberBlock) {
                boolean lit = this.f_58857_.m_8055_(this.f_58858_).m_61143_(CondensationChamberBlock.LIT);
                return lit;
            }
        }
        return false;
    }

    private boolean isDataWorking() {
        if (this.f_58857_ != null) {
            if (this.f_58857_.m_8055_(this.f_58858_).m_60734_() instanceof CondensationChamberBlock) {
                boolean working = this.f_58857_.m_8055_(this.f_58858_).m_61143_(CondensationChamberBlock.WORKING);
                return working;
            }
        }
        return false;
    }

    private boolean isDataOutput() {
        if (this.f_58857_ != null) {
            if (this.f_58857_.m_8055_(this.f_58858_).m_60734_() instanceof CondensationChamberBlock) {
                boolean output = this.f_58857_.m_8055_(this.f_58858_).m_61143_(CondensationChamberBlock.HAS_OUTPUT);
                return output;
            }
        }
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "water_controller", 0, this::waterPredicate));
        controllers.add(new AnimationController(this, "flask_controller", 0, this::flaskPredicate));
        controllers.add(new AnimationController(this, "flask_liquid_controller", 0, this::flaskLiquidPredicate));
        controllers.add(new AnimationController(this, "lit_controller", 0, this::litPredicate));
        controllers.add(new AnimationController(this, "working_controller", 0, this::workingPredicate));
    }

    private PlayState waterPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();
        // Slot contents here come from the client-side copy of the inventory.
        if (!this.itemHandler.getStackInSlot(LIQUID_SLOT).m_41619_()) {
            controller.setAnimation(RawAnimation.begin().then("water", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState flaskPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();
        if (!this.itemHandler.getStackInSlot(FLASK_SLOT).m_41619_()) {
            controller.setAnimation(RawAnimation.begin().then("flask", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState flaskLiquidPredicate(AnimationState<CondensationChamberBlockEntity> animationState) {
        AnimationController<CondensationChamberBlockEntity> controller = animationState.getController();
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
