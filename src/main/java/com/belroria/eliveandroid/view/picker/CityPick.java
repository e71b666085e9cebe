/*
 * Loads the province and city lists once in the constructor, keeping provinces and cities
 * index-aligned, then builds two equal-width ScrollerNumberPicker wheels. A finished turn of the
 * province wheel replaces the city wheel's data with that province's cities and resets it to the
 * first; a finished turn of either wheel notifies the listener. getCity_string reads both
 * selections back through the same index alignment.
 */
package com.belroria.eliveandroid.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belroria.eliveandroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A province wheel and a city wheel side by side, read from res/raw/city.txt (one province a line:
 * its name, then its cities, split by spaces). Turning the province wheel shows its cities.
 */
public class CityPick extends LinearLayout {

    public interface OnSelectingListener {
        void selected(boolean selected);
    }

    private final ArrayList<String> provinces = new ArrayList<String>();
    private final List<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private final ScrollerNumberPicker provincePicker, cityPicker;
    private OnSelectingListener listener;

    public CityPick(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.city), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split(" +");
                // Lines with no city, blank ones included, are skipped so the two lists keep the
                // same indexes; the split is on runs of spaces, so "A  b c" gives province A with
                // cities b and c.
                if (words.length > 1) {
                    provinces.add(words[0]);
                    cities.add(new ArrayList<String>(Arrays.asList(words).subList(1, words.length)));
                }
            }
        } catch (IOException e) {
            // A read error fails construction rather than leaving the lists empty;
            // try-with-resources closes the reader either way.
            throw new IllegalStateException(e);
        }
        provincePicker = new ScrollerNumberPicker(context, null);
        cityPicker = new ScrollerNumberPicker(context, null);
        addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        provincePicker.setData(provinces);
        // Needs at least one province line, since cities.get(0) is read here.
        cityPicker.setData(cities.get(0));
        provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                cityPicker.setData(cities.get(id));
                cityPicker.setDefault(0);
                changed();
            }

            // Only a finished turn counts; selecting does nothing.
            @Override
            public void selecting(int id, String text) {
            }
        });
        cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                changed();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    private void changed() {
        if (listener != null) {
            // Always passes true.
            listener.selected(true);
        }
    }

    public void setOnSelectingListener(OnSelectingListener listener) {
        this.listener = listener;
    }

    /** The chosen province and city. */
    public ArrayList<String> getCity_string() {
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(provinces.get(provincePicker.getSelected()));
        // The city index applies within the list of the currently selected province.
        chosen.add(cities.get(provincePicker.getSelected()).get(cityPicker.getSelected()));
        return chosen;
    }
}
