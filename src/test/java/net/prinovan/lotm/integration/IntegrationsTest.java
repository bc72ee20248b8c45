/*
 * Drives each other mod's hook through that mod's own API against the test host. JEI loads the
 * plugin class by name, and the tests read categories, recipes, catalysts and slot layouts back
 * out of JEI's loader. Curios slots are read and written through the player's curios inventory.
 * The Xaero radar wrapper is fed the client level's render list. The Corpse hook is checked by
 * scanning the server level for a corpse bound to the player's UUID. Each test that adds players,
 * entities or morphs, or changes the client level or a game rule, undoes it in a finally block, so
 * nothing carries into later tests on the same host.
 */
package net.prinovan.lotm.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import de.maxhenkel.corpse.entities.CorpseEntity;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.load.PluginLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.compat.JEI.CondensationChamberCategory;
import net.prinovan.lotm.compat.JEI.LOTMJEIPlugin;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.integration.xaero.XaeroRadarDisguise;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Capabilities.MorphCapabilities;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Job 13: the other mods' hooks, each joined through that mod's own entry point. */
class IntegrationsTest {

    /**
     * Looks up the named Curios slot group on the player and returns its stack handler. Both
     * orElseThrow calls make a missing curios inventory or an unknown slot name fail the test at
     * once rather than hand back null. The tests only ever use slot index 0 of the returned
     * handler.
     */
    private static IDynamicStackHandler curioSlot(ServerPlayer player, String slot) {
        return CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler(slot).orElseThrow().getStacks();
    }

    private static PluginLoader loadJei() throws ReflectiveOperationException {
        assertTrue(LOTMJEIPlugin.class.isAnnotationPresent(JeiPlugin.class));
        PluginLoader jei = new PluginLoader();
        jei.loadClasses(List.of(LOTMJEIPlugin.class.getName()));
        return jei;
    }

    /** Job 13: JEI loads the plugin: both categories, the chamber's recipes laid out, the chamber as catalyst. */
    @Test
    void jeiPluginShowsTheCondensationChamber() throws ReflectiveOperationException {
        // The host is started before JEI loads, because the recipe list depends on the client
        // having a level, as jeiWithoutALevelHasNoRecipes shows.
        TestHost.host();
        PluginLoader jei = loadJei();

        // The count covers both categories the plugin registers; the other one is the item-variant
        // category checked in JeiVariantsTest.
        assertEquals(2, jei.getCategories().size());
        List<CondensationChamberRecipe> recipes = jei.getRecipes(CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE);
        // The chamber has exactly two recipes, so adding or removing a chamber recipe changes this
        // count.
        assertEquals(2, recipes.size());
        // Catalyst index 0 must be the chamber block's item, which is the station JEI shows beside
        // these recipes.
        assertEquals(BlockInit.CONDENSATION_CHAMBER.get().asItem(),
                jei.getCatalysts(CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE).get(0).getItem());

        // getResultItem is given null for its registry access argument. The hydrosol recipe is
        // picked out by its output, so the test does not depend on the order in which recipes are
        // listed.
        CondensationChamberRecipe hydrosol = recipes.stream()
                .filter(r -> r.getResultItem(null).is(ItemInit.GOAT_BEARD_HYDROSOL.get())).findFirst().orElseThrow();
        // layOut returns the slots the category places, in placement order. Index 1 must hold the
        // water bucket and the last slot must be the output, so reordering slots in the category
        // breaks these indices.
        List<PluginLoader.Slot> slots = jei.layOut(CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE, hydrosol);
        assertTrue(slots.get(1).stacks().get(0).is(Items.WATER_BUCKET));
        PluginLoader.Slot output = slots.get(slots.size() - 1);
        assertEquals(RecipeIngredientRole.OUTPUT, output.role());
        assertTrue(output.stacks().get(0).is(ItemInit.GOAT_BEARD_HYDROSOL.get()));
    }

    /** Before the client is in a level there are no recipes to read, so JEI gets the categories alone. */
    @Test
    void jeiWithoutALevelHasNoRecipes() throws ReflectiveOperationException {
        TestHost.host();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Clearing the client level makes the plugin see a client that is not yet in a world. The
        // old level is put back in finally, so later tests still have one even if an assertion
        // fails.
        mc.level = null;
        try {
            PluginLoader jei = loadJei();
            assertEquals(2, jei.getCategories().size());
            // The categories still register, but the chamber's recipe list comes back empty
            // instead of the load failing.
            assertTrue(jei.getRecipes(CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE).isEmpty());
        } finally {
            mc.level = level;
        }
    }

