/*
 * Runs six fitness calculators behind one selector spinner: daily calories, a
 * protein/carbohydrate/fat split, a one-rep-max estimate from ExerciseLog, BMI, maximum heart rate
 * and waist-to-hip ratio. onCreateView inflates the layout, binds every view, fills the spinners
 * and then attaches the calculate-button and gender listeners, in that order. On each click the
 * handler reads all inputs as trimmed text and takes the gender index from the checked radio
 * button's position. It then branches on selectedCalculation, checks required fields and ranges
 * with error dialogs, and writes the formatted result from the private helpers into resultText.
 * The spinner listeners receive this fragment, and selectedCalculation, bodyFatIndex and
 * activityIndex are the state shared with them.
 */
package org.sellalix.app.ui.selector;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import lib.dialog.styled.core.AlertDialogBuilder;
import lib.dialog.styled.core.header.DialogHeaderStyle;

import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.util.AppUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class WidgetsFragment extends Fragment {

    /**
     * Tag for the Log.e lines that print each computed result.
     */
    private static final String TAG = WidgetsFragment.class.getSimpleName();

    /**
     * Screen name sent to AppUtils.trackScreen from both onCreateView and onResume.
     */
    private String screenName = "Widgets";

    /**
     * Selector whose item order, set in setupSpinners, gives the indices 0 to 5 that the click
     * handler compares against selectedCalculation.
     */
    private SmartMaterialSpinner widgetsSpinner;

    /**
     * Holds five activity levels whose positions are passed to activityFactor.
     */
    SmartMaterialSpinner activityLevelSpinner;

    /**
     * Shows the male or the female body-fat list, swapped by the gender listener.
     */
    SmartMaterialSpinner bodyFatSpinner;

    /**
     * Calculation index from 0 to 5 that the click handler branches on; it is package-private, so
     * other classes in this package can assign it.
     */
    Integer selectedCalculation = null;

    /**
     * Position in the current body-fat list, or null when nothing is chosen; calculations 0 and 1
     * refuse to run while it is null.
     */
    Integer bodyFatIndex = null;

    /**
     * Position in the activity list, or null until chosen; it is checked by the same two
     * calculations.
     */
    Integer activityIndex = null;

    /**
     * Typed as ArrayList<Object> and passed to setItem; cleared and refilled on every
     * setupSpinners call, so a recreated view gets no duplicate entries.
     */
    ArrayList<Object> widgetOptions = new ArrayList<>();

    /**
     * Its four positions line up with the cases 0 to 3 in bodyFatFactor for gender index 0.
     */
    ArrayList<Object> bodyFatOptions = new ArrayList<>();

    /**
     * Female body-fat labels; they reach the spinner only when the gender listener sees index 1.
     */
    ArrayList<Object> bodyFatOptionsFemale = new ArrayList<>();

    /**
     * Five levels, where position 4 falls to activityFactor's default of 2.0.
     */
    ArrayList<Object> activityOptions = new ArrayList<>();

    /**
     * Kept so both listeners can look up the checked radio button by its id.
     */
    private View rootView;
    /**
     * Receives each result; it is cleared whenever a value is rejected as invalid.
     */
    TextView resultText;

    /**
     * Row containers for the inputs, looked up in onCreateView.
     */
    RelativeLayout proteinGramsRl;

    RelativeLayout fatPercentRl;
    RelativeLayout weightRl;
    RelativeLayout repeatRl;
    RelativeLayout bodyWeightRl;

    RelativeLayout ageRl;

    RelativeLayout waistRl;
    RelativeLayout hipRl;
    RelativeLayout heightRl;

    /**
     * The position of the checked child in this group, not its id, serves as the gender index
     * everywhere.
     */
    private RadioGroup genderRg;

    /**
     * Text inputs read fresh on every click; each calculation parses only the ones it needs.
     */
    private TextInputEditText bodyWeightInput;
    private TextInputEditText proteinGramsInput;
    private TextInputEditText fatPercentInput;
    private TextInputEditText weightInput;
    private TextInputEditText repeatInput;
    private TextInputEditText heightInput;
    private TextInputEditText ageInput;
    private TextInputEditText waistInput;
    private TextInputEditText hipInput;

    LinearLayout genderLl;

    private MaterialButton calculateButton;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WidgetsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every view must be bound before setupSpinners and the listeners run, since both dereference
     * the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Also called from onResume.
        AppUtils.trackScreen(getActivity(), screenName);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_widgets, container, false);
        widgetsSpinner = rootView.findViewById(R.id.widgets_spinner);
        proteinGramsRl = rootView.findViewById(R.id.widgets_protein_grams_rl);
        fatPercentRl = rootView.findViewById(R.id.widgets_fat_percent_rl);
        weightRl = rootView.findViewById(R.id.widgets_weight_rl);
        repeatRl = rootView.findViewById(R.id.widgets_repeat_rl);
        heightRl = rootView.findViewById(R.id.widgets_height_rl);
        bodyWeightRl = rootView.findViewById(R.id.widgets_body_weight_rl);
        ageRl = rootView.findViewById(R.id.widgets_age_rl);
        waistRl = rootView.findViewById(R.id.widgets_waist_rl);
        hipRl = rootView.findViewById(R.id.widgets_hip_rl);

        genderRg = rootView.findViewById(R.id.widgets_gender_rg);

        bodyWeightInput = rootView.findViewById(R.id.widgets_body_weight_input);
        proteinGramsInput = rootView.findViewById(R.id.widgets_protein_grams_input);
        fatPercentInput = rootView.findViewById(R.id.widgets_fat_percent_input);
        weightInput = rootView.findViewById(R.id.widgets_weight_input);
        repeatInput = rootView.findViewById(R.id.widgets_repeat_input);
        heightInput = rootView.findViewById(R.id.widgets_height_input);
        ageInput = rootView.findViewById(R.id.widgets_age_input);
        waistInput = rootView.findViewById(R.id.widgets_waist_input);
        hipInput = rootView.findViewById(R.id.widgets_hip_input);

        genderLl = rootView.findViewById(R.id.widgets_gender_ll);

        bodyFatSpinner = rootView.findViewById(R.id.body_fat_spinner);
        activityLevelSpinner = rootView.findViewById(R.id.activity_level_spinner);

        calculateButton = rootView.findViewById(R.id.widgets_calculate_btn);
        resultText = rootView.findViewById(R.id.widgets_result_txt);

        // Needs widgetsSpinner, bodyFatSpinner and activityLevelSpinner already assigned.
        setupSpinners(rootView);

        // Only emptiness is checked before parsing; text that is not a number makes Double.valueOf
        // or Integer.valueOf throw, and the catch at the end shows the invalid-value error.
        calculateButton.setOnClickListener(view -> {
            // Logged on every press, before any validation.
            FirebaseAnalytics.getInstance(rootView.getContext()).logEvent("user_want_to_calculate_widget", null);
            String bodyWeight = bodyWeightInput.getText().toString().trim();
            String proteinGrams = proteinGramsInput.getText().toString().trim();
            String fatPercent = fatPercentInput.getText().toString().trim();
            String weight = weightInput.getText().toString().trim();
            String repeat = repeatInput.getText().toString().trim();
            String height = heightInput.getText().toString().trim();
            String age = ageInput.getText().toString().trim();
            String waist = waistInput.getText().toString().trim();
            String hip = hipInput.getText().toString().trim();

            // With no button checked the id is -1, findViewById returns null and indexOfChild
            // gives -1, which genderFactor treats as 0.9 and bodyFatFactor answers with 0.
            int radioButtonID = genderRg.getCheckedRadioButtonId();
            View radioButton = rootView.findViewById(radioButtonID);
            int idx = genderRg.indexOfChild(radioButton);

            // Computed once and used only by calculations 0 and 1.
            double genderFactor = genderFactor(idx);

            // One try covers every branch, so a bad number in any of them ends in the catch below.
            try {
            // Example: male, weight 80, body-fat position 1 (0.95), activity position 1 (1.55)
            // gives 1.0*80*24*0.95 = 1824, then 1824*1.55 = 2827.2.
            if (selectedCalculation == 0) {
                // Blank fields are caught here, before any parsing, so they get the
                // required-fields dialog rather than the invalid-value one.
                if (bodyWeight.isEmpty() || bodyFatIndex == null || activityIndex == null) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("تکمیل تمامی فیلدها الزامی می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }
                // Takes the gender position as well, because the body-fat index refers to
                // whichever gender's list is shown.
                double bodyFatFactor = bodyFatFactor(idx, bodyFatIndex);
                double basalCalories = genderFactor * Double.valueOf(bodyWeight) * 24 * bodyFatFactor;
                double dailyCalories = basalCalories * activityFactor(activityIndex) ;
                Log.e(TAG, String.valueOf(dailyCalories));
                String txt = getString(R.string.your_daily_caloric_requirements_is, dailyCalories);
                resultText.setText(txt);
            }
            // Repeats the calorie steps of calculation 0 and splits the total; with 2827.2 kcal,
            // protein factor 2 and fat 25%: protein 160 g, fat 2827.2*0.25/9 = 78.53 g,
            // carbohydrate (2827.2-640-706.8)/4 = 370.1 g.
            if (selectedCalculation == 1) {
                if (bodyWeight.isEmpty() || bodyFatIndex == null ||
                        proteinGrams.isEmpty() || fatPercent.isEmpty()
                        || activityIndex == null) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("تکمیل تمامی فیلدها الزامی می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }

                double bodyFatFactor = bodyFatFactor(idx, bodyFatIndex);
                double basalCalories = genderFactor * Double.valueOf(bodyWeight) * 24 * bodyFatFactor;
                double dailyCalories = basalCalories * activityFactor(activityIndex) ;
                // The protein input is a multiplier on body weight, not a total: 80 with 2 gives
                // 160 g.
                double protein = proteinGrams(Double.valueOf(bodyWeight), Double.valueOf(proteinGrams));
                double fat = fatGrams(dailyCalories, Double.valueOf(fatPercent));
                // Carbohydrate gets whatever calories are left after protein and fat, so it turns
                // negative once those two exceed the daily total.
                double carbohydrate = carbohydrateGrams(dailyCalories, protein, fat);
                Log.e(TAG, String.format("%s, %s, %s, %s",
                        dailyCalories, protein, carbohydrate, fat));
                String txt = getString(R.string.your_daily_caloric_protein_carb_fat_requirements_is,
                        dailyCalories, protein, carbohydrate, fat);
                resultText.setText(txt);
            }

            // Weight may be a decimal, but the repeat count must parse as an integer, so "5.0"
            // ends in the invalid-value dialog.
            if (selectedCalculation == 2) {
                if (weight.isEmpty() || repeat.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("تکمیل تمامی فیلدها الزامی می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }

                // Only the upper bound is checked; a count of zero or below still reaches
                // estimateOneRepMax.
                if (Integer.valueOf(repeat) > 10) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("حداکثر تکرار برای محاسبه یک تکرار بیشینه ۱۰ تکرار می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }
                Double oneRM = ExerciseLog.estimateOneRepMax(Double.valueOf(weight), Integer.valueOf(repeat));
                Log.e(TAG, String.valueOf(oneRM));
                String txt = getString(R.string.one_rm_1rm_is, oneRM);
                resultText.setText(txt);
            }
            // Height is taken in centimetres: 80 kg and 180 cm give 80/3.24 = 24.69, in the
            // normal-weight band.
            if (selectedCalculation == 3) {
                if (bodyWeight.isEmpty() || height.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("تکمیل تمامی فیلدها الزامی می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }
                double bmi = bmi(Double.valueOf(bodyWeight), Double.valueOf(height));
                Log.e(TAG, bmi + " >> " + bmiCategory(bmi));
                String txt = getString(R.string.your_bmi_is, bmi, bmiCategory(bmi));
                resultText.setText(txt);
            }

            // Accepts ages 1 to 140; 30 gives 220-30 = 190.
            if (selectedCalculation == 4) {
                if (age.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("تکمیل تمامی فیلدها الزامی می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }

                Integer ageInteger = Integer.valueOf(age);

                // Clearing resultText stops an earlier result from staying on screen next to the
                // error; the required-fields dialogs above leave it unchanged.
                if (ageInteger > 140 || ageInteger < 1) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("مقدار وارد شده نامعتبر می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    resultText.setText("");
                    return;
                }
                Integer mhr = maxHeartRate(ageInteger);
                Log.e(TAG, mhr + " >> " + mhr);
                String txt = getString(R.string.your_mhr_is, mhr);
                resultText.setText(txt);
            }
            // Both sizes must be whole numbers from 10 to 600, which also keeps the divisor in
            // waistHipRatio non-zero.
            if (selectedCalculation == 5) {
                if (waist.isEmpty() || hip.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("تکمیل تمامی فیلدها الزامی می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }

                Integer waistInteger = Integer.valueOf(waist);
                Integer hipInteger = Integer.valueOf(hip);

                if (waistInteger > 600 || waistInteger < 10 ||
                        hipInteger > 600 || hipInteger < 10) {
                    AlertDialogBuilder alertDialogBuilder =
                            new AlertDialogBuilder(getContext());
                    alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                    alertDialogBuilder.setTitle(R.string.error);
                    alertDialogBuilder.setMessage("مقدار وارد شده نامعتبر می باشد");
                    alertDialogBuilder.setPositiveButtonText(R.string.ok);
                    alertDialogBuilder.show();
                    resultText.setText("");
                    return;
                }
                // For example, 80 and 100 give 0.8, which whrRisk places in the normal band for
                // gender index 1.
                Double whr = waistHipRatio(waistInteger, hipInteger);
                Log.e(TAG, whr + " >> " + whr);
                String txt = getString(R.string.your_whr_is, whr, whrRisk(whr, idx));
                resultText.setText(txt);
            }
            } catch (NumberFormatException e) {
                // Reached from any branch's parse; every branch parses before writing resultText,
                // so the text cleared here is always the result of an earlier click.
                AlertDialogBuilder alertDialogBuilder =
                        new AlertDialogBuilder(getContext());
                alertDialogBuilder.setHeaderStyle(DialogHeaderStyle.HEADER_WITH_TITLE);
                alertDialogBuilder.setTitle(R.string.error);
                alertDialogBuilder.setMessage("مقدار وارد شده نامعتبر می باشد");
                alertDialogBuilder.setPositiveButtonText(R.string.ok);
                alertDialogBuilder.show();
                resultText.setText("");
            }

        });


        // Resetting bodyFatIndex makes the user choose again after a switch, so a position in one
        // gender's list is never read against the other.
        genderRg.setOnCheckedChangeListener((radioGroup, i) -> {
            bodyFatIndex = null;
            int radioButtonID = genderRg.getCheckedRadioButtonId();
            View radioButton = rootView.findViewById(radioButtonID);
            int idx = genderRg.indexOfChild(radioButton);

            // Only positions 0 and 1 swap the list; any other position keeps the current one.
            if (idx == 0)
                bodyFatSpinner.setItem(bodyFatOptions);
            if (idx == 1)
                bodyFatSpinner.setItem(bodyFatOptionsFemale);
        });

        return rootView;
    }


    /**
     * Labels by standard BMI bands; each band includes its lower edge.
     */
    private String bmiCategory(double bmi) {
        // The chained ranges cover every real number, so the final null comes back only for NaN,
        // as from 0 weight over 0 height; a positive weight over 0 height gives Infinity and the
        // top band.
        if (bmi < 15)
            return getString(R.string.very_severely_underweight);
        if (bmi >= 15 && bmi < 16)
            return getString(R.string.severely_underweight);
        if (bmi >= 16 && bmi < 18.5)
            return getString(R.string.underweight);
        if (bmi >= 18.5 && bmi < 25)
            return getString(R.string.normal_healthy_weight);
        if (bmi >= 25 && bmi < 30)
            return getString(R.string.overweight);
        if (bmi >= 30 && bmi < 35)
            return getString(R.string.obese_noderately_obese);
        if (bmi >= 35 && bmi < 40)
            return getString(R.string.Obese_severely_obese);
        if (bmi >= 40)
            return getString(R.string.obese_very_severely_obese);
        return null;
    }

    /**
     * Evaluated left to right as (h/100*h)/100, which equals the square of h/100; h = 180 gives
     * 3.24.
     */
    private double bmi(double w, double h) {
        return (w / (h / 100 * h / 100));
    }

    /**
     * Divides as doubles, so 80 and 100 give 0.8 instead of integer 0.
     */
    private Double waistHipRatio(Integer w, Integer h) {
        return Double.valueOf(w) / Double.valueOf(h);
    }

    /**
     * Positions 0 to 3 map to fixed multipliers; position 4, or any other value, returns 2.0.
     */
    private double activityFactor(int idx) {

        switch (idx) {
            case 0:
                return 1.3;
            case 1:
                return 1.55;
            case 2:
                return 1.65;
            case 3:
                return 1.8;
            default:
                return 2d;
        }
    }

    /**
     * Any index other than 0, including the -1 for no selection, gets 0.9.
     */
    private double genderFactor(int idx) {
        if (idx == 0)
            return 1.0;
        return 0.9;
    }

    /**
     * Both genders use the same four factors; any other gender or body-fat position returns 0,
     * which makes every calorie result 0.
     */
    private double bodyFatFactor(int genderIndex, int bodyFatIdx) {
        if (genderIndex == 0) {
            switch (bodyFatIdx) {
                case 0:
                    return 1;
                case 1:
                    return 0.95;
                case 2:
                    return 0.90;
                case 3:
                    return 0.85;
            }
        }

        if (genderIndex == 1) {
            switch (bodyFatIdx) {
                case 0:
                    return 1;
                case 1:
                    return 0.95;
                case 2:
                    return 0.90;
                case 3:
                    return 0.85;
            }
        }
        return 0;
    }

    private double proteinGrams(Double weight, Double proteinFactor) {
        return weight * proteinFactor;
    }

    /**
     * Fat has 9 kcal per gram: 2827.2 kcal at 25% is 706.8 kcal, or 78.53 g.
     */
    private double fatGrams(Double dailyCalories, Double fatPercent) {
        return (dailyCalories * fatPercent / 100) / 9;
    }

    /**
     * Protein and carbohydrate count 4 kcal per gram, fat 9.
     */
    private double carbohydrateGrams(Double dailyCalories, Double proteinGrams, Double fatGrams) {
        return (dailyCalories - (proteinGrams * 4) - (fatGrams * 9)) / 4;
    }

    /**
     * No range check here; the caller limits age to 1 to 140, so the result runs from 80 to 219.
     */
    private Integer maxHeartRate(Integer age) {
        return 220 - age;
    }

    /**
     * The exact == tests only match when the ratio is the same double as the literal; waist 86
     * over hip 100 yields exactly 0.86 and so returns the first label. Exactly 1.0 gets the third
     * label, because that test comes before whr >= 1.
     */
    private String whrRisk(Double whr, int genderIdx) {

        //Men
        if (genderIdx == 0) {
            if (whr == 0.86)
                return "خوش اندام";
            if ((whr >= 0.5 && whr <= 0.95) || AppUtils.doublesEqual(whr, 0.95))
                return "طبیعی";
            if (whr >= 0.96 && (whr < 1.0 || AppUtils.doublesEqual(whr, 1.0)))
                return "ریسک پذیر";
            if (whr >= 1)
                return "بسیار ریسک پذیر";
        }

        //Women
        else {
            // Every gender index other than 0, including -1, uses these bands.
            if (whr == 0.76)
                return "خوش اندام";
            if ((whr >= 0.5 && whr <= 0.8) || AppUtils.doublesEqual(whr, 0.8))
                return "طبیعی";
            if (whr >= 0.81 && (whr < 0.84 || AppUtils.doublesEqual(whr, 0.84)))
                return "ریسک پذیر";
            if (whr >= 0.85)
                return "بسیار ریسک پذیر";
        }
        // Returned for ratios outside every band, for example anything below 0.5.
        return "-";
    }


    /**
     * The order of the add calls defines the indices that the click handler, activityFactor and
     * bodyFatFactor depend on.
     */
    private void setupSpinners(View view) {
        widgetOptions.clear();
        widgetOptions.add(getString(R.string.daily_caloric_requirements));
        widgetOptions.add(getString(R.string.protein_carbohydrate_fat_consumption));
        widgetOptions.add(getString(R.string.one_rm_1rm));
        widgetOptions.add(getString(R.string.bmi));
        widgetOptions.add(getString(R.string.mhr));
        widgetOptions.add(getString(R.string.whr));
        widgetsSpinner.setItem(widgetOptions);
        // Sets the spinner's initial position to the first calculation.
        widgetsSpinner.setSelection(0);

        widgetsSpinner.setHint(R.string.widgets_selection);

        bodyFatOptions.clear();
        bodyFatOptions.add(getString(R.string.body_fat_10_14));
        bodyFatOptions.add(getString(R.string.body_fat_14_20));
        bodyFatOptions.add(getString(R.string.body_fat_20_28));
        bodyFatOptions.add(getString(R.string.body_fat_28_more));
        bodyFatSpinner.setItem(bodyFatOptions);
        bodyFatSpinner.setHint(R.string.body_fat_selection);


        // Filled here but not attached to any spinner until the gender listener swaps it in.
        bodyFatOptionsFemale.clear();
        bodyFatOptionsFemale.add(getString(R.string.body_fat_14_18));
        bodyFatOptionsFemale.add(getString(R.string.body_fat_18_28));
        bodyFatOptionsFemale.add(getString(R.string.body_fat_28_38));
        bodyFatOptionsFemale.add(getString(R.string.body_fat_38_more));

        activityOptions.clear();
        activityOptions.add(getString(R.string.very_light));
        activityOptions.add(getString(R.string.light));
        activityOptions.add(getString(R.string.moderate));
        activityOptions.add(getString(R.string.heavy));
        activityOptions.add(getString(R.string.very_heavy));
        activityLevelSpinner.setItem(activityOptions);
        activityLevelSpinner.setHint(R.string.activity_level_selection);

        // Each listener receives this fragment, through which it can reach the package-private
        // fields.
        widgetsSpinner.setOnItemSelectedListener(new ModeSelectListener(this));
        bodyFatSpinner.setOnItemSelectedListener(new BodyFatSelectListener(this));
        activityLevelSpinner.setOnItemSelectedListener(new ActivityLevelSelectListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tracks the screen each time the fragment resumes, in addition to the call made when the view
     * is created.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getActivity(), screenName);
    }
}
