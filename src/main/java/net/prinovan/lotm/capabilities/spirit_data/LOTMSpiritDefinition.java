package net.prinovan.lotm.capabilities.spirit_data;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Contract every spirit must fulfil.
 * <p>
 * Holds the spirit's display data (name, icon, style, description), its passive
 * settings and the hooks for interaction, passive ticking and removal.
 */
public abstract class LOTMSpiritDefinition {

    // Static data that never changes across instances.

    private final String             name;
    private final String             id;
    private final SPIRIT_TYPE        type;
    private final Item               icon;
    private final ChatFormatting     style;
    private final String             description;
    private final boolean            hasPassive;
    /**
     * The cost is stored here; this class never applies or checks it.
     */
    private final int                passiveTickCost;

    public LOTMSpiritDefinition(String name, String id, SPIRIT_TYPE type, Item icon, ChatFormatting style, String description, boolean hasPassive, int passiveTickCost) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.icon = icon;
        this.style = style;
        this.description = description;
        this.hasPassive = hasPassive;
        this.passiveTickCost = passiveTickCost;
    }

    /**
     * NATURAL and DECEASED are the two spirit kinds.
     */
    public enum SPIRIT_TYPE {
        NATURAL, DECEASED
    }

    public String getName() {return name;}
    public String getId() {return id;}
    public SPIRIT_TYPE getSpirityType() {return type;}
    public Item getIcon() {
        return icon;
    }
    /**
     * Returns a new one-count stack on every call, so callers may modify it.
     */
    public ItemStack getIconStack() {
        return new ItemStack(icon);
    }
    public ChatFormatting getSpiritStyle() {
        return style;
    }
    public String getDescription() {
        return description;
    }
    public boolean hasPassive() {return hasPassive;}
    public int getPassiveTickCost() {return passiveTickCost;}

    // Behaviour hooks

    /**
     * Called when the spirit is interacted with, e.g. by right-clicking its item.
     */
    public abstract void interact(LivingEntity player);

    /**
     * Called on each tick while the spirit's passive is active.
     */
    public abstract void passiveTick(LivingEntity player);

    /**
     * Called when this definition is removed. Should clean up passives or anything else.
     */
    public abstract void removeTick(LivingEntity player);
}
