package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.prinovan.lotm.attributes.PathwayAttributes.PrisonerAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.Mobs.WerewolfEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents.PrisonerPassiveEvents;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;
import net.prinovan.lotm.util.effect.ModEffects;
import net.prinovan.lotm.world.worlddata.PrisonerTntData;
import net.prinovan.lotm.world.worlddata.SpiritWorldChunkMapper;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public class PrisonerClass implements BeyonderClass {


    @Override
    public List<Component> sequenceNames() {
        // Index matches the sequence number, from sequence 0 to sequence 9; the per-sequence lists
        // below use the same order.
        return List.of(
                Component.translatable("pathway.prisoner.sequence0"),
                Component.translatable("pathway.prisoner.sequence1"),
                Component.translatable("pathway.prisoner.sequence2"),
                Component.translatable("pathway.prisoner.sequence3"),
                Component.translatable("pathway.prisoner.sequence4"),
                Component.translatable("pathway.prisoner.sequence5"),
                Component.translatable("pathway.prisoner.sequence6"),
                Component.translatable("pathway.prisoner.sequence7"),
                Component.translatable("pathway.prisoner.sequence8"),
                Component.translatable("pathway.prisoner.sequence9")
        );    }

    @Override
    public List<String> sequenceIds() {
        return List.of(
                "chained",
                "abomination",
                "ancient_bane",
                "disciple_of_silence",
                "puppet",
                "wraith",
                "zombie",
                "werewolf",
                "lunatic",
                "prisoner"
        );
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.CHAINED,
                SequenceInit.ABOMINATION,
                SequenceInit.ANCIENT_BANE,
                SequenceInit.DISCIPLE_OF_SILENCE,
                SequenceInit.PUPPET,
                SequenceInit.WRAITH,
                SequenceInit.ZOMBIE,
                SequenceInit.WEREWOLF,
                SequenceInit.LUNATIC,
                SequenceInit.PRISONER
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // Values by sequence from 0 to 9, so lower sequences get larger values.
        return List.of(50, 40, 35, 25, 20, 16, 8, 6, 2, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 4, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        return List.of(25000, 10000, 6000, 3000, 1800, 800, 450, 300, 175, 125);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(400, 300, 220, 170, 150, 110, 80, 70, 50, 30);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(34, 22, 16, 14, 12, 8, 6, 5, 3, 2);
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        PrisonerAttributes.applyAll(entity, seq);
    }


    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are sequence numbers; several abilities can share a key.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        items.put(8, ItemInit.BERSERK.get());
        items.put(7, ItemInit.WEREWOLF_TRANSFORMATION.get());
        items.put(7, ItemInit.PARTIAL_TRANSFORMATION.get());
        items.put(6, ItemInit.ICE_MANIPULATION.get());
        items.put(6, ItemInit.DECAY_CONTROL.get());
        items.put(6, ItemInit.ZOMBIE_MANIPULATION.get());
        items.put(5, ItemInit.WRAITH_TRANSFORMATION.get());
        items.put(5, ItemInit.WRAITH_SHRIEK.get());
        items.put(5, ItemInit.WRAITH_INVISIBILITY.get());
        items.put(5, ItemInit.VENGEFUL_WRAITHS_ENTANGLEMENT.get());
        items.put(4, ItemInit.SOURCE_OF_CURSES.get());
        items.put(4, ItemInit.POLTERGEIST.get());
        items.put(4, ItemInit.PERFORMANCE.get());
        items.put(4, ItemInit.OBJECTIFICATION.get());
        items.put(3, ItemInit.SILENT_CURSE_BREWING.get());
        items.put(3, ItemInit.BLOCK_POSSESSION.get());
        items.put(3, ItemInit.TRANSFIGURATION_CURSE.get());
        items.put(2, ItemInit.DWELLING_SPACE.get());
        items.put(2, ItemInit.BANE.get());
        items.put(2, ItemInit.SPIRIT_INFLUENCE.get());
        items.put(1, ItemInit.DEVIANTS.get());
        items.put(1, ItemInit.CURSING_AURA.get());
        items.put(1, ItemInit.EVIL_ABOMINATION.get());
        items.put(0, ItemInit.SHARED_PAIN.get());
        items.put(0, ItemInit.DEVIANT_FORM.get());
        items.put(0, ItemInit.BINDING.get());
        items.put(0, ItemInit.OBJECT_CONTROL.get());
        items.put(0, ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.DARK_PURPLE;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        PrisonerPassiveEvents.removeAllEvents(entity);
    }
    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        PrisonerPassiveEvents.addAllEvents(entity, sequence);
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {}

    // ── Prisoner passives ────────────────────────────────────────────────────

    /** Prisoners open/close doors and trapdoors by hand; while sneaking the block is left alone. */
    public static void doorRightClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        BlockPos pos = event.getPos();
        Level level = event.getLevel();
        BlockState state = level.getBlockState(pos);
        if (level.isClientSide) {return;}
        // Only the hand the player is currently using is handled.
        if (event.getHand() != player.getUsedItemHand()) {return;}
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.PRISONER.get())) {return;}
        if (!((state.getBlock() instanceof DoorBlock) || (state.getBlock() instanceof TrapDoorBlock))) {return;}
        // Blocks without a boolean "open" property are skipped.
        if (!(state.getBlock().getStateDefinition().getProperty("open") instanceof BooleanProperty open)) {return;}
        boolean isCurrentlyOpen = state.getValue(open);
        BlockState newState = state.setValue(open, !isCurrentlyOpen);
        // The swing plays even while sneaking, before the sneak check returns.
        player.swing(InteractionHand.MAIN_HAND, true);
        // Sneaking leaves the block and the event untouched.
        if (player.isShiftKeyDown()) {return;}
        level.setBlock(pos, newState, 3);
        level.playSound(null, pos, isCurrentlyOpen ? SoundEvents.IRON_DOOR_CLOSE : SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.9F, 0.9F);
        // Cancelling stops the normal interaction from toggling the block a second time.
        event.setCanceled(true);
    }

    /** Wraith: right-clicking a block with an empty main hand tries the wraith's mirror step. */
    public static void wraithGlassHide(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {return;}
        if (!WraithTransformation.isWraithForm(player)) {return;}
        if (!player.getMainHandItem().isEmpty()) {return;}
        // The click is cancelled only when the mirror step succeeds; otherwise normal interaction
        // runs.
        if (WraithTransformation.mirrorStep(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * True for impermeable blocks, ice and iron-bar style blocks.
     */
    public static boolean isHideableGlass(BlockState state) {
        return state.is(BlockTags.IMPERMEABLE)
                || state.is(BlockTags.ICE)
                || state.getBlock() instanceof IronBarsBlock;
    }

    /**
     * The UUIDs of prisoner TNT we are already recreating as an enlarged
     * explosion. The recreation below calls level.explode(...), which
     * fires ExplosionEvent.Start again for this same entity —
     * without this guard the mod would cancel and rebuild its own
     * explosion forever.
     */
    private static final Set<UUID> processingPrisonerTnt = new HashSet<>();

    /**
     * Prisoner TNT explodes with a larger radius the lower the sequence.
     * The sequence comes from a prisoner owner or, failing that, from the
     * value stamped on the entity when it was primed.
     */
    public static void prisonerTntExplosion(ExplosionEvent.Start event) {
        Level level = event.getLevel();
        if (level.isClientSide()) {return;}
        Explosion explosion = event.getExplosion();
        if (!(explosion.getDirectSourceEntity() instanceof PrimedTnt tnt)) {return;}
        // Stops the explosion this method rebuilds itself from being cancelled and rebuilt again,
        // since level.explode fires ExplosionEvent.Start for the same TNT entity.
        if (processingPrisonerTnt.contains(tnt.getUUID())) {return;}
        // -1 means no prisoner sequence was found, and the vanilla explosion then goes ahead
        // unchanged.
        int seq = -1;
        LivingEntity owner = tnt.getOwner();
        // A living prisoner owner wins over the stamped value, so the radius follows the owner's
        // current sequence.
        if (owner != null && BeyonderUtil.currentPathwayMatchesNoException(owner, BeyonderClassInit.PRISONER.get())) {
            seq = BeyonderUtil.getSequence(owner);
        } else if (tnt.getPersistentData().contains("prisonerTntSequence")) {
            // sequence stamped in prisonerTntPrimed
            seq = tnt.getPersistentData().getInt("prisonerTntSequence");
        }
        if (seq < 0) {return;}
        // Radius is 4 scaled by a per-sequence factor, for example seq 9 gives 4 * 1.5 = 6.0 and
        // seq 0 gives 4 * (1.5 + 1.35) = 11.4.
        float newRadius = 4.0F * (1.5F + (9 - seq) * 0.15F);
        // The original explosion is cancelled first so only the enlarged one happens.
        event.setCanceled(true);
        // The UUID must be in the set before level.explode runs, and the finally block removes it
        // even if explode throws, so a later explosion by this entity is not ignored.
        processingPrisonerTnt.add(tnt.getUUID());
        try {
            level.explode(tnt, tnt.getX(), tnt.getY(), tnt.getZ(), newRadius, Level.ExplosionInteraction.TNT);
        } finally {
            processingPrisonerTnt.remove(tnt.getUUID());
        }
    }

    /** Placing TNT remembers a prisoner placer's sequence at that spot; any other placement clears it. */
    public static void prisonerTntPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {return;}
        if (!event.getPlacedBlock().is(Blocks.TNT)) {return;}
        if (event.getEntity() instanceof LivingEntity placer
                && BeyonderUtil.currentPathwayMatchesNoException(placer, BeyonderClassInit.PRISONER.get())) {
            // Records the placer's sequence at this position so it can be moved onto the TNT
            // entity when primed.
            PrisonerTntData.getInstance(level).remember(event.getPos(), BeyonderUtil.getSequence(placer));
        } else {
            // Any non-prisoner placement clears the spot so an older remembered sequence cannot
            // carry over to new TNT.
            PrisonerTntData.getInstance(level).forget(event.getPos());
        }
    }

    /** Breaking TNT clears any sequence remembered for that spot. */
    public static void prisonerTntBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {return;}
        if (!event.getState().is(Blocks.TNT)) {return;}
        PrisonerTntData.getInstance(level).forget(event.getPos());
    }

    /**
     * When TNT is primed, the sequence remembered for its block is moved
     * onto the entity, and prisoner TNT gets half the fuse (at least 1 tick).
     */
    public static void prisonerTntPrimed(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {return;}
        if (!(event.getEntity() instanceof PrimedTnt tnt)) {return;}
        // forget both reads and clears the remembered sequence for this spot, so a later TNT
        // primed here is not treated as prisoner TNT; a negative result means nothing was
        // remembered.
        int seq = PrisonerTntData.getInstance(level).forget(tnt.blockPosition());
        if (seq >= 0) {
            // stamp the sequence so prisonerTntExplosion can still find it
            tnt.getPersistentData().putInt("prisonerTntSequence", seq);
        }
        LivingEntity owner = tnt.getOwner();
        // TNT counts as prisoner TNT if its block was placed by a prisoner or its owner is one
        // now.
        boolean prisonerTnt = seq >= 0
                || (owner != null && BeyonderUtil.currentPathwayMatchesNoException(owner, BeyonderClassInit.PRISONER.get()));
        if (!prisonerTnt) {return;}
        // Halves the fuse, for example 80 ticks becomes 40; the floor of 1 keeps a 1-tick fuse
        // from becoming 0.
        tnt.setFuse(Math.max(1, tnt.getFuse() / 2));
    }

    /** Prisoners take half damage from explosions. */
    public static void prisonerExplosionResistance(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {return;}
        if (!event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {return;}
        if (!BeyonderUtil.currentPathwayMatchesNoException(entity, BeyonderClassInit.PRISONER.get())) {return;}
        // Applies to any explosion damage while the entity is on the prisoner pathway, not only
        // its own TNT.
        event.setAmount(event.getAmount() * 0.5F);
    }

    /**
     * Crafting TNT as a prisoner has a chance to refund the ingredients —
     * lower sequence, better odds; when it triggers, the refund is 5
     * gunpowder plus 4 sand per TNT crafted.
     */
    public static void prisonerTntCraft(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {return;}
        ItemStack crafted = event.getCrafting();
        if (crafted.getItem() != Items.TNT) {return;}
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.PRISONER.get())) {return;}
        int seq = BeyonderUtil.getSequence(player);
        // 0.25 at seq 9 plus one twelfth per sequence below, for example seq 3 gives 0.75 and seq
        // 0 gives 1.0, which always refunds.
        double chance = 0.25 + (9 - seq) * (1.0 / 12.0);
        if (player.getRandom().nextDouble() >= chance) {return;}
        // The refund scales with the crafted stack size.
        int amount = crafted.getCount();
        refundToPlayer(player, new ItemStack(Items.GUNPOWDER, 5 * amount));
        refundToPlayer(player, new ItemStack(Items.SAND, 4 * amount));
    }

    private static void refundToPlayer(Player player, ItemStack stack) {
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    // ── Wraith form passives ─────────────────────────────────────────────────

    /**
     * Wraith form gates damage by source. Warrior attackers hit for 40%,
     * and never enough to take the wraith below 1 health. Other physical
     * hits are cancelled. Mental and magic damage is halved and reflected
     * at the attacker. Lightning and thunder damage is doubled.
     */
    public static void wraithHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // An event already cancelled by another handler is left alone.
        if (entity.level().isClientSide() || event.isCanceled()) {return;}
        if (!WraithTransformation.isWraithForm(entity)) {return;}
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && BeyonderUtil.currentPathwayMatchesNoException(attacker, BeyonderClassInit.WARRIOR.get())) {
            // weakened, but never enough to take the wraith below 1 health
            event.setAmount(Math.min(event.getAmount() * 0.4F, Math.max(0.0F, entity.getHealth() - 1.0F)));
            // Warrior hits return here, so the physical-damage cancel below never applies to them.
            return;
        }
        // The checks run in order: warrior, physical, mental or magic, then lightning and thunder,
        // so a source matching an earlier check never reaches a later one.
        if (BeyonderUtil.isPhysicalDamage(event.getSource())) {
            event.setCanceled(true);
            return;
        }
        if (BeyonderUtil.isMentalOrMagicDamage(event.getSource())) {
            event.setAmount(event.getAmount() * 0.5F);
            reflectPsychicAttack(entity, event);
            return;
        }
        // Lightning and thunder are matched by substring of the damage message id,
        // case-insensitively.
        String source = event.getSource().getMsgId().toLowerCase();
        if (source.contains("lightning") || source.contains("thunder")) {
            event.setAmount(event.getAmount() * 2.0F);
        }
    }

    /**
     * Guard against two wraiths ping-ponging one magic hit back and forth.
     * The reflection target is added before applyMentalDamage, so if it
     * reflects in turn, that second reflection is a no-op.
     */
    private static final Set<UUID> reflectingPsychicAttack = new HashSet<>();

    /** Mental/magic damage taken by a wraith is also dealt to a non-allied attacker. */
    private static void reflectPsychicAttack(LivingEntity wraith, LivingHurtEvent event) {
        // A stunned wraith still takes the halved damage but reflects nothing.
        if (BeyonderUtil.isStunned(wraith)) {return;}
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == wraith) {return;}
        if (BeyonderUtil.areAllies(wraith, attacker)) {return;}
        // The set holds attackers currently being hit by a reflection; if this wraith is one of
        // them, the damage it took is itself a reflection and is not sent back.
        if (reflectingPsychicAttack.contains(wraith.getUUID())) {return;}
        // Added before applyMentalDamage so a reflection triggered inside that call sees the
        // guard.
        reflectingPsychicAttack.add(attacker.getUUID());
        try {
            // Reflects the already halved amount, since wraithHurt halves it before calling here.
            BeyonderUtil.applyMentalDamage(wraith, attacker, event.getAmount());
        } finally {
            reflectingPsychicAttack.remove(attacker.getUUID());
        }
        // The message shows only on ticks that are multiples of 40, which limits how often it
        // appears.
        if (wraith instanceof Player player && wraith.tickCount % 40 == 0) {
            player.displayClientMessage(
                    Component.literal("The blow finds nothing to break, and turns back on its thrower.")
                            .withStyle(ChatFormatting.DARK_PURPLE),
                    true);
        }
    }

    /**
     * A player dying in wraith form, outside the cooldown, is saved instead:
     * the death is cancelled, the form ends, the player is restored to a
     * quarter of max health, cleansed and moved into the spirit world.
     */
    public static void wraithDeathToUnderworld(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        if (event.isCanceled() || !(living.level() instanceof ServerLevel)) {return;}
        if (!WraithTransformation.isWraithForm(living)) {return;}
        if (!(living instanceof ServerPlayer player)) {return;}
        CompoundTag tag = living.getPersistentData();
        // While the cooldown is above zero the death proceeds normally.
        if (tag.getInt("wraithDeathCooldown") > 0) {return;}
        MinecraftServer server = player.getServer();
        if (server == null) {return;}
        ServerLevel spiritWorld = server.getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        // Without a spirit world level the death is not cancelled, so the player dies normally.
        if (spiritWorld == null) {return;}
        // The death is cancelled only after every lookup that could fail has passed.
        event.setCanceled(true);
        // 14400 ticks of cooldown before the next save can trigger.
        tag.putInt("wraithDeathCooldown", 14400);
        WraithTransformation.deactivate(living);
        // Quarter of max health, for example 20 max health gives 5.
        player.setHealth(player.getMaxHealth() / 4.0F);
        player.clearFire();
        player.removeAllEffects();
        BeyonderUtil.cleanse(player);
        // Resets fall distance so the landing after teleport does not deal fall damage.
        player.fallDistance = 0.0F;
        // map the current position into the spirit world and land on its surface,
        // keeping the current height if no surface is found
        int spiritLimit = SpiritWorldChunkMapper.effectiveBorderLimit(player);
        BlockPos target = SpiritWorldChunkMapper.overworldBlockToSpiritWorld(player.blockPosition(), player.blockPosition().getY(), spiritLimit);
        // Keeps the mapped target inside the spirit world border.
        target = SpiritWorldChunkMapper.clampToWorldBorder(spiritWorld, target);
        double surfaceY = SpiritWorldChunkMapper.findSurfaceY(player, target.getX(), target.getZ(), DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        // A negative surfaceY means no surface was found; then the player's current Y is kept.
        int landingY = surfaceY >= 0 ? (int) surfaceY + 1 : player.blockPosition().getY();
        // The 0.5 offsets centre the player on the target block.
        player.teleportTo(spiritWorld, target.getX() + 0.5, landingY, target.getZ() + 0.5, player.getXRot(), player.getYRot());
        player.displayClientMessage(
                Component.literal("Your form comes apart - and the underworld catches what is left.")
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD),
                true);
    }

    // ── Werewolf (seq 7): kin on contact, burst in full form ─────────────────

    /**
     * Werewolf melee (full or partial transformation) spreads werewolf kin.
     * In full form with destruction enabled and away from spawn protection,
     * each hit also bursts around the target: blocks are broken, nearby
     * projectiles and non-allied entities are damaged. The radius grows
     * 0.4 per sequence below 7.
     */
    public static void werewolfMeleePassives(AttackEntityEvent event) {
        Player player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide()) {return;}
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.PRISONER.get())) {return;}
        // Higher numbers are weaker sequences, so this allows sequence 7 and below.
        if (BeyonderUtil.getSequence(player) > 7) {return;}
        boolean fullForm = MorphUtil.isMorphedAs(player, EntityInit.WEREWOLF.get());
        boolean partialForm = player.getPersistentData().getBoolean("partialTransformActive");
        if (!fullForm && !partialForm) {return;}
        if (!(event.getTarget() instanceof LivingEntity target)) {return;}
        // Kin is applied on every werewolf hit in either form, before the burst checks.
        applyWerewolfKin(player, target);
        // the burst is full-transform only, with the destruction toggle
        if (!fullForm || !BeyonderUtil.getDestruction(player)) {return;}
        if (BeyonderUtil.isNearSpawnProtection(player)) {return;}
        int seq = BeyonderUtil.getSequence(player);
        // 1.0 at seq 7 plus 0.4 per sequence below it, for example seq 5 gives 1.8 and seq 0 gives
        // 3.8.
        float radius = 1.0F + (7 - seq) * 0.4F;
        float damage = BeyonderUtil.getDamage(player, ItemInit.WEREWOLF_TRANSFORMATION.get());
        BeyonderUtil.destroyBlocksInSphere(player, target.blockPosition(), radius, 0.0F);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0F, 1.2F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(), 3, radius * 0.3, radius * 0.3, radius * 0.3, 0.0);
        }
        for (Entity e : BeyonderUtil.getOtherEntitiesInArea(player, target.getBoundingBox().inflate(radius))) {
            // projectiles caught in the burst are damaged too
            if (e instanceof LOTMProjectile projectile) {projectile.lotmHurt((int) damage); continue;}
            // The struck target is skipped here because the melee hit itself already reached it.
            if (e == target || !(e instanceof LivingEntity living)) {continue;}
            if (BeyonderUtil.areAllies(player, living)) {continue;}
            // Other entities in the burst take half of the ability damage.
            living.hurt(BeyonderUtil.explosionSource(player, living), damage * 0.5f);
            applyWerewolfKin(player, living);
        }
    }

    /**
     * Marks a non-allied target as werewolf kin for 1000 ticks. Targets that
     * already are werewolves, already carry the effect, or are more than one
     * sequence stronger than the attacker are skipped.
     */
    private static void applyWerewolfKin(LivingEntity attacker, LivingEntity target) {
        if (BeyonderUtil.areAllies(attacker, target)) {return;}
        // An existing effect is not refreshed, so duration and owner stay those of the first
        // application.
        if (target.hasEffect(ModEffects.WEREWOLF_KIN)) {return;}
        boolean predatorKind = target instanceof WerewolfEntity
                || MorphUtil.isMorphedAs(target, EntityInit.WEREWOLF.get())
                || target.getPersistentData().getBoolean("werewolfTransformed");
        if (predatorKind) {return;}
        // Sequences count down as strength rises, so a target more than one number below the
        // attacker is skipped; attacker seq 7 still affects seq 6 but not seq 5.
        if (BeyonderUtil.getSequence(target) < BeyonderUtil.getSequence(attacker) - 1) {return;}
        target.getPersistentData().putInt("werewolfKinDuration", 1000);
        target.getPersistentData().putUUID("werewolfKinOwner", attacker.getUUID());
        // Effect length matches the 1000 stored in werewolfKinDuration, and the owner UUID is
        // stored alongside it.
        target.addEffect(new MobEffectInstance(ModEffects.WEREWOLF_KIN, 1000, 0, false, true, true));
    }

    /**
     * A seq 6 zombie attacking feeds its curse; human-like targets also feed
     * the human timer. Under a crimson moon such an attack (at most every
     * 40 ticks) costs sanity and blocks sanity regeneration.
     */
    public static void zombiesCurseOnAttack(LivingEntity zombie, LivingEntity target) {
        if (zombie.level().isClientSide() || zombie == target) {return;}
        if (!BeyonderUtil.currentPathwayMatchesNoException(zombie, BeyonderClassInit.PRISONER.get())) {return;}
        if (BeyonderUtil.getSequence(zombie) != 6) {return;}
        CompoundTag tag = zombie.getPersistentData();
        // Both fed timers are reset to 300 on each qualifying attack, not added to.
        tag.putInt("zombieCurseFed", 300);
        if (!BeyonderUtil.isHumanLike(target)) {return;}
        tag.putInt("zombieCurseHumanFed", 300);
        // Under a crimson moon the bite cooldown limits the sanity cost to at most once per 40
        // ticks.
        if (BeyonderUtil.isCrimsonMoon(zombie.level()) && tag.getInt("zombieCurseBiteCooldown") <= 0) {
            tag.putInt("zombieCurseBiteCooldown", 40);
            // only tell the player when regen wasn't already blocked
            boolean firstBite = tag.getInt("sanityRegenBlock") == 0;
            SanityUtil.decreaseSanity(zombie, 3);
            tag.putInt("sanityRegenBlock", 2400);
            if (firstBite && zombie instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("The crimson moon feeds on what you kill - your mind stops healing.")
                                .withStyle(ChatFormatting.DARK_RED), true);
            }
        }
    }

    /**
     * A seq 5 wraith killing a player or villager feeds its curse (clearing
     * starvation) and pays with 15 sanity. Other kills do nothing.
     */
    public static void wraithsCurseOnKill(LivingEntity wraith, LivingEntity victim) {
        if (wraith.level().isClientSide() || wraith == victim) {return;}
        if (!BeyonderUtil.currentPathwayMatchesNoException(wraith, BeyonderClassInit.PRISONER.get())) {return;}
        if (BeyonderUtil.getSequence(wraith) != 5) {return;}
        // Only player and villager victims feed the curse.
        if (!(victim instanceof Player) && !(victim instanceof Villager)) {return;}
        CompoundTag tag = wraith.getPersistentData();
        // Resets the fed timer to 12000 and clears starvation on every qualifying kill.
        tag.putInt("wraithCurseFed", 12000);
        tag.putBoolean("wraithCurseStarved", false);
        SanityUtil.decreaseSanity(wraith, 15);
        if (wraith instanceof Player player) {
            player.displayClientMessage(
                    Component.literal("The hunger quiets - and takes a piece of your mind as payment.")
                            .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * Zombie (seq 6) melee slows non-allied targets and builds up freezing,
     * both stronger at lower sequences. While the aura of decay is active,
     * targets are poisoned as well.
     */
    public static void zombieMeleePassives(LivingEntity zombie, LivingEntity target) {
        if (zombie.level().isClientSide() || zombie == target) {return;}
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(zombie, BeyonderClassInit.PRISONER.get(), 6)) {return;}
        if (BeyonderUtil.areAllies(zombie, target)) {return;}
        int seq = BeyonderUtil.getSequence(zombie);
        // Duration and amplifier grow as seq drops below 6; at seq 6 the extra terms are zero,
        // giving 100 ticks at amplifier 1.
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 100 + (6 - seq) * 20, 1 + (6 - seq) / 2, false, true);
        // cumulative, capped at twice the ticks needed to freeze
        target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() * 2,
                target.getTicksFrozen() + 60 + (6 - seq) * 10));
        if (zombie.getPersistentData().getBoolean("zombieAuraOfDecay")) {
            // At seq 6 this is 200 ticks of poison at amplifier 2.
            BeyonderUtil.applyMobEffect(target, MobEffects.POISON, 200 + (6 - seq) * 20, 2 + (6 - seq) / 3, false, true);
        }
    }

    /**
     * A zombie (seq 6) attacking an enemy makes nearby undead mobs target that
     * enemy, unless they are its allies. Yields to an overriding corpse collector.
     */
    public static void zombieAidOnAttack(LivingEntity zombie, LivingEntity enemy) {
        if (zombie == enemy || !(zombie.level() instanceof ServerLevel)) {return;}
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(zombie, BeyonderClassInit.PRISONER.get(), 6)) {return;}
        if (BeyonderUtil.areAllies(zombie, enemy)) {return;}
        // Any overriding corpse collector found stops this zombie from directing undead at all.
        if (CorpseCollectorClass.findOverridingCorpseCollector(zombie, zombie, false) != null) {return;}
        // 32 blocks at seq 6, plus 8 per sequence below it.
        int radius = 32 + (6 - BeyonderUtil.getSequence(zombie)) * 8;
        for (Mob mob : BeyonderUtil.getEntitiesNearby(zombie, Mob.class, radius)) {
            // Undead allied with the enemy are left alone so they are not turned against their own
            // side.
            if (mob == zombie || mob == enemy || !BeyonderUtil.isUndead(mob) || BeyonderUtil.areAllies(mob, enemy)) {continue;}
            mob.setTarget(enemy);
        }
    }
}
