/*
 * The constructor limits input to digits and to CODE_LENGTH characters, and a TextWatcher checks
 * the length after every change; that watcher is the only place the Listener is called.
 */
package net.evvotix.crazycode.View;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry for the 4-digit SMS code. Once the 4th digit is typed it disables itself and hands the
 * code to its Listener; setEnabled(true) lets the user type again.
 */
public class VertifyCodeView extends EditText {

    private static final int CODE_LENGTH = 4;

    private Listener mListener;

    public VertifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pasted or programmatically set text longer than four is cut to four by this filter, so
        // the watcher still sees exactly four.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing 1, 2, 3 does nothing; the fourth digit makes the length 4, disables the
                // field, then reports "1234".
                if (s.length() == CODE_LENGTH) {
                    setEnabled(false);
                    // With no listener set, the field still disables itself.
                    if (mListener != null) {
                        mListener.onComplete(s.toString());
                    }
                }
            }
        });
    }

    public void setOnCompleteListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onComplete(String content);
    }
}
