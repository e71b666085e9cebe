/*
 * Fetches a travel itinerary grouped by day, using the "id" and "date" extras, and shows it in an
 * ExpandableListView. A single Handler is given to both DayTravelProtocol and DayTravelAdapter.
 * The protocol posts what 200 with the list, or 201 on failure. The adapter posts daySelectMsg
 * with the chosen day, which this screen returns to its caller with result code 100.
 */
package com.belroria.eliveandroid.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.adapter.DayTravelAdapter;
import com.belroria.eliveandroid.square.entity.DayTravelEntity;
import com.belroria.eliveandroid.square.protocol.DayTravelProtocol;
import com.belroria.eliveandroid.square.view.AlphaImageView;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.ToastUtils;

import java.util.List;

/**
 * 每日旅行
 */
public class DayTravelActivity extends BaseActivityMonitorService implements View.OnClickListener {
    ExpandableListView expandableListView;
    DayTravelAdapter dayTravelAdapter;
    /**
     * Every branch runs on the main thread; codes other than these three are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // A success message with no list is reported as a failure, like code 201.
                    if (msg.obj != null) {
                        final List<DayTravelEntity> dayTravelProtocols = (List<DayTravelEntity>) msg.obj;
                        dayTravelAdapter = new DayTravelAdapter(DayTravelActivity.this, dayTravelProtocols, handler);
                        expandableListView.setAdapter(dayTravelAdapter);
                        // Opens and scrolls to the group whose index arrives in arg1. The adapter
                        // is built fresh and gets the same handler so it can post selections back.
                        expandableListView.expandGroup(msg.arg1);
                        expandableListView.setSelectedGroup(msg.arg1);
                        expandableListView.setGroupIndicator(null);
                    } else {
                        ToastUtils.showStringToast(DayTravelActivity.this, getResources().getString(R.string.request_fail));
                    }
                    break;
                case 201:
                    ToastUtils.showStringToast(DayTravelActivity.this, getResources().getString(R.string.request_fail));
                    break;
                case DayTravelAdapter.daySelectMsg:
                    Intent intent = new Intent();
                    // The chosen day comes as a String in obj and is returned under the "day"
                    // extra.
                    intent.putExtra("day", (String) msg.obj);
                    setResult(100, intent);
                    finish();
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_line);

        AlphaImageView imageView = (AlphaImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(this);
        //下拉列表
        expandableListView = (ExpandableListView) findViewById(R.id.el_list);

        String zjyid = getIntent().getStringExtra("id");
        String date = getIntent().getStringExtra("date");

        // With no network the request is not sent and the list stays empty; only a toast is shown.
        if (CommonUtils.hasNetWork(this)) {
            DayTravelProtocol protocol = new DayTravelProtocol(zjyid, date, handler);
            protocol.execute();
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.flow_package_toast));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
