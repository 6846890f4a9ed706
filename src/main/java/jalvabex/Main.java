/*
 * Guards server logins against bot floods. Server-list pings record client addresses, and a
 * per-second timer turns a rising login count into mode 1 while auto is on. In mode 1 each login
 * must come from an address that pinged first, must stay under a per-address limit that resets
 * each minute, and must pass a proxy lookup over HTTP. Mode, notify and lookup settings come from
 * config.yml, change through the admin commands, and are written back when the plugin is disabled.
 */
package jalvabex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {
	
	
		FileConfiguration config;
		File cfile;
		/**
		 * Runtime mode is 0 (no filtering) or 1 (filtering). The config value 2 stands for auto,
		 * and UpdateVars turns it into auto = true with mode 0, so 2 is never held here.
		 */
		int mode;
		boolean auto = true;
		boolean notify = true;
		
		/**
		 * Rough login rate. Each login adds one and the one-second timer takes one away, so it
		 * drops back to zero once logins stop.
		 */
		int recentLogins;
		
		/**
		 * Read from config. A value containing "no" skips lookups and one containing "auto" uses
		 * the two fixed services below. Any other value is used as a URL prefix with the address
		 * appended.
		 */
		String php_check = null;
		String php_auto1 = "http://www.stopforumspam.com/api?ip=";
		String php_auto2 = "http://www.shroomery.org/ythan/proxycheck.php?ip=";
		
		@SuppressWarnings("rawtypes")
		List adreses = Collections.synchronizedList(new ArrayList());
		/**
		 * Login attempts per address in the current minute. They are counted only while mode is 1.
		 */
		Map<String, Integer> loginsPerAddress = new HashMap<String, Integer>();

	    public void onEnable() {
	    	saveDefaultConfig();
	    	config = this.getConfig();
	    	this.UpdateVars();
	    	
	    	// Same file that getConfig reads. onDisable saves to it and adreload reloads from it.
	    	cfile = new File(this.getDataFolder(), "config.yml");
	    	
	        getServer().getPluginManager().registerEvents(this, this);
	        
	        //-------------------------------[Счетчик заходов]---------------------------------// 
	        new BukkitRunnable() {
	            public void run() {
	                if(recentLogins>20){
	                	recentLogins = 10;
	                }
	                if(recentLogins>0){
	                	recentLogins--;
	                }
	                if(recentLogins>4 && auto == true){
	                	mode=1;
	                }
	                if(recentLogins<4 && auto == true){
	                	mode=0;
	                }
	            }
	        }.runTaskTimer(this, 20L, 20L);//<--------delay тик отсчета
	        // Очистка счетчика заходов по IP раз в минуту
	        new BukkitRunnable() {
	            public void run() {
	                	loginsPerAddress.clear();
	            }
	        }.runTaskTimer(this, 1200L, 1200L);//<--------delay тик отсчета
	        
	        this.getLogger().info("Protection ON!");
	    }
	    
	    
	    

	    public void onDisable() {
	    	try {
	    	// Persists notify and mode values that commands stored with config.set.
	    	config.save(cfile);
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    public void UpdateVars(){
	    	mode = config.getInt("mode");
	    	notify = config.getBoolean("notify");
	    	php_check = config.getString("php_check");
	    	// Config mode 2 means automatic switching. The counter is reset so the timer starts
	    	// from a quiet state.
	    	if(mode==2){
	    		auto = true;
	    		recentLogins = 0;
	    		mode = 0;
	    	}else{
	    		auto = false;
	    	}
	    }
	    
	    
	    
		/**
		 * Returns the whole body joined without line breaks, or "error" on any failure, such
		 * as no answer within 2 seconds. "error"
		 * contains neither "yes" nor "Y", so a failed lookup lets the address through.
		 */
		public String getHTML(String urlToRead) {
	        // Lines are appended with no separator, so a check with contains matches across line
	        // ends.
	        String result = "";
			try {
				URL url = new URL(urlToRead);
				HttpURLConnection conn;
				conn = (HttpURLConnection) url.openConnection();
		        conn.setConnectTimeout(2000);
		        conn.setReadTimeout(2000);
		        conn.setRequestMethod("GET");
		        try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
		        String line;
		        while ((line = rd.readLine()) != null) {
		           result += line;
		        }
		        }
			} catch (Exception e) {
				return "error";
			}
		      
	        return result;
		}
	    
		@SuppressWarnings("deprecation")
		public boolean checkIP(String IP){
			if(php_check.contains("no")){
				return true;
			}
			
			// The host string is stripped of any "/" before it is put into a URL.
			IP = IP.replace("/", "");
			
			if(php_check.contains("auto")){
				// The first service rejects on "yes" and the second on "Y". Because the second is
				// queried only when the first passes, a clean address costs two blocking requests
				// of up to 2 seconds each.
				String response = getHTML(php_auto1+IP);
				if (response.contains("yes")){
					return false;
				}
				String response2 = getHTML(php_auto2+IP);
				if (response2.contains("Y")){
					return false;
				}else{
					return true;
				}
				
				
			}else{
				// Custom endpoint. Only a body containing "yes" rejects the address.
				String response = getHTML(php_check+IP);
				if (response.contains("yes")){
					return false;
				}else{
					return true;
				}				
			}
		}
		
		@SuppressWarnings("unchecked")
		@EventHandler(priority = EventPriority.LOWEST)
		public void onPlayerLogin(PlayerLoginEvent e){
			// Counted in every mode, because the automatic switch to mode 1 depends on it.
			recentLogins++;//-------------------- счетчик заходов.
			if(mode == 1){
				String ip = e.getAddress().getHostAddress();
				
				if(loginsPerAddress.containsKey(ip)){
					loginsPerAddress.put(ip, loginsPerAddress.get(ip)+1);
				}else{
					loginsPerAddress.put(ip, 1);
				}
				// The current attempt is already counted, so the 10th attempt within a minute is
				// kicked.
				if(loginsPerAddress.containsKey(ip) && loginsPerAddress.get(ip)>=10){
					e.setKickMessage("§eСлишком много нажатий на кнопку §cОбновить§e. Пожалуйста, зайдите через §c1§e минуту!");
					e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
				}else if(!adreses.contains(ip)){//проверка, был ли пинг с этого адреса
					e.setKickMessage("§eНе используйте §cпрямое подключение§e! §eНажмите кнопку §cОбновить §eи заходите на сервер.");
					e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
					
				}else{
					if(!checkIP(e.getAddress().getHostAddress())){
						
						e.setKickMessage("§eОбнаружено использование §cProxy! §eПопробуйте перезапустить §cроутер§e!");
						e.setResult(PlayerLoginEvent.Result.KICK_OTHER);
						
					}else{
						// A passing login uses up its ping, so the next login from this address
						// needs a new ping.
						adreses.remove(ip);
					}
				}
			}
		}
		
		    @SuppressWarnings("unchecked")
		    @EventHandler(priority = EventPriority.LOWEST)
		    public void onPingEvent(ServerListPingEvent e){
		        	String adress = e.getAddress().getHostAddress();
		        	
		        	// At 100 entries the oldest is dropped before the new one is added. This also
		        	// happens when the address is already listed.
		        	if(adreses.size()>99){
		        		adreses.remove(0);
		        	}
		        	if(!adreses.contains(adress)){
		        		adreses.add(adress);
		        	}
		        	
		        	
		        	
		        	// Marks the MOTD with [BOT] only while filtering is active and notify is on.
		        	if(notify == true && mode == 1){
		        		e.setMotd(ChatColor.DARK_RED + "[BOT]" + ChatColor.DARK_GRAY + " | " + e.getMotd());
		        	}
		        	
		        	
		        	if(mode == 0){
		        		e.setMotd(e.getMotd());
		        	}
		        	
		        	
		    }
		    
		    
		    
		    
		    public boolean onCommand(CommandSender p,Command command, String label, String[] args){
		        if(command.getName().equalsIgnoreCase("ad")){
		        	if(p.hasPermission("jalvabex.admin")){
		        		p.sendMessage(ChatColor.DARK_GRAY + "===============-[ " +ChatColor.AQUA + "§cАнти" + ChatColor.DARK_RED + "§cDDos" + ChatColor.DARK_GRAY + " ]-===============");
		        		p.sendMessage(ChatColor.DARK_RED + "§c/addebug " + ChatColor.GOLD +  "§e- Просмотр дебаг информации.");
		        		p.sendMessage(ChatColor.DARK_RED + "§c/adnotify " + ChatColor.GOLD + "§e- Отключение/Включение иконки [BOT].");
		        		p.sendMessage(ChatColor.DARK_RED + "§c/adreload " + ChatColor.GOLD +  "§e- Перезагрузка конфига.");
		        		p.sendMessage(ChatColor.DARK_RED + "§c/admode [on/off/auto]" + ChatColor.GOLD + " §e- Установка режима.");
		        		p.sendMessage(ChatColor.RED + "§e(§cOff §e- Отключить защиту §8| §cOn §e- фильтрация ботов §8| §cAuto §e- авто).");
		        		p.sendMessage(ChatColor.DARK_GRAY + "============================================");
		        		p.sendMessage(ChatColor.GOLD + "§eАвтор: §cPluginDev §8[§bplugin-dev.example§8]");
		        		return true;
		        	}else{
		        		p.sendMessage("§e[§cАнтиDDos§e] - §4У вас нет прав для выполнения данной команды.");
		        		return true;
		        	}
		        }
		        if(command.getName().equalsIgnoreCase("adnotify")){
		        	if(p.hasPermission("jalvabex.admin")){
		        		if (args.length > 0) {
		        			// Any argument containing "off" disables the icon. Every other
		        			// argument enables it.
		        			if(args[0].contains("off")){
		        				notify = false;
		        				config.set("notify", false);
		        				p.sendMessage(ChatColor.GOLD + "§e[§cАнтиDDos§e] - §eИконка §c[BOT] §eпри бот атаке §4отключена§e!");
		        			}else{
		        				p.sendMessage(ChatColor.GOLD + "§e[§cАнтиDDos§e] - §eИконка §c[BOT] §eпри бот атаке §2включена§e!");
		        				notify = true;
		        				config.set("notify", true);
		        			}
		        			return true;
		        		}else{
			        		p.sendMessage(ChatColor.RED + "§c/adnotify [on/off]§e - Включить/Отключить показ §c[BOT] §eпри атаке.");
			        		return true;
		        		}
		        	}
		        }
		        if(command.getName().equalsIgnoreCase("addebug")){
		        	if(p.hasPermission("jalvabex.admin")){
		        		p.sendMessage(ChatColor.DARK_RED + "-------------------------------------");
		        		p.sendMessage(ChatColor.RED + "" + recentLogins + ChatColor.AQUA + " §e- количество заходов в течении§c 5 §eсекунд.");
		        		p.sendMessage(ChatColor.AQUA + "-------------------------------------");
		        		p.sendMessage(ChatColor.AQUA + "§c0 §e- Защита отключена §8| §c1§e - фильтрация ботов §8| §c2 §e- авто");
		        		p.sendMessage(ChatColor.DARK_RED + "-------------------------------------");
		        		String shownMode = "";
		        		// Shows 2 while auto is on, because in that state mode only reflects what
		        		// the timer last chose.
		        		if(auto!=true){
		        			shownMode = String.valueOf(mode);
		        		}else{
		        			shownMode = "2";
		        		}
		        		p.sendMessage(ChatColor.GOLD + "§eТекущий режим: §c" + shownMode);
		        		p.sendMessage(ChatColor.DARK_RED + "-------------------------------------");
		        		return true;
		        	}
		        }
		      
		        if(command.getName().equalsIgnoreCase("admode")){
		        	if(p.hasPermission("jalvabex.admin")){
		        		// Each check looks for a substring, so one argument can match more than
		        		// one branch. Arguments that match none still return true with no message.
		        		if (args != null && args.length > 0) {
		        			if(args[0].contains("off")){
		        				mode = 0;
		        				auto = false;
		        				config.set("mode", 0);
		        				p.sendMessage(ChatColor.GRAY + "§e[§c" + ChatColor.AQUA + "§cАнти" + ChatColor.DARK_RED + "§cDDos" + ChatColor.GRAY + "§e] - " + ChatColor.WHITE + "§4защита отключена!");
		        			}
		        			if(args[0].contains("on")){
		        				config.set("mode", 1);
		        				mode = 1;
		        				auto = false;
		        				p.sendMessage(ChatColor.GRAY + "§e[§c" + ChatColor.AQUA + "§cАнти" + ChatColor.DARK_RED + "§cDDos" + ChatColor.GRAY + "§e] - " + ChatColor.WHITE + "§5включена фильтрация ботов!");
		        				
		        			}
		        			// Persists 2 so that UpdateVars restores automatic mode on the next
		        			// load.
		        			if(args[0].contains("auto") || args[0].contains("ddos")){
		        				auto = true;
		        				recentLogins = 0;
		        				mode = 0;
		        				config.set("mode", 2);
		        				p.sendMessage(ChatColor.GRAY + "§e[§c" + ChatColor.AQUA + "§cАнти" + ChatColor.DARK_RED + "§cDDos" + ChatColor.GRAY + "§e] - " + ChatColor.WHITE + "§2установлен автоматический режим работы!");
		        			}
		        				
		        			return true;
		        		}
		        	}
		        }
		        if(command.getName().equalsIgnoreCase("adreload")){
		        	if(p.hasPermission("jalvabex.admin")){
		        		// Replaces the in-memory config with the file contents, so values set by
		        		// commands but not yet saved by onDisable are lost.
		        		config = YamlConfiguration.loadConfiguration(cfile);
		        		this.UpdateVars();
		        		p.sendMessage("§e[§cАнтиDDos§e] - §aКонфигурация перезагружена! Ошибок не найдено.");
		        		return true;
		        	}
		        }
				// The method returns true in every case, so the server never prints the command's
				// usage text.
				return true;
		}
}
