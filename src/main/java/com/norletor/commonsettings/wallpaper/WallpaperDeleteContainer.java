/*
 * Footer bar with select-all, delete and clear buttons for multi-select editing. Clicks on all
 * three buttons go through one debounced listener, which dispatches by view id to the
 * MultiSelectListener and does nothing while no listener is set. updateSelection takes the total
 * and selected counts, enables the buttons accordingly and adds the selected count to the delete
 * label.
 */
package com.norletor.commonsettings.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norletor.commonsettings.R;
import com.norletor.homescreen.ui.commonviews.ContextualButton;

public final class WallpaperDeleteContainer extends ConstraintLayout {
    public interface MultiSelectListener {
        void onSelectAll();
        void onDelete();
        void onClear();
    }

    private ContextualButton selectAllButton;
    private ContextualButton deleteButton;
    private ContextualButton clearButton;
    private String deleteLabel;
    private MultiSelectListener multiSelectListener;

    /**
     * Shared by the three buttons; the 300 ms debounce is tracked separately for each button view.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        void onDebouncedClick(View v) {
            if (multiSelectListener == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.button_delete_files) {
                multiSelectListener.onDelete();
            } else if (id == R.id.button_select_all) {
                multiSelectListener.onSelectAll();
            } else if (id == R.id.button_clear_all) {
                multiSelectListener.onClear();
            }
        }
    };

    public WallpaperDeleteContainer(Context context, AttributeSet attrs) {
        // Default styling comes from the multiselectLayoutStyle theme attribute.
        this(context, attrs,R.attr.multiselectLayoutStyle);
    }

    public WallpaperDeleteContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.view_wallpaper_actions, this);
        selectAllButton = findViewById(R.id.button_select_all);
        deleteButton = findViewById(R.id.button_delete_files);
        clearButton = findViewById(R.id.button_clear_all);
        selectAllButton.applyStyle();
        deleteButton.applyStyle();
        clearButton.applyStyle();
        selectAllButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        deleteLabel = getResources().getString(R.string.delete_button);
        resetButtons();
    }

    /**
     * Starting state for zero selected items: only select-all is enabled.
     */
    private void resetButtons() {
        updateDeleteLabel(0);
        deleteButton.setEnabled(false);
        selectAllButton.setEnabled(true);
        clearButton.setEnabled(false);
    }

    /**
     * With a count of 3 the label becomes the delete string followed by " (3)"; with 0 it is the
     * plain string. Focus moves to the clear button on every call.
     */
    private void updateDeleteLabel(int selCount) {
        String deleteText = deleteLabel;
        if (! (selCount == 0)) {
            deleteText += " (" + selCount + ")";
        }
        deleteButton.setText(deleteText);
        clearButton.requestFocus();
    }

    /**
     * Select-all is disabled once every item is selected, for example 4 of 4; delete and clear
     * need at least one selected item.
     */
    public void updateSelection(int count, int selCount) {
        deleteButton.setEnabled(selCount != 0);
        selectAllButton.setEnabled(count != selCount);
        clearButton.setEnabled(selCount != 0);
        updateDeleteLabel(selCount);
        invalidate();
    }

    public void setMultiSelectListener(MultiSelectListener listener) {
        multiSelectListener = listener;
    }
}
