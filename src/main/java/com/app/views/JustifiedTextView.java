/*
 * Lays out plain text as justified lines. breakLines splits the text into paragraphs at newlines
 * and fills lines greedily by measured width, marking the last line of each paragraph. onMeasure
 * breaks the text at the offered width to get the height. onDraw breaks it again at the real
 * width, spreads the words of each non-final line over the content width and draws the last lines
 * with the chosen alignment. Setters that change line sizes request a layout; color and alignment
 * only redraw.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a text block whose lines are stretched to the full width (the last line of each paragraph
 * is laid out with the chosen alignment).
 */
public class JustifiedTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Paint.Align alignment = Paint.Align.LEFT;
    private int lineSpacing = 0;
    /**
     * Parallel lists filled by breakLines: entry i of lineEndsParagraph tells whether lines[i] is
     * the last line of its paragraph.
     */
    private final List<String> lines = new ArrayList<String>();
    private final List<Boolean> lineEndsParagraph = new ArrayList<Boolean>();

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        invalidate();
    }

    /** Extra space between lines, in dp. */
    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
        requestLayout();
        invalidate();
    }

    /**
     * One line's height in pixels: font descent minus ascent, plus lineSpacing converted from dp.
     */
    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent
                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing, getResources().getDisplayMetrics());
    }

    /** Breaks the text into lines no wider than the given width. */
    private void breakLines(int width) {
        lines.clear();
        lineEndsParagraph.clear();
        // Each newline starts a paragraph, and an empty paragraph still adds one empty line;
        // trailing newlines add nothing because split drops trailing empty strings.
        for (String paragraph : text.split("\n")) {
            // Runs of whitespace collapse to single spaces; an empty paragraph yields one empty
            // word, which is skipped below.
            String[] words = paragraph.trim().split("\\s+");
            StringBuilder line = new StringBuilder();
            for (String word : words) {
                if (word.length() == 0) {
                    continue;
                }
                String candidate = line.length() == 0 ? word : line + " " + word;
                // A word moves to a new line only when the line already holds words, so a single
                // word wider than the width still gets its own overflowing line.
                if (line.length() > 0 && paint.measureText(candidate) > width) {
                    lines.add(line.toString());
                    lineEndsParagraph.add(false);
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            // Flagged so onDraw does not stretch the paragraph's last line.
            lines.add(line.toString());
            lineEndsParagraph.add(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // With no usable width, the lines from the previous break are kept for the height.
        if (contentWidth > 0) {
            breakLines(contentWidth);
        }
        // Example: 3 lines of 20 px plus 8 px padding top and bottom give 68 px, which resolveSize
        // may cap.
        int height = (int) Math.ceil(lines.size() * lineHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (contentWidth <= 0) {
            return;
        }
        // The text is broken again at the final width, which may differ from the width onMeasure
        // saw.
        breakLines(contentWidth);
        // The first baseline sits one ascent below the top padding; ascent is negative, hence the
        // minus.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String[] words = line.split(" ");
            // Only non-final lines with two or more words are justified; a one-word line falls
            // through to the alignment branch.
            if (!lineEndsParagraph.get(i) && words.length > 1) {
                // spread the words over the full width
                float wordsWidth = 0;
                for (String word : words) {
                    wordsWidth += paint.measureText(word);
                }
                // The free width is shared equally between gaps: a 300 px line with 240 px of
                // words in 4 words gets gaps of 20 px.
                float gap = (contentWidth - wordsWidth) / (words.length - 1);
                float x = getPaddingLeft();
                paint.setTextAlign(Paint.Align.LEFT);
                for (String word : words) {
                    canvas.drawText(word, x, y, paint);
                    x += paint.measureText(word) + gap;
                }
            } else {
                paint.setTextAlign(alignment);
                float x = getPaddingLeft();
                // x is the anchor that Paint.Align draws from: the middle for CENTER and the right
                // edge for RIGHT.
                if (alignment == Paint.Align.CENTER) {
                    x += contentWidth / 2f;
                } else if (alignment == Paint.Align.RIGHT) {
                    x += contentWidth;
                }
                canvas.drawText(line, x, y, paint);
            }
            // lineHeight is recomputed for each line, and the spacing is converted again each
            // time.
            y += lineHeight();
        }
    }
}
