/*
 * Models a summonable devil that earns favor points from kills matching every one of its victim
 * preferences, shows its state as a menu icon, and spends those points to summon itself. Death
 * events reach checkAllDevilsForPoint, which tests each devil's preferences and credits the killer
 * through CriminalUtils. getMenuIcon reads the same point total to render progress and tags the
 * stack with the devil id. contactDevil checks the total against the cost, deducts it, then rolls
 * to choose between the two summon methods that subclasses implement.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalUtils;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public abstract class Devil {
    /**
     * A single generator shared by every devil instance and subclass.
     */
    public static final Random RANDOM = new Random();
    protected final String id;
    protected final String name;
    protected final int life;
    /**
     * Every entry must hold for a death to count; an empty set makes allMatch true, so every death
     * would count.
     */
    protected final Set<VictimPreferences> preferences;
    protected final int sequence;
    /**
     * Cost in favor points: contactDevil needs at least this many and removes exactly this many.
     */
    protected final int necessaryPoints;
    protected final Item menuItem;

    protected Devil(String id, String name, int life, Set<VictimPreferences> preferences, int sequence, int necessaryPoints, Item menuItem) {
        this.id = id;
        this.name = name;
        this.life = life;
        this.preferences = preferences;
        this.sequence = sequence;
        this.necessaryPoints = necessaryPoints;
        this.menuItem = menuItem;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLife() {
        return life;
    }

    public Set<VictimPreferences> getPreferences() {
        return preferences;
    }

    public int getSequence() {
        return sequence;
    }

    public int getNecessaryPoints() {
        return necessaryPoints;
    }

    /**
     * allMatch stops at the first preference that fails, so later predicates are not evaluated for
     * that death.
     */
    public boolean matchesPreferences(LivingDeathEvent event) {
        return preferences.stream().allMatch(p -> p.matches(event));
    }

    // Control over the summoned devil is currently a coin flip
    public boolean rollResistance(LivingEntity player) {
        int userSequence = BeyonderUtil.getSequence(player);
        int devilSequence = getSequence();
        // In contactDevil a true result leads to summonDevil and false to summonDevilLoophole,
        // each with even odds from nextBoolean.
        return RANDOM.nextBoolean();
    }

    /**
     * Builds a new stack on each call, so the shown points are read fresh every time; with 3
     * points against a cost of 5 the last lore line reads "Favor point: 3/5".
     */
    public ItemStack getMenuIcon(LivingEntity player) {
        ItemStack icon = new ItemStack(this.menuItem);
        icon.set(DataComponents.CUSTOM_NAME, Component.literal(getName()).withStyle(style -> style.withColor(ChatFormatting.DARK_RED).withItalic(false)));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("Sequence: " + getSequence()).withStyle(style -> style.withColor(ChatFormatting.WHITE).withBold(true).withItalic(false)));
        lore.add(Component.literal(" "));
        lore.add(Component.literal("Victim preferences: ").withStyle(style -> style.withColor(ChatFormatting.WHITE).withBold(true).withItalic(false)));
        // One gray line per preference, in the set's iteration order.
        for (VictimPreferences preference : getPreferences()) {
            lore.add(Component.literal(preference.getDescription()).withStyle(style -> style.withColor(ChatFormatting.GRAY).withItalic(false)));
        }
        lore.add(Component.literal(" "));
        lore.add(Component.literal("Favor point: " + CriminalUtils.getDevilPoints(player, this) + "/" + getNecessaryPoints()).withStyle(style -> style.withColor(ChatFormatting.WHITE).withBold(true).withItalic(false)));
        icon.set(DataComponents.LORE, new ItemLore(lore));

        // The id is written into the stack's tag so the icon carries which devil it represents.
        CompoundTag tag = ItemNbt.getOrCreateTag(icon);
        tag.putString("DevilId", getId());
        return icon;
    }

    /**
     * The order is check, deduct, roll: points are spent before the roll, so the full cost is paid
     * whichever summon follows.
     */
    public void contactDevil(LivingEntity player) {
        int pPoints = CriminalUtils.getDevilPoints(player, this);
        int nPoints = getNecessaryPoints();

        // With fewer points than the cost nothing is deducted or summoned; entities that are not
        // players get no message but return the same way.
        if (pPoints < nPoints) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("Not enough Favor Points.").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        // The full cost is passed, e.g. holding 7 points against a cost of 5 passes 5 here.
        CriminalUtils.removeDevilPoint(player, this, nPoints);
        
        if (rollResistance(player)) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("You have summoned the Devil " + getName() + ", and per your contract, He will aid you.").withStyle(ChatFormatting.RED), true);
            }
            summonDevil(player);
        } else {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("You have summoned the Devil " + getName() + ", but trough a loophole in the contract, you lack control over Him.").withStyle(ChatFormatting.RED), true);
            }
            summonDevilLoophole(player);
        }
    }

    public abstract void summonDevil(LivingEntity player);

    public abstract void summonDevilLoophole(LivingEntity player);
    /**
     * One death can credit several devils, since every devil whose preferences all match gets one
     * addDevilPoint call for the killer.
     */
    public static void checkAllDevilsForPoint(LivingEntity killer, LivingDeathEvent event) {
        // Points are only awarded on the server; on the client the loop is skipped.
        if (event.getEntity().level().isClientSide()) return;
        for (Devil devil : DevilInit.getAllDevils()) {
            if (devil.matchesPreferences(event)) {
                CriminalUtils.addDevilPoint(killer, devil);
            }
        }
    }
}
