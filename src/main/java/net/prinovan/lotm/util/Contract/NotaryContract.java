package net.prinovan.lotm.util.Contract;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.util.ItemNbt;

/**
 * Notary contract terms stored in an item's NBT: a contract type, which party benefits,
 * up to {@link #MAX_FIELDS} fields, the two signers, and the notarisation state.
 * Terms stay editable only until the first signature.
 */
public final class NotaryContract {

    /**
     * Only static members; the class is never instantiated.
     */
    private NotaryContract() {}

    public static final String KEY_TYPE = "NotaryType";
    public static final String KEY_SIGNER1 = "NotarySigner1";
    public static final String KEY_SIGNER1_UUID = "NotarySigner1UUID";
    public static final String KEY_SIGNER2 = "NotarySigner2";
    public static final String KEY_SIGNER2_UUID = "NotarySigner2UUID";
    public static final String KEY_BENEFICIARY = "NotaryBeneficiary";
    public static final String KEY_SEALED = "NotarySealed";
    public static final String KEY_FIELD_PREFIX = "NotaryField";
    public static final String KEY_NOTARIZED = "NotaryNotarized";
    public static final String KEY_NOTARY_UUID = "NotaryNotaryUUID";
    public static final String KEY_NOTARY_SEQUENCE = "NotaryNotarySequence";
    public static final String KEY_DRAWBACK = "NotaryDrawback";

    public static final int MAX_FIELDS = 4;
    public static final String BLANK = "_____";

    public enum FieldKind {TEXT, ITEM, DURATION}

    public enum Drawback {
        HOLY_FIRE("Holy Fire"),
        INSTANT_EXECUTION("Instant Execution"),
        CURSE_OF_WEAKNESS("Curse of Weakness"),
        SPIRITUALITY_DRAIN("Spirituality Drain");

        public final String displayName;

        Drawback(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Stored by ordinal, so reordering these constants changes what saved items mean. A
         * missing key reads as 0 and an out-of-range id falls back to HOLY_FIRE, so both give the
         * first constant.
         */
        public static Drawback byId(int id) {
            Drawback[] all = values();
            return id >= 0 && id < all.length ? all[id] : HOLY_FIRE;
        }
    }

    public enum ContractType {
        NON_AGGRESSION("Non-Aggression Pact", false, new Field("Duration", FieldKind.DURATION)),
        PAYMENT("Payment", true, new Field("Amount", FieldKind.TEXT)),
        LOAN("Loan", true, new Field("Item", FieldKind.ITEM), new Field("Duration", FieldKind.DURATION)),
        TRADE("Trade", true, new Field("Item Given", FieldKind.ITEM), new Field("Item Received", FieldKind.ITEM));

        public final String displayName;
        /** Payment, Loan and Trade have a giver and a receiver; Non-Aggression has neither. */
        public final boolean hasRecipient;
        private final Field[] fields;

        ContractType(String displayName, boolean hasRecipient, Field... fields) {
            this.displayName = displayName;
            this.hasRecipient = hasRecipient;
            this.fields = fields;
        }

        public int fieldCount() {
            return fields.length;
        }

        public String fieldLabel(int index) {
            return fields[index].label;
        }

        public FieldKind fieldKind(int index) {
            return fields[index].kind;
        }

        /**
         * Stored by ordinal like Drawback. A missing key or an out-of-range id gives
         * NON_AGGRESSION, so a fresh item reads as a non-aggression pact.
         */
        public static ContractType byId(int id) {
            ContractType[] all = values();
            return id >= 0 && id < all.length ? all[id] : NON_AGGRESSION;
        }
    }

    /**
     * Reading creates an empty tag on the stack if none exists.
     */
    public static Drawback getDrawback(ItemStack stack) {
        return Drawback.byId(ItemNbt.getOrCreateTag(stack).getInt(KEY_DRAWBACK));
    }

    public static void setDrawback(ItemStack stack, Drawback drawback) {
        ItemNbt.getOrCreateTag(stack).putInt(KEY_DRAWBACK, drawback.ordinal());
    }

    public enum TimeUnit {
        /**
         * At 20 ticks per second: 1200 = 60 × 20, 72,000 = 3600 × 20, and 1,728,000 = 24 × 72,000.
         */
        SECONDS("Seconds", 20L),
        MINUTES("Minutes", 1200L),
        HOURS("Hours", 72_000L),
        DAYS("Days", 1_728_000L);

        public final String label;
        /** One unit in game ticks. */
        public final long ticks;

        TimeUnit(String label, long ticks) {
            this.label = label;
            this.ticks = ticks;
        }

