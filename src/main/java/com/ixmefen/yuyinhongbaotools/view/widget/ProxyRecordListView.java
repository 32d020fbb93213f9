/*
 * Shows each record's reward fee as one plain text row and builds a new adapter on every
 * setPackets call.
 */
package com.ixmefen.yuyinhongbaotools.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyRecordDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of proxy reward records: a row with the reward of each.
 */
public class ProxyRecordListView extends ListView {

    public ProxyRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null list throws in the loop; an empty one shows no rows.
     */
    public void setPackets(List<HongbaoProxyRecordDTO> records) {
        List<String> rows = new ArrayList<>();
        for (HongbaoProxyRecordDTO record : records) {
            rows.add(record.rewardFee);
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
