/*
 * Stand-in for the TFA daemon of another cluster node: a TLS server on 127.0.0.1 that answers the
 * request lines "<from host>:<command>[:args]" of the local daemon from the files of one folder.
 *   java stubs.tfanode.TfaNode PORT KEYSTORE.p12 PASSWORD DIR
 * A client that shows a certificate must hold one the key store trusts. Every request is appended
 * to DIR/received.log. DIR/users holds the node's access list as "user=true|false" lines.
 *   checktfaaccess:U                      answers SUCCESS when U is allowed there, else FAILED
 *   adduser|unblockuser|blockuser|removeuser:U   changes U in DIR/users, answers DONE
 *   doziptransfer:ZIP:UUID[:SUB]          sends the bytes of DIR/[SUB/]ZIP
 *   transferzipinfo:ZIP[:SUB]             sends the bytes of DIR/[SUB/]ZIP.txt
 *   transferlog:NAME[:SUB]                sends the bytes of DIR/[SUB/]NAME
 *   dozipdelete:NAME[:SUB]                deletes DIR/[SUB/]NAME, no answer
 *   registerExaDom0, sendsysinfo:...      only recorded
 */
package stubs.tfanode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class TfaNode
{
  public static void main(String[] args) throws Exception
  {
    char[] password = args[2].toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(args[1]))
    {
      ks.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password);
    SSLContext ctx = SSLContext.getInstance("TLS");
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);
    ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    File dir = new File(args[3]);
    dir.mkdirs();
    SSLServerSocket server = (SSLServerSocket)ctx.getServerSocketFactory()
      .createServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
    server.setWantClientAuth(true);
    while (true)
    {
      Socket s = server.accept();
      new Thread(() -> serve(s, dir)).start();
    }
  }

  private static void serve(Socket socket, File dir)
  {
    try (Socket s = socket)
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      OutputStream out = s.getOutputStream();
      String line;
      while ((line = in.readLine()) != null)
      {
        handle(line, dir, out);
        out.flush();
      }
    }
    catch (IOException e)
    {
      System.err.println("TfaNode: " + e.getMessage());
    }
  }

  private static synchronized void handle(String line, File dir, OutputStream out) throws IOException
  {
    try (FileWriter log = new FileWriter(new File(dir, "received.log"), true))
    {
      log.write(line + "\n");
    }
    String[] f = line.split(":");
    String cmd = f.length > 1 ? f[1] : "";
    String arg = f.length > 2 ? f[2] : "";
    File users = new File(dir, "users");
    Properties list = new Properties();
    if (users.exists())
      try (InputStream in = new FileInputStream(users))
      {
        list.load(in);
      }
    switch (cmd)
    {
      case "checktfaaccess":
        reply(out, "true".equals(list.getProperty(arg)) ? "SUCCESS" : "FAILED");
        break;
      case "adduser":
      case "unblockuser":
      case "blockuser":
      case "removeuser":
        if (cmd.equals("removeuser"))
          list.remove(arg);
        else
          list.setProperty(arg, String.valueOf(!cmd.equals("blockuser")));
        try (OutputStream o = new FileOutputStream(users))
        {
          list.store(o, null);
        }
        reply(out, "DONE");
        break;
      case "doziptransfer":
        out.write(Files.readAllBytes(file(dir, arg, f.length > 4 ? f[4] : null).toPath()));
        break;
      case "transferzipinfo":
        out.write(Files.readAllBytes(file(dir, arg + ".txt", f.length > 3 ? f[3] : null).toPath()));
        break;
      case "transferlog":
        out.write(Files.readAllBytes(file(dir, arg, f.length > 3 ? f[3] : null).toPath()));
        break;
      case "dozipdelete":
        file(dir, arg, f.length > 3 ? f[3] : null).delete();
        break;
      default:
        break;
    }
  }

  private static File file(File dir, String name, String sub)
  {
    return new File(sub == null ? dir : new File(dir, sub), name);
  }

  private static void reply(OutputStream out, String text) throws IOException
  {
    out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
  }
}
