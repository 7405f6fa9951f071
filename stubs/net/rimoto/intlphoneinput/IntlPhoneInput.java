/*
 * Stand-in for the phone-number widget IntlPhoneInput, which no registry here serves: a country
 * picker and a number field. libphonenumber parses and formats the numbers.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class IntlPhoneInput extends LinearLayout {

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final List<Country> countries = new ArrayList<>();
    private final Spinner countryPicker;
    private final EditText numberField;

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String region : new TreeSet<>(util.getSupportedRegions()))
            countries.add(new Country(region, util.getCountryCodeForRegion(region)));
        countryPicker = new Spinner(context);
        countryPicker.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countries));
        numberField = new EditText(context);
        numberField.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(countryPicker);
        addView(numberField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Selects the country of the device's locale. */
    public void setDefault() {
        select(getResources().getConfiguration().locale.getCountry());
    }

    private void select(String region) {
        for (int i = 0; i < countries.size(); i++)
            if (countries.get(i).region.equals(region))
                countryPicker.setSelection(i);
    }

    public Country getSelectedCountry() {
        return (Country) countryPicker.getSelectedItem();
    }

    /** The entered number in E.164 form, or null when the field is empty or does not parse. */
    public String getNumber() {
        try {
            PhoneNumber number = util.parse(numberField.getText().toString(), getSelectedCountry().region);
            return util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** Shows an E.164 number: selects its country and puts its national number in the field. */
    public void setNumber(String e164) throws NumberParseException {
        PhoneNumber number = util.parse(e164, null);
        String region = util.getRegionCodeForNumber(number);
        select(region != null ? region : util.getRegionCodeForCountryCode(number.getCountryCode()));
        numberField.setText(util.getNationalSignificantNumber(number));
    }
}
