package com.rensario.Q5.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rensario.Q5.R;
import com.rensario.Q5.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 已配对的蓝牙设备列表,选中后返回设备地址 "address"
 */
public class BluetoothDeviceList extends BaseActivity {
    private final List<String> mAddresses = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_bluetooth_device_list;
    }

    @Override
    public void startAction() {
        List<String> items = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    items.add(device.getName() + "\n" + device.getAddress());
                    mAddresses.add(device.getAddress());
                }
            }
        }
        ListView listView = findViewById(R.id.lv_devices);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("address", mAddresses.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
