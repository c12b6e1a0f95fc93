/*
 * Stand-in for the cluster's servlet container host: an embedded Jetty (javax.servlet) that
 * serves one web application folder, on 127.0.0.1, with the classes of this program's class path
 * (java stubs.webcontainer.WebContainer PORT WEBAPP_DIR [CONTEXT_PATH]; Ctrl-C stops it and
 * undeploys the application).
 */
package stubs.webcontainer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

public final class WebContainer
{
  private WebContainer() { }

  /**
   * Starts the container with the application deployed; port 0 takes a free port.
   */
  public static Server start(int port, String webappDir, String contextPath) throws Exception
  {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);
    WebAppContext webapp = new WebAppContext(webappDir, contextPath);
    webapp.setParentLoaderPriority(true);
    webapp.setThrowUnavailableOnStartupException(true);
    server.setHandler(webapp);
    server.setStopAtShutdown(true);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception
  {
    start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : "/").join();
  }
}
