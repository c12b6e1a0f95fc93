package oracle.upgrade.autoupgrade.utils.wallet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * A sqlnet.ora file, read once: parameters "NAME = value" at the start of a line, a value in
 * parentheses going on to its closing one. Parameters added go to the file with writeUpdatedFile;
 * a missing file reads as empty and is made then.
 */
public class SqlNetFile {

    private final Language lang = Language.getInstance();
    private final Path file;
    private final UpgLogger logger;
    private String text = "";
    private boolean changed = false;

    public SqlNetFile(Path file, UpgLogger logger) {
        this.file = file;
        this.logger = logger;
        try {
            if (Files.exists(file)) {
                text = new String(Files.readAllBytes(file));
            }
        } catch (IOException e) {
            logger.warn(lang.entxt("ERROR_READING_FILE", file, e.getMessage()), e);
        }
    }

    /**
     * @return the whole definition of the parameter, "NAME = value", or null when the file has
     * none
     */
    public String getDefinition(String name) {
        Matcher m = Pattern.compile("(?im)^[ \\t]*(" + Pattern.quote(name) + "\\s*=)").matcher(text);
        if (!m.find()) {
            return null;
        }
        int end = m.end();
        while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
            end++;
        }
        if (end < text.length() && text.charAt(end) == '(') {
            for (int depth = 0; end < text.length(); ) {
                char c = text.charAt(end++);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if (depth == 0) {
                    break;
                }
            }
        } else {
            end = text.indexOf('\n', m.end()) < 0 ? text.length() : text.indexOf('\n', m.end());
        }
        return text.substring(m.start(1), end).trim();
    }

    /**
     * @return the value of "(PROPERTY = value)" in the parameter's definition, or null
     */
    public String getPropertyValue(String name, String property) {
        String definition = getDefinition(name);
        if (definition == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?i)\\(\\s*" + Pattern.quote(property) + "\\s*=\\s*([^()]*?)\\s*\\)").matcher(definition);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Adds "NAME = value" at the end, after a comment line when one is given.
     *
     * @return false when the file defines the parameter already
     */
    public boolean addParameter(String value, String name, String comment) {
        if (getDefinition(name) != null) {
            return false;
        }
        StringBuilder sb = new StringBuilder(text);
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append(Constants.NEW_LINE);
        }
        if (comment != null) {
            sb.append("# ").append(comment).append(Constants.NEW_LINE);
        }
        text = sb.append(name).append(" = ").append(value.trim()).append(Constants.NEW_LINE).toString();
        changed = true;
        return true;
    }

    /**
     * Writes the file when parameters were added.
     *
     * @return false when it could not be written
     */
    public boolean writeUpdatedFile() {
        if (!changed) {
            return true;
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, text.getBytes());
            changed = false;
            return true;
        } catch (IOException e) {
            logger.warn(lang.entxt("ERROR_WRITING_FILE", file, e.getMessage()), e);
            return false;
        }
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
