/*
 * Launches stubs/ZenlavikServer.java on a free loopback port as a child process and returns only
 * once it reports that it is listening. close stops the process.
 */
package zenlavik;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;

/**
 * Starts the zenlavik stand-in in stubs/ as the README does, as a child process, with the user
 * and password that the alerter logs in with by default.
 */
public class ZenlavikStandIn implements AutoCloseable {

  /**
   * The child uses the same runtime as the tests, run in single-file source mode.
   */
  public static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

  public final int port = freePort();

  private final Process process;

  public ZenlavikStandIn(String alertsFile) throws Exception {
    process = new ProcessBuilder(JAVA, "stubs/ZenlavikServer.java", String.valueOf(port), alertsFile,
                                 "alerter", "alerter").redirectErrorStream(true).start();
    // Blocks until the child prints its first line, which ZenlavikServer prints only after its
    // HTTP server has started; null means the child ended first.
    String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    if (line == null || !line.startsWith("zenlavik stand-in listening")) {
      close();
      throw new IllegalStateException("stand-in did not start: " + line);
    }
  }

  public String address() {
    return "http://127.0.0.1:" + port + "/soap";
  }

  public static int freePort() {
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public void close() throws Exception {
    process.destroy();
    // Waiting for the child to exit means its port is no longer being served when close returns.
    process.waitFor();
  }
}
