/*
 * Lets the user pick a phone country code. A short main list comes first, followed by the full
 * list split into sections by the first letter of the country name. Tapping a row returns that
 * row's phone code with RESULT_OK, in the extra named by COUNTRY_PHONE_CODE.
 */
package com.melnozo.mymobilesecurity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.adaptor.CountryCodesAdapter;
import com.melnozo.mymobilesecurity.model.CountryCode;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class AntiTheftCountryCodeChooserActivity extends Activity {

    public static final String COUNTRY_PHONE_CODE = "result";
    /**
     * Size of the main list; populateList uses it as the index where the full list begins inside
     * the combined list.
     */
    public int mainCodeCount = 0;
    public ListView countryListView;
    public CountryCodesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_country_code_chooser);
        countryListView = (ListView) findViewById(R.id.listview_country_codes);

        List<CountryCode> mainCountryCodes = Helper.parseStringArray(R.array.country_codes_main, AntiTheftCountryCodeChooserActivity.this);
        mainCodeCount = mainCountryCodes.size();

        List<CountryCode> allCountryCodes = new ArrayList<>();
        allCountryCodes.addAll(mainCountryCodes);
        allCountryCodes.addAll(Helper.parseStringArray(R.array.country_codes_all, AntiTheftCountryCodeChooserActivity.this));

        populateList(allCountryCodes);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(COUNTRY_PHONE_CODE, ((CountryCode)adapter.getItem(position)).getPhoneCode());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Main entries are added without headers, and the first full entry always gets one. After
     * that, a header is added only when the first letter differs from the previous entry's. For
     * example, Austria, Belgium, Brazil gives header, Austria, header, Belgium, Brazil. Letters
     * are compared only with the neighbouring entry, so the full list must be sorted for one
     * header per letter. It must also hold at least one entry, or get(mainCodeCount) throws.
     */
    public final void populateList(List<CountryCode> allCountryCodes) {

        adapter = new CountryCodesAdapter(this);
        for (int i = 0; i < mainCodeCount; i++) {
            adapter.addItem(allCountryCodes.get(i));
        }
        CountryCode preItem = allCountryCodes.get(mainCodeCount);
        adapter.addSectionHeaderItem(preItem);
        // Starting at mainCodeCount compares the first full entry with itself, so it doesn't get a
        // second header.
        for (int i = mainCodeCount; i < allCountryCodes.size(); i++) {
            if (preItem.getCountryName().charAt(0) != allCountryCodes.get(i).getCountryName().charAt(0)) {
                adapter.addSectionHeaderItem(allCountryCodes.get(i));
            }
            preItem = allCountryCodes.get(i);
            adapter.addItem(allCountryCodes.get(i));
        }
        countryListView.setAdapter(adapter);
    }

}
