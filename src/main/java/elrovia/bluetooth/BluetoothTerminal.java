/*
 * Keeps one Bluetooth RFCOMM client link at a time. connect() drops any earlier socket, creates a
 * new one and starts a thread that connects and then reads until the stream ends or fails. That
 * thread hands every chunk to EmulatorView.write itself and posts every event to the handler.
 * mSocket marks the current link, and the reader checks under the object's lock that its socket is
 * still mSocket before it reports anything, so a link replaced by connect() or closed by stop()
 * ends silently. mDevice is read each time a message is sent, so setDevice() belongs before
 * connect().
 */
package elrovia.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Bluetooth serial link to one device, the instrument or a GPS receiver. Each chunk read goes to
 * EmulatorView.write, then MESSAGE_READ; state changes, the device name and failures go to the
 * handler too. Every message carries the device in arg2.
 */
public class BluetoothTerminal {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // States, as the handler receives them in arg1 (1, listening, is not used by a client link)
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private final EmulatorView mEmulatorView;
    /**
     * Tag put in arg2 of every message; it is read when each message is sent, not fixed per link.
     */
    private int mDevice;
    private int mState = STATE_NONE;
    /** The socket of the current link; null when there is none. */
    private BluetoothSocket mSocket;

    public BluetoothTerminal(Context context, Handler handler, EmulatorView emulatorView) {
        mHandler = handler;
        mEmulatorView = emulatorView;
    }

    public void setDevice(int iDevice) {
        mDevice = iDevice;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Posts MESSAGE_STATE_CHANGE on every call, even when the state is unchanged, with the new
     * state in arg1.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BluetoothTestActivity.MESSAGE_STATE_CHANGE, state, mDevice).sendToTarget();
    }

    /**
     * Wraps one string in a Bundle under the given key; arg1 is always 0.
     */
    private void send(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what, 0, mDevice);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /** Readies the terminal for the next connect(): any link left over is dropped. */
    public synchronized void start() {
        // Unlike stop(), this posts no state change.
        close();
    }

    public synchronized void stop() {
        // Closing first leaves mSocket null, so a reader woken by the closed socket finds itself
        // stale and posts no failure.
        close();
        setState(STATE_NONE);
    }

    /**
     * Callers already hold the monitor; a close error is dropped and mSocket is cleared either
     * way.
     */
    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
        }
    }

    /** Opens the link off the main thread, then reads it until it fails or stop() closes it. */
    public synchronized void connect(Context context, final BluetoothDevice device) {
        close();
        try {
            mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        } catch (IOException e) {
            failed("Unable to connect device");
            return;
        }
        setState(STATE_CONNECTING);
        // The thread keeps its own socket, which read() compares with mSocket to tell whether it
        // is still the current link.
        final BluetoothSocket socket = mSocket;
        new Thread() {
            public void run() {
                read(socket, device.getName());
            }
        }.start();
    }

    private void read(BluetoothSocket socket, String name) {
        String failure = "Unable to connect device";
        try {
            socket.connect();
            InputStream in = socket.getInputStream();
            // If stop() or a new connect() ran while connect() blocked, return without posting the
            // name or CONNECTED.
            synchronized (this) {
                if (socket != mSocket) return;
                send(BluetoothTestActivity.MESSAGE_DEVICE_NAME, BluetoothTestActivity.DEVICE_NAME, name);
                setState(STATE_CONNECTED);
            }
            failure = "Device connection was lost";
            byte[] buffer = new byte[1024];
            int length;
            // read() returns -1 at end of stream. MESSAGE_READ carries only the length, and the
            // next read reuses the buffer.
            while ((length = in.read(buffer)) >= 0) {
                mEmulatorView.write(buffer, length, mDevice);
                mHandler.obtainMessage(BluetoothTestActivity.MESSAGE_READ, length, mDevice).sendToTarget();
            }
        } catch (IOException e) {
        }
        synchronized (this) {
            // A link closed by stop() or by the next connect() is not a failure.
            if (socket != mSocket) return;
            failed(failure);
        }
    }

    /**
     * The toast message is queued before the STATE_NONE change, so the handler sees them in that
     * order.
     */
    private void failed(String text) {
        close();
        send(BluetoothTestActivity.MESSAGE_TOAST, BluetoothTestActivity.TOAST, text);
        setState(STATE_NONE);
    }
}
