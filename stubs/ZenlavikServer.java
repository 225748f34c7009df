/*
 * Stand-in for the zenlavik web service, which can't be had here: a small working replacement for
 * trying and testing the alerter and the zenlavik client library. It answers, on
 * http://127.0.0.1:<port>/soap, the rpc/encoded SOAP calls that zenlavik.LicenseServerStub sends;
 * a refused call is a SOAP Fault.
 *
 *   java stubs/ZenlavikServer.java <port> <alerts-file> <user> <password>
 *
 * getAlerts reads the alerts file anew on every call and returns its <fnplm:alert> elements whose
 * id is greater than lastId (compared as numbers, the way the alerter compares them). manageUser
 * adds, edits and deletes the users that getSessionId accepts.
 */
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ZenlavikServer {

  private final static String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  private static File alertsFile;

  // Password of each user that may log in.
  private static Map<String, String> users = new HashMap<>();

  // Session ids handed out by getSessionId.
  private static Set<String> sessions = new HashSet<>();

  public static void main(String [] args) throws Exception {
    alertsFile = new File(args[1]);
    users.put(args[2], args[3]);

    // Without an executor the calls are handled one at a time, on one thread.
    HttpServer server = HttpServer.create(
        new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/soap", ZenlavikServer::handle);
    server.start();
    System.out.println("zenlavik stand-in listening on http://127.0.0.1:" + args[0] + "/soap");
  }

  private static void handle(HttpExchange exchange) throws java.io.IOException {
    int status = 200;
    String body;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
      Element call = firstElement(request.getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
      Map<String, String> params = new HashMap<>();
      for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          params.put(n.getLocalName(), n.getTextContent());
        }
      }

      String operation = call.getLocalName();
      String result = answer(operation, params);
      body = "<ns1:" + operation + "Response xmlns:ns1=\"urn:fnplm:zenlavik\""
          + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
          + "<return xsi:type=\"xsd:string\">" + escape(result) + "</return>"
          + "</ns1:" + operation + "Response>";
    } catch (Exception e) {
      status = 500;
      body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
          + escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>";
    }

    byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
        + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>")
        .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  /**
   *  Carries out one operation; an exception becomes a SOAP Fault.
   */
  private static String answer(String operation, Map<String, String> params) throws Exception {
    if (operation.equals("getSessionId")) {
      if (!params.get("password").equals(users.get(params.get("user")))) {
        throw new Exception("Login refused for " + params.get("user"));
      }
      String session = UUID.randomUUID().toString();
      sessions.add(session);
      return session;
    }

    if (!sessions.contains(params.get("sessionID"))) {
      throw new Exception("Unknown session");
    }

    if (operation.equals("getAlerts")) {
      return getAlerts(params.get("lastId"));
    }

    if (operation.equals("manageUser")) {
      return manageUser(params.get("action"), params.get("user"), params.get("oldPassword"),
                        params.get("newPassword"));
    }

    throw new Exception("Unknown operation " + operation);
  }

  /**
   *  Returns the alerts file without the alerts whose id is not above lastId.
   */
  private static String getAlerts(String lastId) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(alertsFile);
    NodeList alerts = doc.getElementsByTagName("fnplm:alert");

    // The list is live: going backwards, a removal does not move the alerts still to be checked.
    for (int i = alerts.getLength() - 1; i >= 0; --i) {
      Element alert = (Element) alerts.item(i);
      String id = alert.getAttribute("id");
      if ((id.length() != lastId.length() ? id.length() - lastId.length() : id.compareTo(lastId)) <= 0) {
        alert.getParentNode().removeChild(alert);
      }
    }

    StringWriter out = new StringWriter();
    TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }

  /**
   *  Adds, edits or deletes a user of getSessionId.  The call's userOptFileName and
   *  reportOptFileName are accepted and not used.
   */
  private static String manageUser(String action, String user, String oldPassword,
                                   String newPassword) throws Exception {
    boolean exists = users.containsKey(user);
    if (action.equals("add") && !exists) {
      users.put(user, newPassword);
      return "Added user " + user;
    } else if (action.equals("edit") && exists && users.get(user).equals(oldPassword)) {
      users.put(user, newPassword);
      return "Changed the password of user " + user;
    } else if (action.equals("delete") && exists) {
      users.remove(user);
      return "Deleted user " + user;
    }
    throw new Exception("Refused to " + action + " user " + user);
  }

  private static Element firstElement(Node parent) {
    Node n = parent.getFirstChild();
    while (!(n instanceof Element)) {
      n = n.getNextSibling();
    }
    return (Element) n;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
