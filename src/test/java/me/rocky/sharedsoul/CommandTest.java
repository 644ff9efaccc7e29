package me.rocky.sharedsoul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;

/** Start, /soulreload, /soultoggle, /soulinfo and the placeholders. */
class CommandTest extends StandInServerTest {

    @Test
    void startWritesConfigOpensDatabaseAndRegistersCommands() throws Exception {
        String config = Files.readString(configFile());
        // The generated config must hold these default values and the default death message.
        assertTrue(config.contains("inventory: 2") && config.contains("potions: 1") && config.contains("[Player name] has died!"));
        assertTrue(Files.exists(folder.toPath().resolve("plugins/SharedSoul/sharedsoul.db")));
        // The console is not a player, so /soulinfo refuses it.
        assertTrue(run("soulinfo").contains("This command can only be used by players!"));

        // A key the owner removed comes back; a value the owner edited stays.
        editConfig("  reloaded: '&aConfiguration reloaded!'\n", "");
        editConfig("prefix: '&c[SharedSoul]&r '", "prefix: '[Soul] '");
        restart();
        assertTrue(Files.readString(configFile()).contains("Configuration reloaded!"));
        // The edited prefix survives the restart and is combined with the restored reloaded
        // message.
        assertTrue(run("soulreload").contains("[Soul] Configuration reloaded!"));
    }

    @Test
    void soulReloadNeedsAdminAndUsesTheReloadedMessages() throws Exception {
        // Only Alex is made op, so the permission check fails for Bob.
        run("join Alex", "join Bob", "op Alex");
        editConfig("Configuration reloaded!", "Souls reloaded!");
        assertTrue(run("as Alex soulreload").contains("[to Alex] [SharedSoul] Souls reloaded!"));
        assertTrue(run("as Bob soulreload").contains("[to Bob] [SharedSoul] You don't have permission to do that!"));
    }

    @Test
    void soulToggleIsStoredAcrossRestartsAndAnswersBadUse() throws Exception {
        run("join Alex");
        // The type matches regardless of case, and the reply capitalises only its first letter: XP
        // becomes Xp.
        assertTrue(run("as Alex soultoggle XP").contains("[to Alex] [SharedSoul] Xp sync disabled for you!"));
        restart();
        run("join Alex");
        assertTrue(run("as Alex soulinfo").contains("XP Sync: Disabled"));
        assertTrue(run("as Alex soultoggle xp").contains("Xp sync enabled for you!"));

        assertTrue(run("as Alex soultoggle").contains("Usage: /soultoggle <health|hunger|inventory|xp|potions>"));
        assertTrue(run("as Alex soultoggle fly").contains("Invalid sync type."));
        assertTrue(run("soultoggle xp").contains("This command can only be used by players!"));
    }

    @Test
    void soulInfoShowsTheSharedSoul() {
        // Alex drops to 15.6 health, and Bob's soulinfo shows it rounded to 16, which proves the
        // state is shared.
        run("join Alex", "join Bob", "damage Alex 4.4", "level Alex 7", "effect Alex speed 10 0");
        String info = run("as Bob soulinfo");
        for (String line : new String[] {"Health: 16", "Hunger: 20", "Level: 7", "Deaths: 0", "Potion Effects: 1",
                "Online Players: 2", "Heart Sync: Enabled", "Potion Sync: Enabled"}) {
            assertTrue(info.contains(line), line);
        }
    }

    @Test
    void placeholdersAnswerThroughPlaceholderApi() {
        run("join Alex", "damage Alex 5", "food Alex 12", "exp Alex 3", "effect Alex speed 10 0", "join Bob");
        // An unknown sharedsoul parameter and a different identifier with no expansion are both
        // left exactly as written.
        assertEquals("15.0 15 20 12 5.0 43 1 2 Alex %sharedsoul_nope% %other_health%", PlaceholderAPI.setPlaceholders(player("Bob"),
                "%sharedsoul_health% %sharedsoul_health_rounded% %sharedsoul_max_health% %sharedsoul_hunger% "
                        + "%sharedsoul_saturation% %sharedsoul_xp% %sharedsoul_potion_count% %sharedsoul_player_count% "
                        + "%sharedsoul_last_change_source% %sharedsoul_nope% %other_health%"));
        // Through /papi parse the placeholders are resolved for Alex. A new database starts the
        // death count at 0.
        assertTrue(run("papi parse Alex level %sharedsoul_level% deaths %sharedsoul_deaths%").contains("level 0 deaths 0"));
    }
}
