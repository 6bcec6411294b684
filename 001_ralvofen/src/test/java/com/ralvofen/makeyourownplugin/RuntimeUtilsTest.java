package com.ralvofen.makeyourownplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class RuntimeUtilsTest {

	@Test
	void actsOnOnlinePlayersAndReportsUnknownNames() {
		Server server = new Server();
		final List<String> console = new ArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				console.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Bukkit.getLogger().addHandler(handler);
		RuntimeUtils utils = new RuntimeUtils(null);
		server.dispatchCommand(server.getConsoleSender(), "join Gus");

		ReturnResult result = utils.sendMessageToPlayer("Gus", "hi");
		assertTrue(result.successful);
		assertEquals("makeyourownplugin.success", result.cause);
		assertTrue(console.contains("[to Gus] hi"));
		assertTrue(utils.kickPlayer("Gus", "bye").successful);
		assertTrue(console.contains("Gus was kicked: bye"));
		assertNull(server.getPlayerExact("Gus"));
		server.dispatchCommand(server.getConsoleSender(), "join Gus");
		assertTrue(utils.kickPlayer("Gus").successful);
		assertNull(server.getPlayerExact("Gus"));

		for (ReturnResult unknown : new ReturnResult[] { utils.kickPlayer("Gus"), utils.kickPlayer("Gus", "bye"),
				utils.sendMessageToPlayer("Gus", "hi") }) {
			assertFalse(unknown.successful);
			assertEquals("makeyourownplugin.PlayerNotFound", unknown.cause);
		}
		Bukkit.getLogger().removeHandler(handler);
	}
}
