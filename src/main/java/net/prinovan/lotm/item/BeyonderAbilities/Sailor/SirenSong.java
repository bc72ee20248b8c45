/*
 * Plays a five-second song in one of four modes through one shared loop entry. currentMode reads
 * the chosen mode from "sirenSongItem" and falls back to Harm. useAbility checks the singer's
 * sequence against MODE_MAX_SEQUENCE, clears every mode key, writes a 100-tick countdown under the
 * chosen one and registers SONG. songTick finds the live key each tick, counts it down and acts on
 * every twentieth tick; once no key is above zero, it removes SONG. MODE_TAGS, MODE_NAMES and
 * MODE_MAX_SEQUENCE are all indexed by mode minus one.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.SirenSongLeftClickC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

/**
 * The siren's song, sung for five seconds in the shape chosen by left click ("sirenSongItem"):
 * Harm wounds the listeners, Weaken saps them, Stun holds them still, Strengthen lifts the singer
 * and their allies. Every second the song reaches everyone within its sphere.
 */
public class SirenSong extends LeftClickHandlerSkill {

    /** The weakest sequence (highest number) that can sing each mode, Harm to Strengthen. */
    public static final int[] MODE_MAX_SEQUENCE = {5, 5, 4, 3};
    /**
     * Each mode keeps its countdown under its own key, and the key that is above zero is how
     * songTick knows the mode.
     */
    private static final String[] MODE_TAGS = {"sirenSongHarm", "sirenSongWeaken", "sirenSongStun", "sirenSongStrengthen"};
    private static final String[] MODE_NAMES = {"Harm", "Weaken", "Stun", "Strengthen"};
    private static final int DURATION = 100;
    private static final double RADIUS = 15.0;

    /**
     * A single shared instance, so the object useAbility adds is the same one songTick removes.
     */
    private static final IFunction SONG = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            songTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "SirenSongEventID";
        }
    };

    public SirenSong(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 5, 200, 400);
    }

    /** The chosen mode, 1 to 4; 1 when none was chosen. */
    public static int currentMode(LivingEntity entity) {
        int mode = entity.getPersistentData().getInt("sirenSongItem");
        // A missing key reads as 0, and 0 or any out-of-range value falls back to 1: a stored 7 or
        // 0 gives Harm.
        return mode >= 1 && mode <= MODE_MAX_SEQUENCE.length ? mode : 1;
    }

    public static boolean isInsideSphere(double x, double y, double z, double cx, double cy, double cz, double radius) {
        double dx = x - cx;
        double dy = y - cy;
        double dz = z - cz;
        // Squared lengths are compared, so no square root is needed. A point on the boundary
        // counts as inside: an offset of (3, 4, 0) against radius 5 gives 25 <= 25.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // Supplies the packet for an empty left click, which is the input the tooltip names for
        // changing songs.
        return new SirenSongLeftClickC2S();
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        int mode = currentMode(entity);
        // A higher number is a weaker sequence, so a Sequence 4 singer choosing Strengthen (limit
        // 3) is refused, while creative mode passes. The refusal comes before addCooldown and
        // useSpirituality, so it costs nothing.
        if (BeyonderUtil.getSequence(entity) > MODE_MAX_SEQUENCE[mode - 1] && !BeyonderUtil.isCreative(entity)) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("You cannot sing that song yet.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        CompoundTag tag = entity.getPersistentData();
        // Clearing every mode key first leaves at most one song running, so a new cast replaces
        // the old song and its remaining time.
        for (String key : MODE_TAGS) tag.remove(key);
        tag.putInt(MODE_TAGS[mode - 1], DURATION);
        EventManager.addToRegularLoop(entity, SONG);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You sing the song of " + MODE_NAMES[mode - 1] + ".").withStyle(ChatFormatting.BLUE), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private static void songTick(LivingEntity singer) {
        if (singer.level().isClientSide()) return;
        CompoundTag tag = singer.getPersistentData();
        int mode = 0;
        int timer = 0;
        // The loop keeps the last key above zero; useAbility leaves only one such key, so that is
        // the one found.
        for (int i = 0; i < MODE_TAGS.length; i++) {
            if (tag.getInt(MODE_TAGS[i]) > 0) {
                mode = i + 1;
                timer = tag.getInt(MODE_TAGS[i]);
            }
        }
        // The key zeroed on the last tick is never removed; here it simply reads as inactive.
        if (mode == 0) {
            EventManager.removeFromRegularLoop(singer, SONG);
            return;
        }
        tag.putInt(MODE_TAGS[mode - 1], timer - 1);
        // The value before the decrement is tested, so pulses fall at 100, 80, 60, 40 and 20: five
        // in all, the first on the first tick.
        if (timer % 20 != 0) return;
        if (mode == 4) {
            BeyonderUtil.applyMobEffect(singer, MobEffects.DAMAGE_BOOST, 40, 1, false, true);
            BeyonderUtil.applyMobEffect(singer, MobEffects.REGENERATION, 40, 0, false, true);
            // Allies come straight from getAlliesNearby, because the sphere trim below applies
            // only to targets.
            for (LivingEntity ally : BeyonderUtil.getAlliesNearby(singer, RADIUS)) {
                BeyonderUtil.applyMobEffect(ally, MobEffects.DAMAGE_BOOST, 40, 1, false, true);
                BeyonderUtil.applyMobEffect(ally, MobEffects.REGENERATION, 40, 0, false, true);
            }
            // Strengthen returns here and never reaches the damage code.
            return;
        }
        // Each pulse deals a fifth of the ability's damage, so five Harm pulses add up to one full
        // damage: 25 gives 5 per pulse.
        float damage = BeyonderUtil.getDamage(singer, ItemInit.SIREN_SONG.get()) / 5;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(singer, RADIUS)) {
            // Trims whatever getNonAlliesNearby returns to a 15-block sphere around the singer's
            // position.
            if (!isInsideSphere(target.getX(), target.getY(), target.getZ(), singer.getX(), singer.getY(), singer.getZ(), RADIUS)) continue;
            switch (mode) {
                case 1 -> BeyonderUtil.applyMentalDamage(singer, target, damage);
                case 2 -> {
                    BeyonderUtil.applyMobEffect(target, MobEffects.WEAKNESS, 40, 1, false, true);
                    BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, true);
                }
                // Only mode 3 reaches this branch, since mode 4 returned above.
                default -> BeyonderUtil.applyStun(target, 15);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, sing for 5 seconds. Harm wounds the minds of all who hear, Weaken saps them, Stun (Sequence 4) holds them still, and Strengthen (Sequence 3) empowers you and your allies."));
        tooltipComponents.add(Component.literal("Left click to change song.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // 40 for a target within 15 blocks, and 0 otherwise or with no target.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 40 : 0;
    }
}
