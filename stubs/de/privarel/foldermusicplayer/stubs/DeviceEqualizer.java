package de.privarel.foldermusicplayer.stubs;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer effect. Robolectric's ShadowEqualizer only knows the band
 * count and has no band level, level range, centre frequency or preset; this one has five bands
 * of -15 to 15 dB, and three presets that set the band levels when they are used. Registered in
 * robolectric.properties.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer
{
    /** Centre frequencies in milliHertz */
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESET_NAMES = {"Flat", "Bass", "Treble"};
    /** Band levels of each preset in millibels */
    private static final short[][] PRESET_LEVELS = {{0, 0, 0, 0, 0}, {600, 300, 0, 0, 0}, {0, 0, 0, 300, 600}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter)
    {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(Equalizer.PARAM_STRING_SIZE_MAX).order(ByteOrder.nativeOrder());
        switch (key.getInt(0))
        {
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                value.putShort((short) 0);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                value.putInt(CENTER_FREQUENCIES[key.getInt(4)]);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value.putShort((short) PRESET_NAMES.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                value.put(PRESET_NAMES[key.getInt(4)].getBytes());
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.flip();
        return Optional.of(value);
    }

    /**
     * Stores the parameter; using a preset also sets the band levels to the preset's.
     */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value)
    {
        int result = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET)
        {
            short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
            for (int band = 0; band < levels.length; band++)
            {
                byte[] bandParam = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder())
                        .putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                byte[] level = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(levels[band]).array();
                super.native_setParameter(8, bandParam, 2, level);
            }
        }
        return result;
    }
}
