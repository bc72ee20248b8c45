/*
 * An ability item that raises extra heads on its user while they drain flesh and blood each
 * second. Every few seconds one head, in turn, casts one of the abilities stored for it at a
 * scored target. All state lives in the entity's persistent data: an active flag, one list of item
 * registry names per head slot, and the slot the next menu edits. Raising the heads charges the
 * growth cost, sets the flag, syncs the head count to clients and registers trinityBodyTick. That
 * tick unregisters itself or dismisses the heads when the flag is gone, the ability becomes
 * unusable or the upkeep cannot be paid. Each cast puts a temporary stack in the main hand and
 * turns the caster toward the target, then restores both.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedSoulHolder;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedUtils;
import net.prinovan.lotm.capabilities.grazed_abilities.TrinityHeadAbilityMenu;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncTrinityBodyS2C;
import net.prinovan.lotm.networking.packet.TrinityBodyLeftClickC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.world.worlddata.BeyonderEntityData;

import org.jetbrains.annotations.NotNull;

public class TrinityBody extends LeftClickHandlerSkill {

    /**
     * Key for the boolean read by hasHeads; dismissAll removes it rather than writing false, and a
     * missing key also reads as false.
     */
    public static final String ACTIVE_TAG = "trinityHeadsActive";
    /**
     * Prefix for each head's ability list; the slot number is appended, so slot 2's list is stored
     * under this name followed by 2.
     */
    public static final String ABILITIES_TAG = "trinityHeadAbilities";
    /**
     * The head slot the next openHeadMenu call edits, advanced on each call and wrapped by the
     * current head count.
     */
    public static final String MENU_SLOT_TAG = "trinityHeadMenuSlot";

    /** Heads raised above sequence 0; at sequence 0 it is SEQUENCE_ZERO_HEADS. */
    public static final int HEADS = 2;
    /**
     * Used when getSequence is 0 or lower; equals the length of HEAD_NAMES, so every slot from 0
     * to 3 has a name.
     */
    public static final int SEQUENCE_ZERO_HEADS = 4;
    /**
     * Only shown in the menu title here; setAbilities stores whatever list it is given.
     */
    public static final int ABILITIES_PER_HEAD = 3;
    /**
     * Indexed by head slot; with two heads only "Left" and "Right" are ever shown.
     */
    private static final String[] HEAD_NAMES = {"Left", "Right", "Upper Left", "Upper Right"};

    /** Flesh and blood a raised head costs. */
    private static final int GROW_COST = 30;
    /** Flesh a head leaks every second it stands, times the number raised. */
    private static final int UPKEEP = 1;

    /** Seconds between casts; the heads take turns. */
    private static final int CAST_INTERVAL = 3;

    /**
     * Length in blocks of the look ray lookedAt casts from the eyes.
     */
    private static final double LOOK_RANGE = 40.0;
    /**
     * Grows both the search box and each entity's hitbox in lookedAt, so a look that passes just
     * beside a mob still picks it.
     */
    private static final float AIM_INFLATION = 1.0f;

    /** Score each kind of candidate adds when picking the heads' target. */
    private static final int LOOKED_AT_WEIGHT = 3;
    /**
     * Roles add up: a mob being looked at that also last hurt you scores 3 + 2 = 5, beating any
     * single role.
     */
    private static final int LAST_ATTACKER_WEIGHT = 2;
    private static final int LAST_VICTIM_WEIGHT = 1;

    public TrinityBody(Properties pProperties) {
        super(pProperties, BeyonderClassInit.SECRETSSUPPLICANT, 3, 400, 40);
    }

    /**
     * On the client this returns SUCCESS and does nothing. checkAll is only required when raising
     * the heads, so they can always be dismissed; cooldown and spirituality are charged only when
     * toggleHeads succeeds, in either direction.
     */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!hasHeads(entity) && !checkAll(entity)) return InteractionResult.FAIL;
        if (!toggleHeads(entity)) return InteractionResult.FAIL;
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns false only when growing and the flesh-and-blood cost cannot be paid; dismissing
     * always returns true. The cost is GROW_COST per head, so 60 with two heads and 120 with four.
     * The flag is set before sync so that sync reads the new head count.
     */
    public static boolean toggleHeads(LivingEntity entity) {
        if (hasHeads(entity)) {
            dismissAll(entity);
            message(entity, "Your other heads sink back into you.");
            return true;
        }
        int heads = headsFor(entity);
        if (!BeyonderUtil.useFleshAndBlood(entity, GROW_COST * heads)) return false;
        entity.getPersistentData().putBoolean(ACTIVE_TAG, true);
        sync(entity);
        EventManager.addToRegularLoop(entity, EFunctions.TRINITY_BODY.get());
        entity.level().playSound(null, entity.blockPosition(), SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.8f, 0.5f);
        // headsFor only returns HEADS or SEQUENCE_ZERO_HEADS, so any count other than two reads as
        // "Four".
        message(entity, (heads == HEADS ? "Two" : "Four") + " more heads grow out of the sides of your own.");
        return true;
    }

    /**
     * Does nothing if the heads are already down, so repeated calls send no extra packets. The
     * flag is removed before sync so clients are told 0 heads. The stored ability lists are kept,
     * and raised heads reuse them.
     */
    public static void dismissAll(LivingEntity entity) {
        if (!hasHeads(entity)) return;
        entity.getPersistentData().remove(ACTIVE_TAG);
        sync(entity);
        EventManager.removeFromRegularLoop(entity, EFunctions.TRINITY_BODY.get());
    }

    /**
     * Runs every tick but only acts when tickCount is a multiple of 20, so upkeep and turn-taking
     * count in seconds of 20 ticks.
     */
    public static void trinityBodyTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (entity.tickCount % 20 != 0) return;

        // The flag can be gone without dismissAll having run; the tick then only unregisters
        // itself.
        if (!hasHeads(entity)) {
            EventManager.removeFromRegularLoop(entity, EFunctions.TRINITY_BODY.get());
            return;
        }
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.TRINITY_BODY.get())) {
            dismissAll(entity);
            return;
        }

        // headsFor is read again each second, so a change of sequence changes the upkeep and the
        // rotation at once: 2 or 4 flesh and blood per second.
        int heads = headsFor(entity);
        if (!BeyonderUtil.useFleshAndBlood(entity, UPKEEP * heads)) {
            message(entity, "There is not enough of you left to hold your heads together.");
            dismissAll(entity);
            return;
        }

        // Casts happen when the second count is a multiple of 3, and the head is (seconds / 3) %
        // heads. With two heads, tickCount 60 gives second 3 and head 1, and tickCount 120 gives
        // second 6 and head 0. With four heads each head casts once every 12 seconds.
        int seconds = entity.tickCount / 20;
        if (seconds % CAST_INTERVAL == 0) {
            castFromHead(entity, (seconds / CAST_INTERVAL) % heads);
        }
    }

    /**
     * With no target the head loses its turn until its next one comes round. Candidates are the
     * head's stored abilities that are off cooldown and give a positive priority against this
     * target, weighted by that priority.
     */
    private static void castFromHead(LivingEntity entity, int slot) {
        @Nullable LivingEntity target = pickTarget(entity);
        if (target == null) return;

        List<BeyonderEntityData.WeightedAbility> candidates = new ArrayList<>();
        for (Item item : getAbilities(entity, slot)) {
            if (!(item instanceof SimpleAbilityItem ability)) continue;
            if (SimpleAbilityItem.isOnCooldown(entity, item)) continue;
            int weight = ability.getPriority(entity, target);
            if (weight > 0) {
                candidates.add(new BeyonderEntityData.WeightedAbility(ability, weight));
            }
        }

        // If the chosen ability fails to cast, try the head's others.
        while (!candidates.isEmpty()) {
            // The null check guards the case where selectWeightedAbility returns no ability.
            SimpleAbilityItem pick = BeyonderEntityData.selectWeightedAbility(candidates);
            if (pick == null) return;
            if (castAbility(entity, pick, target)) return;
            // Removes by identity every entry for the failed item, so each distinct ability is
            // tried at most once and the loop always ends.
            candidates.removeIf(candidate -> candidate.abilityItem == pick);
        }
    }

    /**
     * Who every head casts at. Weighted on whoever you are looking at first,
     * then whoever last hurt you, then whoever you last hurt.
     */
    @Nullable
    public static LivingEntity pickTarget(LivingEntity entity) {
        // Insertion order is looked-at, attacker, victim, and the same entity in several roles
        // gets the sum of their weights.
        Map<LivingEntity, Integer> scores = new LinkedHashMap<>();
        addCandidate(entity, scores, lookedAt(entity), LOOKED_AT_WEIGHT);
        addCandidate(entity, scores, entity.getLastHurtByMob(), LAST_ATTACKER_WEIGHT);
        addCandidate(entity, scores, entity.getLastHurtMob(), LAST_VICTIM_WEIGHT);

        // Every weight added is positive and bestWeight starts at 0, so the first candidate is
        // always taken. A higher score wins; equal scores go to the nearer entity, and exact
        // distance ties keep the one inserted first.
        LivingEntity best = null;
        int bestWeight = 0;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<LivingEntity, Integer> candidate : scores.entrySet()) {
            double distance = entity.distanceToSqr(candidate.getKey());
            if (candidate.getValue() > bestWeight
                    || (candidate.getValue() == bestWeight && distance < bestDistance)) {
                best = candidate.getKey();
                bestWeight = candidate.getValue();
                bestDistance = distance;
            }
        }
        if (best != null) return best;

        // Nothing to go on: fall back to the Shadow of Deprivation's targeting.
        return ShadowOfDeprivation.pickTarget(entity);
    }

    /**
     * Null and non-viable candidates are dropped here, so the scores map only ever holds valid
     * targets.
     */
    private static void addCandidate(LivingEntity entity, Map<LivingEntity, Integer> scores,
                                     @Nullable LivingEntity candidate, int weight) {
        if (!isViableTarget(entity, candidate)) return;
        scores.merge(candidate, weight, Integer::sum);
    }

    /**
     * Rejects null, the caster itself, dead entities, entities in another level, spectating
     * players and anyone BeyonderUtil counts as an ally.
     */
    private static boolean isViableTarget(LivingEntity entity, @Nullable LivingEntity candidate) {
        return candidate != null
                && candidate != entity
                && candidate.isAlive()
                && candidate.level() == entity.level()
                && !(candidate instanceof Player player && player.isSpectator())
                && !BeyonderUtil.areAllies(entity, candidate);
    }

    @Nullable
    private static LivingEntity lookedAt(LivingEntity entity) {
        // The ray is cut at the first solid block, ignoring fluids, so nobody behind a wall is
        // picked. The box spans the whole ray path so that getEntityHitResult can find any living,
        // pickable, non-spectator entity whose grown hitbox the shortened segment crosses.
        Vec3 start = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        Vec3 end = start.add(look.scale(LOOK_RANGE));

        BlockHitResult blockHit = entity.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (blockHit.getType() != HitResult.Type.MISS) end = blockHit.getLocation();

        AABB box = entity.getBoundingBox().expandTowards(look.scale(LOOK_RANGE)).inflate(AIM_INFLATION);
        @Nullable EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, start, end, box,
                candidate -> candidate instanceof LivingEntity && !candidate.isSpectator() && candidate.isPickable(), AIM_INFLATION);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    private static boolean castAbility(LivingEntity entity, SimpleAbilityItem ability, LivingEntity target) {
        // A fresh stack of the ability item is built for every cast; the caster's real items are
        // never used.
        ItemStack proxy = new ItemStack(ability);

        // Abilities that come from a grazed soul are tagged with that soul.
        @Nullable UUID soul = soulProviding(entity, ability);
        if (soul != null) {
            ItemNbt.getOrCreateTag(proxy).putUUID("GrazedSoulUUID", soul);
        }

        // The held item and all four rotations are saved so that the finally block can put them
        // back after forceLookAtEntity turns the caster toward the target.
        ItemStack previous = entity.getItemInHand(InteractionHand.MAIN_HAND);
        float prevYRot = entity.getYRot();
        float prevXRot = entity.getXRot();
        float prevYHeadRot = entity.yHeadRot;
        float prevYBodyRot = entity.yBodyRot;

        entity.setItemInHand(InteractionHand.MAIN_HAND, proxy);
        BeyonderUtil.forceLookAtEntity(entity, target);
        try {
            // Try the entity-targeted cast first when in reach, then the plain one.
            if (castsOnEntity(ability)
                    && entity.distanceTo(target) <= ability.getEntityReach()
                    && ability.useAbilityOnEntity(proxy, entity, target, InteractionHand.MAIN_HAND).consumesAction()) {
                return true;
            }
            return ability.useAbility(entity.level(), entity, InteractionHand.MAIN_HAND) == InteractionResult.SUCCESS;
        } catch (Exception exception) {
            // An ability that cannot be cast by this caster is skipped.
            LOTM.LOGGER.error("A Trinity Body head failed to cast {} (likely not written for this caster); skipping.", ability.getDescription().getString(), exception);
            return false;
        } finally {
            // Runs after a success, a failure or an exception. The previous-tick fields are also
            // reset so the caster's view does not blend from the forced facing.
            entity.setItemInHand(InteractionHand.MAIN_HAND, previous);
            entity.setYRot(prevYRot);
            entity.setXRot(prevXRot);
            entity.yHeadRot = prevYHeadRot;
            entity.yBodyRot = prevYBodyRot;
            entity.yRotO = prevYRot;
            entity.xRotO = prevXRot;
            entity.yHeadRotO = prevYHeadRot;
        }
    }

    /**
     * Whether the ability's own class declares an entity-targeted cast.
     */
    private static boolean castsOnEntity(SimpleAbilityItem ability) {
        try {
            ability.getClass().getDeclaredMethod("useAbilityOnEntity",
                    ItemStack.class, LivingEntity.class, LivingEntity.class, InteractionHand.class);
            return true;
        } catch (NoSuchMethodException ignored) {
            try {
                ability.getClass().getDeclaredMethod("interactLivingEntityLivingEntity",
                        ItemStack.class, LivingEntity.class, LivingEntity.class, InteractionHand.class);
                return true;
            } catch (NoSuchMethodException ignored2) {
                return false;
            }
        }
    }

    @Nullable
    private static UUID soulProviding(LivingEntity entity, Item ability) {
        for (GrazedSoulHolder soul : GrazedUtils.getGrazedSouls(entity)) {
            if (soul.getSelectedAbilities().contains(ability)) return soul.getSoulUUID();
        }
        return null;
    }

    /**
     * Opens the ability menu for the next head in turn, where that head is
     * handed its abilities.
     */
    public static void openHeadMenu(LivingEntity entity) {
        // Server players only, and only if the SECRETSSUPPLICANT check with 3 passes. The slot is
        // read and then advanced before the menu opens, so repeated calls cycle 0, 1, 0 with two
        // heads. Wrapping on the read handles a stored 3 left from four heads: with two heads it
        // becomes slot 1.
        if (!(entity instanceof ServerPlayer player)) return;
        if (!SimpleAbilityItem.checkAll(entity, BeyonderClassInit.SECRETSSUPPLICANT.get(), 3, 0, true)) return;
        if (BeyonderUtil.getAbilitiesInPossession(entity).isEmpty()) {
            message(entity, "You know nothing to hand your heads.");
            return;
        }

        CompoundTag data = entity.getPersistentData();
        int heads = headsFor(entity);
        int slot = data.getInt(MENU_SLOT_TAG) % heads;
        data.putInt(MENU_SLOT_TAG, (slot + 1) % heads);

        player.openMenu(new MenuProvider() {
            @NotNull
            public Component getDisplayName() {
                return Component.literal(HEAD_NAMES[slot] + " Head - pick " + ABILITIES_PER_HEAD);
            }

            public @NotNull AbstractContainerMenu createMenu(int id, @NotNull Inventory inventory, @NotNull Player openedPlayer) {
                return new TrinityHeadAbilityMenu(id, inventory, slot, openedPlayer);
            }
        });
    }

    /**
     * Replaces the slot's whole list with the items' registry names in the given order; the count
     * is not checked.
     */
    public static void setAbilities(LivingEntity entity, int slot, List<Item> abilities) {
        ListTag tag = new ListTag();
        for (Item ability : abilities) {
            tag.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(ability).toString()));
        }
        entity.getPersistentData().put(ABILITIES_TAG + slot, tag);
    }

    /**
     * An absent list reads as empty. Names that no longer resolve to a SimpleAbilityItem are
     * dropped, so a head can end up with fewer abilities than it was given.
     */
    public static List<Item> getAbilities(LivingEntity entity, int slot) {
        List<Item> abilities = new ArrayList<>();
        ListTag tag = entity.getPersistentData().getList(ABILITIES_TAG + slot, Tag.TAG_STRING);
        for (Tag nameTag : tag) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(nameTag.getAsString()));
            if (item instanceof SimpleAbilityItem) abilities.add(item);
        }
        return abilities;
    }

    public static boolean hasHeads(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(ACTIVE_TAG);
    }

    /**
     * Resends the head count and, if heads are raised, resumes the tick loop.
     */
    public static void restore(LivingEntity entity) {
        // Sends a sync even while the heads are down, so clients are told 0 heads for this entity.
        sync(entity);
        if (hasHeads(entity)) {
            EventManager.addToRegularLoop(entity, EFunctions.TRINITY_BODY.get());
        }
    }

    /**
     * Depends only on sequence, not on whether the heads are raised; headCount gives 0 when they
     * are down.
     */
    public static int headsFor(LivingEntity entity) {
        return BeyonderUtil.getSequence(entity) <= 0 ? SEQUENCE_ZERO_HEADS : HEADS;
    }

    public static int headCount(LivingEntity entity) {
        return hasHeads(entity) ? headsFor(entity) : 0;
    }

    /**
     * Tells clients how many heads to draw for this entity.
     */
    public static void sync(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        int heads = headCount(entity);
        if (heads > 0) {
            LOTMNetworkHandler.sendToTrackingEntityAndSelf(entity, new SyncTrinityBodyS2C(entity.getUUID(), heads));
        } else {
            // Clearing is sent to every player, not only those tracking.
            LOTMNetworkHandler.sendToAllPlayers(new SyncTrinityBodyS2C(entity.getUUID(), 0));
        }
    }

    /**
     * Shown above the hotbar for players; other entities get no message.
     */
    private static void message(LivingEntity entity, String text) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(text).withStyle(BeyonderUtil.getStyle(entity)), true);
        }
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new TrinityBodyLeftClickC2S();
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> components, TooltipFlag flag) {
        components.add(Component.literal("Upon use, grow more heads out of the sides of your own, or use again to sink them back in. While they are up they cast the abilities you have given them at whatever you are fighting. Left click to hand a head any three of the abilities you can use, your own or grazed. Heads cost flesh and blood to raise and to keep."));
        components.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        components.add(Component.translatable("itemdescription.cooldown").append(Component.literal("2").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        components.add(getPathwayText(requiredClass.get()));
        components.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(itemStack, level, components, flag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getUsesGranted() {
        return 5;
    }

    /**
     * Because this returns 0 while the heads are up, a head holding this ability never picks it.
     */
    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Only worth using when the heads are down and there is a target.
        if (hasHeads(entity) || target == null) return 0;
        return 60;
    }
}
