package de.privarel.foldermusicplayer.model;

import java.util.List;

/**
 * Singleton class for preserving information about the equalizer
 */
public class EqualizerSetting
{
    /**
     * The one and only object of this class
     */
    private static EqualizerSetting singleton = null;

    /**
     * Getter for the one and only object of this class
     * @return Object of this class
     */
    private static synchronized EqualizerSetting getSingleton()
    {
        // Created lazily on first use. The synchronized getter keeps concurrent first calls from
        // creating two instances.
        if (singleton == null)
        {
            singleton = new EqualizerSetting();
        }

        return singleton;
    }

    /** True if the equalizer is enabled */
    private boolean enabled = false;

    /**
     * The current band values
     */
    private short[] bandList;

    /**
     * The name of the applied preset
     */
    private String presetName;

    /**
     * The value of the applied preset
     */
    private short presetValue;

    /** The names of the available presets */
    private List<String> presetNames;

    /** The lowest band level */
    private short lowerEqBandLevel;

    /** The highest band level */
    private short upperEqBandLevel;

    /** The center frequency of each band */
    private int[] centerFrequencies;

    /**
     * Only initialize sets this. setEqualizerBands, setEnabled, setBandValue and setPreset call it
     * unconditionally, so initialize must run before any of them.
     */
    private EqualizerChangedListener mListener;

    /**
     * Sets the band values and notifies the listener
     */
    public static void setEqualizerBands(short[] bandList)
    {
        // Stores the caller's array itself, so later writes to that array change the setting
        // without a notification.
        getSingleton().bandList = bandList;
        getSingleton().mListener.equalizerChanged();
    }

    public static boolean isEnabled()
    {
        return getSingleton().enabled;
    }

    public static void setEnabled(boolean enabled)
    {
        getSingleton().enabled = enabled;
        getSingleton().mListener.equalizerChanged();
    }

    public static void setBandValue(int band, short value)
    {
        // A band index at or beyond the band count is ignored, and no notification is sent.
        if (band < getSingleton().bandList.length)
        {
            getSingleton().bandList[band] = value;
            getSingleton().mListener.equalizerChanged();
        }
    }
    public static int getBandCount()
    {
        // Needs a band list set by initialize, setEqualizerBands or setBandValueList. Before that,
        // bandList is null.
        return getSingleton().bandList.length;
    }


    public static short getBandValue(int band)
    {
        if (band < getSingleton().bandList.length)
        {
            return getSingleton().bandList[band];
        }
        else
        {
            // -1 marks an index beyond the band count.
            return -1;
        }
    }

    public static short[] getBandValueList()
    {
        // Returns the stored array. Writing into it bypasses the listener.
        return getSingleton().bandList;
    }

    public static String getPresetName()
    {
        return getSingleton().presetName;
    }

    public static short getPresetValue()
    {
        return getSingleton().presetValue;
    }

    public static void setPreset(String presetName, short presetValue)
    {
        getSingleton().presetName = presetName;
        getSingleton().presetValue = presetValue;
        getSingleton().mListener.equalizerChanged();
    }

    /**
     * Sets the whole state without notifying. It also installs the listener that the other setters
     * notify.
     */
    public static synchronized void initialize(boolean enabled, String presetName, short presetValue,
                                               short[] bandList, EqualizerChangedListener listener)
    {
        getSingleton().enabled = enabled;
        getSingleton().presetName = presetName;
        getSingleton().presetValue = presetValue;
        getSingleton().bandList = bandList;
        getSingleton().mListener = listener;
    }

    public static void setEqualizerCharacteristics(int[] centerFrequencies, short lowerEqBandLevel,
                                                   short upperEqBandLevel, List<String> presetNames)
    {
        synchronized (getSingleton()) {
            getSingleton().centerFrequencies = centerFrequencies;
            getSingleton().lowerEqBandLevel = lowerEqBandLevel;
            getSingleton().upperEqBandLevel = upperEqBandLevel;
            getSingleton().presetNames = presetNames;

        }
    }

    public static void setBandValueList(short[] bandList)
    {
        // Unlike setEqualizerBands, this does not notify the listener.
        getSingleton().bandList = bandList;
    }

    public static short getLowerEqBandLevel() {
        return getSingleton().lowerEqBandLevel;
    }

    public static short getUpperEqBandLevel() {
        return getSingleton().upperEqBandLevel;
    }

    public static List<String> getPresetNames() {
        return getSingleton().presetNames;
    }

    public static int[] getCenterFrequencies() {
        return getSingleton().centerFrequencies;
    }

    public interface EqualizerChangedListener
    {
        public void equalizerChanged();
    }

}
