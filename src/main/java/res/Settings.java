package res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Settings
{

    /*
     * The properties, which are used to save all information
     */
    private Properties prop;

    /*
     * The property file itself
     */
    private File propFile;

    /*
     * Just to note what the property file will be used for
     */
    private static final String PROPERTY_DESCRIPTION = "This file belongs to the thps-qb parser.";

    /*
     * The name of the property file
     */
    private static final String PROPERTY_FILE = "THQBEditor.properties";

    /*
     * The property key for the last folder have been opened
     */
    private static final String LAST_FOLDER_OPENED = "last.folder";

    /*
     * Belongs to the singleton principle
     */
    private static Settings instance = null;

    /**
     * Creates the instance on first use. Every later call returns that same object.
     */
    public static Settings getInstance()
    {
        if (instance == null)
        {
            instance = new Settings();
        }

        return instance;
    }

    /*
     * Don't allow creation of this class manually
     */
    private Settings()
    {
        prop = new Properties();
        // A relative name, resolved against the working directory.
        propFile = new File(PROPERTY_FILE);

        // Without the file the properties stay empty, and getFolder returns null.
        if (propFile.exists())
            load();
    }

    public File getFolder()
    {
        String path = prop.getProperty(LAST_FOLDER_OPENED);

        // This is null until saveFolder has been called at least once.
        if (path == null)
            return null;

        return new File(path);
    }

    public void saveFolder(File file)
    {
        // A relative path is stored as it is, so it resolves against the working directory at load
        // time.
        prop.setProperty(LAST_FOLDER_OPENED, file.getPath());
        // Each call rewrites the whole file straight away.
        save();
    }

    private void save()
    {
        try (FileOutputStream os = new FileOutputStream(propFile))
        {
            prop.store(os, PROPERTY_DESCRIPTION);
        }
        catch (Exception e)
        {
            // Failures are only printed, so callers never learn of them.
            e.printStackTrace();
        }
    }

    private void load()
    {
        try (FileInputStream is = new FileInputStream(propFile))
        {
            prop.load(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
