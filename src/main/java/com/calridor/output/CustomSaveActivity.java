/*
 * Shows a dialog for choosing the output size, file format and JPEG quality of a save, and returns
 * the choices to the caller as result extras. Width, height and a percentage slider are three
 * views of one size: the fields outputWidth and outputHeight hold it, and each control recomputes
 * the other two through the aspect ratio of the incoming output maximums. Text watchers are
 * attached only while their field has focus, and leaving a field or pressing done clamps its value
 * into the minimum-to-maximum range. Pressing OK validates both fields again, converts the chosen
 * size into the caller's pixel scale and finishes with RESULT_OK, while cancel or a restore from
 * saved state finishes with RESULT_CANCELED.
 */
package com.calridor.output;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.core.ColorIds;
import app.core.DimenIds;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.ViewIds;

import com.calridor.utilities.FloatUtils;
import com.calridor.utilities.Logger;
import com.calridor.widget.CustomSeekBar;
import com.calridor.widget.SliderEvent;

public class CustomSaveActivity extends Activity
{
    /**
     * JPEG quality sent back on OK; the quality buttons set it to 50, 80 or 95, and the high
     * button is clicked on startup so 95 is also the effective default.
     */
    private int quality = 95;

    /**
     * Output format sent back on OK: 0 when the jpeg button was last clicked, 1 for png.
     */
    private int format = 0;

    private TextView percentageText;

    /**
     * Width in the caller's scale that the full output width maps to; confirmSave uses it together
     * with outputMaxWidth to rescale the chosen width.
     */
    private int maxWidth;

    private int maxHeight;

    /**
     * Largest width and height offered in the dialog; they also fix the aspect ratio and define
     * the 100% point of the slider.
     */
    private float outputMaxWidth;

    private float outputMaxHeight;

    /**
     * Smallest allowed output size, derived in onCreate from the longer side's hint; the watchers
     * flag values below it and validation raises such values up to it.
     */
    private float outputMinHeight;

    private float outputMinWidth;

    /**
     * Current chosen size, kept as floats so the side derived through the ratio is not rounded
     * until it is shown or returned.
     */
    private float outputWidth;

    private float minWidthHint;

    private float outputHeight;

    private float minHeightHint;

    /**
     * Width divided by height of the output maximums; every width-to-height conversion goes
     * through it.
     */
    private float aspectRatio;

    /**
     * Lowest slider percentage, where the minimum size sits relative to the maximum; onCreate
     * replaces the initial 10 before it is used.
     */
    private float minPercent = 10.0f;

    private EditText widthInput;

    private EditText heightInput;

    private CustomSeekBar scaleSlider;

    private TextView okButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();

        // leave the orientation unspecified on Chrome OS devices:
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature("org.chromium.arc.device_management"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // when restored from a saved state, send back the cancel action:
		if(savedInstanceState != null)
		{
	        // Finishes with a cancel intent action before any layout is set, so a recreated dialog
	        // is dismissed rather than rebuilt; the return skips the rest of setup.
	        setResult(Activity.RESULT_CANCELED, new Intent("com.calridor.express.cancel_save_dialog"));
			finish();
			return;
		}
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.custom_save);

        // make the window background transparent:
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // get layout parameters:
        WindowManager.LayoutParams layoutParameters = this.getWindow().getAttributes();
        
        // set the width to size from resources:
        layoutParameters.width = (int)getResources().getDimension(DimenIds.save_size_dialog_width);

        // apply:
        this.getWindow().setAttributes(layoutParameters);

        percentageText = findViewById(ViewIds.percentage);
        final Intent startupIntent = getIntent();

        // get the incoming max sizes:
        maxWidth = startupIntent.getIntExtra("com.calridor.extra.save.width.max", 0);
        // Missing extras default to 0.
        outputMaxWidth = startupIntent.getFloatExtra("com.calridor.extra.save.output.width.max", 0.0f);
        outputMaxHeight = startupIntent.getFloatExtra("com.calridor.extra.save.output.height.max", 0.0f);

