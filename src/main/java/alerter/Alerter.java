/*
 * Polls a remote license server for alerts newer than the last one handled, prints each alert and
 * emails it, then saves the highest id it has seen. processArgs must run before run, because it
 * builds the connection, mailer and persistence objects and loads the saved id that run and
 * processAlerts depend on. Each pass of run fetches the alerts as XML, hands them to processAlerts
 * and then sleeps for pollInterval seconds. The loop stops for good on the first empty reply.
 */
package alerter;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Polls zenlavik for alerts newer than the last one handled, emails each, and persists the highest
 * id so a restart resumes after it.
 */
public class Alerter {

  private Connection connection;
  private Email email;
  private DocumentBuilder docBuilder;
  private Persist persist;
  /**
   * Highest alert id handled so far, loaded from persist and moved forward only by processAlerts.
   */
  private String lastId;

  /**
   *  Main program.
   */
  public static void main(String [] args) {
    Alerter alerter = new Alerter();

    alerter.processArgs(args);

    alerter.run();
  }

  /**
   *  Constructor.
   */
  private Alerter() {
    try {
      DocumentBuilderFactory docBuilderFactory =
          DocumentBuilderFactory.newInstance();

      // Do not resolve external entities or DTDs in alert XML.
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      docBuilder = docBuilderFactory.newDocumentBuilder();
    } catch (Exception e) {
      // Any failure while setting one of these features or building the parser ends the program
      // with status 1, so docBuilder is never null once the constructor returns.
      System.out.println("Couldn't create document builder: " + e);

      System.exit(1);
    }
  }

  /**
   *  Main loop.  Checks for new alerts and respond accordingly.
   */
  private void run() {
    for (;;) {
      String alerts = connection.getAlerts(lastId);

      // Connection.getAlerts also returns an empty string after a RemoteException, so a single
      // failed fetch makes run, and with it main, return instead of retrying.
      if (alerts.length() == 0) {
        // (empty reply or failure fetching alerts)
        return;
      }

      processAlerts(alerts);

      try {
        // Seconds are converted to milliseconds, so the default of 300 gives 300000. An interrupt
        // is swallowed and polling simply carries on.
        Thread.sleep(pollInterval * 1000);
      } catch (InterruptedException e) {}
    }
  }

  /**
   *  Process command line arguments.
   */
  private void processArgs(String [] args)
  {
    String host = "localhost";
    int port = 8090;
    String user = "alerter";
    String password = "alerter";
    String persistFile = "../../conf/alerter_state.properties";
    String smtpServer = "mail";
    int smtpPort = 25;
    String smtpUser = null;
    String smtpPassword = null;
    String fromAddress = "LicenseManagerAlerter";
    String toAddress = "LicenseManagerAlerts";

    final String hostOption = "-host";
    final String intervalOption = "-interval";
    final String passwordOption = "-password";
    final String persistOption = "-persist";
    final String portOption = "-port";
    final String fromAddressOption = "-fromAddress";
    final String smtpPasswordOption = "-smtpPassword";
    final String smtpPortOption = "-smtpPort";
    final String smtpServerOption = "-smtpServer";
    final String toAddressOption = "-toAddress";
    final String smtpUserOption = "-smtpUser";
    final String userOption = "-user";

    // Arguments are read in pairs: the index++ inside the loop body and the ++index in the header
    // each advance one place. For {"-port","9000"}, the option is read at 0, its value at 1, and
    // the next pass starts at 2.
    for (int index = 0; index < args.length; ++index) {
      String option = args[index++];

      // An odd number of arguments leaves the last option without a value, and usage then exits.
      if (index >= args.length) {
        usage();
      }

      String value = args[index];

      if (option.equals(hostOption)) {
        host = value;
      } else if (option.equals(portOption)) {
        // A value that is not a number throws an uncaught NumberFormatException out of main.
        port = Integer.valueOf(value).intValue();
      } else if (option.equals(userOption)) {
        user = value;
      } else if (option.equals(passwordOption)) {
        password = value;
      } else if (option.equals(persistOption)) {
        persistFile = value;
      } else if (option.equals(smtpServerOption)) {
        smtpServer = value;
      } else if (option.equals(smtpPortOption)) {
        smtpPort = Integer.valueOf(value).intValue();
      } else if (option.equals(smtpUserOption)) {
        smtpUser = value;
      } else if (option.equals(smtpPasswordOption)) {
        smtpPassword = value;
      } else if (option.equals(fromAddressOption)) {
        fromAddress = value;
      } else if (option.equals(toAddressOption)) {
        toAddress = value;
      } else if (option.equals(intervalOption)) {
        pollInterval = Integer.valueOf(value).intValue();
      } else {
        usage();
      }
    }

    // The Connection constructor blocks, retrying every 15 seconds, until login succeeds.
    connection = new Connection(host, port, user, password);
    email = new Email(smtpServer, smtpPort, smtpUser, smtpPassword,
                      fromAddress, toAddress);
    persist = new Persist(persistFile);

    lastId = persist.getLastId();
  }