    /**
     * Curios: the flesh and blood cloak ability puts the cloak on the back, and while worn the
     * cloak feeds on flesh and blood and keeps the damage cut going; the client draws it there.
     */
    @Test
    void fleshCloakWornOnTheBackFeedsTheCut() {
        ServerPlayer player = TestHost.player("CloakWearer");
        try {
            // A sequence 6 Secrets Supplicant with 2000 spirituality and 50 flesh and blood meets
            // every condition for the cloak to stay worn. fleshCloakComesOffWhereItCannotStay
            // takes these conditions away one at a time.
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6);
            BeyonderUtil.setSpirituality(player, 2000);
            BeyonderUtil.addFleshAndBlood(player, 50);
            // The total is read after adding, so the later drop is measured from the real starting
            // value, whatever the player held before.
            int flesh = BeyonderUtil.getFleshAndBlood(player);
            // Using the FLESH_AND_BLOOD_CLOAK item puts a different item, FLESH_CLOAK, into slot 0
            // of the Curios back slot.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.FLESH_AND_BLOOD_CLOAK.get()));
            player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
            assertTrue(curioSlot(player, "back").getStackInSlot(0).is(ItemInit.FLESH_CLOAK.get()));

            // One second of ticks lets the worn cloak's tick run. Afterwards it must still be
            // worn, must have eaten flesh and blood, and must have set the
            // fleshAndBloodCloakDamage counter in persistent data above zero.
            TestHost.tick(20);

            assertTrue(curioSlot(player, "back").getStackInSlot(0).is(ItemInit.FLESH_CLOAK.get()));
            assertTrue(BeyonderUtil.getFleshAndBlood(player) < flesh);
            assertTrue(player.getPersistentData().getInt("fleshAndBloodCloakDamage") > 0);
            // A renderer registered for FLESH_CLOAK is what lets the client draw it on the back.
            assertTrue(CuriosRendererRegistry.getRenderer(ItemInit.FLESH_CLOAK.get()).isPresent());
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /** The cloak only stays on the back of one who can use it and can pay for it. */
    @Test
    void fleshCloakComesOffWhereItCannotStay() {
        // Each of the three players lacks one condition. One wears the cloak in the hands slot
        // instead of the back, one is not a Beyonder, and one is a Beyonder with spirituality but
        // no flesh and blood. Only the starved player's messages are captured.
        List<String> messages = new ArrayList<>();
        ServerPlayer inHands = TestHost.player("CloakInHands");
        ServerPlayer mortal = TestHost.player("CloakMortal");
        ServerPlayer starved = TestHost.player("CloakStarved", messages);
        try {
            BeyonderUtil.setPathwayAndSequence(inHands, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6);
            BeyonderUtil.setPathwayAndSequence(starved, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6);
            BeyonderUtil.setSpirituality(starved, 2000);
            curioSlot(inHands, "hands").setStackInSlot(0, new ItemStack(ItemInit.FLESH_CLOAK.get()));
            curioSlot(mortal, "back").setStackInSlot(0, new ItemStack(ItemInit.FLESH_CLOAK.get()));
            curioSlot(starved, "back").setStackInSlot(0, new ItemStack(ItemInit.FLESH_CLOAK.get()));

            // After one second the cloak must be gone from all three slots, each for its own
            // reason.
            TestHost.tick(20);

            assertTrue(curioSlot(inHands, "hands").getStackInSlot(0).isEmpty());
            assertTrue(curioSlot(mortal, "back").getStackInSlot(0).isEmpty());
            assertTrue(curioSlot(starved, "back").getStackInSlot(0).isEmpty());
            // The message list itself is the failure text, so the messages the player actually got
            // show up when the assertion fails.
            assertTrue(messages.contains("Not enough Flesh and Blood"), messages.toString());
        } finally {
            for (ServerPlayer p : List.of(inHands, mortal, starved)) TestHost.server().getPlayerList().remove(p);
        }
    }

    /**
     * Xaero: the radar's entity list shows a morphed mob as its disguise, while the camera entity
     * keeps its own form even when morphed.
     */
    @Test
    void xaeroRadarSeesTheDisguise() {
        TestHost.host();
        Minecraft mc = Minecraft.getInstance();
        // The zombie is created on the client level and added there directly, because the radar
        // wrapper reads the client's render list, not the server's.
        Zombie zombie = new Zombie(EntityType.ZOMBIE, mc.level);
        mc.level.addEntity(zombie);
        try {
            // As the status packet leaves them on the client's copies.
            MorphCapabilities.MORPH.getFrom(zombie).orElseThrow().setMorph(EntityType.ARMOR_STAND, false);
            // The client player is morphed as well, to check that the camera entity keeps its own
            // form.
            MorphCapabilities.MORPH.getFrom(mc.player).orElseThrow().setMorph(EntityType.PIG, false);

            List<Entity> radar = new ArrayList<>();
            // wrap takes the entities the client would render and yields what the radar should
            // list. The result is copied into a list so contains can be asserted on it.
            XaeroRadarDisguise.wrap(mc.level.entitiesForRendering()).forEach(radar::add);

            // The player is listed as itself despite the pig morph. The zombie is not listed
            // itself but as an entity of armor-stand type.
            assertTrue(radar.contains(mc.player));
            assertFalse(radar.contains(zombie));
            assertTrue(radar.stream().anyMatch(e -> e.getType() == EntityType.ARMOR_STAND));
        } finally {
            // Setting each morph back to null before the zombie is discarded leaves the client
            // player unmorphed for later tests.
            MorphCapabilities.MORPH.getFrom(mc.player).orElseThrow().setMorph(null, false);
            MorphCapabilities.MORPH.getFrom(zombie).orElseThrow().setMorph(null, false);
            zombie.discard();
        }
    }

    /**
     * Scans every entity in the player's server level and returns the first CorpseEntity whose
     * corpse UUID equals the player's UUID. It returns null when there is none, which
     * keepInventoryLeavesNoCorpse asserts on.
     */
    private static CorpseEntity corpseOf(ServerPlayer player) {
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity instanceof CorpseEntity corpse && player.getUUID().equals(corpse.getCorpseUUID())) return corpse;
        }
        return null;
    }

    /**
     * Corpse: a Corpse Collector who reincarnates leaves a corpse holding what they carried and
     * wore, and carries on empty-handed.
     */
    @Test
    void reincarnatedCorpseCollectorLeavesACorpse() {
        ServerPlayer player = TestHost.player("Reincarnator");
        CorpseEntity corpse = null;
        try {
            // A sequence 4 Corpse Collector is the one whose death becomes a reincarnation. The
            // diamond in the main inventory and the tinder in the Curios hands slot check that
            // both kinds of inventory end up in the corpse.
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.CORPSECOLLECTOR.get(), 4);
            player.getInventory().add(new ItemStack(Items.DIAMOND));
            curioSlot(player, "hands").setStackInSlot(0, new ItemStack(ItemInit.TINDER.get()));

            // A generic kill for Float.MAX_VALUE damage is lethal, so finding the player still
            // alive afterwards shows the reincarnation path took over the death.
            player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);

            assertTrue(player.isAlive());
            corpse = corpseOf(player);
            assertTrue(corpse != null, "no corpse");
            assertTrue(corpse.getItems().stream().anyMatch(s -> s.is(Items.DIAMOND)));
            assertTrue(corpse.getItems().stream().anyMatch(s -> s.is(ItemInit.TINDER.get())));
            // The main inventory and the Curios slot must both be emptied, so each item exists
            // only in the corpse and is not duplicated.
            assertFalse(player.getInventory().contains(new ItemStack(Items.DIAMOND)));
            assertTrue(curioSlot(player, "hands").getStackInSlot(0).isEmpty());
        } finally {
            // The corpse stays null when an assertion fails before the lookup, so it is discarded
            // only if it was found.
            if (corpse != null) corpse.discard();
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /** With keepInventory on, nothing is taken from the player and no corpse is left. */
    @Test
    void keepInventoryLeavesNoCorpse() {
        ServerPlayer player = TestHost.player("KeepingReincarnator");
        // The rule object is fetched before the try, so finally can switch keepInventory back off
        // even when an assertion fails.
        GameRules.BooleanValue keep = player.serverLevel().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
        try {
            keep.set(true, TestHost.server());
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.CORPSECOLLECTOR.get(), 4);
            player.getInventory().add(new ItemStack(Items.DIAMOND));

            player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);

            assertTrue(player.isAlive());
            // With keepInventory on, no corpse is made and the diamond stays with the player.
            assertEquals(null, corpseOf(player));
            assertTrue(player.getInventory().contains(new ItemStack(Items.DIAMOND)));
        } finally {
            keep.set(false, TestHost.server());
            TestHost.server().getPlayerList().remove(player);
        }
    }
}