        minWidthHint = startupIntent.getFloatExtra("com.calridor.extra.save.output.width.min", 0.0f);
        minHeightHint = startupIntent.getFloatExtra("com.calridor.extra.save.output.height.min", 0.0f);

        // Example: a 2000 × 1000 maximum gives a ratio of 2.0, so a width of 1000 maps to a height
        // of 500.
        aspectRatio = 1.0f * outputMaxWidth / outputMaxHeight;

        // the max value will be used to calculate the amount of resize between maxWidth and output width
        maxHeight = startupIntent.getIntExtra("com.calridor.extra.save.height.max", 0);
        
        // The dialog starts at the full maximum size, matching the slider value of 100 set below.
        outputWidth = outputMaxWidth;
        outputHeight = outputMaxHeight;

        // compute the minimum size from the longer side, capped at 100:
        if(outputWidth > outputHeight)
        {
	        // set the min width:
	        float minWidthDefaultValue = minWidthHint < 100 ? minWidthHint : 100;
	        // Example with a 2000 × 1000 maximum and a width hint of 50: the cap keeps 50,
	        // minPercent becomes 2.5, the minimum width rounds to 50 and the minimum height is 50
	        // / 2.0 = 25; a hint of 300 is capped to 100, giving 5% and a 100 × 50 minimum.
	        minPercent = minWidthDefaultValue * 100 / outputMaxWidth;
        	
	        outputMinWidth = Math.round(outputMaxWidth * minPercent / 100);
	        outputMinHeight = widthToHeight(outputMinWidth);
        }
        else
        {
        	float minHeightDefaultValue = minHeightHint < 100 ? minHeightHint : 100;
        	// Portrait and square outputs take this height-driven branch: for a 1000 × 2000
        	// maximum and a height hint of 40, minPercent is 2, the minimum height is 40 and the
        	// minimum width is 40 × 0.5 = 20.
        	minPercent = minHeightDefaultValue * 100 / outputMaxHeight;
        	
        	outputMinHeight = Math.round(outputMaxHeight * minPercent / 100);
	        outputMinWidth = heightToWidth(outputMinHeight);
        }
        
        widthInput = findViewById(ViewIds.edit_width);
        heightInput = findViewById(ViewIds.edit_height);

        // set the initial values:
        setSizeText(outputMaxWidth, outputMaxHeight);