  /**
   *  Processes the alerts in the supplied XML and sends emails for each.
   */
  private void processAlerts(String alerts)
  {
    Document doc;
    try {
      // If parsing fails, lastId is left unchanged, so the next poll asks for the same alerts
      // again.
      doc = docBuilder.parse(new InputSource(new StringReader(alerts)));
    } catch (Exception e) {
      System.out.println("Problem parsing alert: " + e);

      return;
    }

    // The exact prefixed tag name is matched, so elements that use another prefix for the same
    // namespace are not found.
    NodeList nl = doc.getElementsByTagName("fnplm:alert");
    // Starting from lastId ensures the saved id can only grow, even when the reply is empty or
    // holds only older ids.
    String maxId = lastId;

    for (int i = 0; i < nl.getLength(); ++i) {
      Element ele = (Element) nl.item(i);

      String id = ele.getAttribute("id");

      // Ids are compared as numbers. For example, "100" against "99" compares the lengths 3 and 2
      // and wins, where plain text comparison would rank "99" higher.
      if (compareIds(id, maxId) > 0) {
        maxId = id;
      }

      String title = ele.getAttribute("title");
      String desc = ele.getAttribute("description");
      String level = ele.getAttribute("level");
      String timestamp = ele.getAttribute("timestamp");

      // getAttribute returns an empty string for a missing attribute, so absent fields print and
      // send as blanks rather than null.
      System.out.println("Title : " + title + "\n" + " Description:" + desc
                         + " \n" + " Level: " + level + "\n"
			 + " timestamp: " + timestamp + "\n");

      // Every element found is emailed, whatever its id.
      email.send(title, desc, level, timestamp);
    }

    // The id is written only when it has grown, so a poll with nothing new does not touch the
    // state file.
    if (compareIds(maxId, lastId) > 0) {
      lastId = maxId;
      persist.setLastId(maxId);
    }
  }

  /**
   *  Compares two alert ids as numbers: the longer id is the greater, and ids of one length
   *  compare as text.  The empty id, with nothing saved yet, is below every other.
   */
  private static int compareIds(String a, String b)
  {
    // Numeric order holds only for ids without leading zeros: "010" ranks above "99" because it is
    // longer.
    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
  }

  /**
   *  Prints usage string for this program and quits.
   */
  private void usage() {
System.out.println(
"Usage: runalerter [-host <zenlavik-host>] [-port <zenlavik-http-port>]\n" +
"                  [-user <zenlavik-user>] [-password <zenlavik-password>]\n" +
"                  [-smtpServer <smtp-host>] [-smtpPort <smtp-port>]\n" +
"                  [-smtpUser <smtp-user>] [-smtpPassword <smtp-password>]\n" +
"                  [-fromAddress <email-from>] [-toAddress <email-to>]\n" +
"                  [-persist <alerter-saved-state-file> -interval <seconds>]\n" +
"\n" +
"where:\n" +
"\n" +
"    -host <zenlavik-host>\n" +
"        Specifies the host that the zenlavik is running on.\n" +
"        Defaults to 'localhost'.\n" +
"\n" +
"    -port <zenlavik-http-port>\n" +
"        Specifies the HTTP port that the zenlavik is running on.\n" +
"        Defaults to '8090'.\n" +
"\n" +
"    -user <zenlavik-user>\n" +
"        Specifies the user that will be used to connect to the zenlavik\n" +
"        web service.  Defaults to 'alerter'.\n" +
"\n" +
"    -password <zenlavik-password>\n" +
"        Specifies the password that will be used to connect to the\n" +
"        zenlavik web service.  Defaults to 'alerter'.\n" +
"\n" +
"    -smtpServer <smtp-host>\n" +
"        Specifies the host that the SMTP server is running on.\n" +
"        Defaults to 'mail'.\n" +
"\n" +
"    -smtpPort <smtp-port>\n" +
"        Specifies the host that the SMTP server is running on.\n" +
"        Defaults to '25'.\n" +
"\n" +
"    -smtpUser <smtp-user>\n" +
"        Specifies the user that will be used to connect to the SMTP\n" +
"        mail sever.  Defaults to none.\n" +
"\n" +
"    -smtpPassword <smtp-password>\n" +
"        Specifies the password that will be used to connect to the\n" +
"        mail sever.  Defaults to none.\n" +
"\n" +
"    -fromAddress <email-from>\n" +
"        Specifies the from address for alert emails.\n" +
"        Defaults to 'LicenseManagerAlerter'.\n" +
"\n" +
"    -toAddress <email-to>\n" +
"        Specifies the to address for alert emails (normally an alias).\n" +
"        Defaults to 'LicenseManagerAlerts'.\n" +
"\n" +
"    -persist <alerter-saved-state-file>\n" +
"        The file to save alerter state in (last alert processed).\n" +
"        Defaults to '../../conf/alerter_state.properties'.\n" +
"\n" +
"    -interval <seconds>\n" +
"        The number of seconds to wait between checks for new alerts.\n" +
"        Defaults to 300 (five minutes).");

    // Because usage exits, processArgs never returns after an invalid argument.
    System.exit(1);
  }

  private final static int DEFAULT_POLL_INTERVAL = 300;

  // The number of seconds to wait between checks for new alerts.
  //   Default is 5 minutes.
  private int pollInterval = DEFAULT_POLL_INTERVAL;
}
