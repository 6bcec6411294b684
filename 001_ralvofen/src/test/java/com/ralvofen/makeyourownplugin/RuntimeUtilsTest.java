package com.ralvofen.makeyourownplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvofen.guiadmin.ConsoleLog;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class RuntimeUtilsTest {

	@Test
	void actsOnOnlinePlayersAndReportsUnknownNames() {
		Server server = new Server();
		ConsoleLog console = new ConsoleLog();
		RuntimeUtils utils = new RuntimeUtils(null);
		server.dispatchCommand(server.getConsoleSender(), "join Gus");

		ReturnResult result = utils.sendMessageToPlayer("Gus", "hi");
		assertTrue(result.successful);
		assertEquals("makeyourownplugin.success", result.cause);
		assertTrue(console.lines.contains("[to Gus] hi"));
		assertTrue(utils.kickPlayer("Gus", "bye").successful);
		assertTrue(console.lines.contains("Gus was kicked: bye"));
		assertNull(server.getPlayerExact("Gus"));
		server.dispatchCommand(server.getConsoleSender(), "join Gus");
		assertTrue(utils.kickPlayer("Gus").successful);
		assertNull(server.getPlayerExact("Gus"));

		for (ReturnResult unknown : new ReturnResult[] { utils.kickPlayer("Gus"), utils.kickPlayer("Gus", "bye"),
				utils.sendMessageToPlayer("Gus", "hi") }) {
			assertFalse(unknown.successful);
			assertEquals("makeyourownplugin.PlayerNotFound", unknown.cause);
		}
		// Handlers stay on the logger after the test ends, so this one is taken off here rather
		// than left collecting later tests' lines.
		Bukkit.getLogger().removeHandler(console);
	}
}
