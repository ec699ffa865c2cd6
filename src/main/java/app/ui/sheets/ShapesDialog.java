/*
 * Bottom sheet for shape settings: a horizontal color row plus opacity and size seek bars, all
 * reported through the ShapesListener given to setListener. The only shape it ever reports is the
 * brush, sent once during view creation, so a listener must already be set before then to receive
 * it. Color taps close the sheet and then report the color, and seek bar progress is forwarded as
 * it changes.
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

import ja.burhanrashid52.photoeditor.shape.ShapeType;

public final class ShapesDialog extends BottomSheetDialogFragment
        implements SeekBar.OnSeekBarChangeListener {

    public interface ShapesListener {
        void onColorSelected(int color);
        void onOpacityChanged(int opacity);
        void onShapeSelected(ShapeType type);
        void onSizeChanged(int size);
    }

    /**
     * Null until setListener is called; every callback below checks for null and skips the report.
     */
    private ShapesListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_shapes_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.shapeColors);
        SeekBar sbShapeOpacity = view.findViewById(R.id.shapeOpacity);
        SeekBar sbShapeSize = view.findViewById(R.id.shapeSize);
        // The preset shape is reported as the starting selection when a listener is set; a sheet
        // the system restores has none.
        if (listener != null)
            listener.onShapeSelected(ShapeType.Brush.INSTANCE);
        sbShapeOpacity.setOnSeekBarChangeListener(this);
        sbShapeSize.setOnSeekBarChangeListener(this);

        // requireActivity throws IllegalStateException when the fragment is not attached, where
        // PropertiesDialog instead checks getActivity for null.
        FragmentActivity ctx = requireActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        ColorAdapter adapter = new ColorAdapter(ctx);
        adapter.setListener(new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if(listener != null) {
                    // Closes before reporting, and only when a listener exists, so a tap with none
                    // set leaves the sheet open.
                    dismiss();
                    listener.onColorSelected(color);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public final void setListener(ShapesListener listener){
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The id tells the two bars apart, since this fragment listens to both. Raw progress is
        // forwarded whether or not the user made the change.
        switch (seekBar.getId()) {
            case R.id.shapeOpacity:
                if(listener != null) {
                    listener.onOpacityChanged(progress);
                }
                break;
            case R.id.shapeSize:
                if(listener != null) {
                    listener.onSizeChanged(progress);
                }
                break;
        }
    }

    /**
     * Touch start and end carry nothing; only progress changes are reported.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
