/*
 * Shows a device information screen filled from three sources at different times. Build and
 * telephony values are set directly in onCreate. Slower camera, storage, memory and CPU values are
 * read on a worker thread. The GPU renderer and vendor strings come from an OpenGL context once an
 * added GLSurfaceView creates its surface. The worker thread and the GL thread hand their results
 * to the main thread through mHandler, as message what 1 and 0. A battery broadcast receiver
 * updates level and temperature from onCreate until onDestroy unregisters it.
 */
package com.talterel.clean.booster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.CameraUtils;
import com.talterel.clean.booster.utils.CpuUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DevicesActivity extends BaseActivity {
    TelephonyManager mTm;
    TextView brand,model,androidVersion,camera,temperature,
            resolution,imei,internal_Storage,battery_Level,
            ram,cpu_Model,cores,clock_range,clock_Speed,gpumodel,
            manufacturer;
    private BatterReceiver batterReceiver;
    /**
     * Filled by getDevicesInfoThread and read on the main thread when message 1 arrives.
     */
    String frontcameraPixels,backcameraPixels,ram_size,cpuInfo,numCores,clockRange,clockSpeed;
    String memorySize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devices);
        // The surface is added only so its renderer gets a GL context from which to read the GPU
        // strings.
        DemoGLSurfaceView demoGLSurfaceView = new DemoGLSurfaceView(this);
        LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ll_root.addView(demoGLSurfaceView);
        // Views must be bound before the setText calls below.
        initView();
        mTm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        brand.setText(android.os.Build.BRAND);
        model.setText(android.os.Build.MODEL);
        androidVersion.setText(Build.VERSION.RELEASE);
        String res = CpuUtils.screenWidthHeight(this);
        resolution.setText(res);
        // getDeviceId() needs the READ_PHONE_STATE permission; without it the field stays empty.
        try {
            imei.setText(mTm.getDeviceId());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // The worker gathers the slower values; the UI is updated when its message 1 reaches
        // mHandler.
        getDevicesInfoThread devicesInfoThread = new getDevicesInfoThread();
        devicesInfoThread.start();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // right after registering.
        registerBroadcast();
    }
    @Override
    public void initView() {
        BannerUtils.setTitle(this,R.string.menu_deviceinfo);
        brand = (TextView) findViewById(R.id.brand);
        model = (TextView) findViewById(R.id.model);
        androidVersion = (TextView) findViewById(R.id.android);
        resolution = (TextView) findViewById(R.id.resolution);
        camera = (TextView) findViewById(R.id.camera);
        imei = (TextView) findViewById(R.id.imei);
        ram = (TextView) findViewById(R.id.ram);
        internal_Storage = (TextView) findViewById(R.id.internal_storage);
        cpu_Model = (TextView) findViewById(R.id.cpu_model);
        cores = (TextView) findViewById(R.id.cores);
        clock_range = (TextView) findViewById(R.id.colck_range);
        manufacturer = (TextView) findViewById(R.id.manufacturer);
        gpumodel = (TextView) findViewById(R.id.gpumodel);
        clock_Speed = (TextView) findViewById(R.id.clock_speed);
        battery_Level = (TextView) findViewById(R.id.battery_level);
        temperature = (TextView) findViewById(R.id.temperature);
    }


    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batterReceiver = new BatterReceiver();
        registerReceiver(batterReceiver,intentFilter);
    }

    class BatterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division drops the
            // fraction, so 315 becomes 31℃. Missing extras default to 0.
            int temper = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            battery_Level.setText(level + "%");
            int celsius = temper / 10;
            temperature.setText(celsius + "℃");
        }
    }
    /**
     * 获取设备信息
     */
    class getDevicesInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            frontcameraPixels = CameraUtils.getCameraPixels(DevicesActivity.this,CameraUtils.HasFrontCamera());
            backcameraPixels = CameraUtils.getCameraPixels(DevicesActivity.this,CameraUtils.HasBackCamera());
            memorySize = CpuUtils.getAllMemorySize(DevicesActivity.this);
            ram_size = CpuUtils.getTotalMemorySize(DevicesActivity.this);
            cpuInfo = CpuUtils.getCpuName().replace(" ","");
            numCores = CpuUtils.getNumCores()+"";
            clockRange = CpuUtils.getCpuMinFrequence()+"-"+CpuUtils.getCpuMaxFrequence();
            // Shows only the first entry of the per-CPU list.
            clockSpeed = CpuUtils.getEveryCpuState(DevicesActivity.this).get(0);
            // Views may not be touched from this thread, so the results are handed to the main
            // thread.
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there. Case 0
     * carries the GL renderer and vendor as an Object array; case 1 reads the fields the worker
     * thread set.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Object[] obj = (Object[]) msg.obj;
                    gpumodel.setText(obj[0].toString());
                    manufacturer.setText(obj[1].toString());
                    break;
                case 1:
                    camera.setText(frontcameraPixels+"/"+backcameraPixels);
                    internal_Storage.setText(memorySize);
                    ram.setText(ram_size);
                    cpu_Model.setText(cpuInfo);
                    cores.setText(numCores);
                    clock_range.setText(clockRange);
                    clock_Speed.setText(clockSpeed);
                    break;
               default:
                   break;
            }
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate.
        unregisterReceiver(batterReceiver);
    }
    public class DemoGLSurfaceView extends GLSurfaceView {
        DemoRenderer mRenderer;
        public DemoGLSurfaceView(Context context) {
            super(context);
            // Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
            this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            mRenderer = new DemoRenderer();
            setRenderer(mRenderer);
        }
    }
    public class DemoRenderer implements GLSurfaceView.Renderer {
        /**
         * Draws nothing; the renderer is used only for onSurfaceCreated.
         */
        public void onDrawFrame(GL10 gl) {
        }
        public void onSurfaceChanged(GL10 gl, int width,
                                     int height) {
        }
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
            System.out.println("GL_RENDERER = "+gl.glGetString(GL10.GL_RENDERER));
            Message msg = new Message();
            msg.what = 0;
            msg.obj = new Object[]{gl.glGetString(GL10.GL_RENDERER),gl.glGetString(GL10.GL_VENDOR)};
            mHandler.sendMessage(msg);
        }
    }
}
