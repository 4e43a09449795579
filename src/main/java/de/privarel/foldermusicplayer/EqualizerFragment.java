package de.privarel.foldermusicplayer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.privarel.foldermusicplayer.model.EqualizerSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one equalizer band per entry in EqualizerSetting's band list, plus a preset spinner
 * and an on/off toggle. All reads and writes go through the static EqualizerSetting.
 */
public class EqualizerFragment extends Fragment {
    /**
     * AudiosessionID of the current MediaPlayer (for the Equalizer).
     * Argument for the newInstance() method.
     */
    public static final String EXTRA_MEDIAPLAYER_AUDIO_SESSION_ID = "mediaPlayerAudioSessoinId";

    private OnFragmentInteractionListener mListener;

    /**
     * Creates a new instance of EqualizerFragment.
     * @param audioSessionId AudiosessionID of the current MediaPlayer.
     * @return instance of EqualizerFragment
     */
    public static EqualizerFragment newInstance(int audioSessionId) {
        EqualizerFragment fragment = new EqualizerFragment();
        Bundle args = new Bundle();
        // The audio session id is stored in the arguments so it survives fragment re-creation.
        args.putInt(EXTRA_MEDIAPLAYER_AUDIO_SESSION_ID, audioSessionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required empty constructor.
     */
    public EqualizerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // enable the back button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_equalizer, container, false);

        // the Linearlayout which holds all Views (Seekbars, TextView, ...)
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.equalizerContentContainer);

        //Get band count, min- und max-levels.
        final short bandCount = (short) EqualizerSetting.getBandValueList().length;
        final short lowerEqBandLevel = EqualizerSetting.getLowerEqBandLevel();
        final short upperEqBandLevel = EqualizerSetting.getUpperEqBandLevel();

        final Spinner equalizerPresetSpinner = (Spinner) view.findViewById(R.id.equalizerPresetSpinner);

        // Setting up seekbars and there labels
        for (short i = 0 ; i < bandCount ; i++) {
            // A final copy is needed because the listener below captures it, while i keeps
            // changing in the loop.
            final short bandIndex = i;

            // seekbar (center) headline
            final TextView headerTextView = new TextView(getActivity());
            headerTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Dividing by 1000 before "Hz" means the stored frequencies are in thousandths of a
            // hertz, e.g. 60000 shows as "60Hz". Integer division drops any fraction.
            headerTextView.setText(EqualizerSetting.getCenterFrequencies()[bandIndex] / 1000 + "Hz");
            layout.addView(headerTextView);

            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);

            // lower label for the seekbar
            final TextView lowerEqBandLevelTextView = new TextView(getActivity());
            lowerEqBandLevelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Levels are in hundredths of a dB. Integer division truncates toward zero, so -1500
            // shows "-15 dB" and -1550 also shows "-15 dB".
            lowerEqBandLevelTextView.setText(lowerEqBandLevel / 100 + " dB");

            // upper label for the seekbar
            final TextView upperEqBandLevelTextView = new TextView(getActivity());
            upperEqBandLevelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            upperEqBandLevelTextView.setText(upperEqBandLevel / 100 + " dB");

            // seekbar for a specific mixer band
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            SeekBar bar = new SeekBar(getActivity());
            // Bands are found again with layout.findViewById(i) in the preset listener and in both
            // enable loops, so these ids must stay 0..bandCount-1.
            bar.setId(i); // used as id in the preset-spinner to update the seekbar view without re-creating everything
            bar.setLayoutParams(layoutParams);
            // Progress runs from 0 to upper minus lower. For example, with -1500..1500 the max is
            // 3000 and progress 1500 is a level of 0.
            bar.setMax(upperEqBandLevel - lowerEqBandLevel);
            // set current value, as progress above the lower bound
            int bandValue = EqualizerSetting.getBandValueList()[bandIndex];
            bar.setProgress(bandValue - lowerEqBandLevel);

            //change spinner when seekbar is changed
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags count. Programmatic setProgress calls from the preset
                    // listener arrive with fromUser false, so they do not reset the preset.
                    if (fromUser) {
                        // Any manual band change leaves the named preset: the preset is cleared to
                        // -1, and the spinner goes to entry 0, the custom entry.
                        EqualizerSetting.setPreset(null, (short) -1);
                        equalizerPresetSpinner.setSelection(0);

                        //set equalizer band
                        EqualizerSetting.setBandValue(bandIndex, (short) (lowerEqBandLevel + progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // add all pieces to the view
            row.addView(lowerEqBandLevelTextView);
            row.addView(bar);
            row.addView(upperEqBandLevelTextView);
            layout.addView(row);
        }

        // get list of available equalizer presets and select current
        // this needs to be done after the ui is created, so the seek-bar values (see below) are right
        List<String> equalizerPresetNames = new ArrayList<>();
        final ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, equalizerPresetNames);
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // add list element that indicates a custom preset will be loaded
        equalizerPresetNames.add(getResources().getString(R.string.equalizer_custom_preset_title));

        // load available presets
        final List<String> presetNames = EqualizerSetting.getPresetNames();
        // Stays -1 when the current preset name matches none of the list, which then selects the
        // custom entry.
        int selectedPreset = -1;
        for (short i = 0 ; i < presetNames.size() ; i++) {
            equalizerPresetNames.add(presetNames.get(i));
            if (presetNames.get(i).equals(EqualizerSetting.getPresetName())) {
                selectedPreset = i;
            }
        }

        // update ui elements
        equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
        // The +1 skips the custom entry at index 0, so preset k sits at spinner position k+1.
        equalizerPresetSpinner.setSelection(selectedPreset + 1);
        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // set equalizer preset or custom preset
                if (position > 0) {
                    // subtract one because the first entry is the custom preset
                    EqualizerSetting.setPreset(presetNames.get(position - 1), (short) (position - 1));
                }
                // set processed seekbar positions to the preset values
                for (short i = 0 ; i < bandCount ; i++) {
                    SeekBar seekBar = (SeekBar) layout.findViewById(i);
                    // Converts a level to progress by subtracting the lower bound, the reverse of
                    // the mapping in onProgressChanged.
                    seekBar.setProgress(EqualizerSetting.getBandValue(i) - lowerEqBandLevel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // enable or disable the Equalizer
        final ToggleButton enabledToggleButton = (ToggleButton) view.findViewById(R.id.equalizerEnabledToggleButton);
        enabledToggleButton.setChecked(EqualizerSetting.isEnabled());
        enabledToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick runs, the toggle has already flipped its checked state, so this is
                // the new value.
                boolean eqOn = enabledToggleButton.isChecked();
                EqualizerSetting.setEnabled(eqOn);

                //Change other view states
                equalizerPresetSpinner.setEnabled(eqOn);
                for (short i = 0 ; i < bandCount ; i++) {
                    SeekBar seekBar = (SeekBar) layout.findViewById(i);
                    seekBar.setEnabled(eqOn);
                }
            }
        });

        //Set component enabled state
        boolean eqOn = EqualizerSetting.isEnabled();
        // Applies the stored enabled state once at creation. The toggle listener keeps it in sync
        // afterwards.
        equalizerPresetSpinner.setEnabled(eqOn);
        for (short i = 0 ; i < bandCount ; i++) {
            SeekBar seekBar = (SeekBar) layout.findViewById(i);
            seekBar.setEnabled(eqOn);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
