/*
 * Runs Alerter.main on a daemon thread against a ZenlavikServer child process and a GreenMail SMTP
 * server on a free loopback port. Everything main prints goes into the output buffer. Tests then
 * compare received mails, printed text and the saved state file with the sample alerts. setUp must
 * redirect output before a run and tearDown restores it.
 */
package alerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import zenlavik.ZenlavikStandIn;

public class AlerterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Kept so tearDown can put the real System.out back after setUp redirects it.
   */
  private final PrintStream stdout = System.out;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  private GreenMail greenMail;
  private File alerts;
  private File persist;

  @Before
  public void setUp() throws Exception {
    alerts = folder.newFile("alerts.xml");
    // Each test gets its own copy of the sample, so the restart test can append to it without
    // changing stubs/alerts.xml.
    Files.copy(Paths.get("stubs/alerts.xml"), alerts.toPath(), StandardCopyOption.REPLACE_EXISTING);
    // Only a path: with no file yet, no id is saved and the first run fetches every alert.
    persist = new File(folder.getRoot(), "state.properties");
    greenMail = new GreenMail(new ServerSetup(ZenlavikStandIn.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
    // Autoflush makes printed lines visible in output at once, for the polling checks in
    // runAlerter and count.
    System.setOut(new PrintStream(output, true));
  }

  @After
  public void tearDown() {
    System.setOut(stdout);
    greenMail.stop();
  }

  @Test
  public void printsAndMailsEachAlertOnceAndSavesHighestId() throws Exception {
    runAlerter(() -> greenMail.getReceivedMessages().length >= 3);

    MimeMessage[] mails = greenMail.getReceivedMessages();
    NodeList sample = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(alerts).getElementsByTagName("fnplm:alert");
    // One mail and one printed title per sample alert; the loop below also expects mails in the
    // document order of the alerts.
    assertEquals(sample.getLength(), mails.length);
    assertEquals(sample.getLength(), count("Title : "));
    for (int i = 0; i < sample.getLength(); ++i) {
      Element alert = (Element) sample.item(i);
      assertEquals(alert.getAttribute("title"), mails[i].getSubject());
      String body = GreenMailUtil.getBody(mails[i]);
      for (String field : new String[] {"description", "level", "timestamp"}) {
        assertTrue(body.contains(alert.getAttribute(field)));
        assertTrue(output.toString().contains(alert.getAttribute(field)));
      }
    }
    assertEquals("3", new Persist(persist.getPath()).getLastId());
  }

  @Test
  public void restartMailsOnlyNewerAlerts() throws Exception {
    runAlerter(() -> greenMail.getReceivedMessages().length >= 3);
    // First run saves lastId "3". The appended alert has id "10", which ZenlavikServer treats as
    // newer because the longer id wins before any text comparison; as plain strings "10" would
    // sort before "3".
    String xml = new String(Files.readAllBytes(alerts.toPath())).replace("</fnplm:alerts>",
        "<fnplm:alert id=\"10\" title=\"New alert\" description=\"d\" level=\"info\" timestamp=\"t\"/></fnplm:alerts>");
    Files.write(alerts.toPath(), xml.getBytes());

    runAlerter(() -> greenMail.getReceivedMessages().length >= 4);

    // Exactly four means the second run did not resend the first three alerts.
    assertEquals(4, greenMail.getReceivedMessages().length);
    assertEquals("New alert", greenMail.getReceivedMessages()[3].getSubject());
    assertEquals("10", new Persist(persist.getPath()).getLastId());
  }

  @Test
  public void badOptionsPrintUsageAndExit1() throws Exception {
    // One unknown option and one option missing its value.
    for (String[] args : new String[][] {{"-bogus", "x"}, {"-port"}}) {
      // A separate JVM lets the exit status be checked without the run ending this test JVM.
      List<String> command = new ArrayList<>(Arrays.asList(ZenlavikStandIn.JAVA, "-cp",
          System.getProperty("java.class.path"), "alerter.Alerter"));
      command.addAll(Arrays.asList(args));
      // Merging stderr into stdout catches the usage text on either stream.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      // All output is read before waitFor, so the child cannot block on a full pipe while the test
      // waits.
      String text = new String(process.getInputStream().readAllBytes());

      assertEquals(1, process.waitFor());
      assertTrue(text, text.startsWith("Usage: runalerter"));
    }
  }

  @Test
  public void logsIntoSmtpServerWhenUserGiven() throws Exception {
    // GreenMail now accepts the login smtpuser with password secret.
    greenMail.setUser("alerts@127.0.0.1", "smtpuser", "secret");
    runAlerter(() -> greenMail.getReceivedMessages().length >= 3,
               "-smtpUser", "smtpuser", "-smtpPassword", "secret");
    assertEquals(0, count("Couldn't send email"));

    // Without saved state, the second run fetches the same three alerts again, now with a wrong
    // password; each send should fail and print, leaving the mail count at three.
    persist.delete();
    runAlerter(() -> count("Couldn't send email") >= 3,
               "-smtpUser", "smtpuser", "-smtpPassword", "wrong");
    assertEquals(3, greenMail.getReceivedMessages().length);
  }

  /**
   *  Runs Alerter.main against a new stand-in until the condition holds and one more poll has
   *  passed, then stops the stand-in, which must end main.
   */
  private void runAlerter(Callable<Boolean> until, String... options) throws Exception {
    Thread main;
    try (ZenlavikStandIn zenlavik = new ZenlavikStandIn(alerts.getPath())) {
      List<String> args = new ArrayList<>(Arrays.asList("-host", "127.0.0.1",
          "-port", String.valueOf(zenlavik.port), "-smtpServer", "127.0.0.1",
          "-smtpPort", String.valueOf(greenMail.getSmtp().getPort()),
          "-persist", persist.getPath(), "-interval", "1"));
      args.addAll(Arrays.asList(options));
      main = new Thread(() -> Alerter.main(args.toArray(new String[0])));
      // A daemon thread cannot keep the test JVM alive if main fails to end.
      main.setDaemon(true);
      main.start();

      long deadline = System.currentTimeMillis() + 20000;
      while (!until.call()) {
        // On timeout the assertion message shows everything the alerter printed.
        assertTrue(output.toString(), System.currentTimeMillis() < deadline);
        Thread.sleep(100);
      }
      // Waiting past the condition lets a duplicate delivery show up in the later counts, and main
      // must still be running then.
      Thread.sleep(1500);
      assertTrue(main.isAlive());
    }
    // Leaving the try block has stopped the child process, after which main must end within ten
    // seconds.
    main.join(10000);
    assertFalse(main.isAlive());
  }

  private int count(String text) {
    // The limit -1 keeps trailing empty pieces, so a match at the very end counts: "a X b X" split
    // on "X" gives three pieces, hence 2.
    return output.toString().split(Pattern.quote(text), -1).length - 1;
  }
}
