/*
 * Sword that only the Secrets Supplicant pathway at sequence 4 may hold, and that drains flesh and
 * blood each second. Once a second on the server, inventoryTick checks the holder and charges the
 * cost, and the stack is removed if either fails. A hit adds half-damage magic damage, bleeding,
 * armor wear and a 200-tick degeneration counter kept in the target's persistent data. It also
 * registers the target with the event manager's regular loop, and degenerationTick counts the
 * counter down and takes the armor penalties off and deregisters when it runs out. Swinging
 * discards any barrier entity whose cube holds the eye or is crossed by the 12-block reach line.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.ColoredBoxEntity;
import net.prinovan.lotm.entity.GuardianBoxEntity;
import net.prinovan.lotm.entity.KeyOfStarsProtectiveSealEntity;
import net.prinovan.lotm.entity.MercuryCageEntity;
import net.prinovan.lotm.entity.PurificationHaloBoxEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.Renderer.CullOfSpiritualFleshRenderer;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CullOfSpiritualFleshSword extends SwordItem implements GeoItem{
    /**
     * Built in the constructor from tier, damage and speed but never passed to Properties; it is
     * only the base that createAttributeMap copies.
     */
    private final ItemAttributeModifiers swordAttributes;

    public static final int FLESH_PER_SECOND = 2;
    /**
     * Ticks of degeneration (200 = 10 seconds at 20 ticks per second); every hit resets the
     * counter to this value rather than adding to it.
     */
    public static final int DEGENERATION_DURATION = 200;
    /**
     * Key in the target's persistent data holding the remaining degeneration ticks;
     * degenerationTick removes it once it reaches 0.
     */
    public static final String DEGENERATION_TAG = "cullOfSpiritualFleshDegeneration";
    public static final double REACH = 12.0;
    /**
     * 12 - 3 = 9, added to both interaction ranges, so a base entity range of 3 becomes 12 while
     * holding the sword in the main hand.
     */
    private static final double REACH_BONUS = REACH - 3.0;
    /**
     * How far the swing's search box is inflated when looking for barriers.
     */
    private static final double BARRIER_SEARCH_MARGIN = 48.0;

    /**
     * Fixed ids let applyDegenerationModifiers detect an existing modifier instead of stacking a
     * second one, and let removeDegenerationModifiers find it again.
     */
    private static final UUID DEGENERATION_ARMOR_UUID = UUID.fromString("6d1a4f83-2c95-4e07-9b1e-3a8c5f27d604");
    private static final UUID DEGENERATION_TOUGHNESS_UUID = UUID.fromString("b74e3c19-5f80-42a6-8d13-c0e9a2b57f38");
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CullOfSpiritualFleshSword(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier, Properties pProperties) {
        super(pTier, pProperties);
        this.swordAttributes = SwordItem.createAttributes(pTier, pAttackDamageModifier, pAttackSpeedModifier);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof LivingEntity livingEntity) {
            /*every 20 ticks (every second) on the server side it removes the item if the entity doesnt match the beyonder requirements or if they cannot use 2 flesh and blood each second */
            if (!level.isClientSide() && livingEntity.tickCount % 20 == 0) {
                // Any holder not on this pathway at sequence 4 loses the sword before being
                // charged.
                if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.SECRETSSUPPLICANT.get(), 4)) {
                    removeItemFromSlot(livingEntity, stack);
                } else if (!BeyonderUtil.useFleshAndBlood(livingEntity, FLESH_PER_SECOND)) {
                    removeItemFromSlot(livingEntity, stack);
                }
            }
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    /**
     * Compares stacks by reference, so a hand slot is cleared only if it holds this exact stack.
     * Otherwise players lose it from their inventory, and a non-player holding it elsewhere keeps
     * it.
     */
    private void removeItemFromSlot(LivingEntity entity, ItemStack stack) {
        if (entity.getItemBySlot(EquipmentSlot.MAINHAND) == stack) {
            entity.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        } else if (entity.getItemBySlot(EquipmentSlot.OFFHAND) == stack) {
            entity.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        } else if (entity instanceof Player player) {
            player.getInventory().removeItem(stack);
        }
    }

    @Override
    public boolean hurtEnemy(ItemStack pStack, LivingEntity pTarget, LivingEntity pAttacker) {
        if (!pAttacker.level().isClientSide()) {
            // Degeneration runs before the shadow cut, so the shadow cut happens after its extra
            // damage.
            applyDegeneration(pAttacker, pTarget);
            cutShadow(pAttacker, pTarget);
        }
        return super.hurtEnemy(pStack, pTarget, pAttacker);
    }

    /**
     * Cuts the shadow of a target standing near one, applying Weakness and
     * Ability Weakness for as many ticks as the sword's damage (at least 1).
     */
    private static void cutShadow(LivingEntity attacker, LivingEntity target) {
        if (!BeyonderUtil.closeToShadow(target)) {
            return;
        }
        if (SecretsSupplicantClass.isShadowRuler(target)) {
            // Shadow Rulers are unaffected.
            return;
        }
        // The damage is truncated to whole ticks, e.g. 7.9 gives 7 ticks; anything under 1 gives 0
        // and is raised to 1.
        int lifespanTicks = Math.max(1, (int) BeyonderUtil.getDamage(attacker, ItemInit.CULL_OF_SPIRITUAL_FLESH_SWORD.get()));
        BeyonderUtil.applyMobEffect(target, MobEffects.WEAKNESS, lifespanTicks, 0, true, true);
        BeyonderUtil.applyMobEffect(target, ModEffects.ABILITY_WEAKNESS, lifespanTicks, 0, true, true);
        attacker.sendSystemMessage(Component.literal("Cut " + target.getName().getString() + " 's  shadow.").withStyle(ChatFormatting.GRAY));
    }

    public static void applyDegeneration(LivingEntity attacker, LivingEntity target) {
        float damage = BeyonderUtil.getDamage(attacker, ItemInit.CULL_OF_SPIRITUAL_FLESH_SWORD.get());
        // hurtEnemy follows the main hit, so the target is still in its invulnerability window;
        // clearing it lets this extra half-damage hit land.
        target.invulnerableTime = 0;
        target.hurt(BeyonderUtil.magicSource(attacker, target), damage * 0.5F);
        // applyBleeding is given 200 and 3; the degeneration counter uses its own constant.
        BeyonderUtil.applyBleeding(target, 200, 3);
        CompoundTag tag = target.getPersistentData();
        // putInt overwrites, so repeated hits refresh the counter to 200 instead of extending it.
        tag.putInt(DEGENERATION_TAG, DEGENERATION_DURATION);
        applyDegenerationModifiers(target);
        // From here the degeneration loop entry keeps the counter and modifiers going until
        // degenerationTick deregisters it.
        EventManager.addToRegularLoop(target, EFunctions.CULL_OF_SPIRITUAL_FLESH_DEGENERATION.get());
        // The cast binds before the multiplication: damage 7.9 gives 7 * 3 = 21 durability, and
        // damage 0.4 gives 0, raised to 1.
        int armorDamage = Math.max(1, (int) damage * 3);
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armorPiece = target.getItemBySlot(slot);
            if (!armorPiece.isEmpty()) {
                // Empty slots are skipped; hurtAndBreak may break the piece outright.
                armorPiece.hurtAndBreak(armorDamage, target, slot);
            }
        }
    }

    /**
     * Adds each modifier only when absent, so calling it every tick keeps a single copy.
     * ADD_MULTIPLIED_TOTAL with -0.6 scales the final value by 0.4, e.g. armor 20 becomes 8.
     */
    private static void applyDegenerationModifiers(LivingEntity target) {
        AttributeInstance armor = target.getAttribute(Attributes.ARMOR);
        if (armor != null && armor.getModifier(ModifierIds.of(DEGENERATION_ARMOR_UUID)) == null) {
            armor.addTransientModifier(new AttributeModifier(ModifierIds.of(DEGENERATION_ARMOR_UUID), -0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance toughness = target.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null && toughness.getModifier(ModifierIds.of(DEGENERATION_TOUGHNESS_UUID)) == null) {
            toughness.addTransientModifier(new AttributeModifier(ModifierIds.of(DEGENERATION_TOUGHNESS_UUID), -0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public static void removeDegenerationModifiers(LivingEntity target) {
        AttributeInstance armor = target.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ModifierIds.of(DEGENERATION_ARMOR_UUID));
        }
        AttributeInstance toughness = target.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) {
            toughness.removeModifier(ModifierIds.of(DEGENERATION_TOUGHNESS_UUID));
        }
    }

    /**
     * With the counter at 200, 200 ticks decrement it to 0 and the next tick clears everything.
     * Modifiers are re-added each tick because transient modifiers are not saved with the entity
     * while persistent data is.
     */
    public static void degenerationTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag tag = living.getPersistentData();
        int remaining = tag.getInt(DEGENERATION_TAG);
        // A missing tag reads as 0, so an entity with no counter falls through to the cleanup
        // branch.
        if (remaining >= 1) {
            tag.putInt(DEGENERATION_TAG, remaining - 1);
            applyDegenerationModifiers(living);
        } else {
            tag.remove(DEGENERATION_TAG);
            removeDegenerationModifiers(living);
            EventManager.removeFromRegularLoop(living, EFunctions.CULL_OF_SPIRITUAL_FLESH_DEGENERATION.get());
        }
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!entity.level().isClientSide()) {
            // Only the server discards barriers; the client still runs the default swing.
            cleaveBarriers(entity);
        }
        return super.onEntitySwing(stack, entity);
    }


    /** Barriers this blade can cut through. */
    public static boolean isBarrier(Entity e) {
        return e instanceof GuardianBoxEntity
                || e instanceof KeyOfStarsProtectiveSealEntity
                || e instanceof MercuryCageEntity
                || e instanceof ColoredBoxEntity
                || e instanceof PurificationHaloBoxEntity;
    }

    /**
     * Half-extent of the cube used to test each barrier's volume.
     * GuardianBox / KeyOfStars / ColoredBox / PurificationHalo use their max size;
     * MercuryCage uses scale*0.6.
     */
    private static double barrierRadius(Entity e) {
        if (e instanceof GuardianBoxEntity box) return box.getMaxSize();
        if (e instanceof KeyOfStarsProtectiveSealEntity seal) return seal.getMaxSize();
        if (e instanceof ColoredBoxEntity box) return box.getMaxSize();
        if (e instanceof PurificationHaloBoxEntity box) return box.getMaxSize();
        if (e instanceof MercuryCageEntity cage) return BeyonderUtil.getScale(cage) * 0.6;
        return 1.0;
    }

    /*Any barrier whose volume contains the wielder's eye or intersects the
     * reach of a swing is unmade.*/
    public static void cleaveBarriers(LivingEntity wielder) {
        Vec3 eye = wielder.getEyePosition();
        Vec3 reach = eye.add(wielder.getLookAngle().scale(REACH));
        // The 48-block margin also finds barriers centred well off the swing line whose volume may
        // still reach it. A barrier whose centre lies outside this box is never tested, however
        // large.
        AABB sweep = new AABB(eye, reach).inflate(BARRIER_SEARCH_MARGIN);
        for (Entity entity : BeyonderUtil.getOtherEntitiesInArea(wielder, null, sweep, CullOfSpiritualFleshSword::isBarrier)) {
            double r = barrierRadius(entity);
            AABB hull = new AABB(
                    entity.getX() - r, entity.getY() - r, entity.getZ() - r,
                    entity.getX() + r, entity.getY() + r, entity.getZ() + r);
            // Example: eye at (0,64,0) looking along +X gives reach (12,64,0). A guardian box at
            // (15,64,0) with max size 4 has a hull spanning x 11..19. The segment enters it at x =
            // 11, so it is unmade.
            if (hull.contains(eye) || hull.clip(eye, reach).isPresent()) {
                unmakeBarrier(wielder, entity);
            }
        }
    }

    private static void unmakeBarrier(LivingEntity wielder, Entity barrier) {
        // The halo's owner flag is cleared before the discard; if the owner cannot be resolved,
        // the halo is removed anyway.
        if (barrier instanceof PurificationHaloBoxEntity haloBox && haloBox.getOwnerUUID().isPresent()) {
            // Clear the owner's halo flag.
            LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(haloBox.level(), haloBox.getOwnerUUID().get());
            if (owner != null) {
                owner.getPersistentData().putBoolean("purificationHaloActive", false);
            }
        }
        // Effects are sent only from a ServerLevel; the discard and message below run either way.
        if (barrier.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK, barrier.getX(), barrier.getY(), barrier.getZ(), 60, 1.5, 1.5, 1.5, 0.1);
            serverLevel.playSound(null, barrier.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.5f, 0.5f);
        }
        barrier.discard();
        if (wielder instanceof Player player) {
            // true puts the text on the action bar rather than in chat.
            player.displayClientMessage(Component.literal("Barrier Severed").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    /**
     * Field initializers run before the constructor body sets swordAttributes; Lazy defers
     * createAttributeMap until the first get, so the base modifiers exist by then and the map is
     * built only once.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        // Keeps each base sword modifier with its own slot group before the reach bonuses are
        // added.
        swordAttributes.modifiers().forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        // Both reach bonuses apply to MAINHAND only, so carrying the sword in the off hand gives
        // no extra reach.
        attributeBuilder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), REACH_BONUS, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        attributeBuilder.add(
                Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), REACH_BONUS, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return attributeBuilder.build();
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use up your flesh to create a Black Greatsword with Degeneration properties, causing any enemy hit to lose their defenses mental defenses, have armor be less effective and damaged greatly, and  cause bleeding. Any barrier type abilities can be broken by attacking them with this sword.").withStyle(ChatFormatting.DARK_GRAY));
        tooltipComponents.add(Component.literal("Costs 2 Flesh and Blood every second.").withStyle(ChatFormatting.DARK_GRAY));
        tooltipComponents.add(Component.literal("Cutting an entity that casts a shadow cuts the shadow too, leaving them with Physical Weakness and Ability Weakness I.").withStyle(ChatFormatting.GRAY));
    }

    @NotNull
    @Override
    public Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller's handler always returns STOP, so no animation plays.
        controllers.add(new AnimationController<>(this, "Activation", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created on first request and reused for every later render.
            private CullOfSpiritualFleshRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new CullOfSpiritualFleshRenderer();
                }
                return this.renderer;
            }
        });
    }


}
