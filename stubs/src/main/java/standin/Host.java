// Stand-in game server: loads a plug-in jar as a server does and plays its players by typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host {
    private static final Map<String, Function<Player, Event>> ACTIONS = Map.of(
            "move", player -> new PlayerMoveEvent(player, new Location(0, 64, 0), new Location(1, 64, 0)),
            "drop", PlayerDropItemEvent::new, "pickup", EntityPickupItemEvent::new,
            "break", BlockBreakEvent::new, "place", BlockPlaceEvent::new,
            "damage", EntityDamageEvent::new, "food", FoodLevelChangeEvent::new,
            "click", InventoryClickEvent::new, "interact", PlayerInteractEvent::new);
    public final Server server = new Server();
    public final JavaPlugin plugin;
    private final CommandSender console = message -> System.out.println("[console] " + message);

    public Host(ClassLoader loader, File root) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(root, "plugins/" + description.get("name")), description);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        Host host = new Host(new URLClassLoader(new URL[] {jar}, Host.class.getClassLoader()), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                host.line(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.plugin.onDisable();
    }

    public void line(String line) {
        String[] words = line.split("\\s+");
        if (words.length > 1 && words[1].startsWith("/")) {
            command(words[0], line.substring(line.indexOf('/')));
        } else if (words[0].equals("join")) {
            Player player = server.players.computeIfAbsent(words[1], Player::new);
            player.address = new InetSocketAddress(words[2], 25565);
            player.online = true;
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit")) {
            Player player = online(words[1]);
            server.getPluginManager().callEvent(new PlayerQuitEvent(player));
            player.online = false;
        } else if (words[0].equals("give")) {
            online(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase())));
        } else if (words[0].equals("inv")) {
            System.out.println("[" + words[1] + "] " + online(words[1]).getInventory());
        } else if (ACTIONS.containsKey(words[0])) {
            System.out.println(words[0] + " " + words[1] + ": " + (act(words[0], words[1]).isCancelled() ? "cancelled" : "done"));
        } else {
            System.out.println("Unknown line: " + line);
        }
    }

    public Event act(String action, String name) {
        return server.getPluginManager().callEvent(ACTIONS.get(action).apply(online(name)));
    }

    private void command(String name, String message) {
        CommandSender sender = name.equals("console") ? console : online(name);
        // Only player commands pass through PlayerCommandPreprocessEvent, and console lines fire
        // no event here, where Bukkit fires a ServerCommandEvent for them.
        if (sender instanceof Player player
                && server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(player, message)).isCancelled()) {
            return;
        }
        String[] words = message.substring(1).split("\\s+");
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private Player online(String name) {
        Player player = server.players.get(name);
        if (player == null || !player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
