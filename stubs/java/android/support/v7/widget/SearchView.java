/*
 * Stand-in for the support library's android.support.v7.widget.SearchView (appcompat-v7 is not
 * served here): a search icon that expands into a text field with a close button. Only the
 * members this app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {

    public interface OnCloseListener {
        boolean onClose();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public static class SearchAutoComplete extends AutoCompleteTextView {
        public SearchAutoComplete(Context context) {
            super(context);
        }
    }

    final ImageView searchButton, closeButton, voiceButton;
    final LinearLayout searchPlate;
    final SearchAutoComplete queryText;
    OnClickListener onSearchClickListener;
    OnCloseListener onCloseListener;
    OnQueryTextListener onQueryTextListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchButton = addImage(this, R.id.search_button);
        searchPlate = new LinearLayout(context);
        searchPlate.setId(R.id.search_plate);
        // Starts collapsed whatever attrs holds, while the support class reads attributes such as
        // iconifiedByDefault from them.
        searchPlate.setVisibility(GONE);
        addView(searchPlate, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        queryText = new SearchAutoComplete(context);
        queryText.setId(R.id.search_src_text);
        queryText.setSingleLine();
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchPlate.addView(queryText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeButton = addImage(searchPlate, R.id.search_close_btn);
        voiceButton = addImage(searchPlate, R.id.search_voice_btn);
        // Stays hidden even where voice search is available, unlike the support class.
        voiceButton.setVisibility(GONE);

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the support class, expanding neither focuses the field nor shows the
                // keyboard.
                setExpanded(true);
                if (onSearchClickListener != null)
                    onSearchClickListener.onClick(SearchView.this);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (queryText.getText().length() > 0)
                    queryText.setText("");
                else if (onCloseListener == null || !onCloseListener.onClose())
                    setExpanded(false);
            }
        });
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Submits even empty or blank text and ignores the listener's return value, while
                // the support class submits only non-blank text and hides the keyboard when the
                // listener returns false.
                if (onQueryTextListener != null)
                    onQueryTextListener.onQueryTextSubmit(queryText.getText().toString());
                return true;
            }
        });
        queryText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null)
                    onQueryTextListener.onQueryTextChange(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    ImageView addImage(LinearLayout parent, int id) {
        ImageView image = new ImageView(getContext());
        image.setId(id);
        parent.addView(image);
        return image;
    }

    /** Expanded, the field takes all the width it is offered. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No max or preferred width caps the size, as it does in the support class.
        if (searchPlate.getVisibility() == VISIBLE && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void setExpanded(boolean expanded) {
        searchButton.setVisibility(expanded ? GONE : VISIBLE);
        searchPlate.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void setOnSearchClickListener(OnClickListener listener) {
        onSearchClickListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }
}
