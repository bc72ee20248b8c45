/*
 * Runs a three-mode Prisoner ability, selecting the mode from an int in the caster's persistent
 * data and keeping a separate cooldown per mode under one key through BeyonderUtil. useAbility
 * works only on the server: it checks the mode's cooldown, runs the mode, then charges
 * spirituality and starts that mode's cooldown. Wither Explosion and Aura of Decay put a counter
 * or flag into persistent data and register a function in the EventManager regular loop, whose
 * tick methods here read that state and unregister themselves once it runs out. Sludge Creation
 * acts at once, placing blocks and passing their positions to TemporaryWaterData.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.DecayControlCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.util.TemporaryWaterData;

import org.jetbrains.annotations.NotNull;

/**
 * Prisoner decay control. Three shapes, each with its own cooldown:
 * Wither Explosion, Aura of Decay and Sludge Creation.
 * <p>
 * Wither Explosion (GRAY) expands a damaging shell of decay outwards from the
 * caster. Aura of Decay (DARK_GREEN) is a toggle that drains spirituality each
 * second and poisons and withers nearby non-allies. Sludge Creation
 * (DARK_PURPLE) raises a mound of purple sludge around the caster that drains
 * away on its own ({@link TemporaryWaterData}).
 */
public class DecayControl extends LeftClickHandlerSkill implements ModedAbility {
    public DecayControl(Item.Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 6, 150, 300);
    }

    @Override
    public String modeTagKey() {
        // Must stay equal to the key getMode reads, or mode changes made through ModedAbility
        // would be ignored by useAbility.
        return "zombieDecayMode";
    }

    @Override
    public int modeCount() {
        return 3;
    }

    @Override
    public boolean modeUnlocked(LivingEntity entity, int mode) {
        // Every mode from 1 to 3 counts as unlocked whatever the entity, so the entity argument is
        // not consulted.
        return mode >= 1 && mode <= 3;
    }

    @Override
    public Component modeName(int mode) {
        return modeDisplay(mode);
    }

    @Override
    public Item itemForMode(int mode) {
        // Modes 2 and 3 map to their alias items; mode 1 and any out-of-range value map back to
        // this item.
        return switch (mode) {
            case 2 -> ItemInit.AURA_OF_DECAY.get();
            case 3 -> ItemInit.SLUDGE_CREATION.get();
            default -> ItemInit.DECAY_CONTROL.get();
        };
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.PASS;
        // Turning the aura off is checked before checkAll, the usability check and the cooldown
        // check, so switching it off costs no spirituality and starts no cooldown.
        if (getMode(entity) == 2 && entity.getPersistentData().getBoolean("zombieAuraOfDecay")) {
            deactivateAura(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.DECAY_CONTROL.get())) return InteractionResult.FAIL;
        int mode = getMode(entity);
        if (!modeReady(entity, mode)) return InteractionResult.FAIL;
        // Sludge is refused before anything is spent, so a refused placement leaves spirituality
        // and cooldown untouched.
        if (mode == 3 && ShadowWorld.refusesPlacement(entity)) return InteractionResult.FAIL;

        switch (mode) {
            case 1 -> witherExplosion(entity);
            case 2 -> auraOfDecay(entity);
            case 3 -> sludgeCreation(entity);
        }
        // Charging and cooldown happen only after the mode ran; mode 2 can only reach here when
        // the aura was off, so this path always switches it on.
        useSpirituality(entity);
        BeyonderUtil.setModeCooldown(entity, "zombieDecayCooldown", mode, modeCooldown(entity, mode));
        return InteractionResult.SUCCESS;
    }

    private static int getMode(LivingEntity entity) {
        // getInt gives 0 for a missing key, and 0 or any other out-of-range value falls back to
        // mode 1.
        int mode = entity.getPersistentData().getInt("zombieDecayMode");
        return mode >= 1 && mode <= 3 ? mode : 1;
    }

    private static int modeCooldown(LivingEntity entity, int mode) {
        int sequence = BeyonderUtil.getSequence(entity);
        // Cooldowns in ticks shrink as the sequence number falls: at sequence 6 they are 400, 100
        // and 600 (20s, 5s, 30s); at sequence 3 they are 340, 85 and 510.
        return switch (mode) {
            case 1 -> 400 - (6 - sequence) * 20;
            case 2 -> 100 - (6 - sequence) * 5;
            default -> 600 - (6 - sequence) * 30;
        };
    }

    private static boolean modeReady(LivingEntity entity, int mode) {
        int cooldown = BeyonderUtil.getModeCooldown(entity, "zombieDecayCooldown", mode);
        if (cooldown > 0) {
            if (entity instanceof Player player) {
                // Seconds shown are cooldown / 20 + 1 with integer division, so 25 ticks shows 2s
                // and 1 tick shows 1s.
                player.displayClientMessage(modeDisplay(mode).copy().withStyle(ChatFormatting.RED)
                        .append(Component.literal(" hasn't festered yet - " + (cooldown / 20 + 1) + "s")
                                .withStyle(ChatFormatting.RED)), true);
            }
            return false;
        }
        return true;
    }

    public static void witherExplosion(LivingEntity entity) {
        // Writing the counter restarts any explosion already expanding; the loop entry is added
        // only if absent so the tick does not run twice per tick.
        entity.getPersistentData().putInt("zombieWitherExplosion", explosionDuration(entity));
        if (!EventManager.isInRegularLoop(entity, EFunctions.ZOMBIE_WITHER_EXPLOSION.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.ZOMBIE_WITHER_EXPLOSION.get());
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1f, 0.5f);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Rot bursts outwards from you.")
                    .withStyle(ChatFormatting.DARK_GREEN), true);
        }
    }

    private static int explosionDuration(LivingEntity entity) {
        // The cast applies before the multiplication, so a damage value of 12.7 gives 12 * 4 = 48
        // ticks.
        return (int) BeyonderUtil.getDamage(entity, ItemInit.DECAY_CONTROL.get()) * 4;
    }

    private static float damage(LivingEntity entity) {
        return (float) BeyonderUtil.getDamage(entity, ItemInit.DECAY_CONTROL.get()) * 2.5f;
    }

    public static void witherExplosionTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        var data = entity.getPersistentData();
        int ticks = data.getInt("zombieWitherExplosion");
        // The entry removes itself on the first tick that finds the counter at zero, one call
        // after the last expanding tick.
        if (ticks <= 0) {
            EventManager.removeFromRegularLoop(entity, EFunctions.ZOMBIE_WITHER_EXPLOSION.get());
            return;
        }
        data.putInt("zombieWitherExplosion", ticks - 1);

        int duration = explosionDuration(entity);
        // Duration is recomputed from current damage each tick, and the radius grows by one every
        // 4 ticks: with 48 ticks, the first tick (ticks = 48) gives radius 1 and the last (ticks =
        // 1) gives 47 / 4 + 1 = 12; Math.max keeps it at 1 if the recomputed duration ever falls
        // below the stored counter.
        int radius = Math.max(1, (duration - ticks) / 4 + 1);
        RandomSource random = level.random;
        // Draws radius * 6 + 1 points per tick spread evenly over a sphere: t is a random azimuth
        // and acos(2u - 1) a polar angle that avoids crowding at the poles.
        for (int i = 0; i <= radius * 6; i++) {
            double t = random.nextDouble() * 2 * Math.PI;
            double p = Math.acos(2 * random.nextDouble() - 1);
            double x = radius * Math.sin(p) * Math.cos(t);
            double y = radius * Math.sin(p) * Math.sin(t);
            double z = radius * Math.cos(p);
            level.sendParticles(
                    random.nextBoolean() ? (SimpleParticleType) ParticleInit.UNDERWORLD_BLACK_PARTICLE.get()
                            : (SimpleParticleType) ParticleInit.UNDERWORLD_GREEN_PARTICLE.get(),
                    entity.getX() + x, entity.getY() + entity.getBbHeight() / 2.0f + y, entity.getZ() + z,
                    1, 0, 0, 0, 0);
        }

        // Underworld strength is 40 at sequence 6 and rises by 10 per sequence, reaching the 100
        // cap at sequence 0.
        int percent = Math.min(100, 40 + (6 - BeyonderUtil.getSequence(entity)) * 10);
        float damage = damage(entity);
        // The search reaches radius + 2, but only targets inside the band radius ± 1.5 are hit, so
        // damage lands as the shell passes over a target rather than on everything inside it.
        for (LivingEntity inArea : BeyonderUtil.getNonAlliesNearby(entity, radius + 2)) {
            double distance = inArea.distanceTo(entity);
            if (distance < radius - 1.5 || distance > radius + 1.5) continue;
            inArea.hurt(BeyonderUtil.genericSource(entity, inArea), damage);
            SpiritWorldLayer.applyUnderworldEffects(inArea, percent, false);
        }
        // Projectiles in the same band take the damage truncated to an int, e.g. 25.0 becomes 25.
        for (Entity inArea : BeyonderUtil.getOtherEntitiesInArea(entity, entity.getBoundingBox().inflate(radius + 2))) {
            if (!(inArea instanceof LOTMProjectile projectile)) continue;
            double distance = inArea.distanceTo(entity);
            if (distance < radius - 1.5 || distance > radius + 1.5) continue;
            projectile.lotmHurt((int) damage);
        }
    }

    public static void auraOfDecay(LivingEntity entity) {
        // The flag is what the tick reads; clearing it anywhere ends the aura on the next tick
        // even without deactivateAura.
        entity.getPersistentData().putBoolean("zombieAuraOfDecay", true);
        if (!EventManager.isInRegularLoop(entity, EFunctions.ZOMBIE_AURA_OF_DECAY.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.ZOMBIE_AURA_OF_DECAY.get());
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Aura of Decay Turned ").withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("On").withStyle(ChatFormatting.GREEN)), true);
        }
    }

    public static void auraOfDecayTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        var data = entity.getPersistentData();
        if (!data.getBoolean("zombieAuraOfDecay")) {
            EventManager.removeFromRegularLoop(entity, EFunctions.ZOMBIE_AURA_OF_DECAY.get());
            return;
        }
        // Losing the ability switches the aura off through deactivateAura, so a player also gets
        // the Off message.
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.DECAY_CONTROL.get())) {
            deactivateAura(entity);
            return;
        }
        // The flag and ability checks run every tick, but cost and effects apply only on ticks
        // where tickCount is a multiple of 20, once a second.
        if (entity.tickCount % 20 != 0) return;
        int sequence = BeyonderUtil.getSequence(entity);
        // Per-second cost is 15 at sequence 6, 18 at sequence 5 and 24 at sequence 3; if
        // spirituality is short the aura turns off instead of charging.
        int cost = 15 + (6 - sequence) * 3;
        if (BeyonderUtil.getSpirituality(entity) < cost) {
            deactivateAura(entity);
            return;
        }
        BeyonderUtil.useSpirituality(entity, cost);
        // Truncated half of the damage value: 9 gives a radius of 4, and values below 2 give 0.
        int radius = (int) BeyonderUtil.getDamage(entity, ItemInit.DECAY_CONTROL.get()) / 2;
        // Integer division keeps the poison amplifier at 1 for sequences 6 to 4 and 2 for
        // sequences 3 to 1; wither uses one less.
        int amplifier = 1 + (6 - sequence) / 3;
        for (LivingEntity inArea : BeyonderUtil.getNonAlliesNearby(entity, radius)) {
            // Durations grow with each sequence below 6: poison 100 ticks and wither 60 ticks at
            // sequence 6, 160 and 105 at sequence 3.
            BeyonderUtil.applyMobEffect(inArea, MobEffects.POISON, 100 + (6 - sequence) * 20, amplifier, false, true);
            BeyonderUtil.applyMobEffect(inArea, MobEffects.WITHER, 60 + (6 - sequence) * 15, amplifier - 1, false, true);
        }
        level.sendParticles(ParticleInit.POISON_PARTICLE.get(), entity.getX(), entity.getY() + 0.5,
                entity.getZ(), radius * 6, radius, 1, radius, 0.01);
    }

    public static void deactivateAura(LivingEntity entity) {
        // Clears the flag and unregisters right away, so the aura stops without waiting for its
        // tick to notice.
        entity.getPersistentData().putBoolean("zombieAuraOfDecay", false);
        EventManager.removeFromRegularLoop(entity, EFunctions.ZOMBIE_AURA_OF_DECAY.get());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Aura of Decay Turned ").withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("Off").withStyle(ChatFormatting.RED)), true);
        }
    }

    /** Top of the first solid block in this column, searching down from just above the caster; falls back to the caster's height. */
    private static int groundUnder(ServerLevel level, BlockPos column, int casterY) {
        // Scans from two blocks above the caster down to, but not including, 16 below (or the
        // build floor), at most 18 blocks.
        int top = casterY + 2;
        int bottom = Math.max(level.getMinBuildHeight(), casterY - 16);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(column.getX(), top, column.getZ());
        for (int y = top; y > bottom; y--) {
            cursor.setY(y);
            BlockState state = level.getBlockState(cursor);
            // Air and replaceable blocks such as grass are passed over; the result is the first
            // free space above a solid block.
            if (!state.isAir() && !state.canBeReplaced()) return y + 1;
        }
        return casterY;
    }

    public static void sludgeCreation(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        BlockState sludge = BlockInit.PURPLE_SLUDGE_BLOCK.get().defaultBlockState();
        List<BlockPos> blocks = new ArrayList<>();
        // Radius is at least 3 however low the damage value; damage 10 gives 5.
        int radius = Math.max(3, (int) BeyonderUtil.getDamage(entity, ItemInit.DECAY_CONTROL.get()) / 2);
        BlockPos center = entity.blockPosition();
        int groundY = groundUnder(level, center, center.getY());

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int horizontal = x * x + z * z;
                if (horizontal > radius * radius) continue;
                BlockPos column = center.offset(x, 0, z);
                // Columns over lower ground start at the caster's ground level, while columns over
                // higher ground start on top of it.
                int floor = Math.max(groundY, groundUnder(level, column, center.getY()));
                // Depth falls off toward the rim to form a mound: with radius 5 the centre column
                // gets 1 + (int)(5 * 0.75) = 4 blocks and a rim column at distance 5 gets 1.
                int depth = 1 + (int) (Math.sqrt(radius * radius - horizontal) * 0.75);
                for (int i = 0; i < depth; i++) {
                    BlockPos pos = new BlockPos(column.getX(), floor + i, column.getZ());
                    BlockState existing = level.getBlockState(pos);
                    // Solid blocks are left alone and not recorded, so only positions that
                    // actually got sludge go on the list.
                    if (!existing.isAir() && !existing.canBeReplaced()) continue;
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(pos, sludge, 3);
                    blocks.add(pos);
                }
            }
        }
        // The placed positions go to TemporaryWaterData together with a 1200-tick (60s) delay and
        // the sludge block type.
        TemporaryWaterData.drainAfter(level, blocks, 1200, BlockInit.PURPLE_SLUDGE_BLOCK.get());

        // Sound and particles are centred on the ground under the caster rather than at the
        // caster's own height.
        BlockPos origin = new BlockPos(center.getX(), groundY, center.getZ());
        for (LivingEntity inArea : BeyonderUtil.getNonAlliesNearby(entity, radius)) {
            // Hits each non-ally within radius once, at half of damage(): a damage value of 10
            // gives 25 * 0.5 = 12.5.
            inArea.hurt(BeyonderUtil.genericSource(entity, inArea), damage(entity) * 0.5f);
        }
        level.playSound(null, origin, SoundEvents.LAVA_EXTINGUISH, SoundSource.PLAYERS, 1.5f, 0.4f);
        level.sendParticles(ParticleInit.POISON_PARTICLE.get(), origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                radius * 25, radius, 1.5, radius, 0.05);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Sludge heaves up out of the ground and floods outwards.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /**
     * Mode 1 and any invalid value fall to the default Wither Explosion label.
     */
    public static Component modeDisplay(int mode) {
        return switch (mode) {
            case 2 -> Component.literal("Aura of Decay").withStyle(ChatFormatting.DARK_GREEN);
            case 3 -> Component.literal("Sludge Creation").withStyle(ChatFormatting.DARK_PURPLE);
            default -> Component.literal("Wither Explosion").withStyle(ChatFormatting.GRAY);
        };
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // An empty-hand left click sends a new DecayControlCycleC2S instance each call.
        return new DecayControlCycleC2S();
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity currentTarget) {
        // Weighs this ability at 50 when there is a current target and at 0 otherwise.
        return currentTarget != null ? 50 : 0;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use to swell a shell of decay outwards from you."));
        tooltipComponents.add(Component.literal("Each shape cools down on its own.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(ModeAliasItem.nextShapeLine(this, 1));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("150").withStyle(ChatFormatting.DARK_PURPLE)));
        // These seconds are hard-coded and match modeCooldown only at sequence 6.
        tooltipComponents.add(Component.literal("Cooldowns: Wither Explosion 20s, Aura 5s, Sludge 30s")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copies the base name before styling so the component returned by super is left
        // unchanged.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
