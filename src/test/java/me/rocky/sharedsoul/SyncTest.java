/*
 * Checks that each kind of player state the plugin shares reaches the other online players,
 * driving the server through console lines. The shared state covers health, hunger with
 * saturation, experience and level, inventory, potions, fire, advancements and deaths. Later tests
 * check how cancelled events, per-player toggles, config switches and the debug setting affect
 * that sharing. Where timing matters, tests call server.run and tick by hand, because run adds 20
 * ticks and would hide a delayed copy. The shared helper reads the plugin's state through
 * placeholders with no player.
 */
package me.rocky.sharedsoul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Join, quit, each kind of shared state and the shared death, then the toggles and settings they rest on. */
class SyncTest extends StandInServerTest {

    private String contents(String name) {
        // Arrays.toString lets two whole inventories be compared slot by slot in one assertion.
        return Arrays.toString(player(name).getInventory().getContents());
    }

    private String shared(String placeholder) {
        // Passing null checks that these placeholders answer from the shared state rather than
        // from any player.
        return PlaceholderAPI.setPlaceholders(null, "%sharedsoul_" + placeholder + "%");
    }

    @Test
    void joinerGetsTheSharedStateOrSeedsTheInventory() {
        run("join Alex", "damage Alex 4", "food Alex 15", "level Alex 3", "click Alex 0 dirt 2", "join Bob");
        Player bob = player("Bob");
        assertEquals(16, bob.getHealth());
        assertEquals(15, bob.getFoodLevel());
        assertEquals(3, bob.getLevel());
        // Bob joined after all of Alex's changes, so he must receive them on join.
        assertEquals(contents("Alex"), contents("Bob"));

        // After a reload with nobody online the shared inventory is empty: the next joiner seeds it.
        run("quit Alex", "quit Bob", "soulreload", "join Bob", "join Carl");
        // Bob joins first into the emptied state, and his own dirt, copied earlier, becomes the
        // shared inventory that Carl then receives.
        assertEquals("DIRT x2", String.valueOf(player("Carl").getInventory().getItem(0)));

        // A reload with players online seeds the state from one of them, armour included.
        run("click Carl 38 iron_chestplate 1", "soulreload", "join Dave");
        // Slot 38 is the chest armour slot of a player inventory, and the reload copies it too.
        assertEquals("IRON_CHESTPLATE x1", String.valueOf(player("Dave").getInventory().getItem(38)));
    }

    @Test
    void quitterStateBecomesShared() {
        run("join Alex", "join Bob");
        // Health is set directly rather than through an event, so only the quit can carry the 7
        // into the shared state.
        player("Bob").setHealth(7);
        run("quit Bob");
        assertEquals("7.0", shared("health"));
    }

    @Test
    void damageAndRegainReachTheOthers() {
        run("join Alex", "join Bob", "damage Alex 4");
        // 20 minus 4 gives 16 for Bob as well. Bob's 2.5 regain then brings Alex to 18.5.
        assertEquals(16, player("Bob").getHealth());
        run("heal Bob 2.5");
        assertEquals(18.5, player("Alex").getHealth());
    }

    /** Another plug-in, such as a protected area, that cancels every damage, regain and food change. */
    public static class Protection implements Listener {

