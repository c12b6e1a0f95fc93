package oracle.backup.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Argument state machine. Options are matched without case and stored in lower case.
 * A flag is stored with the value "true"; an option with a value takes the next argument.
 * "-argfile F" reads further arguments from file F, or from standard input when F is "-".
 * "-debug LEVEL" sets the debug logging level.
 */
public class ArgState {
	private final List<String> flags = new ArrayList<String>();
	private final List<String> valued = new ArrayList<String>();
	private final Properties properties = new Properties();
	private String pending = null;
	private Level debugLevel = Level.INFO;

	/**
	 * Constructor
	 * @param flags the options that take no value
	 * @param valued the options that take a value
	 */
	public ArgState(List<String> flags, List<String> valued) {
		for (String flag : flags) {
			this.flags.add(flag.toLowerCase());
		}
		for (String option : valued) {
			this.valued.add(option.toLowerCase());
		}
	}

	/**
	 * Get the arguments handled so far
	 * @return the properties, keyed by the lower-case option names
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Get the debug logging level
	 * @return the level given by -debug, INFO if none was given
	 */
	public Level getDebugLevel() {
		return debugLevel;
	}

	/**
	 * Handle the next argument
	 * @param arg the argument
	 * @return false if the argument is invalid
	 */
	public boolean argHandler(String arg) {
		if (pending != null) {
			String option = pending;
			pending = null;
			properties.setProperty(option, arg);
			if (option.equals("-debug")) {
				try {
					debugLevel = Level.parse(arg.toUpperCase());
				} catch (IllegalArgumentException e) {
					System.out.println("Invalid debug level: " + arg);
					return false;
				}
			} else if (option.equals("-argfile")) {
				return readArgFile(arg);
			}
			return true;
		}
		String option = arg.toLowerCase();
		if (flags.contains(option)) {
			properties.setProperty(option, "true");
			return true;
		}
		if (valued.contains(option)) {
			pending = option;
			return true;
		}
		System.out.println("Invalid argument: " + arg);
		return false;
	}

	/**
	 * Handle the arguments of a file, separated by white space; quoted arguments may hold spaces
	 */
	private boolean readArgFile(String name) {
		try (Reader reader = name.equals("-") ? new InputStreamReader(System.in) : new FileReader(name)) {
			StreamTokenizer tokens = new StreamTokenizer(reader);
			tokens.resetSyntax();
			tokens.wordChars(33, 255);
			tokens.whitespaceChars(0, 32);
			tokens.quoteChar('"');
			tokens.quoteChar('\'');
			while (tokens.nextToken() != StreamTokenizer.TT_EOF) {
				if (!argHandler(tokens.sval)) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			System.out.println("Cannot read argument file " + name + ": " + e.getMessage());
			return false;
		}
	}
}
