package ciss.phase_viewer.settings;

/**
 * Hears when settings have been stored.
 */
public interface PropertiesListener {

    public void propertiesStored(GlobalProperties properties);
}
