// Stand-in for the Minecraft server, written for this project, played as a console program. It loads
// the plug-in that plugin.yml names from the classpath, with its data folder in plugins/<name>/,
// enables it, then reads one line at a time:
//   ping ADDRESS, login ADDRESS, wait SECONDS (20 ticks a second, run at once),
//   /command args (from the console, every permission), guest /command args (no permission),
//   stop (or end of input): disables the plug-in and ends.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	PluginManager pluginManager = new PluginManager();
	BukkitScheduler scheduler = new BukkitScheduler();
	PrintStream out;
	Map<String, Object> commands;
	JavaPlugin plugin;

	@SuppressWarnings("unchecked")
	public Server(File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void handle(String line) throws Exception {
		boolean console = !line.startsWith("guest ");
		String[] words = line.replaceFirst("^guest ", "").trim().split(" +");
		if (words[0].equals("ping")) {
			ServerListPingEvent event = new ServerListPingEvent(InetAddress.getByName(words[1]), "A Minecraft Server");
			pluginManager.callEvent(event);
			out.println(event.getMotd());
		} else if (words[0].equals("login")) {
			PlayerLoginEvent event = new PlayerLoginEvent(InetAddress.getByName(words[1]));
			pluginManager.callEvent(event);
			out.println(event.getResult() == PlayerLoginEvent.Result.ALLOWED ? "allowed" : "kicked: " + event.getKickMessage());
		} else if (words[0].equals("wait")) {
			for (int i = 0; i < Integer.parseInt(words[1]) * 20; i++) {
				scheduler.tick();
			}
		} else if (words[0].startsWith("/")) {
			String label = words[0].substring(1);
			if (!commands.containsKey(label.toLowerCase())) {
				out.println("Unknown command. Type \"/help\" for help.");
				return;
			}
			CommandSender sender = new CommandSender() {
				public void sendMessage(String message) {
					out.println(message);
				}

				public boolean hasPermission(String permission) {
					return console;
				}
			};
			// The return value is dropped here; Bukkit sends the command's usage from plugin.yml
			// when onCommand returns false.
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
		} else if (!words[0].isEmpty()) {
			out.println("Lines: ping ADDRESS, login ADDRESS, wait SECONDS, /command, guest /command, stop");
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		Server server = new Server(new File("plugins"), out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.handle(line);
		}
		server.stop();
	}
}
