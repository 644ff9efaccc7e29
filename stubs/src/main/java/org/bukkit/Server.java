package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Paper server and its console: it loads every plugin.yml on the class path the way
 * Paper does, then runs console lines (README), each followed by 20 ticks. It is also the console's
 * CommandSender, which holds every permission.
 */
public class Server implements CommandSender {

    private static final Set<String> PLAYER_LINES = Set.of("quit", "op", "as", "status", "damage", "heal", "food",
            "exp", "level", "burn", "effect", "pickup", "drop", "click", "craft", "held", "swap", "advance");

    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Player> online = new ArrayList<>();

    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
            server.getScheduler().tick(20);
        }
        server.stop();
    }

    /** Constructs each plugin.yml's main class, registers its commands, then enables every plug-in. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        for (URL url : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))) {
            PluginDescriptionFile description = new PluginDescriptionFile(url);
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(root, "plugins/" + description.getName()));
            description.getCommands().keySet().forEach(name -> commands.put(name, new Command()));
            pluginManager.addPlugin(plugin);
        }
        // Enables plug-ins in class-path order after all are loaded. Paper instead orders them by
        // each plugin.yml's depend and softdepend lists.
        pluginManager.getPlugins().forEach(JavaPlugin::onEnable);
    }

    public void stop() {
        // Only disables the plug-ins, so online players get no quit event. Paper's shutdown
        // disconnects each player and fires one.
        pluginManager.getPlugins().forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line (README); it does not advance the ticks. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].isEmpty()) return;
            if (words[0].equals("join")) {
                join(words[1]);
            } else if (!PLAYER_LINES.contains(words[0])) {
                dispatch(this, words[0], Arrays.copyOfRange(words, 1, words.length));
            } else {
                Player player = getPlayerExact(words[1]);
                if (player == null) {
                    print(words[1] + " is not online");
                } else {
                    play(player, words);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            print("Bad arguments: " + line);
        }
    }

    private void join(String name) {
        Player player = players.computeIfAbsent(name, key -> new Player(this, key));
        if (online.contains(player)) {
            print(name + " is already online");
            return;
        }
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** Fires the line's event, then changes the player with what the event holds, unless it was cancelled. */
    private void play(Player player, String[] words) {
        PlayerInventory inventory = player.getInventory();
        switch (words[0]) {
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                online.remove(player);
            }
            case "op" -> player.setOp(true);
            case "as" -> dispatch(player, words[2], Arrays.copyOfRange(words, 3, words.length));
            case "status" -> print(player.status());
            case "damage" -> {
                EntityDamageEvent event = pluginManager.callEvent(new EntityDamageEvent(player, Double.parseDouble(words[2])));
                if (!event.isCancelled()) player.setHealth(Math.max(0, player.getHealth() - event.getFinalDamage()));
            }
            case "heal" -> {
                EntityRegainHealthEvent event = pluginManager.callEvent(new EntityRegainHealthEvent(player, Double.parseDouble(words[2])));
                if (!event.isCancelled()) player.setHealth(Math.min(player.getHealth() + event.getAmount(), player.getMaxHealth()));
            }
            case "food" -> {
                FoodLevelChangeEvent event = pluginManager.callEvent(new FoodLevelChangeEvent(player, Integer.parseInt(words[2])));
                if (!event.isCancelled()) player.setFoodLevel(event.getFoodLevel());
            }
            case "exp" -> player.giveExp(pluginManager.callEvent(new PlayerExpChangeEvent(player, Integer.parseInt(words[2]))).getAmount());
            case "level" -> {
                // Fires before the level changes, so getLevel during the event still gives the old
                // level. Paper fires this event after the change.
                pluginManager.callEvent(new PlayerLevelChangeEvent(player, Integer.parseInt(words[2])));
                player.setLevel(Integer.parseInt(words[2]));
            }
            case "burn" -> {
                // A cancelled event still lets the change through here and for potion, pickup,
                // drop, click, craft, held-slot and swap lines. In Paper, cancelling any of these
                // events stops the change.
                pluginManager.callEvent(new EntityCombustEvent(player));
                player.setFireTicks(Integer.parseInt(words[2]));
            }
            case "effect" -> {
                pluginManager.callEvent(new EntityPotionEffectEvent(player));
                player.addPotionEffect(new PotionEffect(new PotionEffectType(words[2].toUpperCase()),
                        Integer.parseInt(words[3]) * 20, Integer.parseInt(words[4])));
            }
            case "pickup" -> {
                pluginManager.callEvent(new PlayerAttemptPickupItemEvent(player));
                inventory.setItem(inventory.firstEmpty(), item(words, 2));
            }
            case "drop" -> {
                pluginManager.callEvent(new PlayerDropItemEvent(player));
                inventory.setItem(Integer.parseInt(words[2]), null);
            }
            case "click" -> {
                pluginManager.callEvent(new InventoryClickEvent(player));
                inventory.setItem(Integer.parseInt(words[2]), item(words, 3));
            }
            case "craft" -> {
                pluginManager.callEvent(new CraftItemEvent(player));
                inventory.setItem(inventory.firstEmpty(), item(words, 2));
            }
            case "held" -> {
                pluginManager.callEvent(new PlayerItemHeldEvent(player));
                inventory.setHeldItemSlot(Integer.parseInt(words[2]));
            }
            case "swap" -> {
                pluginManager.callEvent(new PlayerSwapHandItemsEvent(player));
                ItemStack mainHand = inventory.getItem(inventory.getHeldItemSlot());
                inventory.setItem(inventory.getHeldItemSlot(), inventory.getItem(40));
                inventory.setItemInOffHand(mainHand);
            }
            case "advance" -> {
                Advancement advancement = new Advancement(words[2]);
                player.getAdvancementProgress(advancement).awardCriteria(words[2]);
                pluginManager.callEvent(new PlayerAdvancementDoneEvent(player, advancement));
            }
        }
    }

    private static ItemStack item(String[] words, int from) {
        return new ItemStack(words[from].toUpperCase(), Integer.parseInt(words[from + 1]));
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        Command command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else {
            command.execute(sender, label, args);
        }
    }

    /**
     * A permission declared in a plugin.yml follows its default (true, false, op, not op); any
     * other needs op.
     */
    public boolean hasPermission(String name, boolean op) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            Map<String, Object> permission = plugin.getDescription().getPermissions().get(name);
            if (permission != null) {
                // Reads only the exact words true, false and not op. Paper also accepts forms such
                // as notop and !op, which here fall through to op.
                return switch (String.valueOf(permission.get("default"))) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    /** Prints a line to the console, colour codes stripped. */
    public void print(String text) {
        out.println(text.replaceAll("§.?", ""));
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String name) {
        // Answers true for every permission. In Paper the console counts as op, so it is refused a
        // permission whose default is false or not op.
        return true;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public String getVersion() {
        return "stand-in server (README)";
    }

    public List<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    public Player getPlayerExact(String name) {
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }
}
