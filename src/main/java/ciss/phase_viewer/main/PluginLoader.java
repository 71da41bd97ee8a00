package ciss.phase_viewer.main;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class PluginLoader extends ClassLoader {
   
    private static Logger logger = Logger.getLogger(PluginLoader.class.getName());

    /**
     * Resolved once, when the class is first used; every plugin class and resource path below is
     * built under this directory.
     */
    public static String plugindir = System.getProperty("pviewer.home") + System.getProperty("file.separator") + "plugins";
 
    /**
     * takes classname
     * @param name class name (not full path)
     * @return loaded class
     */
    protected Class findClass(String name) throws ClassNotFoundException {

        // Only reached when the parent loader cannot find the class. For example, "a.b.C" is read
        // from plugindir/a/b/C.class on a system using "/".
        String className = name.replace('.', File.separatorChar);

        logger.debug("loading: " +  className);

        byte classData[] = getClassDataFrom(plugindir + System.getProperty("file.separator") + className + ".class");
        if (classData == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, classData, 0, classData.length);
    }

    /**
     * takes relative path within plugin directory
     * @param name resource name (not full path)
     * @return URL that points to resource
     */
    protected URL findResource(String name) {

        String resourcePath = name.replace('/', File.separatorChar);
        resourcePath = plugindir + System.getProperty("file.separator") + resourcePath;
        
        URL url = null; 
        try {   
           url = new URL("file://localhost/" + resourcePath);  
        } catch (MalformedURLException ex) {
            logger.error("failed to get resource: " + resourcePath);
        }

        return url;
     }

    /**
     * Instantiates a class defined in the project plugin directory.
     * @param pkg_classname package.classname string
     * @param param parameter bundle
     * @return instantiated Object
     */
    public static Object instantiate(String pkg_classname, Object[] param) {

        logger.debug("trying " +  pkg_classname);

        Class       clazz = null;
        // A new loader per call, so a class defined here in one call is a different Class object
        // from the same class loaded in another call.
        PluginLoader loader = new PluginLoader();
        Object      obj = null;

        try { 
            clazz = loader.loadClass(pkg_classname); 

            Constructor[] cons = clazz.getDeclaredConstructors();
            // Uses the first declared constructor, so param must match that constructor's
            // parameter list in count and type.
            Constructor cons1 = cons[0];

            // Any failure in loading or construction is logged and null is returned, so callers
            // must check for null.
            obj = cons1.newInstance(param);

          } catch (Exception ex) {
            logger.error("failed to load class: " + pkg_classname);
            ex.printStackTrace();
          }

          return obj; 
    }

    /**
     * Returns the URL of a plugin resource file.
     * @param location_pref relative path within the plugin directory
     * @return URL of plugin resource file
     */
    public static URL getPluginResource(String location_pref) {
        URL resourceURL = null;

        String resourcePath = location_pref.replace('/', File.separatorChar);

        resourcePath = plugindir + System.getProperty("file.separator") + resourcePath;
        
        try {   
           resourceURL = new URL("file://localhost/" + resourcePath);  
        } catch (MalformedURLException ex) {
            logger.error("failed to get resource: " + resourcePath);
        }

        return resourceURL;        
    }

    private byte[] getClassDataFrom(String classname) {
        try { 

          FileInputStream classstream = new FileInputStream(classname);
          byte[] buf = new byte[classstream.available()];

          classstream.read(buf);
          return buf;
        } catch(Exception exc) {
          return null;
        }
    }
}
