// Stand-in for FastBle (com.clj.fastble, an Android BLE client library): the result of
// writing a characteristic (packet current of total, and the bytes written), delivered on the
// main looper.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
