/*
 * Formats each log record as one line of local date, local time, bracketed thread id, level name
 * from Log.nameFromLevel, logger name and formatted message, then appends any thrown exception's
 * stack trace below it.
 */
package de.lorlavio.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The class {@link SimpleFormatter} may be used for a less "noisy" {@link LogRecord} output compared to
 * {@link java.util.logging.SimpleFormatter}.
 */
public class SimpleFormatter extends Formatter {

	/**
	 * This single Date and both DateFormat fields are reused on every call, which is why format is
	 * synchronized.
	 */
	private final Date logDateTime = new Date();
	private final DateFormat logDateFormat = DateFormat.getDateInstance();
	private final DateFormat logTimeFormat = DateFormat.getTimeInstance();

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	@Override
	public synchronized String format(LogRecord record) {
		StringWriter stringWriter = new StringWriter();
		// The writer's own buffer, so the stack trace printed through it follows the message line.
		StringBuffer output = stringWriter.getBuffer();

		this.logDateTime.setTime(record.getMillis());
		output.append(this.logDateFormat.format(this.logDateTime));
		output.append(" ");
		output.append(this.logTimeFormat.format(this.logDateTime));
		output.append(" [");
		output.append(record.getThreadID());
		output.append("] ");
		output.append(Log.nameFromLevel(record.getLevel()));
		output.append(" ");
		output.append(record.getLoggerName());
		output.append(" ");
		output.append(formatMessage(record));
		output.append(LINE_SEPARATOR);
		{
			Throwable exception = record.getThrown();

			if (exception != null) {
				PrintWriter exceptionPrinter = new PrintWriter(stringWriter);

				exception.printStackTrace(exceptionPrinter);
				// Closing flushes the PrintWriter's output into the StringWriter before toString.
				exceptionPrinter.close();
			}
		}
		return output.toString();
	}

}
