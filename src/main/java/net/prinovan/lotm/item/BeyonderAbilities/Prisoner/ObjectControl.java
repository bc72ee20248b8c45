/*
 * Implements a four-mode ability item for the Prisoner pathway at sequence 0. Lift raises nearby
 * blocks and a second use throws them, Disarm strips worn armour, Seize moves sealed artifacts,
 * and Hostile World starts a timed attack on a target that depends on the dimension. Both use
 * paths read the mode from the holder's persistent data and run fire(). They charge spirituality
 * and a cooldown on that mode's own item only when fire() succeeds. Lasting effects are kept as
 * persistent-data keys and driven by holdTick and hostileTick, which this code adds to and removes
 * from the event manager's regular loop. A player named in chat becomes a mark that resolveTarget
 * prefers over the crosshair, and redirectTick turns incoming projectiles and thrown blocks back
 * on their sender.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.prinovan.lotm.entity.CustomFallingBlockEntity;
import net.prinovan.lotm.entity.PoltergeistBlockEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.SealedArtifacts.DeathKnell;
import net.prinovan.lotm.item.SealedArtifacts.SealedArtifact;
import net.prinovan.lotm.item.SealedArtifacts.SymphonyOfHatred;
import net.prinovan.lotm.networking.packet.ObjectControlCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.TemporaryBlockData;

import org.jetbrains.annotations.NotNull;

// Prisoner sequence 0 ability with four modes: Lift (and throw), Disarm, Seize and Hostile World.
// Passively, projectiles and thrown blocks aimed at the holder are turned back on their source.
public class ObjectControl extends LeftClickHandlerSkill implements ModedAbility {

    public ObjectControl(Properties properties) {
        // Binds the item to the Prisoner class at sequence 0 with 800 as its spirituality figure,
        // the same number the tooltip prints.
        super(properties, BeyonderClassInit.PRISONER, 0, 800, 0);
    }

    // =========================================================================================================
    //  MODES
    // =========================================================================================================

    // 1 Lift · 2 Disarm · 3 Seize · 4 Hostile World
    public static int maxMode() {
        // Upper bound used by getMode, modeUnlocked and modeCount. A new mode also needs cases in
        // itemForMode, fire, cooldownFor and modeDisplay, because each of those falls back to Lift
        // by default.
        return 4;
    }

    @Override
    public String modeTagKey() {
        // Must equal the key getMode reads straight from persistent data, or the stored mode and
        // the mode fire() acts on would drift apart.
        return "objectControlMode";
    }

    @Override
    public Item itemForMode(int mode) {
        // Mode 1 and any out-of-range value map to the base item, which is also the item power()
        // and canUseAbility are measured against.
        return switch (mode) {
            case 2 -> ItemInit.OBJECT_CONTROL_DISARM.get();
            case 3 -> ItemInit.OBJECT_CONTROL_SEIZE.get();
            case 4 -> ItemInit.OBJECT_CONTROL_HOSTILE.get();
            default -> ItemInit.OBJECT_CONTROL.get();
        };
    }

    @Override
    public int modeCount() {
        return maxMode();
    }

    @Override
    public Component modeName(int mode) {
        return modeDisplay(mode);
    }

    @Override
    public boolean modeUnlocked(LivingEntity livingEntity, int mode) {
        // Depends only on the number, so every entity has all four modes available.
        return mode >= 1 && mode <= maxMode();
    }

    // =========================================================================================================
    //  fire() / shapes
    // =========================================================================================================

    @Override
    public @NotNull InteractionResult interactLivingEntityLivingEntity(
            @NotNull ItemStack itemStack, @NotNull LivingEntity livingEntity,
            @NotNull LivingEntity target, @NotNull InteractionHand interactionHand
    ) {
        // On the client the click reports success without any checks or effects. Everything below
        // runs on the server only.
        if (livingEntity.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        int mode = getMode(livingEntity);
        // Only Lift may be used while clicking an ally.
        if (mode != 1 && BeyonderUtil.areAllies(livingEntity, target)) return InteractionResult.FAIL;
        // Lift never uses the clicked entity. The other modes act on the clicked entity directly
        // instead of searching by sight.
        if (!fire(livingEntity, mode, mode == 1 ? null : target)) return InteractionResult.FAIL;
        useSpirituality(livingEntity);
        // Spirituality and the cooldown are charged only after fire() returns true, so a failed
        // attempt with no target or nothing to lift costs nothing. The cooldown goes on the
        // current mode's item, so each mode cools down separately.
        SimpleAbilityItem.addCooldown(livingEntity, itemForMode(mode), cooldownFor(livingEntity, mode));
        return InteractionResult.SUCCESS;
    }

    @Override
    public @NotNull InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // Here checkAll runs before the side check, unlike the entity-click path. The client
        // therefore sees FAIL when the checks fail and PASS otherwise.
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;
        int mode = getMode(livingEntity);
        // Non-Lift modes get their target from resolveTarget, which may return null. Each mode
        // handler reports a null target and fails.
        if (!fire(livingEntity, mode, mode == 1 ? null : resolveTarget(livingEntity)))
            return InteractionResult.FAIL;
        useSpirituality(livingEntity);
        SimpleAbilityItem.addCooldown(livingEntity, itemForMode(mode), cooldownFor(livingEntity, mode));
        return InteractionResult.SUCCESS;
    }

    private static boolean fire(LivingEntity livingEntity, int mode, @Nullable LivingEntity target) {
        // Unknown modes fall through to Lift, matching getMode's fallback.
        return switch (mode) {
            case 2 -> disarm(livingEntity, target);
            case 3 -> seize(livingEntity, target);
            case 4 -> hostileWorld(livingEntity, target);
            default -> liftOrThrow(livingEntity);
        };
    }

    // Stored mode, falling back to Lift when unset or out of range.
    private static int getMode(LivingEntity livingEntity) {
        int mode = livingEntity.getPersistentData().getInt("objectControlMode");
        // A missing key reads as 0, and a stored 7 is also outside 1..4, so both resolve to Lift.
        return mode >= 1 && mode <= maxMode() ? mode : 1;
    }

    private static int cooldownFor(LivingEntity livingEntity, int mode) {
        // Values are ticks; the inline notes count 20 ticks per second.
        return switch (mode) {
            case 2 -> 600;                                            // disarm         30s
            // Reads crouch state at cooldown time, the same state seize used to choose between its
            // own-artifact path and its take path.
            case 3 -> livingEntity.isShiftKeyDown() ? 100 : 400;      // seize   5s self   20s others
            case 4 -> 900;                                            // hostile world  45s
            // Runs after fire(), so it sees the state fire left behind. Right after a lift the
            // blocks are held and the cooldown is 5 ticks, so the throw can follow quickly. After
            // a throw, release has cleared the list and the cooldown is 60 ticks.
            default -> heldBlocks(livingEntity).isEmpty() ? 60 : 5;   // lift (or instant throw)
        };
    }

    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Follows the current mode, so the cooldown shown is the one that was added for the face
        // being held.
        return itemForMode(getMode(livingEntity));
    }

    private static float power(LivingEntity livingEntity) {
        // Always scaled against the base item, whichever mode face is held. hostileWorld stores
        // the result as a snapshot.
        return BeyonderUtil.getDamage(livingEntity, ItemInit.OBJECT_CONTROL.get());
    }

    private static void tell(LivingEntity livingEntity, String message) {
        // The true flag sends the text to the action bar instead of chat. Non-player holders get
        // no message.
        if (livingEntity instanceof Player player)
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
    }

    // =========================================================================================================
    //  TARGETING AND THE CHAT MARK
    // =========================================================================================================

    // A live chat mark takes precedence; otherwise the nearest non-ally close to the crosshair.
    private static @Nullable LivingEntity resolveTarget(LivingEntity livingEntity) {
        CompoundTag tag = livingEntity.getPersistentData();
        MinecraftServer server = livingEntity.getServer();
        // A mark needs a server, a positive timer and a stored UUID. The marked player is looked
        // up in the whole player list, so they need not be nearby or in the same dimension.
        if (server != null && tag.getInt("objectControlMarkTimer") > 0
                && tag.hasUUID("objectControlMarked")) {
            ServerPlayer marked = server.getPlayerList().getPlayer(tag.getUUID("objectControlMarked"));
            // A mark that is dead, offline or now an ally is skipped, and the crosshair search
            // runs instead.
            if (marked != null && marked.isAlive() && !BeyonderUtil.areAllies(livingEntity, marked))
                return marked;
        }
        // Nearest non-ally inside a narrow cone around the look direction.
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        Vec3 look = livingEntity.getLookAngle();
        Vec3 eyes = livingEntity.getEyePosition();
        // The 0.95 dot threshold admits candidates within about 18 degrees of the look direction.
        // Among those the closest wins, because bestDistance only ever shrinks.
        for (LivingEntity candidate : BeyonderUtil.getNonAlliesNearby(livingEntity, 128f)) {
            Vec3 toTarget = candidate.getEyePosition().subtract(eyes);
            double distance = toTarget.length();
            // Under 0.1 blocks the direction cannot be normalised reliably, over 128 lies outside
            // the search radius, and at or beyond the current best is no improvement.
            if (distance < 0.1 || distance > 128 || distance >= bestDistance) continue;
            if (toTarget.normalize().dot(look) < 0.95) continue;
            best = candidate;
            bestDistance = distance;
        }
        return best;
    }

    /**
     * Searches every loaded dimension, so hostility keeps running while the owner is in another
     * dimension than the target.
     */
    private static @Nullable LivingEntity findAnywhere(@Nullable MinecraftServer server, UUID uuid) {
        if (server == null) return null;
        for (ServerLevel dimension : server.getAllLevels()) {
            if (dimension.getEntity(uuid) instanceof LivingEntity living) return living;
        }
        return null;
    }

    // While holding any Object Control face, naming another online player in chat marks them for
    // 30 seconds; that chat message is cancelled.
    public static void handleChatCast(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Resolves the base item as an ObjectControl and asks whether the main-hand item belongs
        // to its family, so any of the four faces qualifies. The offhand is not checked.
        if (!(ItemInit.OBJECT_CONTROL.get() instanceof ObjectControl controlItem)
                || !controlItem.isFamilyMember(player.getMainHandItem().getItem())) return;
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.PRISONER.get(), 0)) return;
        String content = event.getMessage().getString().trim();
        // The whole trimmed message must be a player's name; any other text leaves the chat
        // message alone.
        ServerPlayer named = player.server.getPlayerList().getPlayerByName(content);
        // An unknown name, or the sender's own name, does nothing and the message is sent
        // normally.
        if (named == null || named == player) return;
        event.setCanceled(true);
        CompoundTag tag = player.getPersistentData();
        // A new mark replaces the previous one and restarts its timer.
        tag.putUUID("objectControlMarked", named.getUUID());
        tag.putInt("objectControlMarkTimer", 600); // thirty seconds
        player.displayClientMessage(Component.literal("Every object in the world now knows " + named.getName().getString() + ".")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    // =========================================================================================================
    //  LIFT — and, clicked again, THROW
    // =========================================================================================================

    private static List<CustomFallingBlockEntity> heldBlocks(LivingEntity holder) {
        List<CustomFallingBlockEntity> result = new ArrayList<>();
        // Type 11 is the int-array tag, the form NbtUtils.createUUID writes. Entries whose block
        // is gone or removed are skipped, so the result shrinks as blocks disappear.
        for (Tag entry : holder.getPersistentData().getList("objectControlHeldUUIDs", 11)) {
            CustomFallingBlockEntity fb = BeyonderUtil.getCustomFallingBlockFromUUID(holder.level(), NbtUtils.loadUUID(entry));
            if (fb != null && !fb.isRemoved()) result.add(fb);
        }
        return result;
    }

    // With blocks already held, throws them; otherwise lifts up to 20 loose blocks around the holder
    // (torn out with destruction enabled, copies otherwise).
    private static boolean liftOrThrow(LivingEntity holder) {
        if (!(holder.level() instanceof ServerLevel level)) return false;
        List<CustomFallingBlockEntity> held = heldBlocks(holder);
        // A second use while any held block is still alive throws instead of lifting.
        if (!held.isEmpty()) {
            throwHeld(holder, held);
            return true;
        }
        boolean destruction = BeyonderUtil.getDestruction(holder);
        BlockPos center = holder.blockPosition();
        List<BlockPos> candidates = new ArrayList<>();
        // The box is 13 by 6 by 13 positions: from three layers below the feet to two above, and
        // six blocks out on each horizontal side.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-6, -3, -6), center.offset(6, 2, 6))) {
            BlockState state = level.getBlockState(pos);
            // Skips air, bedrock, blocks with block entities, liquids and unbreakable blocks,
            // which have a negative destroy speed.
            if (state.isAir() || state.is(Blocks.BEDROCK) || state.hasBlockEntity()
                    || state.getBlock() instanceof LiquidBlock
                    || state.getDestroySpeed(level, pos) < 0)
                continue;
            if (!level.getBlockState(pos.above()).isAir()) continue; // only blocks with open air above
            // Protection matters only when blocks will be torn out; copies leave the world
            // unchanged.
            if (destruction && BeyonderUtil.isChunkProtected(holder, pos)) continue;
            // immutable() is needed because betweenClosed reuses one mutable position for every
            // step.
            candidates.add(pos.immutable());
        }
        if (candidates.isEmpty()) {
            tell(holder, "Nothing around you answers.");
            return false;
        }
        // Shuffling before taking the first 20 picks a random set rather than the positions that
        // come first in scan order.
        Collections.shuffle(candidates, new Random(level.random.nextLong()));
        ListTag uuids = new ListTag();
        for (BlockPos pos : candidates.subList(0, Math.min(20, candidates.size()))) {
            BlockState state = level.getBlockState(pos);
            CustomFallingBlockEntity fb = destruction
                    ? CustomFallingBlockEntity.fall(level, pos, state)
                    : CustomFallingBlockEntity.copy(level, pos.above(), state);
            // Invulnerable, gravity off and a small upward push, so the blocks rise and hover
            // until holdTick steers them. The UUID list is how every later step finds them.
            fb.setInvulnerable(true);
            fb.setNoGravity(true);
            fb.time = 0;
            fb.setDeltaMovement(0, 0.3, 0);
            uuids.add(NbtUtils.createUUID(fb.getUUID()));
        }
        CompoundTag tag = holder.getPersistentData();
        tag.put("objectControlHeldUUIDs", uuids);
        // Gives 600 ticks of hold; holdTick counts this down and releases at zero.
        tag.putInt("objectControlHeldTimer", 600);
        // Registers holdTick for this holder; release removes it again.
        EventManager.addToRegularLoop(holder, EFunctions.OBJECT_CONTROL_HOLD.get());
        level.playSound(null, center, SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.5f, 0.6f);
        return true;
    }

    private static void throwHeld(LivingEntity holder, List<CustomFallingBlockEntity> held) {
        // Aims at the point where the look ray hits within 64 blocks, or at the ray's end point if
        // nothing is hit.
        Vec3 aim = holder.pick(64, 0, false).getLocation();
        for (CustomFallingBlockEntity fb : held) {
            // Small random spread so the blocks don't all follow the same line.
            Vec3 spread = new Vec3(holder.getRandom().nextDouble() - 0.5, holder.getRandom().nextDouble() - 0.5, holder.getRandom().nextDouble() - 0.5).scale(0.16);
            fb.setNoGravity(false);
            // Speed is fixed at 6 blocks per tick whatever the distance to the aim point.
            fb.setDeltaMovement(aim.subtract(fb.position()).normalize().add(spread).normalize().scale(6));
            // hurtMarked pushes the new motion to clients.
            fb.hurtMarked = true;
            CompoundTag tag = fb.getPersistentData();
            // redirectTick checks the hasBeenThrow flag first. It then reads and rewrites the
            // thrower UUID and sequence when it bounces the block back.
            tag.putUUID("blockThrowerUUID", holder.getUUID());
            tag.putBoolean("hasBeenThrow", true);
            tag.putInt("sequenceThrower", BeyonderUtil.getSequence(holder));
        }
        // Clearing the held list after the throw keeps holdTick from pulling the thrown blocks
        // back into orbit.
        release(holder);
    }

    // Keeps the held blocks orbiting the holder's head; drops them once the timer runs out, none are
    // left, or the ability can no longer be used.
    public static void holdTick(LivingTickEvent event) {
        LivingEntity holder = event.getEntity();
        if (holder.level().isClientSide()) return;
        CompoundTag tag = holder.getPersistentData();
        int timer = tag.getInt("objectControlHeldTimer");
        List<CustomFallingBlockEntity> held = heldBlocks(holder);
        // canUseAbility is checked again every tick, so losing the ability mid-hold drops the
        // blocks.
        if (timer <= 0 || held.isEmpty() || !BeyonderUtil.canUseAbility(holder, ItemInit.OBJECT_CONTROL.get())) {
            release(holder);
            return;
        }
        tag.putInt("objectControlHeldTimer", timer - 1);
        Vec3 eye = holder.getEyePosition();
        for (int i = 0; i < held.size(); i++) {
            CustomFallingBlockEntity fb = held.get(i);
            // Blocks are spaced evenly round a circle that turns 0.05 radians per tick. With 4
            // blocks they start at 0, 90, 180 and 270 degrees, and the ring completes a turn in
            // about 126 ticks.
            double orbit = Math.PI * 2 * i / held.size() + holder.tickCount * 0.05;
            // Radius 2.5 around the eyes, with height bobbing between 0.2 and 0.8 above them; each
            // block's bob is offset in phase by its index.
            Vec3 target = eye.add(Math.cos(orbit) * 2.5, 0.5 + Math.sin(holder.tickCount * 0.1 + i) * 0.3, Math.sin(orbit) * 2.5);
            fb.time = 0;
            // Velocity is half the remaining gap, so each tick a block closes about half its
            // distance to its slot and keeps up with a moving holder.
            fb.setDeltaMovement(target.subtract(fb.position()).scale(0.5));
            fb.hurtMarked = true;
        }
    }

    public static void release(LivingEntity holder) {
        // Also safe with nothing held; it then only clears the keys and deregisters.
        for (CustomFallingBlockEntity fb : heldBlocks(holder)) fb.setNoGravity(false); // ...and drop
        CompoundTag tag = holder.getPersistentData();
        tag.remove("objectControlHeldUUIDs");
        tag.remove("objectControlHeldTimer");
        EventManager.removeFromRegularLoop(holder, EFunctions.OBJECT_CONTROL_HOLD.get());
    }

    // =========================================================================================================
    //  DISARM — the armor comes off
    // =========================================================================================================

    // Every worn armor piece is dropped into the world.
    private static boolean disarm(LivingEntity holder, @Nullable LivingEntity target) {
        // Fails without a target, so no cost or cooldown is charged.
        if (target == null) { tell(holder, "Nothing in sight to disarm."); return false; }
        int stripped = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the humanoid armour slots are stripped; the main hand and offhand stay.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            ItemStack piece = target.getItemBySlot(slot);
            if (piece.isEmpty()) continue;
            // A copy is dropped before the slot is emptied, so the stack in the world is separate
            // from the one being cleared.
            target.spawnAtLocation(piece.copy());
            target.setItemSlot(slot, ItemStack.EMPTY);
            stripped++;
        }
        // A target wearing nothing counts as a failure, again with no cost.
        if (stripped == 0) { tell(holder, target.getName().getString() + " wears nothing to take."); return false; }
        if (target.level() instanceof ServerLevel level) {
            level.playSound(null, target.blockPosition(), SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 1.2f, 0.5f);
            level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 20, 0.4, 0.6, 0.4, 0.1);
        }
        if (target instanceof Player victim) victim.displayClientMessage(
                Component.literal("Your armor throws itself off you.").withStyle(ChatFormatting.DARK_RED), true);
        return true;
    }

    // =========================================================================================================
    //  SEIZE — take from a target, use your own
    // =========================================================================================================

    private static boolean isArtifact(ItemStack stack) {
        return SealedArtifact.isSealedArtifact(stack);
    }

    // Crouching: use one of the holder's own artifacts. Otherwise the target's artifact goes into the
    // holder's inventory, or drops at the holder's feet if it doesn't fit.
    private static boolean seize(LivingEntity holder, @Nullable LivingEntity target) {
        // Crouching ignores the target entirely and never reaches takeArtifact.
        if (holder.isShiftKeyDown()) return useOwnArtifact(holder);
        if (target == null) { tell(holder, "Nothing in sight to take from."); return false; }
        ItemStack taken = takeArtifact(target);
        if (taken.isEmpty()) { tell(holder, target.getName().getString() + " carries no artifact."); return false; }
        // The name is read before the inventory add, because a fully added stack is left with
        // count zero and would show as empty.
        String name = taken.getHoverName().getString();
        // Non-player holders always drop the item at their feet. Players drop it only when the
        // inventory add reports failure.
        if (!(holder instanceof Player self) || !self.getInventory().add(taken)) holder.spawnAtLocation(taken);
        if (holder instanceof Player arrived) arrived.displayClientMessage(
                Component.literal(name + " comes to you.").withStyle(ChatFormatting.DARK_PURPLE), true);
        if (target instanceof Player robbed) robbed.displayClientMessage(
                Component.literal(name + " leaves you.").withStyle(ChatFormatting.DARK_RED), true);
        return true;
    }

    // Players lose the first artifact anywhere in their inventory; other mobs lose one from their equipment.
    private static ItemStack takeArtifact(LivingEntity target) {
        if (target instanceof Player victim) {
            Inventory bag = victim.getInventory();
            // Scans every slot index the inventory exposes, in order, and removes the whole stack
            // from the first match.
            for (int i = 0; i < bag.getContainerSize(); i++) {
                ItemStack stack = bag.getItem(i);
                if (isArtifact(stack)) {
                    bag.setItem(i, ItemStack.EMPTY);
                    return stack;
                }
            }
            return ItemStack.EMPTY;
        }
        // For non-players the equipment slots are checked in enum order, and the first artifact
        // stack is removed.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = target.getItemBySlot(slot);
            if (isArtifact(stack)) {
                target.setItemSlot(slot, ItemStack.EMPTY);
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    // Uses the first Death Knell or Symphony of Hatred found in the holder's inventory.
    private static boolean useOwnArtifact(LivingEntity holder) {
        // Non-players have no inventory here, so the crouching path always fails for them.
        if (!(holder instanceof Player player)) return false;
        Inventory bag = player.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            Item item = bag.getItem(i).getItem();
            // The first matching item in slot order decides and the scan stops there. A Symphony
            // in a later slot is never used while a Death Knell comes first.
            if (item instanceof DeathKnell) {
                holder.level().playSound(null, holder.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 0.5f);
                DeathKnell.summonDeathKnellBullet(holder);
                return true;
            }
            if (item instanceof SymphonyOfHatred) {
                SymphonyOfHatred.symphonyOfHatred(holder);
                return true;
            }
        }
        tell(holder, "None of your artifacts can be used without holding them.");
        return false;
    }

    // =========================================================================================================
    //  HOSTILE WORLD
    // =========================================================================================================

    // Turns the world against the target for twenty seconds; the effects run in hostileTick.
    private static boolean hostileWorld(LivingEntity holder, @Nullable LivingEntity target) {
        if (target == null) { tell(holder, "Nothing in sight to turn the world against."); return false; }
        // Checked here as well, before any state is written to the target.
        if (!BeyonderUtil.canUseAbility(holder, ItemInit.OBJECT_CONTROL.get())) return false;
        CompoundTag targetTag = target.getPersistentData();
        // Runs for 400 ticks, twenty seconds. A repeat cast on the same target overwrites the
        // timer, owner and power.
        targetTag.putInt("objectControlHostileTimer", 400);
        targetTag.putUUID("objectControlHostileOwner", holder.getUUID());
        // Power is captured now, so later changes to the owner do not alter this run's damage.
        targetTag.putFloat("objectControlHostilePower", power(holder));
        EventManager.addToRegularLoop(target, EFunctions.OBJECT_CONTROL_HOSTILE.get());
        if (target instanceof Player victim) victim.displayClientMessage(
                Component.literal("The world around you turns hostile.").withStyle(ChatFormatting.DARK_RED), true);
        return true;
    }

    // Blocks may only be changed with destruction enabled and outside protected chunks.
    private static boolean canReshape(LivingEntity owner, BlockPos pos) {
        // With destruction off, every block change in the hostile effects is skipped, but the
        // effects on entities still run.
        return BeyonderUtil.getDestruction(owner) && !BeyonderUtil.isChunkProtected(owner, pos);
    }

    // Every half second the world attacks the target in a way that depends on the dimension it is in.
    public static void hostileTick(LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) return;
        CompoundTag tag = target.getPersistentData();
        int timer = tag.getInt("objectControlHostileTimer");
        LivingEntity owner = tag.hasUUID("objectControlHostileOwner")
                ? findAnywhere(level.getServer(), tag.getUUID("objectControlHostileOwner")) : null;
        // Ends when the timer runs out, when the owner cannot be found in any loaded dimension, or
        // when the target dies.
        if (timer <= 0 || owner == null || !target.isAlive()) {
            endHostile(target);
            return;
        }
        tag.putInt("objectControlHostileTimer", timer - 1);
        // Tests the value before the decrement. A 400-tick run therefore pulses at 400, 390 and so
        // on down to 10, forty pulses in all.
        if (timer % 10 != 0) return;
        float power = tag.getFloat("objectControlHostilePower");
        ResourceKey<Level> dimension = level.dimension();
        // The dimension is read on each pulse, so a target that changes dimension switches to that
        // dimension's effects.
        if (dimension == Level.END) {
            endHostility(level, owner, target, timer);
            return;
        }
        if (dimension == Level.NETHER) {
            netherHostility(level, owner, target, power, timer);
            return;
        }
        overworldHostility(level, owner, target, power, timer);
    }

    // END: a temporary obsidian/end-stone shell closes in around the target, and nearby endermen hunt them.
    private static void endHostility(ServerLevel level, LivingEntity owner, LivingEntity target, int timer) {
        BlockPos origin = target.blockPosition();
        List<BlockPos> tomb = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, 0, -2), origin.offset(2, 2, 2))) {
            // In the 5 by 3 by 5 box a position is kept if it lies on the outer x or z ring or in
            // the top layer. The inner 3 by 3 column on the bottom two layers is the hollow,
            // leaving 57 candidates before the air check.
            if ((Math.abs(pos.getX() - origin.getX()) != 2 && Math.abs(pos.getZ() - origin.getZ()) != 2 && pos.getY() != origin.getY() + 2)
                    || !level.getBlockState(pos).isAir()) continue; // outer shell only, and only into air
            tomb.add(pos.immutable());
        }
        // Up to six tries per pulse, each removing a random candidate. A protected position still
        // uses up a try.
        for (int i = 0; i < 6 && !tomb.isEmpty(); i++) {
            BlockPos pos = tomb.remove(level.random.nextInt(tomb.size()));
            if (!canReshape(owner, pos)) continue;
            // Lifetime is the remaining hostility plus 100 ticks. For example, a block placed at
            // timer 200 lasts 300 ticks, outlasting the effect.
            TemporaryBlockData.place(level, pos, (level.random.nextBoolean() ? Blocks.OBSIDIAN : Blocks.END_STONE).defaultBlockState(), timer + 100);
            level.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.2);
        }
        EnderMan chaser = null;
        // Every enderman within 48 blocks targets the victim, and the loop also tracks the nearest
        // one.
        for (EnderMan enderman : BeyonderUtil.getEntitiesNearby(target, EnderMan.class, 48)) {
            enderman.setTarget(target);
            if (chaser == null || enderman.distanceToSqr(target) < chaser.distanceToSqr(target)) chaser = enderman;
        }
        // Every three seconds the nearest enderman is brought beside the target if it is more than three blocks away.
        if (chaser != null && timer % 60 == 0 && chaser.distanceToSqr(target) > 9) {
            // The enderman lands 1.5 blocks off on each horizontal axis, at a random diagonal
            // corner. Because pulses fall on multiples of 10, this can happen at timer 360, 300
            // and so on down to 60.
            Vec3 hand = target.position().add(level.random.nextBoolean() ? 1.5 : -1.5, 0, level.random.nextBoolean() ? 1.5 : -1.5);
            chaser.teleportTo(hand.x, hand.y, hand.z);
        }
    }

    // NETHER: the target burns, the ground under them turns to magma, and small fireballs rain down on them.
    private static void netherHostility(ServerLevel level, LivingEntity owner, LivingEntity target, float power, int timer) {
        // Re-ignited on every pulse, so the target keeps burning for the whole run.
        target.igniteForSeconds(4);
        BlockPos under = target.blockPosition().below();
        for (BlockPos pos : BlockPos.betweenClosed(under.offset(-1, 0, -1), under.offset(1, 0, 1))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !canReshape(owner, pos)) continue;
            // Magma replaces any non-air block in the 3 by 3 layer under the feet, for the
            // remaining time plus 60 ticks.
            TemporaryBlockData.place(level, pos, Blocks.MAGMA_BLOCK.defaultBlockState(), timer + 60);
        }
        level.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY(), target.getZ(), 12, 0.8, 0.2, 0.8, 0);
        // Direct damage comes on every other pulse: at 400, 380 and so on down to 20. That is
        // twenty hits, each at half the captured power.
        if (timer % 20 == 0) target.hurt(BeyonderUtil.genericSource(owner, target), power * 0.5f);
        for (int shot = 0; shot < 2; shot++) {
            // Two fireballs per pulse spawn up to 10 blocks off horizontally and 6 to 10 blocks
            // above the target, each aimed at the target's eyes as they are at spawn time.
            Vec3 spawn = target.position().add((level.random.nextDouble() - 0.5) * 20, 6 + level.random.nextDouble() * 4, (level.random.nextDouble() - 0.5) * 20);
            Vec3 aim = target.getEyePosition().subtract(spawn).normalize();
            SmallFireball fireball = new SmallFireball(level, spawn.x, spawn.y, spawn.z, aim);
            fireball.setOwner(owner);
            level.addFreshEntity(fireball);
        }
        // Hostile mobs within 64 blocks are turned on the target, except the owner and the owner's
        // allies.
        for (Mob mob : BeyonderUtil.getEntitiesNearby(target, Mob.class, 64, mob -> mob instanceof Enemy)) {
            if (mob == owner || BeyonderUtil.areAllies(owner, mob)) continue;
            mob.setTarget(target);
        }
    }

    // OVERWORLD: a loose block near the target is torn up and launched at them, and every two seconds
    // the ground beneath them opens up.
    private static void overworldHostility(ServerLevel level, LivingEntity owner, LivingEntity target, float power, int timer) {
        BlockPos centre = target.blockPosition();
        List<BlockPos> loose = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-8, -3, -8), centre.offset(8, 3, 8))) {
            BlockState state = level.getBlockState(pos);
            // The box is 17 by 7 by 17. It excludes positions within 3 blocks of the target's
            // block (distSqr up to 9), air, fluids, block entities, unbreakable blocks and any
            // block with a non-air block above it.
            if (pos.distSqr(centre) <= 9 || state.isAir() || !state.getFluidState().isEmpty()
                    || state.hasBlockEntity() || state.getDestroySpeed(level, pos) < 0
                    || !level.getBlockState(pos.above()).isAir()) continue;
            loose.add(pos.immutable());
        }
        if (!loose.isEmpty()) {
            // Only one block is launched per pulse.
            BlockPos from = loose.get(level.random.nextInt(loose.size()));
            BlockState rock = level.getBlockState(from);
            // The source block is emptied only when reshaping is allowed and the temporary
            // placement reports success. Otherwise the projectile is a copy and the world keeps
            // the block.
            boolean heaved = canReshape(owner, from)
                    && TemporaryBlockData.place(level, from, Blocks.AIR.defaultBlockState(), 300);
            PoltergeistBlockEntity projectile = new PoltergeistBlockEntity(EntityInit.POLTERGEIST_BLOCK.get(), level);
            projectile.setPos(from.getX() + 0.5, from.getY() + 0.5, from.getZ() + 0.5);
            projectile.setOwner(owner);
            projectile.setBlockState(rock);
            projectile.setDamage(power);
            // Settle time follows whether a real block was removed: 300 matches the air
            // placement's lifetime, and 0 is used for a copy.
            projectile.setSettleTime(heaved ? 300 : 0);
            projectile.setSpeed(1.6f);
            projectile.setTargetUUID(target.getUUID());
            // Launch direction runs from the spawn point to the eyes. The projectile first rises
            // with a small upward push for 4 to 7 ticks.
            projectile.setLaunchDirection(target.getEyePosition().subtract(projectile.position()));
            projectile.setRiseTicks(4 + level.random.nextInt(4));
            projectile.setDeltaMovement(0, 0.45, 0);
            level.addFreshEntity(projectile);
        }
        // Pulses fall on tens, so this runs at 400, 360 and so on down to 40. Each time a 3 by 3
        // by 3 pit opens under the feet, lasting the remaining time plus 100 ticks.
        if (timer % 40 == 0) {
            BlockPos below = centre.below();
            for (BlockPos pos : BlockPos.betweenClosed(below.offset(-1, -2, -1), below.offset(1, 0, 1))) {
                if (canReshape(owner, pos)) {
                    TemporaryBlockData.place(level, pos, Blocks.AIR.defaultBlockState(), timer + 100);
                }
            }
        }
        // Uses a 32-block radius, half the Nether's 64.
        for (Mob mob : BeyonderUtil.getEntitiesNearby(target, Mob.class, 32, mob -> mob instanceof Enemy)) {
            if (mob == owner || BeyonderUtil.areAllies(owner, mob)) continue;
            mob.setTarget(target);
        }
    }

    // Ends the hostility and removes the target from the regular loop.
    public static void endHostile(LivingEntity target) {
        // Called both when the run ends normally and when the owner or target is lost. Clearing
        // the keys means a later cast starts fresh.
        CompoundTag tag = target.getPersistentData();
        tag.remove("objectControlHostileTimer");
        tag.remove("objectControlHostileOwner");
        tag.remove("objectControlHostilePower");
        EventManager.removeFromRegularLoop(target, EFunctions.OBJECT_CONTROL_HOSTILE.get());
    }

    // =========================================================================================================
    //  REDIRECTION AURA — send harm back at its sender
    // =========================================================================================================

    // Every other tick, projectiles and thrown blocks from non-allies within ten blocks that are heading
    // toward the holder are turned back at their source and now belong to the holder.
    public static void redirectTick(LivingEntity living) {
        if (!(living.level() instanceof ServerLevel level)) return;
        // Runs on even tick counts only. The centre point used for aiming is the middle of the
        // holder's height.
        if (living.tickCount % 2 != 0) return;
        Vec3 screen = living.position().add(0, living.getBbHeight() * 0.5, 0);
        // inflate(10) grows the holder's box by 10 blocks in every direction.
        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(living, living.getBoundingBox().inflate(10))) {
            if (entity instanceof Projectile projectile) {
                // For projectiles the ally check is on the projectile itself, while thrown blocks
                // are checked by their thrower.
                if (BeyonderUtil.isEntityAlly(living, projectile)) continue;
                Entity shooter = projectile.getOwner();
                if (!redirect(living, entity, screen, shooter)) continue;
                // Homing blocks also get their target and launch direction switched to the
                // shooter, so they chase the shooter instead of the holder. The launch direction
                // is the velocity redirect has just set.
                if (projectile instanceof PoltergeistBlockEntity block && shooter != null) {
                    block.setTargetUUID(shooter.getUUID());
                    block.setLaunchDirection(entity.getDeltaMovement());
                }
                // Ownership passes to the holder only after a successful bounce. A projectile that
                // was not approaching keeps its shooter.
                projectile.setOwner(living);
                continue;
            }
            // Only blocks flagged as thrown count, so resting or still-held blocks are ignored.
            if (entity instanceof CustomFallingBlockEntity block && block.getPersistentData().getBoolean("hasBeenThrow")) {
                CompoundTag tag = block.getPersistentData();
                LivingEntity thrower = tag.hasUUID("blockThrowerUUID")
                        ? BeyonderUtil.getLivingEntityFromUUID(level, tag.getUUID("blockThrowerUUID")) : null;
                // The holder's own blocks and allies' blocks pass through. A block with no
                // resolvable thrower is still bounced, straight back the way it came.
                if (thrower == living || thrower != null && BeyonderUtil.areAllies(living, thrower)) continue;
                if (!redirect(living, entity, screen, thrower)) continue;
                // Rewriting the thrower and sequence makes the block count as the holder's from
                // now on.
                tag.putUUID("blockThrowerUUID", living.getUUID());
                tag.putInt("sequenceThrower", BeyonderUtil.getSequence(living));
            }
        }
    }

    // Sends the entity back at its shooter's eyes when the shooter is alive in the same level, otherwise
    // straight back the way it came, at least at speed 1. False if it wasn't moving toward the centre.
    private static boolean redirect(LivingEntity screen, Entity entity, Vec3 screenCenter, @Nullable Entity shooter) {
        Vec3 motion = entity.getDeltaMovement();
        // Leaves alone anything moving slower than 0.1 per tick, or whose motion does not point
        // toward the centre (dot product zero or negative), such as an arrow flying past or away.
        if (motion.lengthSqr() < 0.01 || motion.dot(screenCenter.subtract(entity.position())) <= 0) return false;
        Vec3 aim = shooter != null && shooter.isAlive() && shooter.level() == entity.level()
                ? shooter.getEyePosition().subtract(entity.position())
                : motion.scale(-1);   // no one to aim at: exactly the way it came
        // Guards against normalising a near-zero vector when the entity sits right at the
        // shooter's eyes.
        if (aim.lengthSqr() < 1.0E-4) aim = motion.scale(-1);
        // Keeps the incoming speed but never goes below 1. An arrow at 0.5 comes back at 1.0, and
        // one at 3 stays at 3.
        Vec3 back = aim.normalize().scale(Math.max(motion.length(), 1.0));
        entity.setDeltaMovement(back);
        if (entity instanceof AbstractHurtingProjectile hurting) hurting.accelerationPower = 0.1;
        entity.hurtMarked = true;
        if (screen.level() instanceof ServerLevel level)
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, entity.getX(), entity.getY(), entity.getZ(), 4, 0.1, 0.1, 0.1, 0.05);
        return true;
    }

    // =========================================================================================================
    //  ITEM SHELL
    // =========================================================================================================

    public static Component modeDisplay(int mode) {
        // Falls back to Lift, matching the other mode switches.
        return switch (mode) {
            case 2 -> Component.literal("Disarm").withStyle(ChatFormatting.GRAY);
            case 3 -> Component.literal("Seize").withStyle(ChatFormatting.GOLD);
            case 4 -> Component.literal("Hostile World").withStyle(ChatFormatting.DARK_RED);
            default -> Component.literal("Lift").withStyle(ChatFormatting.LIGHT_PURPLE);
        };
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        tooltipComponents.add(Component.literal("Use to lift up to 20 blocks around you, and use again to hurl them all at what you're looking at. Type a player's name in chat while holding this to target them anywhere in the world."));
        tooltipComponents.add(Component.literal("Passive: projectiles and thrown blocks aimed at you turn back on their source.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(ModeAliasItem.nextShapeLine(this, 1));
        // This 800 is display text only, separate from the figure passed to the constructor; keep
        // the two in step when changing either.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("800").withStyle(ChatFormatting.DARK_PURPLE)));
        // These times match the base values in cooldownFor at 20 ticks per second. The shorter
        // 5-second Seize on the holder's own artifacts and the 5-tick post-lift value are not
        // listed.
        tooltipComponents.add(Component.literal("Cooldowns: Lift 3s, Disarm 30s, Seize 20s, Hostile World 45s").withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 40 whenever a target is given and 0 otherwise, whatever the mode.
        return target != null ? 40 : 0;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new ObjectControlCycleC2S();
    }
}
