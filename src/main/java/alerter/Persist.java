package alerter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Saves the id of the last alert handled in a properties file, so a restart resumes after it.
 */
public class Persist {

  /**
   *  Constructor.  Reads the saved state; a missing file means nothing is saved yet.
   */
  public Persist(String file)
  {
    this.file = file;

    // FileNotFoundException must be caught before IOException, its superclass; a missing file
    // stays silent, other read errors are printed, and the constructor still returns.
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (FileNotFoundException e) {
      // Nothing is saved yet.
    } catch (IOException e) {
      System.out.println("Couldn't read " + file + ": " + e);
    }
  }

  /**
   *  Gets the saved id, or "" when none is saved.
   */
  public String getLastId()
  {
    return properties.getProperty(LAST_ID, "");
  }

  /**
   *  Keeps the id and writes the file at once.
   */
  public void setLastId(String lastId)
  {
    properties.setProperty(LAST_ID, lastId);

    // The whole file is rewritten on every call. A failed write is only printed, and the id is
    // still kept in memory for getLastId.
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, "alerter state");
    } catch (IOException e) {
      System.out.println("Couldn't save " + file + ": " + e);
    }
  }

  // Property that holds the id of the last alert handled.
  private final static String LAST_ID = "lastId";

  // File the state is saved in.
  private String file;

  // The saved state.
  private Properties properties = new Properties();
}
