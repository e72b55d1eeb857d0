/*
 * Checks that a flag is counted once per occurrence, that an unknown option is not kept, and that
 * arguments after -- are positional even when they look like the flag.
 */
package de.lorlavio.util.cmdline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CmdLineTest {

	private static class TestCmdLine extends CmdLine {

		final FlagCmdLineArg flag = new FlagCmdLineArg("list-formats");

		TestCmdLine(String... args) {
			super(args);
			// Field initializers run after super(args) but before the rest of this constructor, so
			// flag is already set here.
			evalCommandLine(this.flag);
		}

	}

	@Test
	void flagsAreCountedAndPositionalArgumentsKept() {
		TestCmdLine cmdLine = new TestCmdLine("--list-formats", "a.bin", "--unknown", "--list-formats", "--",
				"--list-formats");

		assertEquals(2, cmdLine.flag.count());
		assertArrayEquals(new String[] { "a.bin", "--list-formats" }, cmdLine.DEFAULT_ARGS.argument());
	}

}