        /**
         * Out-of-range ids fall back to HOURS, matching the fallback in parseDurationUnit.
         */
        public static TimeUnit byId(int id) {
            TimeUnit[] all = values();
            return id >= 0 && id < all.length ? all[id] : HOURS;
        }
    }

    public static final class Field {
        public final String label;
        public final FieldKind kind;

        public Field(String label, FieldKind kind) {
            this.label = label;
            this.kind = kind;
        }
    }

    /** Separates an item id from how many of it. */
    public static final String ITEM_COUNT_SEPARATOR = "#";
    /** Separates a duration from its unit. */
    public static final String DURATION_SEPARATOR = "@";

    /**
     * An item field stores "minecraft:iron_ingot#8"; without a count it is plain
     * "minecraft:iron_ingot". Returns null when the id is missing or not a registered item.
     */
    public static ResourceLocation parseItemId(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        // Only the first '#' splits the string. Anything after it is the count, and a malformed
        // count does not stop the id from parsing.
        int split = raw.indexOf(ITEM_COUNT_SEPARATOR.charAt(0));
        String idPart = split >= 0 ? raw.substring(0, split) : raw;
        ResourceLocation id = ResourceLocation.tryParse(idPart);
        // An unregistered id gives null, the same as a malformed one, so callers treat both as
        // blank.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return null;
        return id;
    }

