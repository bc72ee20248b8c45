package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.OpenProfaneSentenceScreenS2C;
import net.prinovan.lotm.networking.packet.ProfaneLanguageCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEvents;
import net.prinovan.lotm.util.FaithUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.MarauderPrometheusUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneAuto;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneDepravity;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneMeaning;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneQuestion;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneUtterances;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneVoice;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneWord;

import org.jetbrains.annotations.NotNull;

/**
 * Profane Language: turns what a target has said against them. Four modes: Question,
 * Twist, Betrayal and Auditory Curse.
 *
 * A single Twist takes every form the target's words allow that the caster can pay for,
 * preferring the most recent words, and lands them in a fixed order.
 */
public class ProfaneLanguage extends LeftClickHandlerSkill implements ModedAbility {

    public static final String MODE_TAG = "profaneLanguageMode";
    public static final int QUESTION = 1;
    public static final int TWIST = 2;
    public static final int BETRAYAL = 3;
    public static final int AUDITORY_CURSE = 4;
    public static final int MODE_COUNT = 4;

    public static final double REACH = 200.0;

    public ProfaneLanguage(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 2, 100, 40);
    }

    /**
     * Applies one twist form to a target using something it said; returns whether it took.
     */
    @FunctionalInterface
    public interface Twist {
        boolean apply(LivingEntity caster, LivingEntity target, ProfaneUtterances.Utterance said);
    }

    public record TwistForm(String name, ChatFormatting color, int cost, int cooldown, Twist twist) {
        Component display() {
            return Component.literal(name).withStyle(color);
        }
    }

    /**
     * The forms a twist can take: one for each meaning, and Empowerment for allies.
     */
    private static final TwistForm SEPARATION = new TwistForm("Separation", ChatFormatting.LIGHT_PURPLE, 900, 300, ProfaneTwists::separation);
    private static final TwistForm EMPOWERMENT = new TwistForm("Empowerment", ChatFormatting.YELLOW, 500, 200, ProfaneTwists::empower);
    private static final TwistForm DISPLACEMENT = new TwistForm("Displacement", ChatFormatting.AQUA, 700, 200, ProfaneTwists::displacement);
    private static final TwistForm IMPRISONMENT = new TwistForm("Imprisonment", ChatFormatting.GOLD, 1000, 300, ProfaneTwists::imprisonment);
    private static final TwistForm DEPRAVITY = new TwistForm("Depravity", ChatFormatting.DARK_RED, 800, 200, ProfaneTwists::depravity);

    /**
     * The order a twist lands its forms in.
     */
    private static final List<TwistForm> LANDING_ORDER =
            List.of(EMPOWERMENT, DISPLACEMENT, IMPRISONMENT, DEPRAVITY, SEPARATION);

    /**
     * The extra cooldown each form past the first adds to a multi-form twist, on top of
     * the longest cooldown among them.
     */
    private static final int EXTRA_FORM_COOLDOWN = 50;

    public record Planned(TwistForm form, ProfaneUtterances.Utterance said, int cost) {}

    /** The outcome of an automatic twist. */
    public enum AutoResult {
        /** Said, and the spirituality taken. */
        CAST,
        /** On cooldown, stunned, or unable to use the ability. */
        NOT_READY,
        /** Nobody was heard, or nothing of theirs could be twisted. */
        NOTHING,
        /** Refused by the ability checks; the caller ought to say why. */
        REFUSED
    }

    private static TwistForm formFor(ProfaneUtterances.Utterance said, boolean ally) {
        if (ally) return EMPOWERMENT;
        return switch (said.meaning()) {
            case IDENTITY -> SEPARATION;
            case UNCERTAINTY -> DISPLACEMENT;
            case CONFINEMENT -> IMPRISONMENT;
            case MALICE -> DEPRAVITY;
        };
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (level.isClientSide) return InteractionResult.PASS;
        if (!checkAll(entity) || !BeyonderUtil.canUseAbility(entity, ItemInit.PROFANE_LANGUAGE.get())) {
            return InteractionResult.FAIL;
        }
        // For a player the look decides; a mob's target is already the only thing it answers to.
        LivingEntity target = lookedAt(entity);
        int mode = entity instanceof Player ? getMode(entity) : chooseModeForMob(entity, target);

        // Auto-answering what was just heard outranks the selected mode.
        LivingEntity overHeard = autoOverride(entity, target);
        if (overHeard != null) {
            mode = TWIST;
            target = overHeard;
        }

        boolean used = switch (mode) {
            case QUESTION -> question(entity, target);
            case TWIST -> twistAll(entity, target, false);
            case BETRAYAL -> betrayal(entity, target);
            // A player assembles the sentence on a screen. A non-player has no screen to
            // assemble one on, so it speaks an improvised one.
            case AUDITORY_CURSE -> {
                if (entity instanceof ServerPlayer player) {
                    openSentence(player);
                    // Opening the screen counts as not used, so no cost or cooldown is taken here.
                    // The PASS at the end keeps this from showing as a failure.
                    yield false;
                }
                yield target != null && !BeyonderUtil.areAllies(entity, target)
                        && ProfaneSentence.speak(entity, ProfaneSentence.improvise(entity));
            }
            // A mob with no target gets mode 0 from chooseModeForMob and falls through to here.
            default -> false;
        };
        return used ? InteractionResult.SUCCESS : mode == AUDITORY_CURSE ? InteractionResult.PASS : InteractionResult.FAIL;
    }

    /**
     * The newest twistable utterance for each form, in landing order, each with its cost.
     * Public so that the status line can preview what a twist would take.
     */
    public static List<Planned> plan(LivingEntity caster, LivingEntity target) {
        boolean ally = BeyonderUtil.areAllies(caster, target);
        List<ProfaneUtterances.Utterance> candidates = ProfaneUtterances.twistable(target, ally);
        // The first twistable utterance of each meaning names that form. Against an ally
        // everything maps to empowerment, so only one is kept.
        Map<TwistForm, ProfaneUtterances.Utterance> newestByForm = new LinkedHashMap<>();
        // candidates is in newest-first order, so putIfAbsent keeps the newest utterance for each
        // form; this is relied on when sorting by recency.
        for (ProfaneUtterances.Utterance said : candidates) {
            newestByForm.putIfAbsent(formFor(said, ally), said);
        }
        List<Planned> plan = new ArrayList<>();
        for (TwistForm form : LANDING_ORDER) {
            ProfaneUtterances.Utterance said = newestByForm.get(form);
            if (said != null) {
                // Costs for allies are never surcharged, because the sequence gap only matters
                // against a foe.
                plan.add(new Planned(form, said, ally ? form.cost() : surcharge(caster, target, form.cost())));
            }
        }
        return plan;
    }

    /**
     * Twists every form the target's words allow, as far as the caster's spirituality
     * goes, and pays only for the forms that landed. Automatic casts stay quiet on failure.
     */
    private static boolean twistAll(LivingEntity caster, @Nullable LivingEntity target, boolean automatic) {
        if (target == null || !target.isAlive()) {
            if (!automatic) tell(caster, Component.literal("There is nobody in front of you to speak to.").withStyle(ChatFormatting.GRAY));
            return false;
        }
        boolean ally = BeyonderUtil.areAllies(caster, target);
        List<ProfaneUtterances.Utterance> candidates = ProfaneUtterances.twistable(target, ally);
        List<Planned> plan = plan(caster, target);
        if (plan.isEmpty()) {
            if (!automatic) {
                tell(caster, Component.literal(ally
                                ? target.getName().getString() + " has not said they are strong."
                                : target.getName().getString() + " has given you nothing to twist.")
                        .withStyle(ChatFormatting.GRAY));
            }
            return false;
        }

        // Keep the most recent forms that fit into the available spirituality, skipping
        // any that would not. Nothing is spent yet.
        List<Planned> byRecency = new ArrayList<>(plan);
        // Sorting by index in candidates puts the newest words first, since the forms bought are
        // the most recent ones. The list is built from the same twistable call plan() uses, so
        // every planned utterance is found in it.
        byRecency.sort(Comparator.comparingInt(p -> candidates.indexOf(p.said())));
        int available = BeyonderUtil.isCreative(caster) ? Integer.MAX_VALUE : BeyonderUtil.getSpirituality(caster);
        List<Planned> paid = new ArrayList<>();
        int spent = 0;
        for (Planned p : byRecency) {
            // A form too dear to afford is skipped rather than ending the loop, so a cheaper form
            // said earlier can still be bought. With 1500 spirituality and costs 1000, 800, 500 in
            // recency order, only the 1000 and the 500 are kept.
            if (spent + p.cost() <= available) {
                paid.add(p);
                spent += p.cost();
            }
        }
        if (paid.isEmpty()) {
            if (!automatic) {
                // When nothing fits, the shown cost is that of the newest form; the list is never
                // empty here because the plan was not empty.
                tell(caster, Component.literal("You need " + byRecency.get(0).cost() + " spirituality for that.")
                        .withStyle(ChatFormatting.RED));
            }
            return false;
        }

        // Land what was kept, in landing order. A form that does not take costs nothing.
        paid.sort(Comparator.comparingInt(p -> LANDING_ORDER.indexOf(p.form())));
        Item item = ItemInit.PROFANE_LANGUAGE.get();
        List<Planned> landed = new ArrayList<>();
        MutableComponent summary = Component.literal("You twist ").withStyle(ChatFormatting.GRAY);
        LivingEntity subject = target;
        for (Planned entry : paid) {
            ProfaneUtterances.Utterance twisted = null;
            // An utterance that fails to take for this form may be followed by an older one of the
            // same meaning that does, so every candidate of that form is tried, not just the one
            // planned.
            for (ProfaneUtterances.Utterance said : candidates) {
                if (formFor(said, ally) == entry.form() && entry.form().twist().apply(caster, subject, said)) {
                    twisted = said;
                    break;
                }
            }
            if (twisted != null) {
                // Only the utterance that actually took is consumed, and it is consumed from the
                // entity it landed on, which may already be a relocated copy.
                ProfaneUtterances.consume(subject, twisted);
                // This reads the torn list left by the twist just applied. It is read right after
                // each form, before the next twist can replace it.
                List<String> torn = ProfaneTwists.takeLastTorn();
                if (!torn.isEmpty() && caster instanceof Player caught && (!automatic || worthNoticing(caster, subject))) {
                    caught.sendSystemMessage(Component.literal("Torn from " + subject.getName().getString() + ": ")
                            .withStyle(ChatFormatting.LIGHT_PURPLE)
                            .append(Component.literal(String.join(", ", torn)).withStyle(ChatFormatting.GRAY)));
                }
                if (!landed.isEmpty()) summary.append(Component.literal(" + ").withStyle(ChatFormatting.DARK_GRAY));
                summary.append(Component.literal("\"" + twisted.text() + "\" into ").withStyle(ChatFormatting.GRAY))
                        .append(entry.form().display());
                landed.add(entry);
            }
            // A twist may have moved or removed the target; find it again before the next form.
            subject = relocate(subject);
            if (subject == null) break;
        }
        if (landed.isEmpty()) {
            if (!automatic) {
                tell(caster, Component.literal("The words would not hold there.").withStyle(ChatFormatting.RED));
            }
            return false;
        }
        // The cost is recounted from the forms that landed. Forms that were kept but did not take
        // cost nothing, and no spirituality is taken before this point.
        spent = 0;
        for (Planned entry : landed) spent += entry.cost();
        spend(caster, spent);
        SimpleAbilityItem.addCooldown(caster, item, cooldownFor(landed));
        // Report the target's depravity when a Depravity form landed.
        Component depravityNotice = subject != null
                && landed.stream().anyMatch(p -> p.form() == DEPRAVITY)
                ? depravityReport(subject) : null;

        if (automatic) {
            // Automatic twists report in chat, and only for targets worth noticing.
            if (caster instanceof Player caught && worthNoticing(caster, target)) {
                caught.sendSystemMessage(Component.literal("[Profane] ").withStyle(ChatFormatting.DARK_RED)
                        .append(Component.literal(target.getName().getString() + ": ").withStyle(ChatFormatting.WHITE))
                        .append(summary));
            }
            if (depravityNotice != null) {
                tell(caster, depravityNotice);
            }
        } else {
            tell(caster, depravityNotice == null ? summary
                    : summary.append(Component.literal("  ")).append(depravityNotice));
        }
        return true;
    }

    private static int cooldownFor(List<Planned> forms) {
        int longest = 0;
        for (Planned entry : forms) longest = Math.max(longest, entry.form().cooldown());
        // For example, Imprisonment (300) plus Depravity (200) plus Displacement (200) gives 300 +
        // 50 × 2 = 400. A single form gets just its own cooldown.
        return longest + EXTRA_FORM_COOLDOWN * Math.max(0, forms.size() - 1);
    }

    /**
     * Finds the entity again if it was removed, searching every level by UUID.
     * Returns null when it is gone or dead.
     */
    @Nullable
    private static LivingEntity relocate(LivingEntity entity) {
        // An entity that has not been removed is the same object. Only a removed one needs the
        // search by UUID across every level, for example after a cross-dimension move.
        if (!entity.isRemoved()) return entity.isAlive() ? entity : null;
        MinecraftServer server = entity.getServer();
        if (server == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(entity.getUUID()) instanceof LivingEntity moved && moved.isAlive()) {
                return moved;
            }
        }
        return null;
    }

    /**
     * Whether the target is of the caster's Sequence or a higher one, and so worth
     * reporting on.
     */
    public static boolean worthNoticing(LivingEntity caster, LivingEntity target) {
        // Lower Sequence numbers are stronger, so this is true for a target of the same or a
        // stronger Sequence.
        return BeyonderUtil.getSequence(target) <= BeyonderUtil.getSequence(caster);
    }

    /**
     * The target's depravity against its limit, its stage, and how much is still
     * seeping in.
     */
    private static Component depravityReport(LivingEntity target) {
        int depravity = ProfaneDepravity.depravity(target);
        int limit = ProfaneDepravity.limit(target);
        int pending = target.getPersistentData().getInt("profaneDepravityPending");
        ProfaneDepravity.Stage stage = ProfaneDepravity.stage(target);
        return Component.literal(target.getName().getString() + "'s depravity: ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal(depravity + "/" + limit).withStyle(ChatFormatting.RED))
                .append(Component.literal(stage == ProfaneDepravity.Stage.CLEAR ? "" : " " + stage.displayName())
                        .withStyle(stage.color()))
                .append(Component.literal(pending > 0
                        ? " (+" + pending + " seeping in, reaching " + Math.min(limit, depravity + pending) + ")"
                        : "").withStyle(ChatFormatting.GRAY));
    }

    private boolean question(LivingEntity caster, @Nullable LivingEntity target) {
        if (!validTarget(caster, target)) return false;
        int cost = surcharge(caster, target, 100);
        if (!canAfford(caster, cost)) return false;
        spend(caster, cost);
        SimpleAbilityItem.addCooldown(caster, this, 40);
        speakBetween(caster, target, "Where are you going?");
        ProfaneQuestion.ask(caster, target);

        // A player-like mob's answer goes through onChat as though spoken, so it becomes twistable
        // like a real player's words. Real players answer by chatting themselves.
        if (target instanceof PlayerMobEntity) {
            // A player-like mob answers aloud, and its answer is recorded as its own speech.
            String name = target.getName().getString();
            String[] thoughts = {
                    "I am " + name + ".",
                    "I don't know where I am...",
                    "Stay back - wait, I'm stuck!",
                    "I'll kill you for that.",
            };
            String answer = thoughts[target.getRandom().nextInt(thoughts.length)];
            speakBetween(target, caster, answer);
            ProfaneUtterances.onChat(target, answer);
        } else if (!(target instanceof Player)) {
            // Other mobs cannot answer, so a wordless reaction is recorded instead.
            if (target instanceof Enemy) {
                // Each wordless reaction is given a meaning, so a later Twist has something to
                // work on: Malice for hostile mobs and Uncertainty for others.
                ProfaneUtterances.record(target, ProfaneMeaning.MALICE, "snarled at the question", "answered", 1);
            } else {
                ProfaneUtterances.record(target, ProfaneMeaning.UNCERTAINTY, "looked about, lost", "answered", 1);
            }
        }
        return true;
    }

    private boolean betrayal(LivingEntity caster, @Nullable LivingEntity target) {
        if (!validTarget(caster, target)) return false;
        if (!ProfaneTwists.hasServantsNearby(target)) {
            tell(caster, Component.literal(target.getName().getString() + " commands nothing nearby.")
                    .withStyle(ChatFormatting.GRAY));
            return false;
        }
        int cost = surcharge(caster, target, 700);
        if (!canAfford(caster, cost)) return false;
        spend(caster, cost);
        SimpleAbilityItem.addCooldown(caster, this, 250);
        int lost = ProfaneTwists.betrayal(caster, target);
        tell(caster, Component.literal(lost + " of " + target.getName().getString()
                + "'s servants turn on them - and are theirs no more.").withStyle(ChatFormatting.RED));
        return true;
    }

    private void openSentence(ServerPlayer player) {
        int sequence = BeyonderUtil.getSequence(player);
        List<String> words = new ArrayList<>();
        for (ProfaneWord word : ProfaneWord.availableAt(sequence)) {
            words.add(word.id());
        }
        LOTMNetworkHandler.sendToPlayer(
                new OpenProfaneSentenceScreenS2C(sequence, BeyonderUtil.getSpirituality(player), words),
                player);
    }

    /**
     * Picks a mode for a mob, which has no selected mode.
     */
    private static int chooseModeForMob(LivingEntity mob, @Nullable LivingEntity target) {
        // Returning 0 matches no mode, so useAbility's switch falls to default and the cast fails.
        if (target == null) return 0;
        if (ProfaneTwists.hasServantsNearby(target) && mob.getRandom().nextFloat() < 0.4f) return BETRAYAL;
        if (ProfaneUtterances.latestTwistable(target, false) != null) return TWIST;
        return mob.getRandom().nextFloat() < 0.35f ? QUESTION : AUDITORY_CURSE;
    }

    /**
     * Whether auto mode is on, which twists the words of those heard nearby.
     */
    public static boolean isAutoNotify(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("profaneAutoNotify");
    }

    public static void toggleAutoNotify(Player player) {
        boolean on = !isAutoNotify(player);
        player.getPersistentData().putBoolean("profaneAutoNotify", on);
        player.displayClientMessage(Component.literal("Auto: " + (on ? "ON" : "OFF"))
                .withStyle(on ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY), true);
    }

    /**
     * The target an auto-mode player would twist instead of using the selected mode:
     * the looked-at target if it has something to twist, otherwise whoever was last heard.
     */
    @Nullable
    private static LivingEntity autoOverride(LivingEntity caster, @Nullable LivingEntity target) {
        if (!(caster instanceof Player) || !isAutoNotify(caster)) return null;
        // A looked-at target with something to twist beats the last-heard one. A target with
        // nothing to twist does not block the fallback.
        if (target != null && target.isAlive() && !plan(caster, target).isEmpty()) return target;
        return ProfaneAuto.lastHeard(caster);
    }

    /**
     * Twists whatever the caster last heard, through the same checks as a manual cast.
     */
    public static AutoResult autoTwist(ServerPlayer caster) {
        Item item = ItemInit.PROFANE_LANGUAGE.get();
        SimpleAbilityItem ability = (SimpleAbilityItem) item;
        // Cooldown, stun and permission are checked before anything else, so an unready cast is
        // NOT_READY rather than REFUSED.
        if (SimpleAbilityItem.isOnCooldown(caster, ability) || BeyonderUtil.hasStun(caster)
                || !BeyonderUtil.canUseAbility(caster, ability)) {
            return AutoResult.NOT_READY;
        }

        LivingEntity target = ProfaneAuto.lastHeard(caster);
        if (target == null) return AutoResult.NOTHING;
        // Checked quietly; the caller reports a refusal.
        if (!ability.checkAll(caster, false)) return AutoResult.REFUSED;
        if (!twistAll(caster, target, true)) return AutoResult.NOTHING;

        // These follow-up hooks run only after a twist landed, so a failed auto attempt triggers
        // no faith, curse or record effects.
        FaithUtil.onWitnessedAbility(caster, ability.getSpirituality());
        CurseEvents.onAbilityUse(caster);
        MarauderPrometheusUtil.recordAbilityUse(caster, ability);
        return AutoResult.CAST;
    }

    /** A base cost scaled by the matchup between caster and target. */
    public static int surcharge(LivingEntity caster, @Nullable LivingEntity target, int baseCost) {
        return Math.round(baseCost * surchargeFactor(caster, target));
    }

    /**
     * What the matchup multiplies every cost by: 75% more for each Sequence the target
     * stands above the caster.
     */
    public static float surchargeFactor(LivingEntity caster, @Nullable LivingEntity target) {
        if (target == null) return 1.0f;
        int gap = BeyonderUtil.getSequence(caster) - BeyonderUtil.getSequence(target);
        // The gap is positive only when the target's Sequence number is lower, that is, stronger.
        // For example, caster 5 against target 3 gives 1 + 0.75 × 2 = 2.5, so a base cost of 700
        // becomes 1750.
        return gap > 0 ? 1.0f + 0.75f * gap : 1.0f;
    }

    /**
     * Takes the cost plus {@link ProfaneDepravity#extraSpiritualityCost} from the caster,
     * unless creative, and strains their sanity.
     */
    public static void spend(LivingEntity caster, int cost) {
        // Creative casters and zero costs skip both the spirituality drain and the sanity strain.
        if (BeyonderUtil.isCreative(caster) || cost <= 0) return;
        // The check beforehand compares spirituality only against the cost, not against this
        // depravity extra, so the amount taken can be more than was checked.
        BeyonderUtil.useSpirituality(caster, cost + ProfaneDepravity.extraSpiritualityCost(caster, cost));
        SanityUtil.onAbilityStrain(caster, cost);
    }

    private static boolean canAfford(LivingEntity caster, int cost) {
        if (BeyonderUtil.isCreative(caster) || BeyonderUtil.getSpirituality(caster) >= cost) return true;
        tell(caster, Component.literal("You need " + cost + " spirituality for that.").withStyle(ChatFormatting.RED));
        return false;
    }

    private static boolean validTarget(LivingEntity caster, @Nullable LivingEntity target) {
        if (target == null || !target.isAlive()) {
            tell(caster, Component.literal("There is nobody in front of you to speak to.").withStyle(ChatFormatting.GRAY));
            return false;
        }
        if (BeyonderUtil.areAllies(caster, target)) {
            tell(caster, Component.literal("You will not turn this on an ally.").withStyle(ChatFormatting.GRAY));
            return false;
        }
        return true;
    }

    /**
     * Shows a spoken line to the speaker and the listener, where they are players.
     */
    public static void speakBetween(LivingEntity speaker, LivingEntity listener, String text) {
        Component line = Component.literal("<" + speaker.getName().getString() + "> " + text);
        if (speaker instanceof ServerPlayer spoken) spoken.sendSystemMessage(line);
        if (listener instanceof ServerPlayer heard && listener != speaker) {
            heard.sendSystemMessage(line);
        }
    }

    private static void tell(LivingEntity caster, Component message) {
        if (caster instanceof Player p) p.displayClientMessage(message, true);
    }

    /**
     * The entity the caster is looking at, or a mob's current target.
     */
    @Nullable
    public static LivingEntity lookedAt(LivingEntity caster) {
        // Mobs never ray-trace; their current target is used even when it is not in view.
        if (caster instanceof Mob mob) return mob.getTarget();

        Level level = caster.level();
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        Vec3 end = eye.add(look.scale(REACH));
        // The entity trace is cut at the first block hit, so entities behind a wall are not picked
        // by it.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, caster));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, caster, eye, end,
                caster.getBoundingBox().expandTowards(look.scale(REACH)).inflate(1.0),
                entity -> entity instanceof LivingEntity && entity != caster && !entity.isSpectator() && entity.isPickable(),
                0.3f);
        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity living) {
            return living;
        }
        // When the ray misses, the fallback is the entity nearest the centre of a narrow cone. It
        // must also be in line of sight.
        return lookCone(caster, eye, look);
    }

    @Nullable
    private static LivingEntity lookCone(LivingEntity caster, Vec3 eye, Vec3 look) {
        LivingEntity best = null;
        // The starting dot is the cone's threshold; only entities more closely aligned than this
        // replace it.
        double bestDot = 0.985;
        for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(caster, LivingEntity.class, REACH,
                entity -> entity != caster && !entity.isSpectator() && entity.isAlive())) {
            Vec3 to = entity.getEyePosition().subtract(eye);
            double distance = to.length();
            // Entities at the eye position are skipped because dividing by a near-zero length
            // would be unstable.
            if (distance < 1.0e-4 || distance > REACH) continue;
            double dot = to.scale(1 / distance).dot(look);
            if (dot > bestDot && caster.hasLineOfSight(entity)) {
                best = entity;
                bestDot = dot;
            }
        }
        return best;
    }

    public static int getMode(LivingEntity entity) {
        int stored = entity.getPersistentData().getInt(MODE_TAG);
        // A missing or out-of-range stored mode reads as Twist, which is the default for a fresh
        // player.
        return stored >= QUESTION && stored <= AUDITORY_CURSE ? stored : TWIST;
    }

    public static Component modeDisplay(int mode) {
        return switch (mode) {
            case QUESTION -> Component.literal("Question").withStyle(ChatFormatting.GRAY);
            case TWIST -> Component.literal("Twist").withStyle(ChatFormatting.LIGHT_PURPLE);
            case BETRAYAL -> Component.literal("Betrayal").withStyle(ChatFormatting.RED);
            case AUDITORY_CURSE -> Component.literal("Auditory Curse").withStyle(ChatFormatting.DARK_PURPLE);
            default -> Component.literal("Twist").withStyle(ChatFormatting.LIGHT_PURPLE);
        };
    }

    /**
     * The one-line status: the selected mode, the target's name, and what the mode
     * would do to that target.
     */
    public static Component statusMessage(LivingEntity caster) {
        LivingEntity target = lookedAt(caster);
        LivingEntity overHeard = autoOverride(caster, target);
        int selected = getMode(caster);
        int effective = overHeard != null ? TWIST : selected;
        if (overHeard != null) target = overHeard;

        MutableComponent line = modeDisplay(selected).copy();
        // When auto mode will twist instead of the selected mode, say so.
        if (isAutoNotify(caster)) {
            // The tag shows "auto: Twist" only when auto actually overrides a different selected
            // mode.
            line.append(Component.literal(overHeard != null && selected != TWIST ? " [auto: Twist]" : " [auto]")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // How much of the honorific name the caster holds, once there is any.
        float honorific = ProfaneVoice.honorificFraction(caster);
        if (honorific > 0f) {
            line.append(Component.literal("  Name " + Math.round(honorific * 100f) + "%")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (target == null) return line;

        line.append(Component.literal("  " + target.getName().getString()).withStyle(ChatFormatting.WHITE));
        line.append(preview(caster, target, effective));

        // The target's depravity, once it has any.
        int depravity = ProfaneDepravity.depravity(target);
        if (depravity > 0) {
            ProfaneDepravity.Stage stage = ProfaneDepravity.stage(target);
            line.append(Component.literal("  Depravity " + depravity + "/" + ProfaneDepravity.limit(target)
                            + (stage == ProfaneDepravity.Stage.CLEAR ? "" : " " + stage.displayName()))
                    .withStyle(ChatFormatting.DARK_RED));
        }
        return line;
    }

    private static Component preview(LivingEntity caster, LivingEntity target, int mode) {
        boolean ally = BeyonderUtil.areAllies(caster, target);
        MutableComponent line = Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY);
        switch (mode) {
            case QUESTION -> {
                if (ally) return Component.literal(" - an ally").withStyle(ChatFormatting.DARK_GRAY);
                line.append(Component.literal("\"Where are you going?\" - 15 blocks further: pulled in front of you; "
                        + "15 closer or within 10: thrown 100 blocks").withStyle(ChatFormatting.GRAY));
            }
            case TWIST -> {
                List<Planned> plan = plan(caster, target);
                if (plan.isEmpty()) {
                    return Component.literal(ally ? " - has not said they are strong" : " - nothing to twist")
                            .withStyle(ChatFormatting.DARK_GRAY);
                }
                int total = 0;
                for (int i = 0; i < plan.size(); i++) {
                    Planned entry = plan.get(i);
                    if (i > 0) line.append(Component.literal(" + ").withStyle(ChatFormatting.DARK_GRAY));
                    line.append(ProfaneUtterances.describe(entry.said(), ally));
                    total += entry.cost();
                }
                // The total is shown in red when the caster cannot pay it.
                boolean short_ = !BeyonderUtil.isCreative(caster) && BeyonderUtil.getSpirituality(caster) < total;
                return line.append(Component.literal("  [" + total + "]")
                        .withStyle(short_ ? ChatFormatting.RED : ChatFormatting.DARK_GRAY));
            }
            case BETRAYAL -> {
                int servants = ProfaneTwists.countServants(target);
                if (ally || servants == 0) {
                    return Component.literal(ally ? " - an ally" : " - commands nothing nearby")
                            .withStyle(ChatFormatting.DARK_GRAY);
                }
                line.append(Component.literal(servants + (servants == 1 ? " servant turns" : " servants turn")
                                + " on them, and are theirs no more").withStyle(ChatFormatting.RED));
            }
            case AUDITORY_CURSE -> {
                return ally ? Component.literal(" - an ally").withStyle(ChatFormatting.DARK_GRAY)
                        : line.append(Component.literal("build a curse for everyone around you")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
            default -> {
                return Component.empty();
            }
        }
        return line;
    }

    // ---- ModedAbility ----

    @Override
    public String modeTagKey() {
        return MODE_TAG;
    }

    @Override
    public int modeCount() {
        return MODE_COUNT;
    }

    @Override
    public Component modeName(int mode) {
        return modeDisplay(mode);
    }

    /** All four modes are always selectable. */
    @Override
    public boolean modeUnlocked(LivingEntity entity, int mode) {
        return mode >= QUESTION && mode <= AUDITORY_CURSE;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new ProfaneLanguageCycleC2S();
    }

    @Override
    public void inventoryTick(ItemStack itemStack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof Player player && !level.isClientSide()
                && player.tickCount % 20 == 0 && player.getMainHandItem().getItem() == ItemInit.PROFANE_LANGUAGE.get()) {
            player.displayClientMessage(statusMessage(player), true);
        }
        super.inventoryTick(itemStack, level, entity, itemSlot, isSelected);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext tooltipContext, List<Component> components, TooltipFlag tooltipFlag) {
        components.add(Component.literal("Upon use, turn the target's own words against them."));
        components.add(Component.literal("Left click to cycle"));
        components.add(Component.literal("Shift left click to toggle auto mode, which automatically twists the words of anyone "
                + "who speaks near you"));
        components.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("100-1000").withStyle(ChatFormatting.YELLOW)));
        components.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("2-15").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        components.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        components.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, tooltipContext, components, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        Component name = super.getName(stack);
        return name.copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity self, LivingEntity target) {
        return target != null ? 55 : 0;
    }
}
