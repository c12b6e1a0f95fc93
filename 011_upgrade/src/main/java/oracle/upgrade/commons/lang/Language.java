package oracle.upgrade.commons.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The tool's message texts, from the bundle oracle.upgrade.commons.lang.Messages, filled in with
 * MessageFormat. entxt gives the English text for the log files, txt the text of the user's locale.
 */
public final class Language {

    private static final String BUNDLE = "oracle.upgrade.commons.lang.Messages";
    private static final Language INSTANCE = new Language();

    private final ResourceBundle english = ResourceBundle.getBundle(BUNDLE, Locale.ROOT);
    private final ResourceBundle local = ResourceBundle.getBundle(BUNDLE);

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String entxt(String key, Object... args) {
        return new MessageFormat(english.getString(key), Locale.ROOT).format(args);
    }

    public String txt(String key, Object... args) {
        return MessageFormat.format(local.getString(key), args);
    }
}
