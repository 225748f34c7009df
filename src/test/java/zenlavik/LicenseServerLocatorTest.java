/*
 * One ZenlavikServer child process, started with stubs/alerts.xml and the alerter/alerter login,
 * serves every test in the class and is stopped afterwards. Its user table lives across tests.
 */
package zenlavik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LicenseServerLocatorTest {

  private static ZenlavikStandIn zenlavik;

  @BeforeClass
  public static void startStandIn() throws Exception {
    zenlavik = new ZenlavikStandIn("stubs/alerts.xml");
  }

  @AfterClass
  public static void stopStandIn() throws Exception {
    zenlavik.close();
  }

  @Test
  public void managesUsers() throws Exception {
    LicenseServerLocator locator = new LicenseServerLocator();
    locator.setEndpointAddress("LicenseServer", zenlavik.address());
    LicenseServerPortType port = (LicenseServerPortType) locator.getPort(
        new QName("urn:fnplm:zenlavik", "LicenseServer"), LicenseServerPortType.class);
    String session = port.getSessionId("alerter", "alerter");

    // Users added here stay in the shared process, so the test deletes ann before it ends.
    port.manageUser(session, "add", "ann", null, "one", null, null);
    port.getSessionId("ann", "one");

    port.manageUser(session, "edit", "ann", "one", "two", null, null);
    // A refused login comes back as a SOAP Fault, which surfaces as a RemoteException.
    assertThrows(RemoteException.class, () -> port.getSessionId("ann", "one"));
    port.getSessionId("ann", "two");
    // An edit whose old password does not match is refused.
    assertThrows(RemoteException.class,
                 () -> port.manageUser(session, "edit", "ann", "wrong", "three", null, null));

    port.manageUser(session, "delete", "ann", null, null, null, null);
    assertThrows(RemoteException.class, () -> port.getSessionId("ann", "two"));
  }

  @Test
  public void locatorRoutesReachTheService() throws Exception {
    LicenseServerLocator locator = new LicenseServerLocator();
    // The endpoint is set by QName here, by port name string in managesUsers, and by URL below.
    locator.setEndpointAddress(new QName("urn:fnplm:zenlavik", "LicenseServer"), zenlavik.address());
    LicenseServerPortType port = (LicenseServerPortType) locator.getPort(LicenseServerPortType.class);
    assertNotNull(port.getSessionId("alerter", "alerter"));

    port = new LicenseServerLocator().getLicenseServer(new URL(zenlavik.address()));
    assertNotNull(port.getSessionId("alerter", "alerter"));

    // An unknown port name is rejected with a ServiceException.
    assertThrows(ServiceException.class, () -> locator.setEndpointAddress("Other", zenlavik.address()));
  }
}
