/*
 * Bottom sheet with a horizontal row of colors and two seek bars for opacity and size, each change
 * reported to the PropertiesListener set through setListener. Seek bar progress is forwarded while
 * the bar moves. Choosing a color closes the sheet and then reports that color. With no listener
 * set, seek bar changes are ignored and color taps leave the sheet open.
 */
package app.ui.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import comics.toon.superheros.daily.R;

public final class PropertiesDialog extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    public interface PropertiesListener {
        void onColorSelected(int color);
        void onOpacityChanged(int opacity);
        void onSizeChanged(int size);
    }

    /**
     * Null until setListener is called; while null, nothing is reported.
     */
    private PropertiesListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.rvColors);
        SeekBar sbOpacitySeekBar = view.findViewById(R.id.sbOpacity);
        SeekBar sbSizeSeekBar = view.findViewById(R.id.sbSize);
        sbOpacitySeekBar.setOnSeekBarChangeListener(this);
        sbSizeSeekBar.setOnSeekBarChangeListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        ColorAdapter adapter = null;
        // getActivity is null when the fragment is detached; then no adapter is made, setAdapter
        // receives null, and no colors are shown.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            adapter = new ColorAdapter(activity);
        }
        if (adapter != null) {
            adapter.setListener(new ColorAdapter.ColorListener() {
                @Override
                public void onColorSelected(int color) {
                    if(listener != null) {
                        // Closes first, then reports the color, and only when a listener exists.
                        dismiss();
                        listener.onColorSelected(color);
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    public final void setListener(PropertiesListener listener){
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this fragment as their listener, so the view id picks the callback.
        // Progress is passed as is, and fromUser is not checked, so changes set from code are
        // reported too.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if(listener != null) {
                    listener.onOpacityChanged(progress);
                }
                break;
            case R.id.sbSize:
                if(listener != null) {
                    listener.onSizeChanged(progress);
                }
                break;
        }

    }

    /**
     * Only live progress is reported; the start and end of a touch need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
