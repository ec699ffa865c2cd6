/*
 * Binds a list of exercise names to numbered rows, where each row shows its 1-based position and
 * the name at that index. The adapter keeps the caller's list itself, not a copy, so changes to it
 * appear once the caller notifies the adapter.
 */
package exercises;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import comics.toon.superheros.daily.R;

import java.util.List;

/** Lists a pack's exercises, one numbered row each. */
public class ExerciseListAdapter extends RecyclerView.Adapter<ExerciseListAdapter.ExerciseViewHolder> {
    Activity activity;
    List<String> exercises;

    public ExerciseListAdapter(Activity activity, List<String> exercises) {
        this.activity = activity;
        this.exercises = exercises;
    }

    @NonNull
    @Override
    public ExerciseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExerciseViewHolder(LayoutInflater.from(activity).inflate(R.layout.exercise_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExerciseViewHolder holder, int position) {
        // Numbers come from the position and are not stored, so the first row reads "1".
        holder.numberView.setText(String.valueOf(position + 1));
        holder.nameView.setText(exercises.get(position));
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    /**
     * Looks up both text views once per inflated row, so each bind only sets their text.
     */
    static class ExerciseViewHolder extends RecyclerView.ViewHolder {
        TextView numberView, nameView;

        ExerciseViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.exerciseNumber);
            nameView = itemView.findViewById(R.id.exerciseName);
        }
    }
}
