/*
 * Reads garrato.properties from the classpath root into one Properties when the class is first
 * initialised, and serves its values through the single shared instance; an I/O failure while
 * reading is rethrown unchecked.
 */
package garrato.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The one loader of garrato.properties, read from the classpath once.
 */
public class GarraToPropertiesLoader {
  private static final GarraToPropertiesLoader instance = new GarraToPropertiesLoader();
  private final Properties properties = new Properties();

  private GarraToPropertiesLoader() {
    try (InputStream in = GarraToPropertiesLoader.class.getResourceAsStream("/garrato.properties")) {
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static GarraToPropertiesLoader getInstance() {
    return instance;
  }

  public String getProperty(String key) {
    // Null when the key is absent.
    return properties.getProperty(key);
  }
}