        // to handle 'done' keyboard events:
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Only the done action triggers validation; other IME actions pass through
                // untouched.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // One listener serves both fields, so any view that is not the width field is
                    // treated as the height field.
                    if(view == widthInput)
                    {
                        onWidthEditDone();
                    }
                    else
                    {
                        onHeightEditDone();
                    }
                }

                // Returning false leaves the action unconsumed, so the widget's default handling
                // of it still runs.
                return false;
            }
        };

        widthInput.setOnEditorActionListener(onEditorActionListener);
        heightInput.setOnEditorActionListener(onEditorActionListener);

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(view == widthInput)
                {
                    if(hasFocus)
                    {
                        // Watching text only while focused keeps the programmatic setText calls,
                        // made by the other field's watcher and by setSizeText, from re-entering
                        // this watcher and recomputing in a loop.
                        widthInput.addTextChangedListener(widthWatcher);
                    }
                    else
                    {
                        // The watcher is removed before onWidthEditDone, because validation may
                        // rewrite this field's text and that rewrite must not pass through the
                        // watcher again.
                        widthInput.removeTextChangedListener(widthWatcher);
                        onWidthEditDone();
                    }
                }
                else if(view == heightInput)
                {
                    if(hasFocus)
                    {
                        heightInput.addTextChangedListener(heightWatcher);
                    }
                    else
                    {
                        heightInput.removeTextChangedListener(heightWatcher);
                        onHeightEditDone();
                    }
                }
            }
        };

        widthInput.setOnFocusChangeListener(onFocusChangeListener);
        heightInput.setOnFocusChangeListener(onFocusChangeListener);

        scaleSlider = findViewById(ViewIds.slider);
        scaleSlider.setOnValueChangedListener(new SliderEvent.ValueChangedListener()
        {
            @Override
            public void onValueChanging(float percentage)
            {
                // Intermediate values while dragging are handled exactly like the final value, so
                // the fields follow the thumb live.
                onValueChanged(percentage);
            }
            
            @Override
            public void onValueChanged(float percentage)
            {
                Logger.debug(String.valueOf(percentage));

                // Example: with a 2000-wide maximum, 50% gives a width of 1000 and, at ratio 2.0,
                // a height of 500; the fields show the rounded values.
                float width = outputMaxWidth * percentage / 100;

                outputWidth = width;
                outputHeight = widthToHeight(width);

                setSizeText(outputWidth, outputHeight);

                setPercentageText(percentage);
            }
        });

        scaleSlider.setOnSliderActiveListener(new CustomSeekBar.SliderActiveListener()
        {
            @Override
            public void onSliderActive(SliderEvent event)
            {
                // When the slider takes focus, a size field that had it loses it, which runs that
                // field's edit-done validation and detaches its watcher before the slider writes
                // new text into it.
                scaleSlider.requestFocus();
            }
            
            @Override
            public void onSliderInactive(SliderEvent event)
            {
            }
        });

        // The lower bound is the minimum size's percentage, so the slider cannot reach a size
        // below the minimum.
        scaleSlider.setMaxValue(100);
        scaleSlider.setMinValue(minPercent);
        scaleSlider.setValue(100, false);

        // The label matches the initial slider value of 100.
        percentageText.setText("" + 100 + "%");

        okButton = findViewById(ViewIds.ok_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                confirmSave();
            }
        });

        // focus the cancel button on Chrome OS devices:
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management"))
        {
            View cancelButton = findViewById(ViewIds.cancel_button);
            cancelButton.requestFocus();
        }

        findViewById(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cancelSave();
            }
        });

        // The two format toggles behave as a radio group through the shared listener below.
        final CompoundButton[] formatButtons = new CompoundButton[2];
        formatButtons[0] = findViewById(ViewIds.jpeg);
        formatButtons[1] = findViewById(ViewIds.png);

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any click other than on the jpeg button selects png; the quality row is shown
                // only for JPEG, though quality is sent back in both cases.
                if(view.getId() == ViewIds.jpeg)
                {
                    format = 0;
                    findViewById(ViewIds.quality_options).setVisibility(View.VISIBLE);
                }
                else
                {
                    format = 1;
                    findViewById(ViewIds.quality_options).setVisibility(View.INVISIBLE);
                }

                int length = formatButtons.length;

                // Checks only the clicked button and unchecks the others, so exactly one format
                // stays selected.
                for(int i = 0; i < length; i++)
                {
                    CompoundButton button = formatButtons[i];

                    if(button == view)
                    {
                        button.setChecked(true);
                    }
                    else
                    {
                        button.setChecked(false);
                    }
                }
            }
        };

        for(CompoundButton button : formatButtons)
        {
            button.setOnClickListener(onClickListener);
        }

        // set default format:
        formatButtons[0].performClick();

        // The three quality toggles use the same exclusive checking as the format buttons.
        final CompoundButton[] qualityButtons = new CompoundButton[3];
        qualityButtons[0] = findViewById(ViewIds.low);
        qualityButtons[1] = findViewById(ViewIds.medium);
        qualityButtons[2] = findViewById(ViewIds.high);

        View.OnClickListener qualityClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any view other than low or medium maps to 95.
                if(view.getId() == ViewIds.low)
                {
                    quality = 50;
                }
                else if(view.getId() == ViewIds.medium)
                {
                    quality = 80;
                }
                else
                {
                    quality = 95;
                }

                int length = qualityButtons.length;

                for(int i = 0; i < length; i++)
                {
                    CompoundButton button = qualityButtons[i];

                    if(button == view)
                    {
                        button.setChecked(true);
                    }
                    else
                    {
                        button.setChecked(false);
                    }
                }
            }
        };

        for(CompoundButton button : qualityButtons)
        {
            button.setOnClickListener(qualityClickListener);
        }

        // set default quality:
        qualityButtons[2].performClick();
    }

    /**
     * Runs when the height field loses focus or on done; it clears the error and re-enables OK
     * first, since validateHeight then forces any out-of-range value onto a bound.
     */
    private void onHeightEditDone()
    {
        heightInput.setError(null);
        enableOkButton();

        validateHeight();
    }

    private void onWidthEditDone()
    {
        widthInput.setError(null);
        enableOkButton();

        validateWidth();
    }

    /**
     * Example with a maximum height of 1000 and a minimum of 25: "abc" or empty text parses to 0
     * and becomes 1000, 1500 becomes 1000, 10 becomes 25, and 600 is left untouched because the
     * watcher has already stored it.
     */
    private void validateHeight()
    {
        int height = parseValue(heightInput.getText().toString());

        // a value that is not a number or too large falls back to the maximum:
        if(height == 0 || height > outputMaxHeight)
        {
            applyHeight(outputMaxHeight);
        }
        else if(height < outputMinHeight)
        {
            applyHeight(outputMinHeight);
        }
    }

    private void validateWidth()
    {
        int width = parseValue(widthInput.getText().toString());

        // a value that is not a number or too large falls back to the maximum:
        if(width == 0 || width > outputMaxWidth)
        {
            applyWidth(outputMaxWidth);
        }
        else if(width < outputMinWidth)
        {
            applyWidth(outputMinWidth);
        }
    }

    /**
     * Sets the height, derives the width through the ratio, rewrites both fields and moves the
     * slider to the rounded width.
     */
    private void applyHeight(float height)
    {
        float width = heightToWidth(height);
        outputWidth = width;
        outputHeight = height;
        setSizeText(width, height);

        syncSliderToWidth(Math.round(width));
    }

    /**
     * Both conversions are unrounded; callers round only for display and for the slider.
     */
    private float widthToHeight(float width)
    {
        return width / aspectRatio;
    }

    private float heightToWidth(float height)
    {
        return height * aspectRatio;
    }

    /**
     * The cancel button finishes with no result intent, unlike the restore path in onCreate, which
     * attaches a cancel action.
     */
    private void cancelSave()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Attached only while the width field has focus; each edit either flags an out-of-range value
     * and disables OK, or accepts it and pushes the derived height and slider percentage.
     */
    private final TextWatcher widthWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String value = s.toString();
            // Non-numeric or empty text parses to 0, which falls below any positive minimum and so
            // shows the range error.
            int width = parseValue(value);

            // check the range of the number:
        	if (width > outputMaxWidth || width < outputMinWidth)
        	{
        		// The error lists the rounded bounds, for example the localized prefix followed by
        		// "50 - 2000".
        		showRangeError(widthInput, Math.round(outputMinWidth), Math.round(outputMaxWidth));
        		disableOkButton();
        	}
        	else
        	{
        	    widthInput.setError(null);
                enableOkButton();

                // when width is edited, the height should be re-calculated:
                outputWidth = width;
                outputHeight = widthToHeight(outputWidth);
                // Writing into the height field here does not reach the height watcher, since that
                // watcher is detached while the width field has focus.
                heightInput.setText(String.valueOf(Math.round(outputHeight)));

                // normalize the percentage:
                syncSliderToWidth(width);
        	}
        }
    };

    private final TextWatcher heightWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String value = s.toString();
            // The value is parsed as an int and then widened, so decimal or other non-integer text
            // counts as 0 and is reported as out of range.
            float height = parseValue(value);

            // check the range of the number:
        	if (height > outputMaxHeight || height < outputMinHeight)
        	{
        		showRangeError(heightInput, Math.round(outputMinHeight), Math.round(outputMaxHeight));
        		disableOkButton();
        	}
        	else
        	{
        		// when height is edited, the width should be re-calculated:
                outputHeight = height;
                // Example: a height of 300 at ratio 2.0 gives a width of 600, which is shown in
                // the width field and maps to 30% of a 2000-wide maximum on the slider.
                outputWidth = heightToWidth(outputHeight);

        	    heightInput.setError(null);
                enableOkButton();
               
                widthInput.setText(String.valueOf(Math.round(outputWidth)));

                // normalize the percentage:
                syncSliderToWidth(Math.round(outputWidth));
        	}
        }
    };

    /**
     * The disabled state shows both as blocked clicks and as the disabled label color.
     */
    private void disableOkButton()
    {
        okButton.setEnabled(false);
        okButton.setTextColor(getResources().getColor(ColorIds.label_disabled_color));
    }

    private void applyWidth(float width)
    {
        outputWidth = width;
        outputHeight = widthToHeight(width);
        setSizeText(width, outputHeight);

        syncSliderToWidth(Math.round(width));
    }

    private void enableOkButton()
    {
        okButton.setEnabled(true);
        okButton.setTextColor(getResources().getColor(ColorIds.color_accent));
    }

    /**
     * The message is the localized prefix followed by "start - end".
     */
    private void showRangeError(EditText input, int start, int end)
    {
    	String errorMessage = getString(ResourceIds.valid_between) + " " + start + " - " + end;
		input.setError(errorMessage);
    }

    /**
     * Example with a 2000-wide maximum: a width of 600 gives 30%, and a width of 20 gives 1%,
     * which is raised to a minPercent of 2.5; the slider and label change only when the value
     * actually differs from the slider's.
     */
    private void syncSliderToWidth(int width)
    {
        float percentage = width * 100.0f / outputMaxWidth;

        if(percentage < minPercent)
        {
            percentage = minPercent;
        }

        if(!FloatUtils.isEqual(percentage, scaleSlider.getValue()))
        {
            scaleSlider.setValue(percentage, false);
            setPercentageText(percentage);
        }
    }

    protected void setPercentageText(float percentage)
    {
        // Rounds to a whole percent; String.format rounds half up, so 2.5 shows as "3%".
        percentageText.setText(String.format("%.0f", percentage) + "%");
    }

    /**
     * Returns 0 for anything Integer.parseInt rejects (empty text, decimals, values beyond int
     * range), and callers treat 0 as invalid or as a request for the maximum.
     */
    private int parseValue(String value)
    {
        int parsed = 0;

        try
        {
            parsed = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
        }

        return parsed;
    }

    /**
     * The fields always show whole pixels, while the underlying floats keep their fractions.
     */
    private void setSizeText(float width, float height)
    {
        widthInput.setText(String.valueOf(Math.round(width)));
        heightInput.setText(String.valueOf(Math.round(height)));
    }

    /**
     * Runs both validations before reading the size, so empty or out-of-range field text is
     * replaced by a bound first.
     */
    private void confirmSave()
    {
        final Intent intent = new Intent();
        intent.putExtra("com.calridor.extra.save.format", format);
        intent.putExtra("com.calridor.extra.save.quality", quality);

        validateWidth();
        validateHeight();

        // scale the output size to the max size:
        int scaledOutputWidth = Math.round(outputWidth * maxWidth / outputMaxWidth);
        // Example: with an output maximum 2000 wide and a maxWidth of 4000, a chosen width of 1000
        // becomes 2000 pixels; the height is scaled by its own maxHeight / outputMaxHeight factor.
        int scaledOutputHeight = Math.round(outputHeight * maxHeight / outputMaxHeight);

        intent.putExtra("com.calridor.extra.save.width", scaledOutputWidth);
        intent.putExtra("com.calridor.extra.save.height", scaledOutputHeight);
        // The sizes shown are rounded, so the saved ones are too.
        intent.putExtra("com.calridor.extra.save.output.width", (float)Math.round(outputWidth));
        intent.putExtra("com.calridor.extra.save.output.height", (float)Math.round(outputHeight));

        // set the result as 'OK':
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