        @EventHandler
        public void onDamage(EntityDamageEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onRegain(EntityRegainHealthEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onFood(FoodLevelChangeEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void changesCancelledByAnotherPluginStayOutOfTheSharedState() {
        run("join Alex", "join Bob", "damage Alex 4");
        // Protection is added after the first damage, so the 16 health from before is already
        // shared.
        server.getPluginManager().registerEvents(new Protection(), server.getPluginManager().getPlugin("SharedSoul"));
        run("damage Alex 5", "heal Bob 2", "food Alex 3");
        // Neither the 5 damage nor the 2 regain applies, so both players stay at 16, and Bob keeps
        // the starting food of 20.
        assertEquals(16, player("Alex").getHealth());
        assertEquals(16, player("Bob").getHealth());
        assertEquals(20, player("Bob").getFoodLevel());
    }

    @Test
    void hungerReachesTheOthers() {
        run("join Alex", "join Bob");
        // Saturation is set without an event, so it reaches Bob only because the food change
        // carries it along.
        player("Alex").setSaturation(2.5f);
        run("food Alex 9");
        assertEquals(9, player("Bob").getFoodLevel());
        assertEquals(2.5f, player("Bob").getSaturation());
    }

    @Test
    void expAfterATickAndLevelReachTheOthers() {
        run("join Alex", "join Bob");
        server.run("exp Alex 3");
        // The exp copy waits one tick: right after the line, Bob still has 0.
        assertEquals(0, player("Bob").getExp());
        server.getScheduler().tick(1);
        // Exp is a float fraction of a level, hence the small tolerance.
        assertEquals(player("Alex").getExp(), player("Bob").getExp(), 1e-6);
        run("level Alex 12");
        assertEquals(12, player("Bob").getLevel());
    }

    @Test
    void sharedDeathKillsEveryoneOnceAndIsCounted() throws Exception {
        run("join Alex", "join Bob", "click Bob 0 dirt 1", "level Bob 4");
        // 25 damage exceeds the full 20 health.
        String output = run("damage Alex 25");
        assertTrue(output.contains("[to Bob] Alex has died! All souls fall together..."));
        // The usual death line for Alex must not be printed.
        assertFalse(output.contains("Alex died"));
        assertTrue(output.contains("Bob respawned"));
        // Bob dies along with Alex, so he loses his level and his dirt.
        assertEquals(0, player("Bob").getLevel());
        assertNull(player("Alex").getInventory().getItem(0));
        assertNull(player("Bob").getInventory().getItem(0));
        assertEquals("1", shared("deaths"));

        restart();
        run("join Alex", "join Bob");
        // The count of 1 is read back from the database after the restart.
        assertEquals("1", shared("deaths"));
        editConfig("death-message:\n    enabled: true", "death-message:\n    enabled: false");
        output = run("soulreload", "damage Bob 25");
        // With the death message off, the second shared death prints no message but still raises
        // the count to 2.
        assertFalse(output.contains("has died"));
        assertTrue(output.contains("Alex respawned"));
        assertEquals("2", shared("deaths"));
    }

    @Test
    void fireReachesTheOthers() {
        run("join Alex", "join Bob", "burn Alex 100");
        assertEquals(100, player("Bob").getFireTicks());
    }

    @Test
    void potionsReachTheOthersAfterTheDelay() throws Exception {
        // With potions set to 2, Bob's effects still differ after 3 ticks and match after the 4th.
        // Bob's own haste is replaced, not kept.
        editConfig("potions: 1", "potions: 2");
        run("soulreload", "join Alex", "join Bob");
        player("Bob").addPotionEffect(new PotionEffect(new PotionEffectType("HASTE"), 100, 0));
        server.run("effect Alex speed 30 1");
        server.getScheduler().tick(3);
        assertNotEquals(player("Alex").getActivePotionEffects(), player("Bob").getActivePotionEffects());
        server.getScheduler().tick(1);
        assertEquals(player("Alex").getActivePotionEffects(), player("Bob").getActivePotionEffects());
    }

    @Test
    void everyInventoryChangeReachesTheOthersAfterTheDelay() {
        run("join Alex", "join Bob");
        for (String line : new String[] {"click Alex 1 stone 2", "pickup Alex dirt 1", "drop Alex 1", "held Alex 0",
                "swap Alex", "craft Alex stick 4"}) {
            // Clearing Bob first makes each line prove its own copy. The copy arrives on the 4th
            // tick and not before.
            player("Bob").getInventory().clear();
            server.run(line);
            server.getScheduler().tick(3);
            assertNotEquals(contents("Alex"), contents("Bob"), line);
            server.getScheduler().tick(1);
            assertEquals(contents("Alex"), contents("Bob"), line);
        }
    }

    @Test
    void advancementReachesTheOthers() {
        run("join Alex", "join Bob", "advance Alex story/mine_stone");
        // An empty list of remaining criteria means Bob holds the whole advancement.
        assertTrue(player("Bob").getAdvancementProgress(new Advancement("story/mine_stone")).getRemainingCriteria().isEmpty());
    }

    @Test
    void ownToggleKeepsAPlayerOutUntilTurnedBackOn() {
        // Bob's own toggle keeps Alex's damage away from him.
        run("join Alex", "join Bob", "as Bob soultoggle health", "damage Alex 5");
        assertEquals(20, player("Bob").getHealth());
        run("as Bob soultoggle health");
        // Turning the toggle back on brings Bob to the shared 15 without another damage line.
        assertEquals(15, player("Bob").getHealth());
    }

    @Test
    void globalSwitchOffAfterReloadStopsThatSync() throws Exception {
        run("join Alex", "join Bob");
        // The edited config changes nothing until soulreload runs.
        editConfig("hunger:\n    enabled: true", "hunger:\n    enabled: false");
        run("soulreload", "food Alex 4");
        assertEquals(20, player("Bob").getFoodLevel());
    }

    @Test
    void debugLogsEachUpdate() throws Exception {
        editConfig("debug:\n  enabled: false", "debug:\n  enabled: true");
        run("soulreload", "join Alex");
        // 20 minus 1 gives the 19.0 in the debug line.
        assertTrue(run("damage Alex 1").contains("[SharedSoul] [DEBUG] Health updated to 19.0 by Alex"));
    }
}
