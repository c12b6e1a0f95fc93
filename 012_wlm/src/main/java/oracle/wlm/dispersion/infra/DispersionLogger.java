/*
 * Supplies the single dispersion logger, created lazily by a holder class on the first getLogger
 * call. It customizes the inherited logger by placing its files under the QoS logging directory,
 * enabling class, method and SRVM tracing, and recording each logging thread's name in the
 * execution context.
 */
package oracle.wlm.dispersion.infra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.cluster.jwc.tomcat.logging.ExecutionContext;
import oracle.wlm.common.log.WLMCommonLogger;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

public class DispersionLogger extends WLMCommonLogger
{
    static private final String DISP_THREAD_NAME = "DISP_THREAD_NAME";
    static private final String DISP_LOGGER_NAME = "oracle.wlm.displogger";
    
    static private class DispersionLoggerHolder
    {
        static private WLMLogger s_instance = new DispersionLogger(
                DISP_LOGGER_NAME);
    }
    
    @Override
    protected String getLogNamingPattern()
    {
        // For a logging directory of /q the pattern becomes /q/dbwlm/logging/displog%g.xml; the
        // directory is created first if absent, and createDirectories also succeeds if it already
        // exists by then.
        Path directory = Paths.get(getQosLoggingDir(), "dbwlm", "logging");
        if (Files.notExists(directory))
        {
            try
            {
                Files.createDirectories(directory);
            }
            catch (IOException ioe)
            {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", ioe); 
            }
        }
        return directory.resolve("displog" + "%g" + ".xml").toString();
    }

    @Override
    protected boolean isClassAndMethodTraceEnabled()
    {
        return true;
    }

    @Override
    protected boolean isSRVMTraceEnabled()
    {
        return true;
    }

    @Override
    protected void prepareToLog()
    {
        // Stores the calling thread's name under the DISP_THREAD_NAME attribute of the current
        // execution context.
        ExecutionContext.get().setAttribute(DISP_THREAD_NAME, 
                                            Thread.currentThread().getName());
    }

    public synchronized static WLMLogger getLogger()
    {
        return DispersionLoggerHolder.s_instance;
    } 

    protected DispersionLogger(String name) { super(name); }
}
