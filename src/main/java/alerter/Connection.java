package alerter;

import java.rmi.RemoteException;

import zenlavik.LicenseServerLocator;
import zenlavik.LicenseServerPortType;

public class Connection {

  /**
   *  Constructor.  Logs into the zenlavik server.
   */
  public Connection(String host, int port, String user, String password)
  {
    // The SOAP endpoint is always reached over plain HTTP at path /soap.
    String address = "http://" + host + ":" + port + "/soap";

    // Keeps trying until a login succeeds; the constructor never returns otherwise.
    for (;;) {
      if (connect(address, user, password)) {
        break;
      }

      try {
        Thread.sleep(RETRY_INTERVAL);

      } catch (InterruptedException e) {}
    }
  }

  /**
   *  Gets alerts.  Returns a string containing the alerts.
   */
  public String getAlerts(String lastId)
  {
    try {
      // Uses the session from the first login only; it is never renewed here.
      return port.getAlerts(session, lastId);
    } catch (RemoteException re) {
      System.out.println("Couldn't get alerts: " + re);

      return "";
    }
  }

  /**
   *  Connects to the zenlavik server.
   */
  private boolean connect(String address, String user, String password)
  {
    try {
      LicenseServerLocator loc = new LicenseServerLocator();

      loc.setLicenseServerEndpointAddress(address);
      // getLicenseServer returns null when stub creation fails with an AxisFault; the next call
      // then throws, and the catch below turns that into a retry.
      port = loc.getLicenseServer();

      // Any failure here, including a bad login, is caught and reported as a retry rather than
      // ending the program.
      this.session = port.getSessionId(user, password);

      return true;
    } catch (Exception e) {
      System.out.println(e + "; retrying connection to zenlavik");

      return false;
    }
  }

  // Retry interval (ms) to attempt to reconnect to zenlavik server.
  private final static int RETRY_INTERVAL = 15000;

  //  Session id of this alerter at zenlavik.
  private String session;

  // SOAP port for zenlavik server.
  private LicenseServerPortType port;
}
