/*
 * Stand-in for MaskedEditText (br.com.sapereaude.maskedEditText): an EditText that lays what is
 * typed into a mask from layout XML (app:mask, app:char_representation, app:allowed_chars).
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.sellalix.app.R;

/**
 * Each placeholder of the mask ("#" unless char_representation says otherwise) takes one typed
 * character; the other mask characters are shown as they are. Once something is typed the text
 * is the whole mask, placeholders still empty shown as "_" (mask "##-##", typed "081" shows
 * "08-1_"). getRawText() gives the typed characters alone ("081").
 */
public class MaskedEditText extends AppCompatEditText {

    private static final char EMPTY_SLOT = '_';

    private String mask;
    private char charRepresentation = '#';
    private String allowedChars;
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        String representation = a.getString(R.styleable.MaskedEditText_char_representation);
        if (representation != null && !representation.isEmpty()) {
            charRepresentation = representation.charAt(0);
        }
        allowedChars = a.getString(R.styleable.MaskedEditText_allowed_chars);
        a.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyMask(s);
            }
        });
        // Text given in the layout came before the watcher.
        applyMask(getText());
    }

    /** Replaces the mask; what was typed is laid into the new one, as much as fits. */
    public void setMask(String mask) {
        String raw = getRawText();
        this.mask = mask;
        setText(raw);
    }

    /** The typed characters, without the mask's own characters. */
    public String getRawText() {
        return extractRaw(String.valueOf(getText()));
    }

    private void applyMask(Editable text) {
        if (formatting || text == null || mask == null) {
            return;
        }
        formatting = true;
        String raw = extractRaw(text.toString());
        String shown = format(raw);
        if (!shown.contentEquals(text)) {
            text.replace(0, text.length(), shown);
        }
        setSelection(cursorAfter(raw.length()));
        formatting = false;
    }

    private String extractRaw(String text) {
        if (mask == null) {
            return text;
        }
        int slots = countSlots();
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < text.length() && raw.length() < slots; i++) {
            char c = text.charAt(i);
            boolean typed = c != EMPTY_SLOT
                    && (allowedChars != null ? allowedChars.indexOf(c) >= 0 : !isMaskLiteral(c));
            if (typed) {
                raw.append(c);
            }
        }
        return raw.toString();
    }

    private String format(String raw) {
        if (raw.isEmpty()) {
            return "";
        }
        StringBuilder shown = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m == charRepresentation) {
                shown.append(next < raw.length() ? raw.charAt(next++) : EMPTY_SLOT);
            } else {
                shown.append(m);
            }
        }
        return shown.toString();
    }

    /** The text position just after the given number of typed characters. */
    private int cursorAfter(int typed) {
        if (typed == 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == charRepresentation && ++seen == typed) {
                return i + 1;
            }
        }
        return mask.length();
    }

    private int countSlots() {
        int slots = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == charRepresentation) {
                slots++;
            }
        }
        return slots;
    }

    private boolean isMaskLiteral(char c) {
        return c != charRepresentation && mask.indexOf(c) >= 0;
    }
}
