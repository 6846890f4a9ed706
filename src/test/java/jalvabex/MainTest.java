/*
 * Runs the plug-in through a console-driven Server and checks what each input line prints and what
 * lands in its config file. run() builds the Server lazily on its first call, so the plug-in
 * starts and writes its default config only then; later calls reuse it. A test that edits the
 * config must call run() first, because the Security folder does not exist before start-up. Each
 * test gets a fresh temporary folder, so no state carries between tests.
 */
package jalvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import proxylist.ProxyList;

/** Drives the plug-in through the stand-in server, as its console would. */
class MainTest {
	static final String DIRECT = "прямое подключение";

	@TempDir
	File folder;
	Server server;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Starts the server on first use, feeds it the lines and returns what they printed. */
	String run(String... lines) throws Exception {
		if (server == null) {
			// Autoflush plus UTF-8 here, matched by the decoding in the return, keeps the Cyrillic
			// replies intact.
			server = new Server(folder, new PrintStream(out, true, "UTF-8"));
		}
		// Clearing the buffer makes each call return only the lines its own input printed.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString("UTF-8").trim();
	}

	Path config() {
		return new File(folder, "Security/config.yml").toPath();
	}

	@Test
	void startWritesDefaultConfigAndLogs() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		// Plug-in loggers pass their records up to the root logger, so a handler here catches the
		// start-up message; flush is needed because StreamHandler buffers, and removal keeps later
		// tests out of the log.
		Logger.getLogger("").addHandler(handler);
		run();
		handler.flush();
		Logger.getLogger("").removeHandler(handler);
		assertTrue(log.toString().contains("Protection ON!"));
		assertEquals("mode: 2\nnotify: true\nphp_check: \"no\"\n", Files.readString(config()));
	}

	@Test
	void pingMarksMotdOnlyWhileFilteringAndKeepsLast100() throws Exception {
		assertEquals("A Minecraft Server", run("ping 127.0.1.5"));
		for (int i = 0; i < 100; i++) {
			run("ping 127.0.2." + i);
		}
		run("/admode on");
		assertTrue(run("login 127.0.1.5").contains(DIRECT));
		assertEquals("§4[BOT]§8 | A Minecraft Server", run("ping 127.0.2.0"));
	}

	@Test
	void loginNeedsAFreshPingWhileFiltering() throws Exception {
		run("/admode on");
		assertTrue(run("login 127.0.1.5").contains(DIRECT));
		// Stripping the mark lets the check match the bare MOTD whether or not this ping was
		// marked.
		assertEquals("A Minecraft Server\nallowed", run("ping 127.0.1.5", "login 127.0.1.5").replace("§4[BOT]§8 | ", ""));
		assertTrue(run("login 127.0.1.5").contains(DIRECT));
	}

	@Test
	void tenthLoginInAMinuteKickedUntilTheMinuteEnds() throws Exception {
		run("/admode on");
		// The loop runs 9 times (i from 1 to 9), so the next login is the tenth.
		for (int i = 1; i < 10; i++) {
			assertTrue(run("ping 127.0.1.5", "login 127.0.1.5").endsWith("allowed"));
		}
		assertTrue(run("ping 127.0.1.5", "login 127.0.1.5").contains("Слишком много нажатий"));
		// wait 60 runs 1200 ticks at once.
		assertTrue(run("wait 60", "ping 127.0.1.5", "login 127.0.1.5").endsWith("allowed"));
	}

	@Test
	void proxyListedAddressKickedAndFailedLookupLetThrough() throws Exception {
		// Binding port 0 picks a free port; this socket is never accepted from, so a lookup
		// connects but gets no answer.
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		Path list = new File(folder, "proxies.txt").toPath();
		Files.writeString(list, "127.0.1.9\n");
		// Starting first creates the config, which is then overwritten and reread by /adreload.
		run();
		Files.writeString(config(), "mode: 1\nnotify: true\nphp_check: \"http://127.0.0.1:" + port + "/?ip=\"\n");
		run("/adreload");
		// First a list that takes the connection and never answers, then none at all.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run("ping 127.0.1.9", "login 127.0.1.9")).endsWith("allowed"));
		// With the socket closed, the lookup's connection is refused outright.
		socket.close();
		assertTrue(run("ping 127.0.1.9", "login 127.0.1.9").endsWith("allowed"));
		// The HTTP list server binds the same port, so the already loaded config now reaches it.
		ProxyList.main(new String[] { port, list.toString() });
		assertTrue(run("ping 127.0.1.9", "login 127.0.1.9").contains("Proxy"));
		assertTrue(run("ping 127.0.1.5", "login 127.0.1.5").endsWith("allowed"));
	}

	@Test
	void autoModeFiltersAfterABurstUntilTheCounterFalls() throws Exception {
		for (int i = 0; i < 6; i++) {
			// In the default mode these 6 logins pass without any ping.
			assertEquals("allowed", run("login 127.0.1." + i));
		}
		// One second later the seventh login is kicked.
		assertTrue(run("wait 1", "login 127.0.1.5").contains(DIRECT));
		assertEquals("allowed", run("wait 10", "login 127.0.1.5"));
	}

	@Test
	void adShowsHelpOnlyWithPermission() throws Exception {
		assertTrue(run("/ad").contains("/admode [on/off/auto]"));
		assertEquals("§e[§cАнтиDDos§e] - §4У вас нет прав для выполнения данной команды.", run("guest /ad"));
	}

	@Test
	void adnotifyTurnsTheMarkOffAndOn() throws Exception {
		run("/admode on", "/adnotify off");
		assertEquals("A Minecraft Server", run("ping 127.0.1.5"));
		run("/adnotify on");
		assertTrue(run("ping 127.0.1.5").contains("[BOT]"));
		assertTrue(run("/adnotify").contains("/adnotify [on/off]"));
	}

	@Test
	void addebugShowsCounterAndMode() throws Exception {
		String page = run("login 127.0.1.5", "login 127.0.1.6", "login 127.0.1.7", "/addebug");
		assertTrue(page.contains("§c3§b §e- количество заходов"));
		assertTrue(page.contains("Текущий режим: §c2"));
	}

	@Test
	void admodeSwitchesFiltering() throws Exception {
		run("/admode on");
		assertTrue(run("login 127.0.1.5").contains(DIRECT));
		run("/admode off");
		assertEquals("allowed", run("login 127.0.1.5"));
		assertTrue(run("/admode auto", "/addebug").contains("Текущий режим: §c2"));
	}

	@Test
	void adreloadRereadsConfig() throws Exception {
		run();
		Files.writeString(config(), "mode: 1\nnotify: false\nphp_check: \"no\"\n");
		run("/adreload");
		assertTrue(run("login 127.0.1.5").contains(DIRECT));
	}

	@Test
	void stopSavesSettingsChangedByCommands() throws Exception {
		run("/admode on", "/adnotify off");
		server.stop();
		// Single quotes around no, where the default file has double quotes, show the file was
		// written out again on stop.
		assertEquals("mode: 1\nnotify: false\nphp_check: 'no'\n", Files.readString(config()));
	}
}
