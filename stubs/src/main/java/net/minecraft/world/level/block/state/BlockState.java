// Stand-in for the host's net.minecraft.world.level.block.state.BlockState: one state of a block (its property values); asks its block for behaviour.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    /** Written as "namespace:block[property=value,...]" and read back to the same state. */
    public static final com.mojang.serialization.Codec<BlockState> CODEC = com.mojang.serialization.Codec.STRING.xmap(BlockState::parse, BlockState::format);

    /**
     * This string form belongs to the stub; Minecraft's CODEC writes a state as a record with Name
     * and Properties fields.
     */
    static BlockState parse(String text) {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        Block block = BuiltInRegistries.BLOCK.get(net.minecraft.resources.ResourceLocation.parse(id));
        BlockState state = block.defaultBlockState();
        if (open >= 0 && text.endsWith("]")) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) continue;
                Property<?> prop = block.getStateDefinition().getProperty(kv[0].trim());
                if (prop != null) state = withParsed(state, prop, kv[1].trim());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withParsed(BlockState state, Property<T> prop, String value) {
        return prop.getValue(value).map(v -> state.setValue(prop, v)).orElse(state);
    }

    static String format(BlockState state) {
        String s = state.toString();
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        int open = s.indexOf('[');
        return id + (open < 0 ? "" : s.substring(open));
    }

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private BlockBehaviour.Properties props() {
        return BlockBehaviour.propertiesOf(owner);
    }

    public Block getBlock() {
        return owner;
    }

    public Holder<Block> getBlockHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return getBlockHolder().is(tag);
    }

    public boolean isAir() {
        return props().isAir;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean liquid() {
        return props().liquid;
    }

    public boolean canBeReplaced() {
        return owner.canBeReplaced(this);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return props().destroyTime;
    }

    public int getLightEmission() {
        return props().lightEmission.applyAsInt(this);
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return props().mapColor.apply(this);
    }

    public boolean canOcclude() {
        return props().canOcclude;
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    // ---- shapes ----

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        List<net.minecraft.world.phys.AABB> boxes = getCollisionShape(level, pos).toAabbs();
        if (boxes.size() != 1) return false;
        net.minecraft.world.phys.AABB b = boxes.get(0);
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    /** Blocks motion: solid and not a liquid or something you walk through. */
    public boolean blocksMotion() {
        // Cobweb and bamboo sapling are not excluded here, unlike Minecraft, which makes both not
        // block motion.
        return !isAir() && !liquid() && isSolid();
    }

    /** Solid: a full collision shape, unless the block forces it either way. */
    public boolean isSolid() {
        BlockBehaviour.Properties p = props();
        if (p.forceSolidOn) return true;
        if (p.forceSolidOff || p.isAir || p.liquid) return false;
        // Only a full-cube collision shape counts here; Minecraft also counts a shape whose bounds
        // are large enough or a full block tall.
        return p.hasCollision && isCollisionShapeFullBlock(null, BlockPos.ZERO);
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return canOcclude() && isCollisionShapeFullBlock(level, pos);
    }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate p = props().isSuffocating;
        if (p != null) return p.test(this, level, pos);
        return props().hasCollision && isCollisionShapeFullBlock(level, pos);
    }

    /** Mobs spawn on a solid top face, unless the block says otherwise. */
    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        BlockBehaviour.StateArgumentPredicate<EntityType<?>> p = props().isValidSpawn;
        if (p != null) return p.test(this, level, pos, type);
        // With no predicate set, Minecraft's default instead asks for a sturdy top face and light
        // emission under 14.
        return isSolid();
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored and only a full-cube collision shape counts; in Minecraft a
        // face is sturdy when the support shape covers that face, so a top slab is sturdy on top.
        return isCollisionShapeFullBlock(level, pos);
    }

    // ---- behaviour hooks ----

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    /** A player's right click on the block when the held item did not act on it. */
    public net.minecraft.world.InteractionResult useWithoutItem(Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return owner.getDrops(this, params);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return owner.mirror(this, mirror);
    }

    /** A position-based seed (for per-position variation). */
    public long getSeed(BlockPos pos) {
        long l = (long) (pos.getX() * 3129871) ^ (long) pos.getZ() * 116129781L ^ (long) pos.getY();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    /** Fire and lava burn what stands in them. */
    public boolean isBurning(BlockGetter level, BlockPos pos) {
        return owner instanceof net.minecraft.world.level.block.BaseFireBlock || getFluidState().is(net.minecraft.world.level.material.Fluids.LAVA)
                || getFluidState().is(net.minecraft.world.level.material.Fluids.FLOWING_LAVA);
    }

    /** Water (source or flowing) next to a block hydrates it (concrete powder hardens). */
    public boolean canBeHydrated(BlockGetter level, BlockPos pos, FluidState fluid, BlockPos fluidPos) {
        return fluid.is(net.minecraft.world.level.material.Fluids.WATER) || fluid.is(net.minecraft.world.level.material.Fluids.FLOWING_WATER);
    }

    public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
        return canBeReplaced();
    }
}
