package alerter;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text email for each alert.
 */
public class Email {

  /**
   *  Constructor.  smtpUser and smtpPassword may be null when the server needs no login.
   */
  public Email(String smtpServer, int smtpPort, String smtpUser,
               String smtpPassword, String fromAddress, String toAddress)
  {
    Properties props = new Properties();
    props.setProperty("mail.smtp.host", smtpServer);
    props.setProperty("mail.smtp.port", String.valueOf(smtpPort));

    // getInstance, unlike getDefaultInstance, gives this object a session of its own, so these
    // host and port settings are not shared with other mail code in the JVM.
    session = Session.getInstance(props);
    this.smtpUser = smtpUser;
    this.smtpPassword = smtpPassword;
    this.fromAddress = fromAddress;
    this.toAddress = toAddress;
  }

  /**
   *  Sends an alert.  A failure is reported and does not end the program.
   */
  public void send(String title, String desc, String level, String timestamp)
  {
    try {
      MimeMessage msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(fromAddress));
      msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
      msg.setSubject(title);
      msg.setText("Description: " + desc + "\n" + "Level: " + level + "\n"
                  + "Timestamp: " + timestamp + "\n");

      // A null user and password send without a login; logsIntoSmtpServerWhenUserGiven checks that
      // a given pair is used.
      Transport.send(msg, smtpUser, smtpPassword);
    } catch (MessagingException e) {
      // The alert is not retried here. AlerterTest counts this exact text.
      System.out.println("Couldn't send email: " + e);
    }
  }

  // Mail session for the SMTP server.
  private Session session;

  // SMTP login, or null for none.
  private String smtpUser;
  private String smtpPassword;

  private String fromAddress;
  private String toAddress;
}
