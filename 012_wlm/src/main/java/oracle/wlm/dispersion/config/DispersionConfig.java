/*
 * Loads the dispersion properties resource from the classpath once and caches it both as a
 * Properties object and as a string-to-string map. Both accessors synchronize on the class, so the
 * first caller performs the load and later callers receive the same cached objects.
 */
package oracle.wlm.dispersion.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import oracle.wlm.servercommon.exceptions.WLMUncheckedInstallProblemException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

public final class DispersionConfig
{
    private DispersionConfig() { }

    public synchronized static Properties getProperties()
    {
        // Lazy load: the map is built before s_props is assigned, so if loading or mapping fails,
        // s_props stays null and the next call tries again.
        if (s_props == null)
        {
            Properties props = new Properties();
            try 
            {
                String path = DISP_CONF_FILE;            
                try (InputStream is = DispersionConfig.class.getResourceAsStream(path))
                {
                    // A missing resource is reported as an install problem; read errors from load
                    // or from closing the stream go to the catch below.
                    if (is != null)
                        props.load(is);
                    else
                        throw new WLMUncheckedInstallProblemException("Wlmf-3005");
                }
            }
            catch (IOException ioe) 
            {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", ioe); 
            }

            s_propsAsMap =
                props.entrySet().stream()
                     .collect(Collectors.toMap(entry -> String.valueOf(entry.getKey()), 
                                               entry -> String.valueOf(entry.getValue())));
            s_props = props;
        }

        return s_props;
    }

    public synchronized static Map<String, String> getAsMap()
    {
        if (s_propsAsMap == null)
        {
            getProperties();
        }

        return s_propsAsMap;
    }

    static private final String       DISP_CONF_FILE =
        "/oracle/wlm/dispersion/config/dispersion.properties";
    static private Properties         s_props = null;
    static private Map<String,String> s_propsAsMap = null;
}
