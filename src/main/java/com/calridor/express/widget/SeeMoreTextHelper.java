/*
 * Cuts a TextView to a line count and appends a colored clickable toggle that switches between the
 * cut and the full text. applyExpander stores the settings and waits for the next global layout,
 * because the cut point comes from the laid-out lines. A click restores the stored full text and
 * calls applyExpander again with the opposite settings: three lines with a see-more label, or no
 * limit with a view-less label. Each call replaces originalText with the view's current text, so
 * the full text must be showing when it runs.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import io.binstream.github.demo.tw.R;

public class SeeMoreTextHelper {

  private TextView textView;
  /**
   * Captured on each applyExpander call and restored on every toggle click.
   */
  private String originalText;
  private int maxLines;
  private String moreText;
  /**
   * When true, a click on the toggle shows the full text; when false, it cuts back to three lines.
   */
  private boolean expanded;
  private Context context;


  public SeeMoreTextHelper(Context context) {
    this.context = context;
  }

  public void applyExpander(final TextView view, final int numberOfLines, final String expansion, final boolean isExpanded) {
    textView = view;
    maxLines = numberOfLines;
    moreText = expansion;
    expanded = isExpanded;

    originalText = view.getText().toString();
    textView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Removed at once, so the cut runs only on the first layout after this call.
            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            final Layout layout;
            final String newText;
            // A maxLines of 0 cuts after the first line, like 1. A negative value keeps the whole
            // text.
            if (maxLines == 0) {
              layout = textView.getLayout();
              int lineClickEnd = layout.getLineEnd(0);
              // Drops characters from the end of the last kept line, one fewer than the toggle
              // length, then appends a space and the toggle. Example: line end 120 and a
              // 12-character toggle keep the first 109 characters.
              newText = (textView.getText().subSequence(0, lineClickEnd - moreText.length() + 1)) + " " + moreText;
              textView.setText(newText);
              // The span only receives clicks with LinkMovementMethod set.
              textView.setMovementMethod(LinkMovementMethod.getInstance());
              // The text passes through Html.fromHtml, so any markup in it is rendered.
              textView.setText(
                  makeExpandable(Html.fromHtml(textView.getText().toString()), textView,
                      maxLines,
                      moreText, expanded), TextView.BufferType.SPANNABLE);

            } else if (maxLines > 0 && textView.getLineCount() >= maxLines) {
              // Reached only when the text has at least maxLines lines; shorter text gets no
              // toggle.
              layout = textView.getLayout();
              int lineClickEnd = layout.getLineEnd(maxLines - 1);
              newText = (textView.getText().subSequence(0, lineClickEnd - moreText.length() + 1)) + " " + moreText;
              textView.setText(newText);
              textView.setMovementMethod(LinkMovementMethod.getInstance());
              textView.setText(
                  makeExpandable(Html.fromHtml(textView.getText().toString()), textView,
                      maxLines,
                      moreText, expanded), TextView.BufferType.SPANNABLE);
            } else if (maxLines < 0) {
              // The whole text, followed by the toggle that cuts it again.
              textView.setMovementMethod(LinkMovementMethod.getInstance());
              // The full text is followed by the toggle, with no cut.
              textView.setText(
                  makeExpandable(Html.fromHtml(textView.getText() + " " + moreText), textView,
                      maxLines,
                      moreText, expanded), TextView.BufferType.SPANNABLE);
            }
          }
        }
    );
  }

  private SpannableStringBuilder makeExpandable(Spanned spannedText, final TextView viewInstance,
                                                final int maxLinesCount,
                                                final String moreActionText, final boolean isExpanded) {
    String expandable = spannedText.toString();
    final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannedText);
    // The span covers the first occurrence of the toggle text; if it is absent, nothing is
    // clickable.
    if (expandable.contains(moreActionText)) {
      spannableStringBuilder.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View view) {

          if (isExpanded) {
            // Setting the same layout params requests a new layout, which fires the listener that
            // applyExpander adds below.
            viewInstance.setLayoutParams(viewInstance.getLayoutParams());
            viewInstance
                .setText(originalText, TextView.BufferType.SPANNABLE);
            viewInstance.invalidate();
            applyExpander(viewInstance, -1, "View Less", false);
          } else {
            viewInstance.setLayoutParams(viewInstance.getLayoutParams());
            viewInstance
                .setText(originalText, TextView.BufferType.SPANNABLE);
            viewInstance.invalidate();
            applyExpander(viewInstance, 3, "... See More", true);
          }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
          // The toggle is drawn without an underline, in the line color resource.
          textPaint.setUnderlineText(false);
          textPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.line_color));
        }
      }
          , expandable.indexOf(moreActionText), expandable.indexOf(moreActionText) + moreActionText.length(), 0);
    }
    return spannableStringBuilder;
  }
}
