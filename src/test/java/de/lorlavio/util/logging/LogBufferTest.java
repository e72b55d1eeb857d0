/*
 * Registers three triggers on the LogBuffer of this class's logger, one at WARNING and two at
 * SEVERE, then logs at four levels. Each trigger must fire for every record at or above its level,
 * with the level name and the raw message pattern. Both SEVERE triggers must fire, so adding a
 * second trigger of the same level does not replace the first. AUDIT records reach the SEVERE
 * triggers, so audit ranks at or above SEVERE.
 */
package de.lorlavio.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LogBufferTest {

	private static class RecordingTrigger extends LevelTrigger {

		final List<String> fired = new ArrayList<>();

		RecordingTrigger(Level level) {
			super(level);
		}

		@Override
		public void fire(LogRecord logRecord) {
			// getMessage returns the pattern before formatting, hence warning {0} rather than
			// warning x.
			this.fired.add(Log.nameFromLevel(logRecord.getLevel()) + " " + logRecord.getMessage());
		}

	}

	@Test
	void triggersFireFromTheirLevelUp() {
		Config.init();

		LogBuffer buffer = LogBuffer.getLogBuffer(Logger.getLogger(LogBufferTest.class.getName()));
		RecordingTrigger warning = new RecordingTrigger(Level.WARNING);
		RecordingTrigger severe1 = new RecordingTrigger(Level.SEVERE);
		RecordingTrigger severe2 = new RecordingTrigger(Level.SEVERE);
		Log log = new Log(LogBufferTest.class);

		buffer.addTrigger(warning);
		buffer.addTrigger(severe1);
		buffer.addTrigger(severe2);
		try {
			log.info("info");
			log.warning("warning {0}", "x");
			log.error(new Exception(), "error");
			log.audit("audit");
		} finally {
			// Removed in finally so the triggers do not stay on the shared buffer when logging
			// throws.
			buffer.removeTrigger(warning);
			buffer.removeTrigger(severe1);
			buffer.removeTrigger(severe2);
		}
		assertEquals(List.of("WARNING warning {0}", "ERROR error", "AUDIT audit"), warning.fired);
		assertEquals(List.of("ERROR error", "AUDIT audit"), severe1.fired);
		assertEquals(severe1.fired, severe2.fired);
	}

}