    /** Defaults to 1 when no count is written or it cannot be read. */
    public static int parseItemCount(String raw) {
        if (raw == null) return 1;
        int split = raw.indexOf(ITEM_COUNT_SEPARATOR.charAt(0));
        // A trailing "#" with nothing after it counts as 1, not as an error.
        if (split < 0 || split + 1 >= raw.length()) return 1;
        try {
            // Zero or negative counts are raised to 1, so "minecraft:iron_ingot#0" reads as one
            // ingot.
            return Math.max(1, Integer.parseInt(raw.substring(split + 1).trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static String encodeItemField(ResourceLocation id, int count) {
        // The count is clamped to at least 1 on write as well, so encode and parse agree.
        return id.toString() + ITEM_COUNT_SEPARATOR + Math.max(1, count);
    }

    /** What an item field is holding, as a stack to draw - empty when the field is blank or unreadable. */
    public static ItemStack itemFieldIcon(String raw) {
        ResourceLocation id = parseItemId(raw);
        if (id == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(id);
        // The registry is not expected to return null for an id parseItemId has already checked;
        // the null check is a second guard.
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    public static String encodeDuration(int amount, TimeUnit unit) {
        // The unit is stored by enum name, not ordinal. Renaming a TimeUnit constant makes older
        // strings fall back to HOURS.
        return Math.max(0, amount) + DURATION_SEPARATOR + unit.name();
    }

    /** Zero when missing or unreadable; a zero-length duration displays as a blank. */
    public static int parseDurationAmount(String raw) {
        if (raw == null || raw.isEmpty()) return 0;
        int split = raw.indexOf(DURATION_SEPARATOR);
        // With no '@', the whole string is treated as the amount. A bare "5" therefore reads as 5
        // hours.
        String amountPart = split >= 0 ? raw.substring(0, split) : raw;
        try {
            // Negative amounts clamp to 0, which displays as a blank.
            return Math.max(0, Integer.parseInt(amountPart.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static TimeUnit parseDurationUnit(String raw) {
        if (raw == null) return TimeUnit.HOURS;
        int split = raw.indexOf(DURATION_SEPARATOR);
        if (split < 0 || split + 1 >= raw.length()) return TimeUnit.HOURS;
        try {
            // valueOf is case-sensitive, so "hours" is unreadable and falls back to HOURS.
            return TimeUnit.valueOf(raw.substring(split + 1).trim());
        } catch (IllegalArgumentException e) {
            return TimeUnit.HOURS;
        }
    }

    /** A string without a readable unit counts in hours. */
    public static long durationTicks(String raw) {
        // The cast to long happens before the multiply, so large amounts don't overflow int. For
        // example, "2@DAYS" gives 2 × 1,728,000 = 3,456,000 ticks.
        return (long) parseDurationAmount(raw) * parseDurationUnit(raw).ticks;
    }

    public static ContractType getType(ItemStack stack) {
        return ContractType.byId(ItemNbt.getOrCreateTag(stack).getInt(KEY_TYPE));
    }

    /**
     * Which party the contract confers its benefit on. 0 = Signer 1, 1 = Signer 2 (the default).
     * It only affects the sentence for types with {@link ContractType#hasRecipient}.
     */
    public static int getBeneficiary(ItemStack stack) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        // A missing key gives Signer 2; any stored non-zero value is read as 1.
        return tag.contains(KEY_BENEFICIARY) ? (tag.getInt(KEY_BENEFICIARY) == 0 ? 0 : 1) : 1;
    }

    public static String getSigner1(ItemStack stack) {
        return ItemNbt.getOrCreateTag(stack).getString(KEY_SIGNER1);
    }

    public static String getSigner2(ItemStack stack) {
        return ItemNbt.getOrCreateTag(stack).getString(KEY_SIGNER2);
    }

    public static boolean isSealed(ItemStack stack) {
        return ItemNbt.getOrCreateTag(stack).getBoolean(KEY_SEALED);
    }

    public static boolean isNotarized(ItemStack stack) {
        return ItemNbt.getOrCreateTag(stack).getBoolean(KEY_NOTARIZED);
    }

    /** Terms may be edited only while no signature has landed. */
    public static boolean areTermsEditable(ItemStack stack) {
        // Only Signer 1 is checked, so a stack with just Signer 2 set still counts as editable.
        return getSigner1(stack).isEmpty();
    }

    public static String getField(ItemStack stack, int index) {
        return ItemNbt.getOrCreateTag(stack).getString(KEY_FIELD_PREFIX + index);
    }

    /**
     * Writes fields for the given type only; the rest are cleared outright.
     */
    public static void writeTerms(ItemStack stack, ContractType type, int beneficiary, String[] fields) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        tag.putInt(KEY_TYPE, type.ordinal());
        // The beneficiary is normalised to 0 or 1 on write, matching getBeneficiary.
        tag.putInt(KEY_BENEFICIARY, beneficiary == 0 ? 0 : 1);
        // Every slot up to MAX_FIELDS is visited. This drops stale values left by a type with more
        // fields, so switching from Trade to Payment clears slot 1.
        for (int i = 0; i < MAX_FIELDS; i++) {
            // A null array, a short array or a null entry removes that slot rather than writing an
            // empty string.
            if (i < type.fieldCount() && fields != null && i < fields.length && fields[i] != null) {
                tag.putString(KEY_FIELD_PREFIX + i, fields[i]);
            } else {
                tag.remove(KEY_FIELD_PREFIX + i);
            }
        }
    }

    private static String nameOrBlank(String name) {
        return name == null || name.isEmpty() ? BLANK : name;
    }

    /** How a field reads inside the sentence: a filled blank shows its value, everything else shows BLANK. */
    public static String fieldDisplay(ItemStack stack, ContractType type, int index) {
        String raw = getField(stack, index);
        // fieldKind throws for an index at or past the type's field count, so callers must stay
        // within fieldCount.
        FieldKind kind = type.fieldKind(index);
        if (kind == FieldKind.ITEM) {
            ResourceLocation id = parseItemId(raw);
            if (id == null) return BLANK;
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null) return BLANK;
            // The hover name is the item's display name, and the count is parsed separately, so
            // the result reads like "8x Iron Ingot".
            return parseItemCount(raw) + "x " + new ItemStack(item).getHoverName().getString();
        }
        if (kind == FieldKind.DURATION) {
            int amount = parseDurationAmount(raw);
            return amount <= 0 ? BLANK : amount + " " + parseDurationUnit(raw).label;
        }
        // Text fields have no parsing; only an empty string becomes BLANK.
        return raw.isEmpty() ? BLANK : raw;
    }

    /**
     * The contract as one sentence; a signature that has not landed yet reads as a blank.
     */
    public static String buildSentence(ItemStack stack) {
        ContractType type = getType(stack);
        String partyA = nameOrBlank(getSigner1(stack));
        String partyB = nameOrBlank(getSigner2(stack));
        int beneficiary = getBeneficiary(stack);
        // The recipient is the beneficiary and the actor is the other party. With the default
        // beneficiary 1, Signer 1 pays, loans or gives to Signer 2.
        String recipient = beneficiary == 0 ? partyA : partyB;
        String actor = beneficiary == 0 ? partyB : partyA;

        switch (type) {
            case NON_AGGRESSION -> {
                // Non-aggression is symmetric, so the beneficiary is not used here.
                return partyA + " and " + partyB + " will not attack each other for " + fieldDisplay(stack, type, 0) + ".";
            }
            case PAYMENT -> {
                return actor + " will pay " + fieldDisplay(stack, type, 0) + " to " + recipient + ".";
            }
            case LOAN -> {
                return actor + " will loan " + fieldDisplay(stack, type, 0) + " to "
                        + recipient + " for " + fieldDisplay(stack, type, 1) + ".";
            }
            case TRADE -> {
                return actor + " will give " + fieldDisplay(stack, type, 0) + " to "
                        + recipient + " in exchange for " + fieldDisplay(stack, type, 1) + ".";
            }
        }
        // Reached only by a ContractType that has no case above.
        return partyA + " and " + partyB + " agree to the above.";
    }
}
