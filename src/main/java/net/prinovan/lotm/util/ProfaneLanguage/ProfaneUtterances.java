package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ProfaneLanguage;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A short-lived memory of what entities have said or done, filed by the
 * correspondence it belongs to, for the Profane Language to read.
 * <p>
 * Declarations come from chat ("I am alone", "I don't know"), from casting
 * certain abilities, and from striking entities that did not provoke the attack.
 * Each is remembered per speaker for {@link #MEMORY_TICKS} ticks.
 */
public final class ProfaneUtterances {

  /** How long an utterance is remembered, in ticks (~30 seconds). */
  public static final int MEMORY_TICKS = 600;
  /**
   * Oldest utterances are dropped first once a speaker has more than this many on record, so the
   * deque never grows past 12 entries.
   */
  private static final int MAX_PER_ENTITY = 12;
  /**
   * An identical declaration repeated within this many ticks is folded into the
   * previous one instead of being remembered twice.
   */
  private static final int DEDUPE_TICKS = 40;

  /** Persistent-data flag on a player that turns on automatic announcements. */
  public static final String AUTO_NOTIFY_TAG = "profaneAutoNotify";

  /**
   * Repeats of the same speaker announcing the same act within this many ticks are
   * shown only once.
   */
  private static final int NOTIFY_ACTION_THROTTLE = 100;

  /** Identity details a speaker can volunteer about themselves. */
  public static final String WEAK = "weak";
  public static final String SICK = "sick";
  public static final String SORRY = "sorry";
  public static final String STRONG = "strong";

  /**
   * One remembered declaration.
   *
   * @param meaning which correspondence this speaks to
   * @param text    the declaration as written, for display
   * @param detail  what the declaration volunteered
   * @param weight  how strongly it was said, capped at 6
   * @param time    the server game time it was spoken
   */
  public record Utterance(ProfaneMeaning meaning, String text, String detail, int weight, long time) {
  }

  private static final Map<UUID, ArrayDeque<Utterance>> RECORDS = new HashMap<>();
  /**
   * When each act was last shown to each presbyter, to throttle repeated
   * notifications. Purged by {@link #sweep} once past the throttle window.
   */
  private static final Map<UUID, Map<String, Long>> ANNOUNCED = new HashMap<>();

  private ProfaneUtterances() {
  }

  /**
   * Remembers that an entity said something. Immediately re-saying the same thing
   * folds into one statement: the newest wording replaces the old, and the
   * strongest weight is kept.
   */
  public static void record(LivingEntity speaker, ProfaneMeaning meaning, String text, String detail, int weight) {
    // Only the server keeps records; client-side calls are ignored.
    if (speaker == null || speaker.level().isClientSide()) return;
    long now = speaker.level().getGameTime();
    ArrayDeque<Utterance> record = RECORDS.computeIfAbsent(speaker.getUUID(), k -> new ArrayDeque<>());
    prune(record, now);
    // The same declaration, said again in quick succession: replace the previous
    // one with the newer wording and keep the stronger weight.
    Utterance last = record.peekLast();
    if (last != null && last.meaning() == meaning && last.detail().equals(detail) && now - last.time() <= DEDUPE_TICKS) {
      record.pollLast();
      weight = Math.max(weight, last.weight());
    }
    // The weight is capped at 6 after folding, so repeated strong claims can never exceed it.
    Utterance utterance = new Utterance(meaning, text, detail, Math.min(6, weight), now);
    record.addLast(utterance);
    while (record.size() > MAX_PER_ENTITY) record.pollFirst();

    announce(speaker, utterance);
  }

  public static @Nullable Utterance best(LivingEntity target, ProfaneMeaning meaning) {
    ArrayDeque<Utterance> record = RECORDS.get(target.getUUID());
    if (record == null) return null;
    prune(record, target.level().getGameTime());
    Utterance best = null;
    for (Utterance u : record) {
      // The comparison is greater-or-equal, so on a tie the later entry in the deque, which is the
      // newer one, wins.
      if (u.meaning() == meaning && (best == null || u.weight() >= best.weight())) best = u;
    }
    return best;
  }

  /** Whether the entity has spoken this correspondence within the remembered window. */
  public static boolean has(LivingEntity target, ProfaneMeaning meaning) {
    return best(target, meaning) != null;
  }

  /** Whether the entity has said anything the tool could act on at all. */
  public static boolean hasAny(LivingEntity target) {
    for (ProfaneMeaning m : ProfaneMeaning.values()) if (has(target, m)) return true;
    return false;
  }

  /**
   * Everything the tool may twist, newest first.
   *
   * @param allies {@code true} to only accept boasts of power, {@code false} to
   *               accept any remembered declaration
   */
  public static List<Utterance> twistable(LivingEntity target, boolean allies) {
    ArrayDeque<Utterance> record = RECORDS.get(target.getUUID());
    if (record == null) return List.of();
    prune(record, target.level().getGameTime());
    List<Utterance> out = new ArrayList<>();
    for (Utterance u : record) {
      if (allies ? isAllyBoast(u) : true) out.add(u);
    }
    // Newest first; within the same tick the higher specificity, then the higher weight.
    out.sort(Comparator.comparingLong(Utterance::time)
        .thenComparingInt(ProfaneUtterances::specificity)
        .thenComparingInt(Utterance::weight)
        .reversed());
    return out;
  }

  /** The single most recent declaration the tool may twist, or null if none. */
  public static @Nullable Utterance latestTwistable(LivingEntity target, boolean allies) {
    List<Utterance> all = twistable(target, allies);
    return all.isEmpty() ? null : all.get(0);
  }

  /** Whether the declaration is a plain boast of power. */
  public static boolean isAllyBoast(Utterance u) {
    return u.meaning() == ProfaneMeaning.IDENTITY && STRONG.equals(u.detail());
  }

  /** Whether an identity detail names no specific thing the speaker has become. */
  public static boolean isPlainIdentity(String detail) {
    return detail.equals("self") || detail.equals("cast") || detail.equals("strong");
  }

  /** Sort rank of a declaration; plain identity claims rank lowest. */
  private static int specificity(Utterance u) {
    return switch (u.meaning()) {
      case IDENTITY -> isPlainIdentity(u.detail()) ? 1 : 5;
      case CONFINEMENT -> 4;
      case UNCERTAINTY -> 3;
      case MALICE -> 2;
    };
  }

  /** Every entity we currently remember hearing something from. */
  public static Set<UUID> speakers() {
    // This returns a copy, so callers may iterate it while records are swept.
    return new HashSet<>(RECORDS.keySet());
  }

  /**
   * When an entity last said something. {@link Long#MIN_VALUE} when they have
   * nothing on record.
   */
  public static long lastSpoke(LivingEntity speaker) {
    ArrayDeque<Utterance> record = RECORDS.get(speaker.getUUID());
    // Long.MIN_VALUE stands for "never". Callers subtracting it from a game time would overflow.
    if (record == null) return Long.MIN_VALUE;
    prune(record, speaker.level().getGameTime());
    Utterance last = record.peekLast();
    return last == null ? Long.MIN_VALUE : last.time();
  }

  /**
   * Clears a declaration once it has been answered, so the same statement cannot
   * be used again.
   */
  public static void consume(LivingEntity target, Utterance utterance) {
    ArrayDeque<Utterance> record = RECORDS.get(target.getUUID());
    // Removal uses record equality, so an identical copy with the same fields and time is also
    // matched; only the first such copy is removed.
    if (record != null) record.remove(utterance);
  }

  private static void prune(ArrayDeque<Utterance> record, long now) {
    // Drops anything dated ahead of now as well as anything older than the memory window.
    record.removeIf(u -> u.time() > now || now - u.time() > MEMORY_TICKS);
  }

  /** Drops every expired utterance. Call occasionally so dead entities don't linger. */
  public static void sweep(long now) {
    Iterator<Map.Entry<UUID, ArrayDeque<Utterance>>> it = RECORDS.entrySet().iterator();
    while (it.hasNext()) {
      ArrayDeque<Utterance> record = it.next().getValue();
      prune(record, now);
      if (record.isEmpty()) it.remove();
    }
    // Drop throttle entries outside the throttle window - they can no longer match anything.
    for (Map<String, Long> announced : ANNOUNCED.values()) {
      // The same rule as in prune: once an entry is older than the throttle window or dated in the
      // future, it can no longer suppress anything.
      announced.values().removeIf(at -> at > now || now - at > NOTIFY_ACTION_THROTTLE);
    }
    // Presbyters whose throttle map becomes empty are dropped entirely.
    ANNOUNCED.values().removeIf(Map::isEmpty);
  }

  /** A coloured, human-readable name for what twisting this declaration does. */
  public static MutableComponent describe(Utterance u, boolean isAlly) {
    return switch (u.meaning()) {
      case IDENTITY -> isAlly
          ? Component.literal("Empowerment").withStyle(ChatFormatting.YELLOW)
          .append(Component.literal(" (stronger abilities and blows)").withStyle(ChatFormatting.GRAY))
          : Component.literal("Separation").withStyle(ChatFormatting.LIGHT_PURPLE)
          .append(Component.literal(" (" + separationSummary(u.detail()) + ")").withStyle(ChatFormatting.GRAY));
      case CONFINEMENT -> Component.literal("Imprisonment").withStyle(ChatFormatting.GOLD);
      case UNCERTAINTY -> Component.literal("Displacement").withStyle(ChatFormatting.AQUA);
      case MALICE -> Component.literal("Depravity").withStyle(ChatFormatting.DARK_RED);
    };
  }

  /** Short description of what a separation does for the given identity detail. */
  private static String separationSummary(String detail) {
    if (detail.startsWith("morph:")) {
      ResourceLocation id = ResourceLocation.tryParse(detail.substring("morph:".length()));
      EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
      // An unparsable or unknown id falls back to "a beast".
      return "becomes " + (type == null ? "a beast" : type.getDescription().getString().toLowerCase(java.util.Locale.ROOT));
    }
    return switch (detail) {
      case "self:strong" -> "a Lonely Traveler splits off";
      case "alone" -> "no allies";
      case WEAK -> "weakened";
      case SICK -> "bleeding and sick";
      case SORRY -> "kneels";
      default -> "torn from their other selves";
    };
  }

  /**
   * Shows a freshly recorded declaration to every subscribed presbyter. Acts
   * (casts, strikes, answers) are only announced for players and beyonder mobs,
   * and repeats inside {@link #NOTIFY_ACTION_THROTTLE} are shown once.
   */
  private static void announce(LivingEntity speaker, Utterance utterance) {
    if (!(speaker.level() instanceof ServerLevel level)) return;
    // These three details mark acts rather than speech. Speech is announced for any speaker, while
    // acts are announced only for players and the two mod mob kinds.
    boolean speech = !(utterance.detail().equals("cast") || utterance.detail().equals("struck") || utterance.detail().equals("answered"));
    if (!speech && !(speaker instanceof Player || speaker instanceof PlayerMobEntity || speaker instanceof LOTMob)) return;
    for (ServerPlayer presbyter : level.players()) {
      if (presbyter == speaker) continue;
      if (!presbyter.getPersistentData().getBoolean(AUTO_NOTIFY_TAG)) continue;
      if (!ProfaneAuto.isFairGame(presbyter, speaker)) continue;
      if (!ProfaneLanguage.worthNoticing(presbyter, speaker)) continue;
      if (!BeyonderUtil.canUseAbility(presbyter, ItemInit.PROFANE_LANGUAGE.get())) continue;
      boolean isAlly = BeyonderUtil.areAllies(presbyter, speaker);

      // An ally is reported only for a plain boast of strength; any other declaration by an ally
      // is skipped for that presbyter.
      if (isAlly && !isAllyBoast(utterance)) continue; // allies are only reported for boasts
      if (!speech) {
        // The key joins the speaker, meaning and detail, so each presbyter throttles every kind of
        // act separately. A cast and a strike from the same speaker are each shown once per
        // window, not once between them.
        String key = speaker.getUUID() + "|" + utterance.meaning() + "|" + utterance.detail();
        Map<String, Long> announced = ANNOUNCED.computeIfAbsent(presbyter.getUUID(), k -> new HashMap<>());
        Long at = announced.get(key);
        // The difference must be non-negative so that a stale entry dated ahead of the current
        // game time never suppresses a fresh announcement; only a repeat 0 to 99 ticks after the
        // last one is skipped.
        if (at != null && utterance.time() - at >= 0 && utterance.time() - at < NOTIFY_ACTION_THROTTLE) continue;
        announced.put(key, utterance.time());
      }
      presbyter.sendSystemMessage(Component.literal("[Profane] ").withStyle(ChatFormatting.DARK_RED)
          .append(Component.literal(speaker.getName().getString()).withStyle(ChatFormatting.WHITE))
          .append(Component.literal(" - \"" + utterance.text() + "\" -> ").withStyle(ChatFormatting.GRAY))
          .append(describe(utterance, isAlly)));
    }
  }

  private static final Pattern IAM = Pattern.compile("\\b(?:i am|i'm|im|i m)\\b\\s*(.*)");
  /**
   * The optional article is stripped and up to 41 letters or spaces are captured from the start.
   * Text that does not begin with a letter yields no morph.
   */
  private static final Pattern MORPH = Pattern.compile("^(?:(?:just )?(?:an?|the)\\s+)?([a-z][a-z ]{1,40})");
  private static final Pattern APOLOGY = Pattern.compile("\\bmy bad\\b|\\bforgive me\\b|\\bi apologi[sz]e\\b");

  private static final Pattern UNCERTAIN_STRONG = Pattern.compile("\\b(?:don'?t|dont|do not) know\\b|\\bidk\\b|\\bno idea\\b|\\blost\\b");
  private static final Pattern UNCERTAIN = Pattern.compile("\\bwhere\\b|\\bcan'?t\\b|\\bcannot\\b|\\bunsure\\b|\\bconfused\\b|\\bmaybe\\b|\\bwhich way\\b|\\?");

  private static final Pattern CONFINED_STRONG = Pattern.compile("\\bstuck\\b|\\btrapped\\b|\\bcan'?t move\\b|\\bcant move\\b");
  private static final Pattern CONFINED = Pattern.compile("\\bhelp\\b|\\bstay\\b|\\bwait\\b|\\bstop\\b|\\bhold on\\b|\\bdon'?t move\\b|\\bfreeze\\b");

  private static final Pattern MALICE_STRONG = Pattern.compile("\\bkill\\b|\\bhate\\b|\\bkys\\b|\\bmurder\\b|\\bfuck\\w*|\\bdestroy you\\b");
  private static final Pattern MALICE = Pattern.compile("\\bdie\\b|\\bdead\\b|\\bstupid\\b|\\bidiot\\b|\\bmoron\\b|\\bdumb\\b"
      + "|\\btrash\\b|\\bnoob\\b|\\bloser\\b|\\bez\\b|\\bshut up\\b|\\bdamn\\b|\\bhell\\b|\\bshit\\w*|\\bbitch\\w*|\\bbastard\\b|\\bcrap\\b|\\bsucks?\\b");

  /**
   * Listens to what an entity says and files each matching thought by meaning.
   * Keyword matching is approximate.
   */
  public static void onChat(LivingEntity speaker, String raw) {
    if (speaker == null || raw == null || raw.isBlank()) return;
    // Curly apostrophes are normalised to straight ones so that patterns such as "don'?t" and
    // "i'm" match typed smart quotes.
    String text = raw.toLowerCase(Locale.ROOT).replace('’', '\'').trim();
    // The displayed quote is the original casing, cut at 80 characters. Matching always uses the
    // lowered text.
    String quoted = raw.length() > 80 ? raw.substring(0, 80) + "..." : raw;

    // Identity - what the entity has claimed to be. The detail records which self
    // they claimed.
    String identity = identityDetail(speaker, text);
    if (identity != null) {
      // Naming yourself or a creature counts as 3; everything else as 2.
      int weight = (identity.startsWith("self:strong") || identity.startsWith("morph:")) ? 3 : 2;
      record(speaker, ProfaneMeaning.IDENTITY, quoted, identity, weight);
    }
    // Each meaning is recorded at most once per line, with the strong pattern taking precedence.
    // One line can still produce entries for several meanings.
    if (UNCERTAIN_STRONG.matcher(text).find()) record(speaker, ProfaneMeaning.UNCERTAINTY, quoted, "said", 3);
    else if (UNCERTAIN.matcher(text).find()) record(speaker, ProfaneMeaning.UNCERTAINTY, quoted, "said", 2);
    if (CONFINED_STRONG.matcher(text).find()) record(speaker, ProfaneMeaning.CONFINEMENT, quoted, "said", 3);
    else if (CONFINED.matcher(text).find()) record(speaker, ProfaneMeaning.CONFINEMENT, quoted, "said", 2);
    if (MALICE_STRONG.matcher(text).find()) record(speaker, ProfaneMeaning.MALICE, quoted, "said", 3);
    else if (MALICE.matcher(text).find()) record(speaker, ProfaneMeaning.MALICE, quoted, "said", 2);
  }

  private static @Nullable String identityDetail(LivingEntity speaker, String text) {
    String name = speaker.getName().getString().toLowerCase(Locale.ROOT);
    // Claims of naming oneself win over every other identity detail because they are checked
    // first. An empty display name is skipped so the text "i am " alone cannot match.
    if (text.contains("my name") || text.contains("who i am") || text.contains("it's me") || text.contains("its me")
        || (!name.isBlank() && (text.contains("i am " + name) || text.contains("i'm " + name) || text.contains("im " + name)))) {
      return "self:strong";
    }
    if (text.contains("alone") || text.contains("lonely") || text.contains("by myself") || text.contains("on my own")) {
      return "alone";
    }
    // Apologies are checked before the "I am ..." parsing.
    if (APOLOGY.matcher(text).find()) return SORRY;
    Matcher iam = IAM.matcher(text);
    if (!iam.find()) return null;
    String rest = iam.group(1).trim();
    if (rest.startsWith("not ")) rest = rest.substring(4);
    String flavour = identityFlavour(rest);
    if (flavour != null) return flavour;
    // "I am a wolf" names a creature the speaker claims to be.
    String animal = morphTarget(rest);
    if (animal != null) return "morph:" + animal;
    return "self";
  }

  /** The identity detail named by what follows "I am", or null if none matches. */
  public static @Nullable String identityFlavour(String rest) {
    // The order decides ties. Text matching both a weak claim and a sick claim resolves to WEAK.
    if (matchesAny(rest, "tired", "exhausted", "sleepy", "worn out", "weak", "a weakling", "useless", "pathetic", "drained", "powerless")) return WEAK;
    if (matchesAny(rest, "sick", "ill", "nauseous", "poisoned", "feeling bad", "hurt", "dying", "bleeding", "injured", "wounded", "low", "almost dead")) return SICK;
    if (matchesAny(rest, "sorry", "so sorry")) return SORRY;
    if (matchesAny(rest, "the strongest", "strong", "stronger", "unstoppable", "invincible", "a god", "god", "the best", "unbeatable", "immortal", "powerful")) return STRONG;
    return null;
  }

  /**
   * Whether the text is one of the given claims, either exactly or followed by a
   * space, comma, period or exclamation mark, or introduced by "so", "very" or
   * "really".
   */
  public static boolean matchesAny(String rest, String... claims) {
    for (String claim : claims) {
      // The prefixes "so ", "very " and "really " are matched without a boundary after the claim,
      // so "so ill" also matches "so illustrious".
      if (rest.equals(claim) || rest.startsWith(claim + " ") || rest.startsWith(claim + ",")
          || rest.startsWith(claim + ".") || rest.startsWith(claim + "!") || rest.startsWith("so " + claim)
          || rest.startsWith("very " + claim) || rest.startsWith("really " + claim)) return true;
    }
    return false;
  }

  /** Entity types a claim of "I am X" may never become. */
  private static final Set<String> NEVER_BECOME = Set.of("player", "ender_dragon", "wither", "giant", "armor_stand", "player_mob_entity");

  /** The entity type an "I am ..." names, or null when it is no thing we know. */
  @Nullable
  private static String morphTarget(String rest) {
    Matcher m = MORPH.matcher(rest);
    if (!m.find()) return null;
    String[] words = m.group(1).trim().split("\\s+");
    Map<String, ResourceLocation> known = morphables(); // built once, not per chat line
    // The longest prefix of up to three words is tried first, so "iron golem" matches iron_golem
    // before "iron" is tried alone. When the joined path ends in "s", that one trailing letter is
    // also dropped to try the singular form.
    for (int take = Math.min(3, words.length); take >= 1; take--) {
      String path = String.join("_", Arrays.copyOfRange(words, 0, take));
      ResourceLocation id = known.get(path);
      if (id == null && path.endsWith("s")) id = known.get(path.substring(0, path.length() - 1));
      if (id != null) return id.toString();
    }
    return null;
  }

  /**
   * This is filled lazily on first use and then reused. The registry is assumed complete by then,
   * since later-registered types would not appear.
   */
  private static Map<String, ResourceLocation> morphables;

  private static Map<String, ResourceLocation> morphables() {
    if (morphables != null) return morphables;
    Map<String, ResourceLocation> out = new HashMap<>();
    for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.stream().toList()) {
      ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
      // Any path containing "player" is excluded in addition to the fixed list.
      if (id == null || NEVER_BECOME.contains(id.getPath()) || id.getPath().contains("player")) continue;
      EntityType<? extends LivingEntity> living = living(type);
      // Only types with registered default attributes count as living forms.
      boolean canExist;
      // A failing attribute lookup, such as one thrown for a non-living type, is treated as
      // "cannot exist" rather than aborting the build.
      try {
        canExist = DefaultAttributes.hasSupplier(living);
      } catch (Exception e) {
        canExist = false;
      }
      if (!canExist) {
        continue;
      }
      // Types wider than 2.5 or taller than 4.0 blocks are skipped.
      if (type.getWidth() > 2.5f || type.getHeight() > 4.0f) {
        continue; // too large
      }
      // The path alone is the lookup key. A non-vanilla type never overwrites an existing path,
      // but a vanilla type reached later does overwrite.
      if (out.containsKey(id.getPath()) && !id.getNamespace().equals("minecraft")) {
        continue; // on a path clash the vanilla type wins
      }
      out.put(id.getPath(), id);
    }
    morphables = out;
    return out;
  }

  @SuppressWarnings("unchecked")
  private static EntityType<? extends LivingEntity> living(EntityType<?> type) {
    // This cast is unchecked. It is only handed to the attribute lookup, whose exceptions are
    // caught by the caller.
    return (EntityType<? extends LivingEntity>) type;
  }

  private static Set<String> identityCasts;

  private static Set<String> identityCasts() {
    if (identityCasts == null) {
      Set<String> set = new HashSet<>(Set.of("virtualpersona", "splitsoulresurrection", "replicate"));
      set.addAll(ProfaneForms.abilityPaths());

      // Departure casts are recorded as uncertainty, not identity.
      set.removeAll(DEPARTURE_CASTS);
      identityCasts = set;
    }
    return identityCasts;
  }

  /** Abilities whose cast is recorded as uncertainty. */
  public static final List<String> DEPARTURE_CASTS = List.of("shadowascetic", "doortotheunderworld",
      "monsterdomainteleportation", "dreamwalking", "envisionlocation", "createdoor", "trickflash",
      "travelersdoor", "travelersdoorwaypoint", "blink", "blinkautomatic", "blinkstate", "teleportation",
      "doormirage");

  /** Teleport-like abilities, checked through {@link #isLockedTeleport}. */
  public static final Set<String> LOCKED_TELEPORTS = Set.of("shadowascetic", "doortotheunderworld",
      "monsterdomainteleportation", "dreamwalking", "createdoor", "trickflash", "trickescapetrick",
      "travelersdoor", "travelersdoorwaypoint", "blink", "blinkautomatic", "teleportation", "doormirage",
      "underworldtraversal", "consciousnessstroll", "matteraccelerationself", "lightevasion",
      "lighttransformation");

  /** Whether the ability is one of this mod's locked teleports. */
  public static boolean isLockedTeleport(Item ability) {
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(ability);
    return id != null && id.getNamespace().equals("lotm") && LOCKED_TELEPORTS.contains(id.getPath());
  }

  public static void onCast(LivingEntity caster, Item ability) {
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(ability);
    // Only abilities in the lotm namespace are recorded; other items are ignored.
    if (id == null || !id.getNamespace().equals("lotm")) return;
    String path = id.getPath();
    if (DEPARTURE_CASTS.contains(path)) {
      record(caster, ProfaneMeaning.UNCERTAINTY, ability.getDescription().getString(), "cast", 1);
    }
    // shadowascetic and doormirage record both an uncertainty entry and an identity entry on one
    // cast.
    if (identityCasts().contains(path)
        // these two are departure casts but also count as identity
        || path.equals("shadowascetic") || path.equals("doormirage")) {
      record(caster, ProfaneMeaning.IDENTITY, ability.getDescription().getString(), "cast", 1);
    }
  }

  /** An automatic blink, recorded as uncertainty. */
  public static void onAutomaticBlink(LivingEntity blinker) {
    record(blinker, ProfaneMeaning.UNCERTAINTY, "blinked away", "cast", 1);
  }

  /**
   * Records malice for an attacker that strikes a victim which neither hurt it
   * last nor is targeting it.
   */
  public static void onAttack(LivingIncomingDamageEvent event) {
    LivingEntity victim = event.getEntity();
    // Cancelled damage is ignored, so blocked hits do not count as malice.
    if (victim.level().isClientSide() || event.isCanceled()) return;
    LivingEntity attacker = BeyonderUtil.resolveAttacker(event.getSource().getEntity());
    // Self-damage, unresolved sources and dead attackers record nothing.
    if (attacker == null || attacker == victim || !attacker.isAlive()) return;
    // An attack counts as provoked if the victim was the attacker's last hurter or is a mob
    // currently targeting the attacker. Only unprovoked strikes are recorded as malice.
    boolean provoked = attacker.getLastHurtByMob() == victim
        || (victim instanceof Mob m && m.getTarget() == attacker);
    if (!provoked) {
      String what = victim instanceof Enemy ? "struck " : "struck the harmless ";
      record(attacker, ProfaneMeaning.MALICE, what + victim.getName().getString(), "struck", 1);
    }
  }
}
