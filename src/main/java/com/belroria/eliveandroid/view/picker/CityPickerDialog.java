/*
 * Bottom-docked activity that keeps the latest province/city list reported by CityPick's selection
 * callback. On save it returns the pair as "prov" and "city" extras with result code 200, unless
 * it matches the "city" extra passed in. If nothing was selected, a default pair is used.
 */
package com.belroria.eliveandroid.view.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 地区选择控件
 */
public class CityPickerDialog extends Activity implements View.OnClickListener {
    private CityPick cityPicker;
    private String old_city;
    private ArrayList<String> cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_city);
        getWindow().setGravity(Gravity.BOTTOM);
        old_city = getIntent().getStringExtra("city");
        TextView tv = (TextView) findViewById(R.id.tv_save);
        cityPicker = (CityPick)findViewById(R.id.citypicker);
        cityPicker.setOnSelectingListener(new CityPick.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                cityList = cityPicker.getCity_string();

            }
        });
        tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Saving without touching the picker uses the default pair 直辖市/北京.
        if(cityList==null||cityList.size()==0) {
            cityList = new ArrayList<String>();
            String prov ="直辖市";
            String city ="北京";
            cityList.add(prov);
            cityList.add(city);
        }
        // Index 0 is the province and index 1 the city, so the list needs at least two entries.
        String prov = cityList.get(0);
        String city = cityList.get(1);
        String city_name = prov+" "+city;

        // Compares "prov city", joined by one space, with the incoming string; when they are
        // equal, a toast is shown and the activity stays open with no result.
        if(!city_name.equals(old_city)) {
            Intent intent = new Intent();
            intent.putExtra("prov", prov);
            intent.putExtra("city", city);
            setResult(200, intent);
            finish();
        }else{
           ToastUtils.showStringToast(this,"没有修改地区");
        }
    }

}
