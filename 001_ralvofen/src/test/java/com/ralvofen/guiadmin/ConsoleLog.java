package com.ralvofen.guiadmin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;

// Collects the lines that the stand-in server logs on its console, for the tests to read.
public class ConsoleLog extends Handler {
	public final List<String> lines = new CopyOnWriteArrayList<String>();

	public ConsoleLog() {
		Bukkit.getLogger().addHandler(this);
	}

	@Override
	public void publish(LogRecord record) {
		lines.add(record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
