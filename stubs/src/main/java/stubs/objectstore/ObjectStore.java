/*
 * Stand-in for the cloud object storage service (a Swift-like REST host) that the backup install
 * tool talks to. Run as: ObjectStore PORT DIR. It listens on 127.0.0.1:PORT and keeps its state in
 * DIR: DIR/accounts.properties holds one line "<account>/<user>=<password>" a user, a container is
 * the folder DIR/<account>/<container> (its storage class in the file .storage-class inside), and
 * files under DIR/downloads are served without sign-in. Requests:
 *   GET  /v1/<account>/?format=xml[&limit=N]  the account's container list (Basic auth, else 401)
 *   HEAD /v1/<account>/<container>             204 with X-Storage-Class, or 404
 *   PUT  /v1/<account>/<container>/            creates it with the class of X-Storage-Class
 *   GET  /v1/downloads/<path>                  the file DIR/downloads/<path>, or 404
 */
package stubs.objectstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

public class ObjectStore
{
  private final File m_root;

  private ObjectStore(File root)
  {
    m_root = root;
  }

  public static void main(String[] args) throws IOException
  {
    int port = Integer.parseInt(args[0]);
    ObjectStore store = new ObjectStore(new File(args[1]));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      try (exchange)
      {
        store.handle(exchange);
      }
    });
    server.start();
    System.out.println("ObjectStore listening on 127.0.0.1:" + server.getAddress().getPort());
  }

  private void handle(HttpExchange ex) throws IOException
  {
    String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
    String method = ex.getRequestMethod();
    if (path.length < 2 || !path[0].equals("v1"))
    {
      send(ex, 404, "Not Found");
      return;
    }
    if (path[1].equals("downloads"))
    {
      File file = new File(m_root, String.join("/", Arrays.copyOfRange(path, 1, path.length)));
      if (!method.equals("GET") || !file.isFile())
      {
        send(ex, 404, "Not Found");
        return;
      }
      ex.sendResponseHeaders(200, file.length());
      try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody())
      {
        in.transferTo(out);
      }
      return;
    }
    String account = path[1];
    if (!signedIn(ex, account))
    {
      send(ex, 401, "Unauthorized");
      return;
    }
    File accountDir = new File(m_root, account);
    if (path.length == 2 && method.equals("GET"))
    {
      send(ex, 200, listing(account, accountDir, ex.getRequestURI().getQuery()));
      return;
    }
    if (path.length != 3)
    {
      send(ex, 404, "Not Found");
      return;
    }
    File container = new File(accountDir, path[2]);
    File classFile = new File(container, ".storage-class");
    // A GET on a container is answered like HEAD, with 204 and no body, in this stub, unlike
    // Swift, where a GET on a container returns its object listing.
    if (method.equals("HEAD") || method.equals("GET"))
    {
      if (!container.isDirectory())
      {
        send(ex, 404, "Not Found");
        return;
      }
      if (classFile.isFile())
        ex.getResponseHeaders().set("X-Storage-Class", Files.readString(classFile.toPath()).trim());
      send(ex, 204, "");
    }
    else if (method.equals("PUT"))
    {
      boolean existed = container.isDirectory();
      if (!existed)
      {
        String storageClass = ex.getRequestHeaders().getFirst("X-Storage-Class");
        container.mkdirs();
        Files.writeString(classFile.toPath(), storageClass == null ? "Standard" : storageClass);
      }
      send(ex, existed ? 202 : 201, "");
    }
    else
      send(ex, 405, "Method Not Allowed");
  }

  private boolean signedIn(HttpExchange ex, String account) throws IOException
  {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Basic "))
      return false;
    String[] userPass =
      new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
    Properties accounts = new Properties();
    try (InputStream in = new FileInputStream(new File(m_root, "accounts.properties")))
    {
      accounts.load(in);
    }
    return userPass.length == 2
      && userPass[1].equals(accounts.getProperty(account + "/" + userPass[0]));
  }

  private static String listing(String account, File accountDir, String query)
  {
    // With no limit parameter, every container is listed, unlike Swift, which caps a listing at
    // 10000 entries by default.
    int limit = Integer.MAX_VALUE;
    for (String param : (query == null ? "" : query).split("&"))
      if (param.startsWith("limit="))
        limit = Integer.parseInt(param.substring(6));
    String[] names = accountDir.list((dir, name) -> new File(dir, name).isDirectory());
    names = names == null ? new String[0] : names;
    Arrays.sort(names);
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    xml.append("<account name=\"").append(account).append("\">\n");
    // Each container element carries only its name here, whereas Swift's XML listing also gives
    // each container's object count and bytes used.
    for (int i = 0; i < names.length && i < limit; i++)
      xml.append("  <container><name>").append(names[i]).append("</name></container>\n");
    return xml.append("</account>\n").toString();
  }

  private static void send(HttpExchange ex, int code, String body) throws IOException
  {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    boolean noBody = bytes.length == 0 || code == 204 || ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(code, noBody ? -1 : bytes.length);
    if (!noBody)
      try (OutputStream out = ex.getResponseBody())
      {
        out.write(bytes);
      }
  }
}
