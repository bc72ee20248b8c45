// Stand-in for the Curios mod's entry class: registers the curios inventory attachment and the handlers that tick, equip and drop worn curios.
package top.theillusivec4.curios;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.CuriosInventory;

@Mod(Curios.MODID)
public class Curios {
    public static final String MODID = "curios";

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);

    /** Each living entity's curios, saved with it. Not kept on death: worn curios drop like the rest of the inventory. */
    public static final AttachmentType<CuriosInventory> INVENTORY_TYPE =
            AttachmentType.serializable(holder -> new CuriosInventory((LivingEntity) holder)).build();
    public static final Supplier<AttachmentType<CuriosInventory>> INVENTORY = ATTACHMENTS.register("inventory", () -> INVENTORY_TYPE);

    /** The host constructs this like any mod, with the mod's bus and container. */
    public Curios(IEventBus modBus, ModContainer container) {
        ATTACHMENTS.register(modBus);
        NeoForge.EVENT_BUS.register(Curios.class);
    }

    /** After each tick of a living entity: equip/unequip calls for changed slots, then curioTick for each worn ICurioItem. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || !living.hasData(INVENTORY_TYPE)) return;
        CuriosInventory inventory = living.getData(INVENTORY_TYPE);
        for (ICurioStacksHandler handler : inventory.getCurios().values()) {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                SlotContext context = new SlotContext(handler.getIdentifier(), living, i, false, true);
                ItemStack stack = stacks.getStackInSlot(i);
                ItemStack prev = stacks.getPreviousStackInSlot(i);
                // On a change this only calls equip and unequip; Curios also swaps the item's
                // attribute modifiers and syncs the slot to clients.
                if (!ItemStack.matches(stack, prev)) {
                    if (prev.getItem() instanceof ICurioItem curio && !prev.isEmpty()) curio.onUnequip(context, stack, prev);
                    if (stack.getItem() instanceof ICurioItem curio && !stack.isEmpty()) curio.onEquip(context, prev, stack);
                    stacks.setPreviousStackInSlot(i, stack.copy());
                }
                if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem curio) {
                    curio.curioTick(context, stack);
                }
                // A worn stack also gets its item's inventory tick, as a carried one does (slot -1: no inventory slot).
                if (!stack.isEmpty()) stack.inventoryTick(living.level(), living, -1, false);
            }
        }
    }

    /** A dying entity drops its worn curios (kept when the keepInventory rule is on). */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity living = event.getEntity();
        if (!living.hasData(INVENTORY_TYPE)) return;
        if (living.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        for (ICurioStacksHandler handler : living.getData(INVENTORY_TYPE).getCurios().values()) {
            // Every stack drops here; Curios also applies each item's drop rule and destroys Curse
            // of Vanishing stacks.
            for (IDynamicStackHandler stacks : new IDynamicStackHandler[]{handler.getStacks(), handler.getCosmeticStacks()}) {
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (stack.isEmpty()) continue;
                    event.getDrops().add(new ItemEntity(living.level(), living.getX(), living.getY(), living.getZ(), stack));
                    stacks.setStackInSlot(i, ItemStack.EMPTY);
                }
            }
        }
    }
}
